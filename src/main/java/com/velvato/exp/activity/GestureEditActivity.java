/*
 * Lets the user set a local gesture password by drawing the same pattern twice. The lock view's
 * listener is a small state machine driven by firstPassword. When it is null, the screen is
 * waiting for the first drawing; when it is set, the screen is waiting for the confirmation. A
 * too-short pattern is rejected with no change of state, a mismatch sends the user back to the
 * first step, and a match saves the pattern through GesturePassword and closes the screen.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.widget.GestureLockView;

/** 创建本地手势密码：绘制两次一致后保存 **/
public class GestureEditActivity extends Activity {

	private TextView tvTip;
	private GestureLockView lockView;
	private String firstPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		initActionBar();

		tvTip = (TextView) findViewById(R.id.gesture_edit_tip_tv);
		lockView = (GestureLockView) findViewById(R.id.gesture_edit_lock_view);
		lockView.setOnGestureDoneListener(new GestureLockView.OnGestureDoneListener() {

			@Override
			public void onGestureDone(String password) {
				// A string shorter than 4 is rejected without touching firstPassword, so a
				// too-short confirmation keeps the accepted first drawing.
				if (password.length() < 4) {
					lockView.showWrong();
					tvTip.setText("至少连接4个点，请重新绘制");
				} else if (firstPassword == null) {
					firstPassword = password;
					// The board is cleared rather than marked wrong, because the first drawing was
					// accepted.
					lockView.clear();
					tvTip.setText("请再次绘制手势密码");
				} else if (firstPassword.equals(password)) {
					GesturePassword.save(GestureEditActivity.this, password);
					ToastUtils.makeText(getApplicationContext(), "手势密码设置成功", Toast.LENGTH_SHORT);
					finish();
				} else {
					// Resetting to null means both drawings must be redone, not just the second.
					firstPassword = null;
					lockView.showWrong();
					tvTip.setText("两次绘制不一致，请重新绘制");
				}
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_my_custom);
		View view = actionBar.getCustomView();
		view.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("创建本地密码");
	}
}
