/*
 * Shows the award entries of the user whose id comes in the "ei" extra, fetched by getExpertData
 * and held by CustomSimpleAdapter sorted newest first. When that id is the current user's, a tap
 * opens AddAwardsActivity to edit (flag 2), the action-bar "添加" opens it to add (flag 1), and a
 * long press offers a delete popup. Added or edited entries come back through onNewIntent as
 * "re_item". Each add, edit or delete changes the adapter's list first, and save then posts the
 * whole list under "h". While the screen is resumed and chat is logged in, a broadcast receiver
 * reloads the list on a matching chat notification.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.exceptions.EaseMobException;
import com.velvato.common.adapter.AwardsHorizontalScrollViewAdapter;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.MyAwardsHorizontalScrollView;
import com.velvato.common.widget.MyAwardsHorizontalScrollView.OnItemClickListener;
import com.velvato.exp.R;
import com.velvato.exp.data.AwardsData;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.DeletePop;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAwardsActivity extends Activity {

	private AwardsData awardsChoosed;
	private ListView myLst;
	private CustomSimpleAdapter adapter;
	/**
	 * Position of the long-pressed row, kept until the popup's delete button is clicked.
	 */
	private int deleteWhichItem;
	private static final int ADD_AWARDS_REQUEST_CODE = 1;
	/**
	 * Position of the row opened for editing; onNewIntent replaces the entry at this index with
	 * the edited one.
	 */
	private int checkedIndex;
	private TextView tvNoAwardsData;
	private RefreshNewInfoBroadcastReceiver receiver;
	private DeletePop menuWindow;
	/**
	 * Id of the user whose awards are shown; it builds the fetch URL in getExpertData.
	 */
	private int eid;
	private boolean editable;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myawards);
		// The fallback makes a missing extra mean "my own awards", so editable is true unless a
		// different id is passed. editable stays false when there is no current user.
		AppUser user = AppContext.getCurrentUser();
		eid = getIntent().getIntExtra("ei", user != null ? user.getUid() : 0);
		if (user != null) {
			editable = user.getUid() == eid;
		}

		// Must run after editable is set, because initActionBar reads it to show or hide the add
		// button.
		initActionBar();
		// When offline nothing is fetched, so adapter stays null and onNewIntent ignores returned
		// entries.
		if (Tools.isConnection(getApplicationContext())) {
			getExpertData();
		} else {
			ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接",
					Toast.LENGTH_LONG);
		}
		tvNoAwardsData=(TextView)findViewById(R.id.tv_NoAwardsData);
		myLst=(ListView) findViewById(R.id.my_lst);
		// Click and long-click listeners are attached only for one's own awards, which keeps other
		// users' lists read-only.
		if(editable){
		myLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				checkedIndex=position;
				Intent intent = new Intent(getApplicationContext(),
						AddAwardsActivity.class);
				Bundle bundle = new Bundle();
				awardsChoosed=(AwardsData) adapter.getItem(position);
				bundle.putSerializable("awards", (AwardsData) adapter.getItem(position));
				intent.putExtras(bundle);
				// 设置标记，1为添加，2为修改
				intent.putExtra("flag", 2);
				// The edited entry is expected back in onNewIntent with flag 2, where checkedIndex
				// picks the row it replaces.
				startActivity(intent);
			}
		});
		
		myLst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteWhichItem=position;				
				// A new popup is built on each long press; itemsOnClick dismisses it and performs
				// the delete.
				menuWindow = new DeletePop(MyAwardsActivity.this, itemsOnClick); 
				menuWindow.showAtLocation(view,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// Returning true consumes the long press, so the item click listener does not also
				// open the editor.
				return true;
			}
		});
		
		}


	}

	/**
	 * Any button dismisses the popup; only btn_delete changes data.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_delete:
				deleteItem(deleteWhichItem);
				break;
			default:
				break;
			}
		}


	};	private void deleteItem(int deleteWhichItem) {
		// 删除
		if (!Tools.isConnection(getApplicationContext())) {
			ToastUtils.makeText(getApplicationContext(),
					"当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
		} else {
			// The row is removed locally first and then the whole remaining list is posted;
			// offline, nothing is removed.
			adapter.deleteItem(deleteWhichItem);
			save(adapter.getAwardsData());
			// Shows the empty-list label once the last entry is gone, hides it otherwise.
			if (adapter.getAwardsData().size() > 0) {
				tvNoAwardsData.setVisibility(View.GONE);
			} else {
				tvNoAwardsData.setVisibility(View.VISIBLE);
			}
		}
	}


	@SuppressLint("InflateParams")
	private void initActionBar() {
		// Replaces the default title with a custom view holding back, title and right-hand action.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflator.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							finish();
						}
					});
			TextView tv = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_tv);
			tv.setText("获奖信息");
			final TextView rightTv = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_right_tv);
			if(editable){
			rightTv.setText("添加");
			rightTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(),
							AddAwardsActivity.class);
					Bundle bundle = new Bundle();
					// An empty entry with flag 1 means "add"; the filled entry is appended by
					// loadAwardsData in onNewIntent.
					AwardsData awards = new AwardsData();
					bundle.putSerializable("awards", awards);
					intent.putExtras(bundle);
					// 设置标记，1为添加
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			});
			}else{
				// Hidden for other users' awards, so only the owner can add.
				rightTv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so the following getIntent calls read this new intent's
		// extras, not the launch ones.
		setIntent(intent);

		// Defaults to -1, which matches neither branch, so an intent without "flag" changes
		// nothing.
		int flag = getIntent().getIntExtra("flag", -1);
		// 如果没有网络，提醒用户
		if (!Tools.isConnection(getApplicationContext())) {
			ToastUtils.makeText(getApplicationContext(),
					"当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
		} else if (adapter != null) {
			// Both branches expect a "re_item" extra and run only once a successful load has built
			// the adapter; without the extra, the cast result is null here.
			if (ADD_AWARDS_REQUEST_CODE == flag) {
				AwardsData item = (AwardsData) getIntent().getExtras()
						.getSerializable("re_item");
				adapter.loadAwardsData(item);
				LogUtil.i("myawards", "item:" + item.toString());
				save(adapter.getAwardsData());

			} else if (2 == flag) {
				AwardsData item = (AwardsData) getIntent().getExtras()
						.getSerializable("re_item");
				adapter.resetData(checkedIndex, item);
				LogUtil.i("myawards2", "item:" + item.toString());

				save(adapter.getAwardsData());

			}
		}
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById; mAdapter is rebuilt on
	 * every bind.
	 */
	class ViewHolder {
		TextView title, des, time;
		MyAwardsHorizontalScrollView horizontalScrollView;
		private AwardsHorizontalScrollViewAdapter mAdapter;
	}

	/**
	 * Holds the entries and keeps them sorted: every mutation goes through refresh, which re-sorts
	 * and then notifies the list.
	 */
	public class CustomSimpleAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private ArrayList<AwardsData> items;

		public CustomSimpleAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public CustomSimpleAdapter(Context context, JSONObject json) {
			// Parsing and sorting happen before the first getView, so the list first appears in
			// newest-first order.
			items = loadJSONObject(json);
			sort();
			layoutInflater = LayoutInflater.from(context);
		}

		public void loadAwardsData(AwardsData item) {
			// The new entry is appended and then refresh sorts it into its time position.
			items.add(item);

			if (adapter.getAwardsData().size() > 0) {
				tvNoAwardsData.setVisibility(View.GONE);
			} else {
				tvNoAwardsData.setVisibility(View.VISIBLE);
			}
			refresh();
		}

		public void deleteItem(int position) {
			// Position is an index into the current sorted order, which is also what the ListView
			// shows.
			items.remove(position);
			refresh();
		}

		public void resetData(int position, AwardsData awards) {
			items.set(position, awards);
			refresh();

		}

		public ArrayList<AwardsData> getAwardsData() {

			// Returns the live list, not a copy; save reads the adapter's current contents through
			// it.
			return items;
		}

		/**
		 * Reads the "h" array; "ht", "t" and "ho" default to empty when missing, and "hi" is an
		 * optional list of image URLs. Any parse error ends the loop and returns the entries read so far.
		 */
		private ArrayList<AwardsData> loadJSONObject(JSONObject json) {

			ArrayList<AwardsData> arr = new ArrayList<AwardsData>();
			try {
				JSONArray ja = json.getJSONArray("h");
				System.out.println("ja=" + ja);
				for (int i = 0; i < ja.length(); i++) {
					// The label is set inside the loop, so an empty "h" array leaves its
					// visibility as it was.
					if (ja.length() > 0) {
						tvNoAwardsData.setVisibility(View.GONE);
					} else {
						tvNoAwardsData.setVisibility(View.VISIBLE);
					}
					JSONObject jo = ja.getJSONObject(i);
					AwardsData item = new AwardsData();
					item.setaTitle(jo.optString("ht"));
					item.setaTime(jo.optString("t"));
					item.setaDescription(jo.optString("ho"));

					JSONArray hi = jo.optJSONArray("hi");
					// pics is never null, empty when "hi" is absent, so getView and save can call
					// size() on it.
					ArrayList<String> pics = new ArrayList<String>();

					if (hi != null) {
						for (int j = 0; j < hi.length(); j++) {
							pics.add(hi.getString(j));
						}
					}
					item.setaUrl(pics);
					arr.add(item);

				}
				return arr;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr;

		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Newest first by the numeric value of the time string; for example "1500" sorts before
		 * "1200". Equal times compare as equal, and a missing or non-numeric time counts as 0.
		 */
		private void sort() {
			Collections.sort(items, new Comparator<AwardsData>() {

				@Override
				public int compare(AwardsData arg0, AwardsData arg1) {
					long t0 = parseTime(arg0.getaTime());
					long t1 = parseTime(arg1.getaTime());
					// Compares explicitly instead of subtracting, because t1 - t0 could overflow
					// for large longs and flip the sign.
					return t0 > t1 ? -1 : (t0 < t1 ? 1 : 0);
				}

			});
		}

		private long parseTime(String time) {
			try {
				return Long.parseLong(time);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public void refresh() {
			// Sorting before notify keeps row positions consistent with the indexes later passed
			// to deleteItem and resetData.
			sort();
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever sorting moves an entry.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			final AwardsData item = items.get(position);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.items, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.des = (TextView) convertView
						.findViewById(R.id.tv_itemCount);
				holder.time = (TextView) convertView.findViewById(R.id.tv_HTime);

				holder.horizontalScrollView = (MyAwardsHorizontalScrollView) convertView
						.findViewById(R.id.id_horizontalSV);
				holder.horizontalScrollView.setFocusable(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are numbered from 1 by position; position 0 with title "A" shows "1、A".
			holder.title.setText(position + 1 + "、" + item.getaTitle());
			holder.des.setText(item.getaDescription());

			// The time string is formatted by Util.ts2Date2 only when non-empty.
			if (!item.getaTime().isEmpty()) {
				holder.time.setText(Util.ts2Date2(item.getaTime()));
			}
			// Each bind builds a fresh image adapter and reinitialises the strip with this row's
			// URL count.
			holder.mAdapter = new AwardsHorizontalScrollViewAdapter(MyAwardsActivity.this,
					item.getaUrl());
			holder.horizontalScrollView.initDatas(holder.mAdapter, item.getaUrl().size());
			// item is captured as final, so a tapped image opens the viewer for this row's own URL
			// list.
			holder.horizontalScrollView
					.setOnItemClickListener(new OnItemClickListener() {
						
						@Override
						public void onClick(View view, int pos) {
							goPhotoViewerActivity(pos, item);
						}
					});
			return convertView;
		}

	}

	private void goPhotoViewerActivity(int position, AwardsData item) {
		ArrayList<String> photos = item.getaUrl();
		Intent intent = new Intent(this, PhotoViewerActivity.class);
		// The viewer gets the tapped index plus the full URL list so it can page through all of
		// this entry's images.
		intent.putExtra("pos", position);
		intent.putExtra("photos", photos);
		startActivity(intent);
	}

	private void getExpertData() {
		String url = Config.getExpertInfoUrl(eid);
		GStoneHttpClient client = new GStoneHttpClient();
		// Both the fetch and save requests turn on authorization before sending.
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// Each successful load replaces the adapter with a freshly parsed list, so a
					// reload from refreshInfo discards the previous list object.
					adapter = new CustomSimpleAdapter(MyAwardsActivity.this, json);
					myLst.setAdapter(adapter);
				}

				@Override
				public void onFailure(int errorCode, String description) {
					ToastUtils.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_SHORT);

				}
			}, true);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Serialises every entry under the same keys loadJSONObject reads ("ht", "t", "ho", "hi"), so
	 * a saved list reloads unchanged; "hi" is always sent, empty when there are no images.
	 */
	private void save(ArrayList<AwardsData> HonorItem) {
		String url = Config.getEditExpertInfoUrl();
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < HonorItem.size(); i++) {
				JSONObject object = new JSONObject();
				AwardsData awards = HonorItem.get(i);
				object.put("ht", awards.getaTitle());
				object.put("t", awards.getaTime());
				object.put("ho", awards.getaDescription());
				JSONArray jsonArray = new JSONArray();
				ArrayList<String> imgList = awards.getaUrl();
				if (imgList == null || imgList.size() == 0) {
					// do nothing
				} else {

					for (int j = 0; j < imgList.size(); j++) {
						jsonArray.put(imgList.get(j));
					}
				}
				object.put("hi", jsonArray);
				array.put(object);
			}

		} catch (JSONException e) {
			// A JSONException ends the loop, and the entries built so far are still posted.
			e.printStackTrace();
		}
		params.put("h", array);
		try {
			client.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// The local list was already changed before posting; success only redraws, and
					// failure shows a toast without undoing the local change.
					adapter.notifyDataSetChanged();

				}

				@Override
				public void onFailure(int errorCode, String description) {
					ToastUtils.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_SHORT);

				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered in onPause, so only one registration is
		// active at a time.
		registerRefreshNewInfoReceiver();
	}

	private void registerRefreshNewInfoReceiver() {
		try {
			if (GStoneChatLib.getIsLogined()) {
				// The field keeps the instance so unregisterRefreshNewInfoReceiver can remove this
				// exact receiver.
				receiver = new RefreshNewInfoBroadcastReceiver();
				IntentFilter filter = new IntentFilter(EMChatManager
						.getInstance().getNewMessageBroadcastAction());
				// Priority 10 lets this screen see a new message before the lower-priority
				// receivers, which still get it and handle it.
				filter.setPriority(10);
				registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterRefreshNewInfoReceiver() {
		try {
			// Clearing the field after unregistering makes a second call a no-op, as when
			// onDestroy follows onPause.
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reloads the list only when the last message in the "admin" conversation carries attribute
	 * "nt" equal to 11; a missing attribute is logged and ignored, as is an empty conversation.
	 */
	private void refreshInfo() {
		EMConversation conv = EMChatManager.getInstance().getConversation(
				"admin");
		if (conv != null && conv.getMsgCount() != 0) {
			try {
				int type = conv.getLastMessage().getIntAttribute("nt");
				if (11 == type) {
					getExpertData();
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the new-message broadcast and defers to refreshInfo to decide whether to reload.
	 */
	private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterRefreshNewInfoReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRefreshNewInfoReceiver();
	}
}
