/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.wk.teacher.util;

public class BadgeUtils {
}
