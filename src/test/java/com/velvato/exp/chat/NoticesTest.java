/*
 * Feeds the app one notice of each kind, then checks the tab badges, the local buddy, the
 * notification list rows and the screen each row starts. The kinds are a friend request, an
 * accepted request, a transfer, a certification and a free question. open taps a row and reads the
 * next started intent from the activity shadow without creating that screen. row renders a list
 * row to read one text view.
 */
package com.velvato.exp.chat;

import static com.velvato.exp.chat.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChatNotificationActivity;
import com.velvato.exp.activity.ContactPassVerificationActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.PaymentDetailActivity;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Admin notices through the chat stand-in (friend notices sent by the contacts endpoints as the other
 * users act; trade, certification and free-question notices as the server sends them), the notification list
 * and the screens its rows open.
 */
public class NoticesTest extends AppTestBase {

    static Intent open(ChatNotificationActivity list, int position) {
        ListView lv = list.findViewById(R.id.lv_chat_notification);
        tap(lv, position);
        return shadowOf(list).getNextStartedActivity();
    }

    static String row(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void noticesAreHandledListedAndOpenTheirScreens() throws Exception {
        JSONObject me = user("蒋律师", 1), asker = user("沈十二", 0), expert = user("韩律师", 1);
        MainActivity main = start(me);
        device(asker, "Buddy.do", new JSONObject().put("u", ja(me)).put("o", 1).put("m", "我是沈十二"));
        // The 2 ms sleeps give each notice a distinct time, which fixes the newest-first list
        // order: certification, transfer, accepted request, then the request.
        Thread.sleep(2);
        device(me, "Buddy.do", new JSONObject().put("u", ja(expert)).put("o", 1));
        // Accepting with o 4 produces the accepted-request notice and the local buddy row checked
        // below.
        device(expert, "Buddy.do", new JSONObject().put("u", ja(me)).put("o", 4));
        Thread.sleep(2);
        notice(me, 7, "沈十二向您转账100.00元", new JSONObject().put("tn", "T100").put("tt", 4));
        Thread.sleep(2);
        notice(me, 18, "", new JSONObject().put("t", 0).put("c", "您的律师认证已通过"));
        // The certification notice moves the current user's auth status to 2. That is awaited so
        // it is applied before the next notice arrives.
        waitFor(() -> AppContext.getCurrentUser().getAuthStatus() == 2);
        notice(me, 1, "有新的免费咨询", new JSONObject());
        waitFor(() -> main.findViewById(R.id.main_activity_tab_question_red_prompt_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_tab_self_red_prompt_tv).getVisibility());
        // Besides the question tab badge, the self tab badge is visible while the chat tab badge
        // stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_activity_tab_chat_red_prompt_tv).getVisibility());
        assertNotNull(LocalDataManager.getInstance(ctx).queryContactBuddyByUri(me.getInt("uid"), ja(expert)));

        main.getActionBar().getCustomView().findViewById(R.id.imageView_letter).performClick();
        ChatNotificationActivity list = next(main, ChatNotificationActivity.class);
        ListView lv = list.findViewById(R.id.lv_chat_notification);
        // The free-question notice adds no list row, so five notices give four rows.
        assertEquals(4, lv.getCount());
        assertEquals("认证通知", row(lv, 0, R.id.name));
        assertEquals("您的律师认证已通过", row(lv, 0, R.id.message));
        assertEquals("转账", row(lv, 1, R.id.name));
        assertEquals("沈十二向您转账100.00元", row(lv, 1, R.id.message));
        assertEquals("韩律师通过了您的好友请求", row(lv, 2, R.id.message));
        assertEquals("我是沈十二", row(lv, 3, R.id.message));

        // Each row opens by its kind. The transfer goes to payment detail with trade_no taken from
        // tn, and the accepted request goes to the expert's homepage with uid as id. The request
        // goes to the verification screen with the asker's ContactInfo.
        Intent trade = open(list, 1);
        assertEquals(PaymentDetailActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("T100", trade.getStringExtra("trade_no"));
        Intent friend = open(list, 2);
        assertEquals(LawyerActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals(expert.getInt("uid"), friend.getIntExtra("id", -1));
        Intent apply = open(list, 3);
        assertEquals(ContactPassVerificationActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(ja(asker), ((ContactInfo) apply.getSerializableExtra("ContactInfo")).getUsr_uri());
    }
}
