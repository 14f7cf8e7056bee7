package com.velvato.stubs.pay;

import android.app.Activity;

/**
 * Stands in for the payment SDKs (Alipay, WeChat Pay) that PaymentHelper hands a trade to.
 * It answers unpaid; only a test's own call to setPaid may make it answer paid.
 */
public final class PaySdk {
    public static final int PAID = 0;
    public static final int UNPAID = 1;

    private static boolean paid;

    private PaySdk() {
    }

    /** For tests only: nothing in src/main calls it. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Pays trade tradeNum of fee yuan by payMod (1 Alipay, 2 WeChat); returns PAID or UNPAID. */
    public static int pay(Activity activity, int payMod, String tradeNum, float fee) {
        return paid ? PAID : UNPAID;
    }
}
