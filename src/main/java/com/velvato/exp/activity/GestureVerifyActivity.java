/*
 * Lets the user into MainActivity only after drawing the stored gesture password. Each finished
 * drawing is compared with GesturePassword.getGesturePassword. A match opens MainActivity and
 * closes this screen; any other drawing shows the error state and waits for another try. The
 * forgot link opens ForgotGuestureLockActivity and leaves this screen underneath.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.widget.GestureLockView;

/** 启动时验证本地手势密码，通过后进入主界面 **/
public class GestureVerifyActivity extends Activity {

	private TextView tvTip;
	private GestureLockView lockView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		getActionBar().hide();

		tvTip = (TextView) findViewById(R.id.gesture_verify_tip_tv);
		lockView = (GestureLockView) findViewById(R.id.gesture_verify_lock_view);
		lockView.setOnGestureDoneListener(new GestureLockView.OnGestureDoneListener() {

			@Override
			public void onGestureDone(String password) {
				// The drawn string is the receiver of equals, so a null stored value simply fails
				// to match instead of throwing.
				if (password.equals(GesturePassword.getGesturePassword(GestureVerifyActivity.this))) {
					startActivity(new Intent(GestureVerifyActivity.this, MainActivity.class));
					finish();
				} else {
					lockView.showWrong();
					tvTip.setText("手势密码错误，请重新绘制");
				}
			}
		});
		findViewById(R.id.gesture_verify_forgot_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GestureVerifyActivity.this, ForgotGuestureLockActivity.class));
			}
		});
	}
}
