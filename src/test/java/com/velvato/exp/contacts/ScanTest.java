/*
 * Scans QR codes from the home screen and the address book and checks how each kind of text is
 * handled. The cases are another user's card, the card of an existing friend, one's own card, an
 * unrelated link and a web-login code. Each scan goes through ContactsKit.scan, which shows the
 * text to the camera and hands the scanner's result back to the screen that opened it.
 */
package com.velvato.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.activity.AddressBookActivity;
import com.velvato.exp.activity.ContactsOperationActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.LoginWebActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;

import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** A scanned card adds that user and opens his page (home tab, address book); a web-login code logs the web page in. */
public class ScanTest extends ContactsKit {

    /**
     * The text a user's QR card carries: the configured scan URL with u set to the user's ja.
     */
    static String card(JSONObject u) throws Exception {
        return Config.getScanBarcodeUrl() + "&u=" + u.getString("ja");
    }

    @Test
    public void scannedCardAddsTheUserAndOpensHisPage() throws Exception {
        JSONObject me = user("钱律师", false), client = user("孙客户", true), expert = user("周律师", false);
        MainActivity main = login(me);
        // The home action bar's right view opens the scanner for a result; scan consumes that
        // start.
        main.getActionBar().getCustomView().findViewById(R.id.action_right_tv).performClick();
        scan(main, card(client));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        // A new client's card adds him locally and opens his page with his ContactInfo.
        assertEquals(ContactsOperationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(client.getString("ja"), ((ContactInfo) page.getSerializableExtra("ContactInfo")).getUsr_uri());
        assertNotNull(LocalDataManager.getInstance(main).queryContactBuddyByUri(AppContext.getCurrentUser().getUid(), client.getString("ja")));

        main.getActionBar().getCustomView().findViewById(R.id.action_right_tv).performClick();
        scan(main, card(client));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Scanning the same card again only says they are already friends and opens the page
        // again.
        assertEquals("已经是好友", toast());
        assertEquals(ContactsOperationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.getActionBar().getCustomView().findViewById(R.id.action_right_tv).performClick();
        scan(main, card(me));
        assertEquals("这个二维码名片是自己哦！", toast());
        main.getActionBar().getCustomView().findViewById(R.id.action_right_tv).performClick();
        // A link that is not a card is answered with the scan-failed text.
        scan(main, "https://shop.example/item?id=7&share");
        assertEquals(main.getString(R.string.msg_scan_failed), toast());

        // A web-login entry whose si is scanned as plain text. After confirming, the backend has
        // written the scanning user's uid into this same entry.
        JSONObject web = new JSONObject().put("si", "web-" + me.get("uid"));
        BackendData.list("webLogins").put(web);
        main.getActionBar().getCustomView().findViewById(R.id.action_right_tv).performClick();
        scan(main, web.getString("si"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        LoginWebActivity confirm = next(main, LoginWebActivity.class);
        click(confirm, R.id.login_web_confirm_btn);
        waitFor(() -> "网页版登录成功".equals(toast()));
        assertEquals(me.get("uid"), web.get("uid"));

        click(main, R.id.lv_contact);
        AddressBookActivity book = next(main, AddressBookActivity.class);
        // Item 1 of the address book's popup opens the scanner from there.
        menu(book, R.id.action_right, 1);
        scan(book, card(expert));
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        assertEquals("您已成功添加对方为好友", toast());
        Intent lawyer = shadowOf(book).getNextStartedActivity();
        // An expert's card opens LawyerActivity, with the expert's uid as the id extra, instead of
        // the contact page.
        assertEquals(LawyerActivity.class.getName(), lawyer.getComponent().getClassName());
        assertEquals(expert.getLong("uid"), lawyer.getIntExtra("id", 0));
        // The book then lists the client added earlier and the expert.
        waitFor(() -> AddressBookTest.names(book.findViewById(R.id.country_lvcountry)).size() == 2);
    }
}
