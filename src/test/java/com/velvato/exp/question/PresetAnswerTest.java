/*
 * Drives the preset answers screen opened from the chat of a claimed question. It adds, edits and
 * deletes answers through one editor dialog and a long-press context menu. Picking an answer then
 * puts its text into the chat's input box. The chat only sees the pick after the preset screen's
 * result is delivered with the intent saved in `toPreset`.
 */
package com.velvato.exp.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.PresetAnswerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Preset answers, reached from the chat of a claimed question. */
public class PresetAnswerTest extends QuestionTestSupport {

    /**
     * Fills both fields of the editor dialog and presses save. The same dialog object is reused
     * for every save, so each call overwrites what the previous one typed.
     */
    private static void save(Dialog dialog, String title, String text) {
        ((EditText) dialog.findViewById(R.id.txtTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.txtText)).setText(text);
        dialog.findViewById(R.id.tvSave).performClick();
    }

    @Test
    public void addEditDeleteAndSendIntoChat() throws Exception {
        MainActivity main = login("预设律师", 2);
        ListView questions = FreeQuestionTest.questionsTab(main);
        // Tapping the row's own claim button skips the detail screen and starts ChatActivity
        // directly.
        int row = FreeQuestionTest.row(questions, "公司拖欠工资三个月，该怎么维权？");
        questions.getChildAt(row).findViewById(R.id.vies_question_item_btn).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChatActivity chat = open(main, ChatActivity.class);
        chat.findViewById(R.id.btn_chat_more).performClick();
        chat.findViewById(R.id.tv_chat_preset).performClick();
        // Peeked rather than consumed: open() needs the same intent to build the preset screen,
        // and receiveResult needs it again at the end.
        Intent toPreset = shadowOf(chat).peekNextStartedActivity();
        PresetAnswerActivity preset = open(chat, PresetAnswerActivity.class);
        ListView list = (ListView) preset.findViewById(R.id.lvAnswer);
        // The adapter is set asynchronously, so the wait checks both that it exists and that it
        // starts with no answers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);

        preset.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty title is refused with a toast, and the dialog stays usable for the next save.
        save(dialog, "", "您好");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        save(dialog, "开场白", "您好，请详细描述您的问题。");
        waitFor(() -> column(list, R.id.item_preset_answer_content_tv).equals(Arrays.asList("您好，请详细描述您的问题。")));

        // The edit menu item fills the same dialog with row 0's title. Saving it replaces that
        // answer's content instead of adding a row.
        menu(list, 0, R.string.menu_edit);
        assertEquals("开场白", ((EditText) dialog.findViewById(R.id.txtTitle)).getText().toString());
        save(dialog, "开场白", "您好，请把合同发给我看看。");
        waitFor(() -> column(list, R.id.item_preset_answer_content_tv).equals(Arrays.asList("您好，请把合同发给我看看。")));
        preset.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
        save(dialog, "结束语", "感谢咨询。");
        waitFor(() -> column(list, R.id.item_preset_answer_title_tv).equals(Arrays.asList("开场白", "结束语")));

        // After deleting row 0, only the answer added second is left.
        menu(list, 0, R.string.menu_delete);
        waitFor(() -> column(list, R.id.item_preset_answer_title_tv).equals(Arrays.asList("结束语")));

        // Picking the remaining answer sets the preset screen's result. Delivering it to the chat
        // puts 感谢咨询。 into the input box.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(chat).receiveResult(toPreset, shadowOf(preset).getResultCode(), shadowOf(preset).getResultIntent());
        assertEquals("感谢咨询。", ((TextView) chat.findViewById(R.id.et_chat_send)).getText().toString());
    }

    /** Long-presses the row and picks the context menu item with this title. */
    private static void menu(ListView list, int position, int title) {
        // The long press builds the context menu as an AlertDialog once the main looper has idled.
        // Its list items are MenuItems compared by title. Every item whose title matches is
        // clicked, because the loop does not stop at the first match.
        list.getChildAt(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().equals(list.getContext().getString(title))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
    }
}
