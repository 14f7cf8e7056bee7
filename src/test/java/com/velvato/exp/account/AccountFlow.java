/*
 * Shared steps for account tests that drive real screens under Robolectric. launch builds the
 * launcher screen and returns the screen its splash started. next follows each screen's queue of
 * started activities, so a test walks the app by clicking and then calling next on the screen that
 * should have started something. Backend state is arranged through BackendData or plain HTTP
 * posts, and SMS codes are read back from it. Clicks idle the main looper, and waits on toasts or
 * finishing screens cover replies that arrive on other threads.
 */
package com.velvato.exp.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.ServerUrl;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.CountryCallingCodeActivity;
import com.velvato.exp.activity.SettingActivity;
import com.velvato.exp.utils.Utility;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** Shared steps of the account tests: start from the launcher, follow started screens, type and click. */
public abstract class AccountFlow extends AppTestBase {
    protected final Application ctx = RuntimeEnvironment.getApplication();

    /** A user the backend holds with this phone and password, as a registration would leave it. */
    protected static JSONObject user(String pn, String pwd) throws Exception {
        // The plain pwd goes through Utility.encripher before it reaches the backend, while tests
        // type the plain one into the screens.
        return BackendData.addUser(new JSONObject().put("pn", pn).put("pwd", Utility.encripher(pwd)));
    }

    /** The README's start: the launcher screen, its splash run out, and the screen it opens. */
    protected Activity launch() {
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // application's queue.
        while (shadowOf(ctx).getNextStartedActivity() != null) {
            // what the previous run left started is not followed
        }
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // Lets up to 10 seconds of the splash's delayed work run before its started screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return next(splash);
    }

    /** Creates the screen started next (the app's queue of started screens; null if none). */
    protected static Activity next(Activity from) {
        // Reads from the given screen's own queue; each intent comes back only once, so calling
        // next twice follows two different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** Like next, and checks the type. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Activity a = next(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), a);
        // cast throws if a different screen was started, which fails the test at this step.
        return type.cast(a);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Idling runs what the click posted to the main thread before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the calling-code picker from the screen, picks the row of code and hands the result back. */
    protected static void pickCallingCode(Activity screen, int viewId, String code) {
        click(screen, viewId);
        Activity picker = next(screen, CountryCallingCodeActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.country_calling_code_lv);
        int row = 0;
        // Finds the first row whose text ends with a space and then the code, so code "86" matches
        // a row ending " 86" but not one ending " 886".
        while (!list.getItemAtPosition(row).toString().endsWith(" " + code)) {
            row++;
        }
        list.performItemClick(null, row, row);
        assertTrue(picker.isFinishing());
        // The picker's result code and Intent are handed to the opening screen by hand, in the
        // form onActivityResult receives them.
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** Asks the screen for an SMS code and returns the code the backend sent to the phone. */
    protected static String smsCode(Activity screen, int buttonId, String pn) throws Exception {
        click(screen, buttonId);
        // The toast marks the backend's reply, and only after it is the code recorded for this
        // phone read.
        waitToast("短信验证码已发送,请您注意查收");
        return BackendData.lastCode(pn);
    }

    /** From the main screen: the "mine" tab, then its settings row. */
    protected static SettingActivity settings(Activity main) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the first-run guide and other screens started before are not followed here
        }
        click(main, R.id.menu_self);
        click(main, R.id.mine_setting_tv);
        return next(main, SettingActivity.class);
    }

    /** A request to the backend from outside the app (another device), answered as JSON. */
    protected static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(ServerUrl.PROPERTY) + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Logs in from the login screen the start lands on and returns the main screen. */
    protected Activity logIn(String pn, String pwd) throws Exception {
        // Signing out first makes the start land on the login screen.
        AppContext.signout(ctx);
        Activity login = launch();
        type(login, R.id.login_phone_et, pn);
        type(login, R.id.login_pwd_et, pwd);
        click(login, R.id.login_btn);
        // The login reply arrives on another thread, so the login screen finishing marks success,
        // and next then returns what it started.
        waitFor(() -> login.isFinishing());
        return next(login);
    }
}
