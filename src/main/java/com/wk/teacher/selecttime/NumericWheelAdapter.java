/*
 * Supplies a wheel with every integer from minValue to maxValue, each formatted with a
 * String.format pattern.
 */
package com.wk.teacher.selecttime;

/**
 * 数字滚轮的数据: minValue到maxValue, 按format显示
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both bounds are included, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Item index 0 is minValue; for example, with 1990 and "%d", index 25 gives "2015".
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Both ends are checked because either can be wider: with "%d" and -100 to 5, the minimum
		// "-100" is the widest.
		return Math.max(String.format(format, maxValue).length(),
				String.format(format, minValue).length());
	}
}
