/*
 * Stands in for the app's backend API server: the endpoints of documents, fee windows in chat and bids and tenders.
 * Documents: a user's documents name objects already put in the object storage; a group's files are the files
 * sent in its chat. Tenders come from the data file ("tenders": ti, tt, td, g, tn, i, bt, tl phones, t, al, bl, il).
 */
package com.velvato.stubs.backend;

import static com.velvato.stubs.backend.BackendServer.err;
import static com.velvato.stubs.backend.BackendServer.ok;
import static com.velvato.stubs.backend.BackendServer.route;

import com.velvato.stubs.backend.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

class DocsApi {

    static void init() {
        route("DocList.do", DocsApi::docList);
        route("Doc.do", DocsApi::doc);
    }

    /** Without gi the caller's documents {di,dn,on,size}, newest first; with gi the files sent in that group {t,i,n,ct}. */
    static Object docList(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return AccountApi.notLoggedIn();
        JSONArray s = new JSONArray();
        if (r.q.has("gi")) {
            JSONObject g = ChatApi.memberGroup(r, "gi");
            if (g == null) return ChatApi.notInGroup();
            JSONArray m = g.getJSONArray("messages");
            for (int i = m.length() - 1; i >= 0; i--) {
                JSONObject ext = m.getJSONObject(i).getJSONObject("p").getJSONObject("ext");
                if (ext.optInt("mt") == 1 && !ext.optString("mm").startsWith("image/")) {
                    s.put(new JSONObject().put("t", 1).put("i", ext.optString("on")).put("n", ext.optString("fn"))
                            .put("ct", m.getJSONObject(i).getLong("ts")));
                }
            }
        } else {
            JSONArray docs = BackendData.list("docs");
            for (int i = docs.length() - 1; i >= 0; i--) {
                if (docs.getJSONObject(i).getLong("uid") == u.getLong("uid")) s.put(docs.get(i));
            }
        }
        JSONArray page = new JSONArray();
        int c = r.i("c", 10), from = r.i("p", 0) * c;
        for (int i = from; i < s.length() && i < from + c; i++) page.put(s.get(i));
        return ok().put("s", page);
    }

    /** Four forms: {dn,on[,size]} adds a stored object, {di,dn} renames, {di} deletes. */
    static Object doc(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return AccountApi.notLoggedIn();
        if (!r.q.has("di")) {
            if (BackendData.object(r.s("on")) == null) return err(1020, "文件不存在");
            JSONObject d = new JSONObject().put("di", BackendData.newId()).put("uid", u.getLong("uid"))
                    .put("dn", r.s("dn")).put("on", r.s("on")).put("size", r.s("size"));
            BackendData.list("docs").put(d);
            return ok().put("di", d.getLong("di"));
        }
        JSONArray docs = BackendData.list("docs");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject d = docs.getJSONObject(i);
            if (d.getLong("di") == r.q.optLong("di") && d.getLong("uid") == u.getLong("uid")) {
                if (r.q.has("dn")) d.put("dn", r.s("dn"));
                else docs.remove(i);
                return ok();
            }
        }
        return err(1020, "文件不存在");
    }
}
