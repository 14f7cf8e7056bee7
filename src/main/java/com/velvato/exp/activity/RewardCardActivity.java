/*
 * Lets a user review, edit, save and send a discount card to members of a chat group. On creation
 * it reads the group id from the intent, fetches the saved card from the server into both a
 * read-only panel and an edit panel, and loads the group's eligible members. An action-bar toggle
 * swaps the two panels; leaving edit mode validates the fields with checkIsNull and posts them
 * through saveCoupon, whose success fetches the card again. Sending builds one coupon chat message
 * per chosen member and opens the group chat; the send button uses the last fetched values, while
 * the preview button saves and then sends the edited values.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.GroupMemberInfo;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.widget.CouponDialog;
import com.velvato.gstonechat.widget.PayStyleDialog;
import com.velvato.exp.widget.VoucherDialog2;
import com.velvato.gstonechat.util.LawyerServiceUtils;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：RewardCardActivity 
 * 用途：开具并发送优惠卡
 */
public class RewardCardActivity extends Activity implements View.OnClickListener {
	private TextView cardName;
	private TextView cardMoney;
	private TextView cardActive;
	private TextView cardEndTime;
	private TextView cardOneTimeMoney;
	private TextView cardNote;
	private EditText cName;
	private EditText cMoney;
	private EditText cActive;
	private TextView cEndTime;
	private EditText cOneTimeMoney;
	private EditText cNote;
	private LinearLayout ll_editable;
	private LinearLayout ll_uneditable;
	private Button btn_send_reward;
	private Button btn_watch_reward;
	private ScrollView mScrollView;
	private ImageView iv_tips;

	/**
	 * True while the edit panel is shown; flipped by the action-bar toggle and reset to false by
	 * the preview dialog's view-more action.
	 */
	private boolean isEditable = false;
	private TextView right;
	private DatePicker datePicker;
	/**
	 * Current time in the GMT+8 zone, captured once in onCreate and used only as the date picker's
	 * initial year, month and day.
	 */
	private Time time;
	/**
	 * Card values from the last successful getCoupon response; the send button builds its message
	 * from these, not from the edit fields. endtime is compared directly with
	 * System.currentTimeMillis(), so it is treated as milliseconds.
	 */
	private long endtime;
	private int cost;
	private int activate_fee;
	private int one_time;
	private String name;
	private String note;
	private String groupId;
	/**
	 * Eligible recipients filled by getGroupInfo; its size decides whether sending shows a picker,
	 * sends directly or shows a toast.
	 */
	private List<GroupMemberInfo> memberList = new ArrayList<GroupMemberInfo>();
	/**
	 * Main-thread handler used only to delay scrolling to the bottom after the note field is
	 * touched.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_card);

		groupId = getIntent().getStringExtra("groupId");
		time = new Time("GMT+8");
		time.setToNow();
		// initView must run before getCoupon, because the coupon callback writes into the views it
		// looks up.
		initView();
		getCoupon();
		getGroupInfo();
		initActionBar();

	}

	/**
	 * Fetches the group's member list and keeps each member that is neither the current user nor
	 * has a URI starting with "e". The list only grows here, and this method is called just once,
	 * from onCreate.
	 */
	private void getGroupInfo() {

		String url = Config.getGroupInfoUrl(groupId);
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					Log.v("GroupInfo", json.optJSONArray("mb").toString());
					try {
						JSONArray jsonArray = json.optJSONArray("mb");
						// Each entry holds "i" (URI), "n" (name) and "t" (type); a missing key
						// gives an empty string or 0 through the opt getters.
						for (int i = 0; i < jsonArray.length(); i++) {
							GroupMemberInfo memberInfo = new GroupMemberInfo();
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String uri = obj.optString("i");
							memberInfo.setName(obj.optString("n"));
							memberInfo.setUri(uri);
							memberInfo.setType(obj.optInt("t"));
							if ((!AppContext.getCurrentUser().getUri().equals(uri))
									&& (!uri.startsWith("e"))) {
								memberList.add(memberInfo);
							}
						}
						Log.v("memberList", memberList.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {

				}
			}, false);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Loads the saved card and writes it into the read-only labels and the edit fields, so both
	 * panels start from the same server copy. It runs in onCreate and again through update() after
	 * each successful save.
	 */
	private void getCoupon() {
		String url = "https://api.rewardcard.example/exp/Coupon.do?v=2.2.2&t=1";
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						cost = json.optInt("ct");
						activate_fee = json.optInt("af");
						one_time = json.optInt("ot");
						endtime = json.optLong("et");
						name = json.optString("n");
						note = json.optString("ne");
						cardName.setText(name);
						cardMoney.setText(String.valueOf(cost));
						// The read-only labels add display text around the numbers, while the edit
						// fields below receive the bare numbers so they can be edited and parsed
						// again.
						cardActive.setText(activate_fee + "元激活");
						cardEndTime.setText(Util.ts2Date(endtime));
						String str = "在下列事项中折抵服务费用,每次/件折扣不超过";
						cardOneTimeMoney.setText(str + one_time + "元");
						cardNote.setText(note);

						cName.setText(name);
						cMoney.setText(String.valueOf(cost));
						cEndTime.setText(Util.ts2Date(endtime));
						cActive.setText(String.valueOf(activate_fee));
						cOneTimeMoney.setText(String.valueOf(one_time));
						cNote.setText(note);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(),
							code + description, Toast.LENGTH_SHORT);
				}
			}, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_editable = (LinearLayout) findViewById(R.id.editable);
		ll_uneditable = (LinearLayout) findViewById(R.id.not_editable);
		cardName = (TextView) findViewById(R.id.tv_cardName);
		cardMoney = (TextView) findViewById(R.id.tv_cardMoney);
		cardActive = (TextView) findViewById(R.id.tv_cardActiveMoney);
		cardEndTime = (TextView) findViewById(R.id.tv_cardEndTime);
		cardOneTimeMoney = (TextView) findViewById(R.id.tv_oneTimeMoney);
		cardNote = (TextView) findViewById(R.id.tv_cardNote);

		cName = (EditText) findViewById(R.id.et_cardName);
		cMoney = (EditText) findViewById(R.id.et_cardMoney);
		cActive = (EditText) findViewById(R.id.et_cardActiveMoney);
		cEndTime = (TextView) findViewById(R.id.et_cardEndTime);
		cOneTimeMoney = (EditText) findViewById(R.id.et_oneTimeMoney);
		cNote = (EditText) findViewById(R.id.et_cardNote);
		// The three amount fields are the ones later read with Double.parseDouble in checkIsNull
		// and the preview flow.
		Util.setPricePoint(cMoney);
		Util.setPricePoint(cActive);
		Util.setPricePoint(cOneTimeMoney);

		iv_tips = (ImageView) findViewById(R.id.iv_tips);
		btn_send_reward = (Button) findViewById(R.id.btn_send_introducing);
		btn_watch_reward = (Button) findViewById(R.id.btn_watch_introducing);
		// Lets the multi-line note scroll inside the outer ScrollView: during a drag the parent is
		// told not to intercept touches, and interception is handed back on up or cancel.
		// Returning false leaves normal EditText handling in place.
		cNote.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// After the finger lifts, the page scrolls to the bottom half a second later
					// so the field stays visible. With no break, ACTION_UP falls through into the
					// ACTION_CANCEL branch, which restores parent interception.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 500);
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				return false;
			}
		});
		cEndTime.setOnClickListener(this);
		iv_tips.setOnClickListener(this);
		btn_send_reward.setOnClickListener(this);
		btn_watch_reward.setOnClickListener(this);
	}

	/**
	 * Fetches the server copy again, so a successful save is reflected in both panels and in the
	 * fields the send button uses.
	 */
	private void update() {
		getCoupon();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);// 启用后才可使用自定义布局
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			TextView tView = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_tv);
			tView.setText("开具优惠卡");
			right = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_right_tv);
			right.setVisibility(View.VISIBLE);
			right.setText("编辑");
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Entering edit mode switches the panels at once, but leaving it only calls
					// doSaveCoupon(true); the panels go back to read-only in saveCoupon's success
					// callback, not here.
					isEditable = !isEditable;
					if (isEditable == true) {
						right.setText("保存");
						ll_editable.setVisibility(View.VISIBLE);
						ll_uneditable.setVisibility(View.GONE);
						btn_watch_reward.setVisibility(View.VISIBLE);
						btn_send_reward.setVisibility(View.GONE);
					} else {
						// 校验输入并保存
						doSaveCoupon(true);
					}
				}
			});

		}
	}

	/**
	 * Returns true when a check fails, after showing a toast for the first failing rule, and false
	 * only when every rule passes. The rules run in order: name, total, activation fee and per-use
	 * amount must be non-empty and non-zero, neither fee may exceed the total, and an end date
	 * must be chosen. Example: total "100" and activation "150" stops at the
	 * activation-versus-total rule and returns true. The note is not checked.
	 */
	private boolean checkIsNull() {
		boolean flag = true;
		String name = cName.getText().toString().trim();
		String cost = cMoney.getText().toString().trim();
		String active = cActive.getText().toString().trim();
		String cOneTime = cOneTimeMoney.getText().toString().trim();
		String endTime = cEndTime.getText().toString().trim();
		String note = cNote.getText().toString().trim();
		if (name.equals("") || name == null) {
			ToastUtils.makeText(getApplicationContext(), "名称不能为空",
					Toast.LENGTH_SHORT);
		} else if (cost.equals("") || cost == null || Double.parseDouble(cost) == 0) {
			ToastUtils.makeText(getApplicationContext(), "服务金额不能为空或0",
					Toast.LENGTH_SHORT);
		} else if (active.equals("") || active == null || Double.parseDouble(active) == 0) {
			ToastUtils.makeText(getApplicationContext(), "激活金额不能为空或为0",
					Toast.LENGTH_SHORT);
		} else if (Double.parseDouble(active) > Double.parseDouble(cost)) {
			ToastUtils.makeText(getApplicationContext(), "激活费用不能大于优惠卡总费用",
					Toast.LENGTH_SHORT);
		} else if (cOneTime.equals("") || cOneTime == null || Double.parseDouble(cOneTime) == 0) {
			ToastUtils.makeText(getApplicationContext(), "单次折抵金额不能为空",
					Toast.LENGTH_SHORT);
		} else if (Double.parseDouble(cOneTime) > Double.parseDouble(cost)) {
			ToastUtils.makeText(getApplicationContext(), "每次折抵费用不能大于优惠卡总费用",
					Toast.LENGTH_SHORT);
		} else if (endTime.equals("") || endTime == null) {
			ToastUtils.makeText(getApplicationContext(), "单次折抵金额不能为空",
					Toast.LENGTH_SHORT);
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Posts the card as a JSON body with type 1 and the fee and date fields. endTime is the
	 * millisecond value worked out by the caller, and the amounts are sent as the strings typed
	 * in. On success the card is fetched again, and when isShow is true a toast is shown and the
	 * page switches back to read-only mode.
	 */
	private void saveCoupon(String name, String cost, String active,
			String oneTime, long endTime, String note, final boolean isShow) {
		String url = "https://api.rewardcard.example/exp/SaveCoupon.do?v=2.2.2";
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		params.put("t", 1);
		params.put("n", name);
		params.put("c", cost);
		params.put("af", active);
		params.put("ot", oneTime);
		params.put("et", endTime);
		params.put("ne", note);
		params.setUseJsonStreamer(true);
		try {
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					update();
					if (isShow == true) {
						ToastUtils.makeText(getApplicationContext(), "保存成功!",
								Toast.LENGTH_SHORT);
						right.setText("编辑");
						ll_editable.setVisibility(View.GONE);
						ll_uneditable.setVisibility(View.VISIBLE);
						btn_watch_reward.setVisibility(View.GONE);
						btn_send_reward.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(int code, String description) {

				}
			}, isShow);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tips:
			// Explains that the activation fee is at least one yuan, shown in a dialog when the
			// tips icon is tapped.
			String str = "云桥法务不鼓励免费的专业服务，优惠卡激活费至少为1元人民币。客户暂未支付激活费的，不影响您将其作为客户管理和相互之间的沟通";
			new PayStyleDialog(this, R.style.PayStyleDialog, str, false).show();
			break;

		case R.id.et_cardEndTime:
			CustomerDatePickerDialog datePickerDialog = new CustomerDatePickerDialog(
					this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							cEndTime.setText(String.valueOf(year) + "-"
									+ String.valueOf(monthOfYear + 1) + "-"
									+ String.valueOf(dayOfMonth));
						}
					}, time.year, time.month, time.monthDay);
			datePicker = datePickerDialog.getDatePicker();
			// Subtracting one second keeps today selectable, because the minimum would otherwise
			// be a moment after the picker's current value.
			datePicker.setMinDate(System.currentTimeMillis() - 1000);
			datePickerDialog.show();
			break;
		case R.id.btn_send_introducing:
			// Uses the last fetched endtime, so a card whose saved end date has passed must be
			// edited and saved before it can be sent this way.
			if (endtime <= System.currentTimeMillis()) {
				ToastUtils.makeText(getApplicationContext(), "时间已过期,请编辑后重新发送",
						Toast.LENGTH_SHORT);
			} else {
				if (memberList.size() > 1) {
					final VoucherDialog2 dialog = new VoucherDialog2(
							RewardCardActivity.this, memberList);
					dialog.show();
					// The picker is dismissed only on cancel; confirming with no member checked
					// does nothing. Each checked member gets its own message and chat launch,
					// followed by finish().
					dialog.setClicklistener2(new VoucherDialog2.ClickListenerInterface2() {
						@Override
						public void doConfirm() {
							for (int i = 0; i < memberList.size(); i++) {
								GroupMemberInfo info = memberList.get(i);
								if (info.isChecked() == true) {
									String destUri = info.getUri();
									EMMessage message = LawyerServiceUtils.makeCouponMessage(
											RewardCardActivity.this, destUri, name,
											cost, activate_fee, one_time, endtime, note);
									IntentUtils.goGroupChatActivity(RewardCardActivity.this,
											groupId, message);
									finish();
								}
							}
						}
						@Override
						public void doCancel() {
							dialog.dismiss();
						}
					});
				} else if (memberList.size() == 1) {
					String destUri = memberList.get(0).getUri();
					EMMessage message = LawyerServiceUtils.makeCouponMessage(
							RewardCardActivity.this, destUri, name, cost,
							activate_fee, one_time, endtime, note);
					IntentUtils.goGroupChatActivity(RewardCardActivity.this,
							groupId, message);
					finish();
				} else {
					ToastUtils.makeText(getApplicationContext(), "该群组没有可接受优惠卡的对象",
							Toast.LENGTH_SHORT);
				}
			}
			break;
		// Preview path: works from the edit fields, treats the chosen date as ending at 23:59:59
		// that day, and rejects a time that has already passed before any other check.
		case R.id.btn_watch_introducing:
			final String mName = cName.getText().toString().trim();
			final String mCost = cMoney.getText().toString().trim();
			final String mActive = cActive.getText().toString().trim();
			final String mPerMoney = cOneTimeMoney.getText().toString().trim();
			final String mEndTime = cEndTime.getText().toString().trim();
			final String mNote = cNote.getText().toString().trim();
			final String timeString = mEndTime + " 23:59:59";
			String etTime = Util.date2TimeStamp(timeString, "yyyy-MM-dd HH:mm:ss");
			long enTime = Long.parseLong(etTime);
			if (enTime <= System.currentTimeMillis()) {
				ToastUtils.makeText(getApplicationContext(), "时间已过期,请编辑后重新发送",
						Toast.LENGTH_SHORT);
			} else {
				// This check leaves out the note, the zero values and the amount limits. Those are
				// checked by checkIsNull, and the preview dialog only opens when it passes.
				if (mName == null || mName.equals("") || mCost == null
						|| mCost.equals("") || mActive == null
						|| mActive.equals("") || mPerMoney == null
						|| mPerMoney.equals("")) {
					ToastUtils.makeText(getApplicationContext(), "输入不能为空",
							Toast.LENGTH_SHORT);
				} else if (checkIsNull() == false) {
					doSaveCoupon(false);
					final CouponDialog vDialog = new CouponDialog(
							RewardCardActivity.this, mName, mCost, mActive, mEndTime);
					vDialog.show();
					vDialog.setClicklistener(new CouponDialog.ClickListenerInterface() {
						@Override
						public void doConfirm() {
							vDialog.dismiss();
							if (memberList.size() > 1) {
								final VoucherDialog2 dialog = new VoucherDialog2(
										RewardCardActivity.this, memberList);
								dialog.show();
								dialog.setClicklistener2(new VoucherDialog2.ClickListenerInterface2() {
									@Override
									public void doConfirm() {
										for (int i = 0; i < memberList.size(); i++) {
											GroupMemberInfo info = memberList
													.get(i);
											if (info.isChecked() == true) {
												String destUri = info.getUri();
												// Amounts are parsed as doubles and cast to int, so
												// a typed "99.9" is sent as 99; the end time is
												// computed again from the same date string.
												EMMessage message = LawyerServiceUtils.makeCouponMessage(
														RewardCardActivity.this, destUri, mName,
														(int) Double.parseDouble(mCost), (int) Double.parseDouble(mActive),
														(int) Double.parseDouble(mPerMoney),
														Long.parseLong(Util.date2TimeStamp(
																mEndTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss")),
														mNote);
												IntentUtils.goGroupChatActivity(RewardCardActivity.this,
														groupId, message);
												finish();
											}
										}
									}
									@Override
									public void doCancel() {
										dialog.dismiss();
									}
								});
							} else if (memberList.size() == 1) {
								String destUri = memberList.get(0).getUri();
								EMMessage message = LawyerServiceUtils.makeCouponMessage(
										RewardCardActivity.this, destUri, mName,
										(int) Double.parseDouble(mCost), (int) Double.parseDouble(mActive),
										(int) Double.parseDouble(mPerMoney),
										Long.parseLong(Util.date2TimeStamp(
												mEndTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss")),
												mNote);
								IntentUtils.goGroupChatActivity(RewardCardActivity.this, groupId,
										message);
								finish();
							} else {
								ToastUtils.makeText(getApplicationContext(), "该群组没有可接受优惠卡的对象",
										Toast.LENGTH_SHORT);
							}
						}
						@Override
						public void doCancel() {
							vDialog.dismiss();
						}

						@Override
						public void doViewmore() {
							vDialog.dismiss();
							right.setText("编辑");
							ll_editable.setVisibility(View.GONE);
							ll_uneditable.setVisibility(View.VISIBLE);
							btn_watch_reward.setVisibility(View.GONE);
							btn_send_reward.setVisibility(View.VISIBLE);
							isEditable = false;
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Date picker dialog whose title shows the current selection as year-month-day with a
	 * one-based month, updated on every change.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		@Override
		public void onDateChanged(DatePicker view, int year,
				int month, int day) {
			// super.onDateChanged is not called, so this line alone decides what the title shows.
			setTitle(year + "-" + (month + 1) + "-" + day);
		}
	}

	/**
	 * Reads the edit fields and turns the end date into the millisecond timestamp of 23:59:59 on
	 * that day before validating; only when checkIsNull returns false is the card posted. isShow
	 * is passed through to saveCoupon to decide whether the page switches back to read-only mode
	 * after success.
	 */
	private void doSaveCoupon(Boolean isShow) {
		String name = cName.getText().toString().trim();
		String cost = cMoney.getText().toString().trim();
		String active = cActive.getText().toString().trim();
		String cOneTime = cOneTimeMoney.getText().toString().trim();
		String endTime = cEndTime.getText().toString().trim();
		String note = cNote.getText().toString().trim();
		String timeString = endTime + " 23:59:59";
		String etTime = Util.date2TimeStamp(timeString, "yyyy-MM-dd HH:mm:ss");
		long enTime = Long.parseLong(etTime);
		if (checkIsNull() == false) {
			saveCoupon(name, cost, active, cOneTime, enTime, note, isShow);
		}
	}
}
