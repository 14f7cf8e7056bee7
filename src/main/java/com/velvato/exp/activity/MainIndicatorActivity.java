/*
 * Shows a one-time guide screen that closes on any tap of its frame.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velvato.common.config.AppConfig;
import com.velvato.exp.R;

/** 首次进入主界面时的引导页，看过后不再显示 **/
public class MainIndicatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_indicator);
		findViewById(R.id.main_indicator_fl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		AppConfig.setAppSettingString(this, "show_main_indicator", "0");
		setResult(RESULT_OK);
		super.finish();
	}
}
