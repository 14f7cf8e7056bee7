package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.activity.AddAwardsActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MyAwardsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 22: honours added, edited, deleted on the own homepage, and their pictures viewed. */
public class HonoursTest extends ExpertSteps {

    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_title)).getText().toString());
        }
        return out;
    }

    /** Fills the honour form and saves; the form hands the honour back to the open honours screen. */
    private static void save(AddAwardsActivity add, ActivityController<MyAwardsActivity> awards, String title, int year) {
        type(add, R.id.add_awards_title_et, title);
        click(add, R.id.add_awards_time_tv);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, 4, 1);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        type(add, R.id.add_awards_description_et, title + "评选");
        clickBar(add, R.id.actionbar_custom_right_tv);
        awards.newIntent(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void honoursAddEditDelete() throws Exception {
        LawyerActivity page = ownHomepage(login("郑律", 0));
        click(page, R.id.tvWinning);
        ActivityController<MyAwardsActivity> awards = start(page, MyAwardsActivity.class);
        ListView list = (ListView) awards.get().findViewById(R.id.my_lst);
        waitFor(() -> list.getAdapter() != null);

        clickBar(awards.get(), R.id.actionbar_custom_right_tv);
        AddAwardsActivity add = next(awards.get(), AddAwardsActivity.class);
        clickBar(add, R.id.actionbar_custom_right_tv);
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
        save(add, awards, "十佳律师", 2016);
        waitFor(() -> me.has("h"));
        clickBar(awards.get(), R.id.actionbar_custom_right_tv);
        save(next(awards.get(), AddAwardsActivity.class), awards, "优秀调解员", 2019);
        waitFor(() -> me.getJSONArray("h").length() == 2);
        assertEquals(List.of("1、优秀调解员", "2、十佳律师"), titles(list));

        list.performItemClick(list.getChildAt(1), 1, 1);
        AddAwardsActivity edit = next(awards.get(), AddAwardsActivity.class);
        assertEquals("十佳律师", text(edit, R.id.add_awards_title_et));
        save(edit, awards, "全国十佳律师", 2016);
        waitFor(() -> titles(list).contains("2、全国十佳律师"));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        click(shadowOf(ctx).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete));
        waitFor(() -> me.getJSONArray("h").length() == 1);
        awards.get().finish();

        click(page, R.id.tvWinning);
        MyAwardsActivity again = next(page, MyAwardsActivity.class);
        ListView saved = (ListView) again.findViewById(R.id.my_lst);
        waitFor(() -> titles(saved).equals(List.of("1、全国十佳律师")));
        assertEquals("2016年05月", ((TextView) saved.getAdapter().getView(0, null, saved).findViewById(R.id.tv_HTime)).getText().toString());
    }
}
