/*
 * Opens the honours screen from the lawyer's own homepage and checks that honours can be added
 * with a picture, edited and deleted, with the user's backend record me following each change.
 * Each saved form hands the honour back to the open screen through a new intent. The test also
 * checks that a chat message received while the screen is open is counted as unread. Finally, it
 * checks that tapping a saved picture opens the viewer on that picture's key.
 */
package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.activity.AddAwardsActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.MyAwardsActivity;
import com.velvato.exp.activity.PhotoViewerActivity;
import com.velvato.exp.chat.ChatSteps;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Honours added, edited, deleted on the own homepage, and their pictures viewed. */
public class HonoursTest extends ExpertSteps {

    /** Fills the honour form and saves; the form hands the honour back to the open honours screen. */
    private static void save(AddAwardsActivity add, ActivityController<MyAwardsActivity> awards, String title, int year)
            throws Exception {
        type(add, R.id.add_awards_title_et, title);
        pickMonth(add, R.id.add_awards_time_tv, year, 5);
        type(add, R.id.add_awards_description_et, title + "评选");
        clickBar(add, R.id.actionbar_custom_right_tv);
        waitFor(add::isFinishing);
        // The form finishes by starting the honours screen; that intent goes to the already open
        // screen as a new intent instead of building another one.
        awards.newIntent(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void honoursAddEditDeleteAndPictureViewed() throws Exception {
        galleryPicture("award.png");
        MainActivity main = login("郑律", 0);
        // Chat must be signed in so the group message sent below can be delivered.
        waitFor(GStoneChatLib::getIsLogined);
        LawyerActivity page = ownHomepage(main);
        click(page, R.id.tvWinning);
        ActivityController<MyAwardsActivity> awards = start(page, MyAwardsActivity.class);
        ListView list = (ListView) awards.get().findViewById(R.id.my_lst);
        waitFor(() -> list.getAdapter() != null);
        // a chat message that arrives on this screen still reaches the app's own handling
        JSONObject other = BackendData.addUser(new JSONObject().put("n", "钱律")), group = ChatSteps.group("讨论", "", me, other);
        ChatSteps.say(other, group, "在吗");
        // One unread message in the local store while the honours screen is in front.
        waitFor(() -> LocalDataManager.getInstance(ctx).queryChatMessageAllUnreadCount() == 1);

        clickBar(awards.get(), R.id.actionbar_custom_right_tv);
        AddAwardsActivity add = next(awards.get(), AddAwardsActivity.class);
        // Saving an empty form only shows the warning.
        clickBar(add, R.id.actionbar_custom_right_tv);
        assertEquals("输入不能为空！", toast());
        click(add, R.id.add_awards_add_picture_tv);
        pickPicture(add);
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.add_awards_pictures_ll)).getChildCount());
        save(add, awards, "十佳律师", 2016);
        // The first save adds the "h" array to the user's backend record.
        waitFor(() -> me.has("h"));
        clickBar(awards.get(), R.id.actionbar_custom_right_tv);
        save(next(awards.get(), AddAwardsActivity.class), awards, "优秀调解员", 2019);
        waitFor(() -> me.getJSONArray("h").length() == 2);
        // Numbered with the later year first: 2019 above 2016.
        assertEquals(List.of("1、优秀调解员", "2、十佳律师"), column(list, R.id.item_title));

        list.performItemClick(list.getChildAt(1), 1, 1);
        AddAwardsActivity edit = next(awards.get(), AddAwardsActivity.class);
        assertEquals("十佳律师", text(edit, R.id.add_awards_title_et));
        save(edit, awards, "全国十佳律师", 2016);
        waitFor(() -> column(list, R.id.item_title).contains("2、全国十佳律师"));

        // Deletes row 0, the 2019 honour.
        deleteRow(list, 0);
        waitFor(() -> me.getJSONArray("h").length() == 1);
        awards.get().finish();

        click(page, R.id.tvWinning);
        MyAwardsActivity again = next(page, MyAwardsActivity.class);
        ListView saved = (ListView) again.findViewById(R.id.my_lst);
        waitFor(() -> column(saved, R.id.item_title).equals(List.of("1、全国十佳律师")));
        // The month picked as 5 shows padded as "05".
        assertEquals(List.of("2016年05月"), column(saved, R.id.tv_HTime));
        // The picture's key as the backend stored it; the backend must also hold the uploaded
        // object.
        String picture = me.getJSONArray("h").getJSONObject(0).getJSONArray("hi").getString(0);
        assertNotNull(BackendData.object(picture));
        // Builds row 0 straight from the adapter to reach its horizontal picture strip.
        ViewGroup pictures = (ViewGroup) saved.getAdapter().getView(0, null, saved).findViewById(R.id.id_horizontalSV);
        click(((ViewGroup) pictures.getChildAt(0)).getChildAt(0));
        PhotoViewerActivity viewer = next(again, PhotoViewerActivity.class);
        assertEquals(List.of(picture), viewer.getIntent().getSerializableExtra("photos"));
    }
}
