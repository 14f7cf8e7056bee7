/*
 * Tests the expert search reached from the home tab's lv_car entry, using the experts loaded from
 * the question stub data. One test filters by field, region and grade through header popups, pages
 * with the list footer and refreshes with a synthesized pull-down. A test that logs in as 测试律师
 * then opens an expert and checks the id in the started intent. Another searches by keyword, and a
 * third checks that an uncertified user gets a tip dialog instead of the screen. Filters persist
 * across picks, so each expected list depends on all earlier picks.
 */
package com.velvato.exp.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.SearchExpertActivity;
import com.velvato.exp.activity.SearchExpertMainActivity;
import com.velvato.exp.db.Dictionary;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Find experts from the home tab. */
public class FindExpertTest extends QuestionTestSupport {

    /**
     * Rows without an item_expert_name_tv, such as header and footer rows, are left out by column.
     */
    private static List<String> names(ListView list) {
        return column(list, R.id.item_expert_name_tv);
    }

    /** Opens the filter popup of the header view and picks row position. */
    private static void pick(SearchExpertMainActivity screen, int header, int position) throws Exception {
        // The popup is not part of the screen's view tree, so it is fetched as the application's
        // latest popup window. Its rows must already be laid out for getChildAt(position) to
        // return a view. The position is also passed as the item id.
        screen.findViewById(header).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.search_experts_popu_window_lv);
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    private static void pullDown(ListView list) {
        // Synthesizes a drag with one timestamp: down at y 0, move to y 300, up at y 300. The list
        // sees this as a pull-down, which starts its refresh.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 300, 0));
    }

    @Test
    public void filterPageRefreshAndOpenExpert() throws Exception {
        MainActivity main = login("测试律师", 2);
        // Waits until the Dictionary returns a value for key 1. Filter popups opened before that
        // might have no rows to pick.
        waitFor(() -> new Dictionary().getValue(main, 1) != null);
        main.findViewById(R.id.lv_car).performClick();
        SearchExpertMainActivity screen = open(main, SearchExpertMainActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.search_experts_XListiView);
        // The unfiltered first page holds 20 experts.
        waitFor(() -> names(list).size() == 20);

        pick(screen, R.id.ll_field, 2);
        waitFor(() -> names(list).equals(Arrays.asList("周明", "钱律师", "沈律师")));
        assertEquals("劳动争议", ((TextView) screen.findViewById(R.id.search_expert_professional_field)).getText().toString());
        // The region filter is applied on top of field position 2 and cuts the three matches down
        // to two.
        pick(screen, R.id.ll_region, 9);
        waitFor(() -> names(list).equals(Arrays.asList("钱律师", "沈律师")));
        // Position 0 of the field popup clears the field filter. The region filter stays, so the
        // first page is full again and the region label still shows 上海.
        pick(screen, R.id.ll_field, 0);
        waitFor(() -> names(list).size() == 20 && names(list).get(0).equals("赵律师"));
        assertEquals("上海", ((TextView) screen.findViewById(R.id.search_expert_region)).getText().toString());
        // The footer hint is a child two levels below the clickable footer view, so its
        // grandparent is clicked to load the next page. Twenty rows plus two more gives 22, with
        // 吕律师 last, and the hint changes to "no more experts".
        TextView footer = (TextView) screen.findViewById(R.id.xlistview_footer_hint_tv);
        assertEquals("上拉加载更多", footer.getText().toString());
        ((View) footer.getParent().getParent()).performClick();
        waitFor(() -> names(list).size() == 22);
        assertEquals("吕律师", names(list).get(21));
        assertEquals("没有更多专家啦", footer.getText().toString());

        // The grade pick keeps the region and adds the grade. Picking field 2 again then narrows
        // the six results back to the two seen before.
        pick(screen, R.id.ll_grade, 2);
        waitFor(() -> names(list).equals(Arrays.asList("钱律师", "吴律师", "陈律师", "沈律师", "秦律师", "吕律师")));
        pick(screen, R.id.ll_field, 2);
        waitFor(() -> names(list).equals(Arrays.asList("钱律师", "沈律师")));

        // The new expert's "pl" and "eil" lists hold 9 and 2, the same values as the region and
        // field positions picked. After the pull-down refresh this expert is appended to the
        // filtered list.
        BackendData.addUser(new JSONObject().put("n", "新晋律师").put("s", 2).put("g", "二级律师")
                .put("pl", new JSONArray().put(9)).put("eil", new JSONArray().put(2)));
        pullDown(list);
        waitFor(() -> names(list).equals(Arrays.asList("钱律师", "沈律师", "新晋律师")));

        // The expert at list position 1 opens with id 71012 in the started intent.
        // getNextStartedActivity consumes that intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(71012, shadowOf(screen).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void keywordSearchOpensExpert() throws Exception {
        MainActivity main = login("测试律师", 2);
        main.findViewById(R.id.lv_car).performClick();
        SearchExpertMainActivity screen = open(main, SearchExpertMainActivity.class);
        screen.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_imageButton).performClick();
        SearchExpertActivity search = open(screen, SearchExpertActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.activity_search_expert_et);
        ListView list = (ListView) search.findViewById(R.id.activity_search_expert_lv);

        // A keyword with "@" is rejected with a toast before any search runs.
        keyword.setText("林晓@");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("抱歉，搜索内容只能包含中文、英文、数字、下划线", ShadowToast.getTextOfLatestToast());

        keyword.setText("林晓");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names(list).equals(Arrays.asList("林晓峰")));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read its "id" extra on the next line.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(LawyerActivity.class.getName(), shadowOf(search).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(71001, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void uncertifiedUserGetsCertificationPrompt() throws Exception {
        // Status 0 stands for an uncertified expert. Tapping lv_car shows the registration tip
        // dialog and starts no activity.
        MainActivity main = login("未认证律师", 0);
        main.findViewById(R.id.lv_car).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("请完善您的注册信息，成为加V律师之后才能继续操作",
                ((TextView) tip.findViewById(R.id.tips_dialog_tv)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
