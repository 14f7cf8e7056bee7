/*
 * Goes from the lawyer's own introduction page into the cases and publications screens and checks
 * adding, editing and deleting rows on each. Both screens are started from a paused introduction
 * page, which on resume shows the first remaining row numbered "1、". The case test also makes one
 * save fail against an address with no backend and checks that the retry stores the case once. The
 * publication test checks the empty-journal warning and that an edit is still there after
 * reopening.
 */
package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.velvato.common.net.ServerUrl;
import com.velvato.exp.R;
import com.velvato.exp.activity.AddCaseActivity;
import com.velvato.exp.activity.CaseActivity;
import com.velvato.exp.activity.IntroductionActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.PostenActivity;
import com.velvato.exp.activity.PostenEditeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Representative cases and publications, added, edited and deleted from the introduction page. */
public class CasesAndPublicationsTest extends ExpertSteps {

    @Test
    public void casesAddEditDelete() throws Exception {
        LawyerActivity page = ownHomepage(login("周律", 0));
        click(page, R.id.tvOverview);
        ActivityController<IntroductionActivity> intro = start(page, IntroductionActivity.class);
        click(intro.get(), R.id.intro_rl_case);
        // The introduction page is paused before the cases screen opens, so resuming it later
        // mirrors returning to it.
        ActivityController<CaseActivity> cases = start(intro.pause().get(), CaseActivity.class);
        ListView list = (ListView) cases.get().findViewById(R.id.lv_caseList);

        for (String[] c : new String[][] {{"2019", "并购重组项目"}, {"2021", "劳动仲裁案"}}) {
            clickBar(cases.get(), R.id.actionbar_custom_right_tv);
            AddCaseActivity add = next(cases.get(), AddCaseActivity.class);
            pickMonth(add, R.id.et_cTime, Integer.parseInt(c[0]), 3);
            // The picker fills the field unpadded, e.g. "2019年3月", while a saved case loads as
            // "2019年03月" further down.
            assertEquals(c[0] + "年3月", text(add, R.id.et_cTime));
            type(add, R.id.et_cDescription, c[1]);
            if (c[0].equals("2019")) { // a save that fails, then the same save again: the case is sent once
                String server = System.getProperty(ServerUrl.PROPERTY);
                // Points the server address at a local port instead of the backend, so the first
                // save fails with the timeout toast.
                System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:9");
                clickBar(add, R.id.actionbar_custom_right_tv);
                waitToast("网络连接超时");
                // Restored before the retry, so the second save reaches the backend.
                System.setProperty(ServerUrl.PROPERTY, server);
            }
            clickBar(add, R.id.actionbar_custom_right_tv);
            waitFor(add::isFinishing);
            // Pauses and resumes the cases screen, as returning from the form does, so it shows
            // the saved case.
            cases.pause().resume();
            // Expects one row after the 2019 case (it would be two had the failed save also been
            // stored) and two after the 2021 case.
            waitFor(() -> list.getAdapter().getCount() == 1 + (c[0].equals("2021") ? 1 : 0));
        }
        // Newest first: the 2021 case above the 2019 one.
        assertEquals(List.of("劳动仲裁案", "并购重组项目"), column(list, R.id.item_case_description_tv));

        // Row 1 is the 2019 case.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AddCaseActivity edit = next(cases.get(), AddCaseActivity.class);
        assertEquals("2019年03月", text(edit, R.id.et_cTime));
        type(edit, R.id.et_cDescription, "跨境并购重组项目");
        clickBar(edit, R.id.actionbar_custom_right_tv);
        waitFor(edit::isFinishing);
        cases.pause().resume();
        waitFor(() -> column(list, R.id.item_case_description_tv).contains("跨境并购重组项目"));

        // Deletes row 0, the 2021 case, leaving only the edited one.
        deleteRow(list, 0);
        waitFor(() -> column(list, R.id.item_case_description_tv).equals(List.of("跨境并购重组项目")));
        assertEquals("2019年03月", column(list, R.id.item_case_time_tv).get(0));
        cases.get().finish();

        intro.resume();
        // The resumed introduction page shows the remaining case as its first.
        waitFor(() -> text(intro.get(), R.id.intro_tv_case1).equals("1、跨境并购重组项目"));
    }

    @Test
    public void publicationsAddEditDelete() throws Exception {
        LawyerActivity page = ownHomepage(login("吴律", 0));
        click(page, R.id.tvOverview);
        ActivityController<IntroductionActivity> intro = start(page, IntroductionActivity.class);
        click(intro.get(), R.id.intro_rl_publisher);
        PostenActivity posten = start(intro.pause().get(), PostenActivity.class).get();
        ListView list = (ListView) posten.findViewById(R.id.posten_list_view);

        for (String[] p : new String[][] {{"论合同解除", "中国法学"}, {"劳动合同的边界", "法律适用"}}) {
            clickBar(posten, R.id.actionbar_custom_right_tv);
            PostenEditeActivity edit = next(posten, PostenEditeActivity.class);
            type(edit, R.id.posten_edite_description_et, p[0]);
            // The title length picks the year: "论合同解除" has five characters and gets 2018,
            // "劳动合同的边界" gets 2020.
            pickMonth(edit, R.id.posten_edite_time_et, p[0].length() == 5 ? 2018 : 2020, 6);
            type(edit, R.id.posten_edite_journal_et, p[1]);
            clickBar(edit, R.id.actionbar_custom_right_tv);
            back(edit, posten);
            waitFor(() -> column(list, R.id.item_posten_content_tv).contains(p[0]));
        }

        list.performItemClick(list.getChildAt(0), 0, 0);
        PostenEditeActivity edit = next(posten, PostenEditeActivity.class);
        assertEquals("论合同解除", text(edit, R.id.posten_edite_description_et));
        // With the journal cleared, the save stops at a warning toast and the form stays open for
        // the next entry.
        type(edit, R.id.posten_edite_journal_et, "");
        clickBar(edit, R.id.actionbar_custom_right_tv);
        assertEquals("您还未输入发表期刊,杂志", toast());
        type(edit, R.id.posten_edite_journal_et, "法学研究");
        clickBar(edit, R.id.actionbar_custom_right_tv);
        back(edit, posten);
        waitToast("保存成功!");

        // Deletes row 1, the second publication, leaving "论合同解除".
        deleteRow(list, 1);
        waitToast("删除成功!");
        assertEquals(List.of("论合同解除"), column(list, R.id.item_posten_content_tv));
        posten.finish();
        intro.resume();
        waitFor(() -> text(intro.get(), R.id.intro_posten_time_tv).equals("1、论合同解除"));

        // Reopening the list shows the journal edited above, so the edit outlives the screen that
        // made it.
        click(intro.get(), R.id.intro_rl_publisher);
        PostenActivity again = next(intro.get(), PostenActivity.class);
        ListView saved = (ListView) again.findViewById(R.id.posten_list_view);
        waitFor(() -> column(saved, R.id.item_posten_journal_tv).equals(List.of("法学研究")));
    }
}
