/*
 * Lets a signed-in user change the login password: a click on the confirm button runs
 * inputCheckIsOK, and only if that returns true does resetPassword post the old and new passwords,
 * each passed through Utility.encripher. The response's "c" code decides the outcome. Code 1000
 * saves the new password through GesturePassword, shows success and closes the screen; any other
 * code shows its ErrorCode description. The three input fields are the only state: they are read
 * once for validation and read again, trimmed the same way, to build the request.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.exp.R;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 修改登录密码Activity
 */
public class ResetPasswordActivity  extends Activity{

    /** 原密码输入框 */
    private EditTextWithDelete etOriginalPwd;

    /** 新密码输入框 */
    private EditTextWithDelete etNewPwd;

    /** 重复新密码输入框 */
    private EditTextWithDelete etReNewPwd;

    /** 修改密码确认按钮 */
    private Button            resetBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        MyApplication.getInstance().addActivity(this);
        initActionBar();

        etOriginalPwd = (EditTextWithDelete) findViewById(R.id.resetPwd_original_pwd);
        etNewPwd = (EditTextWithDelete) findViewById(R.id.resetPwd_new_pwd);
        etReNewPwd = (EditTextWithDelete) findViewById(R.id.resetPwd_reInput_new_pwd);
        resetBtn = (Button) findViewById(R.id.resetPwd_okbtn);

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first and shows its own toast when it fails, so a click with bad
                // input sends no request.
                if (inputCheckIsOK()) {
                    resetPassword();
                }
            }
        });

    }

    /**
     * Replaces the default action bar with the actionbar_my_custom view stretched to full width
     * and height. When getActionBar returns null, nothing is set, not even the title.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cutsom_actionbar = mLayoutInflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(cutsom_actionbar, layout);

            cutsom_actionbar.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResetPasswordActivity.this.finish();
                }
            });
            TextView tvTitle = (TextView) cutsom_actionbar.findViewById(R.id.actionbar_custom_tv);
            tvTitle.setText("修改登录密码");
        }
    }

    /**
     * 验证用户输入是否通过
     */
    private boolean inputCheckIsOK() {

        // All three values are trimmed, so input made only of spaces counts as empty, and leading
        // or trailing spaces are never part of a password.
        String str_old_pwd = etOriginalPwd.getText().toString().trim();
        String str_new_pwd = etNewPwd.getText().toString().trim();
        String str_reNew_pwd = etReNewPwd.getText().toString().trim();

        if ("".equals(str_old_pwd) || "".equals(str_new_pwd) || "".equals(str_reNew_pwd)) {
            ToastUtils.makeText(this.getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT);
            return false;
        } else if (str_old_pwd.equals(str_new_pwd)) {
            ToastUtils.makeText(this.getApplicationContext(), "新密码不能与旧密码相同!", Toast.LENGTH_LONG);
            etReNewPwd.setText("");
            etNewPwd.setText("");
            return false;
        } else if(!Utility.checkPwd(str_new_pwd)){
            ToastUtils.makeText(this.getApplicationContext(), "密码格式不正确，请输入6至16位英文或数字", Toast.LENGTH_SHORT);
            etReNewPwd.setText("");
            etNewPwd.setText("");
            return false;
        } else if (!str_new_pwd.equals(str_reNew_pwd)) {
            ToastUtils.makeText(this.getApplicationContext(), "新密码不一致", Toast.LENGTH_SHORT);
            etReNewPwd.setText("");
            etNewPwd.setText("");
            return false;
        }

        return true;
    }

    /**
     * 修改登录密码
     */
    private void resetPassword() {
        RequestParams params = new RequestParams();
        final String phoneNum = AppContext.getCurrentUser().getPn();
        // Re-reads the fields with the same trimming as inputCheckIsOK, so the request carries
        // exactly the values that passed validation.
        final String originalPwd = etOriginalPwd.getText().toString().trim();
        final String newPwd = etNewPwd.getText().toString().trim();
        params.put("t", 1);
        params.put("pn", phoneNum);
        params.put("op", Utility.encripher(originalPwd));
        params.put("pwd", Utility.encripher(newPwd));
        // With loopj's JSON streamer, the parameters are sent as a JSON body instead of form
        // encoding.
        params.setUseJsonStreamer(true);

        try {
            GStoneHttpClient.create(true).post(this, "https://app.service.example/exp/Pwd.do?v=2.2.2", params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    int code = json.optInt("c");
                    // Code 1000 is the only success path and the only place the screen finishes,
                    // so any other code leaves the inputs in place for another try.
                    if (code == 1000) {
                        // 保存修改后的密码到本地
                        GesturePassword.saveOrginalPassword(ResetPasswordActivity.this,newPwd);
                        // 提示修改成功
                        ToastUtils.makeText(getApplicationContext(), "密码修改成功！", Toast.LENGTH_SHORT);
                        ResetPasswordActivity.this.finish();
                    } else {
                        ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
                    }
                    // This is checked separately after the if/else, so for 1006 the ErrorCode
                    // description toast is shown first and then the original field is emptied. The
                    // new-password fields keep their text.
                    if (code == 1006) {
                        // 如果原密码出错，清除原密码输入框
                        etOriginalPwd.setText("");
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    // onFailure gets a status code rather than a JSON "c" code, so it is described
                    // through Utility.getErrorCodeDescription instead of ErrorCode.
                    ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(statusCode),
                            Toast.LENGTH_LONG);
                }
            });
        } catch (MalformedURLException e) {
            // These exceptions are only printed; the user sees no toast and the screen stays open.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
