/*
 * Tests what a reader can do with a post: like it, comment, reply, delete a comment, delete their
 * own post, and share. Each test seeds posts and comments through backend calls, logs in, and acts
 * through the option menu on a list row or on the detail screen. The results are checked in three
 * places: the list row, the detail screen's comment list, and the backend's stored feeds. The
 * helpers below turn the detail list into comment texts and a liker count, and run a whole comment
 * round trip through the comment screen.
 */
package com.velvato.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.activity.CircleCommentActivity;
import com.velvato.exp.activity.FeedDetailActivity;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Like, comment, reply, delete and share a post; each change shows in the list and the detail. */
public class FeedActionsTest extends CircleFlow {

    /**
     * Opens the option menu of the given row and then taps the chosen action. The action is looked
     * up inside the same row, so the menu must belong to that row.
     */
    private static void option(View row, int action) {
        click(row.findViewById(R.id.item_green_stone_circle_feed_option_tv));
        click(row.findViewById(action));
    }

    /** The detail's comment rows by their text (the list's first row holds the likers' heads). */
    private static Map<String, View> comments(ListView d) {
        // Called only for its effect on the list before the children are read; its result is not
        // used.
        rows(d);
        // Insertion order follows the screen order, so keySet().toString() gives the comments top
        // to bottom. A repeated text keeps its first position but maps to the last row.
        Map<String, View> out = new LinkedHashMap<>();
        for (int i = 0; i < d.getChildCount(); i++) {
            View row = d.getChildAt(i);
            if (row.findViewById(R.id.item_user_comment_content_tv) != null) out.put(text(row, R.id.item_user_comment_content_tv), row);
        }
        return out;
    }

    /**
     * Counts the likers' heads in the detail's first row, so the result is the number of users who
     * like the post.
     */
    private static int likes(ListView d) {
        rows(d);
        return ((ViewGroup) d.findViewById(R.id.item_feed_detail_love_heads_ll)).getChildCount();
    }

    /**
     * Completes one comment from the detail screen. It takes the comment screen the detail
     * started, sends the text, waits until that screen finishes after a successful send, and then
     * returns to the detail.
     */
    private static void comment(Activity detail, String text) throws Exception {
        Activity write = next(detail);
        send(write, R.id.circle_comment_et, text);
        waitFor(write::isFinishing);
        back(write, detail);
    }

    @Test
    public void likeCommentReplyAndDeleteShowInListAndDetail() throws Exception {
        long fid = post(user("老王", null), "周末去爬山");
        // A t of 0 with text c records a comment rather than a like.
        call(user("小赵", null), "CommentFeed.do", new JSONObject().put("fid", fid).put("t", 0).put("c", "我也去"));
        Activity main = logIn(user("小李", null));
        ListView lv = list(circle(main, 1));
        waitFor(() -> contents(lv).contains("周末去爬山"));

        option(row(lv, "周末去爬山"), R.id.feed_option_love_tv);
        // The row's like line lists the likers' names, here only the logged-in user.
        waitFor(() -> "小李 点赞".equals(text(row(lv, "周末去爬山"), R.id.item_green_stone_circle_feed_love_tv)));
        option(row(lv, "周末去爬山"), R.id.feed_option_forward_tv);
        // Sharing is not available and only shows this toast.
        assertEquals("分享功能暂不可用", toast());

        click(row(lv, "周末去爬山").findViewById(R.id.item_green_stone_circle_feed_content_text_tv));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        FeedDetailActivity detail = (FeedDetailActivity) next(main);
        ListView d = (ListView) detail.findViewById(R.id.activity_feed_detail_comment_lv);
        assertEquals(1, likes(d));
        assertEquals("[我也去]", comments(d).keySet().toString());

        click(detail.findViewById(R.id.activity_feed_detail_option_tv));
        click(detail.findViewById(R.id.feed_option_comment_tv));
        comment(detail, "几点出发？");
        // The new comment is listed before the older one, so the detail shows comments newest
        // first.
        waitFor(() -> comments(d).keySet().toString().equals("[几点出发？, 我也去]"));
        // Tapping another user's comment opens the comment screen as a reply to that user, and the
        // reply is shown with a reply-to prefix naming them.
        click(comments(d).get("我也去"));
        assertEquals(CircleCommentActivity.class.getName(), shadowOf(detail).peekNextStartedActivity().getComponent().getClassName());
        comment(detail, "带上我");
        waitFor(() -> comments(d).keySet().toString().startsWith("[回复小赵: 带上我"));
        // Tapping one's own comment, and then confirming, deletes it.
        click(comments(d).get("几点出发？"));
        confirm();
        waitFor(() -> !comments(d).containsKey("几点出发？"));
        click(detail.findViewById(R.id.activity_feed_detail_option_tv));
        // Liking a post that is already liked removes the like, so the count drops to 0.
        click(detail.findViewById(R.id.feed_option_love_tv));
        waitFor(() -> likes(d) == 0);

        detail.onBackPressed();
        // The list row is rebuilt only when the main screen resumes.
        resume(main);
        View row = row(lv, "周末去爬山");
        assertEquals(View.GONE, row.findViewById(R.id.item_green_stone_circle_feed_love_parent_rl).getVisibility());
        assertEquals("小李回复小赵: 带上我", text(row, R.id.item_green_stone_circle_feed_comment_tv));
        // Three comments were made (the seeded one, the user's own, and the reply), and one was
        // deleted, so 2 remain stored.
        assertEquals(2, BackendData.list("feeds").getJSONObject(0).getJSONArray("cl").length());
    }

    @Test
    public void ownPostCanBeDeletedOthersCannot() throws Exception {
        JSONObject me = user("小李", null);
        post(me, "我的动态");
        post(user("老王", null), "别人的动态");
        Activity main = logIn(me);
        ListView lv = list(circle(main, 1));
        // Newest first, so the other user's later post heads the list.
        waitFor(() -> contents(lv).equals(Arrays.asList("别人的动态", "我的动态")));
        // The delete button is hidden on posts by other users.
        assertEquals(View.GONE, row(lv, "别人的动态").findViewById(R.id.item_green_stone_circle_feed_delete_tv).getVisibility());

        click(row(lv, "我的动态").findViewById(R.id.item_green_stone_circle_feed_delete_tv));
        confirm();
        waitFor(() -> contents(lv).equals(Arrays.asList("别人的动态")));
        assertEquals(1, BackendData.list("feeds").length());
    }

    @Test
    public void deletedPostAndEmptyCommentAreRefused() throws Exception {
        JSONObject wang = user("老王", null);
        long fid = post(wang, "马上删掉");
        post(wang, "留着");
        Activity main = logIn(user("小李", null));
        ListView lv = list(circle(main, 1));
        waitFor(() -> contents(lv).contains("马上删掉"));

        // The post is deleted on the backend while the list still shows it, so the like that
        // follows is refused with a toast.
        call(wang, "DeleteFeed.do", new JSONObject().put("fid", fid));
        option(row(lv, "马上删掉"), R.id.feed_option_love_tv);
        waitFor(() -> "抱歉，该内容已删除".equals(toast()));

        option(row(lv, "留着"), R.id.feed_option_comment_tv);
        Activity write = next(main);
        // Text made only of spaces counts as empty. It is refused, and the comment screen stays
        // open.
        send(write, R.id.circle_comment_et, "  ");
        assertEquals("您还未输入内容", toast());
        assertFalse(write.isFinishing());
        // After the deletion only the kept post remains, so index 0 is that post, and an empty
        // comment array means nothing was stored.
        assertNull(BackendData.list("feeds").getJSONObject(0).getJSONArray("cl").optJSONObject(0));
    }
}
