/*
 * Shows a read-only preview of a tender document. onCreate installs a custom action bar and wires
 * its two buttons, then initView looks up the page's views and attaches a three-row list adapter.
 * The sign button, the PDF button and the supervise text are all registered with the activity's
 * own onClick, whose switch has a case only for the sign button; that case opens a
 * signature-statement dialog.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.utils.ListViewUtil;

public class DraftTenderBookPreviewActivity extends Activity implements OnClickListener {
	private ViewGroup actionBarLayout;
	private ActionBar actionBar;
	private TextView mTitleCenter;
	private Button mTitleRight;
	private HorizontalScrollView horizontalScrollView;
	private Button mBtSign;
	private Button mBtPdf;
	private TextView mTvSupervise, mTvDate, mTvExplain, mTvZizhi, mTvTeam, mTvJingyan, mTvFangan, mTvOffer, mTvUnit, mTvName, mTvTaskname;
	private ListView listView;
	private DraftBookPreviewAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_book_preview);
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		// Hiding the home icon and the title and enabling the custom view lets the inflated layout
		// fill the bar; setCustomView must follow for anything to appear.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		// Tapping this container finishes the activity, returning to the screen that started it.
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// This toast listener is set before initView makes the same button INVISIBLE; invisible
		// views get no touch events, so the toast cannot be triggered while the button stays
		// hidden.
		actionBarLayout.findViewById(R.id.bt_tenders_title_right)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtils.makeText(DraftTenderBookPreviewActivity.this,
								"邀请功能暂未开放，请耐心等待", Toast.LENGTH_SHORT);
					}
				});
		// initView reads views out of actionBarLayout, so it must run after the custom bar has
		// been inflated above.
		initView();
	}

	public void initView() {
		mTitleRight = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		// INVISIBLE, unlike GONE, keeps the button's space in the bar layout.
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleRight.setTextColor(getResources().getColor(R.color.red));
		mTitleCenter = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);
		mTitleCenter.setText("投标书");
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_draft_preview_image);
		mBtSign =(Button) findViewById(R.id.bt_draft_preview_sign);
		mBtSign.setOnClickListener(this);
		mBtPdf = (Button) findViewById(R.id.bt_draft_preview_pdf);
		mBtPdf.setOnClickListener(this);
		mTvSupervise = (TextView) findViewById(R.id.tv_draft_preview_supervise);
		// The supervise text is a click target like the two buttons, and all three are routed to
		// onClick below.
		mTvSupervise.setOnClickListener(this);
		mTvDate = (TextView) findViewById(R.id.tv_draft_preview_day);
		mTvExplain = (TextView) findViewById(R.id.et_draft_preview_explain);
		mTvZizhi = (TextView) findViewById(R.id.tv_draft_priview_zizhi);
		mTvTeam = (TextView) findViewById(R.id.tv_draft_priview_team);
		mTvJingyan = (TextView) findViewById(R.id.tv_draft_priview_jingyan);
		mTvFangan = (TextView) findViewById(R.id.tv_draft_priview_fangan);
		mTvOffer = (TextView) findViewById(R.id.et_draft_preview_offer);
		mTvUnit = (TextView) findViewById(R.id.et_draft_preview_unit);
		mTvName = (TextView) findViewById(R.id.et_draft_preview_name);
		mTvTaskname = (TextView) findViewById(R.id.tv_draft_preview_taskname);
		listView = (ListView) findViewById(R.id.lv_draft_preview);
		adapter = new DraftBookPreviewAdapter();
		listView.setAdapter(adapter);
		// Runs only after setAdapter, so the list it is given already has its adapter and three
		// rows.
		ListViewUtil.setListViewHeight(listView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_draft_preview_sign:
			// A null negative listener means "取消" only closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle("电子签名声明（待定）")
			.setMessage("您可选择使用在线电子签名的方式与中标人签订中标文件。在线签署的电子签名具有和线下签署同等的证据效力。")
			.setNegativeButton("取消", null)
			.setPositiveButton("发送", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			break;
		}
	}

	/**
	 * Supplies a fixed three rows with no backing data: getItem returns null and every id is 0.
	 */
	class DraftBookPreviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows. A row is inflated only when none is passed in, and its four
			// text views are cached in a ViewHolder stored as the tag; later calls read the holder
			// back from the tag instead of searching again. The holder's views are not filled, so
			// each row shows what the layout file defines.
			ViewHolder holder=null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(DraftTenderBookPreviewActivity.this, R.layout.layout_draft_book, null);
				holder.mTvNum = (TextView) convertView.findViewById(R.id.tv_draft_book_list_num);
				holder.mTvPrepay = (TextView) convertView.findViewById(R.id.tv_draft_book_list_prepay);
				holder.mTvGoal = (TextView) convertView.findViewById(R.id.tv_draft_book_list_goal);
				holder.mTvPay = (TextView) convertView.findViewById(R.id.tv_draft_book_list_pay);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		public class ViewHolder {
			TextView mTvNum, mTvPrepay, mTvGoal, mTvPay;

		}

	}

}
