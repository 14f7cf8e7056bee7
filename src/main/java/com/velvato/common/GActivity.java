/*
 * Activity base with one helper that starts another activity by class, without extras.
 */
package com.velvato.common;

import android.app.Activity;
import android.content.Intent;

public class GActivity extends Activity {

	protected void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
