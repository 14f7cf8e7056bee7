/*
 * Sends a money transfer to a single contact after checking the amount against the user's balance
 * and collecting the payment password. The contact comes in as a serialized ContactInfo extra, and
 * the starting balance comes in as the "money" extra. getBalance refreshes that balance from the
 * server in the background. The pay button runs a chain of checks and then opens
 * PaymentCustomDialog, whose OK callback calls transfer with the contact id and the typed
 * password. transfer posts the trade and turns the status code in the reply into a toast,
 * finishing the activity only on success.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.MoneyFilter;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.pwd.PaymentCustomDialog;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferInstructionSingleActivity extends Activity {
	public static final String TAG = "TransferInstructionSingleActivity";
	private TextView tv_Name;
	private EditText input_money;
	private CheckBox cb_alipay, cb_balance;

	 int expId = -1;
	private String money = null, uri;

	private TextView tv_bl;

	/**
	 * Mirror the two payment-method checkboxes; the listeners in initView keep at most one of them
	 * true.
	 */
	boolean isCheck_cb_alipay = false, isCheck_cb_balance = false;

	/**
	 * Balance as text: first the "money" extra, later replaced by getBalance's reply; the pay
	 * button parses it with Double.parseDouble.
	 */
	private String balance;

	/**
	 * Limit handed to MyInputFilter for the transfer description field.
	 */
	private int MAX_LENGTH = 30;

	private String userName;

	private String description;
	
	/**
	 * Numeric part of the contact uri, sent as the "di" parameter of the trade request.
	 */
	int di;

	int eid;

	private EditText et_transfer_description;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_instruction_single);
		// Acts as the balance until the server reply from getBalance arrives, so checks done
		// before that use this value.
		balance = getIntent().getStringExtra("money");
		initActionBar();
		initView();
		// 重新获取最新余额
		getBalance();		
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			// 给自定义view设定Actionbar
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View SettingView = inflater.inflate(R.layout.actionbar_my_custom,
					null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(SettingView, layout);

			SettingView.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TransferInstructionSingleActivity.this.finish();
						}
					});

			TextView title = (TextView) SettingView
					.findViewById(R.id.actionbar_custom_tv);
			title.setText("转账指令");
		}

	}

	/**
	 * Fetches the balance asynchronously with authorization enabled; on success it only overwrites
	 * the balance field, and on failure it shows the text for the error code. The view is not
	 * updated here.
	 */
	void getBalance() {
		try {
			String url = "https://api.example/exp/Balance.do?v=2.2.2";
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Double b = json.optDouble("b", 0.0);
					// Locale.US keeps a '.' decimal separator, so the later Double.parseDouble
					// succeeds; e.g. 7.5 becomes "7.50", and a reply without "b" gives "0.00".
					balance = String.format(Locale.US, "%.2f", b);
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_LONG);
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void initView() {
		// The "ContactInfo" extra and its uri must be present; the uri's first character is
		// dropped and the rest must be an integer, e.g. "u123" gives di = 123.
		ContactInfo info = (ContactInfo) getIntent().getSerializableExtra("ContactInfo");
		userName = info.getName();	
		uri = info.getUsr_uri();
		
		di = Integer.parseInt(uri.substring(1));

		tv_bl = (TextView) findViewById(R.id.tv_bl);

		et_transfer_description = (EditText) findViewById(R.id.et_transfer_description);
		et_transfer_description.setFilters(new InputFilter[] { new MyInputFilter(
				MAX_LENGTH, getApplicationContext(), true) });

		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		// setChecked on the box that fired is a no-op, since it already holds that state;
		// unchecking the other box fires that box's listener with false, which only clears its
		// flag.
		cb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isCheck_cb_alipay = true;
					cb_alipay.setChecked(isCheck_cb_alipay);
					
					isCheck_cb_balance = false;
					cb_balance.setChecked(isCheck_cb_balance);
				} else {
					isCheck_cb_alipay = false;
					cb_alipay.setChecked(isCheck_cb_alipay);
				}
			}

		});

		cb_balance = (CheckBox) findViewById(R.id.cb_balance);
		cb_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isCheck_cb_balance = true;
					cb_balance.setChecked(isCheck_cb_balance);
					
					isCheck_cb_alipay = false;
					cb_alipay.setChecked(isCheck_cb_alipay);
				} else {
					isCheck_cb_balance = false;
					cb_balance.setChecked(isCheck_cb_balance);
				}

			}

		});

		tv_Name = (TextView) findViewById(R.id.tv_name);
		input_money = (EditText) findViewById(R.id.et_money);
		// 过滤非法输入
		input_money.setFilters(new InputFilter[] { new MoneyFilter() });

		tv_Name.setText(userName);

		Button btn_pay = (Button) findViewById(R.id.btn_pay);
		// Checks run in a fixed order: zero balance, empty amount, no payment password set,
		// unparsable amount, amount above balance, and amount not positive. Only input that passes
		// all of them opens the password dialog.
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				money = input_money.getText().toString();
				description = et_transfer_description.getText().toString().trim();
				
				// Parsed before any check, so the balance text must already hold a number when the
				// button is pressed.
				double balanceMoney = Double.parseDouble(balance);
				
				if (balanceMoney == 0) {
					ToastUtils.makeText(getApplicationContext(), "余额不足");
				} else if (Tools.isEmpty(money)) {
					ToastUtils.makeText(getApplicationContext(), "请输入转账金额");
				} else if (AppContext.getCurrentUser().getPayPwd() == 0) {
					
					// A payment password of 0 means none exists yet, so the user is offered
					// CreatePayPwdActivity instead of paying.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TransferInstructionSingleActivity.this);
					builder.setMessage("您还未创建支付密码,马上去创建");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(getApplicationContext(), CreatePayPwdActivity.class);
									startActivity(intent);

								}
							});
					builder.setNegativeButton("取消", null);
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// Parsed as a float here for the positive check and again in transfer; a bad
					// number shows a toast and stops the click.
					float m = 0;
					try {
						m = Float.parseFloat(money);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ToastUtils.makeText(getApplicationContext(), "输入金额错误");
						return;
					}
					
					// The amount is compared with the balance as a double. For example, balance
					// 10.00 and input 12.5 gives the insufficient-balance toast, while input 0
					// passes that test and gets the zero-amount toast.
					if (Tools.isEmpty(balance)) {

					} else if (balanceMoney < Double.parseDouble(money)) {
						ToastUtils.makeText(getApplicationContext(),
								"余额不足", Toast.LENGTH_SHORT);
					} else if (m > 0) {
						// 支付密码框
						initDialog();
					} else {
						ToastUtils.makeText(getApplicationContext(),
								"转账金额不能为0", Toast.LENGTH_SHORT);
					}
				}
			}
		});

	}

	

	/**
	 * Shows the custom password dialog; the transfer starts only when its listener reports OK with
	 * the entered text.
	 */
	private void initDialog() {
		final PaymentCustomDialog customDialog = new PaymentCustomDialog(this,
				R.style.mydialogstyle, R.layout.pay_pwd_custom_dialog);

		PaymentCustomDialog.InputDialogListener inputDialogListener = new PaymentCustomDialog.InputDialogListener() {

			@Override
			public void onOK(String text) {
				transfer(di, text);
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	/**
	 * Alternative password prompt built on AlertDialog that reuses the delete-document layout with
	 * its password field made visible; its OK button also calls transfer.
	 */
	void showPayPwdDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = View.inflate(this, R.layout.dialog_del_doc, null);
		TextView textView_Dialog = (TextView) view
				.findViewById(R.id.dialog_del_doc);
		View v = view.findViewById(R.id.blue_lin);
		final EditText payPwd = (EditText) view.findViewById(R.id.et_payPwd);
		v.setVisibility(View.VISIBLE);
		payPwd.setVisibility(View.VISIBLE);
		textView_Dialog.setText("请输入支付密码");
		builder.setView(view);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strPayPwd = payPwd.getText().toString();
						transfer(di, strPayPwd);
					}
				}).setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Relies on money and description set by the pay button click and on uri set in initView; the
	 * expId argument is the di value, not the field of the same name.
	 */
	private void transfer(int expId, String pay_pwd) {

		String url = "https://api.example/exp/Trade.do?v=2.2.2";
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);

		RequestParams params = new RequestParams();
		params.put("t", 4);
		params.put("p", 0);
		// The raw password is passed through Utility.encripher before it goes into the request.
		params.put("pp", Utility.encripher(pay_pwd));
		
		// The uri prefix picks the destination type: a uri starting with "u" sends dt 1, and any
		// other sends dt 2.
		if(uri.startsWith("u")){
			params.put("dt", 1);
		}else{
			params.put("dt", 2);
		}		
		params.put("di", expId);
		params.put("f", Float.parseFloat(money));
		params.put("d", description.toString());

		
		try {
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// A missing "s" field throws JSONException, which is only printed, so the
						// user sees no message.
						int status = response.getInt("s");

						switch (status) {
						// Only status 0 closes the screen; 2, 5 and 4 show their own toasts and
						// leave the user on the form.
						case 0:
							Utility.showToast(getApplicationContext(), R.drawable.toast_pay_ok);
							TransferInstructionSingleActivity.this.finish();
							break;

						case 2: {
							ToastUtils.makeText(getApplicationContext(),
									"支付失败", Toast.LENGTH_SHORT);
							break;
						}
						case 5: {
							ToastUtils.makeText(getApplicationContext(),
									"非法交易", Toast.LENGTH_SHORT);
							break;
						}
						case 4: {
							Utility.showToast(getApplicationContext(), R.drawable.toast_no_balance);
							break;
						}

						// Any other status is ignored, with no feedback.
						default:
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
