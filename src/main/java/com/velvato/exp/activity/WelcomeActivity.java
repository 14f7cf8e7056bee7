/*
 * Shows a startup frame animation and then sends the user to the next screen. onCreate sets the
 * layout and calls initialize. initialize first starts a chat login when the app reports a
 * logged-in user but the chat library does not, then plays the frames into the welcome image. When
 * the animation's completion callback runs, a logged-in user goes to gesture verification if a
 * gesture password is stored, or to the main screen otherwise, and anyone else goes to login. The
 * activity then finishes itself.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import com.velvato.common.animation.SceneAnimation;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.utils.Utils;
import com.velvato.gstonechat.GStoneChatCallback;

public class WelcomeActivity extends Activity {
	private SceneAnimation scene;
	
	/**
	 * Created on the main thread, so handleMessage runs there. Receivers must register for exactly
	 * the action "com.velvato.exp.loginem.success" to hear that chat login succeeded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setAction("com.velvato.exp.loginem.success");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}
	};

	/**
	 * Logs in to chat only when an app session exists and the chat library is not already logged
	 * in, so an active chat session is not logged in twice. The user's URI and token are passed as
	 * the chat credentials.
	 */
	private void checkEMLoginStatus() {
		if(AppContext.isLogined() && !GStoneChatLib.getIsLogined()) {
			AppUser user = AppContext.getCurrentUser();
			String mid = user.getUri();
			String token = user.getToken();
			Utils.loginEM(getApplicationContext(), mid, token);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initialize();
	}

	private void initialize() {
		// Frame drawables, played in array order; only the listed frames are shown.
		int[] pic = {R.drawable.start_1, R.drawable.start_2, R.drawable.start_4,
				R.drawable.start_6, R.drawable.start_8, R.drawable.start_10,
				R.drawable.start_11, R.drawable.start_13, R.drawable.start_15,
				R.drawable.start_16, R.drawable.start_18, R.drawable.start_19,
				R.drawable.start_21, R.drawable.start_23, R.drawable.start_25,
				R.drawable.start_26, R.drawable.start_28, R.drawable.start_30,
				R.drawable.start_32, R.drawable.start_34, R.drawable.start_35,
				R.drawable.start_37, R.drawable.start_39, R.drawable.start_40,
				R.drawable.start_42, R.drawable.start_43, R.drawable.start_45,
				R.drawable.start_47, R.drawable.start_48};

		// Runs before the animation is built, so the chat login check happens once each time this
		// screen is initialized.
		checkEMLoginStatus();
		ImageView iv = (ImageView) findViewById(R.id.image_welcome);
		// The frame list and the value 120 go to SceneAnimation; play draws into the welcome
		// ImageView, and onComplete decides where to go next.
		scene = new SceneAnimation(pic, 120);
		scene.play(iv, new SceneAnimation.Callback() {
			@Override
			public void onComplete() {
				if (AppContext.isLogined()) {
					// A non-null stored gesture password means the user must pass gesture
					// verification instead of going straight to the main screen.
					if (GesturePassword.getGesturePassword(WelcomeActivity.this) != null) {
						Intent intent = new Intent(WelcomeActivity.this, GestureVerifyActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            AppUser currentUser = AppContext.getCurrentUser();
            if (currentUser != null) {
              // CERTIFY_STATUS is a shared static flag, set true only when the user's auth status
              // equals 2; with no current user it keeps whatever value it had.
              Config.CERTIFY_STATUS = currentUser.getAuthStatus() == 2;
            }
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				// Finishing after startActivity, on every branch, removes the welcome screen from
				// the back stack.
				WelcomeActivity.this.finish();
			}
		});
	}

	private void LoginEM(String mid, String mpwd) {
		GStoneChatLib.getInstance().login(mid, Utility.getStrMD5(mpwd), new GStoneChatCallback() {
			@Override
			public void onSuccess() {
				mHandler.sendEmptyMessage(0);
				Log.v("login_EM", "OK");
			}

			@Override
			public void onFail() {
				Log.v("login_EM", "failed");
			}
		});
	}
}
