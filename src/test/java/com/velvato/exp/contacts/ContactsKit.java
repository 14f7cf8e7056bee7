/*
 * Shared steps for the contacts tests. Users and friendships are written straight into
 * BackendData, then the app is driven through its own screens under Robolectric. Every activity
 * built here goes into the static open list, so login can pause, stop and destroy all of the
 * previous user's screens before signing out and logging in again. next and nextForResult read
 * what a screen started from its shadow and build that activity with the same Intent, so tests
 * follow the app from screen to screen.
 */
package com.velvato.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velvato.common.context.AppContext;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.utils.Utility;
import com.velvato.stubs.backend.BackendData;

import com.velvato.exp.activity.MipcaActivityCapture;
import com.velvato.stubs.camera.CameraFrame;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;


/** Users in the backend stand-in, logging in through the login screen, and following the screens. */
public abstract class ContactsKit extends AppTestBase {
    static final String PWD = "abc12345";
    /**
     * Controllers of every activity built by start, in order; login tears them all down and
     * empties the list.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void noScreensYet() {
        // Only forgets the previous test's screens; nothing is destroyed here.
        open.clear();
    }

    /** A user as a data file would bring him: an expert ("e" uri) or, with client, a client ("u" uri). */
    static JSONObject user(String name, boolean client) throws Exception {
        String pn = newPhone();
        // The password is stored as Utility.encripher returns it for PWD, while the login screen
        // types PWD in plain. t is 0 for clients and 1 otherwise.
        JSONObject u = BackendData.addUser(new JSONObject().put("pn", pn).put("n", name)
                .put("pwd", Utility.encripher(PWD)).put("t", client ? 0 : 1));
        // Only clients get their ja here, built from the uid that addUser returned.
        if (client) u.put("ja", "u" + u.getLong("uid"));
        return u;
    }

    static void befriend(JSONObject a, JSONObject b) throws Exception {
        // A friendship is two rows, one in each direction, so each user finds the other as u under
        // his own o.
        BackendData.list("buddies").put(new JSONObject().put("o", a.get("ja")).put("u", b.get("ja")));
        BackendData.list("buddies").put(new JSONObject().put("o", b.get("ja")).put("u", a.get("ja")));
    }

    /** Logs in on the login screen and opens the main screen it leads to (home tab). */
    static MainActivity login(JSONObject u) throws Exception {
        // Earlier screens, from this or another user, are torn down first; then the session is
        // cleared so the login screen starts signed out.
        for (ActivityController<?> c : open) c.pause().stop().destroy();
        open.clear();
        AppContext.signout(RuntimeEnvironment.getApplication());
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(u.getString("pn"));
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(PWD);
        login.findViewById(R.id.login_btn).performClick();
        // Login completes in the background, so this waits until the login screen has started its
        // next activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login, MainActivity.class);
        // Drains screens the main activity started for a result while being created, from both
        // queues. The test's next call to next() then sees only what the test itself triggers.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            shadowOf(main).getNextStartedActivity();
        }
        return main;
    }

    /** Creates the activity the screen started last, with its Intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started a different activity than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the activity, so its views are laid out and can be
        // clicked.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        open.add(c);
        return c.get();
    }

    /** The camera stand-in is shown a QR code of the text; the scanner the screen opened reads it and answers the screen. */
    static void scan(Activity from, String text) throws Exception {
        AppTestBase.showCamera(text);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        MipcaActivityCapture capture = start(MipcaActivityCapture.class, started.intent);
        // The scanner finishes itself once it has read the code from the camera frame.
        waitFor(capture::isFinishing);
        // The picture property is cleared so the next scan, or the next test, starts without this
        // code.
        System.clearProperty(CameraFrame.PICTURE_PROPERTY);
        // Hands the scanner's result to the screen that asked, matched by the original request
        // intent.
        shadowOf(from).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Taps the action bar view, then the popup's item (the address book's "+" menu). */
    static void menu(Activity a, int id, int item) {
        clickBar(a, id);
        // The popup is the latest one the application has shown; item indexes its children in
        // order.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(item).performClick();
    }

    static void clickBar(Activity a, int id) {
        a.getActionBar().getCustomView().findViewById(id).performClick();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
