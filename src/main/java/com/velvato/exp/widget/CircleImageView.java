/*
 * Adds nothing to RoundImageView; its two constructors pass through so the view can be created in
 * code or inflated from layout XML.
 */
package com.velvato.exp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velvato.common.widget.RoundImageView;

/**
 * 圆形头像：RoundImageView不设圆角半径时即按控件宽高裁成圆形。
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
