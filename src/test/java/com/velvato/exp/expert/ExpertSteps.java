/*
 * Shared steps for the expert tests, run under Robolectric. user() loads the stub backend's
 * fixture file on the first call in the JVM and adds a new expert as me, and logIn() starts the
 * app from the launcher and signs me in. The navigation helpers follow each screen a click
 * started: they read the next started intent off the source activity's shadow and build that
 * activity. Every next() or start() must therefore follow the action that starts its screen, and
 * each intent can be taken only once. Every click idles the main looper, so posted work runs
 * before the test looks again.
 */
package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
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
import com.velvato.imagepicker.PickOrTakeImageActivity;
import com.velvato.stubs.backend.BackendData;
import com.velvato.stubs.gallery.GalleryProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps of the expert tests: the data of stubs/data/expert.json, log in from the start, follow started screens. */
public abstract class ExpertSteps extends AppTestBase {
    /**
     * The Robolectric application, used for the content resolver, file directories and the popup
     * shadow.
     */
    protected final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Static, so the fixture file is loaded only by the first user() call in the JVM.
     */
    private static boolean loaded;
    /**
     * The expert the test acts as, set by user() or after registration; tests read it after
     * backend calls and expect to see the backend's writes there.
     */
    protected JSONObject me;
    /** The main screen logIn opened. */
    protected ActivityController<MainActivity> home;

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
        // Each user gets a fresh phone, and the password is stored encoded with the app's
        // Utility.encripher, so logIn can type the plain text.
        return me = BackendData.addUser(new JSONObject().put("pn", newPhone()).put("pwd", Utility.encripher("abc123"))
                .put("n", name).put("s", s));
    }

    /** Logs me in from the launcher; returns the main screen. */
    protected MainActivity logIn() throws Exception {
        LoginActivity login = loggedOut();
        type(login, R.id.login_phone_et, me.getString("pn"));
        type(login, R.id.login_pwd_et, "abc123");
        click(login, R.id.login_btn);
        // Login finishes later, and the peek leaves the intent in place for start() to take.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Further screens the main screen starts by itself are drained, so later next() calls see
        // only what a test's click starts.
        home = start(login, MainActivity.class);
        while (shadowOf(home.get()).getNextStartedActivity() != null) ;
        return home.get();
    }

    /** The start when logged out (of the app and its chat): the login screen. */
    protected LoginActivity loggedOut() {
        // Both the app session and the chat login are cleared before the launcher is started.
        AppContext.signout(ctx);
        EMChatManager.getInstance().logout();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The launcher intent starts the splash, and ten seconds of looper time let its delayed
        // move to the login screen run.
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return next(splash, LoginActivity.class);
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
        // The search runs from the editor action, as a keyboard's search key would send it.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.activity_search_expert_lv);
        // The test waits for more than two rows and takes row 1, so the found expert must be at
        // position 1.
        waitFor(() -> list.getCount() > 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityController<LawyerActivity> page = start(search, LawyerActivity.class);
        loaded(page.get());
        return page;
    }

    protected static LawyerActivity loaded(LawyerActivity page) throws Exception {
        // A homepage counts as loaded once its name text is non-empty.
        waitFor(() -> text(page, R.id.tvName).length() > 0);
        return page;
    }

    /** The view of the homepage's service tab of this class. */
    protected static View tab(LawyerActivity page, Class<?> type) {
        // Fragments are matched by exact class, not by subclass; a missing tab fails with the
        // class name.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The texts of the view id in the list's rows. */
    protected static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Rows are built from the adapter rather than taken from on-screen children, so unlaid
        // rows count too; a null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows lacking the id are skipped rather than failing.
            if (row != null && row.findViewById(id) != null) out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Long-presses the row and picks delete in the popup. */
    protected void deleteRow(ListView list, int position) {
        // The long-click listener is called directly with the laid-out child, which is null if
        // that position is not on screen.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        // The delete button is looked up in the latest popup window.
        click(shadowOf(ctx).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete));
    }

    /** Picks year and month (day 1) in the date dialog the view opens. */
    protected static void pickMonth(Activity a, int id, int year, int month) {
        click(a, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 is passed as 2; the day is always 1.
        dialog.updateDate(year, month - 1, 1);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A picture in the phone's gallery (the gallery stand-in), newest first. */
    protected void galleryPicture(String name) throws Exception {
        // External storage is marked mounted and a stub media provider is registered, so a gallery
        // query can find the picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        File picture = new File(ctx.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 PNG is enough to make the file a real image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        // The media row carries only the file path.
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** In the picker the screen opened: the newest gallery picture, done; the picker's answer goes back. */
    protected static void pickPicture(Activity screen) {
        PickOrTakeImageActivity pick = next(screen, PickOrTakeImageActivity.class);
        GridView grid = (GridView) pick.findViewById(R.id.pick_image_gv);
        // Position 1, not 0, is clicked as the newest picture.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        clickBar(pick, R.id.actionbar_custom_right_tv);
        back(pick, screen);
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** The controller of the screen that from started last (checked to be of type). */
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so a second call for the same start fails the
        // assertNotNull.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    protected static void back(Activity from, Activity to) {
        // The request code is found through the finished screen's own intent, and the looper is
        // then run so the result handling happens.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> texts(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(text(a, id));
        return out;
    }

    /**
     * Sets the text directly, without key events.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Clicks a view of the screen's action bar. */
    protected static void clickBar(Activity a, int id) {
        click(a.getActionBar().getCustomView().findViewById(id));
    }

    protected static void click(View v) {
        // Idling after every click runs the handlers and posted tasks that are due now.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
