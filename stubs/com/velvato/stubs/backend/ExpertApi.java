/*
 * Stands in for the app's backend API server: the endpoints of the expert homepage, profile edits,
 * cases, publications, honours, reviews, certification. An expert's profile is kept in the user
 * object under the names ExpertInfo.do answers with, except the mood ("mood"; "s" is the
 * certification status there) and the avatar key ("hp"; "p" tells a pay password is set).
 * ModifyInfo.do stores only the keys it is sent ("s" = mood, "d" = about text "ed", "p" = avatar);
 * "flg":1 submits for certification (status 1), "r":1 withdraws it (status 0). Set.do adds "ft".
 * Client evaluations ("comments": {ei,n,s,c,ts}) and the field dictionary ("specialLists":
 * {t,ts,s:[{si,sn}]}; of several loaded for one type t, the newest ts answers) come from a data file
 * (stubs/data/expert.json holds a sample).
 */
package com.velvato.stubs.backend;

import static com.velvato.stubs.backend.BackendServer.err;
import static com.velvato.stubs.backend.BackendServer.ok;
import static com.velvato.stubs.backend.BackendServer.route;

import com.velvato.stubs.backend.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ExpertApi {
    private static final String[] PROFILE = {"t", "n", "g", "cn", "ln", "ed", "ql", "ft", "h", "ll", "f", "cs",
            "pp", "jy", "ct", "pl", "eil", "lp"};
    private static final String[] EDITABLE = {"n", "g", "cn", "ln", "ed", "ql", "h", "ll", "f", "cs", "pp", "jy",
            "ct", "pl", "eil", "lp"};

    static void init() {
        route("ExpertInfo.do", ExpertApi::expertInfo);
        route("ModifyInfo.do", ExpertApi::modifyInfo);
        final BackendServer.Api set = BackendServer.routes.get("Set.do");
        route("Set.do", r -> {
            if (r.q.has("ft") && r.user() != null) r.user().put("ft", r.i("ft", 0));
            return set.call(r);
        });
        route("EachotherReviews.do", ExpertApi::reviews);
        route("EachotherReview.do", r -> {
            JSONObject u = r.user();
            if (u == null) return AccountApi.notLoggedIn();
            if (BackendData.userByChatId(r.s("uri")) == null) return err(1005, "用户不存在");
            BackendData.list("eachotherReviews").put(new JSONObject().put("rid", BackendData.newId())
                    .put("to", r.s("uri")).put("uri", u.getString("ja")).put("c", r.s("c"))
                    .put("ts", System.currentTimeMillis()));
            return ok();
        });
        route("DeleteEachotherReview.do", r -> {
            JSONObject u = r.user();
            if (u == null) return AccountApi.notLoggedIn();
            JSONArray all = BackendData.list("eachotherReviews");
            for (int i = 0; i < all.length(); i++) {
                JSONObject v = all.getJSONObject(i);
                if (v.getLong("rid") == r.i("rid", 0) && u.getString("ja").equals(v.getString("to"))) {
                    all.remove(i);
                    return ok();
                }
            }
            return err(1005, "点评不存在");
        });
        route("CommentList.do", r -> {
            List<JSONObject> all = newestFirst("comments", "ei", r.s("ei"));
            int c = r.i("c", 20), from = r.i("p", 0) * c;
            JSONArray s = new JSONArray();
            for (JSONObject v : all.subList(Math.min(from, all.size()), Math.min(from + c, all.size()))) {
                s.put(new JSONObject().put("n", v.get("n")).put("s", v.get("s")).put("c", v.get("c")).put("ts", v.get("ts")));
            }
            return ok().put("s", s);
        });
        route("SpecialList.do", r -> {
            JSONObject d = null;
            JSONArray all = BackendData.list("specialLists");
            for (int i = 0; i < all.length(); i++) {
                JSONObject v = all.getJSONObject(i);
                if (r.s("t").equals(v.optString("t")) && (d == null || v.getLong("ts") > d.getLong("ts"))) d = v;
            }
            return d == null ? ok().put("ts", 0).put("s", new JSONArray())
                    : ok().put("ts", d.getLong("ts")).put("s", d.getJSONArray("s"));
        });
    }

    static Object expertInfo(Req r) throws Exception {
        if (r.user() == null) return AccountApi.notLoggedIn();
        JSONObject u = r.q.has("ei") ? BackendData.userByUid(r.s("ei")) : r.user();
        JSONObject out = ok();
        if (u == null) return out;
        for (String k : PROFILE) {
            if (u.has(k)) out.put(k, u.get(k));
        }
        return out.put("sts", u.optInt("s")).put("s", u.optString("mood")).put("m", u.optString("pn"))
                .put("p", u.optString("hp"));
    }

    static Object modifyInfo(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return AccountApi.notLoggedIn();
        if (r.q.has("s")) u.put("mood", r.s("s"));
        if (r.q.has("d")) u.put("ed", r.s("d"));
        if (r.q.has("p")) u.put("hp", r.s("p"));
        for (String k : EDITABLE) {
            if (r.q.has(k)) u.put(k, r.q.get(k));
        }
        if (r.i("r", 0) == 1) u.put("s", 0);
        if (r.i("flg", 0) == 1) u.put("s", 1);
        return ok().put("s", u.optInt("s"));
    }

    /** The reviews of uri, newest first, each with its author's name, avatar and status. */
    static Object reviews(Req r) throws Exception {
        if (r.user() == null) return AccountApi.notLoggedIn();
        JSONArray rl = new JSONArray();
        for (JSONObject v : newestFirst("eachotherReviews", "to", r.s("uri"))) {
            JSONObject a = BackendData.userByChatId(v.getString("uri"));
            rl.put(new JSONObject(v.toString()).put("nm", a.optString("n")).put("p", a.optString("hp"))
                    .put("sts", a.optInt("s")));
        }
        return ok().put("r", new JSONObject().put("rl", rl));
    }

    /** The items of the list whose key has the value, by "ts" newest first. */
    static List<JSONObject> newestFirst(String list, String key, String value) throws Exception {
        JSONArray all = BackendData.list(list);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) out.add(all.getJSONObject(i));
        }
        out.sort((a, b) -> Long.compare(b.optLong("ts"), a.optLong("ts")));
        return out;
    }
}
