package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.SearchExpertActivity;
import com.velvato.exp.activity.SearchExpertMainActivity;
import com.velvato.exp.activity.WelcomeActivity;
import com.velvato.exp.utils.Utility;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Steps of the expert tests: the data of stubs/data/expert.json, log in from the start, follow started screens. */
public abstract class ExpertSteps extends AppTestBase {
    protected final Application ctx = RuntimeEnvironment.getApplication();
    private static boolean loaded;
    protected JSONObject me;
    /** The main screen logIn opened. */
    protected ActivityController<MainActivity> home;

    /** A new expert (certification status s) in the backend, logged in from the launcher; returns the main screen. */
    protected MainActivity login(String name, int s) throws Exception {
        user(name, s);
        return logIn();
    }

    /** A new expert (certification status s) in the backend: me. */
    protected JSONObject user(String name, int s) throws Exception {
        if (!loaded) {
            BackendData.load(new File("stubs/data/expert.json"));
            loaded = true;
        }
        return me = BackendData.addUser(new JSONObject().put("pn", newPhone()).put("pwd", Utility.encripher("abc123"))
                .put("n", name).put("s", s));
    }

    /** Logs me in from the launcher; returns the main screen. */
    protected MainActivity logIn() throws Exception {
        String pn = me.getString("pn");
        AppContext.signout(ctx);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LoginActivity login = next(splash, LoginActivity.class);
        type(login, R.id.login_phone_et, pn);
        type(login, R.id.login_pwd_et, "abc123");
        click(login, R.id.login_btn);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        home = start(login, MainActivity.class);
        MainActivity main = home.get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** The home tab's own-profile row opens the own homepage. */
    protected static LawyerActivity ownHomepage(MainActivity main) throws Exception {
        click(main, R.id.my_client_fragment_info_rl);
        return loaded(next(main, LawyerActivity.class));
    }

    /** The home tab's expert search, by keyword, opens the homepage of the expert found. */
    protected static ActivityController<LawyerActivity> visit(MainActivity main, String name) throws Exception {
        click(main, R.id.lv_car);
        SearchExpertMainActivity experts = next(main, SearchExpertMainActivity.class);
        clickBar(experts, R.id.actionbar_custom_right_imageButton);
        SearchExpertActivity search = next(experts, SearchExpertActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.activity_search_expert_et);
        keyword.setText(name);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.activity_search_expert_lv);
        waitFor(() -> list.getCount() > 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityController<LawyerActivity> page = start(search, LawyerActivity.class);
        loaded(page.get());
        return page;
    }

    /** Waits until the homepage shows the profile it loaded. */
    protected static LawyerActivity loaded(LawyerActivity page) throws Exception {
        waitFor(() -> text(page, R.id.tvName).length() > 0);
        return page;
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** The controller of the screen that from started last (checked to be of type). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (ActivityController<T>) Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    protected static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the screen's action bar. */
    protected static void clickBar(Activity a, int id) {
        a.getActionBar().getCustomView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
