/*
 * Callback interface reporting a check-state change by its integer position.
 */
package com.wk.teacher.util;

public interface CheckChangeListener {
	public void checkChanged(int position);
}
