/*
 * Compares each drawn gesture with the one stored by GesturePassword, and either just confirms it
 * or, when checkOrDelete is 1, clears it before returning RESULT_OK. A wrong gesture keeps the
 * page open with an error tip and the lock view's wrong state, so the user can redraw any number
 * of times. Backing out returns without a result.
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

/** 验证本地手势密码，checkOrDelete 为 1 时验证通过后删除 **/
public class GestureDeleteActivity extends Activity {

	private TextView tvTip;
	private GestureLockView lockView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_delete);
		initActionBar();

		tvTip = (TextView) findViewById(R.id.gesture_delete_tip_tv);
		lockView = (GestureLockView) findViewById(R.id.gesture_delete_lock_view);
		lockView.setOnGestureDoneListener(new GestureLockView.OnGestureDoneListener() {

			@Override
			public void onGestureDone(String password) {
				// The drawn string is the receiver of equals, so a stored value of null simply
				// never matches.
				if (password.equals(GesturePassword.getGesturePassword(GestureDeleteActivity.this))) {
					if (getIntent().getIntExtra("checkOrDelete", 0) == 1) {
						// Only the gesture is removed; the stored login password stays for ForgotGuestureLockActivity.
						GesturePassword.save(GestureDeleteActivity.this, null);
						ToastUtils.makeText(getApplicationContext(), "本地密码已删除", Toast.LENGTH_SHORT);
					}
					// Both modes return RESULT_OK; the caller tells them apart only by what it
					// passed in.
					setResult(RESULT_OK);
					finish();
				} else {
					lockView.showWrong();
					tvTip.setText("手势密码错误，请重新绘制");
				}
			}
		});
	}

	private void initActionBar() {
		// Same custom action bar setup as the other pages: back finishes, and the title is set on
		// the custom view.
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
		((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("删除本地密码");
	}
}
