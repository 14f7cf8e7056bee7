/*
 * Lets the user view, edit and send a voucher to members of a chat group. onCreate fetches the
 * stored voucher and the group's member list over HTTP. The voucher values fill both the read-only
 * panel and the edit fields, and the filtered members go into memberList. The action-bar right
 * text toggles edit mode; leaving edit mode saves through doSaveCoupon and saveCoupon, and a
 * successful save reloads the voucher via getCoupon. The send and preview buttons build a voucher
 * message for one member, picked in a dialog when there are several, open the group chat with it
 * and finish.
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
import android.widget.ListView;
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
import com.velvato.gstonechat.widget.PayStyleDialog;
import com.velvato.exp.widget.VoucherDialog;
import com.velvato.exp.widget.VoucherDialog2;
import com.velvato.gstonechat.util.LawyerServiceUtils;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VouchersActivity extends Activity implements View.OnClickListener {

	private TextView tv_voucher_cost, tv_enddate, tv_voucher_note;
	private LinearLayout ll_uneditable, ll_editable;
	private EditText et_usr_range, et_voucher_money;
	private DatePicker datePicker;
	
	private Button btn_watch_voucher, btn_send_vouchers;
	private TextView voucher_endDate;
	private ImageView iv_tips;
	/**
	 * True while the edit panel is shown. The action-bar right text flips it, and the preview
	 * dialog's view-more action resets it to false.
	 */
	private boolean isEditable = false;
	/**
	 * Current time at creation; its year, month and day are the date picker's starting values.
	 */
	private Time time;
	private String str_endDate, str_note, str_voucher_money;
	/**
	 * endtime, cost and note hold the last getCoupon response. The send button builds its message
	 * from these, not from what is typed in the edit fields.
	 */
	private long endtime;
	private int cost;
	private String note;
	private ScrollView mScrollView;
	// 群组id
	private String groupId;
	ListView list;
	/**
	 * Assigned only in initActionBar; saveCoupon's success callback and the preview dialog both
	 * write to it.
	 */
	TextView right;
	Handler mHandler = new Handler();
	// 群组信息里的成员列表
	private List<GroupMemberInfo> memberList = new ArrayList<GroupMemberInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers);

		// groupId is used both to fetch the member list and as the chat the voucher message is
		// sent to. The two requests start before initView, and their callbacks write to views that
		// initView assigns.
		groupId = getIntent().getStringExtra("groupId");
		// 获取当前时间
		time = new Time("GMT+8");
		time.setToNow();
		// 获取代金券信息
		getCoupon();
		//获取群组信息
        getGroupInfo();
		// 初始化视图
		initView();
		// 初始化actionBar
		initActionBar();
	}
	
	//获取群组信息
	private void getGroupInfo(){
		final String url = Config.getGroupInfoUrl(groupId);
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.v("GroupInfo",json.optJSONArray("mb").toString());
					try {
						// Each entry of "mb" supplies "i" as the uri, "n" as the name and "t" as
						// the type.
						JSONArray jsonArray = json.optJSONArray("mb");
						for(int i=0;i<jsonArray.length();i++){
							GroupMemberInfo memberInfo = new GroupMemberInfo();
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String uri = obj.optString("i");
							memberInfo.setName(obj.optString("n"));
							memberInfo.setUri(uri);
							memberInfo.setType(obj.optInt("t"));
							// Skips the current user and any uri starting with "e". Entries are
							// only appended and memberList is never cleared, so the list is
							// correct only because getGroupInfo runs once, from onCreate.
							if(!AppContext.getCurrentUser().getUri().equals(uri)&&!uri.startsWith("e")){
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
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	

	// 更新视图
	private void update() {
		// Re-fetching refreshes both panels with the values the server now holds.
		getCoupon();
	}

	// 保存代金券
	private void saveCoupon(final String cost, final long endTime,
			String note, final boolean isShow) {
		String url = "https://voucher.example/exp/SaveCoupon.do?v=2.2.2";
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		// The body sends "t" as 2 (the same value getCoupon puts in its query), the amount string
		// as typed, the end timestamp and the note, streamed as JSON.
		params.put("t", 2);
		params.put("c", cost);
		params.put("et", endTime);
		params.put("ne", note);
		params.setUseJsonStreamer(true);
		try {
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// 更新视图
					update();
					// isShow is true only for the action-bar save. The preview path passes false,
					// so no toast appears and the edit panel stays open.
					if (isShow) {
						ToastUtils.makeText(getApplicationContext(), "保存成功!", Toast.LENGTH_SHORT);
						// 设置actionBar右键文字
						right.setText("编辑");
						// 收起编辑栏
						ll_editable.setVisibility(View.GONE);
						// 显示未编辑时布局
						ll_uneditable.setVisibility(View.VISIBLE);
						// 查看按钮图标，保存为‘查看’
						btn_watch_voucher.setVisibility(View.GONE);
						// 发送按钮图标，保存为‘发送’
						btn_send_vouchers.setVisibility(View.VISIBLE);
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

	// 初始化视图
	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_uneditable = (LinearLayout) findViewById(R.id.not_editable);
		ll_editable = (LinearLayout) findViewById(R.id.editable);
		tv_voucher_cost = (TextView) findViewById(R.id.tv_voucher_cost);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		tv_voucher_note = (TextView) findViewById(R.id.tv_voucher_note);

		et_voucher_money = (EditText) findViewById(R.id.et_voucher_money);
		Util.setPricePoint(et_voucher_money);
		et_usr_range = (EditText) findViewById(R.id.et_use_range);
		// Lets the note field scroll its own text inside the outer ScrollView.
		et_usr_range.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// While the finger drags, the parent is told not to intercept, so the field
					// scrolls instead of the page.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				// On lift, a scroll to the bottom is scheduled 500 ms later. The case then falls
				// through to ACTION_CANCEL and gives interception back to the parent. Returning
				// false leaves the event to the EditText's own handling.
				case MotionEvent.ACTION_UP:
					// 抬起后延迟滚动到底部
					mHandler.postDelayed(new Runnable() {
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 500);
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});

		btn_send_vouchers = (Button) findViewById(R.id.btn_send_vouchers);
		btn_watch_voucher = (Button) findViewById(R.id.btn_watch_vouchers);
		iv_tips = (ImageView) findViewById(R.id.iv_tips);
		voucher_endDate = (TextView) findViewById(R.id.tv_voucher_endDate);

		btn_send_vouchers.setOnClickListener(this);
		btn_watch_voucher.setOnClickListener(this);
		iv_tips.setOnClickListener(this);
		voucher_endDate.setOnClickListener(this);
	}

	// 获取代金券信息
	private void getCoupon() {
		String url = "https://voucher.example/exp/Coupon.do?v=2.2.2&t=2";
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					System.out.println("json=" +json);

					try {
						// Missing keys yield 0, 0 and "" from the opt calls. An endtime of 0 makes
						// the send button report the voucher as expired.
						cost = json.optInt("ct");
						endtime = json.optLong("et");
						note = json.optString("ne");
						// The same values go into the read-only labels and the edit fields, so
						// edit mode starts from the stored voucher.
						tv_voucher_cost.setText(cost + "");
						et_voucher_money.setText(cost + "");
						// doSaveCoupon and the preview parse voucher_endDate with the pattern
						// yyyy-MM-dd, so this text must match that pattern.
						String endTime = Util.ts2Date(String.valueOf(endtime));
						tv_enddate.setText(endTime);
						voucher_endDate.setText(endTime);
						tv_voucher_note.setText(note);
						et_usr_range.setText(note);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {

				}
			}, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	// 设置actionbar
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		// Without an action bar, the custom bar is not built and right is never assigned.
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View actionBarLayout = inflator.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VouchersActivity.this.finish();
						}
					});
			final TextView title = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_tv);
			title.setText("开具代金券");

			right = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_right_tv);
			right.setVisibility(View.VISIBLE);
			right.setText("编辑");
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The flag flips before the save runs. doSaveCoupon(true) restores the
					// read-only layout only from the server's success callback.
					isEditable = !isEditable;
					if (isEditable) {
						right.setText("保存");
						ll_editable.setVisibility(View.VISIBLE);
						ll_uneditable.setVisibility(View.GONE);
						btn_watch_voucher.setVisibility(View.VISIBLE);
						btn_send_vouchers.setVisibility(View.GONE);
					} else {
						doSaveCoupon(true);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_tips: {
			String str = "您可以向客户端发出代金券，用于一次性折抵您的服务收费，相关条款、条件由您设置";
			PayStyleDialog dialog = new PayStyleDialog(this,
					R.style.PayStyleDialog, str, false);
			dialog.show();
			break;
		}
		case R.id.tv_voucher_endDate:
			// The picker opens on today's date from time, not on the current end date. DatePicker
			// months start at 0, so month index 0 is written as 1, giving text like "year-1-day".
			CustomerDatePickerDialog datePickerDialog = new CustomerDatePickerDialog(
					this, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							voucher_endDate.setText(String.valueOf(year) + "-"
									+ String.valueOf(monthOfYear + 1) + "-"
									+ String.valueOf(dayOfMonth));
						}
					}, time.year, time.month, time.monthDay);
			datePicker = datePickerDialog.getDatePicker();
			// Days before today cannot be picked.
			datePicker.setMinDate(System.currentTimeMillis() - 1000);
			datePickerDialog.show();
			break;
		case R.id.btn_send_vouchers:
			// Expiry is checked against the stored endtime from the server, not the date shown in
			// the edit field.
			if (endtime <= System.currentTimeMillis()) {
				ToastUtils
						.makeText(getApplicationContext(), "时间已过期,请编辑后重新发送", Toast.LENGTH_SHORT);
			} else {
			    // With several members a picker dialog opens, one member is sent to directly, and
			    // none gives a toast.
			    if(memberList.size()>1){
	                final VoucherDialog2 dialog = new VoucherDialog2(VouchersActivity.this,memberList);
			        dialog.show();
			        dialog.setClicklistener2(new VoucherDialog2.ClickListenerInterface2() {
	                    
	                    @Override
	                    public void doConfirm() {
	                        // Only the first checked member is handled; the break runs after it
	                        // whether or not the message was sent.
	                        for(int i=0;i<memberList.size();i++){
	                            GroupMemberInfo info = memberList.get(i);
	                            if(info.isChecked()){
	                                String destUri = info.getUri();
	                                
	                                EMMessage message = LawyerServiceUtils.makeVoucherMessage(//
	                                        VouchersActivity.this, destUri, cost, endtime, note);//
	                                
	                                //不能发过期的卡券
	                                if(endtime <= System.currentTimeMillis()){
	                                	ToastUtils.makeText(getApplicationContext(), "时间已过期", Toast.LENGTH_SHORT);
	                                }else{
	                                	IntentUtils.goGroupChatActivity(VouchersActivity.this,
	                                			groupId, message);
	                                	finish();
	                                }
	                                break;
	                            }
	                        }
	                    }
	            
	                    @Override
	                    public void doCancel() {
	                        dialog.dismiss();
	                    }
	                });
			    }else if(memberList.size()==1){
			        String destUri = memberList.get(0).getUri();
			        
			        EMMessage message = LawyerServiceUtils.makeVoucherMessage(//
			                VouchersActivity.this, destUri, cost, endtime, note);//
			        
	                    	IntentUtils.goGroupChatActivity(VouchersActivity.this,
	                    			groupId, message);
	                    	finish();
			    }else{
			    		ToastUtils.makeText(getApplicationContext(), "该群组没有可接受优惠卡的对象", Toast.LENGTH_SHORT);
			    }
			}
			break;
			/**
			 * 查看代金券
			 */
		case R.id.btn_watch_vouchers:
			// The preview uses the edit fields, not the stored values.
			String mCost = et_voucher_money.getText().toString().trim();
			String mEndTime = voucher_endDate.getText().toString()
					.trim();
			final String mNote = et_usr_range.getText().toString().trim();
			// Appending 23:59:59 makes the voucher valid through the end of its chosen day.
			final String mendTime = Util.date2TimeStamp(mEndTime
					+ " 23:59:59", "yyyy-MM-dd HH:mm:ss");
			// Expiry is checked before the amount; the date is never empty here, because getCoupon
			// or the picker fills it.
			if (Long.parseLong(mendTime) <= System.currentTimeMillis()) {
				ToastUtils.makeText(getApplicationContext(), "时间已过期,请编辑后重新发送", Toast.LENGTH_SHORT);
			} else if(mCost.equals("")){
				ToastUtils.makeText(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT);
			}else{
				// Saves silently, without waiting for the reply, before showing the preview.
				doSaveCoupon(false);
				final VoucherDialog vDialog = new VoucherDialog(this,
						mCost, mEndTime, mNote);
				vDialog.show();
				vDialog.setClicklistener(new VoucherDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						vDialog.dismiss();
						if(memberList.size()>1){
							final VoucherDialog2 dialog = new VoucherDialog2(VouchersActivity.this,memberList);
							dialog.show();
							dialog.setClicklistener2(new VoucherDialog2.ClickListenerInterface2() {
								
								@Override
								public void doConfirm() {
									System.out.println(mEndTime);
									for(int i=0;i<memberList.size();i++){
										GroupMemberInfo info = memberList.get(i);
										if(info.isChecked()){
											String destUri = info.getUri();
											
											// The amount is parsed as a double and truncated, so
											// "12.5" is sent as 12.
											EMMessage message = LawyerServiceUtils.makeVoucherMessage(//
													VouchersActivity.this, destUri,
													(int) Double.parseDouble(mCost),
													Long.parseLong(Util.date2TimeStamp(
															mEndTime + " 23:59:59",
															"yyyy-MM-dd HH:mm:ss")),
													mNote);
											
											IntentUtils.goGroupChatActivity(VouchersActivity.this,
													groupId, message);
											finish();
											break;
										}
									}
								}
								
								@Override
								public void doCancel() {
									dialog.dismiss();
								}
							});
						}else if(memberList.size()==1){
							String destUri = memberList.get(0).getUri();
							int c = (int) Double.parseDouble(mCost);
							String str = Util.date2TimeStamp(
									mEndTime + " 23:59:59",
									"yyyy-MM-dd HH:mm:ss");
							long t = Long.parseLong(str);
							
							EMMessage message = LawyerServiceUtils.makeVoucherMessage(//
									VouchersActivity.this, destUri,
									c,
									t,
									mNote);

							IntentUtils.goGroupChatActivity(VouchersActivity.this,
									groupId, message);
							finish();
						}else{
				    		ToastUtils.makeText(getApplicationContext(), "该群组没有可接受优惠卡的对象", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void doCancel() {
						vDialog.dismiss();
					}
					
					// Returns to the read-only layout without saving again. Resetting isEditable
					// makes the next tap on the right text enter edit mode.
					@Override
					public void doViewmore() {
						vDialog.dismiss();
						
						// 设置actionBar右键文字
						right.setText("编辑");
						// 收起编辑栏
						ll_editable.setVisibility(View.GONE);
						// 显示未编辑时布局
						ll_uneditable.setVisibility(View.VISIBLE);
						// 查看按钮图标，保存为‘查看’
						btn_watch_voucher.setVisibility(View.GONE);
						// 发送按钮图标，保存为‘发送’
						btn_send_vouchers.setVisibility(View.VISIBLE);
						
						isEditable = false;
					}
				});

			}

			break;
		default:
			break;
		}

	}

	/**
	 * A date dialog whose title follows the date being picked, written as year-month-day with the
	 * month shifted from 0-based to 1-based.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			setTitle(year + "-" + (month + 1) + "-" + day);
		}
	}

	private void doSaveCoupon(Boolean isShow) {
		// 编辑时的各项参数
		str_voucher_money = et_voucher_money.getText().toString()
				.trim();
		str_note = et_usr_range.getText().toString().trim();
		str_endDate = voucher_endDate.getText().toString().trim();
		// This local endtime shadows the field. The field changes only when getCoupon reloads
		// after a successful save.
		final String endtime = Util.date2TimeStamp(str_endDate
				+ " 23:59:59", "yyyy-MM-dd HH:mm:ss");

		// The amount and the date must both be non-empty; the note may be empty.
		if(!str_voucher_money.equals("")&&!str_endDate.equals("")){
			saveCoupon(str_voucher_money, Long.parseLong(endtime), str_note,
					isShow);
		}else{
			ToastUtils.makeText(getApplicationContext(), "请输入金额和日期", Toast.LENGTH_SHORT);
		}
	}
}
