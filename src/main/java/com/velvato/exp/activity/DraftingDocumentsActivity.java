/*
 * Lets a user set up a charge for drafting a document: they enter a file name, two day counts and
 * an amount, and pick one of two payment modes. onCreate reads the chat group id from the Intent,
 * builds the title bar and views, and shows the current user's name with a role suffix. Pressing
 * the commit button checks the inputs and opens a confirmation dialog. Confirming turns the saved
 * inputs into a chat message through LawyerServiceUtils and opens the group chat with it. The two
 * checkboxes and two boolean flags hold the payment choice, which the flags carry into the
 * message.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.gstonechat.widget.PayStyleDialog;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.gstonechat.util.LawyerServiceUtils;

/**
 * 起草文件界面
 *
 */
public class DraftingDocumentsActivity extends Activity implements OnClickListener{
	/** 用户姓名和类型*/
	private TextView tv_layerName;
	/** 案件专项付款*/
	private TextView tv_finances;
	/** 直接付款*/
	private TextView tv_direct_pay;
	@SuppressWarnings("unused")
	private EditText et_draft_name,et_day_num,et_day_num2,et_money_num;//起草文件名、时间等
	private CheckBox cb_case_pro_pay,cb_direct_pay;
	private Button ok;
	/**
	 * Mirrors cb_case_pro_pay. The listeners keep it in step, and it picks mode 1 when the message
	 * is built.
	 */
	private boolean isCheck_finances=false;
	/**
	 * Mirrors cb_direct_pay. Together with isCheck_finances, it is checked on commit to make sure
	 * some payment mode is chosen.
	 */
	private boolean isCheck_direct=false;
	/**
	 * Inputs captured when the commit button is pressed. The confirm handler parses these copies,
	 * not the EditTexts, so edits made after the dialog opens are not used.
	 */
	private String str_draftName,str_dayNum,str_dayNum2,str_moneyNum;
	/**
	 * Taken from the "groupId" extra, which is null when absent, and passed unchanged to the group
	 * chat screen after confirming.
	 */
	private String groupId;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drafting_documents);
		initializeActionBar();
		groupId= getIntent().getStringExtra("groupId");
		initView();
		getExpName(); 
	}
	private void initView() {
		tv_layerName=(TextView) findViewById(R.id.tv_draft_layer_name);
		tv_finances=(TextView) findViewById(R.id.tv_finances);
		tv_direct_pay=(TextView) findViewById(R.id.tv_direct_pay);
		tv_finances.setOnClickListener(this);
		tv_direct_pay.setOnClickListener(this);
		et_draft_name=(EditText) findViewById(R.id.et_draft_name);
		et_day_num=(EditText) findViewById(R.id.et_day_num);
		et_day_num2=(EditText) findViewById(R.id.et_day_num2);
		et_money_num=(EditText) findViewById(R.id.et_money_num);
		/**
		 * 限制输入金额的小数位数
		 */
		Util.setPricePoint(et_money_num); 
		ok=(Button) findViewById(R.id.btn_comm);
		ok.setOnClickListener(this);
		cb_case_pro_pay=(CheckBox) findViewById(R.id.cb_case_pro_pay);
		cb_direct_pay=(CheckBox) findViewById(R.id.cb_direct_pay);	
		//默认选择案件专项付款
		isCheck_finances=true;
		cb_case_pro_pay.setChecked(true);
		setListener();
		
	}
	/**
	 * checkbox的监听器
	 */
	private void setListener(){
		// Makes the two boxes a pair in which at most one is checked, though both may be
		// unchecked. Checking one clears the other, and that setChecked(false) fires the other
		// box's listener, which only clears its own flag. Setting a box to the state it already
		// has fires no listener, so these calls do not recurse.
		cb_case_pro_pay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					isCheck_finances=true;
					cb_case_pro_pay.setChecked(true);
					isCheck_direct=false;
					cb_direct_pay.setChecked(false);	
				}else {
					isCheck_finances=false;
					cb_case_pro_pay.setChecked(false);	
				}				
			}
		});
		cb_direct_pay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					isCheck_direct=true;	
					cb_direct_pay.setChecked(true);	
					isCheck_finances=false;
					cb_case_pro_pay.setChecked(false);	
				}else {
					isCheck_direct=false;
					cb_direct_pay.setChecked(false);	
				}				
			}
		});

	}
	
	/**
	 * 显示专家姓名和身份
	 */
	private void getExpName() {
		// Type 1 appends the lawyer string and type 2 the accountant string; any other type shows
		// the bare name.
		AppUser user =AppContext.getCurrentUser();
		String expName=user.getName();
		switch (user.getUserType()) {
		case 1:
			expName = expName+getString(R.string.lawyer);
			break;
		case 2:
			expName = expName+getString(R.string.accountant);
			break;
		default:
			break;
		}
		tv_layerName.setText(expName);
	}
	
	/**
	 * 设置标题栏
	 */
	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		// Passing only DISPLAY_SHOW_CUSTOM replaces all other display flags, so the home icon and
		// title are hidden and only the custom layout shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_gstone);
		// get action bar view and update for new activity
		View actionBarLayout = actionBar.getCustomView();

		// use action bar text to show title
		TextView textViewTitle = (TextView) actionBarLayout
				.findViewById(R.id.action_title);
		textViewTitle.setText("开具收费窗口");
		View actionBack = actionBarLayout.findViewById(R.id.action_left);
		actionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View actionNext = actionBarLayout.findViewById(R.id.action_right);
		actionNext.setVisibility(View.GONE);
	}
	/**
	 * Confirmation text for TipsDialog, whose buttons report back through itemsOnClick.
	 */
	private String str3="收费窗口将出现在您与客户的对话中，客户可点击购买并完成在线支付。您确定要开出收费窗口?";
	/**
	 * Replaced each time the commit passes validation; itemsOnClick dismisses the instance shown
	 * last.
	 */
	TipsDialog tip_dialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//案件专项付款
		case R.id.tv_finances:
			// Both payment-info dialogs use the same style and differ only in the string resource
			// passed in.
			PayStyleDialog dialog = new PayStyleDialog(this,R.style.PayStyleDialog,getResources().getString(R.string.drawer_finances),true);
			dialog.show();
			break;
		//直接支付
		case R.id.tv_direct_pay:
			PayStyleDialog Spaydialog = new PayStyleDialog(this,R.style.PayStyleDialog,getResources().getString(R.string.drawer_direct_pay),true);
			Spaydialog.show();
			break;
		case R.id.btn_comm:
			str_draftName=et_draft_name.getText().toString().trim();
			str_dayNum=et_day_num.getText().toString().trim();
			str_dayNum2=et_day_num2.getText().toString().trim();
			str_moneyNum=et_money_num.getText().toString().trim();
			// If any of the four fields is empty after trimming, "输入不能为空" is shown. Otherwise the
			// amount must parse above zero, so "0" or "0.00" gives 0 and is rejected. At least one
			// payment flag must also be set before the confirm dialog opens.
			if(!(str_draftName.equals("")||str_dayNum.equals("")||str_dayNum2.equals("")||str_moneyNum.equals(""))){
				if(Float.parseFloat(str_moneyNum)<=0){
					ToastUtils.makeText(getApplicationContext(), "金额不能为0",Toast.LENGTH_SHORT);
			   	}else if(isCheck_finances==false && isCheck_direct==false){
			   		ToastUtils.makeText(getApplicationContext(), "请选择支付方式",Toast.LENGTH_SHORT);
			   	}else{
			   		tip_dialog = new TipsDialog(this,R.style.PayStyleDialog,str3, itemsOnClick);
					tip_dialog.show();
				
				}
				
			}else{
				ToastUtils.makeText(getApplicationContext(), "输入不能为空",Toast.LENGTH_SHORT);
			}
			break;
		}
	}	
	/** 对话框监听类 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// Both buttons dismiss the dialog first; cancel does nothing more.
			case R.id.btn_tip_cancle:
				tip_dialog.dismiss();
				break;
			case R.id.btn_tip_ok:
				tip_dialog.dismiss();
				
				//收费窗口生成Message
				EMMessage emMessage = LawyerServiceUtils.makeDrawMessage(str_draftName, Integer.parseInt(str_dayNum),
						Integer.parseInt(str_dayNum2), Float.parseFloat(str_moneyNum),
						(isCheck_finances ? 1 : 2), getResources().getString(R.string.service_draw));
				
				//调用IntentUtils发送此message
				IntentUtils.goGroupChatActivity(DraftingDocumentsActivity.this, groupId, emMessage);
				//关闭此页面
				finish();
				break;
			}
		}
	};
}
