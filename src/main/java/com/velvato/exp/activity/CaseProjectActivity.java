/*
 * Lets a lawyer or accountant open a paid service window in a group chat. The user enters a case
 * name and an advance fee, picks one of two payment modes and confirms in a tips dialog, and the
 * case name is then posted to the server. On a successful reply, a representation message is built
 * from the same name, fee and mode, handed to the group chat screen, and this activity finishes.
 * The group id comes from the launching intent and is used by both the request and the chat
 * hand-off. The current user's type (1 or 2) decides the titles, the agency label and which
 * message template is used.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.gstonechat.widget.PayStyleDialog;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.gstonechat.util.LawyerServiceUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 描    述：案件项目代理
 */
public class CaseProjectActivity extends Activity implements View.OnClickListener {
	
	private Button btn_ok;
	private TextView titleName;//标题
	private TextView tvAgency;
	private TextView tv_layerName;
	private TextView tv_finances;
	private TextView tv_direct_pay;
	private CheckBox cb_case_pro_pay;
	private CheckBox cb_direct_pay;
	private EditText et_caseName;
	private EditText et_prepaymentMoney;
	/**
	 * These two flags mirror the payment check boxes. The listeners keep at most one of them true,
	 * and both become false when the user clears the selected box.
	 */
	private boolean isCheck_finances = false;
	private boolean isCheck_direct = false;
	private String str_caseName;
	private String str_prepaymentMoney;
	/**
	 * Group id from the launching intent; it must parse as a long when the request is built.
	 */
	private String groupId;
	TipsDialog tip_dialog;
	private String tipMessage = "收费窗口将出现在您与客户的对话中，客户可点击购买并完成在线支付。您确定要开出收费窗口?";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case__project);
		initializeActionBar();
		groupId = getIntent().getStringExtra("groupId");
		initView();
		// Runs after initView because it writes into titleName, tvAgency and tv_layerName, which
		// are null until they are found.
		getExpName();
	}
	
	private void getExpName(){
		AppUser currentUser = AppContext.getCurrentUser();
		String name = currentUser.getName();
		int userType = currentUser.getUserType();
		// Type 1 appends the lawyer label and uses the agency titles, and type 2 the accountant
		// label and the delegation titles. Any other type keeps the bare name and leaves the
		// layout's own title texts.
		switch(userType){
		case 1:
			name += getString(R.string.lawyer);
			titleName.setText("案件项目代理");
			tvAgency.setText("代理");
			break;
		case 2:
			name += getString(R.string.accountant);
			titleName.setText("业务委托");
			tvAgency.setText("业务委托");
			break;
		}
		tv_layerName.setText(name);
	}

	private void initView() {
		btn_ok = (Button) findViewById(R.id.btn_cp_ok);
		titleName = (TextView) findViewById(R.id.titleName);
		tvAgency = (TextView) findViewById(R.id.tv_agency);
		tv_layerName = (TextView) findViewById(R.id.tv_layer_name);
		tv_finances = (TextView) findViewById(R.id.tv_finances);
		tv_direct_pay = (TextView) findViewById(R.id.tv_direct_pay);
		cb_case_pro_pay = (CheckBox) findViewById(R.id.cb_case_pro_pay);//默认选中
		cb_direct_pay = (CheckBox) findViewById(R.id.cb_direct_pay);
		et_caseName = (EditText) findViewById(R.id.et_case_name);
		et_prepaymentMoney = (EditText) findViewById(R.id.et_prepayment_money);
		Util.setPricePoint(et_prepaymentMoney);
		btn_ok.setOnClickListener(this);
		tv_finances.setOnClickListener(this);
		tv_direct_pay.setOnClickListener(this);
		// Finances mode starts selected. The flag is set by hand because the listener is attached
		// only afterwards, so setChecked(true) below does not reach it.
		isCheck_finances = true;
		cb_case_pro_pay.setChecked(true);
		//判断，==true----监听
		cb_case_pro_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checking this box unchecks the direct-pay box, whose listener then also sets
				// isCheck_direct false. Calling setChecked with a box's current state fires no
				// further callback, so the two listeners do not loop.
				if(isChecked == true){
					isCheck_finances = true;
					cb_case_pro_pay.setChecked(true);
					isCheck_direct = false;
					cb_direct_pay.setChecked(false);
				}else{
					isCheck_finances = false;
					cb_case_pro_pay.setChecked(false);
				}
			}
		});
		//判断，==true----监听
		cb_direct_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Same exclusion in the other direction: checking direct pay unchecks finances,
				// while unchecking leaves no mode chosen.
				if(isChecked == true){
					isCheck_direct = true;
					cb_direct_pay.setChecked(true);
					isCheck_finances = false;
					cb_case_pro_pay.setChecked(false);
				}else{
					isCheck_direct = false;
					cb_direct_pay.setChecked(false);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_gstone);

		View view = actionBar.getCustomView();
		TextView title = (TextView) view.findViewById(R.id.action_title);
		title.setText("开具收费窗口");

		View actionLeft = view.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View actionRight = view.findViewById(R.id.action_right);
		actionRight.setVisibility(View.GONE);
	}
	
	/**
	 * Posts the group id as gi (parsed to a long) and the case name as pn, with authorization
	 * enabled. A null or non-numeric group id throws inside the try, the trace is printed, and no
	 * request goes out.
	 */
	private void commitCaseAgent(String groupId,String pn,String fee){
		try {
			RequestParams params = new RequestParams();
			params.put("gi", Long.parseLong(groupId));
			params.put("pn", pn);
			
			String url = Config.getCaseAgentUrl();
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					// 打开群聊界面，并附带一条代理消息
					int userType = AppContext.getCurrentUser().getUserType();
					// The reply body is not read; success only triggers building the chat message.
					// The name and fee come from the fields captured when OK was pressed, and the
					// mode code is 1 for finances, otherwise 2. For a user type other than 1 or 2
					// nothing happens and the screen stays open.
					if(userType == 1){
						String pn = getString(R.string.case_agent_format, str_caseName);
						EMMessage me = LawyerServiceUtils.makeRepresentMessage(pn, Float.parseFloat(str_prepaymentMoney), isCheck_finances ? 1 : 2, getResources().getString(R.string.service_represent));
						IntentUtils.goGroupChatActivity(CaseProjectActivity.this, groupId, me);
						finish();
					}else if(userType == 2){
						String pn = getString(R.string.business_delegate_format, str_caseName);
						EMMessage me = LawyerServiceUtils.makeRepresentMessage(pn, Float.parseFloat(str_prepaymentMoney), isCheck_finances ? 1 : 2, getResources().getString(R.string.service_represent_accountant));
						IntentUtils.goGroupChatActivity(CaseProjectActivity.this, groupId, me);
						finish();
					}
				}
				
				@Override
				public void onFailure(int code, String message) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//查看支付方式：钱线通
		case R.id.tv_finances:
			PayStyleDialog ps = new PayStyleDialog(this,
					R.style.PayStyleDialog,
					getResources().getString(R.string.drawer_finances), true);
			ps.show();
			break;
		//查看支付方式：直接支付给我
		case R.id.tv_direct_pay:
			PayStyleDialog ps_direct = new PayStyleDialog(this,
					R.style.PayStyleDialog,
					getResources().getString(R.string.drawer_direct_pay), true);
			ps_direct.show();
			break;
		case R.id.btn_cp_ok:
			// Checks run in order: both fields non-empty after trimming, then a positive amount,
			// then a chosen payment mode, and each failure shows a toast and stops. For example,
			// "0" passes the empty check but fails 0 <= 0, while "12.5" goes on to the mode check.
			str_caseName = et_caseName.getText().toString().trim();
			str_prepaymentMoney = et_prepaymentMoney.getText().toString().trim();
			if(str_caseName.equals("") || str_prepaymentMoney.equals("")){
				ToastUtils.makeText(getApplicationContext(), "输入不能为空",Toast.LENGTH_SHORT);//输入不能为空,字符串判空，equals("")
				return;
			}
			if(Float.parseFloat(str_prepaymentMoney)<=0){
				ToastUtils.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT);//金额输入0，提示金额不能为0
				return;
			}
			if((isCheck_finances == false) && (isCheck_direct ==false)) {
				ToastUtils.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT);//没有选择支付方式，提示
				return;
			}
			// Submission waits for the confirm dialog; the checked values stay in the fields for
			// itemsOnClick.
			tip_dialog = new TipsDialog(this, R.style.PayStyleDialog, tipMessage, itemsOnClick);
			tip_dialog.show();
			break;
		}
	}
	
	/**
	 * Every dialog button closes the dialog, and only btn_tip_ok submits, using the values
	 * captured by the last OK press.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			tip_dialog.dismiss();
			switch (v.getId()) {
			case R.id.btn_tip_ok:
				commitCaseAgent(groupId,str_caseName, str_prepaymentMoney);//提交案件项目代理信息
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the activity is destroyed so its window is not
		// left attached. tip_dialog stays null if OK never passed validation.
		if(tip_dialog != null){
			tip_dialog.dismiss();
		}
	}
}
