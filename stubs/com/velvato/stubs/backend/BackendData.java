/*
 * Stands in for the app's backend API server: the data it keeps in memory (named lists of users,
 * groups, feedback, releases and whatever a data file brings, verification codes, chat sessions and
 * queues, stored objects). The data file named by -Dvelvato.backend.data is loaded once; codes sent
 * "by SMS" are appended to the file named by -Dvelvato.backend.sms.
 */
package com.velvato.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class BackendData {

    static final Map<String, Object> db = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, String> sessions = new HashMap<>();
    static final Map<String, String> sessionUser = new HashMap<>();
    static final Map<String, JSONArray> queues = new HashMap<>();
    static final Map<String, byte[]> objects = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static long lastId = 10000;

    static {
        String file = System.getProperty("velvato.backend.data");
        if (file != null) {
            try {
                load(new File(file));
            } catch (Exception e) {
                throw new IllegalStateException("data file " + file, e);
            }
        }
    }

    public static synchronized void load(File file) throws IOException, JSONException {
        load(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    /** Each key of data is a list: "users" and "groups" get ids and defaults, "releases" keep "file" as the download. */
    public static synchronized void load(JSONObject data) throws JSONException {
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = data.get(name);
            if (!(value instanceof JSONArray)) {
                db.put(name, value);
                continue;
            }
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                Object o = a.get(i);
                if ("users".equals(name)) {
                    addUser((JSONObject) o);
                } else if ("groups".equals(name)) {
                    addGroup((JSONObject) o);
                } else {
                    if ("releases".equals(name)) {
                        JSONObject r = (JSONObject) o;
                        objects.put(releaseKey(r.getString("v")), r.optString("file").getBytes(StandardCharsets.UTF_8));
                    }
                    list(name).put(o);
                }
            }
        }
    }

    public static synchronized JSONArray list(String name) {
        Object a = db.get(name);
        if (a == null) {
            db.put(name, a = new JSONArray());
        }
        return (JSONArray) a;
    }

    public static synchronized Object get(String name) {
        return db.get(name);
    }

    static synchronized long newId() {
        return ++lastId;
    }

    static String releaseKey(String version) {
        return "app/velvato-" + version + ".apk";
    }

    public static synchronized JSONObject addUser(JSONObject u) throws JSONException {
        if (u.has("uid")) {
            lastId = Math.max(lastId, u.getLong("uid"));
        } else {
            u.put("uid", newId());
        }
        if (!u.has("k")) u.put("k", UUID.randomUUID().toString().replace("-", ""));
        if (!u.has("ja")) u.put("ja", "e" + u.getLong("uid"));
        if (!u.has("t")) u.put("t", 1);
        if (!u.has("s")) u.put("s", 0);
        if (!u.has("p")) u.put("p", 0);
        if (!u.has("n")) u.put("n", "");
        list("users").put(u);
        return u;
    }

    static synchronized JSONObject find(String list, String key, String value) {
        JSONArray a = list(list);
        for (int i = 0; value != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value.equals(o.optString(key, null))) {
                return o;
            }
        }
        return null;
    }

    public static JSONObject userByPhone(String pn) {
        return find("users", "pn", pn);
    }

    public static JSONObject userByUid(String uid) {
        return find("users", "uid", uid);
    }

    public static JSONObject userByChatId(String ja) {
        return find("users", "ja", ja);
    }

    /** A group: id, name, owner (chat id), type, members (chat ids), messages (as sent). */
    public static synchronized JSONObject addGroup(JSONObject g) throws JSONException {
        if (g.has("id")) {
            lastId = Math.max(lastId, g.getLong("id"));
        } else {
            g.put("id", newId());
        }
        if (!g.has("members")) g.put("members", new JSONArray());
        if (!g.has("messages")) g.put("messages", new JSONArray());
        list("groups").put(g);
        return g;
    }

    public static JSONObject group(String id) {
        return find("groups", "id", id);
    }

    /** What an SMS gateway would send: a new code per phone, kept for lastCode and appended to the SMS file. */
    static synchronized String newCode(String pn, String ac, int voice) throws IOException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(pn, code);
        String file = System.getProperty("velvato.backend.sms");
        if (file != null) {
            try (Writer w = new FileWriter(file, true)) {
                w.write(ac + "\t" + pn + "\t" + code + "\t" + (voice == 1 ? "voice" : "sms") + "\n");
            }
        }
        return code;
    }

    public static synchronized String lastCode(String pn) {
        return codes.get(pn);
    }

    /** Queues a message object for the chat id; its next poll hands it over. */
    public static synchronized void queue(String chatId, JSONObject message) {
        JSONArray q = queues.get(chatId);
        if (q == null) {
            queues.put(chatId, q = new JSONArray());
        }
        q.put(message);
    }

    public static synchronized byte[] object(String key) {
        return objects.get(key);
    }

    public static synchronized void putObject(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }
}
