/*
 * Stands in for the app's backend API server: the chat transport the chat SDK stand-in talks to.
 * POST /chat/login {"u","p"} -> {"s":session} (p = MD5 of the user's token, as the app logs in; a
 * newer login of the same user makes the older session's next poll answer {"conflict":true});
 * GET /chat/poll?u=&s= -> {"m":[queued messages]} (and clears them); POST /chat/send {"to","m"}
 * keeps the message in the group "to" and queues it for every other member (or for the user "to").
 * Messages are opaque JSON objects; only "from" is read.
 */
package com.velvato.stubs.backend;

import static com.velvato.stubs.backend.BackendServer.err;
import static com.velvato.stubs.backend.BackendServer.ok;
import static com.velvato.stubs.backend.BackendServer.route;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class ChatApi {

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
            String to = r.s("to"), from = m.optString("from");
            JSONObject g = BackendData.group(to);
            if (g == null) {
                if (BackendData.userByChatId(to) == null) return err(1014, "群组不存在");
                BackendData.queue(to, m);
                return ok();
            }
            g.getJSONArray("messages").put(m);
            JSONArray members = g.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (!from.equals(members.getString(i))) BackendData.queue(members.getString(i), m);
            }
            return ok();
        });
    }
}
