package com.velvato.exp.chat;

import static com.velvato.exp.chat.ChatSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 10 and 11: the chat tab lists the user's groups; a group chat syncs, sends and receives. */
public class GroupChatTest extends AppTestBase {

    @Test
    public void openGroupFromChatTabAndSendText() throws Exception {
        JSONObject me = user("张律师", 1), other = user("李四", 0);
        JSONObject g = group("合同审查", "", me, other);
        MainActivity main = start(me);
        ListView list = groups(main, 1);
        tap(list, list.getHeaderViewsCount());
        ChatActivity chat = next(main, ChatActivity.class);
        assertEquals("合同审查", title(chat));

        ((EditText) chat.findViewById(R.id.et_chat_send)).setText("您好");
        chat.findViewById(R.id.btn_chat_send).performClick();
        JSONArray history = BackendData.group(gid(g)).getJSONArray("messages");
        waitFor(() -> history.length() == 1);
        assertEquals("您好", history.getJSONObject(0).getJSONObject("p").getJSONObject("msg").getString("msg"));
        EMMessage shown = (EMMessage) ((ListView) chat.findViewById(R.id.lv_chat)).getItemAtPosition(0);
        waitFor(() -> shown.status == EMMessage.Status.SUCCESS);
        assertEquals(shown.getMsgId(), LocalDataManager.getInstance(ctx).queryLastChatMessageByGroupId(gid(g)).getMsgId());
    }
}
