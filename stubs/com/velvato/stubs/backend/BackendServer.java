/*
 * Stands in for the app's backend API server: an HTTP server on 127.0.0.1 that routes on the path
 * alone ("X.do" by file name, other paths whole), answers HTTP 200 with {"c":1000,...} or
 * {"c":code,"d":text}, and stores/serves objects (PUT /oss/<key>, GET /oss/<key> or GET /<key>).
 * Usage: java com.velvato.stubs.backend.BackendServer [port, default 8080] [data file]
 */
package com.velvato.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    public interface Api {
        /** Returns a JSONObject to send, bytes to serve, or null for 404. */
        Object call(Req r) throws Exception;
    }

    static final Map<String, Api> routes = new HashMap<>();
    private static HttpServer server;

    static {
        route("/oss", r -> {
            if ("PUT".equals(r.method)) {
                BackendData.putObject(r.key, r.body);
                return ok();
            }
            return BackendData.object(r.key);
        });
        AccountApi.init();
        ChatApi.init();
        ContactsApi.init();
        ExpertApi.init();
        QuestionApi.init();
        DocsApi.init();
        WalletApi.init();
        CircleApi.init();
    }

    public static void route(String name, Api api) {
        routes.put(name, api);
    }

    public static synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("c", 1000);
    }

    public static JSONObject err(int c, String d) throws JSONException {
        return new JSONObject().put("c", c).put("d", d);
    }

    static void handle(HttpExchange x) throws IOException {
        Object res;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(x);
            Api api = routes.get(r.name);
            synchronized (BackendData.class) {
                res = api != null ? api.call(r) : BackendData.object(r.key);
            }
            if (res == null && r.path.endsWith(".do")) {
                res = err(9999, "没有这个接口: " + r.path);
            }
            if (res instanceof byte[]) {
                type = contentType(r.key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                res = err(9999, String.valueOf(e));
            } catch (JSONException e1) {
                res = null;
            }
        }
        byte[] out = res == null ? new byte[0]
                : res instanceof byte[] ? (byte[]) res : res.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(res == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** One request: its parameters (query string and JSON or form body merged in q) and its MAC header. */
    public static class Req {
        private static final Pattern AUTH = Pattern.compile("(\\w+)=\"([^\"]*)\"");

        public final String method, path, name, key, host, file;
        public final byte[] body;
        public final JSONObject q = new JSONObject();
        public final Map<String, String> auth = new HashMap<>();

        Req(HttpExchange x) throws IOException, JSONException {
            method = x.getRequestMethod();
            path = x.getRequestURI().getPath();
            String query = x.getRequestURI().getRawQuery();
            file = x.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
            key = path.startsWith("/oss/") ? path.substring(5) : path.substring(1);
            name = path.endsWith(".do") ? path.substring(path.lastIndexOf('/') + 1)
                    : path.startsWith("/oss/") ? "/oss" : path;
            host = x.getRequestHeaders().getFirst("Host");
            String a = x.getRequestHeaders().getFirst("Authorization");
            if (a != null) {
                for (Matcher m = AUTH.matcher(a); m.find(); ) {
                    auth.put(m.group(1), m.group(2));
                }
            }
            InputStream in = x.getRequestBody();
            if ("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            body = buf.toByteArray();
            form(query);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if ("POST".equals(method) && text.startsWith("{")) {
                JSONObject j = new JSONObject(text);
                for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                    String k = it.next();
                    q.put(k, j.get(k));
                }
            } else if ("POST".equals(method)) {
                form(text);
            }
        }

        private void form(String s) throws IOException, JSONException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }

        /** A parameter as text ("" when absent); numbers sent as numbers read the same. */
        public String s(String k) {
            return q.optString(k);
        }

        /** A parameter as a number, whether sent as a number or a numeric string. */
        public int i(String k, int def) {
            return q.optInt(k, def);
        }

        /** The calling user, named by the id in the MAC header (uid, or the phone at login). */
        public JSONObject user() {
            String id = auth.get("id");
            JSONObject u = BackendData.userByUid(id);
            return u != null ? u : BackendData.userByPhone(id);
        }

        /** Whether the MAC header was made with this key over id+ts+nonce+method+host+path?query. */
        public boolean signedWith(String k) throws Exception {
            if (k == null || k.isEmpty() || !auth.containsKey("mac")) return false;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String msg = auth.get("id") + auth.get("ts") + auth.get("nonce") + method + host + file;
            return Base64.getEncoder().encodeToString(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8))).equals(auth.get("mac"));
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1) {
            BackendData.load(new File(args[1]));
        }
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
