/*
 * Builds state-based drawables in code.
 */
package com.velvato.exp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.velvato.exp.R;

public class SelectorUtil {

	/** The default (blue) button background: pressed, disabled and normal states. */
	@SuppressWarnings("deprecation")
	public static Drawable defBg(Context context) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed },
				context.getResources().getDrawable(R.drawable.shape_blue_button_pressed));
		bg.addState(new int[] { -android.R.attr.state_enabled },
				context.getResources().getDrawable(R.drawable.shape_blue_button_unenable));
		// The empty state set matches every state, so it must be added last. A StateListDrawable
		// uses the first matching entry, so the pressed state is checked before the disabled one.
		bg.addState(new int[] {}, context.getResources().getDrawable(R.drawable.shape_blue_button_normal));
		return bg;
	}
}
