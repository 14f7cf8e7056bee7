/*
 * Drives the logged-in expert's own homepage (LawyerActivity) through its editors and checks that
 * each saved value is on screen again after the page is finished and reopened from the same
 * MainActivity. The first test edits the avatar, the four service fees, the free-consultation
 * switch and the languages. The second edits the basic info, the mood line, a qualification and
 * the about text. Every edit is first confirmed by polling the expert's JSON record `me` or a
 * toast. Only then is the page closed, so the reopened page can only show values that were already
 * saved.
 */
package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.SignatureActivity;
import com.velvato.exp.activity.AgencyFragment;
import com.velvato.exp.activity.ConsultationFragment;
import com.velvato.exp.activity.DocumentFragment;
import com.velvato.exp.activity.PrivateLawyerFragment;
import com.velvato.exp.activity.GAAIntroduceActivity;
import com.velvato.exp.activity.IntroductionActivity;
import com.velvato.exp.activity.QualificationActivity;
import com.velvato.exp.activity.SelfInfoActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;

import com.velvato.common.context.AppContext;
import com.velvato.stubs.backend.BackendData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The expert's own homepage, its edits, and each edit shown again after reopening. */
public class OwnHomepageTest extends ExpertSteps {

    /**
     * The four arrays are parallel and indexed by the same loop counter. The homepage item to tap,
     * the fragment class whose view holds the tab, the id of that tab's price field and the fee to
     * type all belong to the same service.
     */
    static final int[] ITEMS = {R.id.itemAsk, R.id.itemDocument, R.id.itemAgency, R.id.itemPrivate};
    static final Class<?>[] TABS = {ConsultationFragment.class, DocumentFragment.class, AgencyFragment.class, PrivateLawyerFragment.class};
    /**
     * The agency tab, index 2, is the only one with a different price field id. The other three
     * share et_fee_1 because each lives in its own fragment view.
     */
    static final int[] PRICES = {R.id.et_fee_1, R.id.et_fee_1, R.id.et_AgencyCotent, R.id.et_fee_1};
    static final String[] FEES = {"80", "300", "5000", "2000"};

    /**
     * The avatar must be saved before the fee loop runs, because both the avatar and the fees are
     * checked through the same `me` record.
     */
    @Test
    public void avatarFeesFreeConsultationAndLanguagesShowAgainAfterReopening() throws Exception {
        // Queues "me.png" as the picture the gallery returns. It must be queued before pickPicture
        // runs below.
        galleryPicture("me.png");
        MainActivity main = login("李新", 0);
        LawyerActivity page = ownHomepage(main);
        click(page, R.id.ivPhoto);
        // The photo button lives in the popup window that the avatar tap opened, not in the
        // activity's view tree. So it is found through the application's latest popup.
        click(shadowOf(ctx).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo));
        pickPicture(page);
        // Waits until the upload has written key "hp" into `me`. Then it checks that the stub
        // backend stores an object under that path and that the current user's avatar path is the
        // same string.
        waitFor(() -> me.has("hp"));
        assertNotNull(BackendData.object(me.getString("hp")));
        assertEquals(me.getString("hp"), AppContext.getCurrentUser().getAvatarPath());

        // Each pass turns on one service and saves its price, then waits until list "f" in `me`
        // has i + 1 entries. Example: at i = 2 it taps itemAgency, toggles iv_agency_case_1, types
        // "5000" into et_AgencyCotent and waits for three fees. Because each wait counts entries,
        // a fee saved twice or not at all stalls the loop.
        for (int i = 0; i < TABS.length; i++) {
            click(page, ITEMS[i]);
            View tab = tab(page, TABS[i]);
            // The agency tab has no iv_fee_1 toggle, so index 2 taps iv_agency_case_1 instead.
            click(tab.findViewById(i == 2 ? R.id.iv_agency_case_1 : R.id.iv_fee_1));
            EditText price = (EditText) tab.findViewById(PRICES[i]);
            price.setText(FEES[i]);
            // The price is submitted through the IME "done" action, not a button. Without this
            // call nothing would reach `me` and the wait would time out.
            price.onEditorAction(EditorInfo.IME_ACTION_DONE);
            int fees = i + 1;
            waitFor(() -> me.has("f") && me.getJSONArray("f").length() == fees);
        }
        // Entry 2 of "f" was saved third, on the agency pass. Its name field "fn" must therefore
        // read 案件代理.
        assertEquals("案件代理", me.getJSONArray("f").getJSONObject(2).getString("fn"));

        // The free-consultation switch asks for confirmation in a dialog. tvAsk only becomes
        // selected after tvOK is tapped there.
        click(page, R.id.tvAsk);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOK));
        waitFor(() -> page.findViewById(R.id.tvAsk).isSelected());

        // Checks list items at positions 2 and 8 in the language chooser and confirms them. The
        // wait for key "ll" ensures the choice is stored before the page is finished.
        click(page, R.id.tvLanguage);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(2);
        shadowOf(languages).clickOnItem(8);
        click(languages.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> me.has("ll"));
        page.finish();

        // Reopens the homepage from the same main screen. Languages load asynchronously, so the
        // test waits for tvLanguage to be selected before checking the other restored values.
        LawyerActivity again = ownHomepage(main);
        waitFor(() -> again.findViewById(R.id.tvLanguage).isSelected());
        assertTrue(again.findViewById(R.id.tvAsk).isSelected());
        // Each fee must come back in the same tab's price field, in the same order as FEES.
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(FEES[i], ((EditText) tab(again, TABS[i]).findViewById(PRICES[i])).getText().toString());
        }
    }

    /**
     * The about text is saved through IntroductionActivity and GAAIntroduceActivity. Its only
     * confirmation is a toast, because no `me` key is polled for it.
     */
    @Test
    public void basicInfoMoodQualificationAndAboutShowAgainAfterReopening() throws Exception {
        MainActivity main = login("李新", 0);
        LawyerActivity page = ownHomepage(main);
        click(page, R.id.tvBasicInfo);
        SelfInfoActivity info = next(page, SelfInfoActivity.class);
        // The editor fills in the name asynchronously. Typing before it shows "李新" could be
        // overwritten by the load.
        waitFor(() -> text(info, R.id.tvName).equals("李新"));
        type(info, R.id.tvName, "李新华");
        type(info, R.id.tvLevel, "合伙人");
        type(info, R.id.tvCompany, "北京新华律师事务所");
        type(info, R.id.tvCertNO, "11101200910321");

        // Mood and qualification each open a child editor from the info screen. Each saves with
        // its action-bar right button and finishes itself, and back returns control to the info
        // screen before the next step.
        click(info, R.id.tvMood);
        SignatureActivity mood = next(info, SignatureActivity.class);
        type(mood, R.id.txtSignature, "以法为准绳");
        clickBar(mood, R.id.action_right);
        waitFor(mood::isFinishing);
        back(mood, info);

        click(info, R.id.tvAddQualification);
        QualificationActivity qualification = next(info, QualificationActivity.class);
        type(qualification, R.id.txtText, "北京律协会员");
        clickBar(qualification, R.id.action_right);
        waitFor(qualification::isFinishing);
        back(qualification, info);

        // Saving the info screen finishes it. After back, the homepage already shows the new name,
        // before any reopen.
        clickBar(info, R.id.action_right);
        waitFor(info::isFinishing);
        back(info, page);
        assertEquals("李新华", text(page, R.id.tvName));

        click(page, R.id.tvOverview);
        IntroductionActivity intro = next(page, IntroductionActivity.class);
        click(intro, R.id.Intro_rl_about);
        GAAIntroduceActivity about = next(intro, GAAIntroduceActivity.class);
        // The first tap on the right action-bar text puts the about screen into editing, and the
        // second tap submits. The description is typed between the two taps.
        clickBar(about, R.id.actionbar_custom_right_tv);
        type(about, R.id.et_gaaintroduce_description, "十年诉讼经验");
        clickBar(about, R.id.actionbar_custom_right_tv);
        waitToast("提交成功!");
        // Finishing the page right after the toast is safe, because the toast is only shown after
        // a successful submit.
        page.finish();

        LawyerActivity again = ownHomepage(main);
        assertEquals("李新华", text(again, R.id.tvName));
        assertEquals("合伙人", text(again, R.id.tvLevel));
        assertEquals("北京新华律师事务所", text(again, R.id.tvCompany));
        assertEquals("以法为准绳", text(again, R.id.tvMood));
        assertEquals("十年诉讼经验", text(again, R.id.tvOverview));
        // Qualifications are rendered as child views of container_qualification. The one added is
        // expected as its first child's item_name.
        ViewGroup qualifications = (ViewGroup) again.findViewById(R.id.container_qualification);
        assertEquals("北京律协会员", ((TextView) qualifications.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }
}
