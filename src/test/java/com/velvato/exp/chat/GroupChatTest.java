/*
 * Exercises the chat tab and a group chat end to end against the backend data. It covers list
 * order and unread counts, opening a group from history search, syncing history, sending text,
 * pictures and voice, receiving other members' messages, and losing a group after removal. Each
 * test builds users and groups with the ChatSteps helpers, starts the main screen as one user and
 * drives views directly. waitFor polls for results that arrive asynchronously from the backend or
 * the local database.
 */
package com.velvato.exp.chat;

import static com.velvato.exp.chat.ChatSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ChatHistorySearchActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.imagepicker.PickOrTakeImageActivity;
import com.velvato.stubs.backend.BackendData;
import com.velvato.stubs.gallery.GalleryProvider;
import com.velvato.stubs.microphone.Microphone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 10 and 11: the chat tab lists the user's groups; a group chat syncs, sends and receives. */
public class GroupChatTest extends AppTestBase {

    /**
     * Reads the text of the message at a list position. The cast to TextMessageBody throws
     * ClassCastException on a non-text row, so it is only called for text rows.
     */
    static String text(ListView list, int position) {
        return ((TextMessageBody) ((EMMessage) list.getItemAtPosition(position)).getBody()).getMessage();
    }

    @Test
    public void chatTabListsGroupsNewestFirstAndSearchOpensOne() throws Exception {
        JSONObject me = user("王律师", 1), other = user("赵六", 0);
        JSONObject g1 = group("合同审查", ja(me), me, other), g2 = group("劳动仲裁", ja(me), me, other);
        say(other, g1, "旧消息");
        // The 5 ms pause gives the second message a later time. That is why 劳动仲裁 must be listed
        // first and 合同审查 second.
        Thread.sleep(5);
        say(other, g2, "新消息");
        MainActivity main = start(me);
        ListView list = groups(main, 2);
        // The chat tab badge reads 2, which matches one unread message in each group.
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.main_activity_tab_chat_red_prompt_tv)).getText().toString()));
        // Data rows start after the headers. The row at first - 1 is the last header, and clicking
        // it opens the history search.
        int first = list.getHeaderViewsCount();
        waitFor(() -> "劳动仲裁".equals(((ChatGroupInfo) list.getItemAtPosition(first)).getGroupName()));
        // The second data row is built with a null convertView and checked for its name, its last
        // message and its own unread count of 1.
        View row = list.getAdapter().getView(first + 1, null, list);
        assertEquals("合同审查", ((TextView) row.findViewById(R.id.row_chat_group_name_tv)).getText().toString());
        assertEquals("旧消息", ((TextView) row.findViewById(R.id.row_chat_group_message_tv)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.row_chat_group_unread_tv)).getText().toString());

        list.getAdapter().getView(first - 1, null, list).performClick();
        ChatHistorySearchActivity search = next(main, ChatHistorySearchActivity.class);
        ((EditText) search.findViewById(R.id.txtSearch)).setText("合同");
        ListView found = search.findViewById(R.id.list);
        // Of the two group names only 合同审查 contains the search text 合同, so the filtered list has a
        // single row.
        assertEquals(1, found.getAdapter().getCount());
        tap(found, 0);
        ChatActivity chat = next(search, ChatActivity.class);
        assertEquals("合同审查", title(chat));
        ListView messages = chat.findViewById(R.id.lv_chat);
        assertEquals("旧消息", text(messages, 0));
        // Opening the older group reads its message, which leaves only the other group's message
        // unread, hence a total of 1.
        assertEquals(1, LocalDataManager.getInstance(ctx).queryChatMessageAllUnreadCount());
    }

    @Test
    public void historySyncsSendsAndAnotherMembersMessageArrives() throws Exception {
        JSONObject me = user("张律师", 1), other = user("李四", 0);
        // Only g is opened here. g2, which has an empty name, exists to receive a message that
        // must not show in the open chat and must count as unread.
        JSONObject g = group("合同审查", "", me, other), g2 = group("", ja(other), me, other);
        g.getJSONArray("messages").put(msg(other, g, "历史消息"));
        MainActivity main = start(me);
        ListView list = groups(main, 2);
        tap(list, list.getHeaderViewsCount());
        ChatActivity chat = next(main, ChatActivity.class);
        // The title assertion confirms that the first data row opened the named group.
        assertEquals("合同审查", title(chat));
        ListView messages = chat.findViewById(R.id.lv_chat);
        waitFor(() -> messages.getCount() == 1);
        assertEquals("历史消息", text(messages, 0));

        ((EditText) chat.findViewById(R.id.et_chat_send)).setText("您好");
        chat.findViewById(R.id.btn_chat_send).performClick();
        JSONArray history = BackendData.group(gid(g)).getJSONArray("messages");
        // Waits for both the backend copy and the local message's SUCCESS status, so the send
        // round trip is complete before the text is compared.
        waitFor(() -> history.length() == 2 && ((EMMessage) messages.getItemAtPosition(1)).status == EMMessage.Status.SUCCESS);
        assertEquals("您好", history.getJSONObject(1).getJSONObject("p").getJSONObject("msg").getString("msg"));

        say(other, g, "在吗");
        say(other, g2, "另一群");
        // Only the message to g lands in the open chat, making 3 rows. The one to g2 becomes the
        // single unread message, and the latest unread one is addressed to g2.
        waitFor(() -> messages.getCount() == 3);
        assertEquals("在吗", text(messages, 2));
        waitFor(() -> LocalDataManager.getInstance(ctx).queryChatMessageAllUnreadCount() == 1);
        assertEquals(gid(g2), LocalDataManager.getInstance(ctx).queryChatMessageUnreadLast().getTo());

        // Another device creates a third group holding both users. Its gi from the reply is used
        // to post into it, and the chat group list reaches 3 once that message arrives on this
        // device.
        JSONObject created = device(other, "CreateGroup.do", new JSONObject().put("ml", new JSONArray().put(ja(other)).put(ja(me))).put("t", 99));
        say(other, BackendData.group(created.getString("gi")), "新建的群");
        waitFor(() -> MainActivity.CHAT_GROUP_LIST.size() == 3);
    }

    @Test
    public void sendsPictureFromGalleryAndVoiceMessage() throws Exception {
        // External storage is mounted and GalleryProvider is registered under the media authority,
        // so the image picker can find the picture row inserted below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        File picture = new File(ctx.getExternalFilesDir(null), "contract.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 PNG gives a real image file on disk for the picture send to use.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File sound = File.createTempFile("voice", ".amr");
        Files.write(sound.toPath(), "#!AMR\nvoice".getBytes(StandardCharsets.UTF_8));
        // Microphone.SOUND_PROPERTY points at this file. The voice message's stored object is
        // later compared byte for byte with it.
        System.setProperty(Microphone.SOUND_PROPERTY, sound.getPath());

        JSONObject me = user("孙律师", 1), other = user("周七", 0);
        JSONObject g = group("合同审查", ja(me), me, other);
        MainActivity main = start(me);
        ListView list = groups(main, 1);
        tap(list, list.getHeaderViewsCount());
        ChatActivity chat = next(main, ChatActivity.class);
        chat.findViewById(R.id.btn_chat_more).performClick();
        chat.findViewById(R.id.tv_chat_picture).performClick();
        PickOrTakeImageActivity pick = next(chat, PickOrTakeImageActivity.class);
        GridView grid = pick.findViewById(R.id.pick_image_gv);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        pick.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
        // Returns the picker's result to the chat. The backend history then gains one message with
        // mt 1 whose object name resolves to stored bytes.
        result(chat, pick);
        JSONArray history = BackendData.group(gid(g)).getJSONArray("messages");
        waitFor(() -> history.length() == 1);
        JSONObject ext = history.getJSONObject(0).getJSONObject("p").getJSONObject("ext");
        assertEquals(1, ext.getInt("mt"));
        assertNotNull(BackendData.object(ext.getString("on")));

        chat.findViewById(R.id.btn_chat_voice_mode).performClick();
        View speak = chat.findViewById(R.id.btn_chat_speak);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The speak button is held for 1.1 s before release. The voice message's d is then
        // asserted as 1 and its mt as 12.
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> history.length() == 2);
        ext = history.getJSONObject(1).getJSONObject("p").getJSONObject("ext");
        assertEquals(12, ext.getInt("mt"));
        assertEquals(1, ext.getInt("d"));
        assertArrayEquals(Files.readAllBytes(sound.toPath()), BackendData.object(ext.getString("on")));
        // The picture and the voice message make two rows in the chat list.
        assertEquals(2, ((ListView) chat.findViewById(R.id.lv_chat)).getCount());
    }

    @Test
    public void removedMemberLosesTheGroupAndCannotSend() throws Exception {
        JSONObject me = user("秦律师", 1), owner = user("许十四", 0);
        JSONObject g = group("合同审查", ja(owner), owner, me);
        MainActivity main = start(me);
        ChatActivity chat = chat(main, 1, 0);
        EditText input = chat.findViewById(R.id.et_chat_send);
        // Text of only spaces is not sent, so the chat list stays empty.
        input.setText("  ");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat)).getCount());

        // The owner removes this user through the backend. The group list on this device empties
        // once the removal arrives.
        device(owner, "KickGroupMember.do", new JSONObject().put("gi", gid(g)).put("mi", ja(me)));
        waitFor(MainActivity.CHAT_GROUP_LIST::isEmpty);
        input.setText("还在吗");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Sending after removal closes the chat and shows the toast. Nothing is stored in the
        // backend history and no local messages are kept for the group.
        waitFor(chat::isFinishing);
        assertEquals("您已被移出群组", ShadowToast.getTextOfLatestToast());
        assertEquals(0, g.getJSONArray("messages").length());
        assertTrue(LocalDataManager.getInstance(ctx).queryChatMessageByGroupIdAsc(gid(g)).isEmpty());
    }
}
