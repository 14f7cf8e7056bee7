/*
 * Runs a search box dialog in one of two modes chosen by the constructor. A keyword listener gets
 * the trimmed text once the keyboard action fires, or a Search gets every trimmed edit as it
 * happens. Views are looked up in onCreate, so chatLogLstv and searchNoResult stay null until the
 * dialog is first shown.
 */
package com.velvato.exp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.R;

/**
 * 搜索框（布局fragment_search）。用OnSearchKeywordsListener时由调用方设置布局，按搜索键把关键字交给它；
 * 用Search时输入一变就调用beginSearch，结果由调用方放进chatLogLstv或显示searchNoResult，关闭时调用cancel。
 */
public class SearchDialog extends Dialog {
	public ListView chatLogLstv;
	public View searchNoResult;
	private OnSearchKeywordsListener mKeywordsListener;
	private Search mSearch;

	public SearchDialog(Context context) {
		super(context);
	}

	public SearchDialog(Context context, OnSearchKeywordsListener listener) {
		super(context);
		mKeywordsListener = listener;
	}

	/**
	 * Only this constructor sets the layout and window, filling the screen from the top. The
	 * dismiss listener runs however the dialog is closed.
	 */
	public SearchDialog(Context context, final Search search) {
		super(context);
		mSearch = search;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_search);
		getWindow().setGravity(Gravity.TOP);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				search.cancel();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatLogLstv = (ListView) findViewById(R.id.search_lv);
		searchNoResult = findViewById(R.id.search_no_result_tv);
		final EditText keyEt = (EditText) findViewById(R.id.search_et);
		keyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The dialog closes before the keywords are passed on. The action is consumed even
				// when there is no listener.
				if (mKeywordsListener != null) {
					dismiss();
					mKeywordsListener.getSeachKeywords(keyEt.getText().toString().trim());
				}
				return true;
			}
		});
		keyEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mSearch != null) {
					// Fires on every change, including an empty string once the box is cleared.
					mSearch.beginSearch(s.toString().trim());
				}
			}
		});
		findViewById(R.id.search_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing here also triggers the Search cancel registered in the constructor.
				dismiss();
			}
		});
	}

	public interface OnSearchKeywordsListener {
		void getSeachKeywords(String keywords);
	}

	public interface Search {
		void beginSearch(String key);

		void cancel();
	}
}
