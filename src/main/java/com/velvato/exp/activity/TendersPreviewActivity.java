/*
 * Shows a read-only preview of one tender that is fetched by its id. onCreate sets up a custom
 * action bar, and initView binds the views and seeds the type and region grids. If the intent
 * carries a "tenderId" other than -1, getNetData sends an authorized GET and parses the JSON reply
 * in its success callback. dataSynchroniz then fills the text fields, rebuilds the grid adapters,
 * matches the reply's phone numbers against LinkmanUtil contacts into linkmans and passes the
 * image URLs to the horizontal scroll view. imageList is shared: the callback fills it, and
 * onClick sends it to PhotoViewerActivity along with the tapped position.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.adapter.HorizontalScrollViewAdapter;
import com.velvato.exp.adapter.PreviewAdapter;
import com.velvato.exp.adapter.TendersReleaseTypeAdapter;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.data.Directory;
import com.velvato.exp.utils.DateUtil;
import com.velvato.exp.utils.LinkmanUtil;
import com.velvato.exp.utils.ListViewUtil;
import com.velvato.exp.widget.MyGridView;
import com.velvato.exp.widget.MyHorizontalScrollView;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class TendersPreviewActivity extends Activity implements MyHorizontalScrollView.OnItemClickListener {

	private Context context;
	private ViewGroup actionBarLayout;
	private ActionBar actionBar;
	private Button mTitleRight;
	private TextView mTitleCenter;

	// Set from the "tenderId" intent extra; -1 means none was passed, so no request is made and
	// the screen keeps its seeded state.
	private int tenderId;

	private EditText mtvTasktitle;// 任务标题
	private EditText mTvTaskDescribe;// 任务描述
	private TextView mTvInviteEndTime;// 招标截止时间
	private TextView mTvDownpayment;// 履约保证金
	private GridView mGvType;// 事务类型
	private MyGridView mGvRegion;// 区域管辖
	private GridView mGvContent;// 中标标的

	// Hidden, with mLvObject shown instead, only when the reply carries at least one phone number.
	private View viewObject1;// 征集对象为空时显示
	private ListView mLvObject;// 征集对象
	private TextView mTvGrade;// 任务等级
	private TextView mTvUnitOrPeople;// 任务人数/单位

	private String[] types;
	private String[] regions;
	private String[] stringContents;

	// typeList and regionList are the same list objects handed to the grid adapters;
	// dataSynchroniz clears and refills them in place.
	private List<Integer> typeList = new ArrayList<Integer>();
	private List<Integer> regionList = new ArrayList<Integer>();
	// Contacts whose phone equals a number from the reply; ReleaseListAdapter reads this same
	// list, so it must be filled before resetAdapter runs.
	private List<Directory> linkmans = new ArrayList<Directory>();
	private TendersReleaseTypeAdapter typeAdapter;
	private TendersReleaseTypeAdapter regionAdapter;
	private BaseAdapter adapter;

	// Replaced by a new list on each successful reply; until then onClick would pass the empty
	// initial list.
	List<String> imageList = new ArrayList<String>();
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView horizontalScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenders_preview);

		MyApplication.getInstance().addActivity(this);

		context = this;

		// Inflated with a null parent because it becomes the action bar's custom view, which is
		// why InflateParams is suppressed.
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		// The right-hand container closes the screen; the right title button inside the same bar
		// is hidden in initView.
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// initView must run before getNetData, because the success callback writes into the views
		// and lists that initView creates.
		initView();
		tenderId = getIntent().getIntExtra("tenderId", -1);
		if(tenderId != -1){
			getNetData();
		}
		
	}

	public void initView() {
		mTitleRight = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleCenter = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);
		mTitleCenter.setText("任务方案");

		//图片显示控件
		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		horizontalScrollView.setOnItemClickListener(this);
		
		stringContents = getResources().getStringArray(R.array.tenderContent);
		types = getResources().getStringArray(R.array.prefectureTypes);
		regions = getResources().getStringArray(R.array.region);

		mtvTasktitle = (EditText) findViewById(R.id.tv_preview_tasktitle);
		TextUtil.setEdittextInputType(mtvTasktitle,
				R.id.tv_preview_tasktitle, 2);
		mTvTaskDescribe = (EditText) findViewById(R.id.tv_preview_task_describe);
		TextUtil.setEdittextInputType(mTvTaskDescribe,
				R.id.tv_preview_task_describe, 4);
		mTvGrade = (TextView) findViewById(R.id.tv_preview_grade);
		mTvUnitOrPeople = (TextView) findViewById(R.id.tv_preview_unitorpeople);
		mTvInviteEndTime = (TextView) findViewById(R.id.tv_preview_invite_enddate);
		mTvDownpayment = (TextView) findViewById(R.id.tv_preview_prepay);
		// 事务类型对应gridview
		mGvType = (GridView) findViewById(R.id.gv_prefecture_type);
		// A transparent selector keeps tapped cells from being highlighted.
		mGvType.setSelector(new ColorDrawable(0));
		typeAdapter = new TendersReleaseTypeAdapter(
				TendersPreviewActivity.this, typeList, types);
		mGvType.setAdapter(typeAdapter);
		// 区域管辖
		mGvRegion = (MyGridView) findViewById(R.id.gv_prefecture_region);
		mGvRegion.setSelector(new ColorDrawable(0));
		regionAdapter = new TendersReleaseTypeAdapter(
				TendersPreviewActivity.this, regionList, regions);
		mGvRegion.setAdapter(regionAdapter);

		mGvContent = (MyGridView) findViewById(R.id.mygv_tenders_preview);
		viewObject1 = findViewById(R.id.ll_tenders_preview_object1);
		mLvObject = (ListView) findViewById(R.id.lv_tenders_preview);
		// Each grid starts with the single value 0 until a reply supplies a non-empty list.
		typeList.add(0);
		regionList.add(0);
	}

	/**
	 * 从网络获取数据
	 * 
	 */
	public void getNetData() {
		GStoneHttpClient httpClient = new GStoneHttpClient();
		// The request carries authorization, and the tender id is appended as the "ti" query
		// parameter.
		httpClient.setEnableAuthorization(true);
		String url = "https://tender-service.example/exp/TenderDetail.do?v=2.2.2";
		url+="&ti=" + tenderId;
		try {
			httpClient.get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						String title = json.optString("tt");
						String describe = json.optString("td");
						// optInt returns 0 for a missing key, so a reply without "g" is shown with
						// the grade label for 0.
						int grade = json.optInt("g");
						String unitName = json.optString("tn");
						int downpayment = json.optInt("i");
						String endTime = json.optString("bt");
						List<String> phoneNums = new ArrayList<String>();
						// The phone numbers under "tl" end up in phoneNums in array order;
						// dataSynchroniz looks them up in the contact list.
						JSONArray arrayPhoneNums = json
								.optJSONArray("tl");
						// The loops over "tl" and "il" skip a missing array, because
						// optJSONArray returns null for a missing key.
						for (int i = 0; arrayPhoneNums != null && i < arrayPhoneNums.length(); i++) {
							String phoneNum = arrayPhoneNums.getString(i);
							phoneNums.add(phoneNum);
						}
						JSONArray arraytypes = json
								.optJSONArray("t");
						List<Integer> integertypes = Util.toListForJson(arraytypes);
						JSONArray arrayerregions = json
								.optJSONArray("al");
						List<Integer> integerregions = Util.toListForJson(arrayerregions);
						JSONArray arraycontent = json
								.optJSONArray("bl");
						List<Integer> integercontent = Util.toListForJson(arraycontent);
						JSONArray arrayimage = json
								.optJSONArray("il");
						// A fresh list is built for each reply instead of appending to the
						// previous one.
						imageList = new ArrayList<String>();
						for (int i = 0; arrayimage != null && i < arrayimage.length(); i++) {
							String imageUrl = arrayimage.getString(i);
							imageList.add(imageUrl);
						}
						
						dataSynchroniz(title,describe,grade,unitName,downpayment,endTime,phoneNums,integertypes,integerregions,integercontent);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
				}

			}, true);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 数据同步
	 */
	private void dataSynchroniz(String title,String describe,int grade,String unitName,int downpayment,String endTime,List<String> phoneNums,List<Integer> integertypes,List<Integer> integerregions,List<Integer> integercontent){
		mtvTasktitle.setText(title);
		mTvTaskDescribe.setText(describe);
		mTvUnitOrPeople.setText(unitName);
		// Shown as a plain integer; a missing "i" key shows "0".
		mTvDownpayment.setText(String.valueOf(downpayment));
		// "bt" holds a numeric time string that is parsed as a long and formatted by
		// DateUtil.formatEnDate.
		mTvInviteEndTime.setText(DateUtil.formatEnDate(Long.valueOf(endTime)));
		
		// Grades 0 to 3 map to the four labels; any other value leaves the grade text as it was.
		switch (grade) {
		case 0:
			mTvGrade.setText("不限");
			break;
		case 1:
			mTvGrade.setText("初级");
			break;
		case 2:
			mTvGrade.setText("中级");
			break;
		case 3:
			mTvGrade.setText("高级");
			break;
		default:
			break;
		}

		if (null != phoneNums && phoneNums.size() != 0) {
			viewObject1.setVisibility(View.GONE);
			mLvObject.setVisibility(View.VISIBLE);
			// Cleared first so that a repeated call does not append the same contacts twice.
			linkmans.clear();
			List<Directory> stringList = LinkmanUtil
					.getLinkmans(getApplicationContext());

			// For each number, every contact is scanned and each one with an equal phone is added,
			// so order follows phoneNums. For example, numbers [A, B] against contacts [B-person,
			// A-person] give [A-person, B-person], and a number that appears twice adds its
			// contact twice.
			for (int i = 0; i < phoneNums.size(); i++) {
				Iterator<Directory> sIterator = stringList
						.iterator();
				while (sIterator.hasNext()) {
					Directory directory = sIterator
							.next();
					if (phoneNums.get(i).equals(directory.getPhone())) {
						linkmans.add(directory);
					}
				}
				// resetAdapter runs once, after the last number has been matched.
				if (i == phoneNums.size() - 1) {
					resetAdapter();
				}
			}

		}

		// Only a non-empty list replaces the seeded 0 entry; a new adapter is then built over the
		// refilled list.
		if (integertypes != null && integertypes.size() > 0) {
			typeList.clear();
			typeList.addAll(integertypes);
			typeAdapter = new TendersReleaseTypeAdapter(
					TendersPreviewActivity.this, typeList, types);
			mGvType.setAdapter(typeAdapter);
		}

		if (integerregions != null && integerregions.size() > 0) {
			regionList.clear();
			regionList.addAll(integerregions);
			regionAdapter = new TendersReleaseTypeAdapter(
					TendersPreviewActivity.this, regionList, regions);
			mGvRegion.setAdapter(regionAdapter);
		}

		if (null != integercontent) {
			adapter = new PreviewAdapter(TendersPreviewActivity.this,
					integercontent, stringContents);
			mGvContent.setAdapter(adapter);
		}
			
		// The scroll view is set up only when the reply listed at least one image URL.
		if(imageList.size()!=0){
			mAdapter = new HorizontalScrollViewAdapter(this, imageList);

			horizontalScrollView.initDatas(mAdapter,imageList.size());
		}
	}
	/**
	 * 重置征集对象
	 */
	private void resetAdapter() {

		// A new adapter is built over the shared linkmans list on each call.
		BaseAdapter adapter = new ReleaseListAdapter(this, linkmans);

		mLvObject.setAdapter(adapter);

		// Called after setAdapter so that it works on the matched contacts.
		ListViewUtil.setListViewHeight(mLvObject);

	}
	
	@Override
	public void onClick(View view,int pos) {
		Intent intent = new Intent(context,PhotoViewerActivity.class);
		intent.putExtra("pos", pos);
		// The cast compiles because imageList is always an ArrayList, which is Serializable.
		intent.putExtra("photos", (Serializable)imageList);
		startActivity(intent);
	}

	/**
	 * 征集对象ListView的Adapter
	 */
	class ReleaseListAdapter extends BaseAdapter {

		private Context context;
		private List<Directory> list;

		public ReleaseListAdapter(Context context, List<Directory> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			ViewHolder vh;
			// A row view is inflated only when none is recycled; its holder is kept as the view's
			// tag and reused later.
			if (convertView == null) {
				vh = new ViewHolder();

				convertView = View.inflate(context,
						R.layout.tenders_list_namerecord, null);
				vh.mEtNum = (TextView) convertView
						.findViewById(R.id.tv_release_list_num);
				vh.mEtPeople = (TextView) convertView
						.findViewById(R.id.tv_release_list_name);
				vh.mEtObject = (TextView) convertView
						.findViewById(R.id.tv_release_list_object);
				convertView.setTag(vh);
			} else {

				vh = (ViewHolder) convertView.getTag();

			}
			if (null == list || list.size() == 0)
				return convertView;

			// 该布局中没有查找复选框，可能为空
			if (vh.mCbState != null) {
				vh.mCbState.setTag(position);
			}

			Directory directory = list.get(position);
			// The number comes from the position rather than from the contact, so rows stay
			// numbered 1, 2, 3 in list order.
			vh.mEtNum.setText((position + 1) + "、");
			vh.mEtPeople.setText(directory.getLinkman());
			vh.mEtObject.setText(directory.getOffice());

			return convertView;
		}

		public class ViewHolder {
			TextView mEtNum;
			CheckBox mCbState;
			TextView mEtPeople;
			TextView mEtObject;
		}

	}
}
