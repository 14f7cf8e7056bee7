/*
 * Stands in for the app's backend API server: the endpoints of the wallet: balance, history, withdraw, transfer, recharge, pay password, coupons.
 * A user's balance is its "b"; every change is a bill (list "bills"); trades paid outside (Alipay, WeChat) wait in
 * "trades" until the payment platform posts /pay/notify. Coupons (list "coupons": ci, su, du, t, ct, af, ot, et, n, ne, ia)
 * are the cards (mt 13) posted in a group chat.
 */
package com.velvato.stubs.backend;

import static com.velvato.stubs.backend.BackendServer.err;
import static com.velvato.stubs.backend.BackendServer.ok;
import static com.velvato.stubs.backend.BackendServer.route;

import com.velvato.stubs.backend.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class WalletApi {
    static final int WITHDRAW_MIN = 50;
    static final int WITHDRAWS_PER_DAY = 3;

    interface UserApi {
        Object call(Req r, JSONObject u) throws Exception;
    }

    static void init() {
        user("Balance.do", (r, u) -> ok().put("b", u.optDouble("b", 0)));
        user("BalanceList.do", WalletApi::balanceList);
        user("BalanceDetail.do", (r, u) -> {
            JSONObject bill = bill(u, r.s("tn"));
            if (bill == null) return err(1046, "没有这笔明细");
            JSONObject out = ok().put("fee", Math.abs(bill.getDouble("fee")));
            for (String k : new String[] {"bId", "td", "b", "tn", "pt", "bak", "pd", "ts", "fr"}) {
                out.put(k, bill.opt(k));
            }
            return out;
        });
        user("WithDrawInfo.do", (r, u) -> {
            Set<String> accounts = new LinkedHashSet<>();
            for (JSONObject bill : bills(u)) {
                if (bill.getInt("bt") == 2) accounts.add(bill.getString("ap"));
            }
            return ok().put("ct", WITHDRAWS_PER_DAY - withdrawsToday(u)).put("al", new JSONArray(accounts));
        });
        user("Cash.do", WalletApi::cash);
        user("Trade.do", WalletApi::trade);
        user("TradeStatus.do", (r, u) -> {
            JSONObject t = BackendData.find("trades", "tn", r.s("tn"));
            return t == null ? err(1046, "没有这笔交易") : ok().put("ts", t.getInt("ts"));
        });
        route("/pay/notify", WalletApi::paid);
        user("CouponList.do", (r, u) -> {
            JSONArray out = new JSONArray();
            JSONArray all = BackendData.list("coupons");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (c.optString("su").equals(r.s("su")) && c.optString("du").equals(r.s("du"))
                        && (r.i("t", 0) == 0 || r.i("t", 0) == c.optInt("t"))) {
                    out.put(new JSONObject().put("t", c.opt("t")).put("ci", c.opt("ci")).put("ct", c.opt("ct"))
                            .put("ia", c.optInt("ia")).put("ot", c.optInt("ot")));
                }
            }
            return ok().put("s", out);
        });
        user("CouponInfo.do", (r, u) -> {
            JSONObject c = BackendData.find("coupons", "ci", r.s("ci"));
            if (c == null) return err(1046, "没有这张卡券");
            JSONObject out = ok().put("ia", c.optInt("ia"));
            for (String k : new String[] {"af", "n", "ct", "et", "ot", "ne"}) {
                out.put(k, c.opt(k));
            }
            return out;
        });
    }

    /** Keeps the card message m (SendMsg.do, ext mi, du, t, c, af, ot, et, n, ne) as its sender's coupon, not activated. */
    static void addCoupon(JSONObject m) throws JSONException {
        JSONObject ext = m.getJSONObject("p").getJSONObject("ext");
        BackendData.list("coupons").put(new JSONObject().put("ci", ext.getString("mi")).put("su", m.getString("f"))
                .put("du", ext.optString("du")).put("t", ext.optInt("t")).put("ct", ext.optInt("c"))
                .put("af", ext.optInt("af")).put("ot", ext.optInt("ot")).put("et", ext.optLong("et"))
                .put("n", ext.optString("n")).put("ne", ext.optString("ne")).put("ia", 0));
    }

    static void user(String name, UserApi api) {
        route(name, r -> {
            JSONObject u = r.user();
            return u == null ? AccountApi.notLoggedIn() : api.call(r, u);
        });
    }

    /** An amount in yuan, to the fen. */
    static double money(Req r, String k) {
        return Math.round(r.q.optDouble(k, 0) * 100) / 100.0;
    }

    /** This user's bills, newest first. */
    static List<JSONObject> bills(JSONObject u) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = BackendData.list("bills");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getLong("uid") == u.getLong("uid")) out.add(all.getJSONObject(i));
        }
        return out;
    }

    static JSONObject bill(JSONObject u, String tn) throws JSONException {
        for (JSONObject bill : bills(u)) {
            if (bill.getString("tn").equals(tn)) return bill;
        }
        return null;
    }

    /** Changes the user's balance by fee and keeps the change as a bill of balance type bt. */
    static JSONObject addBill(JSONObject u, String tn, int bt, double fee, int pt, String remark) throws JSONException {
        double b = Math.round((u.optDouble("b", 0) + fee) * 100) / 100.0;
        u.put("b", b);
        long now = System.currentTimeMillis();
        JSONObject bill = new JSONObject().put("uid", u.getLong("uid")).put("bId", BackendData.newId()).put("tn", tn)
                .put("bt", bt).put("fee", fee).put("b", b).put("td", now).put("pd", now).put("pt", pt)
                .put("bak", remark).put("ts", 0);
        BackendData.list("bills").put(bill);
        return bill;
    }

    static Object balanceList(Req r, JSONObject u) throws JSONException {
        List<JSONObject> bills = bills(u);
        int c = r.i("c", 10);
        JSONArray out = new JSONArray();
        for (int i = r.i("p", 0) * c; i < bills.size() && out.length() < c; i++) {
            JSONObject bill = bills.get(i);
            out.put(new JSONObject().put("bt", bill.get("bt")).put("tn", bill.get("tn")).put("fee", bill.get("fee"))
                    .put("td", bill.get("td")).put("b", bill.get("b")));
        }
        return ok().put("s", out);
    }

    static int withdrawsToday(JSONObject u) throws JSONException {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int n = 0;
        for (JSONObject bill : bills(u)) {
            if (bill.getInt("bt") == 2 && bill.getLong("td") >= day.getTimeInMillis()) n++;
        }
        return n;
    }

    /** The pay password as the app sends it (Utility.encripher), checked against the one set with Pwd.do. */
    static JSONObject payPwdError(JSONObject u, String p) throws JSONException {
        if (u.optInt("p") == 0) return err(1044, "请先设置支付密码");
        return p.equals(u.optString("payPwd")) ? null : err(1041, "支付密码错误");
    }

    static Object cash(Req r, JSONObject u) throws JSONException {
        JSONObject e = payPwdError(u, r.s("p"));
        double a = money(r, "a");
        if (e != null) return e;
        if (r.s("ap").isEmpty() || a < WITHDRAW_MIN) return err(1045, "金额或账号有误");
        if (a > u.optDouble("b", 0)) return err(1042, "余额不足");
        if (withdrawsToday(u) >= WITHDRAWS_PER_DAY) return err(1043, "今日提现次数已用完");
        String tn = String.valueOf(BackendData.newId());
        addBill(u, tn, 2, -a, 1, "提现到支付宝 " + r.s("ap")).put("ts", 1).put("pd", 0).put("ap", r.s("ap"))
                .put("an", r.s("an"));
        return ok().put("tn", tn);
    }

    /** t: 4 transfer, 88 recharge, other service fees; p: 0 from the balance (pay password pp), 1 Alipay, 2 WeChat. */
    static Object trade(Req r, JSONObject u) throws JSONException {
        double f = money(r, "f");
        JSONObject to = BackendData.userByUid(r.s("di"));
        String tn = String.valueOf(BackendData.newId());
        JSONObject t = new JSONObject().put("tn", tn).put("uid", u.get("uid")).put("t", r.i("t", 0))
                .put("p", r.i("p", 0)).put("di", r.s("di")).put("f", f).put("d", r.s("d")).put("ts", 1);
        if (r.i("p", 0) != 0) {
            BackendData.list("trades").put(t);
            return ok().put("tn", tn);
        }
        JSONObject e = payPwdError(u, r.s("pp"));
        if (e != null) return e;
        if (to == null || to == u || f <= 0) return ok().put("s", 5);
        if (f > u.optDouble("b", 0)) return ok().put("s", 4);
        BackendData.list("trades").put(t.put("ts", 0));
        int bt = r.i("t", 0) == 4 ? 3 : 4;
        addBill(u, tn, bt, -f, 0, r.s("d"));
        addBill(to, tn, bt, f, 0, r.s("d"));
        ChatApi.notice(to.getString("ja"), 7, u.optString("n") + "向您转账" + f + "元", new JSONObject().put("tn", tn).put("tt", r.i("t", 0)));
        return ok().put("s", 0).put("tn", tn);
    }

    /** What the payment platform posts once a trade is paid (tn, f): the destination is credited. */
    static Object paid(Req r) throws JSONException {
        JSONObject t = BackendData.find("trades", "tn", r.s("tn"));
        if (t == null || t.getInt("ts") != 1 || t.getDouble("f") != money(r, "f")) return err(1046, "没有这笔交易");
        t.put("ts", 0);
        JSONObject to = BackendData.userByUid(t.getString("di"));
        addBill(to, t.getString("tn"), t.getInt("t") == 88 ? 1 : 4, t.getDouble("f"), t.getInt("p"), t.getString("d"));
        return ok();
    }
}
