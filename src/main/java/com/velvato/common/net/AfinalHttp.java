/*
 * Subclass that only forwards its context to AfinalHttpQuiet, adding no behavior.
 */
package com.velvato.common.net;

import android.content.Context;

public class AfinalHttp extends AfinalHttpQuiet {

	public AfinalHttp(Context context) {
		super(context);
	}
}
