/*
 * Shows an expert's profile page and, when the viewed id matches the signed-in user, lets that
 * user edit it. onCreate reads the "id" extra into eid, derives uri and editable, then sets up
 * views, the action bar, the contact button label and the share/delete popup in that order,
 * because the later steps read showDeleteActionBtn and tvOperation, which initialize sets. Each
 * onResume fetches the profile JSON and the first review. loadLawyerInfo passes the profile to the
 * basic info, honor, language and fee-pager views and also writes a buddy row to the local
 * database. Most edits (avatar, languages, fees) post one partial JSON through saveExpertInfo,
 * whose failure path reloads the profile; the free-ask switch uses its own request. Friend actions
 * go through contactsOperation, which updates local notice and buddy tables and finishes the
 * activity on success.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.DialogStyle;
import com.velvato.common.config.AppConfig;
import com.velvato.common.config.Config;
import com.velvato.common.content.PhotoPicker;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.NetCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.storage.LocalFile;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UMShare;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.common.widget.MessageDialog;
import com.velvato.exp.R;
import com.velvato.exp.adapter.LawyerServiceAdapter;
import com.velvato.exp.adapter.ReviewsAdapter;
import com.velvato.exp.config.Constant;
import com.velvato.exp.content.PhonebookMgr;
import com.velvato.exp.controller.LawyerController;
import com.velvato.exp.data.ActionItem;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.data.Fee;
import com.velvato.exp.data.ReviewInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.hx.HXNotifierManager;
import com.velvato.exp.utils.CharacterParser;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.utils.Utils;
import com.velvato.gstonechat.widget.PayStyleDialog;
import com.velvato.exp.widget.SelectPicPopupWindow;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.exp.widget.TitlePopup;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.imagepicker.PickOrTakeImageActivity;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*专家主页*/
public class LawyerActivity extends FragmentActivity implements ConsultationFragment.SavePraminfoListener, View.OnClickListener {
	/**
	 * Created anew on each owner tap on the avatar; itemsOnClick dismisses it before acting on the
	 * chosen button.
	 */
	private SelectPicPopupWindow menuWindow; //自定义的头像弹出框
	
	private LawyerActivity mActivity = this;
	
	private ViewGroup listQulification;
	private SimpleDraweeView mHeadIv;
	private ViewPager pagerService;
	private TextView tvTitle;
	private TextView tv;
	private TextView tvName;
	private TextView tvLevel;
	private EditText tvCompany;
	private EditText tvCertNO;
	private TextView tvMood;
	private TextView tvOverview;
	private TextView tvAsk;
	private TextView tvWinning;
	private TextView tvLanguage;
	/**
	 * Display names parallel to LanguageList, rebuilt by displayLawyerHonor; LanguageList holds
	 * the numeric codes, which the editor dialog changes in place, and 99 is the code tied to the
	 * last dialog entry.
	 */
	private ArrayList<String> languageStrList = new ArrayList<String>();
	private ArrayList<Integer> LanguageList = new ArrayList<Integer>();
	/**
	 * Names joined with "、", e.g. names A, B, C become "A、B、C"; stays null until a response with a
	 * non-empty "ll" array arrives, and showDialog reads its length.
	 */
	private String languageListStr = null;
	
	private ViewGroup vgReviewContainer;
	private TextView tvEmptyReview;
	private TextView itemAsk;
	private TextView itemDocument;
	private TextView itemAgency;
	private TextView itemPrivate;
	
	private View tabStrip;
	private View vBasicInfo;
	
	private LinearLayout llCall;
	private TextView tvPhoneNum;
	
	/**
	 * A quarter of the screen width in pixels, set once in initializeService; both the tab
	 * indicator width and its translation are multiples of it.
	 */
	private int itemWidth;
	
	private LawyerServiceAdapter pagerAdapter;
	
	private CustomProgressDialog dlgLoading;
	
	/**
	 * Numeric id of the profile shown; uri is always "e" followed by it and is the key used for
	 * buddy, notice, comment and share lookups.
	 */
	private int eid;
	private String uri;
	private String expName;
	private int expertType;
	
	/**
	 * True only when the signed-in user's uid equals eid; gates every editing control and hides
	 * the contact and call rows.
	 */
	private boolean editable;
	/**
	 * Guards initializeService so the pager adapter and scroll listener are created once, although
	 * the profile reloads on every resume.
	 */
	private boolean serviceInit = false;
	
	/**
	 * Local copy of the fees from the last profile load; saveServiceFee edits it and sends the
	 * whole list back.
	 */
	private ArrayList<Fee> feeList;
	
	/**
	 * True until the first onResume, so only the first profile load shows a loading indicator;
	 * refreshInfo passes its current value, which is false by then.
	 */
	private boolean isShowing = true;
	private ContactInfo contactInfo = new ContactInfo();
	/**
	 * Values compared with the "fromWhere" extra; only fromNewFriendActivity is checked, and it
	 * makes the page take its ContactInfo from the intent.
	 */
	private int fromNotify = 1;
	private int fromNewFriendActivity = 2;
	private int fromMipca = 3;
	/**
	 * From the "OperationNum" extra; 4 and 1 change the contact button's label and action, and any
	 * other value makes the button open a chat.
	 */
	private int operationNum;
	private int fromWhichPage; 						//表示来自于哪个界面 ，是从好友通知点击过来，还是进入好友聊天界面或者是从scan的扫描界面
	private boolean mIsSendMsg = false;
	TipsDialog tip;
	/**
	 * Set in initialize when a visitor views someone already in the friend list; decides whether
	 * the action bar shows the more icon with a delete item or a plain share text.
	 */
	private boolean showDeleteActionBtn = false; 	//显示删除好友的按钮
	private TitlePopup mTitlePopup;
	private UMShare umShare;
	/**
	 * company, level and introduction are cached from the profile for makeShareContent and default
	 * to empty so trim() has a value before the first load.
	 */
	private String company = "";
	private String level = "";
	private String introduction = "";
	private String phoneNumber;
	
	private InputMethodManager imm;
	
	private TextView tvOperation;
	
	/**
	 * Set by displayReviews; the reviews header opens EvaluationActivity only while it is true.
	 */
	private boolean hasReviews;
	
	private TextView goToCommentTv; 
	private LinearLayout rl_comment;
	private Button btn_comment;
	private SimpleDraweeView avator;
	private TextView nameTv;
	private TextView timeTv;
	private TextView comment_contentTv;
	private TextView watchAllComment;
	private ImageView iv_dialog;
	private TipsDialog tip_dialog;
	private Toast toast;
	private RelativeLayout mGStoneCircleRl;
	private TextView mGStoneCircleTv;
	/**
	 * Image key appended to the image host prefix for the header, shares and chat member records;
	 * set from "p" on each load and after a picker upload.
	 */
	private String mHeadPath;
	private TextView noComment;
	/**
	 * Sent as the "fromWhere" extra to the circle page, not used as a request code.
	 */
	public static final int TO_GSTONECIRCLE_REQUEST = 5;
	/**
	 * Request codes for startActivityForResult; onActivityResult also handles the literal codes
	 * 1000 to 1002 used by the crop-and-upload path.
	 */
	private static final int EDIT_BASIC_INFO_REQUEST = 1;
	private static final int EIDT_OVERVIEW_REQUEST = 2;
	private static final int EIDT_HORNOR_REQUEST = 3;
	private static final int EXP = 3;
	public final static int LAWYER_ACTIVITY_UPLOAD_HEAD_GOTO_PICK_REQUEST_CODE = 201;
	private LocalDataManager mLocalDataManager;
	private static final int LOGIN_WEB_REQUEST = 5;
	/**
	 * Set when the profile's "sts" equals 2; passed to the introduction and circle pages and
	 * written as certify status 2 or 0 for the expert in chat member records.
	 */
	private boolean mIsCertified = false;
	
	/**
	 * Defaults eid to the current uid when no "id" extra is given, so opening the page without one
	 * shows the user's own profile. The owner's own page also clears notifications of notice type
	 * 18. The init calls must keep their order: initialize finds tvOperation and sets
	 * showDeleteActionBtn, which the following three calls read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lawyer);
		
		mLocalDataManager = LocalDataManager.getInstance(getApplicationContext());
		
		eid = getIntent().getIntExtra("id", AppContext.getCurrentUser().getUid());
		uri = "e" + eid;
		
		AppUser mine = AppContext.getCurrentUser();
		if(null!=mine){
			editable = mine.getUid() == eid;
			if (editable) {
				HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 18);
			}
		}
		
		initialize();
		initializeActionBar();
		
		initContactOperationBtn();
		initTitlePopup();
	}
	
	/**
	 * Runs on every return to the page, so the profile and the first review refresh after editor
	 * screens close. The receiver registered here is removed in onPause, which keeps the two calls
	 * paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		loadLawyerInfo(isShowing);
		if(isShowing){
			isShowing = false;
		}
		
		registerRefreshNewInfoReceiver();

		getCommentList();
	}
	
	/**
	 * Item order fixes the positions: share is position 0 and delete, added only for a visitor who
	 * is a friend, is position 1. The click handler switches on those positions, and case 1 checks
	 * showDeleteActionBtn again.
	 */
	private void initTitlePopup(){
		mTitlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitlePopup.addAction(new ActionItem(this, "分    享", R.drawable.icon_share));
		if(!editable){
			if(showDeleteActionBtn){
				mTitlePopup.addAction(new ActionItem(this, "删除好友", R.drawable.icon_delete));
			}
		}
		
		mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:
					umShare = new UMShare(LawyerActivity.this,1);
					// Builds the same share as share(): head image URL, share link for type 2 and
					// this eid, text from makeShareContent, and a title made of the expert name
					// plus a fixed suffix.
					String imgUrl = "http://images.example/" + mHeadPath;
					String targetUrl = Config.getShareUrl(2, String.valueOf(eid));
					
					String shareContent = makeShareContent();

					String title = new StringBuilder(String.valueOf(expName)).append("的绿石开门名片").toString();
					umShare.setShareContent(shareContent, title, targetUrl, 
							umShare.makeUmImage(getApplicationContext(), imgUrl,"", "", "", 100.0f));
					umShare.share();
					break;
			
				case 1: if (showDeleteActionBtn) {
						deleteThisFriend();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Produces two or three lines: company and position always, the introduction only when it is
	 * non-empty. E.g. company " Firm A ", level "Partner" and an empty introduction give "单位：Firm
	 * A\n职位：Partner\n".
	 */
	private String makeShareContent() {
		StringBuilder sb = new StringBuilder();
		sb.append("单位：" + company.trim() + "\n");
		sb.append("职位：" + level.trim() + "\n");
		sb.append(Tools.isEmpty(introduction) ? "" : "简介：" + introduction.trim());
		return sb.toString();
	}
	
	/**
	 * Only opens a confirmation; deleteItemsOnClick performs the delete with contactsOperation(2,
	 * ...) when its OK button is pressed.
	 */
	private void deleteThisFriend() {
		String mStr = "确定删除该好友?";
		tip_dialog = new TipsDialog(this,R.style.PayStyleDialog, mStr, true, deleteItemsOnClick);
		tip_dialog.show();
	}
	
	/**
	 * Both right-side controls start hidden and exactly one is revealed: the share text on the
	 * owner's page or for non-friends, the more icon for friends. The icon opens mTitlePopup,
	 * which initTitlePopup creates right after this method in onCreate, before any tap can happen.
	 */
	private void initializeActionBar() {
		Log.e("DEBUG","uri = "+uri);
		Log.e("eid","eid = "+eid);
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_lawyer);
		
		View customView = bar.getCustomView();
		tvTitle = (TextView) customView.findViewById(R.id.action_title);
		if (editable) {
			tvTitle.setText(R.string.my_workingroom);
		}
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ImageView actionRight = (ImageView) customView.findViewById(R.id.action_right);
		actionRight.setImageResource(R.drawable.icon_action_more);
		tv = (TextView) customView.findViewById(R.id.action_right2);
		actionRight.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		tv.setText("分享");
		
		tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				share();
			}
		});
		
		if (editable) {
			actionRight.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		} else {
			if(showDeleteActionBtn){
				actionRight.setVisibility(View.VISIBLE);
			}else{
				tv.setVisibility(View.VISIBLE);
			}
		}
		
		actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTitlePopup.show(view);
			}
		});
	}
	
	/**
	 * Finds the views and registers this activity as their click listener. Comment entry points
	 * are hidden when the viewer's uri equals "e"+eid, that is, on one's own page. It also sets
	 * showDeleteActionBtn from Utils.checkIsFriend and starts the first avatar and review loads.
	 */
	private void initialize() {
		View basicView = findViewById(R.id.container_basic_info);
		if (editable) {
			vBasicInfo = basicView.findViewById(R.id.tvBasicInfo);
			vBasicInfo.setVisibility(View.VISIBLE);
			vBasicInfo.setOnClickListener(this);
		}
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mHeadIv = (SimpleDraweeView) basicView.findViewById(R.id.ivPhoto);
		mHeadIv.setOnClickListener(this);
		
		tvName = (TextView) basicView.findViewById(R.id.tvName);
		tvLevel = (TextView) basicView.findViewById(R.id.tvLevel);
		tvCompany = (EditText) basicView.findViewById(R.id.tvCompany);
		tvCertNO = (EditText) basicView.findViewById(R.id.tvCertNO);
		tvMood = (TextView) basicView.findViewById(R.id.tvMood);
		tvOverview = (TextView) basicView.findViewById(R.id.tvOverview);
		tvOverview.setOnClickListener(this);
		
		goToCommentTv = (TextView) findViewById(R.id.tv_goto_comment);
		goToCommentTv.setOnClickListener(this);
		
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
		
		findViewById(R.id.jump).setOnClickListener(this);
		
		String currentUserUri = AppContext.getCurrentUser().getUri();
		String senderUri = "e" + eid;
		if (currentUserUri.equals(senderUri)) {
			goToCommentTv.setVisibility(View.GONE);
			btn_comment.setVisibility(View.GONE);
			noComment.setVisibility(View.VISIBLE);
		} else {
			goToCommentTv.setVisibility(View.VISIBLE);
			btn_comment.setVisibility(View.VISIBLE);
			noComment.setVisibility(View.GONE);
		}
		
		listQulification = (ViewGroup) basicView.findViewById(R.id.container_qualification);
		
		tvAsk = (TextView) findViewById(R.id.tvAsk);
		tvAsk.setOnClickListener(this);
		tvWinning = (TextView) findViewById(R.id.tvWinning);
		tvWinning.setOnClickListener(this);
		tvLanguage = (TextView) findViewById(R.id.tvLanguage);
		tvLanguage.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvLevel.setOnClickListener(this);
		iv_dialog = (ImageView) findViewById(R.id.iv_dialog);
		
		// The payment-info icon reacts only for the owner; for visitors it is INVISIBLE, so it
		// keeps its layout space.
		if(!editable){
			iv_dialog.setVisibility(View.INVISIBLE);
		}else{
			iv_dialog.setOnClickListener(this);
		}
		
		itemAsk = (TextView) findViewById(R.id.itemAsk);
		itemAsk.setOnClickListener(this);
		itemDocument = (TextView) findViewById(R.id.itemDocument);
		itemDocument.setOnClickListener(this);
		itemAgency = (TextView) findViewById(R.id.itemAgency);
		itemAgency.setOnClickListener(this);
		itemPrivate = (TextView) findViewById(R.id.itemPrivate);
		itemPrivate.setOnClickListener(this);
		
		View vReviews = findViewById(R.id.tvReviews);
		vReviews.setOnClickListener(this);
		
		pagerService = (ViewPager) findViewById(R.id.pagerService);
		vgReviewContainer = (ViewGroup) findViewById(R.id.item_review_container);
		tvEmptyReview = (TextView) findViewById(R.id.tvEmptyReview);
		tabStrip = findViewById(R.id.indicator);
		
		feeList = new ArrayList<Fee>();
		
		tvOperation = (TextView) findViewById(R.id.contact_operation_tv);
		llCall = (LinearLayout) findViewById(R.id.contact_operation_phone_call_ll);
		tvPhoneNum = (TextView) findViewById(R.id.contact_operation_phone_call_tv);
		// The owner never sees the contact or call rows; for visitors the call row stays hidden
		// until showCallingBtn finds the number in the phonebook.
		if (editable) {
			tvOperation.setVisibility(View.GONE);
			llCall.setVisibility(View.GONE);
			showDeleteActionBtn = false;
		} else {
			tvOperation.setVisibility(View.VISIBLE);
			if(Utils.checkIsFriend(this, uri)){ //是否为好友
				showDeleteActionBtn = true;
			}
		}
		tvOperation.setOnClickListener(this);
		llCall.setOnClickListener(this);
		loadAvatar();
		loadReviews();
		
		mGStoneCircleRl = (RelativeLayout) findViewById(R.id.activity_contacts_operation_gstone_circle_rl);
		mGStoneCircleTv = (TextView) findViewById(R.id.activity_lawyer_gstone_circle_title_tv);
		if (editable) {
			mGStoneCircleTv.setText("我的绿石圈");
		}
		mGStoneCircleRl.setOnClickListener(this);
	}
	
	/**
	 * Looks the uri up in the current user's local buddy table; any row found counts as a friend.
	 */
	private Boolean checkIsfriendFromDB(){
		LocalDataManager mLocalDataManager = LocalDataManager.getInstance(this);
		ContactInfo mContactInfo = mLocalDataManager.queryContactBuddyByUri(AppContext.getCurrentUser().getUid(), uri);
		if(mContactInfo != null)
			return true;
		return false;
	}
	
	/**
	 * Must run after initialize because it labels tvOperation. A "fromWhere" equal to
	 * fromNewFriendActivity replaces the default ContactInfo with the serialized one from the
	 * intent; otherwise displayBasicInfo fills the default object later.
	 */
	private void initContactOperationBtn() {
		fromWhichPage = getIntent().getIntExtra("fromWhere", 0);
		if (fromWhichPage == fromNewFriendActivity) {
			contactInfo = (ContactInfo) getIntent().getSerializableExtra("ContactInfo");
		}
		operationNum = getIntent().getIntExtra("OperationNum", 0);
		if (operationNum == 4 || operationNum == 1) {
			tvOperation.setText(operationNum == 4 ? R.string.pass_invite : R.string.add_to_contacts);
		}
	}
	
	/**
	 * Shows the call row only for another user whose number matches a phonebook number exactly by
	 * String.equals; a difference in spaces or country prefix keeps it hidden. The loop checks
	 * every entry even after a match.
	 */
	private void showCallingBtn(String phoneNumber){		
		if(eid != AppContext.getCurrentUser().getUid()){
			ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
			PhonebookMgr.getPhonebookMobile(this, contacts);
			boolean is_phone_contact = false;
			for(ContactInfo ci:contacts){
				if(ci.getPhoneNumber().equals(phoneNumber)){
					is_phone_contact = true;
				}
			}
			if(is_phone_contact){
				tvPhoneNum.setText(phoneNumber);
				llCall.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches this uri's review list and shows only the entry at index 0 plus the total count.
	 * E.g. an "rl" array of 3 entries shows the first one and "(3份)" on the view-all link. With an
	 * empty array the summary row hides, and the comment button shows only for visitors.
	 */
	private void getCommentList() {
		if(!Tools.isConnection(getApplicationContext())){
			ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
			return;
		}
			// Shadows the uri field with the same value.
			String uri = "e" + eid;
			String url = Config.getEachotherReviewsUrl()+"&uri="+ uri;
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			try {
				client.get(this, url, new IJSONCallback() {
					
					@Override
					public void onSuccess(JSONObject json) {
						Log.v("LXC", json.toString());
						try {
							JSONObject obj = json.getJSONObject("r");
							int count = obj.getJSONArray("rl").length();
							if (count <= 0) {
								if (editable) {
									noComment.setVisibility(View.VISIBLE);
								} 
								rl_comment.setVisibility(View.GONE);
								String currentUserUri = AppContext.getCurrentUser().getUri();
								String senderUri = "e" + eid;
								if (!currentUserUri.equals(senderUri)) {
									btn_comment.setVisibility(View.VISIBLE);
								} else {
									btn_comment.setVisibility(View.GONE);
								}
							} else {
								noComment.setVisibility(View.GONE);
								rl_comment.setVisibility(View.VISIBLE);
								btn_comment.setVisibility(View.GONE);
								JSONObject jsonObj = (JSONObject) obj.getJSONArray("rl").get(0);//从第0条点评开始取值
								long timestap = jsonObj.getLong("ts");//评论时间戳
								
								String uri = jsonObj.getString("uri");
								String name = jsonObj.optString("nm");//点评者姓名
							
								int rid = jsonObj.getInt("rid");
								String comment_content = jsonObj.getString("c");//点评内容
								
								// The certified badge is reset before each render and shown only
								// when the review has "sts" equal to 2.
								findViewById(R.id.add_certify2_fl).setVisibility(View.GONE);
								if (jsonObj.has("sts")) {
									if (jsonObj.optInt("sts") == 2) {//判断绿石认证
										findViewById(R.id.add_certify2_fl).setVisibility(View.VISIBLE);
									} else {
										findViewById(R.id.add_certify2_fl).setVisibility(View.GONE);
									}
								}
								avator.setImageURI(GstoneUtil.getHeadUri(jsonObj.optString("p")));
								nameTv.setText(name);
								// The timestamp goes to Util.getStandardDate as a string for
								// formatting.
								String time = Util.getStandardDate(String.valueOf(timestap));
								timeTv.setText(time);
								comment_contentTv.setText(comment_content);
								watchAllComment.setText("查看所有点评(" + count + "份)");//点评总数
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// The toast shows the text mapped from the error code, not the server's
					// description.
					@Override
					public void onFailure(int code, String description) {
						ToastUtils.makeText(getApplicationContext(),Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
					}
				}, true);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Called on each profile load but does its work only the first time. On a 1080 px wide screen
	 * itemWidth is 270, and while the user scrolls halfway from page 1 toward page 2 the strip
	 * moves to (1 + 0.5) × 270 = 405 px. An offscreen limit of 3 keeps up to three pages on each
	 * side of the current one alive.
	 */
	private void initializeService() {
		if (!serviceInit) {
			serviceInit = true;
			
			DisplayMetrics metric = getResources().getDisplayMetrics();
			int width = metric.widthPixels; 	// 屏幕宽度（像素）
			itemWidth = width / 4;
			
			pagerService.setOffscreenPageLimit(3);
			pagerService.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
				}
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					float tranX = (position + positionOffset) * itemWidth;
					tabStrip.setTranslationX(tranX);					
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			pagerAdapter = new LawyerServiceAdapter(getSupportFragmentManager());
			pagerService.setAdapter(pagerAdapter);
			
			tabStrip.getLayoutParams().width = itemWidth;
		}
	}
	
	/**
	 * Sets the indicator directly instead of waiting for scroll callbacks: index 2 puts it at 2 ×
	 * itemWidth, so 540 px when itemWidth is 270. Before initializeService runs, itemWidth is 0
	 * and the strip stays at 0.
	 */
	private void chagePager(int index) {
		int tranX = itemWidth * index;
		pagerService.setCurrentItem(index);
		tabStrip.setTranslationX(tranX);
	}
	
	/**
	 * Prefixes mHeadPath with the image host. initialize calls it before any profile has loaded,
	 * and displayBasicInfo calls it again after setting mHeadPath.
	 */
	private void loadAvatar(){
		mHeadIv.setImageURI(Uri.parse("http://images.example/" + mHeadPath));
	}
	
	/**
	 * Treats a response without the key "t" as a missing expert: it hides the share text, shows a
	 * toast and keeps the page's previous content. Otherwise displayLawyerInfo renders the
	 * response and "sts" toggles the certified badge; an exception while building the request is
	 * only logged.
	 */
	private void loadLawyerInfo(boolean showLoading) {
		if(!Tools.isConnection(getApplicationContext())){
			ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
			return;
		}
		try {
			String url = Config.getExpertInfoUrl(eid);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback(){
				@Override
				public void onSuccess(JSONObject json) {
					Log.v("lawyer_info", json.toString());
					if(json.has("t")) {
						displayLawyerInfo(json);
						if (json.has("sts") && json.optInt("sts") == 2) { //绿石认证标志
							mIsCertified = true;
							findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.add_certify_fl).setVisibility(View.INVISIBLE);
						}
					} else {
						if(tv != null){
							tv.setVisibility(View.GONE);
						}
						ToastUtils.makeText(LawyerActivity.this , "该专家不存在",Toast.LENGTH_SHORT);
					}
				}
				
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(LawyerActivity.this, description, Toast.LENGTH_SHORT);
				}
			}, showLoading);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * LawyerController.getReviews both returns a list and reports one through the callback, and
	 * both results go to displayReviews. displayReviews clears the container first, so a second
	 * call replaces the shown review and does not add a copy.
	 */
	private void loadReviews() {
		try {
			if(!Tools.isConnection(getApplicationContext())){
				ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
				return;
			}
			
			LawyerController biz = new LawyerController();
			List<ReviewInfo> reviews = biz.getReviews(this, eid, new NetCallback<List<ReviewInfo>>() {
				@Override
				public void onSuccess(List<ReviewInfo> reviews) {
					System.out.println("reviews=" + reviews);
					displayReviews(reviews);
				}
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(LawyerActivity.this, description, Toast.LENGTH_SHORT);
				}
			});
			System.out.println("reviews=" +reviews);
			displayReviews(reviews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order matters: displayBasicInfo sets mHeadPath and contactInfo before
	 * updateBuddyInfoInDB copies them, and initializeService creates pagerAdapter before
	 * displayService updates it. An expert type of 2 relabels two of the service tabs. Any
	 * exception skips the remaining steps and is only logged.
	 */
	private void displayLawyerInfo(JSONObject json) {
		if (json != null) {
			try {
				if (json.has("t")) {
					expertType = json.optInt("t");
					if (contactInfo != null) {
						contactInfo.setType(expertType);
					}
					if (expertType == 2) {
						itemDocument.setText("业务委托");
						itemPrivate.setText("财税顾问");
					}
				}
				
				displayBasicInfo(json);
				displayLawyerHonor(json);
				
				JSONArray feeArr = null;
				if (json.has("f")) {
					feeArr = json.getJSONArray("f");
				}
				initializeService();
				displayService(feeArr);
				
				//update buddy info local db
				updateBuddyInfoInDB(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the row on the calling thread and hands it to the Constant.poolDB executor, so the
	 * database write runs off the UI thread; contentValues is final so the Runnable can capture
	 * it. The sort letter is the first letter of the name's pinyin, upper-cased: "zhang" gives
	 * "Z", a pinyin that starts with a digit or symbol gives "#", and an empty pinyin leaves an
	 * empty string.
	 */
	private void updateBuddyInfoInDB(JSONObject json){
		final ContentValues contentValues = new ContentValues();
		contentValues.put("current_uid", AppContext.getCurrentUser().getUid());
		contentValues.put("name", json.optString("n"));
		contentValues.put("head_path", mHeadPath);
		contentValues.put("certify", json.optInt("sts"));
		contentValues.put("relation", 1);
		contentValues.put("type", json.optInt("t", 0));
		
		String pinyin = CharacterParser.getInstance().converterToPinYin(json.optString("n"));
        String sortString = "";
        if(!TextUtils.isEmpty(pinyin)){
	        sortString = pinyin.substring(0,1).toUpperCase(Locale.getDefault());
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
			} else{
				sortString = "#";
			}
        }
        contentValues.put("sort_Letter", sortString);
		
		Constant.poolDB.execute(new Runnable() {
			@Override
			public void run() {
				LocalDataManager localDataManager = LocalDataManager.getInstance(LawyerActivity.this);
				localDataManager.upadeContactBuddyByUri(AppContext.getCurrentUser().getUid(), uri, contentValues);
			}
		});
	}
	

	/**
	 * Stores the name, company, level, introduction and head path in fields that sharing, chat and
	 * the pages opened from here use later, fills contactInfo for friend operations, then fills
	 * the views. A "phoneNum" intent extra takes precedence over the server's "m" field, and an
	 * empty result skips the phonebook check. Only visitors see the expert's name in the title;
	 * the owner keeps the title set in initializeActionBar.
	 */
	private void displayBasicInfo(JSONObject json) {
		try {
			String name = json.optString("n");			
			expName = name;
			int type = json.optInt("t");
			level = json.optString("g", "");
			company = json.optString("cn", "");
			String certNO = json.optString("ln");
			String mood = json.optString("s");
			String overview = json.optString("ed", "");
			mHeadPath = json.optString("p");
			introduction = overview;
			
			phoneNumber = getIntent().getStringExtra("phoneNum");
			if(TextUtils.isEmpty(phoneNumber)){
				phoneNumber = json.optString("m","");
			}
			if(!"".equals(phoneNumber)){
				showCallingBtn(phoneNumber);
			}
			
			contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
			contactInfo.setUsr_uri(uri);
			contactInfo.setName(name);
			contactInfo.setType(type);
			contactInfo.setHeadPath(mHeadPath);
			
			if(!editable) {
				tvTitle.setText(String.format("%1$s%2$s", name, getString(R.string.workingroom)));
			}
			tvName.setText(name);
			tvLevel.setText(level);
			tvCompany.setText(company);
			tvCertNO.setText(getString(R.string.certificate_format, certNO));
			tvMood.setText(mood);
			tvOverview.setText(overview);
			
			JSONArray ql = null;
			if (json.has("ql"))
				ql = json.getJSONArray("ql");
			
			loadAvatar();
			displayQualification(ql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always clears the list first, so a null or empty array leaves no items and every load
	 * rebuilds the list.
	 */
	private void displayQualification(JSONArray arr) {
		listQulification.removeAllViews();
		if (arr == null) {
			listQulification.removeAllViews();
		} else {
			try {
				for (int i = 0; i < arr.length(); i++) {
					String text = arr.getString(i);
					loadQualificationItem(i, text);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reuses the child at the given index when one exists, otherwise inflates and appends a row.
	 * Because displayQualification clears the list beforehand, each call arrives with the child
	 * count equal to index and inflates a row.
	 */
	private void loadQualificationItem(int index, String text) {
		View v = null;
		if (index > -1 && listQulification.getChildCount() > index) {
			v = listQulification.getChildAt(index);
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			v = inflater.inflate(R.layout.list_item_qualification_front, listQulification, false);
			listQulification.addView(v);
		}
		TextView tvName = (TextView) v.findViewById(R.id.item_name);
		tvName.setText(text);
	}
	

	/**
	 * Applies the JSON returned by SelfInfoActivity: it renames the signed-in user and saves that
	 * user, then refreshes the header views and qualifications. Missing keys become empty strings
	 * through optString.
	 */
	private void updateBasicInfo(JSONObject json) {
		String name = json.optString("n");
		String level = json.optString("g");
		String company = json.optString("cn");
		String certNO = json.optString("ln");
		String mood = json.optString("s");
		
		AppUser mine = AppContext.getCurrentUser();
		mine.setName(name);
		AppContext.saveCurrentUser(this);
		mine = AppContext.getCurrentUser();
		
		tvName.setText(name);
		tvLevel.setText(level);
		tvCompany.setText(company);
		tvCertNO.setText(getString(R.string.certificate_format, certNO));
		tvMood.setText(mood);
		
		JSONArray ql = null;
		if (json.has("ql")) {
			try {
				ql = json.getJSONArray("ql");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		displayQualification(ql);
	}

	/**
	 * Uses view selection as the on/off marker: free ask when "ft" is 1, honors when "h" is a
	 * non-empty array, languages when "ll" is a non-empty array. Both language lists are cleared
	 * first so repeated loads do not append duplicates; Util.getLanguageString turns codes into
	 * names.
	 */
	private void displayLawyerHonor(JSONObject json) {
		try {
			
           int greenAsk  = json.optInt("ft");//是否提供免费咨询
			boolean hasHonor = json.has("h") && json.optJSONArray("h").length() > 0;
			boolean hasLanguage = json.has("ll");
			
			tvAsk.setSelected(1 == greenAsk);
			tvWinning.setSelected(hasHonor);
			
			LanguageList.clear();
			languageStrList.clear();
			if (!hasLanguage) {
				tvLanguage.setSelected(false);
			} else {
				//获取json语言对象
				
				JSONArray ja = json.getJSONArray("ll");
                if (ja.length() == 0) {
					tvLanguage.setSelected(false);
				} else {
					tvLanguage.setSelected(true);				
				}
                if (tvLanguage.isSelected()) {
					for (int i = 0; i < ja.length(); i++) {
						LanguageList.add(Integer.valueOf(ja.getInt(i)));
						languageStrList.add(Util.getLanguageString(ja.getInt(i)));
					}
					if (languageStrList.size()>0) {

						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < languageStrList.size(); i++) 
						{
							builder.append(languageStrList.get(i));
							if (i < languageStrList.size() - 1) {
								builder.append("、");
							}
						}
			
						languageListStr = builder.toString();
					}
				}
				
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * A null array leaves feeList and the pager unchanged; an empty array clears feeList and sends
	 * the empty list to the adapter. Each price goes through toString and Float.parseFloat, so
	 * both 100 and "99.5" parse; a fee object without "p" throws, and the catch skips the adapter
	 * update for that load.
	 */
	private void displayService(JSONArray feeArr) {
		if (feeArr != null) {
			try {
				//先清空list
				feeList.clear();
				if (feeArr.length() > 0) {				
					for (int i = 0; i < feeArr.length(); i++) {
						JSONObject object = feeArr.getJSONObject(i);
						Fee fee = new Fee();
						fee.setFee_name(object.optString("fn"));
						fee.setPrice(Float.parseFloat(object.opt("p").toString()));//将价格解析为float类型
						feeList.add(fee);

					}
				}
				pagerAdapter.updateDate(feeList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders only the first review, taking ReviewsAdapter.getView for position 0 as a standalone
	 * row; a null or empty list shows the empty-state text and clears hasReviews.
	 */
	private void displayReviews(List<ReviewInfo> reviews) {
		vgReviewContainer.removeAllViews();
		if (reviews != null && reviews.size() != 0) {
			hasReviews = true;
			tvEmptyReview.setVisibility(View.GONE);
			
			ReviewsAdapter adapter = new ReviewsAdapter(this, reviews);
			View v = adapter.getView(0, null, vgReviewContainer);
			vgReviewContainer.addView(v);
		} else {
			hasReviews = false;
			tvEmptyReview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Passes the id under "ei", the key the honor and introduction pages also receive;
	 * SelfInfoActivity gets it under "eid".
	 */
	private void goActivity(Class<?> target) {
		Intent intent = new Intent(this, target);
		intent.putExtra("ei", eid);
		startActivity(intent);

	}
	
	private void goSelfInfoActivity(){
		Intent intent = new Intent(this,SelfInfoActivity.class);
		intent.putExtra("eid", eid);
		startActivityForResult(intent, EDIT_BASIC_INFO_REQUEST);
	}
	
	private void goHonorActivity(){
		Intent intent = new Intent(this,MyAwardsActivity.class);
		intent.putExtra("ei", eid);
		startActivityForResult(intent, EIDT_HORNOR_REQUEST);
	}
	
	/**
	 * The "text" from its RESULT_OK data replaces the overview text in onActivityResult.
	 */
	private void goIntroduceActivity(){
		Intent intent = new Intent(this,IntroductionActivity.class);
		intent.putExtra("ei", eid);
		intent.putExtra("head_path", mHeadPath);
		intent.putExtra("is_certified", mIsCertified);
		
		startActivityForResult(intent, EIDT_OVERVIEW_REQUEST);
	}

	/**
	 * 保存头像
	 */
	private void saveMyPhoto() {
		// Uploads the cropped photo from PhotoPicker's cache; this path runs from request 1002
		// after the crop step and shows no progress dialog.
		Uri imgUri = PhotoPicker.getCacheRectPhotoUri(this);
		// get current user
		AppUser eu = AppContext.getCurrentUser();
		// upload expert avatar to oss
		AvatarLoader avatarLoader = new AvatarLoader();
		
		try {
			// Names the upload after the file's MD5 plus ".png", so uploading the same image again
			// produces the same name.
			String filename = LocalFile.getFileMD5(this, imgUri) + ".png";
			avatarLoader.uploadAvatar(this, imgUri, filename, new IBitmapCallback(){

				@Override
				public void OnSuccess(final String objectKey, Bitmap bmp) {
					// Moves the upload callback onto the UI thread before any view is touched.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								//save head image to user service
								JSONObject json = new JSONObject();
								json.put("p", objectKey);
								// Only the new image key is posted; saveExpertInfo sends partial
								// profile JSON.
								saveExpertInfo(json, false);
								mHeadIv.setImageURI(Uri.parse("http://images.example/" + objectKey));
								
								AppUser eu = AppContext.getCurrentUser();
								eu.setAvatarPath(objectKey);
								AppContext.saveCurrentUser(getApplicationContext());
								
								// Sets the "user_update_info" app setting to true once the local
								// user has been saved.
								AppConfig.setAppSettingBoolean(LawyerActivity.this, "user_update_info", true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void OnFailure(String objectKey) {
				}
			});
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e)  {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the file path returned by PickOrTakeImageActivity. The progress dialog is created
	 * lazily, shown once, and dismissed on every exit: success, upload failure, or an exception
	 * while starting the upload. On success mHeadPath also takes the new key, so later shares and
	 * chat records use it.
	 */
	private void saveMyPhoto(String path) {
		if (dlgLoading == null) {
			dlgLoading = new CustomProgressDialog(mActivity,"");
		}
		if (!dlgLoading.isShowing()) {
			dlgLoading.show();
		}
		Uri imgUri = Uri.fromFile(new File(path));
		AppUser eu = AppContext.getCurrentUser();
		AvatarLoader avatarLoader = new AvatarLoader();
		
		try {
			String filename = LocalFile.getFileMD5(this, imgUri) + ".png";
			avatarLoader.uploadAvatar(this, imgUri, filename, new IBitmapCallback(){
				@Override
				public void OnSuccess(final String objectKey, Bitmap bmp) {
					runOnUiThread(new Runnable() {
						public void run() {
							if(dlgLoading != null)
								dlgLoading.dismiss();
							try {
								//save head image to user service
								JSONObject json = new JSONObject();
								json.put("p", objectKey);
								saveExpertInfo(json, false);
								mHeadIv.setImageURI(Uri.parse("http://images.example/" + objectKey));
								mHeadPath = objectKey;
								
								AppUser eu = AppContext.getCurrentUser();
								eu.setAvatarPath(objectKey);
								AppContext.saveCurrentUser(getApplicationContext());
								
								AppConfig.setAppSettingBoolean(LawyerActivity.this, "user_update_info", true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});					
				}

				@Override
				public void OnFailure(String objectKey) {
					runOnUiThread(new Runnable() {
						public void run() {
							if(dlgLoading != null)
								dlgLoading.dismiss();
						}
					});	
				}
			});
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					if(dlgLoading != null)
						dlgLoading.dismiss();
				}
			});	
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Posts partial profile JSON to the edit endpoint. Success is silent; on failure it shows the
	 * mapped error and reloads the profile without a spinner, so views changed before the server
	 * replied return to the stored values.
	 */
	private void saveExpertInfo(JSONObject json, boolean showLoading) {
		try {
			String url = Config.getEditExpertInfoUrl();
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(this, url, json, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
				}
				
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
					loadLawyerInfo(false);
				}
			}, showLoading);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Merges one changed fee into feeList by name, then posts the whole list under "f". A price of
	 * 0 or -1 removes an existing entry, any other price replaces it, and an unknown name is added
	 * only when its price is above 0. E.g. with feeList [A:100], fee A:0 empties the list and
	 * posts "f": [], while fee B:50 posts [A:100, B:50].
	 */
	private void saveServiceFee(Fee fee) {
		try {
			JSONObject json = new JSONObject();
			int index = -1;
			for (int i = 0; i < feeList.size(); i++) {
				Fee feeItem = feeList.get(i);
				if (feeItem.getFee_name().equals(fee.getFee_name())) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				if (-1 == fee.getPrice() || 0 == fee.getPrice()) {
					feeList.remove(index);
				} else {
					feeList.get(index).setPrice(fee.getPrice());
				}
			} else {
				if (fee.getPrice() > 0) {
					feeList.add(fee);
				}
			}
			
			JSONArray arr = new JSONArray();
			for (Fee feeItem : feeList) {
				JSONObject feeObj = new JSONObject();
				feeObj.put("fn", feeItem.getFee_name());
				feeObj.put("p", feeItem.getPrice());
				arr.put(feeObj);
			}
			json.put("f", arr);
			
			saveExpertInfo(json, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Visitors get an information dialog: if the expert offers free asks it has OK and Cancel, and
	 * OK opens a chat through HttpUtility.getGroupDataAndChat; otherwise it has only OK, which
	 * just closes it. The owner gets a confirm dialog whose title and message follow the current
	 * state, and confirming calls IsTelephone with the opposite state.
	 */
	private void switchFreeAsk(){
       final int isOpen ;
        if (tvAsk.isSelected()) {
			isOpen = 1;
		}else{
			isOpen =0;
		}

		if(!editable){
			String message;
			if(tvAsk.isSelected())
				message = "提供初步咨询";
			else
				message = "未开通初步问询" ;
			final String s = message;
		final MessageDialog dialog = new MessageDialog(DialogStyle.OK_CANCEL);
		dialog.setDialogStyle(tvAsk.isSelected() ? DialogStyle.OK_CANCEL : DialogStyle.OK);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setOnOKClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The message text carries the state here: it contains this phrase only when free
				// asks were off as the dialog opened.
				if(s.contains("未开通")){
					return;
				}
				HttpUtility.getGroupDataAndChat(
						LawyerActivity.this, AppContext.getCurrentUser().getUri(),contactInfo.getUsr_uri(), null, contactInfo);
			}
		});
		dialog.show(getFragmentManager(), null);
		}else{
			MessageDialog dialog = new MessageDialog();
			dialog.setTitle(1 == isOpen ? R.string.ask_off : R.string.ask_on);
			dialog.setMessage(1 == isOpen ? R.string.ask_off_alert : R.string.ask_on_alert);
			dialog.setOnOKClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the selection at click time: 1 turns the option on and 0 turns it off.
					int open = tvAsk.isSelected() ? 0 : 1;
					IsTelephone(open);
				}
			});
			dialog.show(getFragmentManager(), null);
		}
}
	/**
	 * Posts "ft" as 1 or 0 and changes tvAsk's selection only after the server accepts it, so on
	 * failure the view keeps its old state and an error toast appears.
	 */
	private void IsTelephone(final int open) {
		try {
			String url = Config.getExpertSetUrl();
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			RequestParams params = new RequestParams();
			params.put("ft", open);
            
			client.post(this, url, params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					boolean isOpen = 1 == open;
					tvAsk.setSelected(isOpen);
					if(toast != null){
						toast.cancel();
					}
			
				}
				
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_LONG);
				}
			}, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a picture and a message with a button that closes the dialog. The colored span starts
	 * at character 5 and runs for languageListStr's length, matching the caller's text of a
	 * five-character prefix, the joined names, then a suffix; names 5 characters long color
	 * characters 5 to 10.
	 */
	private void showDialog(int src,String text) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.lawyer_homepage_dialog, null);// 获取自定义布局
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Button button = (Button) view.findViewById(R.id.lawyer_homepage_dialog_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ImageView imageView = (ImageView) view.findViewById(R.id.lawyer_homepage_dialog_imageview);
		imageView.setBackgroundResource(src);
		TextView textView = (TextView) view.findViewById(R.id.lawyer_homepage_dialog_tv);
		SpannableStringBuilder style = new SpannableStringBuilder(text); 
	    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gstone_text_2_color)), 5, 5+languageListStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(style);
	}
	/**
	 * Same layout as showDialog but plain text with no span, so it does not read languageListStr.
	 */
	private void showDialog1(int src,String text) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.lawyer_homepage_dialog, null);// 获取自定义布局
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Button button = (Button) view.findViewById(R.id.lawyer_homepage_dialog_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ImageView imageView = (ImageView) view.findViewById(R.id.lawyer_homepage_dialog_imageview);
		imageView.setBackgroundResource(src);
		TextView textView = (TextView) view.findViewById(R.id.lawyer_homepage_dialog_tv);
		textView.setText(text);
	}
	/**
	 * For the owner, shows a multi-choice list in which entry i stands for code i + 1, except the
	 * last entry, which stands for code 99. E.g. with five entries and LanguageList [2, 99],
	 * entries 1 and 4 start checked. Each tick changes LanguageList directly; OK sorts it, updates
	 * tvLanguage and saves "ll", and Cancel sends nothing. Visitors get a read-only dialog
	 * instead.
	 */
	private void showLanguageDialog() {
		if (editable) {
			final	String mLanguage[] = getResources().getStringArray(R.array.language);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建构造器
			builder.setTitle("请选择您可工作的外语");
			final boolean[] checkedItem = new boolean[mLanguage.length];
			for (int i = 0; i < checkedItem.length; i++) {
				checkedItem[i] =false;
				for (int j = 0; j < LanguageList.size(); j++) {
					if (i==checkedItem.length-1&&LanguageList.get(j)==99) {
						checkedItem[i] =true;
					}
					if (i==LanguageList.get(j)-1) {

						checkedItem[i] =true;
						break;
					}
				}

			}
			builder.setMultiChoiceItems(mLanguage, checkedItem,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							// Turns the row into a code: row 4 of 5 gives 5, which equals the
							// array length and is stored as 99.
							int whichChecked = which+1;
							if (isChecked) {
								if (whichChecked==mLanguage.length) {
									LanguageList.add(99);
								}	else {
									
									LanguageList.add(whichChecked);
								}
								
							} else {
								// Removes one occurrence of the code; indexOf finds its position
								// first, so List.remove(int) removes by position and never treats
								// the code itself as an index.
								if (whichChecked==mLanguage.length&& LanguageList.contains(99)) {

									LanguageList.remove(LanguageList.indexOf(99));
								}else {
									if (LanguageList.contains(whichChecked)) {

										LanguageList.remove(LanguageList.indexOf(whichChecked));
									}
								}
								
							}
						}
					})
              .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.v("您所选择的语言", LanguageList.toString());
					if (LanguageList.size() != 0) {

						tvLanguage.setSelected(true);
					} else {

						tvLanguage.setSelected(false);
					}
					// Sorting sends codes in ascending order, so 99 always comes last.
					Collections.sort(LanguageList);
					try {
						JSONObject json = new JSONObject();
						JSONArray arr = new JSONArray();
						if (LanguageList.size() >0) {
							for(int i = 0 ; i< LanguageList.size();i++){
								arr.put(LanguageList.get(i));
							}
						}
					  json.put("ll", arr);
					  saveExpertInfo(json, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton("取消",null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Dialog buttons exist only after show(), so the styling comes after it.
		Button btpositiv = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		 btpositiv.setTextColor(0xFF43B0E2);
		btpositiv.setTextSize(18);
		Button btnegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xFF43B0E2);
		btnegative.setTextSize(18);
		} 
		else {

			// Visitors see the joined language names when the selection marker is on, or a notice
			// that none is set.
			if (tvLanguage.isSelected()) {
				showDialog(R.drawable.lhp_free_call_yes, ("能熟练使用" + languageListStr + "工作"));
			}else {
				showDialog1(R.drawable.lhp_free_call_no,("尚未设置其它语言！"));
			}

		}

	}
	/**
	 * Listener callbacks for ConsultationFragment.SavePraminfoListener: they expose the owner flag
	 * and expert type, and onFeeChanged passes a fee edit to saveServiceFee.
	 */
	@Override
	public boolean getIsEditable() {
		return editable;
	}
	@Override
	public void OnEditPranminfo() {
	}
	@Override
	public void onFeeChanged(Fee fee) {
		saveServiceFee(fee);
	}

	@Override
	public int getExpType() {
		return expertType;
	}
	/**
	 * click event
	 */
	@Override
	public void onClick(View v){
		// Handles the clicks of all views registered in initialize. The contact button follows
		// operationNum: 4 runs contactsOperation(4, ...), 1 opens the request dialog, and any
		// other value opens a chat and records the expert locally as a friend. The edit entries
		// check eid against the current uid again, and the reviews header acts only when
		// hasReviews is set.
		switch (v.getId()) {
			case R.id.activity_contacts_operation_gstone_circle_rl:
				Intent circleIntent = new Intent(this,MyVelvaToCircleActivity.class);
				circleIntent.putExtra("fromWhere", TO_GSTONECIRCLE_REQUEST);
				circleIntent.putExtra("uri", uri);
				circleIntent.putExtra("head_path", mHeadPath);
				circleIntent.putExtra("is_certified", mIsCertified);
				circleIntent.putExtra("name", expName);
				startActivity(circleIntent);
				break;
		case R.id.tv_goto_comment:
		case R.id.btn_comment:
			Intent it = new Intent(this, ReviewsPageActivity.class);
			it.putExtra("name", expName);
			it.putExtra("uri", "e" + eid);
			startActivity(it);
			break;
		case R.id.tv_watch_all_comment://查看所有点评
			Intent intent = new Intent(this, ReviewsListActivity.class);
			intent.putExtra("name", expName);
			intent.putExtra("uri", "e" + eid);
			startActivity(intent);
			break;
		case R.id.contact_operation_tv:
			if (operationNum == 4) {
				contactsOperation(4, expertType, uri, "");
			} else if (operationNum == 1) {
				showAddFriendDialog();
			} else if (Tools.isConnection(getApplicationContext())) {
				HttpUtility.getGroupDataAndChat(LawyerActivity.this, 
						AppContext.getCurrentUser().getUri(),contactInfo.getUsr_uri(), null, contactInfo);
				// Runs right after the chat request starts, without waiting for its result.
				insertFriendToDB();
			} else {
				ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
			}
			break; 
		case R.id.contact_operation_phone_call_ll: gotoCallPhtone(phoneNumber); break;	
			
		case R.id.tvName: 			
		case R.id.tvLevel: 		
		case R.id.tvBasicInfo:
			 if (eid == AppContext.getCurrentUser().getUid()) { //只处理自己
						goSelfInfoActivity();
                 } break;
		case R.id.jump:
			if(eid==AppContext.getCurrentUser().getUid()){
				goSelfInfoActivity();
			}break;
				// An owner's tap opens the picture popup; a visitor's tap opens the avatar viewer.
				case R.id.ivPhoto:
					if(editable){
						menuWindow = new SelectPicPopupWindow(this,itemsOnClick);
						menuWindow.showAtLocation(v, Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
					}else{
						IntentUtils.goAvatarPhotoViewerActivity(this, 0, mHeadPath);
					}
					break;
		case R.id.tvAsk: switchFreeAsk(); break;
		case R.id.tvWinning: goHonorActivity(); break;
		case R.id.tvLanguage:showLanguageDialog(); break;
		case R.id.tvOverview: goIntroduceActivity(); break;
		case R.id.iv_dialog: 
			String str = "客户点击您所设置的服务和价格可完成支付，随后打开与您的对话框。在咨询对话页面中，您也可以随时开具收费窗口，请客户完成线上支付或签订有关业务委托协议。";
			PayStyleDialog dialog = new PayStyleDialog(this, R.style.PayStyleDialog ,str , false);
			dialog.show();
			break;
		case R.id.itemAsk: chagePager(0); break;
		case R.id.itemDocument: chagePager(1); break;
		case R.id.itemAgency: chagePager(2); break;
		case R.id.itemPrivate: chagePager(3); break;
		
		case R.id.tvReviews: if (hasReviews) goActivity(EvaluationActivity.class); break;
		default: break;
		}		
	}
	
	/**
	 * Makes the local tables show a friend relation for uri: it calls updateContactInfoNotice with
	 * 9 and 1002 when no type-9 notice exists, deletes a type-1000 notice if one is present, and
	 * inserts contactInfo only when no buddy row exists, so repeated taps add no duplicate rows.
	 */
	private void insertFriendToDB() {
		int userid = AppContext.getCurrentUser().getUid();
		LocalDataManager localDataManager = LocalDataManager.getInstance(this);
		//插入关系
		if(localDataManager.queryContactInfoNotice(userid, uri, 9).size()==0){
			localDataManager.updateContactInfoNotice(userid, uri, 9, 1002);
		}
		if(localDataManager.queryContactInfoNotice(userid, uri, 1000).size()!=0){
			localDataManager.deleteContactInfoNotice(userid, uri, 1000);
		}
		
		if(localDataManager.queryContactBuddyByUri(userid, uri) == null){
			localDataManager.insertContactBuddy(contactInfo);
		}		
	}
	
	/**
	 * Requires SysUtils.getSIMStateCheck to pass. The confirm dialog's OK starts an ACTION_CALL
	 * intent, which dials at once without opening the dialer and needs the CALL_PHONE permission.
	 */
	private void gotoCallPhtone(String phoneNumber) {
		if(SysUtils.getSIMStateCheck(this)){
			tip = new TipsDialog(this,R.style.PayStyleDialog, phoneNumber, true, new IonClickListener(phoneNumber));
			tip.show();
		} else{
			ToastUtils.makeText(this, "请装上sim卡!");
		}
	}
	
	/**
	 * Holds the number captured when the dialog was built, so later changes to phoneNumber do not
	 * affect a dialog already open.
	 */
	private class IonClickListener implements View.OnClickListener{
		String phoneNum ;
		public IonClickListener(String phoneNum) {
			this.phoneNum = phoneNum;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btn_tip_cancle:
					tip.dismiss();
					break;
				case R.id.btn_tip_ok:
					Intent intent =  new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
					startActivity(intent);
					tip.dismiss();
					break;
			}
		}
	}
	
	/**
	 * Deletes a message by id from the conversation named "admin"; a missing conversation is
	 * ignored and errors are only logged.
	 */
	private void removeNotification(String msgID) {
		try {
			EMConversation conv = EMChatManager.getInstance().getConversation("admin");
			if (conv != null) {
				conv.removeMessage(msgID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Reuses a dialog layout with its remark field made visible; OK sends the remark text, which
	 * may be empty, as the request message to contactsOperation(1, ...).
	 */
	private void showAddFriendDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_del_doc, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText  ReMark = (EditText) view.findViewById(R.id.et_reMarkName);
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("需要发送验证申请，等待通过");
		ReMark.setHint("请求添加你为好友");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String reMarkName = ReMark.getText().toString();
				contactsOperation(1, expertType, uri, reMarkName);
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Confirm handler for deleteThisFriend; the network is checked when OK is pressed, not when
	 * the dialog opens.
	 */
	private View.OnClickListener deleteItemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_tip_cancle:
				tip_dialog.dismiss();
				break;
			case R.id.btn_tip_ok:
				tip_dialog.dismiss();
				if (Tools.isConnection((Context) LawyerActivity.this)) {
					contactsOperation(2, expertType, uri, "");
				} else {
					ToastUtils.makeText(LawyerActivity.this,"当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
		            }
				break;

			default:
				break;
			}
			
		}

	};
	
	// 添加、删除或同意好友
	private void contactsOperation(final int operation, int type, final String uri, final String msg) {
		
		
		// Posts the operation, uri, expert type and message as a JSON body. Every success finishes
		// the activity after local bookkeeping: operation 1 stores a notice and buddy and adds uri
		// to the address-book id set; 2 deletes notices, buddy and set entry and flags the group
		// member list as changed; 4 inserts the buddy with a sort letter, updates notices, clears
		// the cached set and returns uri and operation to the caller.
		String url = com.velvato.exp.config.Config.getBuddyUrl();
		RequestParams params = new RequestParams();
		params.put("o", operation);
		params.put("u", uri);
		params.put("t", type);
		params.put("m", msg);
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(LawyerActivity.this, url,params, 
					new IJSONCallback() {
	
						@Override
						public void onSuccess(JSONObject json) {
							if (operation == 1) {
								/*  保存到数据库   */
								ToastUtils.makeText(getApplicationContext(), "添加成功");
								contactInfo.setTradeType(1001);
								mLocalDataManager.insertContactInfoNotice(contactInfo);
								mLocalDataManager.insertContactBuddy(contactInfo);
								MainActivity.getAddressBookIdsSet(getApplicationContext()).add(uri);
							} else if (operation == 2) {
								mLocalDataManager.deleteNoticeMessageByNoticeUri( uri);
								mLocalDataManager.deleteContactInfoNotice(AppContext.getCurrentUser().getUid(), uri);
								mLocalDataManager.deleteContactBuddyByUri(uri);
								MainActivity.getAddressBookIdsSet(LawyerActivity.this).remove(uri);
								ChildGroupMembersActivity.IS_CHANGE_GROUP_MEMEBER = 1;
								ToastUtils.makeText(getApplicationContext(), "已删除");
							} else if (operation == 4) {
								contactInfo.setRelation(1);
								contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
								String pinyin = CharacterParser.getInstance().converterToPinYin(contactInfo.getName());
								// Sort letter from the first pinyin character: "li" gives "L", and
								// an empty pinyin or one starting with a non-letter gives "#".
								String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
								if(sortString.matches("[A-Z]") ){
								    contactInfo.setSortLetters(sortString.toUpperCase());
								}else{
									contactInfo.setSortLetters("#");
								}
								mLocalDataManager.insertContactBuddy(contactInfo);
								mLocalDataManager.updateNoticeMessageNoticeType(9, uri, 1001);
								mLocalDataManager.deleteNoticeMessage(1000, uri);
								MainActivity.ADDRESS_BOOK_IDS_SET = null;
								
								// 同意添加回传信息
								Intent intent = new Intent();  
				                intent.putExtra("uri", uri);  
				                intent.putExtra("operation", 4);  
								// -1 is the value of RESULT_OK.
								setResult(-1, intent );
							}
							finish();
						}
	
						@Override
						public void onFailure(int code, String description) {
							Log.v("operation_err：", description+code);
							// Failure code 1032 on operation 1 shows a request-sent toast and
							// stores a pending text message locally. Notices of types 1000, 1001
							// and 1002 for this uri are deleted first, so only the new message
							// remains. Code 1012 only shows a toast, and the activity stays open
							// on every failure.
							if (code == 1032 && operation == 1) {
								ToastUtils.makeText(getApplicationContext(), "请求已发送", Toast.LENGTH_SHORT);
								contactInfo.setTradeType(1000);
								int currentUsrID = AppContext.getCurrentUser().getUid();
								contactInfo.setCurrentUsrUid(currentUsrID);
								
								EMMessage messageBean = ChatMessageUtils.makeTextMessage("等待验证");
								// A random UUID is stored as the message's "mi" attribute.
								String msgID = UUID.randomUUID().toString();
								messageBean.setAttribute("mi", msgID);
								messageBean.setAttribute("nt", 1000);
								messageBean.setAttribute("u", uri);
								messageBean.setAttribute("p", contactInfo.getHeadPath());
								messageBean.setAttribute("nm", contactInfo.getName());
								messageBean.setUnread(false);
								
								mLocalDataManager.deleteNoticeMessage(1000, uri);
								mLocalDataManager.deleteNoticeMessage(1001, uri);
								mLocalDataManager.deleteNoticeMessage(1002, uri);
								mLocalDataManager.insertChatMessage(messageBean);
							} 
							if(code == 1012){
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
	 * mIsSendMsg blocks a second request while one is running, and either callback clears it. The
	 * request lists both uris with type 99; on success the returned "gi" becomes a local
	 * ChatGroupInfo named after the expert, with the expert and the current user as members, and
	 * then the group chat opens.
	 */
	private void sendMsg(String hostUri, String hisUri){
		if(!mIsSendMsg){
			mIsSendMsg = true;
			if(hostUri.equals(hisUri)){
				ToastUtils.makeText(LawyerActivity.this, "抱歉，您不能与自己对话！", Toast.LENGTH_LONG);
			} else{
				String url = "https://chat.example/exp/CreateGroup.do?v=2.2.2";
				RequestParams params = new RequestParams();
				ArrayList<String> uriList = new ArrayList<String>();
				uriList.add(hostUri);
				uriList.add(hisUri);
				JSONArray jsonArray = new JSONArray(uriList);
				params.put("ml", jsonArray);
				params.put("t", Integer.valueOf(99));
				params.setUseJsonStreamer(true);
				Log.v("url", url);
				Log.v("params", params.toString());
				try {
					GStoneHttpClient.create(true).post(LawyerActivity.this, url, params, new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							mIsSendMsg = false;
							// optLong gives 0 when "gi" is missing, and that 0 is used as the
							// group id.
							Long groupId = json.optLong("gi");
							
							/*   保存ChatGroup数据到本地   */
							ChatGroupInfo chatGroup = new ChatGroupInfo();
							chatGroup.setGroupId(String.valueOf(groupId));
							chatGroup.setGroupType(1);
							chatGroup.setOwnerId(AppContext.getCurrentUser().getUri());
							chatGroup.setGroupName(expName);
							ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
							
							MemberInfo userMember = new MemberInfo();
							userMember.setHeadPath(mHeadPath);
							userMember.setMid("e"+eid);
							userMember.setName(expName);
							userMember.setType(1); 
							userMember.setCertifiStatus(mIsCertified ? 2:0);
							MemberInfo currentMember = new MemberInfo();
							AppUser currentUser = AppContext.getCurrentUser();
							currentMember.setHeadPath(currentUser.getAvatarPath());
							currentMember.setMid(currentUser.getUri());
							currentMember.setName(currentUser.getName());
							currentMember.setType(currentUser.getUserType());
							currentMember.setCertifiStatus(currentUser.getAuthStatus());
							memberList.add(userMember);
							memberList.add(currentMember);
							chatGroup.setAllMembers(memberList);
							chatGroup.convertMemberListToMembersJson();
							mLocalDataManager.insertChatGroup(chatGroup);
							
							Log.v("groupId", String.valueOf(groupId));
							IntentUtils.goGroupChatActivity(LawyerActivity.this, String.valueOf(groupId),expName);
						}
						@Override
						public void onFailure(int code, String description) {
							mIsSendMsg = false;
							Log.v("get_groupID_err", description+code);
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
	
	/**
	 * Only RESULT_OK results are handled. Code 1000 crops the cached photo, 1001 crops the
	 * returned URI, 1002 uploads the cropped result, and 201 uploads the path from
	 * PickOrTakeImageActivity. After the switch, the SSO handler of a pending share for the same
	 * request code receives the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {		
		
			try{
				switch (requestCode) {
		
				case LAWYER_ACTIVITY_UPLOAD_HEAD_GOTO_PICK_REQUEST_CODE:
					if (data != null) {
						String uploadPath = data.getStringExtra("upload_path");
						this.saveMyPhoto(uploadPath);
					}
					break;
					case EDIT_BASIC_INFO_REQUEST:	
					// Expects the editor to return its saved fields as a JSON string under "data".
					JSONObject basicInfo = new JSONObject(data.getStringExtra("data"));
					updateBasicInfo(basicInfo);
					break;
				case EIDT_OVERVIEW_REQUEST:
					tvOverview.setText(data.getStringExtra("text"));
				    break; 
				case EXP: 
					if (Tools.isConnection((Context) LawyerActivity.this)) {
						finishScan(data.getStringExtra("result"));
					} else {
						ToastUtils.makeText(LawyerActivity.this,"当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
					}
					break;
					case 1000:
						try {
							Uri imgUri = PhotoPicker.getCachePhotoUri(this);
							PhotoPicker.startZoom(this, imgUri);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1001:
						try {
							if (data != null) {
								Uri imgUri = data.getData(); 
								PhotoPicker.startZoom(this, imgUri);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1002:
						try {
							if(Tools.isConnection(getApplicationContext())){
								saveMyPhoto();
							} else {
								ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default: break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 授权完成返回本页面时，交给分享的SSO回调处理
			if(umShare!=null){
			UMSsoHandler ssoHandler = umShare.getmController().getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				
			}
			}
		}
	}
	/**
	 * Posts the scanned string as "si"; only on success does it open LoginWebActivity with the
	 * string, type 4 and the current uid as text.
	 */
	private void finishScan(final String QRString){
		try {
			String url = com.velvato.exp.config.Config.getScanFinishUrl();
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			RequestParams params = new RequestParams();
			params.put("si", QRString);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
                    goWebLoginActivity(QRString);
				}
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(LawyerActivity.this, description, Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void goWebLoginActivity(String QRString) {
		Intent intent = new Intent(this,LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 4);
		String uid = Integer.toString(AppContext.getCurrentUser().getUid());
		intent.putExtra("value", uid);
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}
	
	/**
	 * Unregistering here means the receiver is active only while the page is resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterRefreshNewInfoReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reacts to the chat library's new-message broadcast by checking the last system message
	 * again.
	 */
	private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshInfo();
		}
	}

	private RefreshNewInfoBroadcastReceiver receiver;
	
	/**
	 * Registers only when the chat library reports a login, so receiver may stay null. A new
	 * receiver is made on each resume, after onPause has removed the previous one.
	 */
	private void registerRefreshNewInfoReceiver() {
		try {
			if (GStoneChatLib.getIsLogined()) {
				receiver = new RefreshNewInfoBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
				// Priority 9 sets this receiver's place among the others registered for the same
				// broadcast action.
				intentFilter.setPriority(9);
				registerReceiver(receiver, intentFilter);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void unregisterRefreshNewInfoReceiver() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the "nt" attribute of the last message in the conversation named "admin": 11 reloads
	 * the profile and 13 reloads the avatar; any other value, or a conversation with no messages,
	 * does nothing.
	 */
	private void refreshInfo() {
		EMConversation conv = EMChatManager.getInstance().getConversation("admin");
		if (null != conv) {
			try {
				if (null != conv.getLastMessage()) {
				int notify_type = conv.getLastMessage().getIntAttribute("nt", 0);
				
					if (notify_type == 11) {//success info
						loadLawyerInfo(isShowing);
					} 
					if (notify_type == 13) {
						loadAvatar();
					}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Builds share text, link and image from the loaded fields and opens the share panel; umShare
	 * is kept in the field so onActivityResult can pass SSO results back to it.
	 */
	public void share(){
		umShare = new UMShare(LawyerActivity.this,1);
		String imgUrl = "http://images.example/" + mHeadPath;
		String targetUrl = Config.getShareUrl(2, String.valueOf(eid));
		
		String shareContent = makeShareContent();

		String title = new StringBuilder(String.valueOf(expName)).append("的绿石开门名片").toString();

		
		umShare.setShareContent(shareContent, title, targetUrl, 
				umShare.makeUmImage(getApplicationContext(), imgUrl,"", "", "", 100.0f));
		umShare.share();	
	}
	
	/**
	 * 头像选择按钮监听事件
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismisses the popup first. The take-photo button opens PickOrTakeImageActivity with
			// check_type 0 and request 201, and onActivityResult uploads the path it returns; the
			// other button opens the current avatar in the viewer.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = new Intent(mActivity, PickOrTakeImageActivity.class);
				intent.putExtra("check_type", 0);
				startActivityForResult(intent, LAWYER_ACTIVITY_UPLOAD_HEAD_GOTO_PICK_REQUEST_CODE);
				break;
				
			case R.id.btn_pick_photo:
				ArrayList<String> photoList = new ArrayList<String>();
				IntentUtils.goAvatarPhotoViewerActivity(mActivity, 0, mHeadPath);
				break;
			default:
				break;
			}
		}

	};
	
}
