/*
 * Checks where the app goes after the splash: to login when signed out, to the main screen when
 * signed in, and to the gesture check once a gesture password is saved.
 */
package com.velvato.exp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.exp.activity.GestureVerifyActivity;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.WelcomeActivity;
import com.velvato.exp.utils.GesturePassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** From the launcher the splash runs out and leads to login, the gesture check or the main screen. */
public class StartTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds the launcher screen, asserts that it is WelcomeActivity, lets 10 seconds of delayed
     * work run, and returns the class of the screen the splash started.
     */
    private Class<?> landing() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loggedOutStartLandsOnLogin() {
        AppContext.signout(ctx);
        assertEquals(LoginActivity.class, landing());
    }

    @Test
    public void loggedInStartLandsOnMainOrGestureCheck() {
        AppUser user = new AppUser(ctx);
        user.setUid(42);
        user.setToken("t");
        user.setPn("13800000042");
        AppContext.signin(ctx, user);
        Class<?> main = landing();
        assertEquals(MainActivity.class, main);
        // The main screen is created once between the two landings, and the second landing differs
        // from the first only by the saved gesture password.
        Robolectric.buildActivity(MainActivity.class).setup();

        // With the same signed-in user and a saved gesture, the next start goes to the gesture
        // check instead of the main screen.
        GesturePassword.save(ctx, "1235789");
        assertEquals(GestureVerifyActivity.class, landing());
    }
}
