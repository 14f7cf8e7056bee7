/*
 * Drives the login screen against the test backend, using the AccountFlow helpers. One test signs
 * in and waits for the chat library to log in as well. It then posts a second login for the same
 * account straight to /chat/login and expects the app to sign itself out, reopen LoginActivity
 * with the conflict extra and toast the conflict string. The other test checks that a missing
 * password is refused at once and a wrong one only after the server answers, and that the app
 * stays signed out.
 */
package com.velvato.exp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Log in with phone and password; a login elsewhere signs this one out. */
public class LoginTest extends AccountFlow {

    @Test
    public void logInThenLoginElsewhereSignsOut() throws Exception {
        String pn = newPhone();
        JSONObject u = user(pn, "secret1");
        Activity main = logIn(pn, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(pn, AppContext.getCurrentUser().getPn());
        waitFor(GStoneChatLib::getIsLogined);

        // The second login sends the user's ja and the MD5 of k, so the server sees the same
        // account again; 1000 is the code this test expects in c.
        JSONObject other = post("/chat/login", new JSONObject().put("u", u.getString("ja"))
                .put("p", Utility.getStrMD5(u.getString("k"))));
        assertEquals(1000, other.getInt("c"));
        // Polled rather than asserted, because the sign-out follows the second login and does not
        // happen inside the post call.
        waitFor(() -> !AppContext.isLogined());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("conflict", false));
        assertEquals(ctx.getString(R.string.login_conflict), toast());
        assertFalse(GStoneChatLib.getIsLogined());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
        String pn = newPhone();
        user(pn, "secret1");
        // Signed out first so that launch() is expected to open the login screen rather than the
        // main one.
        AppContext.signout(ctx);
        Activity login = launch();
        type(login, R.id.login_phone_et, pn);
        click(login, R.id.login_btn);
        // The empty password is caught locally and toasted at once, while the wrong password below
        // needs the server's reply, hence waitToast.
        assertEquals("密码不能为空", toast());
        type(login, R.id.login_pwd_et, "secret2");
        click(login, R.id.login_btn);
        waitToast("手机号或密码错误");
        assertFalse(AppContext.isLogined());
    }
}
