/*
 * Stands in for the app's backend API server: the endpoints of contacts: address book, friends, friend requests, client groups, phone-contact matching.
 * Lists kept: "buddies" {o: owner chat id, u: friend chat id, n: remark}, one per direction;
 * "buddyRequests" {f, t, m}; "buddyGroups" {i, o, n, bl: [chat ids]} (group 0 of each owner is
 * the client group "客户"). Friend notices reach the other user as admin notices (ChatApi.notice) with
 * "nt": 9 request, 10 accepted, 16 added by card.
 */
package com.velvato.stubs.backend;

import static com.velvato.stubs.backend.BackendServer.err;
import static com.velvato.stubs.backend.BackendServer.ok;
import static com.velvato.stubs.backend.BackendServer.route;

import com.velvato.stubs.backend.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactsApi {

    static void init() {
        route("BuddyList.do", r -> {
            JSONObject me = r.user();
            if (me == null) return AccountApi.notLoggedIn();
            JSONArray s = new JSONArray();
            JSONArray all = BackendData.list("buddies");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                if (b.getString("o").equals(me.getString("ja"))) {
                    JSONObject m = ChatApi.member(b.getString("u"));
                    s.put(m.put("u", b.getString("u")).put("n", b.optString("n", m.optString("n"))).put("r", 1));
                }
            }
            return ok().put("s", s);
        });
        route("Buddy.do", ContactsApi::buddy);
        route("SetBuddy.do", r -> {
            JSONObject me = r.user();
            if (me == null) return AccountApi.notLoggedIn();
            JSONObject b = buddy(me.getString("ja"), r.s("u"));
            if (b == null) return err(1013, "对方不是您的好友");
            b.put("n", r.s("n"));
            return ok();
        });
        route("BuddyGroupList.do", r -> {
            JSONObject me = r.user();
            if (me == null) return AccountApi.notLoggedIn();
            group(me, "0");
            JSONArray bg = new JSONArray();
            JSONArray all = BackendData.list("buddyGroups");
            for (int i = 0; i < all.length(); i++) {
                JSONObject g = all.getJSONObject(i);
                if (g.getString("o").equals(me.getString("ja"))) {
                    JSONArray bl = new JSONArray();
                    for (int j = 0; j < g.getJSONArray("bl").length(); j++) {
                        bl.put(ChatApi.member(g.getJSONArray("bl").getString(j)));
                    }
                    bg.put(new JSONObject().put("i", g.getInt("i")).put("n", g.getString("n")).put("bl", bl));
                }
            }
            return ok().put("bg", bg);
        });
        route("BuddyGroup.do", r -> {
            JSONObject me = r.user();
            if (me == null) return AccountApi.notLoggedIn();
            int o = r.i("o", 0);
            if (o == 1) {
                JSONObject g = new JSONObject().put("i", BackendData.newId()).put("o", me.getString("ja"))
                        .put("n", r.s("n")).put("bl", new JSONArray());
                BackendData.list("buddyGroups").put(g);
                return ok().put("i", g.getInt("i"));
            }
            JSONObject g = "0".equals(r.s("i")) ? null : group(me, r.s("i"));
            if (g == null) return err(1017, "分组不存在");
            if (o == 2) {
                g.put("n", r.s("n"));
            } else if (o == 3) {
                ChatApi.remove(BackendData.list("buddyGroups"), g);
            }
            return ok();
        });
        route("EditBuddyGroup.do", r -> {
            JSONObject me = r.user();
            if (me == null) return AccountApi.notLoggedIn();
            JSONObject g = group(me, r.s("i"));
            if (g == null) return err(1017, "分组不存在");
            JSONArray bl = r.q.optJSONArray("bl"), members = g.getJSONArray("bl");
            for (int i = 0; bl != null && i < bl.length(); i++) {
                String u = bl.getString(i);
                boolean in = false;
                for (int j = 0; j < members.length(); j++) in |= u.equals(members.getString(j));
                if (r.i("o", 0) == 1 && !in && BackendData.userByChatId(u) != null) {
                    members.put(u);
                } else if (r.i("o", 0) == 3) {
                    ChatApi.remove(members, u);
                }
            }
            return ok();
        });
        route("QueryByMobile.do", r -> {
            JSONArray pl = r.q.optJSONArray("pl"), s = new JSONArray();
            for (int i = 0; pl != null && i < pl.length(); i++) {
                JSONObject u = BackendData.userByPhone(pl.getString(i));
                JSONObject e = new JSONObject().put("p", pl.getString(i)).put("t", 0);
                if (u != null) {
                    e = ChatApi.member(u.getString("ja")).put("u", u.getString("ja")).put("p", pl.getString(i)).put("por", u.optString("hp"));
                }
                s.put(e);
            }
            return ok().put("s", s);
        });
    }

    /** o=1 ask (da=1: add at once, as a scanned card does), o=4 accept, o=2 delete. */
    static Object buddy(Req r) throws Exception {
        JSONObject me = r.user();
        if (me == null) return AccountApi.notLoggedIn();
        JSONObject him = BackendData.userByChatId(r.s("u"));
        if (him == null) return err(1005, "用户不存在");
        String a = me.getString("ja"), b = him.getString("ja");
        int o = r.i("o", 0);
        if (o == 2) {
            ChatApi.remove(BackendData.list("buddies"), buddy(a, b));
            ChatApi.remove(BackendData.list("buddies"), buddy(b, a));
            return ok();
        }
        if (buddy(a, b) != null) return err(1012, "已经是好友");
        JSONObject asked = request(b, a);
        if (o == 4 || (o == 1 && (r.i("da", 0) == 1 || asked != null))) {
            if (asked == null && o == 4) return err(1013, "没有该好友请求");
            ChatApi.remove(BackendData.list("buddyRequests"), asked);
            ChatApi.remove(BackendData.list("buddyRequests"), request(a, b));
            BackendData.list("buddies").put(new JSONObject().put("o", a).put("u", b));
            BackendData.list("buddies").put(new JSONObject().put("o", b).put("u", a));
            notice(b, me, o == 1 && asked == null ? 16 : 10, "");
            return ok();
        }
        if (o != 1) return err(9999, "不支持的操作");
        ChatApi.remove(BackendData.list("buddyRequests"), request(a, b));
        BackendData.list("buddyRequests").put(new JSONObject().put("f", a).put("t", b).put("m", r.s("m")));
        notice(b, me, 9, r.s("m"));
        return err(1032, "请求已发送");
    }

    /** The admin notice the other user "to" gets about the user "from". */
    static void notice(String to, JSONObject from, int nt, String m) throws JSONException {
        ChatApi.notice(to, nt, m, new JSONObject().put("u", from.getString("ja")).put("nm", from.optString("n"))
                .put("p", from.optString("hp")).put("sts", from.optInt("s")).put("m", m));
    }

    static JSONObject buddy(String owner, String u) throws JSONException {
        return match(BackendData.list("buddies"), "o", owner, "u", u);
    }

    static JSONObject request(String from, String to) throws JSONException {
        return match(BackendData.list("buddyRequests"), "f", from, "t", to);
    }

    /** The owner's group with this id; the client group 0 is made on first use. */
    static JSONObject group(JSONObject me, String id) throws JSONException {
        JSONObject g = match(BackendData.list("buddyGroups"), "o", me.getString("ja"), "i", id);
        if (g == null && "0".equals(id)) {
            g = new JSONObject().put("i", 0).put("o", me.getString("ja")).put("n", "客户").put("bl", new JSONArray());
            BackendData.list("buddyGroups").put(g);
        }
        return g;
    }

    static JSONObject match(JSONArray a, String k1, String v1, String k2, String v2) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.optString(k1).equals(v1) && o.optString(k2).equals(v2)) return o;
        }
        return null;
    }
}
