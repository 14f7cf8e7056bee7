/*
 * Shows a grid of specialty channels that the user can tick, and returns the ticked ones to the
 * caller. onCreate builds the list from the locally stored dictionary JSON for type 1, puts a
 * fixed "all" entry with index 0 first, and pre-ticks the indices passed in the checkedChannelList
 * extra. Grid taps flip an item's check flag, capped at four when the which_page extra is 1. The
 * action bar's right button sends the ticked items back as selectedChannelList with RESULT_OK.
 * getSpecialList can refresh the stored dictionary from the server when the server timestamp is
 * newer, rebuilding the same specialtyList object the adapter holds.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.data.SpecialtyChannelData;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.net.JSONCallback;
import com.velvato.common.net.NetHttpClient;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.db.Dictionary;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialtyChannelActivity extends FragmentActivity {

	private GridView gv_channel;

	private ChannelAdapter channeladpter;

	/**
	 * The adapter keeps this same list object, so it must be changed in place with clear and add;
	 * assigning a new list would leave the grid showing the old one.
	 */
	private ArrayList<SpecialtyChannelData> specialtyList = new ArrayList<SpecialtyChannelData>();
	/**
	 * Display names in the same order as specialtyList, with slot 0 holding the "all" entry.
	 */
	private CharSequence[] channellist;
	/**
	 * Set by onGetResponse when the server timestamp beats the stored one; onSuccess rebuilds the
	 * list only when it is true.
	 */
	private boolean isUpdate = false;

	private int[] reslist;

	/**
	 * Channel indices (getIndex values, not grid positions) to show as ticked; replaced by the
	 * intent extra when the stored list loads.
	 */
	private ArrayList<Integer> checkedChannelList = new ArrayList<Integer>();

	/**
	 * From the "which_page" extra, default 0; only the value 1 turns on the four-channel cap.
	 */
	private int mWhichPage = 0;

	/**
	 * Seeded from the size of the passed checked list and kept up to date only when mWhichPage is
	 * 1.
	 */
	private int mCheckedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialty_channel);
		initializeActionBar();
		initView();
		// Type 1 is the dictionary key for both the stored value and its timestamp.
		getSpeciaFromDb(1);// 专业频道 type=1
	}

	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone_rtext);
		View customView = bar.getCustomView();
		TextView title = (TextView) customView.findViewById(R.id.action_title);
		title.setText(R.string.more_channel);
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_right = (TextView) customView
				.findViewById(R.id.action_right);
		tv_right.setText((CharSequence) "完成");
		tv_right.setTextColor(getResources().getColor(R.color.gstone_tab_blue));
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<SpecialtyChannelData> selectOptions = getSelectOptions();
				// An empty selection keeps the screen open and only shows a toast.
				if (selectOptions.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra("selectedChannelList", getSelectOptions());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					ToastUtils.makeText(getApplicationContext(), "请选择一个频道");
				}

			}
		});
	}

	private void initView() {
		mWhichPage = getIntent().getIntExtra("which_page", 0);
		gv_channel = (GridView) findViewById(R.id.gv_channels);
		gv_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				SpecialtyChannelData mSpecialChannel = (SpecialtyChannelData) adapter.getItemAtPosition(position);
				// The flag is flipped first, so the count below follows the new state.
				mSpecialChannel.setCheck(!mSpecialChannel.isCheck());
				// 页面 1 最多只能选中 4 个频道
				if (mWhichPage == 1) {
					if (mSpecialChannel.isCheck()) {
						mCheckedCount++;
					} else {
						mCheckedCount--;
					}

					// Example: with four ticked, ticking a fifth makes the count 5; the next line
					// inverts the flag back to unticked and the count returns to 4.
					if (mCheckedCount > 4) {
						ToastUtils.makeText(SpecialtyChannelActivity.this,
								"最多选中4个频道", Toast.LENGTH_SHORT);
						mSpecialChannel.setCheck(!mSpecialChannel.isCheck()
								? true : false);
						mCheckedCount--;
					}
				}
				// Redraw so each row's tick overlay matches its flag.
				channeladpter.notifyDataSetChanged();
			}
		});

		channeladpter = new ChannelAdapter(this, specialtyList);
		gv_channel.setAdapter(channeladpter);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (checkedChannelList.size() > 0) {
					for (Integer mCheckIndex : checkedChannelList) {
						for (SpecialtyChannelData specialChannel : specialtyList) {
							if (specialChannel.getIndex() == mCheckIndex) {
								specialChannel.setCheck(true);
							}
						}
					}
				}
				channeladpter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	private void getSpecialList(final int type) {

		String url = "https://api.example/exp/SpecialList.do?v=2.2.2";
		NetHttpClient httpClient = NetHttpClient.create();
		// Example: type 1 gives a URL ending in "?v=2.2.2&t=1".
		url += String.format("&t=%1$s", type);
		httpClient.get(this, url, new JSONCallback() {

			@Override
			public void onFailure(int errorcode, String message) {

			}

			@Override
			public void onSuccess(JSONObject data) {
				// When the stored data is already current, the list built from the database is
				// left as it is.
				if (isUpdate) { // 如果发生更新
					try {
						long ts = data.optLong("ts");
						JSONArray jArr = data.optJSONArray("s");
						// One more slot than the server array because slot 0 is the "all" entry;
						// server element i-1 fills slot i, so 3 entries give size 4.
						int size = jArr.length() + 1;
						channellist = new CharSequence[size];
						specialtyList.clear();
						for (int i = 0; i < size; i++) {
							SpecialtyChannelData specialChannel = new SpecialtyChannelData();
							if (i == 0) { // 首项为“全部”
								channellist[i] = "全部";
								specialChannel.setIndex(i);
								specialChannel.setSpecialty("全部");
								// Every rebuilt item starts unticked.
								specialChannel.setCheck(false);
								specialtyList.add(specialChannel);
							} else {
								JSONObject object = (JSONObject) jArr.get(i - 1);
								String s = object.optString("sn");
								int si = object.optInt("si");
								specialChannel.setIndex(si);
								specialChannel.setSpecialty(s);
								specialChannel.setCheck(false);
								channellist[i] = s;
								specialtyList.add(specialChannel);
							}
						}
					} catch (JSONException e) {
						// A parse error leaves the list holding whatever was added before it.
						e.printStackTrace();
					}
					channeladpter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetResponse(HttpEntity response) {
				super.onGetResponse(response);

				try {
					// Reads the same response body that onSuccess receives.
					JSONObject json = getJSONObject();
					long ts = json.optLong("ts");
					Dictionary mDictionary = new Dictionary();
					long tsDb = mDictionary.getTimestamp(
							SpecialtyChannelActivity.this, type);
					// A newer server timestamp stores the "s" array text and that timestamp; any
					// exception leaves isUpdate at its earlier value.
					if (tsDb < ts) { // 服务器数据比本地新
						JSONArray s = json.getJSONArray("s");
						mDictionary.update(SpecialtyChannelActivity.this,
								type, s.toString(), ts);
						isUpdate = true;
					} else { // 本地数据已是最新
						isUpdate = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void getSpeciaFromDb(int type) {
		Dictionary mDictionary = new Dictionary();
		// With no stored value nothing is built and the grid stays empty.
		String mValueInfoDb = mDictionary.getValue(this, type);
		if (mValueInfoDb != null) {
			JSONArray data;
			try {
				data = new JSONArray(mValueInfoDb);
				// Same layout as the server path: the "all" entry at 0, stored element i-1 in slot
				// i.
				int size = data.length() + 1;
				specialtyList.clear();
				channellist = new CharSequence[size];
				for (int i = 0; i < size; i++) {
					SpecialtyChannelData specialChannel = new SpecialtyChannelData();
					if (i == 0) { // 首项为“全部”
						channellist[i] = "全部";
						specialChannel.setIndex(i);
						specialChannel.setSpecialty("全部");
						specialChannel.setCheck(false);
						specialtyList.add(specialChannel);
					} else {
						JSONObject object = (JSONObject) data.get(i - 1);
						String s = object.optString("sn");
						int si = object.optInt("si");
						Log.i("specialty_debug", "si+i" + si);
						specialChannel.setIndex(si);
						specialChannel.setSpecialty(s);
						specialChannel.setCheck(false);
						specialtyList.add(specialChannel);
						channellist[i] = s;
					}
				}
				// The caller must supply this extra; each passed index is matched against getIndex
				// of every item.
				checkedChannelList = getIntent().getIntegerArrayListExtra(
						"checkedChannelList");

				if (checkedChannelList.size() > 0) {
					// The count is the number of passed indices, even if some match no item.
					mCheckedCount = checkedChannelList.size();
					for (Integer mCheckIndex : checkedChannelList) {
						for (SpecialtyChannelData mSpecialChannel : specialtyList) {
							if (mSpecialChannel.getIndex() == mCheckIndex) {
								mSpecialChannel.setCheck(true);
							}
						}
					}
				}
				channeladpter.notifyDataSetChanged();
			} catch (JSONException e) {
				// On a parse error the redraw above is skipped.
				e.printStackTrace();
			}
		}
	}

	// 获取选中的频道列表
	public ArrayList<SpecialtyChannelData> getSelectOptions() {
		// Walks the adapter's list, the same object as specialtyList, so the result is in grid
		// order and empty when nothing is ticked.
		ArrayList<SpecialtyChannelData> selectlist = new ArrayList<SpecialtyChannelData>();
		ArrayList<SpecialtyChannelData> list = channeladpter.getList();

		for (int i = 0; i < list.size(); i++) {
			SpecialtyChannelData specialChannel = list.get(i);
			if (specialChannel.isCheck()) {
				selectlist.add(specialChannel);
			}
		}
		return selectlist;
	}

	private CharSequence formatText(CharSequence charSequence) {
		// Example: a seven-character name "ABCDEFG" becomes "ABCDE\nFG"; names of five characters
		// or fewer are returned unchanged.
		if (charSequence.length() > 5) {
			StringBuffer textbuffer = new StringBuffer(charSequence);
			textbuffer.insert(5, "\n");
			charSequence = textbuffer.toString();
		}
		return charSequence;
	}

	/**
	 * Kept in the row view's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageIv;
		TextView tvchannel;
		ImageView imageCircle;
		ImageView imageState;
	}

	/**
	 * Binds each channel to a row with its name, a tick overlay and an icon loaded by file name.
	 */
	public class ChannelAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SpecialtyChannelData> specialtyList;
		private LayoutInflater mInflater;
		private Activity activity;
		private AvatarLoader loader;

		public ChannelAdapter(Context context,
				ArrayList<SpecialtyChannelData> specialtyList) {
			this.context = context;
			this.specialtyList = specialtyList;
			loader = new AvatarLoader();
			this.activity = (Activity) context;
			mInflater = LayoutInflater.from(context);

		}

		public ArrayList<SpecialtyChannelData> getList() {
			return specialtyList;
		}

		@Override
		public int getCount() {
			return specialtyList.size();
		}

		@Override
		public Object getItem(int position) {

			return specialtyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_channel, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.imageIv = (ImageView) convertView
						.findViewById(R.id.iv_channels_phot);
				// The icon's tag records the position it was last bound for; getView and the load
				// callback compare against it.
				viewHolder.imageIv.setTag(position);
				viewHolder.tvchannel = (TextView) convertView
						.findViewById(R.id.tv_channels_name);
				viewHolder.imageCircle = (ImageView) convertView
						.findViewById(R.id.iv_select_circle);
				viewHolder.imageState = (ImageView) convertView
						.findViewById(R.id.iv_select_true);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder finalHolder = viewHolder;
			final SpecialtyChannelData data = specialtyList.get(position);

			// Example: a channel with index 12 loads the key "s12.png".
			String TagPosition = "s"
					+ specialtyList.get(position).getIndex() + ".png";

			// 设置tag判断，防止错位
			if ((Integer) finalHolder.imageIv.getTag() != position) {
				finalHolder.imageIv.setTag(position);
				finalHolder.imageIv.setImageDrawable(getResources().getDrawable(
						R.drawable.gesture_node_normal_my));
			}
			try {
				loader.loadAvatar(SpecialtyChannelActivity.this, TagPosition,
						new IBitmapCallback() {

							@Override
							public void OnSuccess(String uid, final Bitmap bmp) {
								// Posts to the UI thread before touching the view.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Drops the bitmap if the row has been rebound to another
										// position since the load started.
										if ((Integer) finalHolder.imageIv
												.getTag() == position) {
											finalHolder.imageIv
													.setImageBitmap(bmp);
										}
										Log.i("specialty_debug", "s" + position + ".png");
									}
								});
							}

							@Override
							public void OnFailure(String uid) {
								
							}
						});
			} catch (OSSException e) {

				e.printStackTrace();
			}

			viewHolder.tvchannel.setText(data.getSpecialty());
			// Only the tick overlay follows the flag; imageCircle is not changed here.
			viewHolder.imageState
					.setVisibility(data.isCheck() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
