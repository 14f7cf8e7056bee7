/*
 * Shows a read-only personal card built from intent extras: "head_path" for the avatar,
 * "jsonString" for the card fields and "uri", whose first letter picks which JSON keys are read.
 * getIntentData parses the JSON and passes the chosen values to fillData, which fills the text
 * views and shows "---" for empty ones. initView must run before getIntentData, since it finds the
 * views and loads the regions array that fillData uses. Tapping the avatar opens the photo viewer,
 * and back closes the screen.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.R;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人名片
 */
public class MyCardForPersonalActivity extends Activity implements
		View.OnClickListener {
	// 返回事件
	private ImageView mBack;
	// 头像事件
	private SimpleDraweeView mAvator;
	// 姓名
	private TextView mName;
	// 电话
	private TextView mPhone;
	// 邮箱
	private TextView mMailBox;
	// 单位
	private TextView mUnit;
	// 职务
	private TextView mDuty;
	// 办公电话
	private TextView mTelephone;
	// 网址
	private TextView mWebAddress;

	private Context context;

	// 头像路径
	private String mHeadPath;
	/**
	 * Region names from resources, indexed by the first element of the "pl" array.
	 */
	private String[] regions;
	/**
	 * Set by getIntentData just before fillData, which reads this field rather than a parameter to
	 * show the masked phone.
	 */
	private String phoneNum;
	private String uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_homepage);
		context = this;
		initView();
		getIntentData();
	}

	private void fillData(String uri, String name, String email,
			String unit, String duty, String telePhone, JSONArray array,
			String homepage) throws JSONException {
		if (!TextUtils.isEmpty(phoneNum)) {
			String maskPhone = TextUtil.maskPhoneNumber(phoneNum);
			mPhone.setText(maskPhone);
		} else {
			mPhone.setText("---");
		}
		setTextToView(mName, name);
		setTextToView(mUnit, unit);
		setTextToView(mMailBox, email);

		// Codes map to titles: "1" shows 律师, "2" shows 会计师, and any other text is shown as is; in
		// the non-"u" path a missing "t" becomes "0" and is shown as "0".
		if (duty.equals("1")) {
			mDuty.setText("律师");
		} else if (duty.equals("2")) {
			mDuty.setText("会计师");
		} else {
			setTextToView(mDuty, duty);
		}

		// In the "u" path telePhone carries the "a" text and array is null, so an empty "a" gives
		// "---"; in the other path, the first "pl" value 0 (also when missing) shows 中国, and 3
		// shows regions[3].
		if (TextUtils.isEmpty(telePhone)) {
			if (array != null) {
				if (Integer.valueOf(array.optInt(0)) == 0) {
					mTelephone.setText("中国");
				} else {
					mTelephone.setText(regions[Integer.valueOf(array
							.optInt(0))]);
				}

			} else {
				mTelephone.setText("---");
			}
		} else {
			mTelephone.setText(telePhone);
		}
		setTextToView(mWebAddress, homepage);

	}

	private void setTextToView(TextView textView, String text) {
		if (TextUtils.isEmpty(text)) {
			textView.setText("---");
		} else {
			textView.setText(text);
		}
	}

	private void getIntentData() {
		// 头像查看
		mHeadPath = getIntent().getStringExtra("head_path");
		// The avatar is set before the JSON checks, so it appears even when card data is absent.
		mAvator.setImageURI(GstoneUtil.getHeadUri(mHeadPath));

		String jsonString = getIntent().getStringExtra("jsonString");
		if (jsonString == null) {
			// Without card JSON, or without a uri below, the text views keep their layout
			// defaults.
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			uri = getIntent().getStringExtra("uri");
			if (uri == null) {
				return;
			}
			// The first character, compared case-insensitively with "u", selects the key set: "t",
			// "co", "dt", "h", "a" for it, and "m", "cn", "t", "ch", "pl" otherwise.
			String type = uri.substring(0, 1);
			if (type.equalsIgnoreCase("u")) {
				String name = jsonObject.optString("n");
				String phone = jsonObject.optString("t");
				phoneNum = phone;
				String email = jsonObject.optString("e");
				String unit = jsonObject.optString("co");
				String duty = jsonObject.optString("dt");
				String homepage = jsonObject.optString("h");
				String region = jsonObject.optString("a");

				fillData(uri, name, email, unit, duty, region, null,
						homepage);
			} else {
				String name = jsonObject.optString("n");
				String phone = jsonObject.optString("m");
				phoneNum = phone;
				String email = jsonObject.optString("e");
				String unit = jsonObject.optString("cn");
				String duty = String.valueOf(jsonObject.optInt("t"));
				String homepage = jsonObject.optString("ch");
				JSONArray array = jsonObject.optJSONArray("pl");

				fillData(uri, name, email, unit, duty, null, array,
						homepage);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		regions = getResources().getStringArray(R.array.region);
		mBack = (ImageView) findViewById(R.id.iv_my_card_back);
		mBack.setOnClickListener(this);
		mAvator = (SimpleDraweeView) findViewById(R.id.cir_my_card_avator);
		mAvator.setOnClickListener(this);
		mName = (TextView) findViewById(R.id.tv_my_card_name);
		mPhone = (TextView) findViewById(R.id.et_my_card_phone);
		mMailBox = (TextView) findViewById(R.id.et_card_mailbox);
		mUnit = (TextView) findViewById(R.id.et_card_unit);
		mDuty = (TextView) findViewById(R.id.et_card_duty);
		mTelephone = (TextView) findViewById(R.id.et_card_telephone);
		mWebAddress = (TextView) findViewById(R.id.et_card_web_address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_card_back:
			finish();
			break;
		case R.id.cir_my_card_avator:
			// Opens the avatar viewer at index 0 with the same head path that was used to load the
			// avatar.
			IntentUtils.goAvatarPhotoViewerActivity(
					MyCardForPersonalActivity.this, 0, mHeadPath);
			break;
		default:
			break;
		}

	}

}
