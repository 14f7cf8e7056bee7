/*
 * Exercises the Settings screen reached from the main screen. toggle clicks a switch row the way a
 * user does. One test checks that the switches follow the server's afq value and write changes
 * back to the server, the app setting and the sound preference. Another opens the agreement page
 * and submits feedback. The last checks for updates with no release and then with one loaded into
 * BackendData, runs UpdateService by hand, and checks the saved file and both the success and
 * failure notifications.
 */
package com.velvato.exp.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.velvato.common.config.AppConfig;
import com.velvato.common.widget.SwitchButton;
import com.velvato.exp.R;
import com.velvato.exp.activity.DeclarationActivity;
import com.velvato.exp.activity.FeedbackActivity;
import com.velvato.exp.service.UpdateService;
import com.velvato.exp.utils.FileUtil;
import com.velvato.gstonechat.util.PreferenceUtils;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;

/** Settings from the "mine" tab: switches, feedback, agreement, update check and download. */
public class SettingsTest extends AccountFlow {

    /**
     * Clicks the item_container inside the switch row, so the row's own click handling runs.
     */
    private static void toggle(Activity a, int switchId) {
        a.findViewById(switchId).findViewById(R.id.item_container).performClick();
    }

    @Test
    public void switchesFollowAndChangeTheServerSettings() throws Exception {
        String pn = newPhone();
        // The waits below read u again, so they rely on user() returning the record the backend
        // keeps changing.
        JSONObject u = user(pn, "secret1").put("afq", 0);
        Activity settings = settings(logIn(pn, "secret1"));
        SwitchButton questions = settings.findViewById(R.id.setting_switch);
        // The switch is polled until it is off, because the screen takes afq from the server after
        // it opens.
        waitFor(() -> !questions.isChecked());

        toggle(settings, R.id.setting_switch);
        waitFor(() -> u.getInt("afq") == 1);
        assertEquals("1", AppConfig.getAppSettingString(ctx, "free_question_switch"));
        // The second switch is checked two ways: fqr on the server drops to 0 and the
        // message-sound preference turns off.
        toggle(settings, R.id.setting_switch2);
        waitFor(() -> u.getInt("fqr") == 0);
        waitFor(() -> !PreferenceUtils.getInstance(ctx).getSettingMsgSound());
    }

    @Test
    public void feedbackAndAgreement() throws Exception {
        String pn = newPhone();
        user(pn, "secret1");
        Activity settings = settings(logIn(pn, "secret1"));
        click(settings, R.id.setting_user_agreement);
        WebView agreement = next(settings, DeclarationActivity.class).findViewById(R.id.declarationTxt);
        // The agreement WebView must have been given the agreement string as the data of its last
        // loadDataWithBaseURL call.
        assertEquals(ctx.getString(R.string.agreement), shadowOf(agreement).getLastLoadDataWithBaseURL().data);

        click(settings, R.id.setting_feedback_btn);
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        // An empty field is toasted at once; once text is typed, the server reply opens a dialog,
        // and only its button shows the success toast and finishes the screen.
        click(feedback, R.id.feedback_submit);
        assertEquals("您还没有输入内容", toast());
        type(feedback, R.id.feedback_suggestion_edit_text, "希望增加夜间模式");
        click(feedback, R.id.feedback_submit);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.feedback_dialog_btn).performClick();
        assertEquals("提交成功", toast());
        assertTrue(feedback.isFinishing());
        JSONArray all = BackendData.list("feedback");
        // The newest entry is last in the list, so index length - 1 is read instead of assuming no
        // earlier feedback.
        assertEquals("希望增加夜间模式", all.getJSONObject(all.length() - 1).getString("c"));
    }

    @Test
    public void updateCheckDownloadsTheNewRelease() throws Exception {
        String pn = newPhone();
        user(pn, "secret1");
        Activity settings = settings(logIn(pn, "secret1"));
        click(settings, R.id.setting_check_update_btn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no release loaded, the check ends in a plain dialog saying the app is already the
        // newest version.
        assertEquals("已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // One release is added whose file content is the text APK-2.3.0; the finally block removes
        // it so later tests see no release.
        BackendData.load(new JSONObject().put("releases", new JSONArray().put(new JSONObject()
                .put("v", "2.3.0").put("n", "修复问题\n新增功能").put("file", "APK-2.3.0"))));
        try {
            click(settings, R.id.setting_check_update_btn);
            waitFor(() -> settings.getFragmentManager().findFragmentByTag("upgrade") != null);
            DialogFragment upgrade = (DialogFragment) settings.getFragmentManager().findFragmentByTag("upgrade");
            upgrade.getView().findViewById(R.id.tvOK).performClick();
            // Robolectric only records the started service, so UpdateService is built and started
            // by hand from the recorded intent, with start id 1 and later 2.
            Intent start = shadowOf(ctx).getNextStartedService();
            assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
            // External storage is marked mounted before the service runs, so the download has
            // somewhere to be written.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
            String done = ctx.getString(R.string.app_name) + ctx.getString(R.string.down_sucess);
            // Both outcomes are read from the notification with id R.layout.download_notification,
            // so the failure below replaces the success text in the same entry.
            waitFor(() -> done.equals(shadowOf(nm).getNotification(R.layout.download_notification)
                    .extras.getString(Notification.EXTRA_TEXT)));
            // The saved update file must hold exactly the UTF-8 bytes of the release's file text.
            assertArrayEquals("APK-2.3.0".getBytes("UTF-8"), Files.readAllBytes(FileUtil.updateFile.toPath()));
            // Appending -gone to the download URL makes the second run fail, which must show the
            // failure string.
            start.putExtra("Key_Down_Url", start.getStringExtra("Key_Down_Url") + "-gone");
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 2);
            waitFor(() -> ctx.getString(R.string.down_fail).equals(shadowOf(nm).getNotification(R.layout.download_notification)
                    .extras.getString(Notification.EXTRA_TEXT)));
        } finally {
            BackendData.list("releases").remove(0);
        }
    }
}
