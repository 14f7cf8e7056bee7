package com.velvato.exp.chat;

import static com.velvato.exp.chat.ChatSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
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
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 10 and 11: the chat tab lists the user's groups; a group chat syncs, sends and receives. */
public class GroupChatTest extends AppTestBase {

    static String text(ListView list, int position) {
        return ((TextMessageBody) ((EMMessage) list.getItemAtPosition(position)).getBody()).getMessage();
    }

    @Test
    public void chatTabListsGroupsNewestFirstAndSearchOpensOne() throws Exception {
        JSONObject me = user("王律师", 1), other = user("赵六", 0);
        JSONObject g1 = group("合同审查", ja(me), me, other), g2 = group("劳动仲裁", ja(me), me, other);
        say(other, g1, "旧消息");
        Thread.sleep(5);
        say(other, g2, "新消息");
        MainActivity main = start(me);
        ListView list = groups(main, 2);
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.main_activity_tab_chat_red_prompt_tv)).getText().toString()));
        int first = list.getHeaderViewsCount();
        waitFor(() -> "劳动仲裁".equals(((ChatGroupInfo) list.getItemAtPosition(first)).getGroupName()));
        View row = list.getAdapter().getView(first + 1, null, list);
        assertEquals("合同审查", ((TextView) row.findViewById(R.id.row_chat_group_name_tv)).getText().toString());
        assertEquals("旧消息", ((TextView) row.findViewById(R.id.row_chat_group_message_tv)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.row_chat_group_unread_tv)).getText().toString());

        list.getAdapter().getView(first - 1, null, list).performClick();
        ChatHistorySearchActivity search = next(main, ChatHistorySearchActivity.class);
        ((EditText) search.findViewById(R.id.txtSearch)).setText("合同");
        ListView found = search.findViewById(R.id.list);
        assertEquals(1, found.getAdapter().getCount());
        tap(found, 0);
        ChatActivity chat = next(search, ChatActivity.class);
        assertEquals("合同审查", title(chat));
        ListView messages = chat.findViewById(R.id.lv_chat);
        assertEquals("旧消息", text(messages, 0));
        assertEquals(1, LocalDataManager.getInstance(ctx).queryChatMessageAllUnreadCount());
    }

    @Test
    public void historySyncsSendsAndAnotherMembersMessageArrives() throws Exception {
        JSONObject me = user("张律师", 1), other = user("李四", 0);
        JSONObject g = group("合同审查", "", me, other), g2 = group("", ja(other), me, other);
        g.getJSONArray("messages").put(msg(other, g, "历史消息"));
        MainActivity main = start(me);
        ListView list = groups(main, 2);
        tap(list, list.getHeaderViewsCount());
        ChatActivity chat = next(main, ChatActivity.class);
        assertEquals("合同审查", title(chat));
        ListView messages = chat.findViewById(R.id.lv_chat);
        waitFor(() -> messages.getCount() == 1);
        assertEquals("历史消息", text(messages, 0));

        ((EditText) chat.findViewById(R.id.et_chat_send)).setText("您好");
        chat.findViewById(R.id.btn_chat_send).performClick();
        JSONArray history = BackendData.group(gid(g)).getJSONArray("messages");
        waitFor(() -> history.length() == 2 && ((EMMessage) messages.getItemAtPosition(1)).status == EMMessage.Status.SUCCESS);
        assertEquals("您好", history.getJSONObject(1).getJSONObject("p").getJSONObject("msg").getString("msg"));

        say(other, g, "在吗");
        say(other, g2, "另一群");
        waitFor(() -> messages.getCount() == 3);
        assertEquals("在吗", text(messages, 2));
        waitFor(() -> LocalDataManager.getInstance(ctx).queryChatMessageAllUnreadCount() == 1);
        assertEquals(gid(g2), LocalDataManager.getInstance(ctx).queryChatMessageUnreadLast().getTo());
    }
}
