/*
 * Stands in for the app's backend API server: the chat groups and the chat transport the chat SDK
 * stand-in talks to.
 * POST /chat/login {"u","p"} -> {"s":session} (p = MD5 of the user's token, as the app logs in; a
 * newer login of the same user makes the older session's next poll answer {"conflict":true});
 * GET /chat/poll?u=&s= -> {"m":[queued messages],"g":[group events]} (and clears them); POST /chat/send {"to","m"}
 * keeps the message in the group "to" and queues it for every other member (or for the user "to").
 * Groups: CreateGroup, GroupList, GroupInfo, GroupMsgList, SendMsg (stored in the group's history
 * with a server time and queued for the other members; a card, mt 13, is also kept as a coupon),
 * QueryMsgStat (the status "ts" of the trade whose "mi" is the message id, 0 paid; 1, unpaid, when
 * there is none); members: InviteJoinGroup,
 * KickGroupMember (the owner, or a member himself; the removed user gets a "removed" event),
 * ModifyGroupInfo, Delete (the owner dissolves the group; the others get a "destroy" event); web
 * login: Scan.do and ConfirmWeb.do on a QR session {si} that the web page put in list "webLogins".
 * notice(): the admin notices ("nt") other areas' endpoints send when their action happens.
 */
package com.velvato.stubs.backend;

import static com.velvato.stubs.backend.BackendServer.err;
import static com.velvato.stubs.backend.BackendServer.ok;
import static com.velvato.stubs.backend.BackendServer.route;

import com.velvato.stubs.backend.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class ChatApi {
    private static long lastTs;
    private static final Map<String, JSONArray> events = new HashMap<>();

    static void init() {
        route("/chat/login", r -> {
            String u = r.s("u");
            JSONObject user = BackendData.userByChatId(u);
            if (user == null || !BackendData.md5(user.getString("k")).equalsIgnoreCase(r.s("p"))) {
                return err(1002, "聊天账号或密码错误");
            }
            String s = UUID.randomUUID().toString();
            BackendData.sessions.put(u, s);
            BackendData.sessionUser.put(s, u);
            return ok().put("s", s);
        });
        route("/chat/poll", r -> {
            String u = r.s("u"), s = r.s("s");
            if (s.equals(BackendData.sessions.get(u))) {
                JSONArray m = BackendData.queues.remove(u), g = events.remove(u);
                return ok().put("m", m == null ? new JSONArray() : m).put("g", g == null ? new JSONArray() : g);
            }
            return u.equals(BackendData.sessionUser.get(s)) ? ok().put("conflict", true) : err(1003, "聊天未登录");
        });
        route("/chat/send", r -> {
            JSONObject m = r.q.getJSONObject("m");
            String to = r.s("to");
            JSONObject g = BackendData.group(to);
            if (g == null) {
                if (BackendData.userByChatId(to) == null) return err(1014, "群组不存在");
                BackendData.queue(to, m);
                return ok();
            }
            post(g, m);
            return ok();
        });
        route("CreateGroup.do", ChatApi::createGroup);
        route("GroupList.do", r -> {
            JSONObject u = r.user();
            if (u == null) return AccountApi.notLoggedIn();
            JSONArray s = new JSONArray(), groups = BackendData.list("groups");
            for (int i = groups.length() - 1; i >= 0; i--) {
                JSONObject g = groups.getJSONObject(i);
                if (isMember(g, u.getString("ja"))) s.put(groupJson(g));
            }
            return ok().put("s", s);
        });
        route("GroupInfo.do", r -> {
            JSONObject g = memberGroup(r, "gi");
            return g == null ? notInGroup() : groupJson(g).put("c", 1000);
        });
        route("GroupMsgList.do", r -> {
            JSONObject g = memberGroup(r, "gi");
            if (g == null) return notInGroup();
            JSONArray s = new JSONArray(), messages = g.getJSONArray("messages");
            long ts = r.q.optLong("ts");
            for (int i = 0; i < messages.length() && s.length() < r.i("c", 2000); i++) {
                if (messages.getJSONObject(i).getLong("ts") >= ts) s.put(messages.get(i));
            }
            return ok().put("s", s);
        });
        route("SendMsg.do", r -> {
            JSONObject u = r.user(), g = BackendData.group(r.s("t"));
            if (u == null) return AccountApi.notLoggedIn();
            if (g == null || !isMember(g, u.getString("ja"))) return err(1016, "您已被移出群组");
            JSONObject m = new JSONObject(r.q.toString());
            m.remove("v");
            post(g, m.put("f", u.getString("ja")));
            if (m.getJSONObject("p").getJSONObject("ext").optInt("mt") == 13) WalletApi.addCoupon(m);
            return ok().put("i", m.get("i")).put("ts", m.get("ts"));
        });
        route("InviteJoinGroup.do", r -> {
            JSONObject g = memberGroup(r, "i");
            if (g == null) return notInGroup();
            JSONArray m = r.q.getJSONArray("m");
            for (int i = 0; i < m.length(); i++) {
                if (BackendData.userByChatId(m.getString(i)) == null) return err(1005, "用户不存在");
            }
            for (int i = 0; i < m.length(); i++) {
                if (!isMember(g, m.getString(i))) g.getJSONArray("members").put(m.getString(i));
            }
            return ok();
        });
        route("KickGroupMember.do", r -> {
            JSONObject g = memberGroup(r, "gi");
            if (g == null) return notInGroup();
            String mi = r.s("mi"), me = r.user().getString("ja");
            if (!mi.equals(me) && !me.equals(g.optString("owner"))) return err(1015, "只有群主可以移除成员");
            if (!isMember(g, mi)) return err(1014, "该用户不在群组中");
            remove(g.getJSONArray("members"), mi);
            if (!mi.equals(me)) event(mi, g, "removed");
            return ok();
        });
        route("ModifyGroupInfo.do", r -> {
            JSONObject g = memberGroup(r, "i");
            if (g == null) return notInGroup();
            g.put("name", r.s("n"));
            return ok();
        });
        route("Delete.do", r -> {
            JSONObject g = memberGroup(r, "qi");
            if (g == null) return notInGroup();
            String me = r.user().getString("ja");
            if (!me.equals(g.optString("owner"))) return err(1015, "只有群主可以解散群组");
            remove(BackendData.list("groups"), g);
            JSONArray members = g.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (!me.equals(members.getString(i))) event(members.getString(i), g, "destroy");
            }
            return ok();
        });
        route("Scan.do", r -> {
            JSONObject u = r.user(), w = BackendData.find("webLogins", "si", r.s("si"));
            if (u == null) return AccountApi.notLoggedIn();
            if (w == null || w.has("uid")) return err(1020, "二维码已失效");
            w.put("su", u.getString("ja"));
            return ok();
        });
        route("ConfirmWeb.do", r -> {
            JSONObject u = r.user(), w = BackendData.find("webLogins", "si", r.s("si"));
            if (u == null) return AccountApi.notLoggedIn();
            if (w == null || w.has("uid") || !u.getString("ja").equals(w.optString("su"))) return err(1020, "二维码已失效");
            w.put("uid", u.get("uid")).put("t", r.i("t", 0)).put("v", r.s("v"));
            return ok();
        });
        route("QueryMsgStat.do", r -> {
            JSONArray mi = r.q.getJSONArray("mi"), s = new JSONArray();
            for (int i = 0; i < mi.length(); i++) {
                JSONObject trade = BackendData.find("trades", "mi", mi.getString(i));
                s.put(new JSONObject().put("mi", mi.get(i)).put("s", trade == null ? 1 : trade.getInt("ts")));
            }
            return ok().put("s", s);
        });
    }

    /** ml: the members' chat ids (the first is the owner), t: the type; a two-person (99) or own (4) group is reused. */
    static Object createGroup(Req r) throws Exception {
        if (r.user() == null) return AccountApi.notLoggedIn();
        JSONArray ml = r.q.getJSONArray("ml");
        int t = r.i("t", 99);
        for (int i = 0; i < ml.length(); i++) {
            if (BackendData.userByChatId(ml.getString(i)) == null) return err(1005, "用户不存在");
        }
        JSONArray groups = BackendData.list("groups");
        for (int i = 0; (t == 99 || t == 4) && i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            JSONArray members = g.getJSONArray("members");
            boolean same = g.optInt("type") == t && members.length() == ml.length();
            for (int j = 0; same && j < ml.length(); j++) {
                same = isMember(g, ml.getString(j));
            }
            if (same) return ok().put("gi", g.getLong("id")).put("qi", g.getLong("id"));
        }
        JSONObject g = BackendData.addGroup(new JSONObject().put("name", "").put("owner", ml.getString(0))
                .put("type", t).put("members", new JSONArray(ml.toString())));
        return ok().put("gi", g.getLong("id")).put("qi", g.getLong("id"));
    }

    /** Stores a message in the group's history (server time, id = the app's "mi") and queues it for the other members. */
    static synchronized void post(JSONObject g, JSONObject m) throws JSONException {
        JSONObject p = m.optJSONObject("p");
        if (p == null) m.put("p", p = new JSONObject().put("msg", new JSONObject().put("type", "txt").put("msg", "")));
        JSONObject ext = p.optJSONObject("ext");
        if (ext == null) p.put("ext", ext = new JSONObject());
        if (!ext.has("mi")) ext.put("mi", m.has("i") ? m.getString("i") : UUID.randomUUID().toString());
        lastTs = Math.max(lastTs + 1, System.currentTimeMillis());
        m.put("i", ext.getString("mi")).put("t", String.valueOf(g.get("id"))).put("ct", "GroupChat").put("ts", lastTs);
        g.getJSONArray("messages").put(m);
        JSONArray members = g.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (!members.getString(i).equals(m.optString("f"))) BackendData.queue(members.getString(i), m);
        }
    }

    /** A group event (destroy, removed) for the user's next chat poll. */
    static synchronized void event(String chatId, JSONObject g, String e) throws JSONException {
        JSONArray a = events.get(chatId);
        if (a == null) events.put(chatId, a = new JSONArray());
        a.put(new JSONObject().put("gi", String.valueOf(g.get("id"))).put("gn", g.optString("name")).put("e", e));
    }

    /** An admin notice for the user, as the backend sends it when the action that causes it happens: attribute nt, the fields, the text. */
    static void notice(String chatId, int nt, String text, JSONObject fields) throws JSONException {
        String id = UUID.randomUUID().toString();
        BackendData.queue(chatId, new JSONObject().put("i", id).put("f", "admin").put("t", chatId).put("ct", "Chat")
                .put("ts", System.currentTimeMillis()).put("p", new JSONObject()
                        .put("msg", new JSONObject().put("type", "txt").put("msg", text))
                        .put("ext", new JSONObject(fields.toString()).put("nt", nt).put("mi", id))));
    }

    static void remove(JSONArray a, Object o) throws JSONException {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.get(i) == o || a.get(i).equals(o)) a.remove(i);
        }
    }

    static boolean isMember(JSONObject g, String chatId) throws JSONException {
        JSONArray members = g.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getString(i).equals(chatId)) return true;
        }
        return false;
    }

    /** The group the request names under key when the caller is one of its members, else null. */
    static JSONObject memberGroup(Req r, String key) throws JSONException {
        JSONObject u = r.user(), g = BackendData.group(r.s(key));
        return u != null && g != null && isMember(g, u.getString("ja")) ? g : null;
    }

    static JSONObject notInGroup() throws JSONException {
        return err(1014, "您不在该群组中");
    }

    /** A member as the app reads it: i, t, n, p (avatar key "hp" of the user), sts (certification), sas 0. */
    static JSONObject member(String chatId) throws JSONException {
        JSONObject u = BackendData.userByChatId(chatId), m = new JSONObject().put("i", chatId).put("sas", 0);
        if (u == null) return m.put("t", 0);
        return m.put("t", u.optInt("t")).put("n", u.optString("n")).put("p", u.optString("hp")).put("sts", u.optInt("s"));
    }

    static JSONObject groupJson(JSONObject g) throws JSONException {
        JSONArray members = g.getJSONArray("members"), mb = new JSONArray(), messages = g.getJSONArray("messages");
        for (int i = 0; i < members.length(); i++) {
            mb.put(member(members.getString(i)));
        }
        JSONObject last = new JSONObject();
        if (messages.length() > 0) {
            JSONObject m = messages.getJSONObject(messages.length() - 1), p = m.getJSONObject("p");
            last.put("n", p.getJSONObject("ext").optString("nm")).put("ts", m.get("ts")).put("f", m.optString("f"))
                    .put("msg", p.getJSONObject("msg").optString("msg"));
        }
        return new JSONObject().put("gi", String.valueOf(g.get("id"))).put("oi", g.optString("owner"))
                .put("gn", g.optString("name")).put("gt", g.optInt("type")).put("mb", mb).put("lastMsg", last);
    }
}
