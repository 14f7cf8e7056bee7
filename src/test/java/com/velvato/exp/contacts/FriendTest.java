/*
 * Follows one friendship from request to deletion, switching between the two users with login. The
 * lawyer finds the client through the phone book and sends a request with a message. The client
 * sees it as a new friend, finds it by pinyin search and accepts it on the verification screen.
 * Back as the lawyer, the friend's page is used to set a remark name, place a call, open the card,
 * start a chat and finally delete the friend. Each step is checked in the UI, the local database
 * or the backend.
 */
package com.velvato.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.activity.AddFriendActivity;
import com.velvato.exp.activity.AddressBookActivity;
import com.velvato.exp.activity.ContactPassVerificationActivity;
import com.velvato.exp.activity.ContactsOperationActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.MyCardForPersonalActivity;
import com.velvato.exp.activity.NewFriendActivity;
import com.velvato.exp.activity.PhoneContactsActivity;
import com.velvato.exp.activity.SearchNewFriendsActivity;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;

import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A contact's page: ask to be friends, the other user accepts, then remark, call, card, delete. */
public class FriendTest extends ContactsKit {

    static TextView text(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Fills the latest alert dialog's remark field and presses its positive button; used for both
     * the request message and the remark name.
     */
    static void answerDialog(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_reMarkName)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void requestAcceptRemarkCallCardDelete() throws Exception {
        JSONObject lawyer = user("韩律师", false), client = user("杨客户", true);
        // Puts the client's phone number in the phone book under another name, so the phone
        // contacts screen lists it.
        AddFriendTest.phoneBook("杨老板", client.getString("pn"));
        MainActivity main = login(lawyer);
        AddFriendActivity add = AddFriendTest.addFriend(main);
        click(add, R.id.add_friends_go_phone_contract_tv);
        PhoneContactsActivity phone = next(add, PhoneContactsActivity.class);
        ListView list = phone.findViewById(R.id.lv_phone_contacts);
        // The first contact is flagged as registered only after the app has checked it against the
        // server.
        waitFor(() -> ((ContactInfo) list.getAdapter().getItem(0)).isRegistered());
        list.performItemClick(null, 0, 0);
        ContactsOperationActivity page = next(phone, ContactsOperationActivity.class);
        // The page shows "加好友" while the two are not yet friends, and "发消息" once they are.
        waitFor(() -> "加好友".equals(text(page, R.id.contact_operation_imageButton).getText().toString()));
        click(page, R.id.contact_operation_imageButton);
        answerDialog("我是韩律师");
        waitFor(() -> "请求已发送".equals(toast()));

        // Logging in as the client destroys the lawyer's screens; the request arrives as one
        // notice of type 9.
        MainActivity other = login(client);
        waitFor(() -> LocalDataManager.getInstance(other).queryNoticeMessageByNoticeType(9).size() == 1);
        click(other, R.id.lv_contact);
        AddressBookActivity book = next(other, AddressBookActivity.class);
        assertEquals("韩律师", text(book, R.id.tv_onefriend_name).getText().toString());
        click(book, R.id.ll_one_new_friend);
        NewFriendActivity news = next(book, NewFriendActivity.class);
        ListView requests = news.findViewById(R.id.lv_new_friend);
        // The pending request row offers "接受".
        assertEquals("接受", ((TextView) requests.getChildAt(0).findViewById(R.id.tv_friend_state)).getText().toString());
        click(news, R.id.tv_new_friend_search);
        SearchNewFriendsActivity search = next(news, SearchNewFriendsActivity.class);
        ((EditText) search.findViewById(R.id.search_contacts_et)).setText("han");
        // Searching "han" finds the one request by the pinyin of 韩律师.
        assertEquals(1, ((ListView) search.findViewById(R.id.search_contact_phone_psl)).getAdapter().getCount());
        // The row is clicked in the new-friend list, not in the search results. It opens the
        // verification screen with request code 2.
        requests.performItemClick(null, 0, 0);
        ContactPassVerificationActivity accept = ClientsTest.nextForResult(news, ContactPassVerificationActivity.class, 2);
        click(accept, R.id.contact_pass_verfication_btn);
        waitFor(accept::isFinishing);
        // Delivers the verification result to the new-friend screen by hand, because the two
        // activities were built separately.
        shadowOf(news).receiveResult(accept.getIntent(), shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());

        main = login(lawyer);
        int uid = AppContext.getCurrentUser().getUid();
        LocalDataManager db = LocalDataManager.getInstance(main);
        // Once the sync has run after accepting, the client appears among the lawyer's buddies.
        waitFor(() -> db.queryContactBuddyByUri(uid, client.getString("ja")) != null);
        click(main, R.id.lv_contact);
        book = next(main, AddressBookActivity.class);
        ListView friends = book.findViewById(R.id.country_lvcountry);
        waitFor(() -> friends.getAdapter().getCount() == 2);
        // Position 1 is the friend; position 0 is the header row.
        friends.performItemClick(null, 1, 1);
        ContactsOperationActivity friend = ClientsTest.nextForResult(book, ContactsOperationActivity.class, 1);
        waitFor(() -> "发消息".equals(text(friend, R.id.contact_operation_imageButton).getText().toString()));

        click(friend, R.id.contact_operation_remark_ib);
        // The empty answer must give the toast before a real remark is tried.
        answerDialog("");
        assertEquals("请输入备注名称", toast());
        answerDialog("杨总");
        // The remark replaces the friend's name in the local database and in the page title.
        waitFor(() -> "杨总".equals(db.queryContactBuddyByUri(uid, client.getString("ja")).getName()));
        assertEquals("杨总", text(friend, R.id.contact_operation_name_tv).getText().toString());

        click(friend, R.id.contact_pass_verfication_phone_ll);
        Intent call = shadowOf(friend).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the client's registered phone number.
        assertEquals("tel:" + client.getString("pn"), call.getDataString());
        click(friend, R.id.contact_operation_card_tv);
        // The card shows the user's own name, not the remark.
        assertEquals("杨客户", text(next(friend, MyCardForPersonalActivity.class), R.id.tv_my_card_name).getText().toString());

        click(friend, R.id.contact_operation_imageButton);
        waitFor(() -> shadowOf(friend).peekNextStartedActivity() != null);
        JSONObject chat = BackendData.group(shadowOf(friend).getNextStartedActivity().getStringExtra("groupId"));
        // The chat's backend group lists the lawyer first, then the client.
        assertEquals("[\"" + lawyer.getString("ja") + "\",\"" + client.getString("ja") + "\"]", chat.getJSONArray("members").toString());

        clickBar(friend, R.id.actionbar_custom_right_tv);
        // Deleting asks for confirmation; once confirmed, the page closes and the friend is gone
        // from the local database.
        dialog().findViewById(R.id.btn_tip_ok).performClick();
        waitFor(friend::isFinishing);
        assertNull(db.queryContactBuddyByUri(uid, client.getString("ja")));
    }
}
