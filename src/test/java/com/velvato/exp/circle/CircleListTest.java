/*
 * Tests that the circle tab lists posts. Each test first creates users and posts on the backend
 * through the inherited helpers, then logs in as a different user. It opens a circle tab, where
 * index 0 is the hot list and index 1 is the newest list, and drives the views with clicks and
 * touch events. It then waits until the rendered rows match the expected posts. The first test
 * changes the ServerUrl system property partway through, so everything after that line runs
 * against a different server address.
 */
package com.velvato.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.velvato.common.net.ServerUrl;
import com.velvato.exp.R;
import com.velvato.exp.activity.BigPhotoActivity;
import com.velvato.exp.activity.MyVelvaToCircleActivity;
import com.velvato.exp.activity.SpecialtyChannelActivity;
import com.velvato.exp.activity.VelvaToCircleFeedListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The circle tab's newest and hot lists, paging, the local cache, the channel filter, one user's posts (and avatar). */
public class CircleListTest extends CircleFlow {

    /**
     * Simulates a pull-to-refresh gesture on the list, a 390-pixel downward drag from y=10 to
     * y=400, then idles so the refresh it starts can run.
     */
    private static void pull(ListView lv) {
        // All three events share the same down time, so the list treats them as one gesture, with
        // the move and up events 10 ms and 20 ms later.
        long t = SystemClock.uptimeMillis();
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
        idle();
    }

    @Test
    public void newestAndHotListsPageRefreshAndStayOffline() throws Exception {
        // Two authors are created, so that the hot post belongs to someone other than the author
        // of the numbered posts.
        JSONObject wang = user("老王", null), zhao = user("小赵", null);
        // Twelve posts are created in order, so a newest-first list shows the higher numbers
        // first.
        for (int i = 1; i <= 12; i++) post(wang, "动态" + i);
        // The returned id is kept so that the like below can target this post.
        long liked = post(zhao, "热帖");
        post(wang, "动态13");
        // A CommentFeed call with t set to 1 and no text records a like, which is what lifts this
        // post to the top of the hot list.
        call(wang, "CommentFeed.do", new JSONObject().put("fid", liked).put("t", 1));
        Activity main = logIn(user("小李", null));

        ListView hot = list(circle(main, 0));
        // There are 14 posts, but the first page shows only 10.
        waitFor(() -> contents(hot).size() == 10 && contents(hot).get(0).equals("热帖"));

        ListView newest = list(circle(main, 1));
        waitFor(() -> contents(newest).size() == 10 && contents(newest).get(1).equals("热帖"));
        assertEquals(Arrays.asList("动态13", "热帖", "动态12"), contents(newest).subList(0, 3));
        // The last child of the list loads the next page. That page adds the remaining 4 posts,
        // giving 10 + 4 = 14 rows, with the oldest post last.
        click(newest.getChildAt(newest.getChildCount() - 1));
        waitFor(() -> rows(newest).size() == 14);
        assertEquals("动态1", contents(newest).get(13));

        // This post is created after the list loaded, so it appears only once the list is
        // refreshed.
        post(zhao, "刚发的");
        pull(newest);
        // A refresh goes back to a single first page of 10 rows, dropping the 4 extra rows loaded
        // by the earlier page load.
        waitFor(() -> rows(newest).size() == 10);
        assertEquals("刚发的", contents(newest).get(0));

        // Points network calls at a local port, so that the rebuilt activity cannot fetch from the
        // backend and its list must come from what the earlier session cached.
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:9");
        Activity again = Robolectric.buildActivity(main.getClass()).setup().get();
        ListView offline = list(circle(again, 1));
        // The offline list must equal the last rows shown before the server address changed, which
        // is the refreshed first page.
        assertEquals(contents(newest), contents(offline));
    }

    @Test
    public void channelFilterShowsOnlyThatChannelsPosts() throws Exception {
        channels();
        JSONObject wang = user("老王", null);
        // The third argument is the channel, so the two posts fall into channels 1 and 2.
        post(wang, "离婚财产怎么分", 1);
        post(wang, "工伤怎么赔", 2);
        Activity main = logIn(user("小李", null));
        VelvaToCircleFeedListFragment f = circle(main, 1);
        waitFor(() -> contents(list(f)).contains("离婚财产怎么分"));

        // The more-tag view in the list head opens the channel picker.
        Activity picker = openPicker(main, list(f).findViewById(R.id.custom_head_list_head_more_tag_tv));
        assertEquals(SpecialtyChannelActivity.class, picker.getClass());
        pick(picker, "婚姻家庭", "劳动争议");
        back(picker, main);
        GridView tags = (GridView) list(f).findViewById(R.id.custom_head_list_head_tag_gv);
        assertEquals(2, tags.getCount());
        // The grid creates its child views only during layout, so it is measured and laid out
        // first; without this, getChildAt would return null.
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 1000);
        // The second tag is the labour-dispute channel, which the publish test shows maps to
        // channel 2, so the list narrows to the post made in channel 2.
        click(tags.getChildAt(1));
        waitFor(() -> contents(list(f)).equals(Arrays.asList("工伤怎么赔")));
    }

    @Test
    public void authorsHeadOpensTheirPosts() throws Exception {
        // A time-based second argument makes this author distinct from those created in earlier
        // tests.
        JSONObject client = user("张三", "u" + System.nanoTime());
        post(client, "张三的第一条");
        post(user("老王", null), "老王的动态");
        post(client, "张三的第二条");
        Activity main = logIn(user("小李", null));
        ListView lv = list(circle(main, 1));
        waitFor(() -> contents(lv).contains("张三的第二条"));

        // Tapping the author's name on a row opens their contact screen, and that screen's circle
        // entry opens their own post list.
        click(row(lv, "张三的第二条").findViewById(R.id.item_green_stone_circle_feed_user_name_tv));
        Activity contact = next(main);
        click(contact.findViewById(R.id.activity_contacts_operation_gstone_circle_rl));
        MyVelvaToCircleActivity mine = (MyVelvaToCircleActivity) next(contact);
        // The first fragment of that screen holds the author's post list.
        VelvaToCircleFeedListFragment f = (VelvaToCircleFeedListFragment) mine.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> rows(list(f)).size() > 0);
        // Only this author's two posts appear, newest first; the post by the other user is left
        // out.
        assertEquals(Arrays.asList("张三的第二条", "张三的第一条"), contents(list(f)));
        assertEquals("张三", text(list(f), R.id.custum_my_green_stone_cricle_head_user_name_tv));
        // The header avatar opens the big photo viewer, whose title 1/1 means a single picture.
        click(list(f).findViewById(R.id.custum_my_green_stone_cricle_head_user_head_iv));
        Activity avatar = next(mine);
        assertEquals(BigPhotoActivity.class, avatar.getClass());
        assertEquals("1/1", title(avatar));
    }
}
