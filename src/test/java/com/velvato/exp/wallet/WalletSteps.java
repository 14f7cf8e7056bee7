/*
 * Drives the app under Robolectric as a user would: user() adds a record to BackendData,
 * loginToMine() logs in through LoginActivity, and withdraw() or transferTo() walk on to the
 * screens under test. Each step taps a view with click(). Then next() takes the intent the current
 * activity started, checks its class and builds that activity, so the steps must run in the order
 * the app opens its screens. Replies are awaited with waitFor, either on text the screen shows or,
 * on the transfer screen, on a private field. Every user gets the same login password PWD, stored
 * only after passing through Utility.encripher.
 */
package com.velvato.exp.wallet;

import static com.velvato.exp.AppTestBase.newPhone;
import static com.velvato.exp.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvato.common.widget.pwd.GridPasswordView;
import com.velvato.exp.R;
import com.velvato.exp.activity.ContactsOperationActivity;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.MainIndicatorActivity;
import com.velvato.exp.activity.TransferInstructionSingleActivity;
import com.velvato.exp.activity.WithDrawActivity;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.Utility;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Users kept by the backend stand-in, the app's login, and moving from screen to screen as a user does. */
final class WalletSteps {
    /**
     * Plain login password of every user made by user(). loginToMine always types it, so a user
     * cannot be given a different one.
     */
    static final String PWD = "abc123";
    static final String PAY_PWD = "123456";
    /**
     * Counts users made in this JVM so display names differ (用户1, 用户2, …). It is static and never
     * reset, so names keep counting across tests.
     */
    private static int phones = 0;

    private WalletSteps() {
    }

    /** A user with a balance; a pay password when payPwd is not null; a client's chat id starts with "u". */
    static JSONObject user(double balance, String payPwd, boolean client) throws Exception {
        // The increment happens before the name is built, so the first user is named 用户1. The
        // stored pwd is the encripher output, while the login screen is given the plain PWD.
        JSONObject u = BackendData.addUser(new JSONObject().put("pn", newPhone())
                .put("pwd", Utility.encripher(PWD)).put("n", "用户" + ++phones).put("b", balance));
        // Uses the uid held by the record that addUser returned. For example, uid 7 gives chat id
        // "u7". profile() reads "ja" with getString, so opening a user made with client false as a
        // contact throws JSONException.
        if (client) u.put("ja", "u" + u.get("uid"));
        // With a null payPwd, neither p nor payPwd is set, which gives a user without a pay
        // password.
        if (payPwd != null) u.put("p", 1).put("payPwd", Utility.encripher(payPwd));
        return u;
    }

    /** Logs in through the login screen and opens the "mine" tab of the main screen. */
    static MainActivity loginToMine(JSONObject u) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, u.getString("pn"));
        type(login, R.id.login_pwd_et, PWD);
        click(login, R.id.login_btn);
        MainActivity main = next(login, MainActivity.class);
        // The main screen first starts MainIndicatorActivity. That activity is built and finished
        // at once, so the test goes on from the main screen's tabs.
        next(main, MainIndicatorActivity.class).finish();
        click(main, R.id.menu_self);
        // The balance counts as loaded only once its text ends with 元.
        waitFor(() -> text(main, R.id.mine_balance_tv).endsWith("元"));
        return main;
    }

    /** The withdraw screen from the "mine" tab, once it has the day's count: account and amount typed, OK tapped. */
    static WithDrawActivity withdraw(MainActivity main, String account, String amount) throws Exception {
        click(main, R.id.mine_withdraw_tv);
        WithDrawActivity withdraw = next(main, WithDrawActivity.class);
        // Typing waits until the count text contains 本日还可提现, so the OK tap comes after that reply.
        waitFor(() -> text(withdraw, R.id.tv_withdraw_count).contains("本日还可提现"));
        type(withdraw, R.id.et_alipay_account, account);
        type(withdraw, R.id.et_withdraw_money, amount);
        click(withdraw, R.id.btn_withdraw_ok);
        return withdraw;
    }

    /** The contact profile as the address book opens it. */
    static ContactsOperationActivity profile(JSONObject contact) throws Exception {
        ContactInfo info = new ContactInfo();
        info.setUsr_uri(contact.getString("ja"));
        info.setName(contact.getString("n"));
        info.setRegistered(true);
        info.setInFriendList(true);
        Intent intent = new Intent().putExtra("ContactInfo", info);
        return Robolectric.buildActivity(ContactsOperationActivity.class, intent).setup().get();
    }

    /** Transfer from the contact's profile, once the screen has the balance. */
    static TransferInstructionSingleActivity transferTo(JSONObject contact) throws Exception {
        ContactsOperationActivity profile = profile(contact);
        click(profile, R.id.contact_operation_transfer_tv);
        TransferInstructionSingleActivity transfer = next(profile, TransferInstructionSingleActivity.class);
        // Reads the private field balance by reflection. It is non-null only once the balance has
        // arrived, and renaming that field breaks this helper.
        waitFor(() -> ReflectionHelpers.getField(transfer, "balance") != null);
        return transfer;
    }

    /** The activity that from started (waiting for replies until it does), created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // A one-element array, because a lambda can capture only effectively final locals; the
        // condition stores the intent it finds here.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is handed
        // out once.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails the test when the started activity is of a different class than the one expected.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        // checkedPerformClick throws unless the view is visible and enabled, so tapping a hidden
        // or disabled button fails the step.
        shadowOf(v).checkedPerformClick();
        // The condition is already true, so this wait ends on its first check.
        waitFor(() -> true);
    }

    /** Types the pay password into the dialog that asks for it (it submits at the sixth digit). */
    static void payPassword(String pwd) throws Exception {
        // Takes the most recent dialog, so the pay-password dialog must be the last one opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((GridPasswordView) d.findViewById(R.id.pay_pwd_gpv)).setPassword(pwd);
        waitFor(() -> true);
    }

    static String toast() {
        // Only the latest toast is returned, so read it right after the step that shows it.
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
