/*
 * A list screen for searching experts, with filter popups for field, region and grade, a keyword
 * search dialog, pull-to-refresh and paged load-more. Filter indices, page counters and refresh
 * flags are fields that every request path shares. Each path clears the adapter's list, marks a
 * refresh and calls getExpertsItems. That method builds the query URL and appends the parsed rows.
 * It then sets the next page number and decides whether load-more stays enabled. Field names come
 * from a stored dictionary and may be refreshed from the server when its timestamp is newer.
 */
package com.velvato.exp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.JSONCallback;
import com.velvato.common.net.NetHttpClient;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.xlistview.XListView;
import com.velvato.exp.R;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.adapter.ExpertsItemAdapter;
import com.velvato.exp.adapter.SearchExpertsPopuWinAdapter;
import com.velvato.exp.data.ExpertsItem2;
import com.velvato.exp.db.Dictionary;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.dialogs.SearchDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the three filter headers and IXListViewListener for refresh
 * and load-more, so the fragment itself is registered as the listener for both.
 */
public class SearchExpertsFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	private View view;
	private SearchDialog dialog;
	/**
	 * Set to true by a keyword query in getExpertsItems and cleared by onBackRefresh, which then
	 * reloads the filtered list.
	 */
	private boolean IsSeacher = false;
	private ExpertsItemAdapter adapter;
	/**
	 * This is the same list instance handed to ExpertsItemAdapter, so every clear or add must be
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<ExpertsItem2> expertsDataArrayList = new ArrayList<ExpertsItem2>();
	private XListView mListView;

	/**
	 * Rows collected for type 1 go to tempList1 and rows for any other type go to tempList2;
	 * markRefresh empties the one for the current type.
	 */
	private ArrayList<ExpertsItem2> tempList1 = new ArrayList<ExpertsItem2>();
	private ArrayList<ExpertsItem2> tempList2 = new ArrayList<ExpertsItem2>();
	
	/**
	 * Page size requested by filtered loads; keyword searches pass 100 instead.
	 */
	private int count = 20;
	/**
	 * Next page index per type. A refresh requests page 0 and sets this to 1; each later
	 * successful load-more adds one.
	 */
	private int page1 = 0;
	private int page2 = 0;
	private String problemType = "";
	private String [] problemtypesItems;
	
    private int problemTypesWhich;
	private String[] regionItems;

	private String[] lawyerTypeItems;

	private int type;
	private PopupWindow selectPopupWindow = null;
	/**
	 * Popup positions used directly as filter codes; 0 is the first entry of each list.
	 */
	private int special = 0;
	private int area = 0 ;
	private int grade = 0;
	/**
	 * True while a filter popup is showing, so onWindowFocusChange knows to close it.
	 */
	boolean popflag=false;

	private TextView tvProfessionalField, tvRegion, tvGrade;
	private ImageView ivProfessionalField, ivRegion, ivGrade;
	private LinearLayout linearLayout;
	private LinearLayout ll_field,ll_region,ll_grade;
	private int position1 = 0 ;
	private int position2 = 0 ;
	/**
	 * Set by markRefresh and cleared by onLoadMore; decides whether a successful load resets the
	 * page counter or advances it.
	 */
	private boolean is_refresh1 = false;
	private boolean is_refresh2 = false;
	
	private Handler mHandler ;
	private boolean isUpdate = false;

    private String TAG = "SearchExpertsFragment";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "+++++++onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_search_experts2, container,
                false);
        LogUtil.i(TAG, "+++++++onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "+++++++onActivityCreated");
		initView();
		// Expert type passed in by the hosting activity, 1 if absent; it selects the field list
		// source and is sent as the t parameter.
		type = getActivity().getIntent().getIntExtra("type", 1);
		initSearchDialog();
		// Cached field names are loaded first, and getSpecialList may later replace them with
		// newer server data.
		getProblemTypeItems(type);
        regionItems = getResources().getStringArray(R.array.region);
		lawyerTypeItems = getResources().getStringArray(R.array.lawyerTypes);
		if (1==type){
			getSpecialList(type);
		}
		getExpertsItems(0, count, type, null, special,area,grade);
		mListView.setLastRefreshTime(System.currentTimeMillis());
		Log.v("lawyerTypeItems", lawyerTypeItems.toString());
    }

	public void showDialog() {
		dialog.show();
	}

	/**
	 * Type 1 reads field names from the stored dictionary; types 2 and 3 use fixed string arrays;
	 * any other type leaves problemtypesItems unset.
	 */
	private void getProblemTypeItems(int expertType) {
		switch (expertType) {
		case 1:
			getSpeciaFromDb(expertType);
			break;
		case 2:
			 problemtypesItems = getActivity().getResources().getStringArray(R.array.accountantExpertIn);
			break;
		case 3:
			 problemtypesItems = getActivity().getResources().getStringArray(R.array.investmentBankExpertIn);
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches the field list and stores it only when the server's ts is newer than the stored
	 * timestamp. onSuccess reads isUpdate, which onGetResponse sets, so problemtypesItems is
	 * rebuilt only after a store.
	 */
	private void getSpecialList(int type) {
		String url = "https://api.expertsearch.example/exp/SpecialList.do?v=2.2.2"
				+ String.format("&t=%1$s", type);
		NetHttpClient  client = NetHttpClient.create();
		client.get(getActivity(), url, new JSONCallback() {

			@Override
			public void onGetResponse(HttpEntity response) {
				super.onGetResponse(response);
				try {
					JSONObject jo = getJSONObject();
					long ts = jo.optLong("ts");
					Dictionary dict = new Dictionary();
					long t = dict.getTimestamp(getActivity(), type);
					// Example: stored t of 100 and server ts of 200 stores the "s" array and sets
					// isUpdate; equal or older values leave the dictionary as it is.
					if (t < ts) {
						JSONArray array = jo.getJSONArray("s");
						dict.update(getActivity(), type, array.toString(),
								ts);
						isUpdate = true;
					} else {
						isUpdate = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String info) {

			}

			@Override
			public void onSuccess(JSONObject json) {
				if (isUpdate) {
					long ts = json.optLong("ts");
					JSONArray array = json.optJSONArray("s");
					getTypesItems(array);
				}
			}

		});
		
	}
		
	

	/**
	 * A null stored value leaves problemtypesItems as it was, and malformed JSON is only logged.
	 */
	private void getSpeciaFromDb(int type) {
		Dictionary dict = new Dictionary();
		String value = dict.getValue(getActivity(), type);
		if (value != null) {
			try {
				JSONArray array = new JSONArray(value);
				getTypesItems(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		

	}
	
	/**
	 * Builds one more slot than the array has: slot 0 is the no-limit entry, and slot i holds
	 * element i-1's trimmed "sn". Example: three elements give four items. An element that is not
	 * a JSONObject leaves its slot null.
	 */
	private void getTypesItems(JSONArray jsonArray) {
		int num = jsonArray.length() + 1;
		this.problemtypesItems = new String[num];
		for(int i = 0;i<num;i++) {
			if (i==0) {
				problemtypesItems[i] = "不限";
				continue;
			}
			int index = i-1;
			try {
				JSONObject jo = (JSONObject) jsonArray.get(index);
				String sn = jo.optString("sn");
				 problemtypesItems[i] = sn.trim();
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
	}

	/**
	 * Must run after onCreateView has set view and before any request, since getExpertsItems uses
	 * mListView and the labels.
	 */
	private void initView() {
		linearLayout = (LinearLayout) view
				.findViewById(R.id.search_expert_linear_layout);
		
		ll_field=(LinearLayout)view.findViewById(R.id.ll_field);
		ll_region=(LinearLayout)view.findViewById(R.id.ll_region);
		ll_grade=(LinearLayout)view.findViewById(R.id.ll_grade);
		ll_field.setOnClickListener(this);
		ll_grade.setOnClickListener(this);
		ll_region.setOnClickListener(this);
		
		mHandler = new Handler();
		
		tvProfessionalField = (TextView) view
				.findViewById(R.id.search_expert_professional_field);
		tvProfessionalField.setOnClickListener(this);
		tvRegion = (TextView) view.findViewById(R.id.search_expert_region);
		tvRegion.setOnClickListener(this);
		tvGrade = (TextView) view.findViewById(R.id.search_expert_grade);
		tvGrade.setOnClickListener(this);
		ivProfessionalField = (ImageView) view
				.findViewById(R.id.search_expert_professional_field_img);
		ivRegion = (ImageView) view.findViewById(R.id.search_expert_region_img);
		ivGrade = (ImageView) view.findViewById(R.id.search_expert_grade_img);
		mListView = (XListView) view.findViewById(R.id.search_experts_XListiView);
		adapter = new ExpertsItemAdapter(getActivity(), expertsDataArrayList);
		mListView.setAdapter(adapter);
		// The list starts with load-more off; getExpertsItems turns it on only after a full page
		// arrives.
		mListView.setFooterViewHide();
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!AndroidUtil.isNetworkAvailable(getActivity())){
					String msg = getActivity().getString(R.string.error_no_network);
					ToastUtils.makeText(getActivity(), msg);
					return;
				}
				// Position 0 is skipped and position n maps to list entry n-1, offsetting one
				// leading row of the list view.
				if(position != 0){
					ExpertsItem2 ed = expertsDataArrayList.get(position -1);
					Intent intent = new Intent(getActivity(),LawyerActivity.class);
					intent.putExtra("id",ed.getUid());
					startActivity(intent);
				}
			}

		});
		
		mListView.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onXScrolling(View view) {
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Remembers the first visible row per type on each scroll-state change.
				if(type == 1){
					position1 = mListView.getFirstVisiblePosition();
				}else{
					position2 = mListView.getFirstVisiblePosition();
				}
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
			
		});
		// Snapshots the initial header labels so the popup's dismiss listener can tell whether a
		// selection changed them.
		temp = tvProfessionalField.getText().toString();
		tempArea = tvRegion.getText().toString();
		
	}

	/**
	 * Builds a new full-screen popup on every header tap. flag 0, 1 or 2 chooses the field, region
	 * or grade case, and position is stored as the filter code.
	 */
	private void initPopuWindow(String[] arrayList, final int flag) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.search_experts_popu_window, null);
		ListView lv = (ListView) view.findViewById(R.id.search_experts_popu_window_lv);
		SearchExpertsPopuWinAdapter popuWinAdapter = new SearchExpertsPopuWinAdapter(
				getActivity(), arrayList);
		lv.setAdapter(popuWinAdapter);
		// Taps on the dimmed area outside the list close the popup and restore that header's
		// normal colour.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPopupWindow.dismiss();
				popflag=false;
				whichSetback(flag);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view,
					int position, long id) {
				// The refresh is marked before the network check, so the current type's temp list
				// is cleared even when offline.
				markRefresh();
				if (AndroidUtil.isNetworkAvailable(getActivity())) {
					switch (flag) {
					case 0:
						special = position;
						// the last field entry is sent as special code 99
						if (position == problemtypesItems.length-1) {
							special = 99;
						}
						whichSetback(flag);
						tvProfessionalField.setText(problemtypesItems[position]);
						// Old rows are removed before the request so the list never mixes results
						// from two filters.
						expertsDataArrayList.clear();
						adapter.notifyDataSetChanged();
						getExpertsItems(0, count, type, null,special,area,grade);
						break;
					case 1:
						area = position;
						whichSetback(flag);
						tvRegion.setText(regionItems[position]);
						expertsDataArrayList.clear();
						adapter.notifyDataSetChanged();
						getExpertsItems(0, count, type, null,special,area,grade);
						break;
					case 2:
						grade = position;
						whichSetback(flag);
						tvGrade.setText(lawyerTypeItems[position]);
						expertsDataArrayList.clear();
						adapter.notifyDataSetChanged();
						getExpertsItems(0, count, type, null,special,area,grade);
						break;
					}
				} else {
					String msg = getActivity().getString(
							R.string.error_no_network);
					ToastUtils.makeText(getActivity(), msg);
				}
				// Closes the popup in both the online and offline branches.
				selectPopupWindow.dismiss();
				popflag=false;
			}
		});
		selectPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(0xb0000000);
		selectPopupWindow.setBackgroundDrawable(cd);
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// If the field label still equals its last snapshot, the field header is reset to
				// normal colour; the snapshot is then updated. Region is handled the same way.
				if(!Tools.isEmpty(temp)&&temp.equals(tvProfessionalField.getText().toString())){
					whichSetback(0);
				}
				temp = tvProfessionalField.getText().toString();
				
				if(!Tools.isEmpty(tempArea)&&tempArea.equals(tvRegion.getText().toString())){
					whichSetback(1);
				}
				tempArea = tvRegion.getText().toString();
			}
		});
	}

	String temp,tempArea;
	
	/**
	 * A title-less dialog pinned to the top of the window and stretched to the full display width.
	 */
	private void initSearchDialog() {
		dialog = new SearchDialog(getActivity(), listener);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_search);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		lp.width = d.getWidth();
		dialogWindow.setAttributes(lp);
	}

	/**
	 * A keyword search ignores the filters, sending 0 for field, region and grade, and asks for
	 * page 0 with up to 100 rows.
	 */
	SearchDialog.OnSearchKeywordsListener listener = new SearchDialog.OnSearchKeywordsListener() {
		public void getSeachKeywords(String keywords) {
			expertsDataArrayList.clear();
			adapter.notifyDataSetChanged();
			getExpertsItems(0, 100, type, keywords, 0,0,0);
		}
	};

	/**
	 * Which popup is open, saved by onClick for onWindowFocusChange.
	 */
	int flag = -1;

	/**
	 * Meant to be called by the host when window focus changes; regaining focus with a popup open
	 * closes it and resets its header.
	 */
	public void onWindowFocusChange(boolean hasFocus) {
		if (popflag && hasFocus == true) {
			selectPopupWindow.dismiss();
			popflag=false;
			whichSetback(flag);
		}
	}

	private void whichSetback(int flag){
		switch (flag) {
		case 0:
			setback(tvProfessionalField, ivProfessionalField);
			break;
		case 1:
			setback(tvRegion, ivRegion);
			break;
		case 2:
			setback(tvGrade, ivGrade);
			break;
		}
	}
	
	/**
	 * Normal header look: black text and down arrow.
	 */
	private void setback(TextView tv, ImageView iv) {
		tv.setTextColor(getResources().getColor(R.color.black_search_exp));
		iv.setBackgroundResource(R.drawable.search_lawyer_down);
	}

	/**
	 * Active header look: blue text and up arrow, set when its popup opens.
	 */
	private void setbule(TextView tv, ImageView iv) {
		tv.setTextColor(getResources().getColor(R.color.blue_new));
		iv.setBackgroundResource(R.drawable.search_lawyer_up);
	}

	@Override
	public void onClick(View v) {
		// Each header's container and its label share one case, so tapping either opens the same
		// popup.
		switch (v.getId()) {
		case R.id.ll_field:
		case R.id.search_expert_professional_field:
			initPopuWindow(problemtypesItems,0);
			selectPopupWindow.showAsDropDown(linearLayout, 0, -2);
			popflag=true;
			setbule(tvProfessionalField, ivProfessionalField);
			flag = 0;
			break;
		case R.id.ll_region:
		case R.id.search_expert_region:
			initPopuWindow(regionItems,1);
			selectPopupWindow.showAsDropDown(linearLayout, 0, -2);
			popflag=true;
			setbule(tvRegion, ivRegion);
			flag = 1;
			break;
		case R.id.ll_grade:
		case R.id.search_expert_grade:
			initPopuWindow(lawyerTypeItems,2);
			selectPopupWindow.showAsDropDown(linearLayout, 0, -2);
			popflag=true;
			setbule(tvGrade, ivGrade);
			flag = 2;
			break;
		}
	}

	/**
	 * Resets all three headers to the normal look.
	 */
	void changTileColor() {
		setback(tvProfessionalField, ivProfessionalField);
		setback(tvRegion, ivRegion);
		setback(tvGrade, ivGrade);
	}
	
	
	
	private void stopListViewRequest(){
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}
	/**
	 * Only the current type's temp list and refresh flag are touched.
	 */
	private void markRefresh() {
		if(type == 1){
			tempList1.clear();
			is_refresh1 = true;
		}else{
			tempList2.clear();
			is_refresh2 = true;
		}
	}
	private void onLoad() {
		
	}

	@Override
	public void onRefresh() {
		// Scrolls to the top and restarts paging from page 0 with the current filters.
		mListView.setSelection(0);
		markRefresh();
		expertsDataArrayList.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		getExpertsItems(0, count, type, null, special,area,grade);
		
	}

	@Override
	public void onLoadMore() {
		// Posted to the main-thread handler; clearing the refresh flag makes a successful load
		// advance the page counter instead of resetting it.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				onLoad();
				if(type == 1 ){
					is_refresh1 = false;
					getExpertsItems(page1, count, type, null, special,area,grade);
				}else{
					is_refresh2 = false;
					getExpertsItems(page2, count, type, null, special,area,grade);
				}		

			}
		});
	}
	
	
	public void showProblemTypesDialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		 builder.setTitle("请选择问题类型");  
		 // The dialog shows item 0 as checked, but problemTypesWhich keeps its previous value
		 // until an item is clicked.
		 builder.setSingleChoiceItems(problemtypesItems, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				problemTypesWhich = which;
				// Choosing the no-limit entry leaves problemType unchanged.
				if(!problemtypesItems[which].equals("不限")) {
					problemType = problemtypesItems[problemTypesWhich];
				}
			}
		});
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int which) {  
	            tvProfessionalField.setText(problemtypesItems[problemTypesWhich]);  
	            special = problemTypesWhich;
	            // As in the field popup, the last entry is sent as special code 99.
	            if (problemTypesWhich == problemtypesItems.length-1) {
	            	special = 99;
	            }
	            markRefresh();
	            expertsDataArrayList.clear();
	            adapter.notifyDataSetChanged();
	            getExpertsItems(0, count, type, null, special, area, grade);
	        }              
	    });  
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	    public void onClick(DialogInterface dialog, int which) {
		}
	});  
	    builder.create().show();   
	}
	
	 /**
	  * Builds either a keyword URL or a filter URL and replaces neither list. Rows are appended,
	  * so callers clear expertsDataArrayList first when starting over. Load-more is disabled until
	  * the response decides.
	  */
	 public void getExpertsItems(int page,int count,int type,String keywords, int special,int region,int grade){
		 // Computed before the keywords are URL-encoded, so the success callback still knows this
		 // was a keyword query.
		 final boolean keywordQuery = keywords != null && !keywords.equals("");
		 mListView.setPullLoadEnable(false);	  	   
		try {
			String url = "";
			if(keywords != null && !keywords.equals("")){
			  keywords = URLEncoder.encode(keywords, "UTF-8");
			  url = "https://api.expertsearch.example/exp/QueryExpert.do?v=2.2.2" + String.format("&t=%1$s&k=%2$s&c=%3$s&p=%4$s", type, keywords,count,page);
			  IsSeacher = true;
			  // A keyword query resets the region filter and the field and region labels; special
			  // and grade keep their values.
			  area = 0;
			  tvProfessionalField.setText(R.string.search_expert_professional_field);
			  tvRegion.setText(R.string.search_expert_region);
			}else{
				url = "https://api.expertsearch.example/exp/QueryExpert.do?v=2.2.2" + String.format("&t=%1$s&c=%2$s&p=%3$s&s=%4$s&a=%5$s&g=%6$s", type,count,page,special,region,grade);
			}
			Log.v("search_url", url);
			GStoneHttpClient  client = GStoneHttpClient.create(true);
			client.get(getActivity(), url, new IJSONCallback(){
				@Override
				public void onSuccess(JSONObject json) {
					stopListViewRequest();
					Log.v("query_experts_list", "ok");
					System.out.println("请求的数据:"+json);
					JSONArray array;
					try {
						array = json.getJSONArray("s");
						// An empty page leaves the counters and the list unchanged and shows the
						// no-more footer.
						if (array.length() == 0) {
							mListView.setPullLoadEnable(false);
							mListView.setNoLoadFooterView("没有更多专家啦",null);
						}else if( array.length() >0 ){
							for (int i = 0; i < array.length(); i++) {
							ExpertsItem2 expertsDatas = new ExpertsItem2();
							JSONObject jo = (JSONObject) array.get(i);
							expertsDatas.setUid(jo.optInt("ei"));
							expertsDatas.setName(jo.optString("en",""));
							expertsDatas.setGrade(jo.optString("g",""));
							expertsDatas.setType(jo.optInt("t"));
							
							expertsDatas.setCompany(jo.optString("c",""));
							expertsDatas.setHeadPath(jo.optString("p"));
							expertsDatas.setCertifiStatus(jo.optInt("sts"));
							expertsDatas.setIndtroduction(jo.optString("d",""));
							expertsDatas.setText_fee((float)jo.optDouble("tf",-1));
							expertsDatas.setPhone_fee((float)jo.optDouble("pf",-1));
							Log.v("expt", jo.toString());
							// Uses the type argument of this call, not the field.
							if (type==1) {
								tempList1.add(expertsDatas);
							}else {
								tempList2.add(expertsDatas);
							}
							expertsDataArrayList.add(expertsDatas);
							}
							
							// Example: a refresh requests p=0 and sets page1 to 1; load-more then
							// requests p=1, and success sets page1 to 2. Only the type 1 branch
							// also scrolls to the top.
							if(type == 1){
								if(is_refresh1){
									mListView.setSelection(0);
									mListView.setLastRefreshTime(System.currentTimeMillis());
									page1 = 1 ;
								}else{
									page1++;
								}
							}else{
								if(is_refresh2){
									mListView.setLastRefreshTime(System.currentTimeMillis());
									page2 = 1 ;
								}else{
									page2++;
								}
							}
							
							// Fewer than 20 rows is taken as the last page. The comparison uses
							// the fixed page size 20, not the count argument. A keyword search
							// never enables load-more.
							if (array.length()<20 || keywordQuery) {
								mListView.setPullLoadEnable(false);
								mListView.setNoLoadFooterView("没有更多专家啦",null);
							}else {
								mListView.setPullLoadEnable(true);
								mListView.setNoLoadFooterView("上拉加载更多",null);
							}
							adapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, String info) {
					stopListViewRequest();

				}
				@Override
				public void onFailure() {
					stopListViewRequest();

				}
			},true);
		 
		} catch (Exception e) {
			 stopListViewRequest();
			e.printStackTrace();
		} 
	 
		 
	 }

	/**
	 * Undoes one step per call: first a keyword search, then a region filter, then a field filter.
	 * Example: with area 3 and special 2, the first call clears area and the second clears
	 * special. The grade filter is never reset here.
	 */
	public void onBackRefresh() {
		if(IsSeacher){
		  markRefresh();
		  expertsDataArrayList.clear();
		  adapter.notifyDataSetChanged();
		  getExpertsItems(0, count, type, null, special, area, grade);
		  IsSeacher = false;
	  }else if(area != 0 ){
		  area = 0;
		  markRefresh();
		  tvRegion.setText(R.string.search_expert_region);
		  expertsDataArrayList.clear();
		  adapter.notifyDataSetChanged();
		  getExpertsItems(0, count, type, null, special, area, grade);
	  }else if(special != 0){
		  special = 0;
		  markRefresh();
		  tvProfessionalField.setText(R.string.search_expert_professional_field);
		  expertsDataArrayList.clear();
		  adapter.notifyDataSetChanged();
		  getExpertsItems(0, count, type, null, special,area , grade);
	  }
		
	}
	
	 /**
	  * These lifecycle overrides only log through to the base class.
	  */
	 public void onResume() {
	        super.onResume();
	        LogUtil.i(TAG, "+++++++onResume");
	 }
	    public void onStart() {
	        super.onStart();
	        LogUtil.i(TAG, "+++++++onStart");
	    }
	    
	    public void onStop() {
	        super.onStop();
	        LogUtil.i(TAG, "+++++++onStop");
	    }

	    public void onDestroy() {
	        super.onDestroy();
	        LogUtil.i(TAG, "+++++++onDestroy");

	    }

}
