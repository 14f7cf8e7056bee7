/*
 * Resets the payment password of the signed-in user through a phone verification code. onCreate
 * registers the activity with MyApplication, binds the views, sets a custom action bar and
 * registers an SmsContentObserver on the SMS content URI, which onDestroy unregisters. The SMS and
 * voice buttons each check connectivity, start a 60-second countdown that locks the buttons, and
 * request a code for the user's stored phone number through HttpUtility. The confirm button runs
 * inputIsOK and, if it passes, RetrievePassword posts the phone number, the code and the new
 * password, finishing the screen on success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.exp.R;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class ForgetPayPwdActivity extends Activity implements View.OnClickListener {

    /**
     * Two password boxes: the first is what gets sent, the second only has to match it.
     */
    private EditTextWithDelete new_pay_pwd, new_pay_repwd;
    private String str_pay_pwd, str_pay_repwd, str_phoneNum;
    private EditText et_SMCode;
    private Button commit, btn_getSMCode, btnVoiceVerify;
    /**
     * Replaced on every SMS-code press; the voice timer is a local in onClick and is not kept.
     */
    private TimeCount timeCount;
    private SmsContentObserver smsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pay_pwd);
        MyApplication.getInstance().addActivity(this);
        initView();
        initActionBar();
        // The observer gets a main-thread Handler and the code box; it is created after initView,
        // which is what binds et_SMCode.
        smsContent = new SmsContentObserver(this, new Handler(),et_SMCode);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true,smsContent);

    }


    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionBarLayout = inflator.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);
            // 设置自定义actionbar中的控件
            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

            TextView actionbarTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            actionbarTitle.setText("找回支付密码");
        }
    }

    private void initView() {

        new_pay_pwd = (EditTextWithDelete) findViewById(R.id.forget_new_pay_pwd);
        new_pay_repwd = (EditTextWithDelete) findViewById(R.id.forget_new_pay_repwd);
        et_SMCode = (EditText) findViewById(R.id.forget_inputSMCodeEdt_pay);
        btn_getSMCode = (Button) findViewById(R.id.btn_forget_getSMCodeBtn_pay);
        commit = (Button) findViewById(R.id.btn_forget_paypwd_ok);

        btnVoiceVerify = (Button) findViewById(R.id.forget_pay_pwd_voice_verify);
        // The voice button is only offered when the current user has a non-empty calling code,
        // which the voice request sends along.
        String callingCode = AppContext.getCurrentUser().getCallingCode();
        if (callingCode == null || "".equals(callingCode)) {
            btnVoiceVerify.setVisibility(View.GONE);
        } else {
            btnVoiceVerify.setVisibility(View.VISIBLE);
        }

        btnVoiceVerify.setOnClickListener(this);
        btn_getSMCode.setOnClickListener(this);
        commit.setOnClickListener(this);
    }
    /**
     * 通过手机号修改密码
     */
    private void RetrievePassword() {

        // The phone number comes from the current user, not from any input on this screen.
        String phoneNum = AppContext.getCurrentUser().getPn();
        String pwd = new_pay_pwd.getText().toString().trim();
        String verifyCode = et_SMCode.getText().toString().trim();

        String url = "https://app.example/exp/Pwd.do?v=2.2.2";
        RequestParams params = new RequestParams();
        params.put("t", 2);
        params.put("pn", phoneNum);
        params.put("vc", verifyCode);
        // The new password goes out only after Utility.encripher; the trimmed plain text is never
        // put in the params.
        params.put("pwd", Utility.encripher(pwd));

        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
            client.post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject jResult) {
                    ToastUtils.makeText(getApplicationContext(), "找回密码成功!", Toast.LENGTH_SHORT);
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_LONG);
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查输入框
     */
    private boolean inputIsOK() {
        boolean bool = false;
        String pwd = new_pay_pwd.getText().toString().trim();
        String rePwd = new_pay_repwd.getText().toString().trim();
        String verifyCode = et_SMCode.getText().toString().trim();
        // Checks run in order: password format via Utility.checkPwd, then a non-empty code, then
        // the match, and only the first failure is reported. With "123456" and "123457" both
        // password boxes are cleared and false is returned, while the code box keeps its text.
        if (!Utility.checkPwd(pwd)) {
            ToastUtils.makeText(getApplicationContext(), "密码应为6位数字", Toast.LENGTH_SHORT);
        } else if (verifyCode.equals("")) {
            ToastUtils.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT);
        } else if (!pwd.equals(rePwd)) {
            ToastUtils.makeText(getApplicationContext(), "密码不一致!", Toast.LENGTH_SHORT);
            new_pay_pwd.setText("");
            new_pay_repwd.setText("");
        } else {
            bool = true;
        }
        return bool;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget_getSMCodeBtn_pay:
                // 短信验证码
                if (checkNetWorkIsOk()) {
                    // 60,000 ms in 1,000 ms steps; the label shows the remaining milliseconds
                    // divided by 1000 with integer division, so 59,400 ms shows 59s.
                    timeCount = new TimeCount(60000, 1000);
                    String pn = AppContext.getCurrentUser().getPn();
                    // The countdown starts before the request, so the buttons stay locked for the
                    // full minute even if the request fails.
                    timeCount.start();
                    // Same call as the voice branch except for the first two arguments, which are
                    // null here.
                    HttpUtility.getSMVerifyCode(null, null, pn, this, false);
                }
                break;
            case R.id.forget_pay_pwd_voice_verify:
                if (checkNetWorkIsOk()) {
                    VoiceVerifyCodeTimer voiceTimer = new VoiceVerifyCodeTimer(60000, 1000);
                    voiceTimer.start();
                    HttpUtility.getSMVerifyCode(1, AppContext.getCurrentUser().getCallingCode(), AppContext.getCurrentUser().getPn(), this, false);
                }

                break;
            case R.id.btn_forget_paypwd_ok:
                if (inputIsOK()) {
                    RetrievePassword();
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the observer stops once the activity is gone.
        getContentResolver().unregisterContentObserver(smsContent);
    }

    /**
     * Airplane mode is tested before connectivity, so at most one toast appears and it names the
     * first problem found.
     */
    private boolean checkNetWorkIsOk() {
        boolean isOk = false;
        if (SysUtils.isAirplaneMode(ForgetPayPwdActivity.this)) {
            Toast.makeText(ForgetPayPwdActivity.this, "请关闭飞行模式，连接网络", Toast.LENGTH_SHORT).show();
        } else if (!SysUtils.isNetworkConnected(ForgetPayPwdActivity.this)) {
            ToastUtils.makeText(ForgetPayPwdActivity.this, "网络故障，请检查您的网络");
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Locks both buttons through setEnabled while ticking and unlocks them in onFinish; it also
     * marks the voice button as selected until then.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔s
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_getSMCode.setText("短信验证码");
            btn_getSMCode.setEnabled(true);
            btnVoiceVerify.setEnabled(true);
            btnVoiceVerify.setSelected(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_getSMCode.setEnabled(false);
            btnVoiceVerify.setEnabled(false);
            btnVoiceVerify.setSelected(true);
            btn_getSMCode.setText("重新获取 " + millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Locks the buttons through setClickable instead of setEnabled and marks the SMS button
     * selected; onFinish undoes both. Since the two timers use different flags, a lock set by one
     * is not undone by the other's onFinish.
     */
    class VoiceVerifyCodeTimer extends CountDownTimer {
        public VoiceVerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔s
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnVoiceVerify.setClickable(true);
            btn_getSMCode.setClickable(true);
            btn_getSMCode.setSelected(false);
            btnVoiceVerify.setText("语音验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnVoiceVerify.setClickable(false);
            btn_getSMCode.setClickable(false);
            btn_getSMCode.setSelected(true);
            // Only the voice label counts down; the SMS button keeps its text while locked.
            btnVoiceVerify.setText("重新获取 " + millisUntilFinished / 1000 + "s");
        }
    }
}
