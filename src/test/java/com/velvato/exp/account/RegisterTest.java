/*
 * Registers through the register link on the login screen. registerScreen signs out and navigates
 * there, and fill types the phone, name and both passwords and ticks the agreement box. The first
 * test picks +852, registers with a real SMS code and expects to be signed in, with
 * ModifyLowyerInfoActivity opened and the calling code kept. The second walks the local input
 * checks, then a voice code with its first character cut off, which must leave the app signed out
 * and no user stored.
 */
package com.velvato.exp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.ModifyLowyerInfoActivity;
import com.velvato.exp.activity.RegisterActivity;
import com.velvato.stubs.backend.BackendData;

import org.junit.Test;

/** Register from the login screen, with a picked calling code and an SMS code. */
public class RegisterTest extends AccountFlow {

    /**
     * Signs out first so launch() lands on LoginActivity, which the assert confirms before the
     * register link is followed.
     */
    private RegisterActivity registerScreen() {
        AppContext.signout(ctx);
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        click(login, R.id.login_register_tv);
        return next(login, RegisterActivity.class);
    }

    /**
     * The checkbox is set directly rather than clicked, so it ends checked whatever its state was;
     * each call overwrites all four text fields.
     */
    private void fill(Activity reg, String pn, String pwd, String rePwd) {
        type(reg, R.id.register_phoneNum, pn);
        type(reg, R.id.register_name, "王律师");
        type(reg, R.id.register_pwd, pwd);
        type(reg, R.id.register_repwd, rePwd);
        ((CheckBox) reg.findViewById(R.id.checkboxReg)).setChecked(true);
    }

    @Test
    public void registerLogsInAndOpensCertificationForm() throws Exception {
        String pn = newPhone();
        RegisterActivity reg = registerScreen();
        click(reg, R.id.register_rb_accountant);
        pickCallingCode(reg, R.id.registre_region_code, "+852");
        assertEquals("+852", text(reg, R.id.registre_region_code));
        fill(reg, pn, "secret_1", "secret_1");
        String code = smsCode(reg, R.id.register_get_verifycode_btn, pn);
        type(reg, R.id.register_verifycode, code);
        click(reg, R.id.register_ok_btn);
        waitFor(reg::isFinishing);

        ModifyLowyerInfoActivity form = next(reg, ModifyLowyerInfoActivity.class);
        assertEquals(2, form.getIntent().getIntExtra("expertType", 0));
        assertEquals(2, form.getIntent().getIntExtra("fromWhichPage", 0));
        assertTrue(AppContext.isLogined());
        assertEquals(pn, AppContext.getCurrentUser().getPn());
        assertEquals("+852", AppContext.getCurrentUser().getCallingCode());
        assertEquals(2, BackendData.userByPhone(pn).getInt("t"));
    }

    @Test
    public void inputRulesAndShortVoiceCodeAreRefused() throws Exception {
        String pn = newPhone();
        RegisterActivity reg = registerScreen();
        // With no verify code the incomplete-form toast comes first; only once 123 is typed does
        // the three-character password reach the format check.
        fill(reg, pn, "abc", "abc");
        click(reg, R.id.register_ok_btn);
        assertEquals("必须填写完整才能注册", toast());
        type(reg, R.id.register_verifycode, "123");
        click(reg, R.id.register_ok_btn);
        assertEquals("密码格式不正确，请输入6-16位数字、字母或下划线组合", toast());
        // Mismatched passwords also clear the password field, as the empty-text assert below
        // shows.
        fill(reg, pn, "secret_1", "secret_2");
        click(reg, R.id.register_ok_btn);
        assertEquals("两次密码不一致", toast());
        assertEquals("", text(reg, R.id.register_pwd));

        fill(reg, pn, "secret_1", "secret_1");
        click(reg, R.id.register_get_voice_verifycode_btn);
        waitToast("验证码将通过来电语音告知您");
        // The voice code reaches the backend only after the toast, so lastCode is polled until it
        // exists.
        waitFor(() -> BackendData.lastCode(pn) != null);
        // Dropping the first character leaves a code one character short; the refusal shows as the
        // cleared code field, with no login and no stored user.
        type(reg, R.id.register_verifycode, BackendData.lastCode(pn).substring(1));
        click(reg, R.id.register_ok_btn);
        waitFor(() -> text(reg, R.id.register_verifycode).isEmpty());
        assertFalse(AppContext.isLogined());
        assertEquals(null, BackendData.userByPhone(pn));
    }
}
