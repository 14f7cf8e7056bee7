/*
 * Stands in for the app's backend API server: the endpoints of finding experts, free questions and preset answers.
 * Experts are the users whose chat id starts with "e": avatar key "hp", region codes "pl", field codes "eil", grade text "g"
 * (filter code g names item g of the loaded list "grades"), fees "f" [{fn,p}]. Free questions are the loaded
 * list "questions" {qi, ui (asker's uid), c, ts, m, s}; a claim makes the chat group qi of asker and expert.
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

class QuestionApi {

    static void init() {
        route("QueryExpert.do", QuestionApi::queryExpert);
        route("QuestList.do", QuestionApi::questList);
        route("Lock.do", QuestionApi::lock);
        route("QueryAnswer.do", r -> {
            if (r.user() == null) return AccountApi.notLoggedIn();
            JSONArray s = new JSONArray();
            for (JSONObject a : answers(r.user())) {
                s.put(new JSONObject().put("ai", a.get("ai")).put("t", a.get("t")).put("c", a.get("c")));
            }
            return ok().put("s", page(s, r));
        });
        route("ModelAnswer.do", QuestionApi::modelAnswer);
    }

    /** Items p*c .. p*c+c-1 of a. */
    static JSONArray page(JSONArray a, Req r) throws JSONException {
        int c = r.i("c", 20), from = r.i("p", 0) * c;
        JSONArray out = new JSONArray();
        for (int i = from; i < a.length() && i < from + c; i++) {
            out.put(a.get(i));
        }
        return out;
    }

    static boolean has(JSONArray codes, int code) {
        for (int i = 0; codes != null && i < codes.length(); i++) {
            if (codes.optInt(i) == code) return true;
        }
        return false;
    }

    static Object queryExpert(Req r) throws Exception {
        if (r.user() == null) return AccountApi.notLoggedIn();
        String k = r.s("k"), grade = BackendData.list("grades").optString(r.i("g", 0), "");
        int t = r.i("t", 0), s = r.i("s", 0), a = r.i("a", 0);
        JSONArray users = BackendData.list("users"), found = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!u.getString("ja").startsWith("e") || t != 0 && u.optInt("t") != t
                    || !k.isEmpty() && !(u.optString("n") + " " + u.optString("cn")).contains(k)
                    || s != 0 && !has(u.optJSONArray("eil"), s) || a != 0 && !has(u.optJSONArray("pl"), a)
                    || r.i("g", 0) != 0 && !grade.equals(u.optString("g"))) continue;
            JSONObject e = new JSONObject().put("ei", u.get("uid")).put("en", u.optString("n")).put("g", u.optString("g"))
                    .put("t", u.optInt("t")).put("c", u.optString("cn")).put("p", u.optString("hp"))
                    .put("sts", u.optInt("s")).put("d", u.optString("ed"));
            JSONArray f = u.optJSONArray("f");
            for (int j = 0; f != null && j < f.length(); j++) {
                String fn = f.getJSONObject(j).optString("fn");
                if ("图文咨询".equals(fn) || "电话咨询".equals(fn)) {
                    e.put("图文咨询".equals(fn) ? "tf" : "pf", f.getJSONObject(j).optDouble("p"));
                }
            }
            found.put(e);
        }
        return ok().put("s", page(found, r));
    }

    /** Newest first, with the asker's name and avatar and the claiming expert's name. */
    static Object questList(Req r) throws Exception {
        if (r.user() == null) return AccountApi.notLoggedIn();
        List<JSONObject> list = new ArrayList<>();
        JSONArray qs = BackendData.list("questions");
        for (int i = 0; i < qs.length(); i++) {
            list.add(qs.getJSONObject(i));
        }
        list.sort((x, y) -> Long.compare(y.optLong("ts"), x.optLong("ts")));
        JSONArray s = new JSONArray();
        for (JSONObject q : list) {
            JSONObject asker = BackendData.userByUid(q.optString("ui"));
            JSONObject expert = BackendData.userByUid(q.optString("ei"));
            s.put(new JSONObject().put("qi", q.getString("qi")).put("ui", q.optInt("ui")).put("c", q.optString("c"))
                    .put("ts", q.optLong("ts")).put("m", q.optString("m")).put("s", q.optInt("s"))
                    .put("un", asker == null ? "" : asker.optString("n")).put("p", asker == null ? "" : asker.optString("hp"))
                    .put("en", expert == null ? "" : expert.optString("n")));
        }
        return ok().put("s", page(s, r));
    }

    static Object lock(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return AccountApi.notLoggedIn();
        JSONObject q = BackendData.find("questions", "qi", r.s("qi"));
        if (q == null) return err(1031, "内容已删除");
        if (q.optInt("s") != 0) {
            return q.optString("ei").equals(u.getString("uid")) ? ok() : err(1011, "问题已被抢答");
        }
        JSONObject asker = BackendData.userByUid(q.optString("ui"));
        q.put("s", 1).put("ei", u.get("uid"));
        BackendData.addGroup(new JSONObject().put("id", q.getLong("qi")).put("name", asker.optString("n"))
                .put("owner", asker.getString("ja")).put("type", 1)
                .put("members", new JSONArray().put(asker.getString("ja")).put(u.getString("ja"))));
        return ok();
    }

    static List<JSONObject> answers(JSONObject user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = BackendData.list("answers");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("uid").equals(user.getString("uid"))) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** With "t" and "c": adds one, or edits answer "ai"; with "ai" alone: deletes it. */
    static Object modelAnswer(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return AccountApi.notLoggedIn();
        JSONObject a = null;
        for (JSONObject x : answers(u)) {
            if (r.q.has("ai") && x.getString("ai").equals(r.s("ai"))) a = x;
        }
        if (r.q.has("ai") && a == null) return err(1031, "内容已删除");
        if (!r.q.has("t")) {
            JSONArray all = BackendData.list("answers");
            for (int i = 0; i < all.length(); i++) {
                if (all.get(i) == a) all.remove(i);
            }
            return ok();
        }
        if (a == null) {
            BackendData.list("answers").put(a = new JSONObject().put("ai", BackendData.newId()).put("uid", u.getString("uid")));
        }
        a.put("t", r.s("t")).put("c", r.s("c"));
        return ok().put("ai", a.get("ai"));
    }
}
