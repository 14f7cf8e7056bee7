/*
 * Tests the questions tab of the main screen: its claim buttons, a question's detail and claiming
 * it. A successful claim finishes the detail and opens a group chat with the asker, where a
 * message can be sent. The detail's result is then fed back to the main screen through the intent
 * saved in `toDetail`, so the row's button reads 已抢答. The second test covers a refused claim: by
 * an uncertified expert, and by one whose question was claimed in the backend after the list
 * loaded.
 */
package com.velvato.exp.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.ViesQuestionActivity;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The free questions tab, a question's detail and claiming it. */
public class FreeQuestionTest extends QuestionTestSupport {

    /**
     * Searches the stub backend's "questions" list linearly by its "qi" field. An unknown id fails
     * the test with an AssertionError naming that id.
     */
    static JSONObject question(String qi) throws Exception {
        JSONArray qs = BackendData.list("questions");
        for (int i = 0; i < qs.length(); i++) {
            if (qs.getJSONObject(i).getString("qi").equals(qi)) return qs.getJSONObject(i);
        }
        throw new AssertionError(qi);
    }

    /** The questions tab of the main screen, once its list has loaded. */
    static ListView questionsTab(MainActivity main) throws Exception {
        // Idling the main looper lets the tab switch run before the list is looked up. The wait on
        // a known question's text makes sure the list has loaded before rows are counted.
        main.findViewById(R.id.menu_questions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.questions_xlist_view);
        waitFor(() -> column(list, R.id.consultation_to_me_question).contains("问：被狗咬伤，狗主人不肯赔偿怎么办？"));
        return list;
    }

    /**
     * column skips rows without the question text. Adding one turns the index among text rows into
     * a list position past the single leading row. Example: the third question gives index 2 and
     * position 3. A missing question gives index -1 and position 0.
     */
    static int row(ListView list, String content) {
        return column(list, R.id.consultation_to_me_question).indexOf("问：" + content) + 1;
    }

    /**
     * Subtracts the one added by row to index the button column. A question not in the list makes
     * this get(-1) throw IndexOutOfBoundsException.
     */
    static String button(ListView list, String content) {
        return column(list, R.id.vies_question_item_btn).get(row(list, content) - 1);
    }

    @Test
    public void claimOpensChatWithAsker() throws Exception {
        MainActivity main = login("抢答律师", 2);
        ListView list = questionsTab(main);
        // Buttons are compared before any claim: the first question is already claimed and the
        // second can still be claimed.
        assertEquals("已抢答", button(list, "租房押金房东不退怎么办？"));
        assertEquals("抢答", button(list, "离婚后孩子的抚养权怎么判？"));
        ViesQuestionActivity detail = detail(main, list, "离婚后孩子的抚养权怎么判？");
        assertEquals("王女士", ((TextView) detail.findViewById(R.id.vies_question_name_tv)).getText().toString());
        assertEquals("问：离婚后孩子的抚养权怎么判？", ((TextView) detail.findViewById(R.id.vies_question_content)).getText().toString());

        // The claim finishes the detail and starts ChatActivity for group 71201. The group's
        // members are the asker first and then the current user's URI.
        detail.findViewById(R.id.vies_question_btn).performClick();
        waitFor(detail::isFinishing);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("71201", chat.getStringExtra("groupId"));
        String me = com.velvato.common.context.AppContext.getCurrentUser().getUri();
        assertEquals("[\"u71101\",\"" + me + "\"]", BackendData.group("71201").getJSONArray("members").toString());
        // The chat is built from the same intent the detail started, so its title comes from that
        // intent.
        ChatActivity chatScreen = org.robolectric.Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("王女士", ((TextView) chatScreen.findViewById(R.id.actionbar_common_title_tv2)).getText().toString());
        ((TextView) chatScreen.findViewById(R.id.et_chat_send)).setText("您好，我来解答");
        chatScreen.findViewById(R.id.btn_chat_send).performClick();
        // `history` is fetched once and polled. The sent message must appear as its single entry,
        // with sender "f" equal to the current user.
        JSONArray history = BackendData.group("71201").getJSONArray("messages");
        waitFor(() -> history.length() == 1);
        assertEquals(me, history.getJSONObject(0).getString("f"));
        assertEquals("您好，我来解答", history.getJSONObject(0).getJSONObject("p").getJSONObject("msg").getString("msg"));
        // Delivering the detail's result to the main screen, with the intent it was started by,
        // makes the claimed row's button change.
        shadowOf(main).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("已抢答", button(list, "离婚后孩子的抚养权怎么判？"));
    }

    /**
     * Set by detail() on each call and read when the result is delivered. So detail() must run
     * before receiveResult, and a second detail() replaces the first intent.
     */
    private Intent toDetail;

    /** Opens the detail of the question from the list. */
    ViesQuestionActivity detail(MainActivity main, ListView list, String content) {
        int row = row(list, content);
        list.performItemClick(list.getChildAt(row), row, row);
        // The intent is only peeked so that open() can still consume it and build the detail
        // screen.
        toDetail = shadowOf(main).peekNextStartedActivity();
        return open(main, ViesQuestionActivity.class);
    }

    @Test
    public void uncertifiedOrTooLateClaimIsRefused() throws Exception {
        String content = "被狗咬伤，狗主人不肯赔偿怎么办？";
        MainActivity main = login("未认证律师", 0);
        ViesQuestionActivity detail = detail(main, questionsTab(main), content);
        detail.findViewById(R.id.vies_question_btn).performClick();
        assertEquals("请完善您的注册信息，成为加V律师之后才能继续操作",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_tv)).getText().toString());
        // The uncertified claim only shows the tip dialog. The question's "s" stays 0.
        assertEquals(0, question("71204").getInt("s"));

        main = login("晚到律师", 2);
        ListView list = questionsTab(main);
        // The backend record is changed after the list has loaded. The list still offers the claim
        // while the backend already says 71002 has taken the question.
        question("71204").put("s", 1).put("ei", 71002);
        detail = detail(main, list, content);
        detail.findViewById(R.id.vies_question_btn).performClick();
        waitFor(detail::isFinishing);
        // The refused claim still finishes the detail and shows a toast. After the result is
        // delivered, the row reads 已抢答, and "ei" keeps 71002.
        assertEquals("问题已被抢答，下次早点来哦！", ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("已抢答", button(list, content));
        assertEquals("71002", question("71204").getString("ei"));
    }
}
