/*
 * Runs a friend request between two lawyers across two app sessions. The first user sends a
 * request with a note from a chat member's homepage, reached through the members grid. The second
 * user opens the request from the notification list and accepts it on the homepage it leads to.
 * The homepage helper waits for the profile name to load, checks the action button's label and
 * clicks it.
 */
package com.velvato.exp.chat;

import static com.velvato.exp.chat.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChatMembersActivity;
import com.velvato.exp.activity.ChatNotificationActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 17 and 19: a friend asked for on a chat member's homepage, accepted on the homepage its notice opens. */
public class HomepageFriendTest extends AppTestBase {

    static LawyerActivity homepage(Activity from, String button) throws Exception {
        LawyerActivity page = next(from, LawyerActivity.class);
        // The name field fills only after the profile has loaded. The button label is read after
        // that, when it reflects the contact state.
        waitFor(() -> ((TextView) page.findViewById(R.id.tvName)).length() > 0);
        TextView operation = page.findViewById(R.id.contact_operation_tv);
        assertEquals(button, operation.getText().toString());
        operation.performClick();
        return page;
    }

    @Test
    public void askedFromMemberHomepageAndAcceptedFromTheNotice() throws Exception {
        JSONObject me = user("顾律师", 1), peer = user("陆律师", 1);
        group("", ja(me), me, peer);
        ChatMembersActivity members = more(chat(start(me), 1, 0));
        // Tile 1 of the four in the members grid is tapped, and the homepage it opens must offer
        // the add-friend button.
        MembersTest.tapTile(MembersTest.grid(members, 4), 1, R.id.civ_chat_more_avator);
        homepage(members, "加好友");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.et_reMarkName)).setText("我是顾律师");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("请求已发送");

        // Starting the app as the peer switches the session, so the request must now appear among
        // that user's notices.
        MainActivity main = start(peer);
        main.getActionBar().getCustomView().findViewById(R.id.imageView_letter).performClick();
        ChatNotificationActivity notices = next(main, ChatNotificationActivity.class);
        ListView list = notices.findViewById(R.id.lv_chat_notification);
        waitFor(() -> list.getCount() == 1);
        assertEquals("我是顾律师", NoticesTest.row(list, 0, R.id.message));
        tap(list, 0);
        // Accepting closes the homepage. After that the peer must hold a local buddy row for the
        // first user, and the backend must hold a buddy pair in each direction.
        LawyerActivity page = homepage(notices, "通过验证");
        waitFor(page::isFinishing);
        assertNotNull(LocalDataManager.getInstance(ctx).queryContactBuddyByUri(peer.getInt("uid"), ja(me)));
        String buddies = BackendData.list("buddies").toString();
        // These checks match exact JSON text, so they depend on the backend writing o before u in
        // each buddy object.
        assertTrue(buddies.contains("{\"o\":\"" + ja(me) + "\",\"u\":\"" + ja(peer) + "\"}")
                && buddies.contains("{\"o\":\"" + ja(peer) + "\",\"u\":\"" + ja(me) + "\"}"));
    }
}
