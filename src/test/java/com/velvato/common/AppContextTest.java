/*
 * Checks that a signed-in user is written to persistent settings and comes back after the
 * in-memory user is cleared and AppContext is initialised again.
 */
package com.velvato.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppContextTest {
    @Test
    public void signedInUserSurvivesRestart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppUser user = new AppUser(ctx);
        user.setUid(7);
        user.setToken("tok");
        user.setUri("e7");
        user.setPn("13800000007");
        // Auth status 2 is the value this test expects isCertified to report as true.
        user.setAuthStatus(2);
        AppContext.signin(ctx, user);

        // A new process starts with no user in memory and loads it from the settings.
        Field usr = AppContext.class.getDeclaredField("usr");
        usr.setAccessible(true);
        usr.set(null, null);
        AppContext.init(ctx, AppContext.ENV_TYPE_EXP);

        AppUser loaded = AppContext.getCurrentUser();
        assertTrue(AppContext.isLogined());
        assertEquals("tok", loaded.getToken());
        assertEquals("e7", loaded.getUri());
        assertTrue(loaded.isCertified());
        // Fields never set come back empty, not as the text "null".
        assertEquals("", loaded.getAvatarPath());
        // Signing in also records the phone number as the recent account.
        assertEquals("13800000007", AppContext.getRecentAccount(ctx));
    }
}
