/*
 * Base class of the circle tests. It creates backend users, sends requests as other phones over
 * HTTP, logs in through the real launcher and login screens, and drives the circle tab, the
 * channel picker, the gallery and the feed list. Activities are built by Robolectric controllers
 * kept in a static map, so a screen can be paused and resumed after another screen returns its
 * result. Most steps idle the main looper after acting so posted work runs before assertions.
 * freshCircle resets the static circle state and the backend feeds before each test.
 */
package com.velvato.exp.circle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.ServerUrl;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.common.data.SpecialtyChannelData;
import com.velvato.exp.activity.VelvaToCircleFeedListFragment;
import com.velvato.exp.activity.VelvaToCircleFragment;
import com.velvato.exp.db.Dictionary;
import com.velvato.exp.utils.Utility;
import com.velvato.stubs.backend.BackendData;
import com.velvato.stubs.gallery.GalleryProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the circle tests: users, logging in from the launcher, the circle tab and its rows. */
public abstract class CircleFlow extends AppTestBase {
    /**
     * The Robolectric application, used for sign-out, the launch intent, files and the content
     * resolver.
     */
    protected final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * A counter shared by every test in the JVM. Each user call raises it, so phone numbers and
     * head images differ across tests.
     */
    private static int users = 0;
    /**
     * Controllers of the screens built by next, keyed by activity so that resume can drive their
     * lifecycle. Nothing here removes entries.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** A new process: no channel chosen, no posts. */
    @Before
    public void freshCircle() {
        // FEED_TAG and SPECIALTY_LIST are static, so without this reset a channel choice would
        // carry from one test into the next.
        VelvaToCircleFragment.FEED_TAG = 0;
        VelvaToCircleFragment.SPECIALTY_LIST.clear();
        // The feeds array is emptied in place, by removing index 0 until none is left, so the
        // backend keeps the same array object.
        JSONArray feeds = BackendData.list("feeds");
        while (feeds.length() > 0) feeds.remove(0);
    }

    /** A user the backend holds (password "secret1"); chat ids starting with "u" are clients. */
    protected static JSONObject user(String name, String chatId) throws Exception {
        // The phone number is "1", then 70 plus the raised count in two digits, then the count in
        // eight digits. For example, the third user gets 17300000003. The stored password has
        // Utility.encripher applied.
        JSONObject u = new JSONObject().put("pn", String.format("1%02d%08d", 70 + ++users, users))
                .put("pwd", Utility.encripher("secret1")).put("n", name).put("hp", "head" + users + ".png");
        // When chatId is null, ja is left unset.
        return BackendData.addUser(chatId == null ? u : u.put("ja", chatId));
    }

    /** A request another user's phone sends. */
    protected static void call(JSONObject as, String endpoint, JSONObject body) throws Exception {
        // The base URL comes from the ServerUrl.PROPERTY system property, and the Authorization
        // header carries only the uid as the MAC id.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(ServerUrl.PROPERTY) + "/exp/" + endpoint).openConnection();
        c.setRequestProperty("Authorization", "MAC id=\"" + as.get("uid") + "\"");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request and blocks until the reply. The status and
        // the reply body are ignored.
        c.getResponseCode();
    }

    protected static long post(JSONObject as, String text, int... channels) throws Exception {
        JSONArray sl = new JSONArray();
        for (int ch : channels) sl.put(ch);
        call(as, "SubmitFeed.do", new JSONObject().put("c", text).put("sl", sl));
        JSONArray feeds = BackendData.list("feeds");
        // Returns the fid of the last backend feed, which is this post's only while no other post
        // lands in between.
        return feeds.getJSONObject(feeds.length() - 1).getLong("fid");
    }

    /** Logs in from the login screen the start lands on and returns the main screen. */
    protected Activity logIn(JSONObject u) throws Exception {
        // Signs out first so that the launcher leads to the login screen.
        AppContext.signout(ctx);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Advances the main looper by 10 seconds of simulated time so the splash's delayed work
        // runs and the login screen gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Activity login = next(splash);
        ((TextView) login.findViewById(R.id.login_phone_et)).setText(u.getString("pn"));
        ((TextView) login.findViewById(R.id.login_pwd_et)).setText("secret1");
        click(login.findViewById(R.id.login_btn));
        waitFor(login::isFinishing);
        Activity main = next(login);
        // Drains any other screens main started, such as a first-run guide, so a later next(main)
        // sees only what the test triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the first-run guide is not followed
        }
        return main;
    }

    /** Creates the screen the given one started last (its controller kept for resume). */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        // setup takes the screen through create, start, resume and visible. The controller is
        // stored so that resume can later pause and resume this screen.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** The screen comes to the front again (after one it started has closed). */
    protected static void resume(Activity a) {
        // Only screens built by next have a controller here. For any other activity get returns
        // null and this line throws NullPointerException.
        controllers.get(a).pause().resume();
        idle();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void back(Activity from, Activity to) {
        // Delivers the finished screen's result code and intent to the screen given as to, keyed
        // by the intent that started it, then pauses and resumes that screen.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        resume(to);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View v) {
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /** Taps OK in the confirmation dialog shown last. */
    protected static void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok));
    }

    /** Types into the screen's field and taps the send icon of its title bar. */
    protected static void send(Activity a, int field, String text) {
        ((TextView) a.findViewById(field)).setText(text);
        // The send action is the second right icon of the title bar.
        click(a.getActionBar().getCustomView().findViewById(R.id.actionbar_common_right_iv2));
    }

    /** The circle tab, on its newest (1) or hot (0) list, once that list's first page has arrived. */
    protected static VelvaToCircleFeedListFragment circle(Activity main, int list) throws Exception {
        click(main.findViewById(R.id.menu_circle));
        View bar = main.getActionBar().getCustomView();
        // A list value of 1 picks the newest tab, and any other value picks the hot tab.
        click(bar.findViewById(list == 1 ? R.id.gstone_circle_new_rl : R.id.gstone_circle_hot_rl));
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Returns the requested sub-list of the first VelvaToCircleFragment among the support
            // fragments. If none is attached, the AssertionError below is thrown.
            if (f instanceof VelvaToCircleFragment) return ((VelvaToCircleFragment) f).getFragment(list);
        }
        throw new AssertionError("no circle tab");
    }

    /** The channel dictionary (SpecialList.do t=1) of stubs/data/expert.json in the backend: 1 婚姻家庭, 2 劳动争议, … */
    protected static void channels() throws Exception {
        // The dictionary is loaded only when the backend holds none, so repeated calls in one test
        // don't add it twice. The path is relative to the working directory.
        if (BackendData.list("specialLists").length() == 0) {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/expert.json")), StandardCharsets.UTF_8));
            BackendData.load(new JSONObject().put("specialLists", data.getJSONArray("specialLists")));
        }
    }

    /** Waits until the main screen has kept the channel dictionary, then opens the channel picker from the view. */
    protected Activity openPicker(Activity from, View channelRow) throws Exception {
        // Dictionary value 1 is present once the main screen has stored the channel dictionary,
        // and only then is the row clicked.
        waitFor(() -> new Dictionary().getValue(ctx, 1) != null);
        click(channelRow);
        return next(from);
    }

    /** Taps the named channels in the channel picker, then 完成. */
    protected static void pick(Activity picker, String... names) {
        GridView grid = (GridView) picker.findViewById(R.id.gv_channels);
        // Every item whose specialty is among the names is clicked by position with a null view.
        // Names with no match are ignored without error.
        for (int i = 0; i < grid.getCount(); i++) {
            if (Arrays.asList(names).contains(((SpecialtyChannelData) grid.getItemAtPosition(i)).getSpecialty())) {
                grid.performItemClick(null, i, i);
            }
        }
        click(picker.getActionBar().getCustomView().findViewById(R.id.action_right));
    }

    /** The list of a circle list screen. */
    protected static ListView list(VelvaToCircleFeedListFragment f) {
        return (ListView) f.getView().findViewById(R.id.fragment_green_stone_circle_feed_lv);
    }

    /** The phone's gallery with n pictures put there (files and MediaStore rows). */
    protected void gallery(int n) throws Exception {
        // Creates GalleryProvider under the media authority.
        Robolectric.buildContentProvider(GalleryProvider.class).create("media");
        for (int i = 0; i < n; i++) {
            File file = new File(ctx.getExternalFilesDir(null), "DCIM/p" + i + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Widths of 40 + i give each picture a distinct size, and DATE_ADDED set to i
                // orders the rows by index.
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            row.put(MediaStore.Images.Media.DATE_ADDED, i);
            ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    /** The grid's cells, laid out. */
    protected static View cell(GridView grid, int position) {
        // A GridView creates child views only when laid out. Measuring and then laying out at 1080
        // by 10000 px makes getChildAt return the cells that fit in that area.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 10000);
        return grid.getChildAt(position);
    }

    /** The post rows the list shows (header and footer left out). */
    protected static List<View> rows(ListView lv) {
        lv.measure(0, 0);
        // Only rows inside the 100000 px height are created. Rows without the content text view,
        // such as headers and footers, are skipped.
        lv.layout(0, 0, 1080, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (row.findViewById(R.id.item_green_stone_circle_feed_content_text_tv) != null) rows.add(row);
        }
        return rows;
    }

    /** The "n/total" title of a photo viewer. */
    protected static String title(Activity viewer) {
        // Reads action_title inside the viewer's lay_actionbar.
        return text(viewer.findViewById(R.id.lay_actionbar), R.id.action_title);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static List<String> contents(ListView lv) {
        List<String> out = new ArrayList<>();
        for (View row : rows(lv)) out.add(text(row, R.id.item_green_stone_circle_feed_content_text_tv));
        return out;
    }

    protected static View row(ListView lv, String content) {
        for (View row : rows(lv)) {
            if (content.equals(text(row, R.id.item_green_stone_circle_feed_content_text_tv))) return row;
        }
        // Returns the first laid-out row whose content matches exactly. If none matches, the error
        // lists every content that was seen.
        throw new AssertionError("no row " + content + " in " + contents(lv));
    }
}
