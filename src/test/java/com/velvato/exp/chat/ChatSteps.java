package com.velvato.exp.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupReomveListener;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.ServerUrl;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ChatMembersActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.MipcaActivityCapture;
import com.velvato.exp.config.GlobalGroupChangeListener;
import com.velvato.exp.activity.WelcomeActivity;
import com.velvato.stubs.backend.BackendData;
import com.velvato.stubs.camera.CameraFrame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;


/** Users and groups in the backend stand-in, signing in and the app's start for the chat tests. */
public class ChatSteps {
    static final Context ctx = RuntimeEnvironment.getApplication();

    public static JSONObject user(String name, int type) throws Exception {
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
    public static JSONObject msg(JSONObject from, JSONObject g, String text) throws Exception {
        String id = UUID.randomUUID().toString();
        return new JSONObject().put("i", id).put("f", ja(from)).put("t", gid(g)).put("ct", "GroupChat")
                .put("ts", System.currentTimeMillis()).put("p", new JSONObject()
                        .put("msg", new JSONObject().put("type", "txt").put("msg", text))
                        .put("ext", new JSONObject().put("nm", from.getString("n")).put("mi", id)));
    }

    /** A message another member's device hands to the chat server (stored in the history, queued for the others). */
    public static JSONObject say(JSONObject from, JSONObject g, String text) throws Exception {
        JSONObject m = msg(from, g, text);
        post("/chat/send", null, new JSONObject().put("to", gid(g)).put("m", m));
        return m;
    }

    /** An admin notice (attribute nt and the fields) as the chat server hands it to the user. */
    static void notice(JSONObject to, int nt, String text, JSONObject fields) throws Exception {
        String id = UUID.randomUUID().toString();
        post("/chat/send", null, new JSONObject().put("to", ja(to)).put("m", new JSONObject().put("i", id).put("f", "admin")
                .put("t", ja(to)).put("ct", "Chat").put("ts", System.currentTimeMillis()).put("p", new JSONObject()
                        .put("msg", new JSONObject().put("type", "txt").put("msg", text))
                        .put("ext", fields.put("nt", nt).put("mi", id)))));
    }

    /** A request another user's device makes (by that user's id), e.g. a friend request. */
    public static JSONObject device(JSONObject u, String endpoint, JSONObject body) throws Exception {
        return post("/exp/" + endpoint, "MAC id=\"" + u.get("uid") + "\"", body);
    }

    public static void post(String path, JSONObject body) throws Exception {
        post(path, null, body);
    }

    static JSONObject post(String path, String auth, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(ServerUrl.PROPERTY) + path).openConnection();
        c.setDoOutput(true);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs the user in as the login screen does, then starts the app from the launcher to the main screen. */
    public static MainActivity start(JSONObject u) throws Exception {
        EMChatManager.getInstance().logout();
        // A start is a new process on a device; Robolectric keeps the statics and ends each test's
        // application with onTerminate (which drops the group listener), a device never does.
        GroupReomveListener groups = ReflectionHelpers.getField(GlobalGroupChangeListener.getInstance(), "groupChangeListner");
        EMGroupManager.getInstance().removeGroupChangeListener(groups);
        EMGroupManager.getInstance().addGroupChangeListener(groups);
        ReflectionHelpers.setField(GlobalGroupChangeListener.getInstance(), "chatGroupstatus", null);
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
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the start opened on its own (the first-run guide) are not followed
        }
        return main;
    }

    /** Builds the activity the given one started last (as Android would), through onResume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        AppTestBase.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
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

    /** Hands the result the finished activity set back to the one that started it for a result. */
    static void result(Activity from, Activity finished) {
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " is still open");
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Opens the members screen by the chat's right action-bar icon. */
    static ChatMembersActivity more(ChatActivity chat) throws Exception {
        chat.getActionBar().getCustomView().findViewById(R.id.actionbar_common_right_iv2).performClick();
        return next(chat, ChatMembersActivity.class);
    }

    /** Opens the group at position (newest first) from the chat tab. */
    static ChatActivity chat(MainActivity main, int groups, int position) throws Exception {
        ListView list = groups(main, groups);
        tap(list, list.getHeaderViewsCount() + position);
        return next(main, ChatActivity.class);
    }

    /** The camera stand-in is shown a QR code of the text; the scanner the activity opened reads it and answers it. */
    static void scan(Activity from, String text) throws Exception {
        AppTestBase.showCamera(text);
        MipcaActivityCapture capture = next(from, MipcaActivityCapture.class);
        AppTestBase.waitFor(capture::isFinishing);
        System.clearProperty(CameraFrame.PICTURE_PROPERTY);
        result(from, capture);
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
