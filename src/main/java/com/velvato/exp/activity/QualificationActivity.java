/*
 * Edits one entry of a qualification string list passed in the launching Intent, or appends a new
 * entry when no "id" index is given. The save button and the delete view both go through save(),
 * which rebuilds the whole list as a JSON array under "ql" and posts it. Only after the server
 * reports success does finishSave() hand id and text back to the caller through setResult. The
 * shared field text carries the trimmed input, or null for a delete. While typing, a counter shows
 * a weighted length in which non-ASCII characters count as two.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QualificationActivity extends Activity {

	private static final int MAX_TEXT_LENGTH = 100;
	private EditText txtText;
	private TextView tvCounter;
	private View tvDel;
	private String text;
	private int id;
	private ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qualification);
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone_rtext);
		View customView = bar.getCustomView();

		((TextView) customView.findViewById(R.id.action_title)).setText(R.string.qualification_modify);

		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		TextView actionRight = (TextView) customView.findViewById(R.id.action_right);
		actionRight.setVisibility(View.VISIBLE);
		actionRight.setText(R.string.save);
		actionRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed before the check, so whitespace-only text counts as empty and
				// sends no request.
				text = txtText.getText().toString().trim();
				if (text.length() == 0) {
					ToastUtils.makeText(QualificationActivity.this, R.string.qualification_empty, Toast.LENGTH_SHORT);
				} else {
					save();
				}
			}

		});
	}

	private void initialize() {
		// An id of -1 means a new entry. For any other id, bindQualification reads list.get(id),
		// so the caller must pass a non-null list that contains that index.
		id = getIntent().getIntExtra("id", -1);
		list = getIntent().getStringArrayListExtra("list");

		txtText = (EditText) findViewById(R.id.txtText);
		txtText.setFilters(new InputFilter[] { new MyInputFilter(MAX_TEXT_LENGTH, this) });

		tvDel = findViewById(R.id.tvDel);
		tvDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null text marks a delete: save() leaves index id out of the array, and
				// finishSave() returns a null "text" extra.
				text = null;
				save();
			}

		});

		tvCounter = (TextView) findViewById(R.id.tvCounter);
		txtText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshCounter();
			}

		});

		bindQualification();

	}

	private void bindQualification() {
		if (-1 == id) {
			// A new entry has nothing to delete, so the delete view is hidden while still taking
			// its space.
			tvDel.setVisibility(View.INVISIBLE);
		} else {
			// This local shadows the field text. The field stays unset until save or delete
			// assigns it.
			String text = list.get(id);
			txtText.setText(text);
			refreshCounter();
		}
	}

	private void refreshCounter() {
		String src = txtText.getText().toString();
		// For example, "ab" followed by one Chinese character gives 1 + 1 + 2 = 4, shown as
		// "4/100".
		int count = 0, len = txtText.getText().toString().length();
		// non-ASCII characters count double
		for (int i = 0; i < len; i++) {
			if (src.charAt(i) < 128) {
				count += 1;
			} else {
				count += 2;
			}
		}
		tvCounter.setText(String.format("%1$s/%2$s", count, MAX_TEXT_LENGTH));
	}

	private void finishSave() {
		try {
			Intent data = new Intent();
			data.putExtra("id", id);
			data.putExtra("text", text);
			// The caller gets the same index it passed, so it can tell a replace or remove (id >=
			// 0) from an append (-1).
			setResult(RESULT_OK, data);
			ToastUtils.makeText(this, "保存成功", Toast.LENGTH_SHORT);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void save() {
		try {
			JSONArray arr = new JSONArray();
			if (null != list) {
				for (int i = 0; i < list.size(); i++) {
					// For example, with list [a, b, c] and id 1, text "x" gives ["a","x","c"], and
					// null text gives ["a","c"].
					if (i == id) {
						if (null != text) {
							arr.put(text);
						}
					} else {
						arr.put(list.get(i));
					}
				}
			}
			// For example, with [a, b] and id -1, text "x" gives [a, b, x]. With no list at all,
			// the result is just ["x"].
			if (-1 == id && null != text) {
				arr.put(text);
			}
			JSONObject json = new JSONObject();
			json.put("ql", arr);
			String url = Config.getEditExpertInfoUrl();
			GStoneHttpClient client = GStoneHttpClient.create(true);
			// On failure the message is shown and the screen stays open, so the user can retry
			// with the same text.
			client.post(this, url, json, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					finishSave();
				}

				@Override
				public void onFailure(int statusCode, String message) {
					ToastUtils.makeText(QualificationActivity.this, message, Toast.LENGTH_SHORT);
				}

			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
