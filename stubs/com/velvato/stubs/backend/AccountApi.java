/*
 * Stands in for the app's backend API server: the account endpoints (verification code, register,
 * login, password, phone binding, user info, settings, feedback, update check). Passwords are kept
 * in the form the app sends (Utility.encripher of the typed password); Login.do checks the MAC made
 * with that form as key.
 */
package com.velvato.stubs.backend;

import static com.velvato.stubs.backend.BackendServer.err;
import static com.velvato.stubs.backend.BackendServer.ok;
import static com.velvato.stubs.backend.BackendServer.route;

import com.velvato.stubs.backend.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountApi {

    static void init() {
        route("Verify.do", r -> {
            BackendData.newCode(r.s("pn"), r.s("ac"), r.i("t", 0));
            return ok();
        });
        route("Reg.do", AccountApi::register);
        route("Login.do", AccountApi::login);
        route("Pwd.do", AccountApi::password);
        route("Update.do", AccountApi::update);
        route("Settings.do", r -> {
            JSONObject u = r.user();
            return u == null ? notLoggedIn() : ok().put("afq", u.optInt("afq", 1)).put("fqr", u.optInt("fqr", 1));
        });
        route("Set.do", r -> {
            JSONObject u = r.user();
            if (u == null) return notLoggedIn();
            u.put("afq", r.i("afq", u.optInt("afq", 1))).put("fqr", r.i("fqr", u.optInt("fqr", 1)));
            return ok();
        });
        route("BindMobileNo.do", r -> {
            JSONObject u = r.user();
            if (u == null) return notLoggedIn();
            String pn = r.s("pn");
            if (!r.s("vc").equals(BackendData.lastCode(pn))) return err(1001, "验证码错误");
            if (BackendData.userByPhone(pn) != null) return err(1004, "该手机号已注册");
            u.put("pn", pn).put("ac", r.s("ac"));
            return ok();
        });
        route("UserInfo.do", r -> {
            JSONObject u = BackendData.userByUid(r.s("uid"));
            if (u == null) return err(1005, "用户不存在");
            JSONObject out = ok().put("ut", u.get("t")).put("t", u.optString("pn"));
            for (String k : new String[] {"n", "dt", "co", "e", "a", "h", "s", "p"}) {
                out.put(k, u.optString(k));
            }
            return out;
        });
        route("Feedback.do", r -> {
            JSONObject u = r.user();
            if (u == null) return notLoggedIn();
            BackendData.list("feedback").put(new JSONObject().put("uid", u.get("uid")).put("c", r.s("c"))
                    .put("a", r.s("a")).put("ts", System.currentTimeMillis()));
            return ok();
        });
    }

    static JSONObject notLoggedIn() throws JSONException {
        return err(1003, "请先登录");
    }

    static Object register(Req r) throws Exception {
        String pn = r.s("pn");
        if (!r.s("vc").equals(BackendData.lastCode(pn))) return err(1001, "验证码错误");
        if (BackendData.userByPhone(pn) != null) return err(1004, "该手机号已注册");
        BackendData.addUser(new JSONObject().put("pn", pn).put("t", r.i("t", 1)).put("n", r.s("en"))
                .put("pwd", r.s("pwd")).put("epid", r.s("epid")));
        return ok();
    }

    static Object login(Req r) throws Exception {
        JSONObject u = BackendData.userByPhone(r.auth.get("id"));
        if (u == null || !r.signedWith(u.optString("pwd"))) return err(1002, "手机号或密码错误");
        JSONObject out = new JSONObject();
        for (String k : new String[] {"uid", "t", "p", "k", "ja", "n", "s"}) {
            out.put(k, u.get(k));
        }
        return ok().put("u", out);
    }

    /** t=1 login password, t=2 pay password; changed with the old one (op) or with a verification code (vc). */
    static Object password(Req r) throws Exception {
        JSONObject u = BackendData.userByPhone(r.s("pn"));
        if (u == null) return err(1005, "用户不存在");
        String field = r.i("t", 1) == 2 ? "payPwd" : "pwd";
        if (r.q.has("op")) {
            if (!r.s("op").equals(u.optString(field))) return err(1006, "原密码错误");
        } else if (!r.s("vc").equals(BackendData.lastCode(r.s("pn")))) {
            return err(1001, "验证码错误");
        }
        u.put(field, r.s("pwd"));
        if ("payPwd".equals(field)) u.put("p", 1);
        return ok();
    }

    /** The newest loaded release, its file served from this server; with none, the caller's own version. */
    static Object update(Req r) throws Exception {
        JSONArray releases = BackendData.list("releases");
        if (releases.length() == 0) {
            return ok().put("v", r.s("v")).put("f", 0).put("u", "").put("n", "");
        }
        JSONObject last = releases.getJSONObject(releases.length() - 1);
        String v = last.getString("v");
        return ok().put("v", v).put("f", last.optInt("f")).put("n", last.optString("n"))
                .put("u", "http://" + r.host + "/" + BackendData.releaseKey(v));
    }
}
