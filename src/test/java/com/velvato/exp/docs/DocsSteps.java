/*
 * Shared test steps for the documents, fee window and bid tests. They seed users, groups,
 * documents and chat messages into BackendData and start the app as a signed-in user. They then
 * act on screens as a user would: tapping rows by position or by text, long-pressing for menus,
 * and picking dates and files. Results are read from Robolectric's shadows (latest dialog, latest
 * toast, started activities). Tests follow screen changes with next and result in the order the
 * app starts and finishes activities, while history and ext read back what the server recorded.
 */
package com.velvato.exp.docs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.LawyerDrawerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.chat.ChatSteps;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Users in the backend stand-in, the app's start and a user's taps for the documents, fee window and bid tests. */
public class DocsSteps {
    public static JSONObject user(String name, int type) throws Exception {
        // The phone number comes from AppTestBase.newPhone for each user; the value added to
        // BackendData is the object returned and used by the tests.
        JSONObject u = BackendData.addUser(new JSONObject().put("pn", AppTestBase.newPhone()).put("n", name).put("t", type).put("s", 2));
        // Only type-0 users get "ja", built from their uid: uid 7 gives "u7". The voucher test
        // compares a card's "du" against this value.
        if (type == 0) u.put("ja", "u" + u.getLong("uid"));
        return u;
    }

    public static JSONObject group(String name, JSONObject... members) throws Exception {
        return ChatSteps.group(name, "", members);
    }

    /** A document of the user's, its file already in the object storage. */
    static void doc(JSONObject u, String name, String key, String content) throws Exception {
        BackendData.putObject(key, content.getBytes("UTF-8"));
        // "di" is 1000 plus the list's current length, so the first seeded document gets 1000 and
        // the second 1001.
        BackendData.list("docs").put(new JSONObject().put("di", 1000 + BackendData.list("docs").length())
                .put("uid", u.get("uid")).put("dn", name).put("on", key));
    }

    /** Waits until the list shows count rows. */
    public static ListView rows(ListView list, int count) throws Exception {
        // The adapter can still be null before the screen has loaded its data, so it is checked
        // before counting.
        AppTestBase.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** A message another member's device hands to the chat server, with the attributes (ext) of its kind. */
    static void say(JSONObject from, JSONObject g, String text, JSONObject ext) throws Exception {
        // ext(m) returns the object nested inside m, so putting the given keys into it changes m
        // itself before it is posted.
        JSONObject m = ChatSteps.msg(from, g, text), own = ext(m);
        for (java.util.Iterator<String> k = ext.keys(); k.hasNext(); ) {
            String key = k.next();
            own.put(key, ext.get(key));
        }
        ChatSteps.post("/chat/send", new JSONObject().put("to", g.get("id").toString()).put("m", m));
    }

    /** The chat of the group, opened from the chat tab. */
    public static ChatActivity chat(MainActivity main, JSONObject g) throws Exception {
        main.findViewById(R.id.menu_conversation).performClick();
        // Waits for both the conversation list view and MainActivity.CHAT_GROUP_LIST to be filled
        // before tapping a group by its name.
        AppTestBase.waitFor(() -> main.findViewById(R.id.list) != null && MainActivity.CHAT_GROUP_LIST.size() > 0);
        ListView list = main.findViewById(R.id.list);
        tap(list, g.getString("name"));
        return next(main, ChatActivity.class);
    }

    /** The service drawer, opened from the chat's "more" panel. */
    static LawyerDrawerActivity drawer(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.btn_chat_more).performClick();
        chat.findViewById(R.id.tv_chat_service).performClick();
        return next(chat, LawyerDrawerActivity.class);
    }

    /** Taps the date field and sets a date a year ahead in the picker it opens; returns the text the field shows. */
    public static String pickDate(Activity a, int id) {
        a.findViewById(id).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) dialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar months start at 0, so 11 with day 31 sets December 31 of next year.
        picker.updateDate(c.get(java.util.Calendar.YEAR) + 1, 11, 31);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback, so the field's text is updated before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(a.findViewById(id));
    }

    /** The group messages the server keeps, as sent. */
    static JSONArray history(JSONObject g) throws Exception {
        // The live messages array of the group as BackendData holds it, in the order the server
        // received them.
        return BackendData.group(g.get("id").toString()).getJSONArray("messages");
    }

    static JSONObject ext(JSONObject message) throws Exception {
        // A message's attributes sit under "p" then "ext"; tests read "mt", "on", "fn" and the
        // card values from there.
        return message.getJSONObject("p").getJSONObject("ext");
    }

    /** The app started from the launcher with the user signed in (ChatSteps), the phone's storage mounted. */
    public static MainActivity start(JSONObject u) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = ChatSteps.start(u);
        // getNextStartedActivity removes each queued intent, so the loop stops once the queue is
        // empty and later next calls see only the test's own screens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before this one (the guide on a first start) are not the test's
        }
        return main;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return ChatSteps.next(from, type);
    }

    /** Finishes a started screen's result back to the one that started it for a result. */
    static void result(Activity from, Activity started) {
        // Delivers the started screen's result code and data to the starting screen's
        // onActivityResult, paired with the intent that started it.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    static void tap(ListView list, int position) {
        // Builds a fresh row view for the position and sends an item click through the list's
        // listener, as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Taps the row showing text (a list's or a dialog's). */
    static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are checked in adapter order and the first match is clicked, so if two rows
            // show the same text the earlier one wins.
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Fails the test straight away when no row shows the text, instead of waiting.
        throw new AssertionError("no row " + text);
    }

    static boolean shows(View v, String text) {
        // A TextView, buttons included, matches only on exactly the same full text; for any other
        // view the children are searched depth-first.
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        // The instanceof check in the loop condition makes a leaf view that is not a TextView end
        // the loop and return false.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A file on the phone's storage with the given content. */
    static File file(String name, String content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        // Creates missing folders such as Download before writing.
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    /** Picks the file in the file explorer the way a user does: up from where it opens, then folder by folder. */
    static void pick(android.app.ListActivity explorer, File f) {
        // The listing reached after ".." must show the path's first folder, because tap throws an
        // AssertionError when a name is missing.
        tap(explorer.getListView(), "..");
        // The leading slash is cut before splitting: "/a/b/c.pdf" gives a, b and c.pdf.
        String[] parts = f.getAbsolutePath().substring(1).split("/");
        for (int i = 0; i < parts.length; i++) {
            // Folders are listed with a trailing slash and the file without one, so the taps are
            // "a/", "b/" and then "c.pdf".
            tap(explorer.getListView(), i < parts.length - 1 ? parts[i] + "/" : parts[i]);
        }
    }

    /** Long-presses the list row and chooses the context menu item. */
    static void menu(ListView list, int position, String item) {
        // ListView only has children for rows on screen, so the adapter position is turned into a
        // child index by subtracting the first visible position.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        tap(((android.app.AlertDialog) dialog()).getListView(), item);
    }
}
