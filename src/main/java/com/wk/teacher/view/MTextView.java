package com.wk.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 中英文混排的正文TextView (通知列表的内容)
 */
public class MTextView extends TextView {

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the text; the platform line breaker already wraps Chinese text at any character. */
	public void setMText(CharSequence text) {
		// Same as setText; nothing else is overridden, so callers may use either.
		setText(text);
	}
}
