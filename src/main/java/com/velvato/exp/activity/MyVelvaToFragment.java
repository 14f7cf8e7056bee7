/*
 * Backs the "mine" tab. It shows the current user's portrait and name, the account balance and two
 * red dots, and sends taps on its rows to the matching screens. onResume reloads the user fields
 * from AppContext and requests the balance each time the tab comes back. The host pushes notice
 * counts through setContactsRedPrompt, and opening the address book or the balance details clears
 * the matching count. The balance string from the last response is handed to WithDrawActivity.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.R;
import com.velvato.exp.utils.IntentUtils;

import java.util.Locale;

import org.json.JSONObject;

/** 主界面"我的"标签：个人资料、通讯录、钱包、支付密码、我的证书和设置 **/
public class MyVelvaToFragment extends Fragment implements View.OnClickListener {

	/**
	 * Every id here gets this fragment as its click listener in onActivityCreated, so each must
	 * exist in fragment_my_velva_to. An id without a case in onClick does nothing.
	 */
	private static final int[] CLICKABLE_IDS = { R.id.mine_info_ll, R.id.mine_address_book_rl,
			R.id.mine_balance_rl, R.id.mine_recharge_tv, R.id.mine_withdraw_tv, R.id.mine_reset_pay_pwd_tv,
			R.id.mine_forget_pay_pwd_tv, R.id.mine_certificate_tv, R.id.mine_setting_tv };

	private SimpleDraweeView mPortraitIv;
	private TextView mNameTv;
	private TextView mBalanceTv;
	private TextView mContactsPromptTv;
	private TextView mTradePromptTv;
	/**
	 * Counts set by the host; the display uses only whether each is above zero.
	 */
	private int contactNotices;
	private int tradeNotices;
	/** "12.50元", the form WithDrawActivity reads from "money" **/
	private String balance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_velva_to, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		mPortraitIv = (SimpleDraweeView) view.findViewById(R.id.mine_portrait_iv);
		mNameTv = (TextView) view.findViewById(R.id.mine_name_tv);
		mBalanceTv = (TextView) view.findViewById(R.id.mine_balance_tv);
		mContactsPromptTv = (TextView) view.findViewById(R.id.mine_contacts_prompt_tv);
		mTradePromptTv = (TextView) view.findViewById(R.id.mine_trade_prompt_tv);
		for (int id : CLICKABLE_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		// Applies counts that arrived before the views were found.
		showRedPrompt();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUser user = AppContext.getCurrentUser();
		// Skipped when no user is signed in; the balance is still requested.
		if (user != null) {
			mPortraitIv.setImageURI(GstoneUtil.getHeadUri(user.getAvatarPath()));
			mNameTv.setText(user.getName());
		}
		getBalance();
	}

	public void setContactsRedPrompt(int contactNotices, int tradeNotices) {
		this.contactNotices = contactNotices;
		this.tradeNotices = tradeNotices;
		showRedPrompt();
	}

	private void showRedPrompt() {
		// Guards calls from setContactsRedPrompt that come before onActivityCreated has found the
		// views. The counts are kept and shown later.
		if (mContactsPromptTv != null) {
			mContactsPromptTv.setVisibility(contactNotices > 0 ? View.VISIBLE : View.GONE);
			mTradePromptTv.setVisibility(tradeNotices > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void getBalance() {
		try {
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(getActivity(), Config.getBalanceUrl(), new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// A missing "b" reads as 0.0. Locale.US keeps a dot as the decimal mark on any
					// device locale, so 12.5 becomes "12.50元".
					balance = String.format(Locale.US, "%.2f元", json.optDouble("b", 0.0));
					mBalanceTv.setText(balance);
				}

				@Override
				public void onFailure(int code, String description) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.mine_info_ll:
			IntentUtils.goSelfInfoActivity(getActivity());
			break;
		case R.id.mine_address_book_rl:
			contactNotices = 0;
			showRedPrompt();
			target = AddressBookActivity.class;
			break;
		case R.id.mine_balance_rl:
			tradeNotices = 0;
			showRedPrompt();
			target = BalanceDetailsActivity.class;
			break;
		case R.id.mine_recharge_tv:
			target = ReChargeActivity.class;
			break;
		case R.id.mine_withdraw_tv:
			Intent intent = new Intent(getActivity(), WithDrawActivity.class);
			// balance is set only by a successful getBalance response, so before the first
			// response this extra is null.
			intent.putExtra("money", balance);
			startActivity(intent);
			break;
		case R.id.mine_reset_pay_pwd_tv:
			target = ResetPayPwdActivity.class;
			break;
		case R.id.mine_forget_pay_pwd_tv:
			target = ForgetPayPwdActivity.class;
			break;
		case R.id.mine_certificate_tv:
			target = MyCertificateActivity.class;
			break;
		case R.id.mine_setting_tv:
			target = SettingActivity.class;
			break;
		default:
			break;
		}
		// The profile and withdraw cases start their own screens and leave target null.
		if (target != null) {
			startActivity(new Intent(getActivity(), target));
		}
	}
}
