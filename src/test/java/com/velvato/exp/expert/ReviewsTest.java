/*
 * Covers peer reviews of an expert's homepage and the list of client evaluations. In the first
 * test another expert writes a review, which the submit form validates. The reviewer's homepage
 * then counts it, and the list hides the delete control from the reviewer. The test then sets `me`
 * to the reviewed expert, logs in again and deletes the review from that expert's own list. The
 * second test opens a visited expert's client evaluations from the homepage.
 */
package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.activity.EvaluationActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.ReviewsListActivity;
import com.velvato.exp.activity.ReviewsPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Peer reviews written by another expert, listed and deleted by the expert reviewed; client evaluations. */
public class ReviewsTest extends ExpertSteps {

    @Test
    public void peerReviewWrittenListedAndDeleted() throws Exception {
        // The reviewed expert's record is kept in `owner` so the test can switch to that expert
        // later. The second user, 方律, is the name under which the review is later listed.
        JSONObject owner = user("沈慕远", 2);
        user("方律", 2);
        ActivityController<LawyerActivity> page = visit(logIn(), "沈慕远");
        waitFor(() -> page.get().findViewById(R.id.btn_comment).isShown());
        click(page.get(), R.id.btn_comment);
        ReviewsPageActivity write = next(page.get(), ReviewsPageActivity.class);
        assertEquals("对沈慕远的评价", text(write, R.id.tv_evaluation_name));
        // Submit checks run in order. Empty content gives the first toast. Content with "！", a
        // character outside the set the second toast lists, gives the second. Content with only
        // letters and a space passes.
        click(write, R.id.bt_submit);
        assertEquals("评价内容不能为空", toast());
        type(write, R.id.et_reviews_content, "认真负责！");
        click(write, R.id.bt_submit);
        assertEquals("允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", toast());
        type(write, R.id.et_reviews_content, "认真负责 值得推荐");
        click(write, R.id.bt_submit);
        waitToast("提交成功");

        // Pausing and resuming the homepage makes it reload its reviews. The link text then counts
        // one review, and the newest reviewer's name is 方律.
        page.pause().resume();
        waitFor(() -> text(page.get(), R.id.tv_watch_all_comment).equals("查看所有点评(1份)"));
        assertEquals("方律", text(page.get(), R.id.name_tv));
        click(page.get(), R.id.tv_watch_all_comment);
        ReviewsListActivity list = next(page.get(), ReviewsListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.reviewsListView);
        waitFor(() -> column(rows, R.id.item_user_comment_content_tv).equals(List.of("认真负责 值得推荐")));
        // Rendering row 0 with a null convert view shows that the delete control is GONE for a
        // viewer who is not the reviewed expert.
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_user_comment_delete_tv).getVisibility());

        // Switching `me` to `owner` before logIn() makes the next login and ownHomepage act as the
        // reviewed expert.
        me = owner;
        LawyerActivity own = ownHomepage(logIn());
        waitFor(() -> own.findViewById(R.id.tv_watch_all_comment).isShown());
        click(own, R.id.tv_watch_all_comment);
        ReviewsListActivity mine = next(own, ReviewsListActivity.class);
        ListView myRows = (ListView) mine.findViewById(R.id.reviewsListView);
        waitFor(() -> column(myRows, R.id.item_user_comment_name_tv).equals(List.of("方律")));
        // Deletion goes through the row's delete text and then the ok button of the tip dialog.
        // The list then shows no_reviews and its adapter is empty.
        click(myRows.getChildAt(0).findViewById(R.id.item_user_comment_delete_tv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok));
        waitFor(() -> mine.findViewById(R.id.no_reviews).isShown());
        assertEquals(0, myRows.getAdapter().getCount());
    }

    @Test
    public void clientEvaluationsOfAnotherExpert() throws Exception {
        // The visited expert's homepage shows exactly one review item. The full history screen
        // lists two evaluation texts in order.
        LawyerActivity page = visit(login("钟律", 2), "宋清华").get();
        waitFor(() -> ((android.view.ViewGroup) page.findViewById(R.id.item_review_container)).getChildCount() == 1);
        click(page, R.id.tvReviews);
        EvaluationActivity history = next(page, EvaluationActivity.class);
        ListView list = (ListView) history.findViewById(R.id.lawyer_homepage_evaluation_list_view);
        waitFor(() -> column(list, R.id.item_review_content_tv).equals(List.of("非常专业", "回复及时，分析到位")));
    }
}
