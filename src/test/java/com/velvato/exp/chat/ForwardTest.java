/*
 * Drives the chat screen through Robolectric to forward a text row and a document row from one
 * group into a second group, then checks the second group's message history in the backend JSON.
 * The static forward helper runs the UI path: long-press a row's inner view, tap the forward entry
 * in the latest popup, pick a target group on the next screen, and hand that screen's result back
 * to the chat.
 */
package com.velvato.exp.chat;

import static com.velvato.exp.chat.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ChatAllGroupActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A message or a document is forwarded to another group and lands in its history. */
public class ForwardTest extends AppTestBase {

    /** Long-presses the view of row position in the chat, picks forward, and the group at target in the group picker. */
    static void forward(ChatActivity chat, int position, int view, int target) throws Exception {
        ListView messages = chat.findViewById(R.id.lv_chat);
        // The adapter builds a fresh row because convertView is null, and the long press goes to
        // the inner view with the given id rather than to the row itself. Callers pass
        // tv_chatcontent for the text row and lay_container for the document row.
        messages.getAdapter().getView(position, null, messages).findViewById(view).performLongClick();
        // The popup is read from the application shadow as the latest one shown, with no wait in
        // between, so the long press has to have opened it by the time this line runs.
        shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.content_popup_forward_tv).performClick();
        ChatAllGroupActivity pick = next(chat, ChatAllGroupActivity.class);
        waitFor(() -> pick.findViewById(R.id.list) != null);
        tap(pick.findViewById(R.id.list), target);
        // Returns the picker's outcome to the chat. The caller then waits on the target group's
        // backend history for the forwarded copy.
        result(chat, pick);
    }

    @Test
    public void forwardsTextAndDocumentToAnotherGroup() throws Exception {
        JSONObject me = user("褚律师", 1), other = user("卫十一", 0);
        JSONObject g1 = group("合同审查", ja(other), me, other), g2 = group("劳动仲裁", ja(me), me, other);
        g1.getJSONArray("messages").put(msg(other, g1, "请看合同"));
        JSONObject doc = msg(other, g1, "合同.docx");
        // The document message's ext holds mt 1, a file name, an object name and a MIME type. The
        // second forward later checks that mt, fn and on come through unchanged in the target
        // group's copy.
        doc.getJSONObject("p").getJSONObject("ext").put("mt", 1).put("fn", "合同.docx").put("on", "c0ffee.docx")
                .put("mm", "application/msword");
        g1.getJSONArray("messages").put(doc);
        ChatActivity chat = chat(start(me), 2, 0);
        // The title check confirms which group the chat opened before anything is forwarded.
        assertEquals("合同审查", title(chat));
        ListView messages = chat.findViewById(R.id.lv_chat);
        waitFor(() -> messages.getCount() == 2);

        forward(chat, 0, R.id.tv_chatcontent, 1);
        JSONArray history = g2.getJSONArray("messages");
        // Waiting on both the history length and the toast makes the first forward finish before
        // the second starts. That ordering is what puts the text at history index 0 and the
        // document at index 1.
        waitFor(() -> history.length() == 1 && "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请看合同", history.getJSONObject(0).getJSONObject("p").getJSONObject("msg").getString("msg"));

        forward(chat, 1, R.id.lay_container, 1);
        waitFor(() -> history.length() == 2);
        JSONObject ext = history.getJSONObject(1).getJSONObject("p").getJSONObject("ext");
        assertEquals(1, ext.getInt("mt"));
        assertEquals("合同.docx", ext.getString("fn"));
        assertEquals("c0ffee.docx", ext.getString("on"));
        // The f of the forwarded copy is the ja value of the user who forwarded it, not of the
        // original sender.
        assertEquals(ja(me), history.getJSONObject(1).getString("f"));
    }
}
