/*
 * Stands in for the app's backend API server: the endpoints of documents, fee windows in chat and bids and tenders.
 * Fee windows: CommitPact.do records a case agency opened in a group; Coupon.do/SaveCoupon.do keep the expert's
 * voucher (t 2) and discount card (t 1) as last saved (sent as c, answered as ct).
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
        route("CommitPact.do", r -> {
            JSONObject g = ChatApi.memberGroup(r, "gi");
            if (g == null) return ChatApi.notInGroup();
            JSONObject p = new JSONObject().put("pi", BackendData.newId()).put("gi", g.get("id"))
                    .put("uid", r.user().get("uid")).put("pn", r.s("pn")).put("ct", System.currentTimeMillis());
            BackendData.list("pacts").put(p);
            return ok().put("pi", p.get("pi"));
        });
        route("Coupon.do", r -> {
            JSONObject u = r.user(), c = u == null ? null : couponForm(u, r.i("t", 0));
            return u == null ? AccountApi.notLoggedIn() : c == null ? ok() : new JSONObject(c.toString()).put("c", 1000);
        });
        route("SaveCoupon.do", r -> {
            JSONObject u = r.user();
            if (u == null) return AccountApi.notLoggedIn();
            JSONObject c = couponForm(u, r.i("t", 0));
            if (c == null) BackendData.list("couponForms").put(c = new JSONObject().put("uid", u.get("uid")).put("t", r.i("t", 0)));
            for (String k : new String[] {"n", "af", "ot", "ne"}) {
                if (r.q.has(k)) c.put(k, r.s(k));
            }
            c.put("ct", r.s("c")).put("et", r.q.optLong("et"));
            return ok();
        });
        route("TenderDetail.do", r -> {
            JSONObject t = BackendData.find("tenders", "ti", r.s("ti"));
            if (t == null) return err(1021, "标的不存在");
            JSONObject out = new JSONObject(t.toString()).put("c", 1000);
            for (String k : new String[] {"tl", "t", "al", "bl", "il"}) {
                if (!out.has(k)) out.put(k, new JSONArray());
            }
            return out;
        });
        route("BidList.do", DocsApi::bidList);
        route("BidDetail.do", r -> {
            JSONObject b = myBid(r);
            return b == null ? err(1022, "投标不存在") : new JSONObject(b.toString()).put("c", 1000);
        });
        route("Bid.do", DocsApi::bid);
        route("SendBid.do", r -> {
            JSONObject b = myBid(r);
            if (b == null) return err(1022, "投标不存在");
            if (closed(BackendData.find("tenders", "ti", b.getString("ti")))) return err(1023, "该标书已停止报价");
            b.put("s", 1).put("st", System.currentTimeMillis());
            return ok();
        });
    }

    /** The card (t 1 discount card, 2 voucher) the expert last saved, as Coupon.do answers it: ct, et, ne (n, af, ot). */
    static JSONObject couponForm(JSONObject u, int t) throws Exception {
        JSONArray forms = BackendData.list("couponForms");
        for (int i = 0; i < forms.length(); i++) {
            JSONObject c = forms.getJSONObject(i);
            if (c.getLong("uid") == u.getLong("uid") && c.getInt("t") == t) return c;
        }
        return null;
    }

    static boolean closed(JSONObject tender) {
        return tender == null || tender.optLong("bt") <= System.currentTimeMillis();
    }

    /** The tenders whose invited phones (tl) include the caller's, each with the caller's bid (bi, 0 for none; s 1 when sent). */
    static Object bidList(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return AccountApi.notLoggedIn();
        JSONArray s = new JSONArray(), tenders = BackendData.list("tenders");
        for (int i = 0; i < tenders.length(); i++) {
            JSONObject t = tenders.getJSONObject(i);
            if (!String.valueOf(t.optJSONArray("tl")).contains("\"" + u.getString("pn") + "\"")) continue;
            JSONObject item = new JSONObject().put("ti", t.get("ti")).put("tt", t.get("tt")).put("bt", t.get("bt")).put("bi", 0);
            JSONArray bids = BackendData.list("bids");
            for (int j = 0; j < bids.length(); j++) {
                JSONObject b = bids.getJSONObject(j);
                if (b.getString("ti").equals(t.getString("ti")) && b.getLong("uid") == u.getLong("uid")) {
                    item.put("bi", b.get("bi")).put("s", b.optInt("s"));
                }
            }
            s.put(item);
        }
        return ok().put("s", s);
    }

    /** Saves the caller's quote for an open tender (a new one, or the caller's bid bi): bn, cn, o, pp, pt, a. */
    static Object bid(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return AccountApi.notLoggedIn();
        if (closed(BackendData.find("tenders", "ti", r.s("ti")))) return err(1023, "该标书已停止报价");
        JSONObject b = r.q.has("bi") ? myBid(r) : new JSONObject().put("bi", BackendData.newId()).put("uid", u.get("uid"));
        if (b == null) return err(1022, "投标不存在");
        if (!r.q.has("bi")) BackendData.list("bids").put(b);
        for (String k : new String[] {"ti", "tt", "bn", "cn", "o", "pp", "pt"}) {
            b.put(k, r.s(k));
        }
        b.put("a", r.s("a"));
        return ok().put("bi", b.get("bi"));
    }

    static JSONObject myBid(Req r) throws Exception {
        JSONObject u = r.user(), b = BackendData.find("bids", "bi", r.s("bi"));
        return u != null && b != null && b.getLong("uid") == u.getLong("uid") ? b : null;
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
