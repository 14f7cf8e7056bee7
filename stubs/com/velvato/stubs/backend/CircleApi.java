/*
 * Stands in for the app's backend API server: the endpoints of the circle feed: timeline, likes, comments, publishing, notices.
 * Posts are the list "feeds" {fid, uri (author's chat id), content, ts, il (object names), sl (channel indexes),
 * cl [{cid, uri, c, ts, d (replied comment), dnm}] newest first, rl [liker's chat id] newest first}; names, avatars
 * ("hp") and certification ("s") are read from the users when answering. A like or comment by someone else is
 * queued for the author as an admin notice nt 15 through the chat queue.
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
import java.util.List;

class CircleApi {

    static void init() {
        route("FeedTimeline.do", CircleApi::timeline);
        route("FeedDetail.do", r -> {
            if (r.user() == null) return AccountApi.notLoggedIn();
            JSONObject f = feed(r.s("fid"));
            return f == null ? deleted() : ok().put("r", new JSONObject().put("fl", new JSONArray().put(json(f))));
        });
        route("SubmitFeed.do", CircleApi::submit);
        route("CommentFeed.do", CircleApi::comment);
        route("DeleteFeed.do", r -> {
            JSONObject u = r.user(), f = feed(r.s("fid"));
            if (u == null) return AccountApi.notLoggedIn();
            if (f == null) return deleted();
            if (!f.getString("uri").equals(u.getString("ja"))) return notYours();
            JSONArray feeds = BackendData.list("feeds");
            feeds.remove(indexOf(feeds, "fid", f.getString("fid")));
            return ok();
        });
        route("DeleteComment.do", r -> {
            JSONObject u = r.user();
            if (u == null) return AccountApi.notLoggedIn();
            JSONArray feeds = BackendData.list("feeds");
            for (int i = 0; i < feeds.length(); i++) {
                JSONObject f = feeds.getJSONObject(i);
                int at = indexOf(f.getJSONArray("cl"), "cid", r.s("cid"));
                if (at < 0) continue;
                String me = u.getString("ja");
                if (!me.equals(f.getString("uri")) && !me.equals(f.getJSONArray("cl").getJSONObject(at).getString("uri"))) {
                    return notYours();
                }
                f.getJSONArray("cl").remove(at);
                return ok();
            }
            return deleted();
        });
    }

    static JSONObject deleted() throws JSONException {
        return err(1031, "内容已删除");
    }

    static JSONObject notYours() throws JSONException {
        return err(1033, "无权删除");
    }

    static int indexOf(JSONArray a, String key, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (value.equals(a.optJSONObject(i).optString(key))) return i;
        }
        return -1;
    }

    static JSONObject feed(String fid) {
        return BackendData.find("feeds", "fid", fid);
    }

    static boolean inChannel(JSONObject f, int t) {
        JSONArray sl = f.optJSONArray("sl");
        for (int i = 0; sl != null && i < sl.length(); i++) {
            if (sl.optInt(i) == t) return true;
        }
        return false;
    }

    static int heat(JSONObject f) throws JSONException {
        return f.getJSONArray("rl").length() + f.getJSONArray("cl").length();
    }

    /** o 0 newest first, 1 most liked and commented first; t a channel (0 all) or f an author; c items after post fid (0 from the top). */
    static Object timeline(Req r) throws Exception {
        if (r.user() == null) return AccountApi.notLoggedIn();
        List<JSONObject> list = new ArrayList<>();
        JSONArray feeds = BackendData.list("feeds");
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject f = feeds.getJSONObject(i);
            if (r.q.has("f") ? r.s("f").equals(f.getString("uri")) : r.i("t", 0) == 0 || inChannel(f, r.i("t", 0))) {
                list.add(f);
            }
        }
        boolean hot = r.i("o", 0) == 1;
        list.sort((a, b) -> {
            try {
                int d = hot ? heat(b) - heat(a) : 0;
                return d != 0 ? d : Long.compare(b.getLong("fid"), a.getLong("fid"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLong("fid") == r.i("fid", 0)) from = i + 1;
        }
        JSONArray fl = new JSONArray();
        for (int i = from; i < list.size() && fl.length() < r.i("c", 10); i++) {
            fl.put(json(list.get(i)));
        }
        return ok().put("r", new JSONObject().put("fl", fl));
    }

    /** A person as the app reads one in a post: nm, uri, p (avatar), sts. */
    static JSONObject person(String uri) throws JSONException {
        JSONObject u = BackendData.userByChatId(uri);
        return new JSONObject().put("uri", uri).put("nm", u == null ? "" : u.optString("n"))
                .put("p", u == null ? "" : u.optString("hp")).put("sts", u == null ? 0 : u.optInt("s"));
    }

    static JSONObject json(JSONObject f) throws JSONException {
        JSONObject out = person(f.getString("uri")).put("fid", f.getLong("fid")).put("content", f.optString("content"))
                .put("ts", f.getLong("ts")).put("il", f.getJSONArray("il"));
        JSONArray cl = new JSONArray(), rl = new JSONArray(), comments = f.getJSONArray("cl"), likes = f.getJSONArray("rl");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            cl.put(person(c.getString("uri")).put("cid", c.getLong("cid")).put("c", c.getString("c"))
                    .put("ts", c.getLong("ts")).put("d", c.optLong("d")).put("dnm", c.optString("dnm")));
        }
        for (int i = 0; i < likes.length(); i++) {
            rl.put(person(likes.getString(i)));
        }
        return out.put("cl", cl).put("rl", rl);
    }

    static Object submit(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return AccountApi.notLoggedIn();
        JSONArray il = r.q.optJSONArray("il");
        if (r.s("c").trim().isEmpty() && (il == null || il.length() == 0)) return err(1007, "内容不能为空");
        BackendData.list("feeds").put(new JSONObject().put("fid", BackendData.newId()).put("uri", u.getString("ja"))
                .put("content", r.s("c")).put("ts", System.currentTimeMillis()).put("il", il == null ? new JSONArray() : il)
                .put("sl", r.q.optJSONArray("sl")).put("cl", new JSONArray()).put("rl", new JSONArray()));
        return ok();
    }

    /** t 0 a comment c (on comment d when given), 1 a like, 2 taking the like back. */
    static Object comment(Req r) throws Exception {
        JSONObject u = r.user(), f = feed(r.s("fid"));
        if (u == null) return AccountApi.notLoggedIn();
        if (f == null) return deleted();
        String me = u.getString("ja");
        JSONArray likes = f.getJSONArray("rl");
        int t = r.i("t", 0), liked = -1;
        for (int i = 0; i < likes.length(); i++) {
            if (me.equals(likes.getString(i))) liked = i;
        }
        long now = System.currentTimeMillis();
        JSONObject c = new JSONObject().put("cid", BackendData.newId()).put("uri", me).put("c", r.s("c")).put("ts", now);
        if (t == 2) {
            if (liked >= 0) likes.remove(liked);
            return ok();
        } else if (t == 1) {
            if (liked >= 0) return ok();
            add(likes, me);
        } else {
            if (c.getString("c").trim().isEmpty()) return err(1007, "内容不能为空");
            int to = indexOf(f.getJSONArray("cl"), "cid", r.s("d"));
            if (r.q.has("d") && to < 0) return deleted();
            if (to >= 0) {
                c.put("d", r.q.getLong("d")).put("dnm", person(f.getJSONArray("cl").getJSONObject(to).getString("uri")).getString("nm"));
            }
            add(f.getJSONArray("cl"), c);
        }
        JSONObject author = BackendData.userByChatId(f.getString("uri"));
        if (author != null && !me.equals(author.getString("ja"))) {
            JSONObject ext = new JSONObject().put("nt", 15).put("ct", t == 1 ? 1 : 0).put("fid", f.getInt("fid"))
                    .put("u", me).put("fc", f.optString("content")).put("cts", String.valueOf(now))
                    .put("cnm", u.optString("n")).put("cc", c.getString("c")).put("p", u.optString("hp")).put("sts", u.optInt("s"));
            String text = u.optString("n") + (t == 1 ? "赞了您的动态" : "评论了您的动态：" + c.getString("c"));
            BackendData.queue(author.getString("ja"), new JSONObject().put("i", "circle" + BackendData.newId()).put("f", "admin")
                    .put("t", author.getString("ja")).put("ct", "Chat").put("ts", now)
                    .put("p", new JSONObject().put("msg", new JSONObject().put("type", "txt").put("msg", text)).put("ext", ext)));
        }
        return ok();
    }

    static void add(JSONArray newestFirst, Object item) throws JSONException {
        for (int i = newestFirst.length(); i > 0; i--) {
            newestFirst.put(i, newestFirst.get(i - 1));
        }
        newestFirst.put(0, item);
    }
}
