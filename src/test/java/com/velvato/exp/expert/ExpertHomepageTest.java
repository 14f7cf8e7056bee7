/*
 * Visits another expert's homepage, LawyerActivity, as a logged-in expert and checks what it shows
 * and offers, using fixture data from the stub backend. One test reads the profile, the fees of
 * the two service tab fragments and the reviews, then tries sharing and chat. Another makes the
 * visitor a friend through a stub contacts provider and the backend's buddies list, then calls and
 * deletes that friend. A third checks that evaluations fetched from the backend are cached locally
 * and that a second visit adds only the new one, newest first.
 */
package com.velvato.exp.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ConsultationFragment;
import com.velvato.exp.activity.DocumentFragment;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;

import com.velvato.exp.utils.Utils;
import com.velvato.stubs.backend.BackendData;
import com.velvato.stubs.contacts.PhoneContacts;

import com.velvato.exp.data.ReviewInfo;
import com.velvato.exp.db.Reviews;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** The homepage of another expert, and what a visitor can do there. */
public class ExpertHomepageTest extends ExpertSteps {

    /**
     * Reads the first fee field of the service tab whose fragment class is type; tab() throws if
     * the page has no such fragment.
     */
    static String fee(LawyerActivity page, Class<?> type) {
        return ((TextView) tab(page, type).findViewById(R.id.et_fee_1)).getText().toString();
    }

    @Test
    public void profileServicesReviewsAndVisitorActions() throws Exception {
        MainActivity main = login("访客律师", 2);
        LawyerActivity page = visit(main, "宋清华").get();
        // The action bar title is built from the visited expert's name.
        assertEquals("宋清华的工作室", ((TextView) page.getActionBar().getCustomView().findViewById(R.id.action_title)).getText().toString());
        assertEquals(List.of("一级律师", "北京清华律师事务所", "执业证号：11101200410123", "专业、尽责", "执业十五年，专注公司法务与合同纠纷。"),
                texts(page, R.id.tvLevel, R.id.tvCompany, R.id.tvCertNO, R.id.tvMood, R.id.tvOverview));
        // Two qualification views are expected for this fixture expert.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.container_qualification)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_certify_fl).getVisibility());
        assertTrue(page.findViewById(R.id.tvAsk).isSelected());
        assertTrue(page.findViewById(R.id.tvWinning).isSelected());
        assertTrue(page.findViewById(R.id.tvLanguage).isSelected());
        assertEquals("50", fee(page, ConsultationFragment.class));
        assertEquals("300", fee(page, DocumentFragment.class));
        // The basic info row is hidden from a visitor.
        assertFalse(page.findViewById(R.id.tvBasicInfo).isShown());

        // Reviews arrive later than the profile, so the count line is awaited before the rows are
        // read.
        waitFor(() -> text(page, R.id.tv_watch_all_comment).equals("查看所有点评(1份)"));
        assertEquals(List.of("韩梅", "业务精湛，值得信赖"), texts(page, R.id.name_tv, R.id.tv_comment_content));
        waitFor(() -> "非常专业".equals(evaluation(page)));
        // Without a friendship no call row is shown; the friend test checks the opposite.
        assertFalse(page.findViewById(R.id.contact_operation_phone_call_ll).isShown());

        click(page.getActionBar().getCustomView().findViewById(R.id.action_right2));
        // Sharing answers only with a toast.
        assertEquals("分享功能暂不可用", toast());

        click(page, R.id.contact_operation_tv);
        // The chat screen starts only after some posted work, so the test waits with a peek and
        // then takes the intent.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendIsCalledAndDeleted() throws Exception {
        // A phone contact for the visited expert goes into the stub contacts provider, and the
        // call row is expected to show its number.
        ContentValues contact = new ContentValues();
        contact.put(Phone.CONTACT_ID, 1);
        contact.put(Phone.NUMBER, "13700072001");
        contact.put(Phone.DISPLAY_NAME, "宋律师");
        contact.put(Phone.SORT_KEY_PRIMARY, "宋律师");
        // The provider is registered under the contacts authority before the insert, so the insert
        // has a provider to reach.
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        ctx.getContentResolver().insert(Phone.CONTENT_URI, contact);
        user("好友律师", 2);
        // The friendship is stored in both directions, one entry per owner.
        BackendData.list("buddies").put(new JSONObject().put("o", me.get("ja")).put("u", "e72001"))
                .put(new JSONObject().put("o", "e72001").put("u", me.get("ja")));
        MainActivity main = logIn();
        // The app's own friend check must agree before the page opens, so that the call row can
        // appear.
        waitFor(() -> Utils.checkIsFriend(main, "e72001"));
        LawyerActivity page = visit(main, "宋清华").get();

        waitFor(() -> page.findViewById(R.id.contact_operation_phone_call_ll).isShown());
        assertEquals("13700072001", text(page, R.id.contact_operation_phone_call_tv));
        click(page, R.id.contact_operation_phone_call_ll);
        // Confirming the tip starts a dial intent whose data is the tel: URI of the contact's
        // number.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok));
        assertEquals("tel:13700072001", shadowOf(page).getNextStartedActivity().getDataString());

        click(page.getActionBar().getCustomView().findViewById(R.id.action_right));
        // The action bar's right button opens a popup menu, whose second child is the delete
        // entry.
        ViewGroup menu = (ViewGroup) shadowOf(ctx).getLatestPopupWindow().getContentView();
        assertEquals("删除好友", ((TextView) menu.getChildAt(1)).getText().toString());
        click(menu.getChildAt(1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok));
        waitToast("已删除");
        // Deleting closes the page and removes every buddies entry naming the visitor.
        assertTrue(page.isFinishing());
        assertFalse(Utils.checkIsFriend(main, "e72001"));
        // The quotes make only an exact ja value match, not a longer id that contains it.
        assertFalse(BackendData.list("buddies").toString().contains("\"" + me.getString("ja") + "\""));
    }

    /**
     * Returns the first evaluation row's text, or null while the container is empty, so waitFor
     * can poll it.
     */
    static String evaluation(LawyerActivity page) {
        ViewGroup container = (ViewGroup) page.findViewById(R.id.item_review_container);
        return container.getChildCount() == 0 ? null
                : ((TextView) container.getChildAt(0).findViewById(R.id.item_review_content_tv)).getText().toString();
    }

    @Test
    public void evaluationsAreCachedAndOnlyNewOnesAdded() throws Exception {
        JSONObject expert = user("邱予安", 2);
        // The evaluation is tied to the expert through ei, which holds the expert's uid.
        BackendData.list("comments").put(new JSONObject().put("ei", expert.get("uid")).put("n", "李先生").put("s", 5)
                .put("c", "耐心细致").put("ts", 1500000000000L));
        MainActivity main = login("看客律师", 2);
        LawyerActivity first = visit(main, "邱予安").get();
        waitFor(() -> "耐心细致".equals(evaluation(first)));
        // The first page is closed before the second evaluation exists.
        first.finish();

        // The second evaluation is one second newer, so it must become the first row.
        BackendData.list("comments").put(new JSONObject().put("ei", expert.get("uid")).put("n", "赵女士").put("s", 3)
                .put("c", "价格偏高").put("ts", 1500000001000L));
        LawyerActivity again = visit(main, "邱予安").get();
        waitFor(() -> "价格偏高".equals(evaluation(again)));
        // Two entries in the cache, with no copy of the first, show that the second fetch added
        // only the new evaluation, newest first.
        List<ReviewInfo> cached = new Reviews().getReviews(ctx, expert.getInt("uid"));
        assertEquals(List.of("价格偏高", "耐心细致"), cached.stream().map(ReviewInfo::getContent).collect(Collectors.toList()));
    }
}
