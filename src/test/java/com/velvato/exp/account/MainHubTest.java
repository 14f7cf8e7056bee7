/*
 * Checks the main screen after login. The first-run guide appears once, each bottom tab marks
 * itself selected, shows its fragment and sets the action-bar title, and the letter icon opens the
 * notification list. A second test has another member send two group messages through /chat/send
 * and watches the chat tab's red badge count them. Two helpers read the visible fragment and the
 * title text from the live activity, and both need the custom action-bar view to be set already.
 */
package com.velvato.exp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.activity.ChatNotificationActivity;
import com.velvato.exp.activity.FreeQuestionFragment;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.MainIndicatorActivity;
import com.velvato.exp.activity.MyClientFragment;
import com.velvato.exp.activity.MyVelvaToFragment;
import com.velvato.exp.activity.VelvaToCircleFragment;
import com.velvato.exp.fragment.ChatAllGroupFragment;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The main screen's tabs, unread badges, first-run guide and notification list. */
public class MainHubTest extends AccountFlow {

    /**
     * Returns the class of the first added, non-hidden fragment in manager order, or null when
     * none is shown; if several were visible the first would win, so the tab check holds only
     * while the other tabs' fragments are hidden.
     */
    private static Class<?> shownFragment(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f.getClass();
            }
        }
        return null;
    }

    /**
     * Casts action_title to TextView and fails if the activity has no custom action-bar view.
     */
    private static String title(Activity main) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.action_title)).getText().toString();
    }

    @Test
    public void guideOnceTabsAndNotificationList() throws Exception {
        String pn = newPhone();
        user(pn, "secret1");
        Activity main = logIn(pn, "secret1");
        // The guide opens by itself on the first login; clicking its frame finishes it, and its
        // result is handed back to main by hand with no data intent.
        Activity guide = next(main, MainIndicatorActivity.class);
        click(guide, R.id.main_indicator_fl);
        assertTrue(guide.isFinishing());
        shadowOf(main).receiveResult(guide.getIntent(), shadowOf(guide).getResultCode(), null);

        // Each row holds the menu view id, the expected title string id and the fragment class
        // expected after the click.
        Object[][] tabs = {{R.id.menu_conversation, R.string.tab_conversation, ChatAllGroupFragment.class},
                {R.id.menu_circle, R.string.tab_circle, VelvaToCircleFragment.class},
                {R.id.menu_questions, R.string.tab_questions_title, FreeQuestionFragment.class},
                {R.id.menu_self, R.string.tab_self, MyVelvaToFragment.class},
                {R.id.menu_main, R.string.tab_main, MyClientFragment.class}};
        for (Object[] tab : tabs) {
            click(main, (Integer) tab[0]);
            assertTrue(main.findViewById((Integer) tab[0]).isSelected());
            assertEquals(tab[2], shownFragment(main));
            // The circle tab hides the title view instead of setting text, so it is checked for
            // GONE rather than against its string.
            if (tab[0].equals(R.id.menu_circle)) {
                assertEquals(View.GONE, main.getActionBar().getCustomView().findViewById(R.id.action_title).getVisibility());
            } else {
                assertEquals(ctx.getString((Integer) tab[1]), title(main));
            }
        }

        main.getActionBar().getCustomView().findViewById(R.id.imageView_letter).performClick();
        next(main, ChatNotificationActivity.class);

        // A second launch while still signed in must go straight to MainActivity and start
        // nothing, which shows the guide is not shown again.
        Activity again = launch();
        assertEquals(MainActivity.class, again.getClass());
        assertNull(next(again));
    }

    @Test
    public void chatTabBadgeCountsUnreadMessages() throws Exception {
        String pn = newPhone();
        // Both users are put in one group, so messages from other reach this account's group list.
        JSONObject me = user(pn, "secret1"), other = user(newPhone(), "secret2");
        JSONObject group = BackendData.addGroup(new JSONObject().put("n", "案件讨论")
                .put("members", new JSONArray().put(me.get("ja")).put(other.get("ja"))));
        Activity main = logIn(pn, "secret1");
        waitFor(GStoneChatLib::getIsLogined);
        TextView badge = main.findViewById(R.id.main_activity_tab_chat_red_prompt_tv);
        assertEquals(View.GONE, badge.getVisibility());
        // Pass i=1 sends message id m1 followed by the sender's ja and needs the badge to read 1;
        // pass i=2 needs 2, so each message raises the count by exactly one.
        for (int i = 1; i <= 2; i++) {
            String from = other.getString("ja");
            post("/chat/send", new JSONObject().put("to", group.getString("id")).put("m", new JSONObject()
                    .put("i", "m" + i + from).put("f", from).put("t", group.getString("id")).put("ct", "GroupChat")
                    .put("ts", System.currentTimeMillis()).put("p", new JSONObject()
                            .put("msg", new JSONObject().put("type", "txt").put("msg", "您好" + i))
                            .put("ext", new JSONObject().put("f", from).put("mi", "m" + i + from)))));
            // Kept in a final local so the lambda can compare it; the badge is polled because the
            // message arrives over the chat connection.
            String count = String.valueOf(i);
            waitFor(() -> count.equals(badge.getText().toString()));
        }
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
