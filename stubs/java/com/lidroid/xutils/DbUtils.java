// Stand-in for the xUtils 2 (com.lidroid.xutils) SDK: DbUtils, its database helper. The app only
// declares a field of this type and never uses it.
package com.lidroid.xutils;

public class DbUtils {
}
