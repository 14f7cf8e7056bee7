/*
 * Collects payment stages for a tender book in an in-memory ArrayAdapter, adding one stage per
 * qualifying return from SuperviseCompileActivity. The custom action bar's left area closes the
 * page and its right button opens the preview. The preview intent carries no extras, and the
 * stages live only in this activity's adapter.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.data.Advance;

/**
 * 编写投标书：添加全流程付款的各个阶段（SuperviseCompileActivity以结果码101返回"supervise"），可预览。
 */
public class DraftTenderBookActivity extends Activity implements OnClickListener {
	/**
	 * Request code that onActivityResult checks together with result code 101.
	 */
	private static final int SUPERVISE_REQUEST = 1;

	private ViewGroup actionBarLayout;
	private ArrayAdapter<Advance> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_tender_book);
		// Inflated with no parent because it is handed to the action bar as its custom view.
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(this);
		Button preview = (Button) actionBarLayout.findViewById(R.id.bt_tenders_title_right);
		preview.setText("预览");
		preview.setOnClickListener(this);
		((TextView) actionBarLayout.findViewById(R.id.tv_tenders_title)).setText("投标书");

		findViewById(R.id.tv_draft_tender_book_supervise).setOnClickListener(this);
		// The resource passed to the super constructor is not used for display, since this getView
		// inflates rows itself.
		adapter = new ArrayAdapter<Advance>(this, R.layout.layout_draft_book) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(DraftTenderBookActivity.this, R.layout.layout_draft_book, null);
				}
				// Stage numbers are the 1-based list position; Advance stores none.
				Advance advance = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_draft_book_list_num)).setText(String.valueOf(position + 1));
				((TextView) convertView.findViewById(R.id.tv_draft_book_list_prepay)).setText(String.valueOf(advance.getPrepay()));
				((TextView) convertView.findViewById(R.id.tv_draft_book_list_goal)).setText(advance.getGoal());
				((TextView) convertView.findViewById(R.id.tv_draft_book_list_pay)).setText(String.valueOf(advance.getPay()));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.lv_draft_tender_book)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tenders_actionbar_right:
			finish();
			break;
		case R.id.bt_tenders_title_right:
			startActivity(new Intent(this, DraftTenderBookPreviewActivity.class));
			break;
		case R.id.tv_draft_tender_book_supervise:
			startActivityForResult(new Intent(this, SuperviseCompileActivity.class), SUPERVISE_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 101 adds a stage; RESULT_OK or a cancel adds nothing. With that code
		// the returned intent must carry a "supervise" Advance.
		if (requestCode == SUPERVISE_REQUEST && resultCode == 101) {
			adapter.add((Advance) data.getSerializableExtra("supervise"));
		}
	}
}
