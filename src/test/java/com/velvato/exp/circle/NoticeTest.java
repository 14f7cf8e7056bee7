/*
 * Tests circle notices. When other users like or comment on the logged-in user's post, the notices
 * raise a count on a banner in the circle list and on the circle tab. The test seeds one post,
 * waits for the chat library to report a login, and then triggers each reaction through backend
 * calls, checking the count after each. It opens the notice list from the banner and follows one
 * notice to the post's detail. It then confirms that returning to the main screen clears both
 * counters.
 */
package com.velvato.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.activity.FeedDetailActivity;
import com.velvato.exp.activity.NewCircleMessageActivity;
import com.velvato.exp.hx.GStoneChatLib;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** Another user's like and comment on one's post show as new circle notices, opened as a list. */
public class NoticeTest extends CircleFlow {

    @Test
    public void likeAndCommentByOthersShowInTheBannerAndItsScreen() throws Exception {
        JSONObject me = user("小李", null);
        long fid = post(me, "我的新文章");
        Activity main = logIn(me);
        ListView lv = list(circle(main, 1));
        waitFor(() -> contents(lv).contains("我的新文章"));
        // Reactions are sent only after the chat library reports a login, so the counts below
        // reflect notices received while logged in.
        waitFor(GStoneChatLib::getIsLogined);

        call(user("老王", null), "CommentFeed.do", new JSONObject().put("fid", fid).put("t", 1));
        waitFor(() -> "1".equals(text(lv, R.id.circle_new_msg_render_amount_tv)));
        call(user("小赵", null), "CommentFeed.do", new JSONObject().put("fid", fid).put("t", 0).put("c", "写得好"));
        // Each like or comment adds one notice, so one like and one comment give 2.
        waitFor(() -> "2".equals(text(lv, R.id.circle_new_msg_render_amount_tv)));
        View banner = lv.findViewById(R.id.circle_new_msg_render_ll);
        assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
        // The tab's red prompt shows the same count as the banner.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.main_activity_tab_circle_red_prompt_tv));
        assertEquals("小赵：写得好", text(row(lv, "我的新文章"), R.id.item_green_stone_circle_feed_comment_tv));
        assertEquals("老王 点赞", text(row(lv, "我的新文章"), R.id.item_green_stone_circle_feed_love_tv));

        click(banner);
        NewCircleMessageActivity notices = (NewCircleMessageActivity) next(main);
        ListView nl = (ListView) notices.findViewById(R.id.new_circle_message_lv);
        rows(nl);
        assertEquals(2, nl.getChildCount());
        // Notices are listed newest first: the commenter, then the liker.
        assertEquals(Arrays.asList("小赵", "老王"), Arrays.asList(text(nl.getChildAt(0), R.id.circle_new_msgz_item_name_tv),
                text(nl.getChildAt(1), R.id.circle_new_msgz_item_name_tv)));
        assertEquals("写得好", text(nl.getChildAt(0), R.id.circle_new_msgz_item_content_tv));

        // Clicking a notice opens the detail of the post it refers to.
        nl.performItemClick(nl.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(notices).peekNextStartedActivity() != null);
        FeedDetailActivity detail = (FeedDetailActivity) next(notices);
        assertEquals("我的新文章", text(detail.getWindow().getDecorView(), R.id.activity_feed_detail_content_text_tv));

        resume(main);
        // Once the notices have been opened, the banner's parent is hidden, and the tab prompt
        // becomes INVISIBLE rather than GONE.
        assertEquals(View.GONE, ((View) banner.getParent()).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_activity_tab_circle_red_prompt_tv).getVisibility());
    }
}
