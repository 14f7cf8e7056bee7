/*
 * Opens each service window from the drawer of a group chat, fills it in and submits it. Each test
 * then checks the card message that lands in the group's server history and, where one exists, the
 * matching BackendData record. The static helpers are shared with other tests. window walks from
 * main to chat to drawer to window. send waits for the window's members before pressing send and
 * returns the new message's ext. edit and saveVoucher drive the action bar's edit/save toggle.
 */
package com.velvato.exp.docs;

import static com.velvato.exp.docs.DocsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.CaseProjectActivity;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.DraftingDocumentsActivity;
import com.velvato.exp.activity.LawyerDrawerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.RewardCardActivity;
import com.velvato.exp.activity.VouchersActivity;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The service windows of the chat's drawer each send their card into the group chat. */
public class FeeWindowsTest extends AppTestBase {

    /** The one card the group's history holds once the window has sent it, as the server keeps it. */
    static JSONObject card(JSONObject g) throws Exception {
        JSONArray history = history(g);
        // Expects exactly one message, so it only fits a group with no earlier history.
        waitFor(() -> history.length() == 1);
        return ext(history.getJSONObject(0));
    }

    static View row(ChatActivity chat) throws Exception {
        ListView list = rows(chat.findViewById(R.id.lv_chat), 1);
        // A fresh row view for the only message, reduced to its container, whose background shows
        // the card's state.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.lay_container);
    }

    /** The service window the user opens from the drawer of the group's chat. */
    public static <T extends Activity> T window(MainActivity main, JSONObject g, int entry, Class<T> type) throws Exception {
        LawyerDrawerActivity drawer = drawer(chat(main, g));
        drawer.findViewById(entry).performClick();
        return next(drawer, type);
    }

    /** The saved card sent to the group's one client once the window has the members, as the server keeps it. */
    public static JSONObject send(Activity window, int button, JSONObject g) throws Exception {
        JSONArray history = history(g);
        int sent = history.length();
        // memberList is read by reflection, and its single entry is the client; the button is
        // pressed only once the members have loaded.
        waitFor(() -> ReflectionHelpers.<List<?>>getField(window, "memberList").size() == 1);
        window.findViewById(button).performClick();
        // Sending returns to the chat, so that screen's start is taken from the queue.
        next(window, ChatActivity.class);
        // sent holds the count before pressing, so the new message is at index sent: with 1
        // earlier message, the card is read from index 1.
        waitFor(() -> history.length() == sent + 1);
        return ext(history.getJSONObject(sent));
    }

    /** The right text of a card window's action bar (编辑/保存). */
    public static View edit(Activity window) {
        return window.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv);
    }

    /** Edits and saves a 200 voucher for 仲裁代理费, ending a year ahead. */
    public static void saveVoucher(VouchersActivity window) {
        // The first click switches the window into editing, and the last click saves what was
        // typed.
        edit(window).performClick();
        type(window, R.id.et_voucher_money, "200");
        pickDate(window, R.id.tv_voucher_endDate);
        type(window, R.id.et_use_range, "仲裁代理费");
        edit(window).performClick();
    }

    static int background(View v) {
        // The drawable resource the background was built from, compared against R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void caseAgencyCardShowsItsPaidState() throws Exception {
        JSONObject me = user("韩律师", 1), client = user("周先生", 0), g = group("借款纠纷", me, client);
        MainActivity main = start(me);
        CaseProjectActivity window = window(main, g, R.id.tv_drawer_represent, CaseProjectActivity.class);
        // Submitting with empty fields only shows a toast and starts nothing.
        window.findViewById(R.id.btn_cp_ok).performClick();
        assertEquals("输入不能为空", toast());
        type(window, R.id.et_case_name, "周先生借款");
        type(window, R.id.et_prepayment_money, "5000");
        window.findViewById(R.id.btn_cp_ok).performClick();
        dialog().findViewById(R.id.btn_tip_ok).performClick();
        // The confirm dialog's OK leads to a started chat, which is waited for before next takes
        // it.
        waitFor(() -> shadowOf(window).peekNextStartedActivity() != null);
        ChatActivity chat = next(window, ChatActivity.class);
        JSONObject card = card(g);
        assertEquals(9, card.getInt("mt"));
        // The amount typed as "5000" comes back as "5000.0".
        assertEquals("5000.0", card.getString("p"));
        assertEquals(1, card.getInt("pt"));
        JSONObject pact = BackendData.list("pacts").getJSONObject(BackendData.list("pacts").length() - 1);
        assertEquals("周先生借款", pact.getString("pn"));
        // The card's "cn" is the case name with "案件代理" appended, while the pact keeps the name as
        // typed.
        assertEquals("周先生借款案件代理", card.getString("cn"));

        row(chat);
        EMMessage shown = (EMMessage) ((ListView) chat.findViewById(R.id.lv_chat)).getItemAtPosition(0);
        // Before any trade exists, the shown message's "paid" attribute becomes -1.
        waitFor(() -> shown.getIntAttribute("paid", 0) == -1);
        // A trade keyed by the card's "mi"; reopening the chat must pick it up and redraw the row
        // with the paid background.
        BackendData.list("trades").put(new JSONObject().put("mi", card.getString("mi")).put("ts", 0));
        View paid = row(chat(main, g));
        waitFor(() -> background(paid) == R.drawable.fee_paid);
    }

    @Test
    public void draftingCard() throws Exception {
        JSONObject me = user("韩律师", 1), client = user("周先生", 0), g = group("遗嘱起草", me, client);
        DraftingDocumentsActivity window = window(start(me), g, R.id.tv_drawer_draw, DraftingDocumentsActivity.class);
        type(window, R.id.et_draft_name, "遗嘱");
        type(window, R.id.et_day_num, "3");
        type(window, R.id.et_day_num2, "7");
        type(window, R.id.et_money_num, "800");
        window.findViewById(R.id.cb_direct_pay).performClick();
        window.findViewById(R.id.btn_comm).performClick();
        dialog().findViewById(R.id.btn_tip_ok).performClick();
        next(window, ChatActivity.class);
        JSONObject card = card(g);
        assertEquals(8, card.getInt("mt"));
        assertEquals("遗嘱", card.getString("fn"));
        // "d2" carries the second day field, 7, not the first one, 3.
        assertEquals(7, card.getInt("d2"));
        assertEquals(2, card.getInt("pt"));
    }

    @Test
    public void voucherIsSavedThenSent() throws Exception {
        JSONObject me = user("韩律师", 1), client = user("周先生", 0), g = group("劳动仲裁", me, client);
        MainActivity main = start(me);
        VouchersActivity window = window(main, g, R.id.tv_drawer_voucher, VouchersActivity.class);
        saveVoucher(window);
        // Both the save toast and the cost label showing 200 confirm that the save went through
        // before sending.
        waitFor(() -> "保存成功!".equals(toast()) && text(window.findViewById(R.id.tv_voucher_cost)).equals("200"));
        JSONObject card = send(window, R.id.btn_send_vouchers, g);
        assertEquals(13, card.getInt("mt"));
        assertEquals("2", card.getString("t"));
        assertEquals("200", card.getString("c"));
        // The card is addressed to the group's client through the "ja" value that DocsSteps.user
        // gave them.
        assertEquals(client.getString("ja"), card.getString("du"));

        VouchersActivity again = window(main, g, R.id.tv_drawer_voucher, VouchersActivity.class);
        // The reopened window shows the saved amount and has its members before editing starts.
        waitFor(() -> text(again.findViewById(R.id.tv_voucher_cost)).equals("200")
                && ReflectionHelpers.<List<?>>getField(again, "memberList").size() == 1);
        edit(again).performClick();
        type(again, R.id.et_voucher_money, "12.5");
        // The new amount of 12.5 is not saved first; it is sent through the watch button and a
        // confirm dialog, adding a second card with the same "mt".
        again.findViewById(R.id.btn_watch_vouchers).performClick();
        dialog().findViewById(R.id.voucher_dialog_confirm_btn).performClick();
        next(again, ChatActivity.class);
        waitFor(() -> history(g).length() == 2);
        assertEquals(13, ext(history(g).getJSONObject(1)).getInt("mt"));
    }

    @Test
    public void discountCardChecksItsAmountsThenIsSent() throws Exception {
        JSONObject me = user("韩律师", 1), client = user("周先生", 0), g = group("公司法务", me, client);
        RewardCardActivity window = window(start(me), g, R.id.tv_drawer_reward_card, RewardCardActivity.class);
        View edit = edit(window);
        edit.performClick();
        type(window, R.id.et_cardName, "年度法务卡");
        type(window, R.id.et_cardMoney, "1000.5");
        type(window, R.id.et_cardActiveMoney, "2000");
        type(window, R.id.et_oneTimeMoney, "100");
        pickDate(window, R.id.et_cardEndTime);
        edit.performClick();
        // An activation fee of 2000 is larger than the card total of 1000.5, so saving is refused
        // with this toast.
        assertEquals("激活费用不能大于优惠卡总费用", toast());
        type(window, R.id.et_cardActiveMoney, "10");
        edit.performClick();
        edit.performClick();
        waitFor(() -> "保存成功!".equals(toast()) && text(window.findViewById(R.id.tv_cardName)).equals("年度法务卡"));
        JSONObject card = send(window, R.id.btn_send_introducing, g);
        assertEquals("1", card.getString("t"));
        assertEquals("年度法务卡", card.getString("n"));
        // The card carries the corrected activation fee of 10.
        assertEquals("10", card.getString("af"));
    }
}
