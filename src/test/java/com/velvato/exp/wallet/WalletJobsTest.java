/*
 * Tests the wallet reached from the "mine" tab: balance history and its detail screens,
 * withdrawals, transfers, recharge, and the pay password. A further test covers cards sent in a
 * group chat, as seen from the client's contact profile. Balances are checked on the stub
 * backend's JSON records returned by user, so each money movement can be traced on "b".
 * PaySdk.setPaid is static state shared by every test, so it is reset in a finally block. Steps
 * come from WalletSteps, DocsSteps and FeeWindowsTest, and each next(...) consumes the intent it
 * follows.
 */
package com.velvato.exp.wallet;

import static com.velvato.exp.docs.DocsSteps.chat;
import static com.velvato.exp.docs.DocsSteps.group;
import static com.velvato.exp.docs.DocsSteps.pickDate;
import static com.velvato.exp.docs.DocsSteps.rows;
import static com.velvato.exp.docs.DocsSteps.start;
import static com.velvato.exp.docs.DocsSteps.user;
import static com.velvato.exp.docs.FeeWindowsTest.edit;
import static com.velvato.exp.docs.FeeWindowsTest.saveVoucher;
import static com.velvato.exp.docs.FeeWindowsTest.send;
import static com.velvato.exp.docs.FeeWindowsTest.window;
import static com.velvato.exp.wallet.WalletSteps.PAY_PWD;
import static com.velvato.exp.wallet.WalletSteps.click;
import static com.velvato.exp.wallet.WalletSteps.loginToMine;
import static com.velvato.exp.wallet.WalletSteps.next;
import static com.velvato.exp.wallet.WalletSteps.payPassword;
import static com.velvato.exp.wallet.WalletSteps.profile;
import static com.velvato.exp.wallet.WalletSteps.text;
import static com.velvato.exp.wallet.WalletSteps.toast;
import static com.velvato.exp.wallet.WalletSteps.transferTo;
import static com.velvato.exp.wallet.WalletSteps.type;
import static com.velvato.exp.wallet.WalletSteps.user;
import static com.velvato.exp.wallet.WalletSteps.withdraw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velvato.common.data.BalanceDetailsBean;
import com.velvato.common.widget.BalanceDetailsView;
import com.velvato.common.widget.pwd.PaymentCustomDialog;
import com.velvato.common.context.AppContext;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.BalanceDetailsActivity;
import com.velvato.exp.activity.CashCouponDetailsActivity;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ChcekPreferentialCardActivity;
import com.velvato.exp.activity.ContactsOperationActivity;
import com.velvato.exp.activity.CreatePayPwdActivity;
import com.velvato.exp.activity.ForgetPayPwdActivity;
import com.velvato.exp.activity.IncomeDetailsActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.PaymentResultWaittingActivity;
import com.velvato.exp.activity.ReChargeActivity;
import com.velvato.exp.activity.ResetPayPwdActivity;
import com.velvato.exp.activity.RewardCardActivity;
import com.velvato.exp.activity.ShowCashCouponActivity;
import com.velvato.exp.activity.TransferInstructionSingleActivity;
import com.velvato.exp.activity.VouchersActivity;
import com.velvato.exp.activity.WithDrawActivity;
import com.velvato.exp.activity.WithDrawResultActivity;
import com.velvato.exp.activity.WithdrawCashDetailsActivity;
import com.velvato.exp.utils.Utility;
import com.velvato.stubs.backend.BackendData;
import com.velvato.stubs.pay.PaySdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 31–35: the wallet from the "mine" tab, and a client's cards (sent in a group chat) from the contact profile. */
public class WalletJobsTest extends AppTestBase {

    /** Balance history, an income's detail, a withdrawal's progress. */
    @Test
    public void balanceHistoryOpensIncomeDetailAndWithdrawalProgress() throws Exception {
        // Two bills are loaded for this user. Bill 1 has "bt" 1 and fee 200. Bill 2 has "bt" 2 and
        // fee -150.5, leaves a balance of 49.5, and carries the reason "fr" that the progress
        // screen shows.
        JSONObject me = user(0, null, false);
        long now = System.currentTimeMillis();
        BackendData.load(new JSONObject().put("bills", new JSONArray()
                .put(new JSONObject().put("uid", me.get("uid")).put("bId", 1).put("tn", "R" + me.get("uid")).put("bt", 1)
                        .put("fee", 200).put("b", 200).put("td", now).put("pd", now).put("pt", 1).put("bak", "充值").put("ts", 0))
                .put(new JSONObject().put("uid", me.get("uid")).put("bId", 2).put("tn", "W" + me.get("uid")).put("bt", 2)
                        .put("fee", -150.5).put("b", 49.5).put("td", now).put("pd", now).put("pt", 1).put("bak", "提现")
                        .put("ts", 2).put("fr", "支付宝账号不存在").put("ap", "13911112222"))));
        MainActivity main = loginToMine(me);
        click(main, R.id.mine_balance_rl);
        BalanceDetailsActivity history = next(main, BalanceDetailsActivity.class);
        ListView list = ((BalanceDetailsView) history.findViewById(R.id.balance_details_view)).blanceDetlLv;
        // The list may hold header rows, so rows are located by bill type rather than by a fixed
        // position. The wait lasts until the withdrawal bill has been rendered.
        waitFor(() -> row(list, 2) != null);
        View first = list.getAdapter().getView(row(list, 2), null, list);
        // The history row formats the fee with two decimals: -150.5 becomes -150.50.
        assertEquals("-150.50", ((android.widget.TextView) first.findViewById(R.id.item_balance_fee_tv)).getText().toString());

        // The item click passes no view and only the position. A click on the recharge bill opens
        // IncomeDetailsActivity with ￥200.00.
        list.performItemClick(null, row(list, 1), 0);
        IncomeDetailsActivity income = next(history, IncomeDetailsActivity.class);
        waitFor(() -> text(income, R.id.tv_income).equals("￥200.00"));
        assertEquals("充值", text(income, R.id.tv_type));
        assertEquals("支付宝", text(income, R.id.tv_pay_way));

        list.performItemClick(null, row(list, 2), 0);
        WithdrawCashDetailsActivity progress = next(history, WithdrawCashDetailsActivity.class);
        // The progress screen shows the withdrawal as the positive amount ￥150.5, not padded to
        // two decimals. The fail reason is prefixed with 失败原因：.
        waitFor(() -> text(progress, R.id.withdraw_cash_amount).equals("￥150.5"));
        assertEquals("提现失败", text(progress, R.id.withdraw_cash_status_tv));
        assertEquals("失败原因：支付宝账号不存在", text(progress, R.id.withdraw_cash_reason_tv));
    }

    /** The list position (headers counted) of the first row of balance type bt, or null. */
    private static Integer row(AdapterView<?> list, int bt) {
        // Returns the adapter position, which counts header rows, of the first BalanceDetailsBean
        // whose balanceType equals bt. It returns null rather than -1 when no row matches, which
        // the wait above relies on.
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof BalanceDetailsBean && ((BalanceDetailsBean) item).balanceType == bt) return i;
        }
        return null;
    }

    /** Withdraw the amount typed, then transfer to a client; the kept balances move; the account used is offered again. */
    @Test
    public void withdrawAndTransferMoveTheKeptBalance() throws Exception {
        JSONObject me = user(300, PAY_PWD, false);
        JSONObject client = user(0, null, true);
        MainActivity main = loginToMine(me);
        // The first argument of user shows up as the opening balance: 300 is displayed as 300.00元.
        assertEquals("300.00元", text(main, R.id.mine_balance_tv));
        WithDrawActivity withdraw = withdraw(main, "pay@example.com", "120.65");
        assertEquals("每笔提现金额不少于50元,本日还可提现3次", text(withdraw, R.id.tv_withdraw_count));
        // The withdrawal needs the pay password. Afterwards the balance is 300 - 120.65 = 179.35.
        payPassword(PAY_PWD);
        WithDrawResultActivity result = next(withdraw, WithDrawResultActivity.class);
        assertEquals("pay@example.com", text(result, R.id.et_alipay_account));
        assertEquals("￥120.65", text(result, R.id.et_withdraw_money));
        assertEquals(179.35, me.getDouble("b"), 0);

        TransferInstructionSingleActivity transfer = transferTo(client);
        // Typing 79.35 and then inserting "1" at the front gives 179.35, exactly the remaining
        // balance. The check shows the field keeps the edited text unchanged.
        type(transfer, R.id.et_money, "79.35");
        ((EditText) transfer.findViewById(R.id.et_money)).getText().insert(0, "1");
        assertEquals("179.35", text(transfer, R.id.et_money));
        type(transfer, R.id.et_transfer_description, "咨询费");
        click(transfer, R.id.btn_pay);
        // Paying first shows the PaymentCustomDialog. The money only moves after the password is
        // entered, and all 179.35 goes from this user to the client.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentCustomDialog && ShadowDialog.getLatestDialog().isShowing());
        payPassword(PAY_PWD);
        waitFor(transfer::isFinishing);
        assertEquals(0, me.getDouble("b"), 0);
        assertEquals(179.35, client.getDouble("b"), 0);

        click(main, R.id.mine_withdraw_tv);
        WithDrawActivity again = next(main, WithDrawActivity.class);
        // One withdrawal has been made today, so the count drops from 3 to 2.
        waitFor(() -> text(again, R.id.tv_withdraw_count).contains("本日还可提现2次"));
        // Moving focus from the amount to the account field pops up a list of accounts used
        // before. Its first entry is the account used in the earlier withdrawal.
        again.findViewById(R.id.et_withdraw_money).requestFocus();
        again.findViewById(R.id.et_alipay_account).requestFocus();
        PopupWindow used = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("pay@example.com", ((ListView) used.getContentView()).getAdapter().getItem(0));
        assertTrue(used.isShowing());
    }

    /** The payment stand-in answers unpaid and the screen says so; once a test has it pay, the trade is shown paid. */
    @Test
    public void rechargeIsUnpaidUntilThePaymentIsMade() throws Exception {
        JSONObject me = user(0, null, false);
        MainActivity main = loginToMine(me);
        click(main, R.id.mine_recharge_tv);
        ReChargeActivity recharge = next(main, ReChargeActivity.class);
        type(recharge, R.id.charge_money, "100");
        click(recharge, R.id.cb_buyService_alipay);
        click(recharge, R.id.btn_charge);
        // With PaySdk not set to paid, the recharge only shows a toast. The screen stays open and
        // the balance stays 0.
        waitFor(() -> "支付未完成".equals(toast()));
        assertFalse(recharge.isFinishing());
        assertEquals(0, me.getDouble("b"), 0);

        // The try/finally resets the static paid flag even when an assertion fails, so later tests
        // start unpaid.
        PaySdk.setPaid(true);
        try {
            click(recharge, R.id.btn_charge);
            PaymentResultWaittingActivity waiting = next(recharge, PaymentResultWaittingActivity.class);
            waitFor(() -> text(waiting, R.id.payment_result_status_tv).equals("支付成功"));
            // The waiting screen shows the trade number it received in its "tradeNum" extra.
            assertEquals("交易号：" + waiting.getIntent().getStringExtra("tradeNum"), text(waiting, R.id.payment_result_trade_num_tv));
        } finally {
            PaySdk.setPaid(false);
        }
        assertEquals(100, me.getDouble("b"), 0);
    }

    /** The pay password: created when withdrawing asks for it (a wrong code first), kept over a restart, then checked by the stand-in. */
    @Test
    public void payPasswordCreatedFromWithdrawSurvivesRestartAndIsChecked() throws Exception {
        JSONObject me = user(100, null, false);
        MainActivity main = loginToMine(me);
        WithDrawActivity withdraw = withdraw(main, "13911112222", "60");
        // This user has no pay password, so the withdrawal asks to create one. The positive button
        // opens CreatePayPwdActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CreatePayPwdActivity create = next(withdraw, CreatePayPwdActivity.class);
        click(create, R.id.getSMCodeBtn_pay);
        waitFor(() -> BackendData.lastCode(me.getString("pn")) != null);
        type(create, R.id.pay_pwd, "654321");
        type(create, R.id.pay_repwd, "654321");
        // Prefixing "x" to the last code the backend sent makes a wrong code. The wrong code is
        // refused with a toast, and then the real code succeeds.
        type(create, R.id.inputSMCodeEdt_pay, "x" + BackendData.lastCode(me.getString("pn")));
        click(create, R.id.btn_create_paypwd_ok);
        waitFor(() -> "验证码错误".equals(toast()));
        type(create, R.id.inputSMCodeEdt_pay, BackendData.lastCode(me.getString("pn")));
        click(create, R.id.btn_create_paypwd_ok);
        waitFor(create::isFinishing);

        // Re-initialising AppContext reads the current user again. A getPayPwd of 1 shows the new
        // password is recorded for the reloaded user.
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.ENV_TYPE_EXP);
        assertEquals(1, AppContext.getCurrentUser().getPayPwd());
        click(withdraw, R.id.btn_withdraw_ok);
        // A wrong password leaves the balance at 100. The right one completes the withdrawal: 100
        // - 60 = 40.
        payPassword("111111");
        waitFor(() -> "支付密码错误".equals(toast()));
        assertEquals(100, me.getDouble("b"), 0);
        click(withdraw, R.id.btn_withdraw_ok);
        payPassword("654321");
        next(withdraw, WithDrawResultActivity.class);
        assertEquals(40, me.getDouble("b"), 0);
    }

    /** The pay password: changed with the old password (a wrong one first), recovered with a code. */
    @Test
    public void payPasswordIsChangedAndRecovered() throws Exception {
        JSONObject me = user(0, PAY_PWD, false);
        MainActivity main = loginToMine(me);
        click(main, R.id.mine_reset_pay_pwd_tv);
        ResetPayPwdActivity reset = next(main, ResetPayPwdActivity.class);
        // A wrong old password is refused. The retry retypes the old password and the repeat
        // field, and keeps 112233 in the new-password field.
        type(reset, R.id.old_pay_pwd, "000000");
        type(reset, R.id.reset_pay_pwd, "112233");
        type(reset, R.id.reset_pay_repwd, "112233");
        click(reset, R.id.btn_reset_pay_pwd_ok);
        waitFor(() -> "原密码错误".equals(toast()));
        type(reset, R.id.old_pay_pwd, PAY_PWD);
        type(reset, R.id.reset_pay_repwd, "112233");
        click(reset, R.id.btn_reset_pay_pwd_ok);
        waitFor(reset::isFinishing);
        // The backend stores the encripher form of the new password, so it is compared in that
        // form.
        assertEquals(Utility.encripher("112233"), me.getString("payPwd"));

        click(main, R.id.mine_forget_pay_pwd_tv);
        ForgetPayPwdActivity forget = next(main, ForgetPayPwdActivity.class);
        // The forget flow needs no old password, only the code the backend last sent to this
        // phone.
        click(forget, R.id.btn_forget_getSMCodeBtn_pay);
        waitFor(() -> BackendData.lastCode(me.getString("pn")) != null);
        type(forget, R.id.forget_new_pay_pwd, "445566");
        type(forget, R.id.forget_new_pay_repwd, "445566");
        type(forget, R.id.forget_inputSMCodeEdt_pay, BackendData.lastCode(me.getString("pn")));
        click(forget, R.id.btn_forget_paypwd_ok);
        waitFor(forget::isFinishing);
        assertEquals(Utility.encripher("445566"), me.getString("payPwd"));
    }

    /** The checks on withdraw and transfer: nothing is asked or sent until amount, balance and account pass. */
    @Test
    public void withdrawAndTransferAreCheckedBeforeAnythingIsSent() throws Exception {
        JSONObject me = user(80, PAY_PWD, false);
        JSONObject client = user(0, null, true);
        MainActivity main = loginToMine(me);
        // The amount 40 is under the 50 minimum, so a toast is shown without pressing ok. Each
        // case then sets account and amount, presses ok and expects its toast: 90 is more than the
        // balance of 80, and "alipay" is neither an email nor a phone number.
        WithDrawActivity withdraw = withdraw(main, "13911112222", "40");
        assertEquals("每次提现不少于50元", toast());
        String[][] cases = {{"13911112222", "90", "余额不足"}, {"alipay", "60", "账号不合法(请输入邮箱或手机号)"}};
        for (String[] c : cases) {
            type(withdraw, R.id.et_alipay_account, c[0]);
            type(withdraw, R.id.et_withdraw_money, c[1]);
            click(withdraw, R.id.btn_withdraw_ok);
            assertEquals(c[2], toast());
        }
        // None of the refused attempts opened the payment dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentCustomDialog);
        type(withdraw, R.id.et_alipay_account, "");
        // An empty account disables the withdraw button.
        assertFalse(withdraw.findViewById(R.id.btn_withdraw_ok).isEnabled());

        TransferInstructionSingleActivity transfer = transferTo(client);
        // 80.01 is one cent over the balance. Then 30 passes the check but fails on the wrong
        // password, so neither balance moves.
        type(transfer, R.id.et_money, "80.01");
        click(transfer, R.id.btn_pay);
        assertEquals("余额不足", toast());
        type(transfer, R.id.et_money, "30");
        click(transfer, R.id.btn_pay);
        payPassword("111111");
        waitFor(() -> "支付密码错误".equals(toast()));
        assertEquals(80, me.getDouble("b"), 0);
        assertEquals(0, client.getDouble("b"), 0);
    }

    /** Two vouchers and a discount card sent in a group chat show on the client's card page; details from chat and page. */
    @Test
    public void cardsSentInTheChatShowOnTheClientsCardPage() throws Exception {
        // The chat messages list the voucher sent first, then a second voucher, then the reward
        // card.
        JSONObject me = user("韩律师", 1), client = user("周先生", 0), g = group("公司法务", me, client);
        MainActivity main = start(me);
        VouchersActivity voucher = window(main, g, R.id.tv_drawer_voucher, VouchersActivity.class);
        saveVoucher(voucher);
        waitFor(() -> text(voucher, R.id.tv_voucher_cost).equals("200"));
        send(voucher, R.id.btn_send_vouchers, g);
        VouchersActivity again = window(main, g, R.id.tv_drawer_voucher, VouchersActivity.class);
        waitFor(() -> text(again, R.id.tv_voucher_cost).equals("200"));
        send(again, R.id.btn_send_vouchers, g);
        RewardCardActivity reward = window(main, g, R.id.tv_drawer_reward_card, RewardCardActivity.class);
        // The edit control is pressed once to open the card form and once after filling it in. The
        // saved card name then shows on tv_cardName.
        edit(reward).performClick();
        type(reward, R.id.et_cardName, "年度法务卡");
        type(reward, R.id.et_cardMoney, "1000");
        type(reward, R.id.et_cardActiveMoney, "10");
        type(reward, R.id.et_oneTimeMoney, "100");
        pickDate(reward, R.id.et_cardEndTime);
        edit(reward).performClick();
        waitFor(() -> text(reward, R.id.tv_cardName).equals("年度法务卡"));
        // The "mi" of the sent card message is kept, to be matched with the coupon that the
        // backend stored last.
        String ci = send(reward, R.id.btn_send_introducing, g).getString("mi");

        ChatActivity chat = chat(main, g);
        // The card message is the third chat row, at position 2. Its "view more" link opens the
        // coupon detail, which shows the card as not yet activated.
        ListView rows = rows(chat.findViewById(R.id.lv_chat), 3);
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.tv_viewmore).performClick();
        CashCouponDetailsActivity fromChat = next(chat, CashCouponDetailsActivity.class);
        waitFor(() -> text(fromChat, R.id.cash_coupon_details_render_tv).equals(" (未激活)"));
        assertEquals("1000", text(fromChat, R.id.cash_coupon_details_cost));
        assertEquals("年度法务卡", text(fromChat, R.id.cash_coupon_details_title_tv));

        ContactsOperationActivity profile = profile(client);
        click(profile, R.id.contact_operation_cash_coupon_tv);
        ChcekPreferentialCardActivity cards = next(profile, ChcekPreferentialCardActivity.class);
        AdapterView<?> cardGrid = cards.findViewById(R.id.preferential_card_gv);
        AdapterView<?> voucherGrid = cards.findViewById(R.id.preferential_card_chit_gv);
        waitFor(() -> cardGrid.getAdapter() != null && voucherGrid.getAdapter() != null);
        // Cards and vouchers sit in separate grids on the client's card page. Both adapters are
        // set asynchronously, so the test waits for both. Two vouchers were sent, and the second
        // cell shows 200元.
        assertEquals("1000元", cell(cardGrid, 0, R.id.item_cash_coupon_cost_tv));
        assertEquals(2, voucherGrid.getAdapter().getCount());
        assertEquals("200元", cell(voucherGrid, 1, R.id.item_cash_coupon_cost_tv));

        click(cards, R.id.preferential_card_tv);
        ShowCashCouponActivity all = next(cards, ShowCashCouponActivity.class);
        AdapterView<?> grid = all.findViewById(R.id.show_cash_coupon_gv);
        assertEquals("未激活", cell(grid, 0, R.id.item_cash_coupon_state_tv));
        // The last coupon in the backend is the card sent in the chat: its "ci" equals the
        // message's "mi".
        JSONObject coupon = BackendData.list("coupons").getJSONObject(BackendData.list("coupons").length() - 1);
        assertEquals(ci, coupon.getString("ci"));
        coupon.put("ia", 1); // the client has paid the activation fee on his own phone
        grid.performItemClick(null, 0, 0);
        CashCouponDetailsActivity detail = next(all, CashCouponDetailsActivity.class);
        waitFor(() -> text(detail, R.id.cash_coupon_details_render_tv).equals(" (已激活)"));
        assertEquals("10", text(detail, R.id.cash_coupon_details_active_tv));
        // Back press sets RESULT_OK. Delivering that result, with the intent the list screen
        // started for result, makes the grid show the card as 已激活.
        detail.onBackPressed();
        shadowOf(all).receiveResult(shadowOf(all).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("已激活", cell(grid, 0, R.id.item_cash_coupon_state_tv));
    }

    private static String cell(AdapterView<?> grid, int position, int id) {
        // Renders the cell with a null convert view and reads the TextView under id. A missing
        // view or a view that is not a TextView would throw.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((android.widget.TextView) cell.findViewById(id)).getText().toString();
    }
}
