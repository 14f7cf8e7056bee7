package com.velvato.exp.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.ServerUrl;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.WelcomeActivity;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

/** Users and groups in the backend stand-in, signing in and the app's start for the chat tests. */
public class ChatSteps {
    static final Context ctx = RuntimeEnvironment.getApplication();

    static JSONObject user(String name, int type) throws Exception {
        JSONObject u = BackendData.addUser(new JSONObject().put("pn", AppTestBase.newPhone()).put("n", name).put("t", type));
        if (type == 0) u.put("ja", "u" + u.getLong("uid"));
        return u;
    }

    static String ja(JSONObject u) throws Exception {
        return u.getString("ja");
    }

    public static JSONObject group(String name, String owner, JSONObject... members) throws Exception {
        JSONArray ids = new JSONArray();
        for (JSONObject m : members) ids.put(ja(m));
        return BackendData.addGroup(new JSONObject().put("name", name).put("owner", owner).put("type", 1).put("members", ids));
    }

    static String gid(JSONObject g) throws Exception {
        return String.valueOf(g.getLong("id"));
    }

    /** A group message as the app sends it (the server keeps "mi" as its id). */
    static JSONObject msg(JSONObject from, JSONObject g, String text) throws Exception {
        String id = UUID.randomUUID().toString();
        return new JSONObject().put("i", id).put("f", ja(from)).put("t", gid(g)).put("ct", "GroupChat")
                .put("ts", System.currentTimeMillis()).put("p", new JSONObject()
                        .put("msg", new JSONObject().put("type", "txt").put("msg", text))
                        .put("ext", new JSONObject().put("nm", from.getString("n")).put("mi", id)));
    }

    /** A message another member's device hands to the chat server (stored in the history, queued for the others). */
    static JSONObject say(JSONObject from, JSONObject g, String text) throws Exception {
        JSONObject m = msg(from, g, text);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(ServerUrl.PROPERTY) + "/chat/send").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("to", gid(g)).put("m", m).toString().getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new AssertionError("chat send " + c.getResponseCode());
        c.getInputStream().close();
        return m;
    }

    /** Signs the user in as the login screen does, then starts the app from the launcher to the main screen. */
    public static MainActivity start(JSONObject u) throws Exception {
        EMChatManager.getInstance().logout();
        MainActivity.CHAT_GROUP_LIST.clear();
        MainActivity.CHAT_GROUP_IDS_SET.clear();
        AppUser user = new AppUser(ctx);
        user.setPn(u.getString("pn"));
        user.setUid(u.getInt("uid"));
        user.setUserType(u.getInt("t"));
        user.setToken(u.getString("k"));
        user.setUri(u.getString("ja"));
        user.setName(u.getString("n"));
        user.setAuthStatus(u.getInt("s"));
        AppContext.signin(ctx, user);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppTestBase.waitFor(() -> EMChatManager.getInstance().isConnected());
        return main;
    }

    /** Builds the activity the given one started last (as Android would), through onResume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the chat tab and waits until its list shows count groups. */
    static ListView groups(MainActivity main, int count) throws Exception {
        main.findViewById(R.id.menu_conversation).performClick();
        AppTestBase.waitFor(() -> main.findViewById(R.id.list) != null && MainActivity.CHAT_GROUP_LIST.size() == count);
        return main.findViewById(R.id.list);
    }

    /** The title a GStoneBaseActivity shows in its action bar. */
    static String title(Activity a) {
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.actionbar_common_title_tv2)).getText().toString();
    }

    /** Clicks the row at position of a list as a user's tap does. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }
}
