/*
 * Shows the user agreement in a WebView, which renders the agreement string resource as HTML under
 * a custom action bar whose back control closes the screen.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.controller.MyApplication;

public class DeclarationActivity extends Activity {

	private WebView wb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declaration);
		MyApplication.getInstance().addActivity(this);
		initActionBar();
		wb = (WebView)findViewById(R.id.declarationTxt);
		// The HTML comes from R.string.agreement and is loaded with null base and history URLs, so
		// changing the text means editing that resource.
		wb.loadDataWithBaseURL(null, getString(R.string.agreement), "text/html", "utf-8", null);
	}

	/**
	 * The same custom action-bar setup as the payment-password screen, with a fixed title. It is
	 * skipped when getActionBar returns null.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView tvTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			tvTitle.setText("用户协议");

		}
	}

}
