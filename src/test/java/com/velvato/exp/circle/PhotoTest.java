/*
 * Tests the photo viewers and adding a picture from the camera. One test pages through a post's
 * pictures in BigPhotoActivity and toggles its action bar. Another plays the camera step by
 * catching the capture intent, writing a real JPEG to the requested output path and sending
 * RESULT_OK back to the picker, then confirms the preview. The last opens a lawyer's honour
 * pictures from the profile and pages them in PhotoViewerActivity. Titles are read as
 * position/total, with the position counted from 1.
 */
package com.velvato.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.activity.BigPhotoActivity;
import com.velvato.exp.activity.PhotoViewerActivity;
import com.velvato.exp.activity.PreviewActivity;
import com.velvato.exp.activity.WriteFeedActivity;
import com.velvato.exp.fragment.ShowPicFragment;
import com.velvato.imagepicker.PickOrTakeImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A post's and an honour's pictures in the photo viewers; a camera picture previewed and added to a new post. */
public class PhotoTest extends CircleFlow {

    @Test
    public void postPicturesOpenInTheViewer() throws Exception {
        // The post is created with a list of three picture names under il, so its row shows a
        // picture grid.
        call(user("老王", null), "SubmitFeed.do", new JSONObject().put("c", "三张照片")
                .put("il", new JSONArray().put("a_W300_H200.png").put("b_W300_H200.png").put("c_W200_H300.png")));
        Activity main = logIn(user("小李", null));
        ListView lv = list(circle(main, 1));
        waitFor(() -> contents(lv).contains("三张照片"));

        GridView grid = (GridView) row(lv, "三张照片").findViewById(R.id.item_green_stone_circle_feed_content_picture_gv);
        // The cell at index 1 opens the viewer on the second of three pictures, so the title is
        // 2/3.
        click(cell(grid, 1).findViewById(R.id.item_feed_picture_iv));
        BigPhotoActivity viewer = (BigPhotoActivity) next(main);
        assertEquals("2/3", title(viewer));
        // The right action, which deletes a picture when viewing one's own pictures on the write
        // screen, is hidden for a post's pictures.
        assertEquals(View.GONE, viewer.findViewById(R.id.action_right).getVisibility());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vpGallery);
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", title(viewer));

        View bar = viewer.findViewById(R.id.lay_actionbar), picture = pager.getChildAt(pager.getChildCount() - 1);
        click(picture);
        click(picture);
        // Advances the main looper by a second so the bar's animation finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After two taps the bar has moved up out of place, and one more tap brings it back to 0.
        assertTrue(bar.getTranslationY() < 0);
        click(picture);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, bar.getTranslationY(), 0f);
    }

    @Test
    public void cameraPictureIsPreviewedThenAdded() throws Exception {
        // Only one gallery picture exists, and mounted storage is set so that the camera path can
        // be taken.
        gallery(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = logIn(user("小李", null));
        list(circle(main, 1));
        click(main.getActionBar().getCustomView().findViewById(R.id.action_right));
        WriteFeedActivity write = (WriteFeedActivity) next(main);
        GridView pictures = (GridView) write.findViewById(R.id.activity_write_news_picture_gv);
        // With no pictures chosen yet, the first cell is the tile that opens the picker.
        click(cell(pictures, 0).findViewById(R.id.item_feed_picture_iv));
        PickOrTakeImageActivity picker = (PickOrTakeImageActivity) next(write);
        ((GridView) picker.findViewById(R.id.pick_image_gv)).performItemClick(null, 0, 0);

        // Position 0 of the picker grid is the camera entry, which starts an image capture for a
        // result.
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is not run, so the test writes a real 64×48 JPEG to the output path the
        // picker requested.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers a successful capture result to the picker, which then opens the preview.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        PreviewActivity preview = (PreviewActivity) next(picker);
        click(preview.findViewById(R.id.activity_preview_title_right_tv));
        back(preview, picker);
        back(picker, write);
        // Two cells means the captured picture plus the add tile.
        assertEquals(2, pictures.getCount());
    }

    @Test
    public void honourPicturesPageInThePhotoViewer() throws Exception {
        // The user carries one honour under h, with a title, a time, an issuer and two picture
        // names under hi.
        JSONObject me = user("郑律", null).put("h", new JSONArray().put(new JSONObject().put("ht", "十佳律师")
                .put("t", "1420041600000").put("ho", "市律协").put("hi", new JSONArray().put("h1.png").put("h2.png"))));
        Activity main = logIn(me);
        click(main.findViewById(R.id.my_client_fragment_info_rl));
        Activity page = next(main);
        click(page.findViewById(R.id.tvWinning));
        Activity awards = next(page);
        ListView honours = (ListView) awards.findViewById(R.id.my_lst);
        waitFor(() -> honours.getCount() == 1);
        rows(honours);
        // The honour row's horizontal scroll view holds one container whose children are the
        // pictures, so child 1 opens the second picture and the title reads 2/2.
        ViewGroup strip = (ViewGroup) ((ViewGroup) honours.getChildAt(0).findViewById(R.id.id_horizontalSV)).getChildAt(0);
        click(strip.getChildAt(1));

        PhotoViewerActivity viewer = (PhotoViewerActivity) next(awards);
        assertEquals("2/2", title(viewer));
        ((ViewPager) viewer.findViewById(R.id.vpGallery)).setCurrentItem(0);
        idle();
        assertEquals("1/2", title(viewer));
        // Each page of the viewer is a ShowPicFragment.
        assertTrue(viewer.getSupportFragmentManager().getFragments().get(0) instanceof ShowPicFragment);
    }
}
