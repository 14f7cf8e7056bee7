/*
 * Drives two chat flows under Robolectric and checks their results in BackendData. In the first, a
 * client's file message is opened in the viewer, saved into the user's documents under a new name
 * and forwarded to a second group. In the second, a stored document is attached from the chat's
 * more panel and then shows up among the group's files. Each step waits on a row count, a toast or
 * the group's message history before asserting. Screen hand-offs go through DocsSteps.next, and
 * results go back through DocsSteps.result.
 */
package com.velvato.exp.docs;

import static com.velvato.exp.docs.DocsSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ChatAllGroupActivity;
import com.velvato.exp.activity.ChatMembersActivity;
import com.velvato.exp.activity.CheckDocumentActivity;
import com.velvato.exp.activity.DocViewerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.MyDocumentActivity;
import com.velvato.exp.data.DocData;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** In the chat: save a chat file into my documents, forward one to a group, attach one to a message, a group's files. */
public class ChatDocumentsTest extends AppTestBase {

    @Test
    public void saveAChatFileIntoMyDocumentsAndForwardIt() throws Exception {
        // Only the type-0 users get a "ja" value from DocsSteps.user; the type-1 user is the one
        // who signs in.
        JSONObject me = user("韩律师", 1), client = user("周先生", 0), other = user("吴女士", 0);
        JSONObject g = group("借款纠纷", me, client), g2 = group("合同审查", me, other);
        // The bytes are stored under the same key the message's "on" names, so the viewer and the
        // later save can find the file's content.
        BackendData.putObject("9a0e_S12.docx", "起诉状正文".getBytes("UTF-8"));
        say(client, g, "起诉状.docx", new JSONObject().put("mt", 1).put("fn", "起诉状.docx").put("on", "9a0e_S12.docx")
                .put("mm", "application/msword"));
        MainActivity main = start(me);
        ChatActivity chat = chat(main, g);
        ListView messages = rows(chat.findViewById(R.id.lv_chat), 1);
        // getView with a null convert view builds a fresh row, and clicking its container is what
        // opens the viewer.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.lay_container).performClick();
        DocViewerActivity viewer = next(chat, DocViewerActivity.class);
        // The viewer's text begins with the object key, which shows which file it loaded.
        waitFor(() -> text(viewer.findViewById(R.id.docViewer)).startsWith("9a0e_S12.docx"));

        viewer.findViewById(R.id.tvSign).performClick();
        MyDocumentActivity docs = next(viewer, MyDocumentActivity.class);
        // Saving opens the documents screen with a naming dialog on top, and that dialog is the
        // latest one shown.
        AlertDialog name = (AlertDialog) dialog();
        ((EditText) name.findViewById(R.id.et_reMarkName)).setText("周先生起诉状");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = rows(docs.findViewById(R.id.lv_document), 1);
        assertEquals("上传成功", toast());
        // The newly saved document is the last entry of the docs list.
        JSONObject saved = BackendData.list("docs").getJSONObject(BackendData.list("docs").length() - 1);
        assertEquals("周先生起诉状", saved.getString("dn"));
        // The saved document's key must lead to the chat file's bytes, so saving reuses the
        // content rather than an empty file.
        assertEquals("起诉状正文", new String(BackendData.object(saved.getString("on")), "UTF-8"));

        menu(list, 0, "转发");
        ChatAllGroupActivity picker = next(docs, ChatAllGroupActivity.class);
        tap((ListView) picker.findViewById(R.id.list), "合同审查");
        result(docs, picker);
        // The wait below polls the length of this one array object, so the forwarded message must
        // be appended to it.
        JSONArray forwarded = history(g2);
        waitFor(() -> forwarded.length() == 1 && "转发成功".equals(toast()));
        // The forwarded message carries the saved document's key and the name typed in the dialog,
        // not the chat file's original name.
        assertEquals(saved.getString("on"), ext(forwarded.getJSONObject(0)).getString("on"));
        assertEquals("周先生起诉状", ext(forwarded.getJSONObject(0)).getString("fn"));
    }

    @Test
    public void attachADocumentToAMessageAndSeeTheGroupFiles() throws Exception {
        JSONObject me = user("韩律师", 1), client = user("周先生", 0);
        JSONObject g = group("房屋买卖", me, client);
        // The document is seeded before start so that the documents screen lists it when it opens.
        doc(me, "授权委托书.pdf", "77b1_S9.pdf", "委托书");
        MainActivity main = start(me);
        ChatActivity chat = chat(main, g);
        chat.findViewById(R.id.btn_chat_more).performClick();
        chat.findViewById(R.id.tv_chat_file).performClick();
        MyDocumentActivity docs = next(chat, MyDocumentActivity.class);
        ListView list = rows(docs.findViewById(R.id.lv_document), 1);
        // Tapping the row chooses the document, and handing the result back to the chat is what
        // sends it.
        tap(list, 0);
        result(chat, docs);
        JSONArray sent = history(g);
        waitFor(() -> sent.length() == 1);
        assertEquals("77b1_S9.pdf", ext(sent.getJSONObject(0)).getString("on"));
        assertEquals("授权委托书.pdf", ext(sent.getJSONObject(0)).getString("fn"));

        chat.findViewById(R.id.actionbar_common_right_iv2).performClick();
        ChatMembersActivity members = next(chat, ChatMembersActivity.class);
        members.findViewById(R.id.tvFiles).performClick();
        CheckDocumentActivity files = next(members, CheckDocumentActivity.class);
        ListView shown = files.findViewById(R.id.check_doc_xlist_view);
        // The adapter's count includes header and footer views, so exactly one data row means
        // count = 1 + headers + footers.
        waitFor(() -> shown.getAdapter().getCount() == 1 + shown.getHeaderViewsCount() + shown.getFooterViewsCount());
        // The first data item sits after the header views, so its position is the header count.
        assertEquals("授权委托书.pdf", ((DocData) shown.getItemAtPosition(shown.getHeaderViewsCount())).getName());
    }
}
