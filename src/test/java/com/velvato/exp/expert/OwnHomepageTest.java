package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velvato.exp.R;
import com.velvato.exp.activity.ConsultationFragment;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: the expert's own homepage, its edits, and each edit shown again after reopening. */
public class OwnHomepageTest extends ExpertSteps {

    private static View tab(LawyerActivity page, Class<?> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void feesFreeConsultationAndLanguagesShowAgainAfterReopening() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = login("李新", 0);
        LawyerActivity page = ownHomepage(main);

        View ask = tab(page, ConsultationFragment.class);
        ask.findViewById(R.id.iv_fee_1).performClick();
        EditText price = (EditText) ask.findViewById(R.id.et_fee_1);
        price.setText("80");
        System.out.println("DBG att " + price.isAttachedToWindow() + " w " + price.getWidth() + " shown " + price.isShown() + " pager " + page.findViewById(R.id.pagerService).getWidth()+" rf "+price.requestFocus() + " touch " + price.isInTouchMode());
        System.out.println("DBG focus before " + price.hasFocus() + " vis " + price.getVisibility() + " sel " + ask.findViewById(R.id.iv_fee_1).isSelected());
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        System.out.println("DBG focus after " + price.hasFocus() + " " + page.getCurrentFocus());
        waitFor(() -> me.has("f"));

        click(page, R.id.tvAsk);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tvOK).performClick();
        waitFor(() -> page.findViewById(R.id.tvAsk).isSelected());

        click(page, R.id.tvLanguage);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(2);
        shadowOf(languages).clickOnItem(8);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> me.has("ll"));
        page.finish();

        LawyerActivity again = ownHomepage(main);
        waitFor(() -> again.findViewById(R.id.tvLanguage).isSelected());
        assertTrue(again.findViewById(R.id.tvAsk).isSelected());
        assertEquals("80", ((EditText) tab(again, ConsultationFragment.class).findViewById(R.id.et_fee_1)).getText().toString());
        click(again, R.id.tvLanguage);
        System.out.println(me);
    }
}
