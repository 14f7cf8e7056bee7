package com.velvato.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.chat.ChatSteps;
import com.velvato.exp.activity.AddressBookActivity;
import com.velvato.exp.activity.ContactsOperationActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.SearchBuddyActivity;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.widget.SideBar;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The address book from the home tab, sorted by pinyin with the A–Z side bar, and its search. */
public class AddressBookTest extends ContactsKit {

    /**
     * Reads each row after the list headers as its sort letter followed by the name, e.g. "Z张三";
     * the adapter's count includes the headers, so the loop runs up to getCount().
     */
    static List<String> names(ListView list) {
        ListAdapter a = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
            ContactInfo c = (ContactInfo) a.getItem(i);
            names.add(c.getSortLetters() + c.getName());
        }
        return names;
    }

    @Test
    public void friendsSortedByPinyinWithSideBarAndSearch() throws Exception {
        JSONObject me = user("王律师", false);
        for (String name : new String[] {"张三", "李四", "Alice", "123", "赵六"}) {
            befriend(me, user(name, true));
        }
        // These two only send friend requests to me, so they count as new-friend notices and are
        // not among the five friends awaited below.
        for (String name : new String[] {"孙客户", "周客户"}) {
            ChatSteps.device(user(name, true), "Buddy.do", new JSONObject().put("u", me.get("ja")).put("o", 1));
        }
        MainActivity main = login(me);
        int uid = AppContext.getCurrentUser().getUid();
        waitFor(() -> LocalDataManager.getInstance(main).queryContactBuddy(uid).size() == 5);
        // Waits for the two requests, stored locally as notices of type 9.
        waitFor(() -> LocalDataManager.getInstance(main).queryNoticeMessageByNoticeType(9).size() == 2);

        click(main, R.id.lv_contact);
        AddressBookActivity book = next(main, AddressBookActivity.class);
        ListView list = book.findViewById(R.id.country_lvcountry);
        // Six rows: one header plus the five friends.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("2", ((TextView) book.findViewById(R.id.tv_new_friend_num)).getText().toString());
        List<String> expected = new ArrayList<>();
        // Sections in order A, L, Z, then "#" for "123"; inside Z, 张三 (zhang) comes before 赵六
        // (zhao).
        for (String s : new String[] {"AAlice", "L李四", "Z张三", "Z赵六", "#123"}) expected.add(s);
        assertEquals(expected, names(list));

        SideBar bar = book.findViewById(R.id.sidrbar);
        // 11.5 of 27 is the middle of slot 11 counted from 0, which the assertion below expects to
        // be L.
        float y = bar.getHeight() * 11.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("李四", ((ContactInfo) list.getAdapter().getItem(list.getSelectedItemPosition())).getName());

        click(book, R.id.tv_filter);
        SearchBuddyActivity search = next(book, SearchBuddyActivity.class);
        ((EditText) search.findViewById(R.id.search_contacts_et)).setText("zh");
        ListView found = search.findViewById(R.id.search_contact_phone_psl);
        assertEquals(2, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0); // 张三, deleted on his page: the search keeps its matches
        ContactsOperationActivity page = ClientsTest.nextForResult(search, ContactsOperationActivity.class, 1);
        // Waits for the page's right action-bar text to show before clicking it to delete.
        waitFor(() -> page.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).isShown());
        clickBar(page, R.id.actionbar_custom_right_tv);
        dialog().findViewById(R.id.btn_tip_ok).performClick();
        waitFor(page::isFinishing);
        // Hands the finished page's result back to the search screen, which then drops the deleted
        // friend from its matches.
        shadowOf(search).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("赵六", ((ContactInfo) found.getAdapter().getItem(0)).getName());
        ((EditText) search.findViewById(R.id.search_contacts_et)).setText("李");
        assertEquals("李四", ((ContactInfo) found.getAdapter().getItem(0)).getName());
    }

    /**
     * Signs the user in, waits until his friends are stored locally, opens the address book and
     * returns its rows once the header and every friend show.
     */
    static List<String> book(JSONObject user, int friends) throws Exception {
        MainActivity main = login(user);
        int uid = AppContext.getCurrentUser().getUid();
        waitFor(() -> LocalDataManager.getInstance(main).queryContactBuddy(uid).size() == friends);
        click(main, R.id.lv_contact);
        ListView list = next(main, AddressBookActivity.class).findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter().getCount() == friends + 1);
        return names(list);
    }

    @Test
    public void eachUserSeesHisOwnFriendsFromTheServer() throws Exception {
        JSONObject a = user("褚律师", false), b = user("卫律师", false);
        befriend(a, user("蒋一", true));
        befriend(a, user("沈二", true));
        befriend(b, user("韩三", true));
        assertEquals("[J蒋一, S沈二]", book(a, 2).toString());
        assertEquals("[H韩三]", book(b, 1).toString());
        // Added after both sign-ins, so a's next sign-in must pick it up from the server.
        befriend(a, user("杨四", true));
        assertEquals("[J蒋一, S沈二, Y杨四]", book(a, 3).toString());
    }
}
