/*
 * Shows another user's name and avatar, taken from the launching intent, and fills two grids with
 * coupons fetched from the server for the current user and that user. Each onResume requests the
 * list again, and analysisData rebuilds both lists from the response. Entries of type 2 go to the
 * chit grid and entries of type 1 go to the preferential card grid, each showing at most four.
 * Tapping a grid item opens the detail screen for that coupon, and tapping a "more" label opens
 * the full list of that kind. The views must be found in onCreate before the intent data is
 * written into them.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.exp.R;
import com.velvato.exp.adapter.CashCouponGridViewAdapter;
import com.velvato.exp.config.Config;
import com.velvato.exp.data.CashCoupon;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.CircleImageView;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChcekPreferentialCardActivity extends Activity implements
		View.OnClickListener {
	private CircleImageView circleImageView;
	private TextView tvName;
	private TextView tvGotoChitMore;
	private TextView tvGotoCouponMore;
	private GridView gvChit;
	private GridView gvPerferentialCard;
	private String usr_uri;
	private String name;
	/**
	 * Both lists are replaced with new instances on each parsed response. They hold every entry of
	 * their kind, while the adapters get at most the first four.
	 */
	private ArrayList<CashCoupon> preferentialCardList;
	private ArrayList<CashCoupon> chitList;
	/**
	 * Replaced on every feedView call. The grid click handlers read from these adapters, so a
	 * tapped position indexes into the capped preview, not the full list.
	 */
	private CashCouponGridViewAdapter chitdAdpter;
	private CashCouponGridViewAdapter cashCouponAdpter;
	private ImageView noneRender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_perferential_card);
		initActionBar();
		initView();
		// This runs after initView because it writes into tvName and circleImageView, which
		// initView looks up. It also sets usr_uri, which onResume needs.
		getIntenData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a detail screen reloads both grids. Type 0 is
		// passed, with the current user as source and the intent's user as destination.
		getCouponList(0, AppContext.getCurrentUser().getUri(), usr_uri);
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View customView = actionBar.getCustomView();
			customView.findViewById(R.id.action_left).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			((TextView) customView.findViewById(R.id.action_title))
					.setText("查看优惠卡券");
		}
	}

	private void getIntenData() {
		name = getIntent().getStringExtra("name");
		usr_uri = getIntent().getStringExtra("uri");
		tvName.setText(name);
		// The avatar path is the user uri with ".png" appended. default_avatar is passed as the
		// fallback drawable.
		Utility.setAvatar(this, usr_uri + ".png", circleImageView,
				R.drawable.default_avatar);
	}

	private void initView() {
		circleImageView = (CircleImageView) findViewById(R.id.preferential_card_civ);
		tvName = (TextView) findViewById(R.id.preferential_card_name_tv);
		tvGotoChitMore = (TextView) findViewById(R.id.preferential_card_chit_tv);
		tvGotoChitMore.setOnClickListener(this);
		tvGotoCouponMore = (TextView) findViewById(R.id.preferential_card_tv);
		tvGotoCouponMore.setOnClickListener(this);
		gvChit = (GridView) findViewById(R.id.preferential_card_chit_gv);
		gvPerferentialCard = (GridView) findViewById(R.id.preferential_card_gv);
		noneRender = (ImageView) findViewById(R.id.preferential_card_iv);
		// Position comes from chitdAdpter, which holds at most four entries, so it ranges from 0
		// to 3.
		gvChit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CashCoupon cashCoupon = chitdAdpter
						.getItem(position);
				Intent intent = new Intent(ChcekPreferentialCardActivity.this,
						CashCouponDetailsActivity.class);
				// Both grids pass the same four extras, so the detail screen cannot tell which
				// grid it was opened from.
				intent.putExtra("isActive", cashCoupon.getIs_active());
				intent.putExtra("couponId", cashCoupon.getCoupon_id());
				intent.putExtra("type", cashCoupon.getType());
				intent.putExtra("uri", cashCoupon.getSource_uri());
				startActivity(intent);
			}
		});
		gvPerferentialCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CashCoupon cashCoupon = cashCouponAdpter
						.getItem(position);
				Intent intent = new Intent(ChcekPreferentialCardActivity.this,
						CashCouponDetailsActivity.class);
				intent.putExtra("isActive", cashCoupon.getIs_active());
				intent.putExtra("couponId", cashCoupon.getCoupon_id());
				intent.putExtra("type", cashCoupon.getType());
				intent.putExtra("uri", cashCoupon.getSource_uri());
				startActivity(intent);
			}
		});
	}

	/**
	 * Each "more" label is shown only when its list has entries. A list longer than four is cut
	 * for the grid: with 6 chits, subList(0, 4) shows the first four, while the label still hands
	 * all six to the next screen. subList returns a view of the list, not a copy.
	 */
	private void feedView() {
		if (chitList.size() == 0) {
			tvGotoChitMore.setVisibility(View.GONE);
		} else {
			tvGotoChitMore.setVisibility(View.VISIBLE);
		}
		if (preferentialCardList.size() == 0) {
			tvGotoCouponMore.setVisibility(View.GONE);
		} else {
			tvGotoCouponMore.setVisibility(View.VISIBLE);
		}
		if (chitList.size() > 4) {
			chitdAdpter = new CashCouponGridViewAdapter(this,
					chitList.subList(0, 4));
		} else {
			chitdAdpter = new CashCouponGridViewAdapter(this, chitList);
		}
		if (preferentialCardList.size() > 4) {
			cashCouponAdpter = new CashCouponGridViewAdapter(this,
					preferentialCardList.subList(0, 4));
		} else {
			cashCouponAdpter = new CashCouponGridViewAdapter(this,
					preferentialCardList);
		}
		gvChit.setAdapter(chitdAdpter);
		gvPerferentialCard.setAdapter(cashCouponAdpter);
	}

	private void getCouponList(int type, String source_uri,
			String destination_uri) {
		// Config builds the request URL from the three arguments.
		String url = Config.getCouponList(type, source_uri, destination_uri);
		Log.v("url", url);
		try {
			// Parsing happens only in onSuccess. onFailure does nothing, so the grids keep
			// whatever an earlier load set.
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					Log.v("cashCoupon", json.toString());
					analysisData(json);
				}

				@Override
				public void onFailure(int code, String description) {

				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts from two empty lists. A response without "s" leaves both empty. Entries
	 * whose "t" is neither 1 nor 2 are dropped. Absent numeric keys read as 0 through optInt. If a
	 * JSONException occurs mid-array, the entries parsed before it are kept.
	 */
	private void analysisData(JSONObject json) {
		chitList = new ArrayList<CashCoupon>();
		preferentialCardList = new ArrayList<CashCoupon>();
		try {
			if (json.has("s")) {
				JSONArray jsonArray = json.getJSONArray("s");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					int type = jo.optInt("t");
					CashCoupon cashCoupon = new CashCoupon();
					cashCoupon.setCoupon_id(jo.optString("ci"));
					cashCoupon.setType(type);
					cashCoupon.setCost(jo.optInt("ct"));
					cashCoupon.setIs_active(jo.optInt("ia"));
					cashCoupon.setOne_time(jo.optInt("ot"));
					// The source uri is the current user's uri, not a value from the response.
					cashCoupon.setSource_uri(AppContext.getCurrentUser().getUri());
					if (type == 2) {
						chitList.add(cashCoupon);
					} else if (type == 1) {
						preferentialCardList.add(cashCoupon);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When both lists are empty, the empty image is shown. feedView always runs, so the grids
		// replace any adapters set by an earlier load.
		if (chitList.size() == 0 && preferentialCardList.size() == 0) {
			noneRender.setVisibility(View.VISIBLE);
		} else {
			noneRender.setVisibility(View.GONE);
		}
		feedView();
	}

	@Override
	public void onClick(View v) {
		// Each label passes its full list, not the four-item preview, together with its kind: 2
		// for chits, 1 for preferential cards.
		switch (v.getId()) {
		case R.id.preferential_card_chit_tv:
			// 跳转到显示代金券的界面
			gotoShowCashCouponActivity(2, chitList);
			break;
		case R.id.preferential_card_tv:
			// 跳转到显示优惠券的界面
			gotoShowCashCouponActivity(1, preferentialCardList);
			break;
		}
	}

	private void gotoShowCashCouponActivity(int whickKind,
			ArrayList<CashCoupon> arrayList) {
		Intent intent = new Intent(this, ShowCashCouponActivity.class);
		// The ArrayList goes through the Serializable overload of putExtra, so the list and its
		// CashCoupon entries are serialized into the intent.
		intent.putExtra("cashCouponList", arrayList);
		intent.putExtra("whichKind", whickKind);
		startActivity(intent);
	}
}
