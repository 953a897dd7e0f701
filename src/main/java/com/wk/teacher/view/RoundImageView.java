/*
 * Adds nothing to CircleImageView but the XML-inflation constructor; all drawing comes from the
 * parent class.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片 (头像, 学校标志), 画法同CircleImageView
 */
public class RoundImageView extends CircleImageView {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
