/*
 * Tests adding friends from the phone's contacts. The phone book is filled through a contacts
 * provider, and the test navigates from the main screen to the add-friend screen. It then checks
 * how phone contacts are matched against registered users and existing friends, both in search and
 * in the phone contacts list. Unregistered contacts get invitations by SMS, either one at a time
 * or in a batch. Users are created through the inherited helpers; the boolean argument marks
 * clients, and the pn and ja fields carry a user's phone number and chat id.
 */
package com.velvato.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.activity.AddFriendActivity;
import com.velvato.exp.activity.AddressBookActivity;
import com.velvato.exp.activity.BatchInvitationActivity;
import com.velvato.exp.activity.ContactsOperationActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.PhoneContactsActivity;
import com.velvato.exp.activity.SearchContactActivity;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.Utils;
import com.velvato.stubs.contacts.PhoneContacts;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Adding friends from the phone's contacts; inviting the unregistered ones by SMS. */
public class AddFriendTest extends ContactsKit {

    /** The phone's contacts, as the contacts provider stand-in holds them. */
    static void phoneBook(String... nameAndNumber) {
        // Registers the PhoneContacts provider under the contacts authority, so that inserts to
        // Phone.CONTENT_URI reach it.
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        // The arguments alternate name and number, so they must come in pairs; an odd count throws
        // on the missing number.
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            ContentValues row = new ContentValues();
            // The pair's offset (0, 2, 4, …) gives each contact a distinct id.
            row.put(Phone.CONTACT_ID, i);
            row.put(Phone.DISPLAY_NAME, nameAndNumber[i]);
            row.put(Phone.NUMBER, nameAndNumber[i + 1]);
            // Names double as sort keys, so ordering follows the display name.
            row.put(Phone.SORT_KEY_PRIMARY, nameAndNumber[i]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
        }
    }

    static AddFriendActivity addFriend(MainActivity main) {
        click(main, R.id.lv_contact);
        AddressBookActivity book = next(main, AddressBookActivity.class);
        // Item 0 of the address book's right action menu opens the add-friend screen.
        menu(book, R.id.action_right, 0);
        return next(book, AddFriendActivity.class);
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContactInfo c = (ContactInfo) list.getAdapter().getItem(i);
            // Item type 1 marks a section header, which is shown by its title, while other rows
            // are shown by name.
            rows.add(c.getItemType() == 1 ? c.getSectionTitle() : c.getName());
        }
        return rows;
    }

    @Test
    public void searchMatchesPhoneContactsAndExperts() throws Exception {
        JSONObject me = user("乐律师", false), client = user("邬客户", true), expert = user("邬律师", false);
        // The first phone contact has the client's number, so it matches a registered user.
        phoneBook("邬老板", client.getString("pn"), "何先生", "13700000003");
        AddFriendActivity add = addFriend(login(me));
        click(add, R.id.add_friends_search_tv);
        SearchContactActivity search = next(add, SearchContactActivity.class);
        ((EditText) search.findViewById(R.id.search_contacts_et)).setText("邬");
        ListView list = search.findViewById(R.id.search_contact_phone_psl);
        waitFor(() -> rows(list).size() == 4);
        // The search shows two sections: the phone contact whose name matches, then the matching
        // registered expert. With a header for each, that makes 4 rows.
        assertEquals("[手机联系人, 邬老板, 绿石用户, 邬律师]", rows(list).toString());
        list.performItemClick(null, 3, 3);
        // Clicking the expert starts a screen with the expert's uid as the id extra.
        assertEquals(expert.getLong("uid"), shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));
        list.performItemClick(null, 1, 1);
        ContactInfo shown = (ContactInfo) next(search, ContactsOperationActivity.class).getIntent().getSerializableExtra("ContactInfo");
        // The phone contact resolves to the registered client, whose chat id is carried in the
        // ContactInfo extra.
        assertEquals(client.getString("ja"), shown.getUsr_uri());
    }

    @Test
    public void phoneContactsAndSmsInvitations() throws Exception {
        JSONObject me = user("陈律师", false), client = user("蒋客户", true), before = user("孔律师", false);
        befriend(before, client);
        // Numbers are written with a +86 prefix and with dashes, to check that they still match
        // and dial as plain digits.
        phoneBook("蒋老板", "+86 " + client.getString("pn"), "沈先生", "137-0000-0001", "韩女士", "13700000002");
        MainActivity first = login(before);
        // Logging in as the earlier lawyer first confirms that the friendship exists for that
        // account, but not for the lawyer who logs in next.
        waitFor(() -> Utils.checkIsFriend(first, client.getString("ja")));
        MainActivity main = login(me);
        waitFor(() -> !Utils.checkIsFriend(main, client.getString("ja")));
        AddFriendActivity add = addFriend(main);
        click(add, R.id.add_friends_go_phone_contract_tv);
        PhoneContactsActivity phone = next(add, PhoneContactsActivity.class);
        ListView list = phone.findViewById(R.id.lv_phone_contacts);
        assertEquals(3, list.getAdapter().getCount());
        // The client is matched despite the prefix. It is registered but not in this user's friend
        // list.
        waitFor(() -> ((ContactInfo) list.getAdapter().getItem(0)).isRegistered());
        assertEquals(client.getString("ja"), ((ContactInfo) list.getAdapter().getItem(0)).getUsr_uri());
        assertFalse(((ContactInfo) list.getAdapter().getItem(0)).isInFriendList());

        list.performItemClick(null, 1, 1);
        ContactsOperationActivity invite = next(phone, ContactsOperationActivity.class);
        TextView button = invite.findViewById(R.id.contact_operation_imageButton);
        assertEquals("发送邀请", button.getText().toString());
        button.performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The dashed number 137-0000-0001 is sent as 13700000001.
        assertEquals("smsto:13700000001", sms.getDataString());

        clickBar(phone, R.id.lv_right_tv);
        BatchInvitationActivity batch = next(phone, BatchInvitationActivity.class);
        clickBar(batch, R.id.lv_right_tv);
        // Sending the batch with nobody ticked is refused with a toast.
        waitFor(() -> "您至少选个人呗!".equals(toast()));
        ListView people = batch.findViewById(R.id.country_lvcountry);
        // Every listed contact is ticked.
        for (int i = 0; i < people.getChildCount(); i++) {
            people.getChildAt(i).findViewById(R.id.cb_linkman).performClick();
        }
        clickBar(batch, R.id.lv_right_tv);
        waitFor(() -> shadowOf(batch).peekNextStartedActivity() != null);
        sms = shadowOf(batch).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the two unregistered numbers, joined by a semicolon; the registered
        // client's number is not included.
        assertEquals("smsto:13700000002;13700000001", sms.getDataString());
    }
}
