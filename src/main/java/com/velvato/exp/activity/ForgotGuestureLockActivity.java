/*
 * Lets the user recover from a forgotten gesture lock by typing the account password. The typed
 * text is trimmed and passed through Utility.encripher, then compared with the value from
 * GesturePassword.getOrginalPassword. On a match the user is sent to GestureEditActivity to set a
 * new gesture; otherwise an error toast is shown and the screen stays open.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.GActivity;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.utils.Utility;

public class ForgotGuestureLockActivity extends GActivity {
	
	private EditText etPassword;
	private Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_guesture_lock);
		// Registers this screen with the application object right after the layout is set, before
		// any views are looked up.
		MyApplication.getInstance().addActivity(this);
		initActionBar();
		
		etPassword = (EditText)findViewById(R.id.forgot_guestue_input_password_et);
		btnOK = (Button)findViewById(R.id.forgot_guestue_ok_button);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwd = etPassword.getText().toString().trim();
				String savedPwd = GesturePassword.getOrginalPassword(ForgotGuestureLockActivity.this);
				// Comparison is between encrypted forms, so the stored value is never turned back
				// into plain text here; untrimmed spaces around the input are ignored.
				if (savedPwd.equals(Utility.encripher(pwd))) {
					ToastUtils.makeText(getApplicationContext(), "请重新设置手势密码", Toast.LENGTH_SHORT);
					gotoActivity(GestureEditActivity.class);
					// Finishing here means pressing back in the editor skips this recovery screen.
					finish();
				}else {
					Utility.showToast(ForgotGuestureLockActivity.this, R.drawable.pop_wrong2);
				}
			}
		});
	}
	

	/**
	 * Swaps the default action bar content for the shared custom layout, with its back control
	 * finishing the screen; nothing is done when the activity has no action bar.
	 */
	private void initActionBar() {
		final ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarView = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams
					(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarView, lp);

			actionBarView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			((TextView)actionBarView.findViewById(R.id.actionbar_custom_tv)).setText("忘记密码");
		}
	}
	
}
