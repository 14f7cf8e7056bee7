/*
 * Shows one contact's profile page and runs the friend actions on it: add, delete, set a remark
 * name, accept a verification request, invite by SMS, call, open a chat, and view or write
 * reviews. onCreate binds the views. initData then reads the ContactInfo extra and works out
 * operation_num from the registered and friend flags when the caller passed none. It either
 * fetches the profile over HTTP (uris starting with "u" go to getUsrInfo, "e" to getExpData) or
 * fills the page straight from ContactInfo. The fetch callbacks copy name, phone and head path
 * into fields and only then call initOperationBtn and feedData, so the buttons follow the fetched
 * data. Action clicks branch on operation_num and call contactsOperation, whose server reply
 * updates LocalDataManager and closes the page.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.config.Constant;
import com.velvato.exp.content.PhonebookMgr;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.utils.CharacterParser;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.utils.Utils;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description : 联系人操作页面
 * @remark : 1、ibRemark-set remark  2、ibOperation-add friend/send msg/send invite/pass verification
 *           3、ibDelete-del friend
 */
public class ContactsOperationActivity extends Activity implements OnClickListener {
	/**
	 * Sent as the "fromWhere" extra when the circle row opens MyVelvaToCircleActivity.
	 */
	public static final int TO_GSTONECIRCLE_REQUEST = 5;
	private SimpleDraweeView cImageView;
	private TextView tvName, tvPhone1, tvNotRegister, tvRegion, tvSignature, tvCard,
			tvCall, tvCompany, tvIntroduction, tvSignatures,
			/**显示的电话*/
			tvPhone2;
	private ImageButton ibRemark;
	private TextView ibOperation, ibDelete,tvCashCoupon;
	private RelativeLayout mTopRl,rlPhone2,rlSynopsis;
	private LinearLayout llNotRegister, llMore, llCall;
	private CharacterParser characterParser;
	private String from;
	/**
	 * operation_num selects the page mode: 0 friend, 1 registered non-friend, 2 unregistered, 4
	 * verification to pass, and -1 until decided; usrType is copied from ContactInfo.getType() in
	 * feedData to pick the name suffix.
	 */
	private int usrType = -1, operation_num;
	private String msgID = "";
	/**
	 * True only when the contact uri begins with "u"; it controls the remark button and the action
	 * bar title.
	 */
	private boolean isUser = false;
	private TextView deleteButton;
	private ContactInfo contactInfo;
	private LocalDataManager mLocalDataManager;
	/**
	 * Last profile JSON from getUsrInfo or getExpData; the user card page opens only once this is
	 * non-null.
	 */
	private JSONObject jsonObject;
	/**
	 * Seeded from ContactInfo and overwritten by the fetch callbacks; name takes the server's
	 * non-empty "nn" before "n".
	 */
	private String uri, name, phoneNumber, mHeadPath;
	private TipsDialog tip_dialog;
	/**
	 * Phone book entries loaded in initData; initOperationBtn compares their numbers with
	 * phoneNumber to set is_phone_contact.
	 */
	private List<ContactInfo> contacts;
	private TextView nameTv, timeTv, comment_contentTv;
	private TextView watchAllComment,noComment;
	private SimpleDraweeView avator;
	private LinearLayout rl_comment;
	private TextView gotoComment;
	private Button btn_comment;
	private RelativeLayout mGStoneCircleRl;
	private String TAG = "ContactsOperationActivity";
	private int fromWhichPage;
	private LinearLayout llGstoneCircleReviews;
	/**
	 * Same value as uri; used for the background buddy lookup and the check against the current
	 * user's own uri.
	 */
	private String mid;
	boolean is_phone_contact = false;// 是否为手机联系人

	/**
	 * Caller's list index, -1 when the extra is absent; after a successful add it is returned in
	 * the result intent only if it is not negative.
	 */
	private int position;

	/**
	 * Set while a group-creation request from sendMsg is in flight, so repeated taps send nothing;
	 * both callbacks clear it.
	 */
	private boolean mIsSendMsg = false;
	
	/**
	 * The order is required: initView binds the views that initData writes to, and initActionBar
	 * runs last because its title depends on the operation_num and isUser values set by initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");
		setContentView(R.layout.activity_contacts_operation);
		mLocalDataManager = LocalDataManager.getInstance(getApplicationContext());
		initView();
		initData();
		initActionBar();
	}

	/**
	 * Fetches the latest review on every resume, not just at creation, so the review block is
	 * rebuilt each time the page comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getCommentList();
	}

	/**
	 * Gathers the contact, decides the mode and starts filling the page. Example: registered true
	 * and not a friend, with no OperationNum extra, gives mode 1. A uri of "u12" then shows llMore
	 * and calls getUsrInfo. An unregistered contact gets mode 2 and is rendered at once by
	 * initOperationBtn and feedData.
	 */
	private void initData() {
		position = getIntent().getIntExtra("position",-1);
		contacts = new ArrayList<ContactInfo>();
		PhonebookMgr.getPhonebookMobile(this, contacts);
		LogUtil.i(TAG, "size: " + contacts.size());
		characterParser = CharacterParser.getInstance();

		operation_num = getIntent().getIntExtra("OperationNum", -1);

		fromWhichPage = getIntent().getIntExtra("fromWhere", -1);
		contactInfo = (ContactInfo) getIntent().getSerializableExtra("ContactInfo");
		if (contactInfo != null) {
			uri = contactInfo.getUsr_uri();
			mid = contactInfo.getUsr_uri();
			boolean isfriend = contactInfo.isInFriendList();
			boolean registered = contactInfo.isRegistered();
			// The registration and friend flags are used only when the caller gave no
			// OperationNum; an explicit extra such as 4 is kept as it is.
			if (operation_num == -1) {
				if (!registered) {
					operation_num = 2;
				} else if (registered && !isfriend) {
					operation_num = 1;
				} else if (registered && isfriend) {
					operation_num = 0;
				}
			}
			
			// On the user's own profile the review links are hidden and noComment is shown,
			// because a user is not offered a review of themselves.
			String currentUserUri = AppContext.getCurrentUser().getUri();
			if (currentUserUri.equals(uri)) {
				gotoComment.setVisibility(View.GONE);
				btn_comment.setVisibility(View.GONE);
				noComment.setVisibility(View.VISIBLE);
			}else {
				gotoComment.setVisibility(View.VISIBLE);
				btn_comment.setVisibility(View.VISIBLE);
				noComment.setVisibility(View.GONE);
			}
			if (uri != null && uri.startsWith("u")) {
				isUser = true;
			} else {
				isUser = false;
			}
			phoneNumber = contactInfo.getPhoneNumber();
			name = contactInfo.getName();

			if (contactInfo.getMsgId() != null && !"".equals(contactInfo.getMsgId())) {
				msgID = contactInfo.getMsgId();
			}
			// Modes 0, 1 and 4 need server data first, and initOperationBtn and feedData run
			// inside the fetch callback. A null or empty uri, or one with neither prefix, leaves
			// the buttons unset in these modes.
			if (operation_num == 1 || operation_num == 4 || operation_num == 0) {
				if (uri != null && !"".equals(uri)) {
					if (uri.startsWith("u")) {
						llMore.setVisibility(View.VISIBLE);
						getUsrInfo(uri);
					} else if (uri.startsWith("e")) {
						llMore.setVisibility(View.GONE);
						rlSynopsis.setVisibility(View.VISIBLE);
						tvCompany.setVisibility(View.VISIBLE);
						getExpData(uri);
					}
				}
			} else {
				initOperationBtn();
				feedData();
			}
		}
	}

	/**
	 * Replaces the default bar with a custom layout holding back, title and a right-hand "删除"
	 * text. That text starts invisible and is shown for friends by initOperationBtn or mHandler.
	 * The title is "个人资料" in mode 2; otherwise it depends on isUser.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			View actionBarLayout = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_my_custom, null);

			ActionBar.LayoutParams layout   = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(actionBarLayout,layout);


			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			TextView textView = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			deleteButton = (TextView)actionBarLayout.findViewById(R.id.actionbar_custom_right_tv);
			deleteButton.setVisibility(View.INVISIBLE);
			deleteButton.setText("删除");
			deleteButton.setOnClickListener(this);
			if (operation_num == 2) {
				textView.setText("个人资料");
			} else if (operation_num == 0) {

				if (isUser) {
					textView.setText("用户信息");
				} else {
					textView.setText("个人简介");
				}
			} else {
				if (isUser) {
					textView.setText("用户信息");
				} else {
					textView.setText("个人简介");
				}
			}
		}
	}
	
	/**
	 * Binds every view once; the activity is the click listener for most of them, and onClick
	 * dispatches on the view id.
	 */
	private void initView() {
		mTopRl = (RelativeLayout) findViewById(R.id.contact_operation_top_rl);
		cImageView = (SimpleDraweeView) findViewById(R.id.contact_operation_civ);
		tvName = (TextView) findViewById(R.id.contact_operation_name_tv);
		tvPhone1 = (TextView) findViewById(R.id.contact_operation_phone1_tv);
		tvNotRegister = (TextView) findViewById(R.id.contact_operation_not_register_render_tv);
		tvRegion = (TextView) findViewById(R.id.contact_operation_region_tv);

		tvSignature = (TextView) findViewById(R.id.contact_operation_signature);
		tvCard = (TextView) findViewById(R.id.contact_operation_card_tv);
		tvCall = (TextView) findViewById(R.id.contact_pass_verfication_phone_tv);
		tvSignatures = (TextView) findViewById(R.id.tv_contacts_operation_signature);
		tvPhone2 = (TextView) findViewById(R.id.contact_operation_phone2_tv);
		rlPhone2=(RelativeLayout)findViewById(R.id.contact_operation_phone2_rl);
		tvCompany = (TextView) findViewById(R.id.contact_pass_verfication_company_tv);
		tvIntroduction = (TextView) findViewById(R.id.contact_pass_verfication_brief_intro_tv);
		llNotRegister = (LinearLayout) findViewById(R.id.contact_operation_not_register_ll);
		llMore = (LinearLayout) findViewById(R.id.contact_operation_more_ll);
		llCall = (LinearLayout) findViewById(R.id.contact_pass_verfication_phone_ll);

		llCall.setOnClickListener(this);
		rlSynopsis=(RelativeLayout)findViewById(R.id.rl_exp_synopsis);
		rlSynopsis.setOnClickListener(this);
		ibRemark = (ImageButton) findViewById(R.id.contact_operation_remark_ib);
		ibOperation = (TextView) findViewById(R.id.contact_operation_imageButton);
		ibDelete = (TextView) findViewById(R.id.contact_operation_imageButton_delete);
		ibDelete.setOnClickListener(this);
		ibOperation.setOnClickListener(this);
		ibRemark.setOnClickListener(this);
		tvCard.setOnClickListener(this);
		cImageView.setOnClickListener(this);
		tvCashCoupon = (TextView) findViewById(R.id.contact_operation_cash_coupon_tv);
		tvCashCoupon.setOnClickListener(this);
		findViewById(R.id.contact_operation_transfer_tv).setOnClickListener(this);
		mTopRl.setOnClickListener(this);

		llGstoneCircleReviews = (LinearLayout) findViewById(R.id.ll_gstone_circle_reviews);
		// 整个点评评论
		rl_comment = (LinearLayout) findViewById(R.id.rl_comment);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		avator = (SimpleDraweeView) findViewById(R.id.head_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		comment_contentTv = (TextView) findViewById(R.id.tv_comment_content);
		watchAllComment = (TextView) findViewById(R.id.tv_watch_all_comment);
		watchAllComment.setOnClickListener(this);
		noComment = (TextView) findViewById(R.id.no_comment);
		gotoComment = (TextView) findViewById(R.id.tv_goto_comment);
		gotoComment.setOnClickListener(this);

		mGStoneCircleRl = (RelativeLayout) findViewById(R.id.activity_contacts_operation_gstone_circle_rl);
		mGStoneCircleRl.setOnClickListener(this);
	}

	/**
	 * 获取用户点评列表
	 */
	private void getCommentList() {
		// The request is keyed by the contact uri; the reply's "r.rl" array holds the reviews.
		String url = Config.getEachotherReviewsUrl() + "&uri=" + uri;
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.v("LXC", json.toString());
					try {
						JSONObject obj = json.getJSONObject("r");
						int count = obj.getJSONArray("rl").length(); // 获取点评列表数量
						// With no reviews the block is hidden, and the write-review button is
						// offered only when the profile is not the user's own.
						if (count <= 0) {
							rl_comment.setVisibility(View.GONE);
							if (!AppContext.getCurrentUser().getUri().equals(uri)) {
								btn_comment.setVisibility(View.VISIBLE);
							}else {
								btn_comment.setVisibility(View.GONE);
							}

						} else {
							rl_comment.setVisibility(View.VISIBLE);
							btn_comment.setVisibility(View.GONE);
							// Only the first review is rendered. Example: an "rl" array of 3
							// entries shows entry 0 and the label "查看所有点评(3份)".
							JSONObject jsonObj = (JSONObject) obj.getJSONArray("rl").get(0);
							long timestap = jsonObj.getLong("ts");
							jsonObj.getString("uri");
							String name = jsonObj.optString("nm");
							jsonObj.getInt("rid");
							String comment_content = jsonObj.getString("c");
							
							// An "sts" of 2 shows the add_certify_fl frame and any other value
							// hides it; without the key the frame keeps its current visibility.
							if (jsonObj.has("sts")) {
								int sts = jsonObj.optInt("sts");
								if (sts == 2) {
									findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
								}else {
									findViewById(R.id.add_certify_fl).setVisibility(View.GONE);
								}
							}
							avator.setImageURI(GstoneUtil.getHeadUri(jsonObj.optString("p")));
							nameTv.setText(name);
							// The millisecond value is passed to Util.getStandardDate as a string.
							String time = Util.getStandardDate(String.valueOf(timestap));
							timeTv.setText(time);
							comment_contentTv.setText(comment_content);
							watchAllComment.setText("查看所有点评(" + count + "份)");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(ContactsOperationActivity.this.getApplicationContext(),
							Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT);

				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the avatar from mHeadPath and the name with a suffix chosen by type: 1 appends "律师", 2
	 * appends "会计师", anything else shows the bare name. The fetch callbacks call
	 * contactInfo.setName first, so the suffix goes onto the fetched name.
	 */
	private void feedData() {

		usrType = contactInfo.getType();
		cImageView.setImageURI(GstoneUtil.getHeadUri(mHeadPath));

		if (-1 == usrType || "".equals(usrType)) {
			usrType = -1;
		}
		switch (usrType) {
		case 0:
			tvName.setText(contactInfo.getName());
			break;
		case 1:
			tvName.setText(contactInfo.getName() + "律师");
			break;
		case 2:
			tvName.setText(contactInfo.getName() + "会计师");
			break;
		default:
			tvName.setText(contactInfo.getName());
			break;
		}

	}

	/**
	 * Sets the main button text and the remark, delete and phone rows for the current mode. It
	 * then checks the local buddy table in the background, hides all actions on the user's own
	 * profile, and scans the phone book.
	 */
	private void initOperationBtn() {

		switch (operation_num) {
		case 0:// 是朋友
			if (isUser) {
				ibRemark.setVisibility(View.VISIBLE);
			} else {
				ibRemark.setVisibility(View.GONE);
			}
			tvPhone2.setText(phoneNumber);
			rlPhone2.setVisibility(View.GONE);
			tvCard.setVisibility(View.VISIBLE);
			ibDelete.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			ibOperation.setText(R.string.send_msg);// 发消息
			break;
		case 1:// 不是朋友
			tvPhone2.setText(phoneNumber);
			ibOperation.setText(R.string.add_to_contacts);// 加好友
			ibRemark.setVisibility(View.GONE);
			ibDelete.setVisibility(View.GONE);
			break;
		case 2:// 未注册
			tvNotRegister.setText(name + "还没有下载注册绿石开门");
			tvPhone1.setText(phoneNumber);
			llMore.setVisibility(View.GONE);
			llNotRegister.setVisibility(View.VISIBLE);
			ibRemark.setVisibility(View.GONE);
			tvPhone1.setVisibility(View.VISIBLE);
			ibOperation.setText(R.string.send_invite);// "发送邀请"
			ibDelete.setVisibility(View.INVISIBLE);
			llGstoneCircleReviews.setVisibility(View.GONE);
			break;
		case 4:
			 tvPhone2.setText(phoneNumber);
			 ibOperation.setText(R.string.pass_invite);//"通过验证"
			 ibRemark.setVisibility(View.GONE);
			 ibDelete.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// 放到线程池获取数据，避免卡顿
		Constant.poolDB.execute(new Runnable() {
			@Override
			public void run() {
				ContactInfo contactInfo = LocalDataManager.getInstance(ContactsOperationActivity.this).queryContactBuddyByUri(AppContext.getCurrentUser().getUid(), mid);
				if (contactInfo == null) {
					mHandler.sendEmptyMessage(0);
				}else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});

		// The user's own profile gets no add, message or delete actions.
		if (mid != null && !"".equals(mid) && mid.equals(AppContext.getCurrentUser().getUri())) {
			ibOperation.setVisibility(View.GONE);
			ibDelete.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}

		// 是否为手机联系人
		LogUtil.i(TAG, "contacts size:" + contacts.size());
		// A phone book entry with the same number marks the contact as a phone contact. The method
		// returns at that match, so the llCall visibility below is set only when no entry matched.
		Iterator<ContactInfo> ita = contacts.iterator();
		while (ita.hasNext()) {
			ContactInfo ci = ita.next();
			String phone = ci.getPhoneNumber();
			if (phone.equals(phoneNumber)) {
				LogUtil.i(TAG, "phone:" + phoneNumber);
				is_phone_contact = true;
				return;
			}
		}
		if (is_phone_contact) {
			llCall.setVisibility(View.VISIBLE);
		} else {
			llCall.setVisibility(View.GONE);
		}
	}

	/**
	 * Created on the main thread with the activity, so it applies the background lookup's result
	 * to the views. Message 1 switches the page into friend mode, sets operation_num to 0 so the
	 * main button opens a chat, and repeats the mode 0 layout from initOperationBtn.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				ibDelete.setVisibility(View.GONE);
			}else if (msg.what == 1) {
				operation_num = 0;
				if (isUser) {
					ibRemark.setVisibility(View.VISIBLE);
				} else {
					ibRemark.setVisibility(View.GONE);
				}
				tvPhone2.setText(phoneNumber);
				rlPhone2.setVisibility(View.GONE);
				tvCard.setVisibility(View.VISIBLE);
				ibDelete.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				ibOperation.setText(R.string.send_msg);// 发消息
			}
		}
	};
	
	/**
	 * Handles the delete confirmation dialog; only its OK button sends operation 2 to the server.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_tip_cancle:
				tip_dialog.dismiss();
				break;
			case R.id.btn_tip_ok:
				tip_dialog.dismiss();
				contactsOperation(2, uri, "");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action bar text and the in-page delete button open the same confirmation dialog.
		case R.id.actionbar_custom_right_tv:
		case R.id.contact_operation_imageButton_delete:// 删除朋友
			String str = "确定删除该好友?";
			tip_dialog = new TipsDialog(ContactsOperationActivity.this, R.style.PayStyleDialog, str, true, itemsOnClick);
			tip_dialog.show();
			break;
		case R.id.contact_pass_verfication_phone_ll:// 打电话给用户或专家
			gotoCallPhtone();
			break;
		case R.id.contact_operation_top_rl:
		case R.id.contact_operation_civ:
			goMyCardForPersonalActivity();
			break;
		case R.id.contact_operation_remark_ib:
			showRemarkDialog();
			break;
		case R.id.rl_exp_synopsis:
			goMyCardForPersonalActivity();
			break;
		case R.id.contact_operation_card_tv:
			goMyCardForPersonalActivity();
			break;
		case R.id.activity_contacts_operation_gstone_circle_rl:
			Intent circleIntent = new Intent(this, MyVelvaToCircleActivity.class);
			circleIntent.putExtra("fromWhere", TO_GSTONECIRCLE_REQUEST);
			circleIntent.putExtra("uri", uri);
			circleIntent.putExtra("name", name);
			circleIntent.putExtra("head_path", mHeadPath);
			startActivity(circleIntent);
			break;
		case R.id.tv_goto_comment:
		case R.id.btn_comment:
			Intent it = new Intent(ContactsOperationActivity.this, ReviewsPageActivity.class);
			it.putExtra("name", name);
			it.putExtra("uri", uri);
			startActivity(it);
			break;
		case R.id.tv_watch_all_comment:
			Intent intent = new Intent(this, ReviewsListActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("uri", uri);
			startActivity(intent);
			break;
		case R.id.contact_operation_cash_coupon_tv://跳转代金券列表页面
			getoCheckPreferentialCardActivity();
			break;
		case R.id.contact_operation_transfer_tv:
			startActivity(new Intent(this, TransferInstructionSingleActivity.class).putExtra("ContactInfo", contactInfo));
			break;
		// The main button's action depends on operation_num: 2 opens an SMS invite, 0 opens a chat
		// through HttpUtility.getGroupDataAndChat, 1 asks for an add request unless the uri is the
		// user's own, and 4 accepts the request with operation 4.
		case R.id.contact_operation_imageButton:// 邀请，其中包括发送消息的判断
			if (operation_num == 2) {
				inviteBySMS(phoneNumber, name);
			} else if(operation_num == 0){
				HttpUtility.getGroupDataAndChat(this, AppContext.getCurrentUser().getUri(), contactInfo.getUsr_uri(), null, contactInfo);
			}else if(operation_num == 1){
				if(uri.equals(AppContext.getCurrentUser().getUri())){
					ToastUtils.makeText(getApplicationContext(), "抱歉，你不能添加自己为好友", Toast.LENGTH_SHORT);
				}else{
					showAddFriendDialog();
				}
			}else if (operation_num == 4) {
				contactsOperation(4, uri, "");
			}
			break;
		default:
			break;
		}

	}

	private void getoCheckPreferentialCardActivity() {
		Intent intent=new Intent(this, ChcekPreferentialCardActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("name", name);
		startActivity(intent);
		
	}

	/**
	 * Dials only when SysUtils.getSIMStateCheck returns true; ACTION_CALL places the call directly
	 * and needs the CALL_PHONE permission.
	 */
	private void gotoCallPhtone() {
		if (SysUtils.getSIMStateCheck(this)) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			startActivity(intent);
		}
	}

	/**
	 * An "e" uri opens LawyerActivity with the digits after the prefix, so "e42" passes id 42, and
	 * Integer.valueOf throws on non-digits. A "u" uri opens the card only after getUsrInfo has
	 * stored jsonObject; taps before that do nothing.
	 */
	private void goMyCardForPersonalActivity() {
		if (uri != null) {
			if (uri.startsWith("e")) {
				Intent intent = new Intent(this,LawyerActivity.class);
				intent.putExtra("id", Integer.valueOf(uri.substring(1)));
				startActivity(intent);
			} else if (uri.startsWith("u")) {
				if (jsonObject != null) {
					Intent intent = new Intent(this, MyCardForPersonalActivity.class);
					intent.putExtra("jsonString", this.jsonObject.toString());
					intent.putExtra("uri", uri);
					intent.putExtra("head_path", mHeadPath);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Opens the messaging app with the invite text prefilled for the given number; the user still
	 * sends the message there.
	 */
	private void inviteBySMS(String phoneNum,String name) {
		Uri uri = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		String content = name + "您好！这是我的云端工作室，在手机端就能有私人律师，查阅法律文件、转网页版也方便，你也来试试吧。下载地址：http://app.example/exp/Matrix.do?v=" + "2.2.2" +"&su=e423";
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}

	/**
	 * The text typed in the dialog becomes the request message "m" for operation 1. The hint is
	 * not text, so leaving the field blank sends an empty message.
	 */
	private void showAddFriendDialog() {
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_del_doc, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText) view.findViewById(R.id.et_reMarkName);
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("需要发送验证申请，等待通过");
		ReMark.setHint("请求添加你为好友");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String reMarkName = ReMark.getText().toString();
				contactsOperation(1, uri, reMarkName);

			}
		}).setNegativeButton("取消", null);
		final android.app.AlertDialog alertDialog = builder.create();
		showInputDialog(alertDialog);
		alertDialog.show();
		// The dialog buttons are styled here, after show(), when AlertDialog.getButton can return
		// them.
		Button btpositiv = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btpositiv.setTextColor(0xff43b0e2);
		btpositiv.setTextSize(16);
		final Button btnegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xff43b0e2);
		btnegative.setTextSize(16);
	}

	/**
	 * The builder gets a null positive listener, and the real one is attached after show().
	 * Clicking the button therefore does not close the dialog by itself, so an empty name keeps it
	 * open with a toast. Input is limited through MyInputFilter with 30.
	 */
	private void showRemarkDialog() {
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_del_doc, null);

		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText) view.findViewById(R.id.et_reMarkName);
		ReMark.setFilters(new InputFilter[]{new MyInputFilter(30,this)});
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("备注名");
		builder.setView(view);
		builder.setPositiveButton("确定", null).setNegativeButton("取消", null);
		final android.app.AlertDialog alertDialog = builder.create();
		showInputDialog(alertDialog);
		alertDialog.show();
		
		Button btpositiv = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btpositiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String reMarkName = ReMark.getText().toString();
				if (Tools.isEmpty(reMarkName)) {
					ToastUtils.makeText(getApplicationContext(), "请输入备注名称", Toast.LENGTH_SHORT);
				} else {
					alertDialog.dismiss();
					setMark(reMarkName);
				}
			}

		});
		btpositiv.setTextColor(0xff43b0e2);
		btpositiv.setTextSize(16);
		final Button btnegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xff43b0e2);
		btnegative.setTextSize(16);
	}

	/**
	 * 再软键盘默认弹出的情况下，输入框可以正常输入
	 */
	private void showInputDialog(Dialog ad) {
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| 
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Posts the remark as "n" for contact "u". Only on success does it update the header and the
	 * local buddy row's name and sort letter, the database part on Constant.poolDB; a failure
	 * shows the error toast and changes nothing locally.
	 */
	private void setMark(final String name) {
		String url = com.velvato.exp.config.Config.getBuddySetUrl();
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		params.put("u", uri);
		params.put("n", name);
		try {
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.e("BUG", "json=" + json.toString());
					tvName.setText(name);

					Constant.poolDB.execute(new Runnable() {
						@Override
						public void run() {
							//更新ContactInfoBuddy
							ContentValues values = new ContentValues();
							values.put("name", name);
							values.put("sort_Letter", Utils.getSortLetter(name));
							LocalDataManager.getInstance(ContactsOperationActivity.this).upadeContactBuddyByUri(AppContext.getCurrentUser().getUid(), uri, values);
						}
					});
					
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(ContactsOperationActivity.this.getApplicationContext(),
							Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT);

				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes name, head path, relation 1 and type 0 to the local buddy row for uri. The sort
	 * letter is the upper-cased first pinyin letter, "#" if that is not A to Z, or "" when the
	 * pinyin is empty. Example: pinyin "zhang" gives "Z". The write runs on Constant.poolDB.
	 */
	private void updateBuddyInfoInDB(final String uri, final String name) {
		ContentValues cv = new ContentValues();
		cv.put("current_uid", AppContext.getCurrentUser().getUid());
		cv.put("name", name);
		cv.put("head_path", mHeadPath);
		cv.put("relation", 1);
		cv.put("type", 0);
		// 汉字转换成拼音
		CharacterParser characterParser = CharacterParser.getInstance();
		String pinyin = characterParser.converterToPinYin(name);
		String sortString = "";
		if (!TextUtils.isEmpty(pinyin)) {
			sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
			if (sortString.matches("[A-Z]")) {
			} else {
				sortString = "#";
			}
		}
		cv.put("sort_Letter", sortString);
		Constant.poolDB.execute(new Runnable() {
			@Override
			public void run() {
				LocalDataManager.getInstance(ContactsOperationActivity.this).upadeContactBuddyByUri(AppContext.getCurrentUser().getUid(), uri, cv);
			}
		});
	}

	private void getUsrInfo(String uri) {
		// The id is the uri without its one-letter prefix, so "u100" gives "100".
		String usr_id = uri.substring(1);
		String url = "https://app.example/exp/UserInfo.do?v=2.2.2&uid=" + usr_id;
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// A reply without "ut" is treated as a missing user: only a toast is shown,
					// and initOperationBtn is not called.
					if (json.has("ut")) {
						jsonObject = json;
						tvCard.setVisibility(View.VISIBLE);
						tvRegion.setText(json.optString("a"));
						tvSignature.setText(json.optString("s"));
						// The server number "t" only fills an empty phoneNumber, so a number from
						// ContactInfo takes precedence.
						if (TextUtils.isEmpty(phoneNumber)) {
							phoneNumber = json.optString("t");
						}
						if (!TextUtils.isEmpty(phoneNumber)
								&& (operation_num == 1 || operation_num == 0)) {
							llCall.setVisibility(View.VISIBLE);
							tvCall.setText(json.optString("n") + phoneNumber);
						}
						// 优先显示备注名
						if(json.has("nn") && !json.optString("nn", "").equals("") ){
							name = json.optString("nn");
						}else if(json.has("n")){
							name = json.optString("n");
						}
						mHeadPath = json.optString("p");
						tvName.setText(name);
						
						// The fetched name and head path go to the local buddy row and to
						// contactInfo before the buttons are built, so feedData and later
						// operations use the fresh values.
						updateBuddyInfoInDB(uri,name);
						
						contactInfo.setHeadPath(mHeadPath);
						contactInfo.setName(name);
						
						contactInfo.setType(0);
						contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
						initOperationBtn();
						feedData();
					} else {
						ToastUtils.makeText(ContactsOperationActivity.this, "该用户不存在", Toast.LENGTH_SHORT);
					}

				}

				@Override
				public void onFailure(int code, String description) {
					// Failures are only logged, so the buttons for this mode are never set up.
					Log.v("get_usr_info_err", description + code);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the expert fields from the reply: "m" phone, which replaces any earlier number, "cn"
	 * company, "ed" introduction, "pl" region index, "s" signature, and "nn" or "n" name. It then
	 * builds the buttons the same way getUsrInfo does.
	 */
	private void getExpData(String uri) {
		String exp_id = uri.substring(1);
		String url = "https://app.example/exp/ExpertInfo.do?v=2.2.2&ei=" + exp_id;
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					jsonObject = json;
					phoneNumber = json.optString("m");
					
					if(is_phone_contact){
						rlPhone2.setVisibility(View.VISIBLE);
						tvPhone2.setText(phoneNumber);
					}
					
					if (!TextUtils.isEmpty(phoneNumber)
							&& (operation_num == 1 || operation_num == 0)) {
						llCall.setVisibility(View.VISIBLE);
						tvCall.setText(json.optString("n") + phoneNumber);
					}
					tvCompany.setText(json.optString("cn"));
					String introduction = json.optString("ed");
					if (TextUtils.isEmpty(introduction)) {
						tvIntroduction.setText("对方未填写简介！");
					}else {
						tvIntroduction.setText(introduction);
					}
					try {
						if (json.has("pl")) {
							JSONArray plArray = json.getJSONArray("pl");
							CharSequence[] regionSequences = getResources().getStringArray(R.array.region);
							// Region index 0 shows "中国"; any other index is looked up in
							// R.array.region, so pl[0] of 3 shows regionSequences[3].
							if (Integer.valueOf(plArray.getInt(0)) == 0) {
								tvRegion.setText("中国");
							}else {
								tvRegion.setText(regionSequences[Integer.valueOf(plArray.getInt(0))]);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String signature = json.optString("s");
					if (!TextUtils.isEmpty(signature)) {
						tvSignatures.setVisibility(View.VISIBLE);
						tvSignatures.setText(signature);
					}
					tvSignature.setText(signature);
					if(json.has("nn") && !json.optString("nn", "").equals("") ){
						name = json.optString("nn");
						tvName.setText(name);
					}else{
						name = json.optString("n");
						tvName.setText(name);
					}
					contactInfo.setName(name);
					initOperationBtn();
					feedData();
				}

				@Override
				public void onFailure(int code, String description) {
					Log.v("get_usr_info_err", description + code);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 联系人操作
	 */
	private void contactsOperation(final int operation, final String uri, final String msg) {
		String url = com.velvato.exp.config.Config.getBuddyUrl();
		RequestParams params = new RequestParams();
		params.put("o", operation);
		params.put("u", uri);
		params.put("m", msg);
		params.setUseJsonStreamer(true);

		try {

			GStoneHttpClient.create(true).post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					if (operation == 1) {
						ToastUtils.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT);
						// Marks the contact with trade type 1001 and as a friend, and stores both
						// a notice row and a buddy row for it.
						contactInfo.setTradeType(1001);
						contactInfo.setInFriendList(true);
						contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
						contactInfo.setRelation(1);
						LocalDataManager.getInstance(getApplicationContext()).insertContactInfoNotice(contactInfo);
						mLocalDataManager.insertContactBuddy(contactInfo);
						// Keeps MainActivity's address book id set in step with the new buddy row.
						MainActivity.getAddressBookIdsSet(ContactsOperationActivity.this).add(uri);
						if (position > -1) {
							Intent intent = new Intent();
							intent.putExtra("position", position);
							setResult(Activity.RESULT_OK, intent);
						}
						
					} else if (operation == 2) {
						// 删除好友时清理本地通知、好友记录和通讯录id
						mLocalDataManager.deleteNoticeMessageByNoticeUri(uri);
						mLocalDataManager.deleteContactInfoNotice(AppContext.getCurrentUser().getUid(),uri);
						mLocalDataManager.deleteContactBuddyByUri(uri);
						MainActivity.getAddressBookIdsSet(ContactsOperationActivity.this).remove(uri);
						ChildGroupMembersActivity.IS_CHANGE_GROUP_MEMEBER = 1;
						ToastUtils.makeText(getApplicationContext(), "已删除", Toast.LENGTH_SHORT);
						// 删除一条好友关系，通知刷新通讯录
						
						Intent intent = new Intent(ContactsOperationActivity.this,AddressBookActivity.class);
						intent.putExtra("uri", uri);
						setResult(Activity.RESULT_OK,intent);
					} else if (operation == 4) { // 通过验证请求后更新自己的通讯录
						contactInfo.setRelation(1);
						contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
						mLocalDataManager.insertContactBuddy(contactInfo);
						mLocalDataManager.updateNoticeMessageNoticeType(9, uri, 1001);
						mLocalDataManager.deleteNoticeMessage(1000, uri);
						// 通过请求添加联系人，通知刷新通讯录
						MainActivity.ADDRESS_BOOK_IDS_SET = null;
					}
					// Every successful operation closes the page, and the result set above goes
					// back to the caller.
					finish();
				}

				@Override
				public void onFailure(int code, String description) {
					Log.v("operation_err：", description + code);
					// On code 1032 for an add, a "请求已发送" toast is shown and a read "等待验证" notice
					// message is stored locally. It carries attributes mi (a random UUID), nt
					// 1000, u, p and nm.
					if (code == 1032 && operation == 1) {
						ToastUtils.makeText(getApplicationContext(), "请求已发送", Toast.LENGTH_SHORT);
						contactInfo.setTradeType(1000);
						int currentUsrID = AppContext.getCurrentUser().getUid();
						contactInfo.setCurrentUsrUid(currentUsrID);
						EMMessage message = ChatMessageUtils.makeTextMessage("等待验证");
						String msgId = UUID.randomUUID().toString();
						message.setAttribute("mi", msgId);
						message.setAttribute("nt", 1000);
						message.setAttribute("u", uri);
						message.setAttribute("p", contactInfo.getHeadPath());
						message.setAttribute("nm", contactInfo.getName());
						message.setUnread(false);
						// Earlier notices of types 1000, 1001 and 1002 for this uri are removed
						// before the insert, so the new message replaces them.
						mLocalDataManager.deleteNoticeMessage(1000, uri);
						mLocalDataManager.deleteNoticeMessage(1001, uri);
						mLocalDataManager.deleteNoticeMessage(1002, uri);
						mLocalDataManager.insertChatMessage(message);
					}
					// On code 1012 the buddy row is written locally and the user sees "已经是好友"; the
					// page stays open.
					if (code == 1012) {
						mLocalDataManager.insertContactBuddy(contactInfo);
						ToastUtils.makeText(getApplicationContext(), "已经是好友", Toast.LENGTH_SHORT);
					}

				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refuses a chat with oneself. Otherwise it posts a group creation with member list "ml"
	 * holding both uris and "t" 99. On success it stores a type-1 ChatGroupInfo whose members are
	 * the contact and the current user, then opens the group chat under the contact's name.
	 */
	private void sendMsg(String hostUri,String hisUri){
		if (hostUri.equals(hisUri)) {
			ToastUtils.makeText(getApplicationContext(), "抱歉，您不能与自己对话！", Toast.LENGTH_SHORT);
		} else {
			if (!mIsSendMsg) {
				mIsSendMsg = true;
				String url = "https://app.example/exp/CreateGroup.do?v=2.2.2";
				RequestParams params = new RequestParams();
				ArrayList<String> uriList = new ArrayList<String>();
				uriList.add(hostUri);
				uriList.add(hisUri);
				JSONArray jsonArray = new JSONArray(uriList);
				params.put("ml", jsonArray);
				params.put("t", 99);
				LogUtil.i(TAG, "create group request ml jsonarray:"
						+ jsonArray.toString());
				params.setUseJsonStreamer(true);
				
				Log.v("url", url);
				Log.v("params", params.toString());
				
				try {
					GStoneHttpClient.create(true).post(this, url, params,
							new IJSONCallback() {
								@Override
								public void onSuccess(JSONObject json) {
									mIsSendMsg = false;
									// optLong gives 0 when "gi" is absent, and that value becomes
									// the group id string.
									Long groupId = json.optLong("gi");

									ChatGroupInfo chatGroup = new ChatGroupInfo();
									chatGroup.setGroupId(String.valueOf(groupId));
									chatGroup.setGroupType(1);
									chatGroup.setOwnerId(AppContext.getCurrentUser().getUri());
									chatGroup.setGroupName(name);
									
									
									ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
									MemberInfo member = new MemberInfo();
									member.setHeadPath(mHeadPath);
									member.setMid(uri);
									member.setName(name);
									member.setType(1);
									
									MemberInfo current = new MemberInfo();
									AppUser user = AppContext.getCurrentUser();
									current.setHeadPath(user.getAvatarPath());
									current.setMid(user.getUri());
									current.setName(user.getName());
									current.setType(user.getUserType());
									current.setCertifiStatus(user.getAuthStatus());
									
									
									// The contact is added before the current user; both go into
									// the group's member list and its members JSON.
									memberList.add(member);
									memberList.add(current);
									chatGroup.setAllMembers(memberList);
									chatGroup.convertMemberListToMembersJson();
									
									
										
									mLocalDataManager
											.insertChatGroup(chatGroup);
									IntentUtils.goGroupChatActivity(ContactsOperationActivity.this, String.valueOf(groupId), name, null);
								}
								
								@Override
								public void onFailure(int code,
										String description) {
									mIsSendMsg = false;
									Log.v("get_groupID_err", description + code);
								}
							});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
