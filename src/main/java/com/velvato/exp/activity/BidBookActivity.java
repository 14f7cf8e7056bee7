/*
 * Lets the user fill in, save and send a bid for a tender. The launching intent supplies the
 * tender id, title and remaining time, and a bid id if one exists, in which case the bid is loaded
 * from the server first. Save and send both check the four text fields and post them with a
 * payment-type code and any attached document. A successful send posts a message to the handler,
 * which asks for confirmation, calls the send endpoint and opens the user's bid list. Once a bid
 * exists, the action-bar image starts a QR scan that is reported to the server before the web
 * login screen opens.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.StringUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.controller.MyApplication;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class BidBookActivity extends Activity implements OnClickListener {
	// Request codes matched in onActivityResult; LOGIN_WEB_REQUEST is also used as the handler's
	// message code that opens the send confirmation.
	private static final int QR_SCAN_REQUEST = 1;
	private static final int LOGIN_WEB_REQUEST = 2;
	private static final int BIDDOCUMENT=3;

	private ViewGroup actionBarLayout;
	// Assigned in onCreate before any view setup, and used by the handler, the network callbacks
	// and the toasts.
	private static Context context;

	private ActionBar actionBar;
	// 标题部分
	private TextView mTvTitle;
	// 主办人姓名
	private EditText mEtName;
	// 主办方单位名称
	private EditText mEtUnit;
	// 标的金额
	private EditText mEtTotalPrice;
	// 预付费金额
	private EditText mEtPrepayment;
	// 查看资金托管政策
	private TextView mTvButtonSupervise;
	// 资金托管选项
	private CheckBox mCbSupervise;
	// 支付费用选项
	private CheckBox mCbPay;
	// 查看电子标书
	private TextView mTvLook;
	// 报价时间
	private TextView mTvTime;
	// 底部保存按钮
	private LinearLayout save;
	// 底部发送按钮
	private LinearLayout send;
	// 清除文件
	private TextView cleanFile;
	// 重新上传
	private TextView resetFile;
	// 操作文件
	private LinearLayout operationFile;

	private String title;
	private String time;
	// Both ids use -1 for "absent": tenderId gates the title data, and bidId becomes the server's
	// id after the first successful save.
	private int tenderId;
	private int bidId;

	private ImageView image;

	// True when the pay checkbox was last checked; saveBid maps it to pt 2, and false to pt 1.
	private boolean isPay;
	// Set once a bid exists on the server, either passed in or saved; only then does the
	// action-bar image open the QR scan.
	private boolean isSuccess;
	// Set by the save or send button just before save(), so the saveBid callback knows whether to
	// only toast or to go on to the send confirmation.
	private boolean isSave;

	// The four strings are copied from the fields by confirmBidBook, and document holds the value
	// returned by the document picker, null when nothing is attached.
	private String name;
	private String unit;
	private String price;
	private String pay;
	private String document;

	// Handles only LOGIN_WEB_REQUEST, posted by saveBid after a successful save in send mode;
	// other message codes are ignored.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_WEB_REQUEST:
				final View view = View.inflate(context,
						R.layout.layout_release_policy_dialog2, null);
				
				TextView title = (TextView) view
						.findViewById(R.id.tv_general_dialog_title);
				
				title.setText("您的报价方案将被发送至任务发布人。确认发送？");
				TextView textView = (TextView) view
						.findViewById(R.id.tv_release_policy_confirm);
				final AlertDialog builder = new AlertDialog.Builder(context)
						.create();
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setView(view);
				// Only the confirm text sends the bid; closing the dialog any other way leaves the
				// bid saved but unsent.
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pubBid();
						builder.dismiss();
					}
				});
				builder.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_book);
		MyApplication.getInstance().addActivity(this);
		// Set before initView and getTitleData, because later callbacks and toasts read this
		// static field.
		context = this;
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.bid_book_ationbar, null);

		actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		actionBarLayout.findViewById(R.id.ll_bid_book_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		image = (ImageView) actionBarLayout.findViewById(R.id.iv_bid_book_web);

		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSuccess) {
					goQRScanActivity();
				} else {
					ToastUtils.makeText(context, "发送或保存方案后才能查看网页版", Toast.LENGTH_LONG);
				}
			}
		});
		initView();

		getTitleData();
	}

	// Without a tenderId extra, title and time stay null and no bid is loaded.
	private void getTitleData() {
		tenderId = getIntent().getIntExtra("tenderId", -1);
		if (tenderId != -1) {
			title = getIntent().getStringExtra("title");
			mTvTitle.setText(title);
			mTvTitle.getPaint().setFakeBoldText(true);
			time = getIntent().getStringExtra("time");
			mTvTime.setText(time);
			bidId = getIntent().getIntExtra("bidId", -1);
			if (bidId != -1) {
				// Marked as existing at once, before the details request answers, so the web
				// button works even if loading fails.
				isSuccess = true;
				getBidderData();
			}
		}
	}

	// Fetches the bid by id and fills the form; a pt of 1 selects fund supervision and any other
	// value, including a missing one read as 0, selects direct payment.
	private void getBidderData() {
		GStoneHttpClient httpClient = new GStoneHttpClient();
		httpClient.setEnableAuthorization(true);
		String url = "https://bid-service.example/exp/BidDetail.do?v=2.2.2";
		url += "&bi=" + bidId;
		try {
			httpClient.get(context, url, new IJSONCallback() {

				@Override
				public void onFailure(int errorCode, String errorDescription) {

				}

				@Override
				public void onSuccess(JSONObject response) {
					String bn = response.optString("bn");
					String cn = response.optString("cn");
					// Amounts are read with optDouble, so fractions are kept when the float is
					// shown; 1500.75 on the server shows as "1500.75".
					float o = (float) response.optDouble("o", 0);
					float pp = (float) response.optDouble("pp", 0);
					int pt = response.optInt("pt");
					mEtName.setText(bn);
					mEtUnit.setText(cn);
					mEtTotalPrice.setText(String.valueOf(o));
					mEtPrepayment.setText(String.valueOf(pp));
					// Setting a checkbox also fires its listener, which sets isPay too; the
					// explicit assignments keep it right either way.
					if (pt == 1) {
						mCbSupervise.setChecked(true);
						mCbPay.setChecked(false);
						isPay = false;
					} else {
						mCbPay.setChecked(true);
						mCbSupervise.setChecked(false);
						isPay = true;
					}
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	// The scanner's result returns to onActivityResult under QR_SCAN_REQUEST and is passed to
	// finishScan.
	private void goQRScanActivity() {
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		startActivityForResult(intent, QR_SCAN_REQUEST);
	}

	// Passes the scanned string, the fixed type 3 and the current bid id to the web login screen.
	private void goWebLoginActivity(String QRString) {
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 3);
		intent.putExtra("value", bidId);
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}

	// Reports the scanned string to the server as "si" and opens the web login only if that
	// succeeds; on failure the server's error text is shown.
	private void finishScan(final String QRString) {
		try {
			String url = Config.getScanFinishUrl();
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
				public void onFailure(int errorCode, String errorDescription) {
					ToastUtils.makeText(BidBookActivity.this, errorDescription,
							Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_bid_book_title);
		mEtName = (EditText) findViewById(R.id.et_bid_book_name);
		mEtUnit = (EditText) findViewById(R.id.et_bid_book_unit);
		mEtTotalPrice = (EditText) findViewById(R.id.et_bid_book_total_price);
		Util.setPricePoint(mEtTotalPrice);
		mEtPrepayment = (EditText) findViewById(R.id.et_bid_book_prepayment);
		Util.setPricePoint(mEtPrepayment);
		mTvButtonSupervise = (TextView) findViewById(R.id.tv_bid_fund_supervise);
		mTvButtonSupervise.setOnClickListener(this);
		mCbSupervise = (CheckBox) findViewById(R.id.cb_bid_fund_supervise);
		mCbPay = (CheckBox) findViewById(R.id.cb_bid_fund_pay);
		// The two checkboxes act as a pair: checking one unchecks the other, but unchecking does
		// nothing. If pay is checked (isPay true) and then unchecked, both boxes are empty and
		// saveBid still sends pt 2.
		mCbSupervise.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (mCbPay.isChecked()) {
						mCbPay.setChecked(false);
					}
					isPay = false;
				}
			}
		});
		mCbPay.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (mCbSupervise.isChecked()) {
						mCbSupervise.setChecked(false);
					}
					isPay = true;
				}
			}
		});
		mTvLook = (TextView) findViewById(R.id.tv_bid_book_look);
		mTvLook.setOnClickListener(this);
		mTvTime = (TextView) findViewById(R.id.tv_bid_book_time1);
		save = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_one);
		send = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_two);
		save.setOnClickListener(this);
		send.setOnClickListener(this);
		cleanFile=(TextView) findViewById(R.id.tv_bid_book_cleanfile);
		resetFile=(TextView) findViewById(R.id.tv_bid_book_resetfile);
		cleanFile.setOnClickListener(this);
		resetFile.setOnClickListener(this);
		operationFile=(LinearLayout) findViewById(R.id.ll_bid_book_operationfile);
	}

	// Routes clicks by view id for the policy text, the document, save, send, clear and re-upload.
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_bid_fund_supervise:
			final View view = View.inflate(this,
					R.layout.layout_release_policy_dialog2, null);
			TextView title = (TextView) view
					.findViewById(R.id.tv_general_dialog_title);
			String flowerSpace = StringUtil.ToDBC(getResources().getString(
					R.string.bidbooksupervise));
			title.setText(flowerSpace);
			TextView textView = (TextView) view
					.findViewById(R.id.tv_release_policy_confirm);
			// The dialog is created empty and given the inflated view; its confirm text only
			// closes it.
			final AlertDialog builder = new AlertDialog.Builder(this).create();
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setView(view);
			builder.show();
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			break;
		case R.id.tv_bid_book_look:
			// With a document attached, it opens in the viewer under a fixed file name; otherwise
			// the picker opens and its result returns under BIDDOCUMENT.
			if (document != null) {
				Intent DocumentIntent = new Intent();
				DocumentIntent.putExtra("filename", "投标书.doc");
				DocumentIntent.putExtra("name", document);
				goDocViewerActivity(DocumentIntent);
				
			} else {
				intent = new Intent(context, MyDocumentActivity.class);
				intent.putExtra("bid", 1);
				startActivityForResult(intent, BIDDOCUMENT);
			}
			break;
		case R.id.ll_bitdetails_bottom_one:
			isSave = true;
			save();
			break;
		case R.id.ll_bitdetails_bottom_two:
			isSave = false;
			save();
			break;
		case R.id.tv_bid_book_cleanfile:
			// Clearing is local only: the label and file row are reset, and the next save simply
			// omits the "a" parameter.
			if(document!=null){
				document=null;
				mTvLook.setText("上传完整报价方案");
				operationFile.setVisibility(View.GONE);
			}else{
				ToastUtils.makeText(context, "您没有上传文件", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.tv_bid_book_resetfile:
			if (document != null) {
				// Re-upload is allowed only when a document is already attached; the new pick
				// replaces it in onActivityResult.
				intent = new Intent(context, MyDocumentActivity.class);
				intent.putExtra("bid", 1);
				startActivityForResult(intent, BIDDOCUMENT);
			}else{
				ToastUtils.makeText(context, "请先上传文件", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	private void goDocViewerActivity(Intent intent) {
		Intent i = new Intent(this, DocViewerActivity.class);
		i.putExtras(intent);
		startActivity(i);
	}

	// time is the remaining quote time from the intent, parsed as an integer: "0" stops with a
	// toast, and "3" goes on to validation and saveBid.
	private void save() {
		if (Integer.parseInt(time) < 1) {
			ToastUtils.makeText(context, "该标书已停止报价", Toast.LENGTH_SHORT);
		} else {
			if (confirmBidBook()) {
				saveBid();
			}
		}
	}

	// 保存方法
	private void saveBid() {
		// Posts the bid. "bi" is sent only once a bid id is known, so the first save creates a bid
		// and later saves target it. "ti" and "tt" are sent only with a tender id.
		GStoneHttpClient httpclient = new GStoneHttpClient();
		httpclient.setEnableAuthorization(true);
		String url = "https://bid-service.example/exp/Bid.do?v=2.2.2";
		RequestParams params = new RequestParams();
		if (tenderId != -1) {
			if (bidId != -1) {
				params.put("bi", bidId);
			}
			params.put("ti", tenderId);
			params.put("tt", title);
		}
		params.put("bn", name);
		params.put("cn", unit);
		params.put("o", price);
		params.put("pp", pay);
		if (isPay) {
			params.put("pt", 2);
		} else {
			params.put("pt", 1);
		}
		if (document != null) {
			params.put("a", document);
		}
		try {
			httpclient.post(context, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					// Only the first save adopts the id returned by the server; later responses
					// keep the existing id.
					if (bidId == -1) {
						bidId = response.optInt("bi");
					}
					isSuccess = true;
					Message msg = new Message();
					// A save ends with a toast, while a send goes on to the confirmation dialog
					// through the handler.
					if (isSave) {
						ToastUtils.makeText(context, "保存成功");
					} else {
						msg.what = LOGIN_WEB_REQUEST;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(int errorCode, String errorDescription) {

				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	// Reads all four fields, then stops at the first empty one in the order name, unit, total
	// price, prepayment, showing a toast and focusing that field. Returns true only when none is
	// empty; text made only of spaces passes.
	private boolean confirmBidBook() {
		boolean confirm = false;
		name = mEtName.getText().toString();
		unit = mEtUnit.getText().toString();
		price = mEtTotalPrice.getText().toString();
		pay = mEtPrepayment.getText().toString();
		if (name.isEmpty()) {
			ToastUtils.makeText(context, "请填写主办人姓名");
			mEtName.requestFocus();
		} else if (unit.isEmpty()) {
			ToastUtils.makeText(context, "请填写主办方公司名称");
			mEtUnit.requestFocus();
		} else if (price.isEmpty()) {
			ToastUtils.makeText(context, "总报价金额不能为空");
			mEtTotalPrice.requestFocus();
		} else if (pay.isEmpty()) {
			ToastUtils.makeText(context, "预付费金额不能为空");
			mEtPrepayment.requestFocus();
		} else {
			confirm = true;
		}
		return confirm;
	}

	// Marks the saved bid as sent by id; on success it shows a toast, opens the user's bid list
	// and closes this screen.
	private void pubBid() {
		GStoneHttpClient httpclient = new GStoneHttpClient();
		httpclient.setEnableAuthorization(true);
		String url = "https://bid-service.example/exp/SendBid.do?v=2.2.2";
		url += "&bi=" + bidId;
		try {
			httpclient.get(context, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					ToastUtils.makeText(context, "发送成功");
					gotoContraposeMeActivity();
					finish();
				}

				@Override
				public void onFailure(int errorCode, String errorDescription) {

				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void gotoContraposeMeActivity() {
		Intent intent = new Intent(context, ContraposeMeBidsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and the superclass is not called for them.
		if (RESULT_OK == resultCode) {
			// 通过用户扫码登录
			try {
				switch (requestCode) {
				case QR_SCAN_REQUEST:
					finishScan(data.getStringExtra("result"));
					break;
				case BIDDOCUMENT:
					// The "on" extra replaces document even when it is missing, so a pick that
					// returns nothing also drops an earlier attachment.
					document =data.getStringExtra("on");
					Log.v("document", document+"-----");
					if(document!=null){
						ToastUtils.makeText(context, "上传成功", Toast.LENGTH_SHORT);
						mTvLook.setText("查看完整报价方案");
						operationFile.setVisibility(View.VISIBLE);
					}else{
						ToastUtils.makeText(context, "上传失败，该文档不存在！", Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
