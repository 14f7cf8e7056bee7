/*
 * Stands in for the app's backend API server: the chat groups and the chat transport the chat SDK
 * stand-in talks to.
 * POST /chat/login {"u","p"} -> {"s":session} (p = MD5 of the user's token, as the app logs in; a
 * newer login of the same user makes the older session's next poll answer {"conflict":true});
 * GET /chat/poll?u=&s= -> {"m":[queued messages]} (and clears them); POST /chat/send {"to","m"}
 * keeps the message in the group "to" and queues it for every other member (or for the user "to").
 * Groups: CreateGroup, GroupList, GroupInfo, GroupMsgList, SendMsg (stored in the group's history
 * with a server time and queued for the other members), QueryMsgStat (the status "s" of the trade
 * whose "mi" is the message id; 1, unpaid, when there is none).
 */
package com.velvato.stubs.backend;

import static com.velvato.stubs.backend.BackendServer.err;
import static com.velvato.stubs.backend.BackendServer.ok;
import static com.velvato.stubs.backend.BackendServer.route;

import com.velvato.stubs.backend.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

class ChatApi {
    private static long lastTs;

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
                JSONArray m = BackendData.queues.remove(u);
                return ok().put("m", m == null ? new JSONArray() : m);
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
            return ok().put("i", m.get("i")).put("ts", m.get("ts"));
        });
        route("QueryMsgStat.do", r -> {
            JSONArray mi = r.q.getJSONArray("mi"), s = new JSONArray();
            for (int i = 0; i < mi.length(); i++) {
                JSONObject trade = BackendData.find("trades", "mi", mi.getString(i));
                s.put(new JSONObject().put("mi", mi.get(i)).put("s", trade == null ? 1 : trade.getInt("s")));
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
