/*
 * Tests writing a new post. The write screen opens from the circle tab's action bar. Pictures are
 * added through the gallery picker, and a picture is removed from the big photo viewer. A channel
 * is chosen, and the text is sent. Checks cover the write grid's cell count, the feed stored on
 * the backend, and the new post's place at the top of the newest list. A second test checks the
 * nine-picture limit and the refusal of an empty post.
 */
package com.velvato.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.activity.BigPhotoActivity;
import com.velvato.exp.activity.WriteFeedActivity;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Publishing a post with text, pictures (picked, one removed again) and a channel; an empty post is refused. */
public class PublishTest extends CircleFlow {

    /**
     * The circle tab is opened first, because the write screen starts from the action bar's right
     * view.
     */
    private static WriteFeedActivity write(Activity main) throws Exception {
        list(circle(main, 1));
        click(main.getActionBar().getCustomView().findViewById(R.id.action_right));
        return (WriteFeedActivity) next(main);
    }

    private static GridView pictures(Activity write) {
        return (GridView) write.findViewById(R.id.activity_write_news_picture_gv);
    }

    /** From the write screen: the add tile, the gallery picker, the given rows, 完成. */
    private static void pickPictures(Activity write, int... rows) {
        GridView grid = pictures(write);
        // The last cell is the add tile, because picked pictures come before it.
        click(cell(grid, grid.getCount() - 1).findViewById(R.id.item_feed_picture_iv));
        Activity picker = next(write);
        GridView gallery = (GridView) picker.findViewById(R.id.pick_image_gv);
        // Rows start at 1, because row 0 of the picker is the camera entry.
        for (int row : rows) gallery.performItemClick(null, row, row);
        click(picker.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv));
        back(picker, write);
    }

    @Test
    public void publishTextPicturesAndChannelShowsAtTopOfNewest() throws Exception {
        gallery(3);
        channels();
        post(user("老王", null), "早先的动态");
        Activity main = logIn(user("小李", null));
        WriteFeedActivity write = write(main);
        ListView lv = list(circle(main, 1));

        pickPictures(write, 1, 2);
        // Two picked pictures plus the add tile make 3 cells.
        assertEquals(3, pictures(write).getCount());
        click(cell(pictures(write), 0).findViewById(R.id.item_feed_picture_iv));
        BigPhotoActivity big = (BigPhotoActivity) next(write);
        assertEquals("1/2", title(big));
        click(big.findViewById(R.id.action_right));
        // The right action deletes the shown picture after a confirmation, which leaves one
        // picture (1/1), and the grid then has 2 cells.
        confirm();
        assertEquals("1/1", title(big));
        click(big.findViewById(R.id.action_left));
        back(big, write);
        assertEquals(2, pictures(write).getCount());

        Activity picker = openPicker(write, write.findViewById(R.id.activity_write_news_channel_rl));
        pick(picker, "劳动争议");
        back(picker, write);
        assertEquals("劳动争议", text(write.getWindow().getDecorView(), R.id.activity_write_news_channel_content_tv));

        send(write, R.id.activity_write_news_text_et, "今天办结一个案子");
        waitFor(write::isFinishing);
        // The backend keeps feeds in creation order, so the new feed follows the earlier post at
        // index 1. Its channel list holds only 2, the labour-dispute channel.
        JSONObject feed = BackendData.list("feeds").getJSONObject(1);
        assertEquals(new JSONArray().put(2).toString(), feed.getJSONArray("sl").toString());
        // The first picture name refers to an object stored on the backend, which shows that the
        // picture was uploaded.
        assertNotNull(BackendData.object(feed.getJSONArray("il").getString(0)));
        back(write, main);
        waitFor(() -> contents(lv).indexOf("今天办结一个案子") == 0);
        // A post with pictures shows the single picture view in its list row.
        assertEquals(View.VISIBLE, row(lv, "今天办结一个案子").findViewById(R.id.item_green_stone_circle_feed_content_picture_iv).getVisibility());
    }

    @Test
    public void ninePicturesAreTheMostAndAnEmptyPostIsRefused() throws Exception {
        gallery(10);
        Activity main = logIn(user("小李", null));
        WriteFeedActivity write = write(main);

        pickPictures(write, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        // Picking 10 pictures is refused with a toast, and the grid keeps 9 cells.
        assertEquals("最多只能选择9张图片", toast());
        assertEquals(9, pictures(write).getCount());
        // A long press on the first picture cell drops the grid from 9 cells to 1.
        cell(pictures(write), 0).findViewById(R.id.item_feed_picture_iv).performLongClick();
        assertEquals(1, pictures(write).getCount());
        send(write, R.id.activity_write_news_text_et, "");
        assertEquals("文章内容不能为空", toast());
        // The empty text is refused, so no feed is stored.
        assertEquals(0, BackendData.list("feeds").length());
    }
}
