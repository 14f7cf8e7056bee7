/*
 * Lists the user's certificate files from Config.URL_GETCERTLIST and either returns or opens the
 * one tapped. bindCertificates fills two parallel lists from the response's "s" array: fileNames
 * for display and objectNames alongside it. A row's position indexes both lists. With a true
 * "choose" extra, a tap returns the pair as "fn" and "on" with RESULT_OK; otherwise it opens
 * DocViewerActivity with "filename" and "name".
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的证书：列出证书文件；"choose" 为 true 时选中一项以 "fn"、"on" 返回，否则打开查看 **/
public class MyCertificateActivity extends Activity {

	/**
	 * Parallel to objectNames: entry i of each list comes from the same element of the response
	 * array, and both lists grow only in bindCertificates.
	 */
	private List<String> fileNames = new ArrayList<String>();
	private List<String> objectNames = new ArrayList<String>();
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_certificate);
		initActionBar();
		lv = (ListView) findViewById(R.id.my_certificate_lv);
		// The empty view shows while no adapter is set and also when the response holds no
		// certificates.
		lv.setEmptyView(findViewById(R.id.my_certificate_empty_tv));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (getIntent().getBooleanExtra("choose", false)) {
					intent.putExtra("fn", fileNames.get(position));
					intent.putExtra("on", objectNames.get(position));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					intent.setClass(MyCertificateActivity.this, DocViewerActivity.class);
					intent.putExtra("filename", fileNames.get(position));
					intent.putExtra("name", objectNames.get(position));
					startActivity(intent);
				}
			}
		});
		bindCertificates();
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
		((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("我的证书");
	}

	private void bindCertificates() {
		try {
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(this, Config.URL_GETCERTLIST, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						JSONArray arr = json.getJSONArray("s");
						// If any element lacks "fn" or "on", the exception is only printed and no
						// adapter is set, so the list stays on its empty view.
						for (int i = 0; i < arr.length(); i++) {
							fileNames.add(arr.getJSONObject(i).getString("fn"));
							objectNames.add(arr.getJSONObject(i).getString("on"));
						}
						// The adapter wraps fileNames itself, so rows show file names and row
						// positions line up with both lists.
						lv.setAdapter(new ArrayAdapter<String>(MyCertificateActivity.this,
								android.R.layout.simple_list_item_1, fileNames));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(MyCertificateActivity.this, Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
