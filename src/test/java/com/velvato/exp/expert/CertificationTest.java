package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.ModifyLowyerInfoActivity;
import com.velvato.exp.dialogs.ChoiseDialog;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Job 24: the certification form: fields, fields of expertise from the dictionary, submit, resubmit, status. */
public class CertificationTest extends ExpertSteps {

    /** Ticks the rows of the multiple-choice dialog the form row opens, and confirms. */
    static ChoiseDialog choose(ModifyLowyerInfoActivity form, int row, int... positions) {
        click(form, row);
        ChoiseDialog dialog = (ChoiseDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.choise_dialog_lv);
        for (int p : positions) {
            list.performItemClick(null, p, p);
        }
        click(dialog.findViewById(R.id.choise_dialog_ok_btn));
        return dialog;
    }

    /** The reviewer's decision, as the back office would send it: the status and an admin notice (nt 18). */
    static void review(JSONObject expert, boolean pass) throws Exception {
        expert.put("s", pass ? 2 : 0);
        JSONObject ext = new JSONObject().put("nt", 18).put("t", pass ? 0 : 1);
        BackendData.queue(expert.getString("ja"), new JSONObject().put("i", UUID.randomUUID().toString()).put("f", "admin")
                .put("t", expert.getString("ja")).put("ct", "Chat").put("ts", System.currentTimeMillis())
                .put("p", new JSONObject().put("msg", new JSONObject().put("type", "txt").put("msg", "认证")).put("ext", ext)));
    }

    @Test
    public void homeTabPromptSubmitReviewAndResubmit() throws Exception {
        user("秦律", 0).put("g", "律师").put("cn", "秦氏律师事务所").put("ln", "11101201010111").put("ct", "01065001234")
                .put("jy", 2).put("pl", new JSONArray().put(1)).put("eil", new JSONArray().put(1)).put("lp", new JSONArray().put("lic.png"));
        MainActivity main = logIn();
        assertTrue(main.findViewById(R.id.lv_application_certification).isShown());
        click(main, R.id.lv_car);
        Dialog tip = ShadowDialog.getLatestDialog();
        click(tip.findViewById(R.id.btn_tip_cancle));
        ModifyLowyerInfoActivity form = next(main, ModifyLowyerInfoActivity.class);
        waitFor(() -> text(form, R.id.modifyLowyerInf_company_et).equals("秦氏律师事务所"));
        assertEquals("北京", text(form, R.id.modifyLowyerInf_business_region));
        assertEquals("1-3年", text(form, R.id.modifyLowyerInf_job_time));

        ChoiseDialog fields = choose(form, R.id.modifyLowyerInf_skilled_field_rl, 3, 5);
        assertEquals("海事海商", fields.mAdapter.list.get(3));
        assertEquals("婚姻家庭, 海事海商, 其他", text(form, R.id.modifyLowyerInf_skilled_field));
        choose(form, R.id.modifyLowyerInf_business_region_rl, 1, 2);
        assertEquals("天津", text(form, R.id.modifyLowyerInf_business_region));
        click(form, R.id.modifyLowyerInf_job_time_rl);
        AlertDialog years = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(years).clickOnItem(2);
        click(years.getButton(DialogInterface.BUTTON_POSITIVE));

        type(form, R.id.modifyLowyerInf_certificate_et, "1110120101011");
        click(form, R.id.modifyLowyerInf_next_step);
        assertEquals("执业证号不规范", ShadowToast.getTextOfLatestToast());
        type(form, R.id.modifyLowyerInf_certificate_et, "11101201010112");
        click(form, R.id.modifyLowyerInf_next_step);
        waitToast("提交认证成功");
        assertEquals("认证中", text(form, R.id.modifyLowyerInf_next_step));
        assertEquals(1, me.getInt("s"));
        assertEquals("[1,4,99]", me.get("eil").toString());
        assertEquals("[2]", me.get("pl").toString());
        assertEquals("3", me.get("jy").toString());

        review(me, false);
        waitToast("您的认证已驳回");
        assertEquals("提交认证", text(form, R.id.modifyLowyerInf_next_step));
        type(form, R.id.modifyLowyerInf_company_et, "秦氏律师事务所上海分所");
        click(form, R.id.modifyLowyerInf_next_step);
        waitToast("提交认证成功");
        assertEquals(1, me.getInt("s"));
        assertEquals("秦氏律师事务所上海分所", me.getString("cn"));

        review(me, true);
        waitFor(() -> text(form, R.id.modifyLowyerInf_next_step).equals("已认证"));
        assertFalse(form.findViewById(R.id.modifyLowyerInf_name_et).isEnabled());
        form.finish();
        home.pause().resume();
        assertTrue(main.findViewById(R.id.lv_add_v).isShown());
        assertFalse(main.findViewById(R.id.lv_application_certification).isShown());
        assertEquals(View.VISIBLE, ownHomepage(main).findViewById(R.id.add_certify_fl).getVisibility());
    }
}
