package com.velvato.stubs.pay;

import android.app.Activity;

import com.velvato.common.net.ServerUrl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the payment SDKs (Alipay, WeChat Pay) that PaymentHelper hands a trade to.
 * It answers unpaid; only a test's own call to setPaid may make it answer paid, and then, as the
 * payment platform does, it tells the server (POST /pay/notify: tn, f) that the trade is paid.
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
    public static int pay(Activity activity, int payMod, final String tradeNum, final float fee) {
        if (!paid) {
            return UNPAID;
        }
        Thread notify = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(ServerUrl.rewrite("https://pay.example/pay/notify")).openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("tn=" + tradeNum + "&f=" + fee).getBytes(StandardCharsets.UTF_8));
                }
                c.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        notify.start();
        try {
            notify.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return PAID;
    }
}
