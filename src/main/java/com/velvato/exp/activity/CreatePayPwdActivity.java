/*
 * Collects a new payment password, entered twice, plus a verification code, and posts them to the
 * password service; on success it marks the current user as having a payment password. onCreate
 * wires the views. Either code-request control starts the 60-second TimeCount, which disables both
 * controls and counts down on the SMS button, and asks HttpUtility for a code for the logged-in
 * user's number. The confirm button runs inputIsOK and calls create only when it returns true. An
 * SmsContentObserver is given the code field; it is registered in onCreate and removed in
 * onDestroy.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.exp.R;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class CreatePayPwdActivity extends Activity {

    private EditTextWithDelete createPayPwd_phoneNum;
    private EditTextWithDelete pay_pwd;
    private EditTextWithDelete pay_repwd;
    private EditText inputSMCodeEdt_pay;
    private Button btn_create_paypwd_ok;
    private Button btn_getSMCodeBtn_pay;

    /**
     * Shared countdown that locks both code-request controls. The voice link replaces it with a
     * fresh instance on each click.
     */
    private TimeCount timeCount;
    /**
     * Kept so onDestroy can unregister the same observer instance that onCreate registered.
     */
    private SmsContentObserver smsContent;

    private String str_createPayPwd_phoneNum;
    private String str_pay_pwd;
    private String str_pay_repwd;
    private TextView tvVoiceVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pay_pwd);
        MyApplication.getInstance().addActivity(this);
        initActionBar();
        createPayPwd_phoneNum = (EditTextWithDelete) findViewById(R.id.createPayPwd_phoneNum);
        pay_pwd = (EditTextWithDelete) findViewById(R.id.pay_pwd);
        pay_repwd = (EditTextWithDelete) findViewById(R.id.pay_repwd);
        inputSMCodeEdt_pay = (EditText) findViewById(R.id.inputSMCodeEdt_pay);
        btn_create_paypwd_ok = (Button) findViewById(R.id.btn_create_paypwd_ok);
        btn_getSMCodeBtn_pay = (Button) findViewById(R.id.getSMCodeBtn_pay);
        // 60000 ms in total with 1000 ms ticks, shown on the button in whole seconds by onTick.
        timeCount = new TimeCount(60000, 1000);
        btn_getSMCodeBtn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getCurrentUser().getPn();
                str_createPayPwd_phoneNum = createPayPwd_phoneNum.getText().toString().trim();
                timeCount.start();
                // The code is requested for the logged-in user's stored number, not the typed
                // phone field. The voice request below passes 1 and the calling code in place of
                // the two nulls.
                HttpUtility.getSMVerifyCode(null, null, AppContext.getCurrentUser().getPn(), getApplicationContext(),false);
            }
        });
        tvVoiceVerify = (TextView) findViewById(R.id.creat_pay_pwd_voice_verify);
        String callingCode = AppContext.getCurrentUser().getCallingCode();
        // The voice link is visible only when the calling code is non-null and empty. A null or
        // any non-empty code makes it INVISIBLE, which keeps its layout space.
        if(callingCode !=null && "".equals(callingCode)) {
            tvVoiceVerify.setVisibility(View.VISIBLE);
        }else {
            tvVoiceVerify.setVisibility(View.INVISIBLE);
        }
        tvVoiceVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each voice request builds a new timer and stores it in the shared field before
                // starting it.
                timeCount = new TimeCount(60000, 1000);
                timeCount.start();
                HttpUtility.getSMVerifyCode(1, AppContext.getCurrentUser().getCallingCode(), AppContext.getCurrentUser().getPn(), CreatePayPwdActivity.this,false);
            }
        });
        btn_create_paypwd_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create runs only after all local checks pass; inputIsOK shows the toast for the
                // first check that fails.
                if (inputIsOK()) {
                    create();
                }
            }
        });

        smsContent = new SmsContentObserver(CreatePayPwdActivity.this, new Handler(),
                inputSMCodeEdt_pay);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                smsContent);
    }

    /**
     * Replaces the system title with the shared custom action-bar layout, whose back view finishes
     * the activity. Nothing is set up when getActionBar returns null.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout =
                    new ActionBar.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);

            actionBarLayout.findViewById(R.id.actionbar_custom_back)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            TextView tvTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            tvTitle.setText("创建支付密码");
        }
    }

    /**
     * Drives the resend lockout. Each tick disables the SMS button and the voice link and writes
     * the remaining seconds; finishing restores the button label and re-enables both.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_getSMCodeBtn_pay.setText("获取验证码");
            btn_getSMCodeBtn_pay.setEnabled(true);
            tvVoiceVerify.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_getSMCodeBtn_pay.setEnabled(false);
            tvVoiceVerify.setEnabled(false);
            // Integer division truncates, so 59999 ms left shows as 59s.
            btn_getSMCodeBtn_pay.setText(millisUntilFinished / 1000 + "s" + "后重新获取 ");
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure: both password fields non-empty,
     * the first accepted by Utility.checkPwd, a non-empty code, then the two entries equal. Only
     * the first entry goes through checkPwd; the repeat is covered by the equality check. Returns
     * true only if every check passes.
     */
    private boolean inputIsOK() {
        boolean flag = false;
        createPayPwd_phoneNum.getText().toString().trim();
        String pwd = pay_pwd.getText().toString().trim();
        String rePwd = pay_repwd.getText().toString().trim();
        String str_inputSMCode = inputSMCodeEdt_pay.getText().toString().trim();
        if (!pwd.equals("") && !rePwd.equals("")) {
            if (!Utility.checkPwd(pwd)) {
                ToastUtils.makeText(getApplicationContext(), "密码应为6位数字", Toast.LENGTH_SHORT);
            } else if (str_inputSMCode.equals("")) {
                ToastUtils.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT);
            } else if (!pwd.equals(rePwd)) {
                ToastUtils.makeText(getApplicationContext(), "密码不一致!", Toast.LENGTH_SHORT);
                // A mismatch clears both password fields so the pair is re-entered.
                pay_pwd.setText("");
                pay_repwd.setText("");
            } else {
                flag = true;

            }
        } else {
            ToastUtils.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT);
        }
        return flag;
    }

    /**
     * Posts the code and the new password for the current user's stored number; the typed phone
     * field is not used. The password text goes through Utility.encripher before it is put into
     * the parameters.
     */
    private void create() {
        createPayPwd_phoneNum.getText().toString().trim();
        String pwd = pay_pwd.getText().toString().trim();
        String str_inputSMCode = inputSMCodeEdt_pay.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("t", 2);
        params.put("pn", AppContext.getCurrentUser().getPn());
        params.put("vc", str_inputSMCode);
        params.put("pwd", Utility.encripher(pwd));

        String url = "https://service.example/exp/Pwd.do?v=2.2.2";
        GStoneHttpClient httpClient = new GStoneHttpClient();
        httpClient.setEnableAuthorization(true);
        try {
            httpClient.post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    // Sets the cached user's pay-password flag to 1 and saves the user before
                    // finishing, so later reads from AppContext see the new state.
                    AppContext.getCurrentUser().setPayPwd(1);
                    AppContext.saveCurrentUser(getApplicationContext());
                    ToastUtils.makeText(getApplicationContext(), "创建支付密码成功！", Toast.LENGTH_SHORT);
                    finish();

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Utility.getErrorCodeDescription maps the server error code to the toast
                    // text. The activity stays open, so the user can submit again.
                    ToastUtils.makeText(getApplicationContext(),
                            Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_LONG);

                }
            }, true);

        } catch (MalformedURLException e) {
            // A malformed URL only logs the trace; no toast is shown and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the observer would keep receiving
        // SMS changes after the activity is gone.
        getContentResolver().unregisterContentObserver(smsContent);
    }
}
