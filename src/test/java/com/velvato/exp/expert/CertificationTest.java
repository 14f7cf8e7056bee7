/*
 * Exercises the certification form, ModifyLowyerInfoActivity, on two paths: opened from the home
 * tab's prompt with a pre-filled expert record, and opened right after registration with a gallery
 * picture uploaded as the licence. Both paths submit, let review() send a decision, and then watch
 * the submit button's text and the record me, which the test reads directly to see what the form
 * wrote. review() sets the status on me before queueing the notice, so the record already holds
 * the decision by the time the message is queued.
 */
package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.activity.BecomeCertifyLawyerActivity;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.RegisterActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.ModifyLowyerInfoActivity;
import com.velvato.exp.dialogs.ChoiseDialog;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

/** The certification form: fields, fields of expertise from the dictionary, submit, resubmit, status. */
public class CertificationTest extends ExpertSteps {

    /** Ticks the rows of the multiple-choice dialog the form row opens, and confirms. */
    static ChoiseDialog choose(ModifyLowyerInfoActivity form, int row, int... positions) {
        // The row's click must open a ChoiseDialog as the latest dialog, or the cast fails.
        click(form, row);
        ChoiseDialog dialog = (ChoiseDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.choise_dialog_lv);
        for (int p : positions) {
            // Positions go to the list's item listener without a row view, so they need not be
            // laid out on screen.
            list.performItemClick(null, p, p);
        }
        // The OK button applies the ticks to the form; the dialog is returned so a caller can read
        // its adapter's entries.
        click(dialog.findViewById(R.id.choise_dialog_ok_btn));
        return dialog;
    }

    /** The reviewer's decision, as the back office would send it: the status and an admin notice (nt 18). */
    static void review(JSONObject expert, boolean pass) throws Exception {
        expert.put("s", pass ? 2 : 0);
        // t in the notice's ext is 0 on pass and 1 on rejection, following the same choice as the
        // status.
        JSONObject ext = new JSONObject().put("nt", 18).put("t", pass ? 0 : 1);
        // The message is queued for the expert's ja, comes from admin with a random id and the
        // current time, and carries a text body whose ext holds the notice.
        BackendData.queue(expert.getString("ja"), new JSONObject().put("i", UUID.randomUUID().toString()).put("f", "admin")
                .put("t", expert.getString("ja")).put("ct", "Chat").put("ts", System.currentTimeMillis())
                .put("p", new JSONObject().put("msg", new JSONObject().put("type", "txt").put("msg", "认证")).put("ext", ext)));
    }

    @Test
    public void homeTabPromptSubmitReviewAndResubmit() throws Exception {
        // The record starts with every form field set and single entries in pl, eil and lp, so the
        // form opens pre-filled.
        user("秦律", 0).put("g", "律师").put("cn", "秦氏律师事务所").put("ln", "11101201010111").put("ct", "01065001234")
                .put("jy", 2).put("pl", new JSONArray().put(1)).put("eil", new JSONArray().put(1)).put("lp", new JSONArray().put("lic.png"));
        MainActivity main = logIn();
        // With status 0 the certification prompt shows on the home tab; the end of this test
        // checks that it is hidden once certified.
        assertTrue(main.findViewById(R.id.lv_application_certification).isShown());
        click(main, R.id.lv_car);
        // The cancel button of the tip dialog is the one that leads on to the form here.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_cancle));
        ModifyLowyerInfoActivity form = next(main, ModifyLowyerInfoActivity.class);
        waitFor(() -> text(form, R.id.modifyLowyerInf_company_et).equals("秦氏律师事务所"));
        // No field has been touched yet, so these values come from the pre-filled record.
        assertEquals(List.of("北京", "1-3年"), texts(form, R.id.modifyLowyerInf_business_region, R.id.modifyLowyerInf_job_time));

        // Positions 3 and 5 are added to the preselected entry; the field joins three entries, and
        // eil later records them as [1,4,99].
        ChoiseDialog fields = choose(form, R.id.modifyLowyerInf_skilled_field_rl, 3, 5);
        assertEquals("海事海商", fields.mAdapter.list.get(3));
        assertEquals("婚姻家庭, 海事海商, 其他", text(form, R.id.modifyLowyerInf_skilled_field));
        // Two positions are ticked, yet the field shows one region and pl later holds the single
        // id 2.
        choose(form, R.id.modifyLowyerInf_business_region_rl, 1, 2);
        assertEquals("天津", text(form, R.id.modifyLowyerInf_business_region));
        click(form, R.id.modifyLowyerInf_job_time_rl);
        AlertDialog years = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the years dialog, once confirmed, turns jy from 2 into 3 in the submitted
        // record.
        shadowOf(years).clickOnItem(2);
        click(years.getButton(DialogInterface.BUTTON_POSITIVE));

        // A 13-digit number is refused with a toast; the 14-digit one typed next passes.
        type(form, R.id.modifyLowyerInf_certificate_et, "1110120101011");
        click(form, R.id.modifyLowyerInf_next_step);
        assertEquals("执业证号不规范", toast());
        type(form, R.id.modifyLowyerInf_certificate_et, "11101201010112");
        click(form, R.id.modifyLowyerInf_next_step);
        waitToast("提交认证成功");
        assertEquals("认证中", text(form, R.id.modifyLowyerInf_next_step));
        // One string checks the status, fields, region and years that the submit wrote to me.
        assertEquals("1 [1,4,99] [2] 3", me.get("s") + " " + me.get("eil") + " " + me.get("pl") + " " + me.get("jy"));

        // A rejection puts the button back to its submit text, so the same open form can submit
        // again.
        review(me, false);
        waitToast("您的认证已驳回");
        assertEquals("提交认证", text(form, R.id.modifyLowyerInf_next_step));
        type(form, R.id.modifyLowyerInf_company_et, "秦氏律师事务所上海分所");
        click(form, R.id.modifyLowyerInf_next_step);
        waitToast("提交认证成功");
        // The resubmission carries the changed company name.
        assertEquals("1 秦氏律师事务所上海分所", me.get("s") + " " + me.get("cn"));

        review(me, true);
        waitFor(() -> text(form, R.id.modifyLowyerInf_next_step).equals("已认证"));
        assertFalse(form.findViewById(R.id.modifyLowyerInf_name_et).isEnabled());
        form.finish();
        // Pausing and resuming the home controller makes the main screen redraw for the certified
        // status.
        home.pause().resume();
        assertTrue(main.findViewById(R.id.lv_add_v).isShown());
        assertFalse(main.findViewById(R.id.lv_application_certification).isShown());
        // The own homepage opened from this main screen shows add_certify_fl.
        assertEquals(View.VISIBLE, ownHomepage(main).findViewById(R.id.add_certify_fl).getVisibility());
    }

    @Test
    public void afterRegisterWithLicencePhotoThenFromBecomeCertifiedAndRecertified() throws Exception {
        // The picture must be in the gallery before the picker opens later in this test.
        galleryPicture("licence.png");
        String pn = newPhone();
        LoginActivity login = loggedOut();
        click(login, R.id.login_register_tv);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // Each pair maps a field to an index in the value array: phone, name, then the password
        // twice.
        for (int[] f : new int[][] {{R.id.register_phoneNum, 0}, {R.id.register_name, 1}, {R.id.register_pwd, 2}, {R.id.register_repwd, 2}}) {
            type(reg, f[0], new String[] {pn, "陶律", "abc123"}[f[1]]);
        }
        ((CheckBox) reg.findViewById(R.id.checkboxReg)).setChecked(true);
        click(reg, R.id.register_get_verifycode_btn);
        // The stub backend records the code it sent, and the test types that code back in.
        waitFor(() -> BackendData.lastCode(pn) != null);
        type(reg, R.id.register_verifycode, BackendData.lastCode(pn));
        click(reg, R.id.register_ok_btn);
        waitFor(reg::isFinishing);
        // This user was created through registration and not through user(), so me is fetched from
        // the backend by phone.
        me = BackendData.userByPhone(pn);

        // Registration ends by starting the certification form, which is built here from its
        // intent.
        ActivityController<ModifyLowyerInfoActivity> registered = start(reg, ModifyLowyerInfoActivity.class);
        ModifyLowyerInfoActivity form = registered.get();
        type(form, R.id.modifyLowyerInf_name_et, "陶律");
        type(form, R.id.modifyLowyerInf_work_grade_et, "专职律师");
        type(form, R.id.modifyLowyerInf_company_et, "陶然律师事务所");
        type(form, R.id.modifyLowyerInf_administrative_tel, "01088886666");
        type(form, R.id.modifyLowyerInf_certificate_et, "11101201610456");
        choose(form, R.id.modifyLowyerInf_skilled_field_rl, 2);
        click(form, R.id.modifyLowyerInf_next_step);
        // Submitting without a licence picture is refused.
        assertEquals("请上传执业证照", toast());
        click(form, R.id.lv_certification_photo_layout);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvItems);
        // Item 0 of the photo-source dialog leads to the picker that pickPicture drives.
        items.performItemClick(null, 0, 0);
        pickPicture(form);
        click(form, R.id.modifyLowyerInf_next_step);
        waitFor(form::isFinishing);
        // On this path the form finishes after submitting, and it writes status 1 with the one
        // field picked.
        assertEquals("1 [3]", me.get("s") + " " + me.get("eil"));
        // The licence entry names an object the stub backend stored, which shows the upload
        // happened.
        assertNotNull(BackendData.object(me.getJSONArray("lp").getString(0)));

        registered.pause().stop().destroy();
        // The registration form is torn down before the main screen starts from it, and screens
        // the main screen starts on its own are drained so the next start() sees only the benefits
        // screen.
        home = start(form, MainActivity.class);
        while (shadowOf(home.get()).getNextStartedActivity() != null) ;
        click(home.get(), R.id.lv_application_certification);
        BecomeCertifyLawyerActivity benefits = next(home.get(), BecomeCertifyLawyerActivity.class);
        click(benefits, R.id.lv_come_submit);
        ModifyLowyerInfoActivity again = next(benefits, ModifyLowyerInfoActivity.class);
        // The form reopened from the benefits screen shows the pending state and the saved
        // company.
        waitFor(() -> text(again, R.id.modifyLowyerInf_next_step).equals("认证中"));
        assertEquals("陶然律师事务所", text(again, R.id.modifyLowyerInf_company_et));

        review(me, true);
        waitFor(() -> text(again, R.id.modifyLowyerInf_next_step).equals("已认证"));
        // Asking to re-certify and cancelling the tip resets the stored status to 0 and enables
        // the fields again.
        click(again, R.id.lv_re_certified);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_cancle));
        waitFor(() -> me.getInt("s") == 0);
        assertEquals("提交认证", text(again, R.id.modifyLowyerInf_next_step));
        assertTrue(again.findViewById(R.id.modifyLowyerInf_name_et).isEnabled());
        // Submitting the unchanged fields is accepted again.
        click(again, R.id.modifyLowyerInf_next_step);
        waitToast("提交认证成功");
        assertEquals(1, me.getInt("s"));
    }
}
