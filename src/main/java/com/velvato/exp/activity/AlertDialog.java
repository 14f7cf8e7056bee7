/*
 * Runs as a dialog-styled activity that shows the passed title and message and sets a result only
 * on OK. Cancel and the back key just finish, so the caller sees RESULT_CANCELED.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvato.exp.R;

/** 对话框样式的确认页：显示 "title" 和 "msg"，"cancel" 为 true 时带取消按钮；确定后把 "position" 原样返回 **/
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);
		((TextView) findViewById(R.id.alert_dialog_title_tv)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.alert_dialog_msg_tv)).setText(getIntent().getStringExtra("msg"));
		View btnCancel = findViewById(R.id.alert_dialog_cancel_btn);
		btnCancel.setVisibility(getIntent().getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.alert_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Echoes the caller's "position", or -1 when none was passed, so the caller can
				// tell which item the confirmation was for.
				data.putExtra("position", getIntent().getIntExtra("position", -1));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
