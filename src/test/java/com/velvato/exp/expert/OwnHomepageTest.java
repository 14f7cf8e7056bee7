package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.SignatureActivity;
import com.velvato.exp.activity.ConsultationFragment;
import com.velvato.exp.activity.GAAIntroduceActivity;
import com.velvato.exp.activity.IntroductionActivity;
import com.velvato.exp.activity.QualificationActivity;
import com.velvato.exp.activity.SelfInfoActivity;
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
        MainActivity main = login("李新", 0);
        LawyerActivity page = ownHomepage(main);

        View ask = tab(page, ConsultationFragment.class);
        click(ask.findViewById(R.id.iv_fee_1));
        EditText price = (EditText) ask.findViewById(R.id.et_fee_1);
        price.setText("80");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> me.has("f"));

        click(page, R.id.tvAsk);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOK));
        waitFor(() -> page.findViewById(R.id.tvAsk).isSelected());

        click(page, R.id.tvLanguage);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(2);
        shadowOf(languages).clickOnItem(8);
        click(languages.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> me.has("ll"));
        page.finish();

        LawyerActivity again = ownHomepage(main);
        waitFor(() -> again.findViewById(R.id.tvLanguage).isSelected());
        assertTrue(again.findViewById(R.id.tvAsk).isSelected());
        assertEquals("80", ((EditText) tab(again, ConsultationFragment.class).findViewById(R.id.et_fee_1)).getText().toString());
    }

    @Test
    public void basicInfoMoodQualificationAndAboutShowAgainAfterReopening() throws Exception {
        MainActivity main = login("李新", 0);
        LawyerActivity page = ownHomepage(main);
        click(page, R.id.tvBasicInfo);
        SelfInfoActivity info = next(page, SelfInfoActivity.class);
        waitFor(() -> text(info, R.id.tvName).equals("李新"));
        type(info, R.id.tvName, "李新华");
        type(info, R.id.tvLevel, "合伙人");
        type(info, R.id.tvCompany, "北京新华律师事务所");
        type(info, R.id.tvCertNO, "11101200910321");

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

        clickBar(info, R.id.action_right);
        waitFor(info::isFinishing);
        back(info, page);
        assertEquals("李新华", text(page, R.id.tvName));

        click(page, R.id.tvOverview);
        IntroductionActivity intro = next(page, IntroductionActivity.class);
        click(intro, R.id.Intro_rl_about);
        GAAIntroduceActivity about = next(intro, GAAIntroduceActivity.class);
        clickBar(about, R.id.actionbar_custom_right_tv);
        type(about, R.id.et_gaaintroduce_description, "十年诉讼经验");
        clickBar(about, R.id.actionbar_custom_right_tv);
        waitToast("提交成功!");
        page.finish();

        LawyerActivity again = ownHomepage(main);
        assertEquals("李新华", text(again, R.id.tvName));
        assertEquals("合伙人", text(again, R.id.tvLevel));
        assertEquals("北京新华律师事务所", text(again, R.id.tvCompany));
        assertEquals("以法为准绳", text(again, R.id.tvMood));
        assertEquals("十年诉讼经验", text(again, R.id.tvOverview));
        ViewGroup qualifications = (ViewGroup) again.findViewById(R.id.container_qualification);
        assertEquals("北京律协会员", ((TextView) qualifications.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }
}
