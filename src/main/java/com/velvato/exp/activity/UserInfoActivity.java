/*
 * Shows a user's profile screen for the "uid" intent extra: an avatar image and fields filled from
 * the server. The avatar is loaded by AvatarLoader under the key "u" plus the uid plus ".png", and
 * tapping it opens the avatar viewer. The profile request runs only for a non-zero uid, and its
 * JSON reply goes to UserInfoContentProvider, which fills the views.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.content.UserInfoContentProvider;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.utils.IntentUtils;

import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	private String name;
	private int uid;

	private ImageView ivPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Registers this activity with the application object when it is created.
		MyApplication.getInstance().addActivity(this);

		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		// getActionBar() must be non-null here, since there is no null check.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone);

		View customView = bar.getCustomView();
		((TextView) customView.findViewById(R.id.action_title))
				.setText(R.string.user_info);

		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		// The right action button is hidden, leaving only the back control and the title.
		customView.findViewById(R.id.action_right).setVisibility(View.GONE);
	}

	private void initialize() {
		try {
			uid = getIntent().getIntExtra("uid", 0);
			// A missing extra gives uid 0, and the avatar is still requested as "u0.png"; uid 42
			// gives "u42.png".
			String filename = String.format("%1$s%2$s.png", "u", uid);
			ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
			ivPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进入头像查看界面
					IntentUtils.goAvatarPhotoViewerActivity(UserInfoActivity.this,
							0, "u" + String.valueOf(uid));
				}
			});
			AvatarLoader loader = new AvatarLoader();
			loader.loadAvatar(this, filename, new IBitmapCallback() {

				@Override
				public void OnSuccess(String objectKey, final Bitmap bmp) {
					// The bitmap is set through runOnUiThread, so the view is updated on the main
					// thread whatever thread the callback uses.
					UserInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ivPhoto.setImageBitmap(bmp);
						}
					});
				}

				// A failed avatar load leaves the ImageView as the layout defines it.
				@Override
				public void OnFailure(String objectKey) {
				}
			});

			// uid 0 is treated as no user, so no profile request is made.
			if (uid != 0)
				bindUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		UserInfoActivity.this.finish();
	}

	private void bindUserInfo() {
		try {
			// Any exception while building or sending the request is printed, and the screen keeps
			// its empty fields.
			String url = Config.getUserInfoUrl(uid);
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					displayUserInfo(json);
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(UserInfoActivity.this, description,
							Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayUserInfo(JSONObject json) {
		try {
			// getString throws when "n" is missing, which skips the view binding below and leaves
			// the fields unfilled.
			name = json.getString("n");

			UserInfoContentProvider.displayUserInfo(
					getWindow().getDecorView(), json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
