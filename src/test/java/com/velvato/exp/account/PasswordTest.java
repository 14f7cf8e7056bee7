/*
 * Covers both password paths. The forgotten-password flow goes from the login link to
 * RetrievePasswordActivity. It checks that a missing code and a five-character password are
 * refused, then fetches a real SMS code, resets the password to new_pwd1 and logs in with it. The
 * Settings flow checks the local mismatch toast, then a wrong old password refused by the server,
 * then a successful change whose stored value must equal Utility.encripher of the new password.
 */
package com.velvato.exp.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.ResetPasswordActivity;
import com.velvato.exp.activity.RetrievePasswordActivity;
import com.velvato.exp.utils.Utility;
import com.velvato.stubs.backend.BackendData;

import org.junit.Test;

/** Retrieve a forgotten password with an SMS code; change it in Settings with the old one. */
public class PasswordTest extends AccountFlow {

    @Test
    public void forgottenPasswordIsResetWithCodeThenLogsIn() throws Exception {
        String pn = newPhone();
        user(pn, "old_pwd1");
        AppContext.signout(ctx);
        Activity login = launch();
        click(login, R.id.login_forget_pwd_tv);
        RetrievePasswordActivity retrieve = next(login, RetrievePasswordActivity.class);
        type(retrieve, R.id.retrievePwd_phoneNum, pn);
        // No code has been typed yet, so the code check fires before any password rule is reached.
        click(retrieve, R.id.retrievePwd_button);
        assertEquals("请输入验证码", toast());
        // 123456 only fills the code field so the next click reaches the password rule; abc12 has
        // five characters, one below the six the toast asks for.
        type(retrieve, R.id.retrievePwd_verifyCode_editText, "123456");
        type(retrieve, R.id.retrievePwd_newPwd, "abc12");
        type(retrieve, R.id.retrievePwd_newPwd_rePutIn, "abc12");
        click(retrieve, R.id.retrievePwd_button);
        assertEquals("密码格式不正确，请输入6至16位数字、字母或下划线组合", toast());

        // smsCode presses the get-code button and returns the code issued for pn, which then
        // replaces the typed 123456.
        String code = smsCode(retrieve, R.id.retrievePwd_getVerfycode_btn, pn);
        type(retrieve, R.id.retrievePwd_verifyCode_editText, code);
        type(retrieve, R.id.retrievePwd_newPwd, "new_pwd1");
        type(retrieve, R.id.retrievePwd_newPwd_rePutIn, "new_pwd1");
        click(retrieve, R.id.retrievePwd_button);
        waitToast("重置密码成功");
        assertEquals(true, retrieve.isFinishing());
        assertEquals(MainActivity.class, logIn(pn, "new_pwd1").getClass());
    }

    @Test
    public void changePasswordInSettingsChecksTheOldOne() throws Exception {
        String pn = newPhone();
        user(pn, "oldpwd1");
        Activity main = logIn(pn, "oldpwd1");
        Activity settings = settings(main);
        click(settings, R.id.setting_fix_password);
        ResetPasswordActivity reset = next(settings, ResetPasswordActivity.class);
        // The new fields disagree on purpose: the mismatch is caught locally first, so the wrong
        // old password is reported only on the next click, once they agree.
        type(reset, R.id.resetPwd_original_pwd, "oldpwd2");
        type(reset, R.id.resetPwd_new_pwd, "newpwd2");
        type(reset, R.id.resetPwd_reInput_new_pwd, "newpwd3");
        click(reset, R.id.resetPwd_okbtn);
        assertEquals("新密码不一致", toast());
        type(reset, R.id.resetPwd_new_pwd, "newpwd2");
        type(reset, R.id.resetPwd_reInput_new_pwd, "newpwd2");
        click(reset, R.id.resetPwd_okbtn);
        waitToast("原密码错误");
        type(reset, R.id.resetPwd_original_pwd, "oldpwd1");
        type(reset, R.id.resetPwd_new_pwd, "newpwd2");
        type(reset, R.id.resetPwd_reInput_new_pwd, "newpwd2");
        click(reset, R.id.resetPwd_okbtn);
        waitToast("密码修改成功！");
        assertEquals(true, reset.isFinishing());
        // The stored pwd is compared with encripher of newpwd2, not with the plain text.
        assertEquals(Utility.encripher("newpwd2"), BackendData.userByPhone(pn).getString("pwd"));
    }
}
