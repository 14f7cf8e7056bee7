/*
 * Drives the group members screen: adding a contact from the address book, renaming, removing a
 * member, web login by scanned code, quitting, dissolving a group and searching the chat log. The
 * static helpers wait for the members grid to reach an expected tile count, press OK in the latest
 * dialog, and click a view inside a freshly built tile. HomepageFriendTest reuses grid and
 * tapTile.
 */
package com.velvato.exp.chat;

import static com.velvato.exp.chat.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.AddressBookSelectActivity;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ChatMembersActivity;
import com.velvato.exp.activity.FindChatLogActivity;
import com.velvato.exp.activity.LoginWebActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The group members screen. */
public class MembersTest extends AppTestBase {

    /**
     * Polls until the adapter exists and holds exactly that many tiles. Tests also use it to wait
     * until an add or a removal shows.
     */
    static GridView grid(ChatMembersActivity members, int tiles) throws Exception {
        GridView grid = members.findViewById(R.id.child_group_member_gv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == tiles);
        return grid;
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
    }

    /**
     * Builds the tile with a null convertView and clicks its child with the given id, which
     * reaches the listener the adapter set on that view.
     */
    static void tapTile(GridView grid, int position, int id) {
        grid.getAdapter().getView(position, null, grid).findViewById(id).performClick();
    }

    @Test
    public void ownerAddsFromAddressBookRenamesAndRemoves() throws Exception {
        JSONObject me = user("钱律师", 1), li = user("李四", 0), wang = user("王五", 0);
        JSONObject g = group("", ja(me), me, li);
        // Two Buddy.do calls make wang a buddy: me sends o 1 and wang answers with o 4. The wait
        // below for one local buddy puts wang at address book row 0 before the chat opens.
        device(me, "Buddy.do", new JSONObject().put("u", ja(wang)).put("o", 1));
        device(wang, "Buddy.do", new JSONObject().put("u", ja(me)).put("o", 4));
        MainActivity main = start(me);
        waitFor(() -> LocalDataManager.getInstance(ctx).queryContactBuddy(me.getInt("uid")).size() == 1);
        ChatActivity chat = chat(main, 1, 0);
        // With an empty group name, the title shows the other member's name.
        assertEquals("李四", title(chat));
        ChatMembersActivity members = more(chat);
        // The tile count goes 4, 8 and back to 4 as the group goes from 2 to 3 to 2 members.
        GridView grid = grid(members, 4);

        tapTile(grid, 2, R.id.civ_chat_more_avator);
        AddressBookSelectActivity book = next(members, AddressBookSelectActivity.class);
        ListView contacts = book.findViewById(R.id.lv_address_book_select);
        ((CheckBox) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.cb_linkman)).setChecked(true);
        book.getActionBar().getCustomView().findViewById(R.id.lv_right_tv).performClick();
        result(members, book);
        grid = grid(members, 8);
        // The add shows as a system message in the backend history, and the new member is stored
        // third in the members array.
        waitFor(() -> BackendData.group(gid(g)).getJSONArray("messages").toString().contains("钱律师 添加 王五 进入群组"));
        JSONArray ids = BackendData.group(gid(g)).getJSONArray("members");
        assertEquals(ja(wang), ids.getString(2));

        members.findViewById(R.id.tvRename).performClick();
        waitFor(() -> members.getFragmentManager().findFragmentByTag("rename") != null);
        DialogFragment rename = (DialogFragment) members.getFragmentManager().findFragmentByTag("rename");
        ((EditText) rename.getView().findViewById(R.id.txtText)).setText("合同审查");
        rename.getView().findViewById(R.id.tvOK).performClick();
        waitFor(() -> "合同审查".equals(((TextView) members.findViewById(R.id.tvGroupName)).getText().toString()));
        assertEquals("合同审查", BackendData.group(gid(g)).getString("name"));
        // Going back returns the new name to the chat, whose title then shows the renamed group.
        members.onBackPressed();
        result(chat, members);
        assertEquals("合同审查", title(chat));

        ChatMembersActivity again = more(chat);
        GridView grid2 = grid(again, 8);
        tapTile(grid2, 4, R.id.civ_chat_more_avator);
        // Tapping tile 4 and then tile 1's delete box, followed by confirm, removes 李四 and brings
        // the grid back to 4 tiles.
        tapTile(grid2, 1, R.id.cb_chat_delete);
        confirm();
        GridView left = grid(again, 4);
        tapTile(left, 3, R.id.civ_chat_more_avator);
        assertFalse(ids.toString().contains(ja(li)));
        waitFor(() -> "".equals(BackendData.group(gid(g)).getString("name")));
    }

    @Test
    public void memberLogsInOnTheWebByQrAndQuits() throws Exception {
        JSONObject me = user("吴律师", 1), owner = user("郑十", 0);
        JSONObject g = group("合同审查", ja(owner), owner, me);
        // Seeds a pending web login whose si is web- plus the group id. Scanning that exact text
        // later is what reaches the confirm screen.
        BackendData.list("webLogins").put(new JSONObject().put("si", "web-" + gid(g)));
        MainActivity main = start(me);
        ChatActivity chat = chat(main, 1, 0);
        ChatMembersActivity members = more(chat);
        grid(members, 4);

        members.findViewById(R.id.tvWebLogin).performClick();
        // An unknown code shows the scan-failed toast and leaves the members screen open for a
        // second scan.
        scan(members, "not-a-login-code");
        waitFor(() -> members.getString(R.string.msg_scan_failed).equals(ShadowToast.getTextOfLatestToast()));
        members.findViewById(R.id.tvWebLogin).performClick();
        scan(members, "web-" + gid(g));
        LoginWebActivity web = next(members, LoginWebActivity.class);
        web.findViewById(R.id.login_web_confirm_btn).performClick();
        waitFor(() -> "网页版登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last entry in webLogins is the one just confirmed. It records the user's uid and, in
        // v, the group id.
        JSONObject session = BackendData.list("webLogins").getJSONObject(BackendData.list("webLogins").length() - 1);
        assertEquals(me.get("uid"), session.get("uid"));
        assertEquals(gid(g), session.getString("v"));

        members.findViewById(R.id.btnQuit).performClick();
        confirm();
        waitFor(members::isFinishing);
        result(chat, members);
        // Quitting also finishes the chat once its result is delivered. It removes the user from
        // the backend members, the group list and the local messages.
        assertTrue(chat.isFinishing());
        assertEquals("[\"" + ja(owner) + "\"]", g.getJSONArray("members").toString());
        assertTrue(MainActivity.CHAT_GROUP_LIST.isEmpty());
        assertTrue(LocalDataManager.getInstance(ctx).queryChatMessageByGroupIdAsc(gid(g)).isEmpty());
    }

    @Test
    public void ownerDissolvesTheGroupAndItLeavesTheOtherMembersList() throws Exception {
        JSONObject me = user("冯律师", 1), other = user("陈九", 0);
        JSONObject g = group("合同审查", ja(me), me, other);
        ChatMembersActivity members = more(chat(start(other), 1, 0));
        grid(members, 4);
        MainActivity main = start(me);
        members = more(chat(main, 1, 0));
        grid(members, 4);
        members.findViewById(R.id.btnQuit).performClick();
        confirm();
        waitFor(members::isFinishing);
        // Dissolving deletes the group from the backend. The other member's restarted chat tab
        // then has no rows beyond headers and footers.
        assertNull(BackendData.group(gid(g)));
        ListView list = groups(start(other), 0);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void chatLogSearchOpensTheChatAtTheHit() throws Exception {
        JSONObject me = user("杨律师", 1), other = user("朱十三", 0);
        JSONObject g = group("合同审查", ja(other), me, other);
        g.getJSONArray("messages").put(msg(other, g, "请看合同第三条"));
        g.getJSONArray("messages").put(msg(me, g, "好的"));
        ChatMembersActivity members = more(chat(start(me), 1, 0));
        grid(members, 4);

        members.findViewById(R.id.tvChats).performClick();
        FindChatLogActivity log = next(members, FindChatLogActivity.class);
        log.findViewById(R.id.tvSearch).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_et)).setText("第三条");
        ListView hits = search.findViewById(R.id.search_lv);
        // Only the first message contains 第三条, so there is one hit. Its position 0 reaches the
        // chat as the position extra.
        waitFor(() -> hits.getAdapter() != null && hits.getCount() == 1);
        tap(hits, 0);
        ChatActivity found = next(log, ChatActivity.class);
        assertEquals(0, found.getIntent().getIntExtra("position", -1));
        // A chat opened from a log hit hides the title bar's second right icon and still loads
        // both messages.
        assertEquals(View.GONE, found.getActionBar().getCustomView().findViewById(R.id.actionbar_common_right_iv2).getVisibility());
        assertEquals(2, ((ListView) found.findViewById(R.id.lv_chat)).getCount());
    }
}
