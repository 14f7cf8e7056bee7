/*
 * Covers tenders and bids: a tender card posted in a chat, the quote form reached through project
 * management, a tender past its deadline, and drafting a tender book with a payment stage. Tenders
 * are written into BackendData by tender(), then a logged-in user walks the screens with the
 * DocsSteps helpers. The saved bid is read back from the backend's bids list. Screens opened for a
 * result hand it back through result, and each step is checked by toast text, view text or backend
 * fields.
 */
package com.velvato.exp.docs;

import static com.velvato.exp.docs.DocsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.BidBookActivity;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ContraposeMeBidsActivity;
import com.velvato.exp.activity.DraftTenderBookActivity;
import com.velvato.exp.activity.DraftTenderBookPreviewActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.MyDocumentActivity;
import com.velvato.exp.activity.ProjectManagementActivity;
import com.velvato.exp.activity.SuperviseCompileActivity;
import com.velvato.exp.activity.TendersPreviewActivity;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A tender card opens its preview; a quote for a tender that invites me; the tender book and its payment stages. */
public class BidsTest extends AppTestBase {
    /**
     * One day in milliseconds, used to place deadlines before or after now.
     */
    private static final long DAY = 86400000L;

    /** A tender a client published, inviting the phone numbers given. */
    static JSONObject tender(String title, long deadline, JSONObject... invited) throws Exception {
        // tl holds the invited users' phone numbers; a tender invites users by phone.
        JSONArray tl = new JSONArray();
        for (JSONObject u : invited) tl.put(u.getString("pn"));
        // ti is one more than the number of tenders already stored, so ids run 1, 2, 3 in the
        // order tenders are added. Apart from title, deadline and invitations, every tender gets
        // the same fields.
        JSONObject t = new JSONObject().put("ti", BackendData.list("tenders").length() + 1).put("tt", title)
                .put("td", "小区物业费纠纷，需代理出庭").put("g", 2).put("tn", "华府物业公司").put("i", 5000)
                .put("bt", deadline).put("tl", tl).put("t", new JSONArray("[1]")).put("al", new JSONArray("[1,2]"))
                .put("bl", new JSONArray("[1]"));
        BackendData.list("tenders").put(t);
        return t;
    }

    /** The quote form of the one tender that invites me, from 项目管理 → 针对我的招标. */
    static BidBookActivity quote(MainActivity main) throws Exception {
        // The path is home, then project management, then the tenders aimed at me.
        main.findViewById(R.id.lv_pay_item).performClick();
        ProjectManagementActivity projects = next(main, ProjectManagementActivity.class);
        projects.findViewById(R.id.project_management_bids_tv).performClick();
        return quote(next(projects, ContraposeMeBidsActivity.class));
    }

    static BidBookActivity quote(ContraposeMeBidsActivity list) throws Exception {
        // Taps the first row once the list has its row, opening the quote form for that tender.
        tap(rows((ListView) list.findViewById(R.id.contrapose_me_bids_lv), 1), 0);
        return next(list, BidBookActivity.class);
    }

    @Test
    public void aTenderCardInTheChatOpensItsPreview() throws Exception {
        JSONObject me = user("韩律师", 1), client = user("周先生", 0);
        JSONObject g = group("物业纠纷", me, client);
        JSONObject t = tender("物业合同纠纷代理", System.currentTimeMillis() + 5 * DAY, me);
        // The client posts a tender message carrying the tender's ti and title into the chat both
        // users share.
        say(client, g, "招标", new JSONObject().put("mt", 2).put("ti", t.getInt("ti")).put("tn", t.getString("tt")));
        ChatActivity chat = chat(start(me), g);
        ListView messages = rows(chat.findViewById(R.id.lv_chat), 1);
        // The message row is built from the adapter and its view button clicked, which opens the
        // tender preview.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_view).performClick();
        TendersPreviewActivity preview = next(chat, TendersPreviewActivity.class);
        // The preview loads the tender in the background. The test waits for the title, then
        // checks fields that tender() filled in: the grade, the 5000 from i, and the second entry
        // of the region grid.
        waitFor(() -> text(preview.findViewById(R.id.tv_preview_tasktitle)).equals("物业合同纠纷代理"));
        assertEquals("中级", text(preview.findViewById(R.id.tv_preview_grade)));
        assertEquals("5000", text(preview.findViewById(R.id.tv_preview_prepay)));
        GridView regions = preview.findViewById(R.id.gv_prefecture_region);
        assertEquals("天津", text(regions.getAdapter().getView(1, null, regions)));
    }

    @Test
    public void quoteForATenderWithADocumentAndSendIt() throws Exception {
        JSONObject me = user("韩律师", 1);
        // The deadline is a minute short of five days from now, and the form shows 5 in its first
        // time field.
        tender("物业合同纠纷代理", System.currentTimeMillis() + 5 * DAY - 60000, me);
        doc(me, "报价方案.doc", "c3d4_S6.doc", "报价方案");
        BidBookActivity book = quote(start(me));
        assertEquals("物业合同纠纷代理", text(book.findViewById(R.id.tv_bid_book_title)));
        assertEquals("5", text(book.findViewById(R.id.tv_bid_book_time1)));
        // Sending before anything is filled in stops at the first missing field, the host's name.
        book.findViewById(R.id.ll_bitdetails_bottom_two).performClick();
        assertEquals("请填写主办人姓名", toast());

        type(book, R.id.et_bid_book_name, "韩梅");
        type(book, R.id.et_bid_book_unit, "韩梅律师事务所");
        type(book, R.id.et_bid_book_total_price, "12000");
        type(book, R.id.et_bid_book_prepayment, "3000");
        book.findViewById(R.id.cb_bid_fund_supervise).performClick();
        book.findViewById(R.id.tv_bid_book_look).performClick();
        MyDocumentActivity docs = next(book, MyDocumentActivity.class);
        ListView docList = rows(docs.findViewById(R.id.lv_document), 1);
        // The first document row is tapped twice before the result goes back to the quote form.
        tap(docList, 0);
        tap(docList, 0);
        // Passes the document screen's result to the quote form, which uploads the file and
        // reports it.
        result(book, docs);
        assertEquals("上传成功", toast());
        book.findViewById(R.id.ll_bitdetails_bottom_one).performClick();
        waitFor(() -> "保存成功".equals(toast()));
        // The bid just saved is the last one in the backend list. Its attachment is the document's
        // stored file name, and pt is "1" with fund supervision checked.
        JSONObject bid = BackendData.list("bids").getJSONObject(BackendData.list("bids").length() - 1);
        assertEquals("韩梅律师事务所", bid.getString("cn"));
        assertEquals("c3d4_S6.doc", bid.getString("a"));
        assertEquals("1", bid.getString("pt"));

        book.findViewById(R.id.ll_bitdetails_bottom_two).performClick();
        // Sending first shows a policy dialog; the test waits until it is built before confirming.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_release_policy_confirm) != null);
        dialog().findViewById(R.id.tv_release_policy_confirm).performClick();
        waitFor(() -> "发送成功".equals(toast()));
        // The bid object read before sending now has s set to 1, so sending updates the stored bid
        // in place.
        assertEquals(1, bid.getInt("s"));
        // After sending, the form opens the bid list again, and choosing the tender reloads the
        // saved quote; the total comes back as the number 12000.0.
        BidBookActivity reopened = quote(next(book, ContraposeMeBidsActivity.class));
        waitFor(() -> text(reopened.findViewById(R.id.et_bid_book_name)).equals("韩梅"));
        assertEquals("12000.0", text(reopened.findViewById(R.id.et_bid_book_total_price)));
    }

    @Test
    public void aClosedTenderTakesNoQuote() throws Exception {
        JSONObject me = user("韩律师", 1);
        // With the deadline a day ago, the form still opens, but saving is refused.
        tender("已截止的标", System.currentTimeMillis() - DAY, me);
        BidBookActivity book = quote(start(me));
        book.findViewById(R.id.ll_bitdetails_bottom_one).performClick();
        assertEquals("该标书已停止报价", toast());
    }

    @Test
    public void draftATenderBookWithAPaymentStage() throws Exception {
        MainActivity main = start(user("韩律师", 1));
        main.findViewById(R.id.lv_pay_item).performClick();
        ProjectManagementActivity projects = next(main, ProjectManagementActivity.class);
        projects.findViewById(R.id.project_management_tender_book_tv).performClick();
        DraftTenderBookActivity book = next(projects, DraftTenderBookActivity.class);
        book.findViewById(R.id.tv_draft_tender_book_supervise).performClick();
        SuperviseCompileActivity stage = next(book, SuperviseCompileActivity.class);
        type(stage, R.id.et_supervise_compile_prepay, "2000");
        type(stage, R.id.et_supervise_compile_goal, "一审判决");
        View save = stage.getActionBar().getCustomView().findViewById(R.id.bt_tenders_title_right);
        // Saving without the pay field leaves the stage screen open with no result set, since
        // RESULT_CANCELED is the default.
        save.performClick();
        assertFalse(stage.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stage).getResultCode());
        type(stage, R.id.et_supervise_compile_pay, "8000");
        // With pay filled in, saving returns the stage to the tender book, whose list then shows
        // it.
        save.performClick();
        result(book, stage);
        ListView stages = book.findViewById(R.id.lv_draft_tender_book);
        assertEquals("一审判决", text(stages.getAdapter().getView(0, null, stages).findViewById(R.id.tv_draft_book_list_goal)));

        book.getActionBar().getCustomView().findViewById(R.id.bt_tenders_title_right).performClick();
        DraftTenderBookPreviewActivity preview = next(book, DraftTenderBookPreviewActivity.class);
        // Signing from the preview opens a dialog.
        preview.findViewById(R.id.bt_draft_preview_sign).performClick();
        assertEquals(true, dialog().isShowing());
    }
}
