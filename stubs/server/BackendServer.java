// Stand-in for the collar vendor's backend, for local runs and tests. Not the product.
// BackendServer: an in-process HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 and a free
// port, answering the app's calls as notes/api.md describes, from the in-memory Store. Its image
// links point to a second, HTTPS server beside it (the app puts "https:" in front of them), with
// the self-signed key in data/stand-in.p12, a certificate the JVM is made to trust.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    private static HttpServer server;
    private static String baseUrl;
    private static String imageHost;
    private static Store store = new Store();

    private BackendServer() {
    }

    /**
     * Starts the server once (127.0.0.1, free port, daemon threads), and the HTTPS one for its
     * image links; returns http://127.0.0.1:PORT.
     */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(pool);
            HttpHandler handler = new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            };
            s.createContext("/", handler);
            HttpsServer images = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            images.setHttpsConfigurator(new HttpsConfigurator(trustOwnKey()));
            images.setExecutor(pool);
            images.createContext("/images/", handler);
            images.start();
            s.start();
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
            imageHost = "//127.0.0.1:" + images.getAddress().getPort();
            return baseUrl;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
    }

    /**
     * TLS with the key in data/stand-in.p12 (self-signed, for IP 127.0.0.1), whose certificate it
     * also makes the only one the JVM's HTTPS connections trust.
     */
    private static SSLContext trustOwnKey() throws IOException, GeneralSecurityException {
        char[] password = "stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(BackendServer.class.getResourceAsStream("/server/data/stand-in.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }

    /** Loads a seed into the store (see data/demo-seed.json for the format). */
    public static synchronized void seed(JSONObject seed) {
        store.seed(seed);
    }

    /** Loads a seed from a class path resource, e.g. "/server/data/demo-seed.json". */
    public static void seedResource(String resourcePath) {
        InputStream in = BackendServer.class.getResourceAsStream(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("no resource " + resourcePath);
        }
        try {
            seed(new JSONObject(new String(Store.readAll(in), "UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed " + resourcePath + ": " + e.getMessage());
        }
    }

    /** Empties the store. */
    public static synchronized void reset() {
        store = new Store();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, path segments, query values, headers, body, and the caller. */
    static final class Call {
        String method;
        String path;
        String[] seg;
        Map<String, List<String>> query = new HashMap<String, List<String>>();
        HttpExchange ex;
        byte[] body;
        JSONObject user;

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qAll(String key) {
            List<String> out = new ArrayList<String>();
            List<String> v = query.get(key);
            if (v != null) {
                for (String s : v) {
                    for (String part : s.split(",")) {
                        if (part.trim().length() > 0) {
                            out.add(part.trim());
                        }
                    }
                }
            }
            return out;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JSONObject json() {
            if (body == null || body.length == 0) {
                return new JSONObject();
            }
            try {
                return new JSONObject(new String(body, "UTF-8"));
            } catch (Exception e) {
                throw new HttpError(400, "The request body must be a JSON object");
            }
        }

        boolean is(String m, String pattern) {
            if (!method.equals(m) && !"*".equals(m)) {
                return false;
            }
            String[] p = pattern.substring(1).split("/");
            if (p.length != seg.length) {
                return false;
            }
            for (int i = 0; i < p.length; i++) {
                if (!p[i].startsWith("{") && !p[i].equals(seg[i])) {
                    return false;
                }
            }
            return true;
        }

        int intSeg(int i) {
            try {
                return Integer.parseInt(seg[i]);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Bad id '" + seg[i] + "'");
            }
        }

        int intQ(String key) {
            String v = q(key);
            if (v == null) {
                throw new HttpError(400, "Missing parameter " + key);
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Bad number for " + key + ": " + v);
            }
        }
    }

    static final class Answer {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Call c = new Call();
            c.ex = ex;
            c.method = ex.getRequestMethod().toUpperCase(Locale.US);
            String path = ex.getRequestURI().getRawPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            c.path = path;
            c.seg = path.length() <= 1 ? new String[0] : path.substring(1).split("/");
            for (int i = 0; i < c.seg.length; i++) {
                c.seg[i] = decode(c.seg[i]);
            }
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    List<String> list = c.query.get(k);
                    if (list == null) {
                        list = new ArrayList<String>();
                        c.query.put(k, list);
                    }
                    list.add(v);
                }
            }
            c.body = Store.readAll(ex.getRequestBody());
            synchronized (BackendServer.class) {
                a = route(c);
            }
        } catch (HttpError e) {
            a = error(e.status, e.getMessage());
        } catch (IllegalArgumentException e) {
            a = error(400, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            a = error(500, "Stand-in server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        byte[] out = a.bytes == null ? new byte[0] : a.bytes;
        ex.sendResponseHeaders(a.status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Answer json(Object o) {
        Answer a = new Answer();
        try {
            a.bytes = o.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    static Answer success() {
        JSONObject o = new JSONObject();
        Store.put(o, "success", true);
        return json(o);
    }

    static Answer error(int status, String text) {
        JSONObject o = new JSONObject();
        Store.put(o, "message", text == null ? "Error" : text);
        Store.put(o, "reason", text == null ? "Error" : text);
        Answer a = json(o);
        a.status = status;
        return a;
    }

    static JSONArray array(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            out.put(Store.publicView(o));
        }
        return out;
    }

    /** Request dates: yyyy-MM-dd'T'HH:mm:ss.SSSZ (or epoch ms). */
    static long date(Call c, String key, Long fallback) {
        String v = c.q(key);
        if (v == null || v.trim().isEmpty()) {
            if (fallback != null) {
                return fallback.longValue();
            }
            throw new HttpError(400, "Missing parameter " + key);
        }
        v = v.trim().replace(' ', '+');
        if (v.matches("\\d+")) {
            return Long.parseLong(v);
        }
        // Dates come in the documented form (notes/api.md 0.6), in plain ASCII digits.
        if (!v.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}")) {
            throw new HttpError(400, "Bad date for " + key + ": " + v);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(v).getTime();
        } catch (ParseException e) {
            throw new HttpError(400, "Bad date for " + key + ": " + v);
        }
    }

    private static String imageHost() {
        return imageHost;
    }

    // ---------------------------------------------------------------- routing

    private static void auth(Call c) {
        String token = c.header("X-Auth-Token");
        Integer uid = token == null ? null : store.tokens.get(token.trim());
        // The app turns push off after its logout, with the token that logout ended: that one call is accepted.
        if (uid == null && token != null && c.is("POST", "/notifications/android/register")) {
            uid = store.loggedOut.remove(token.trim());
        }
        if (uid == null || store.users.get(uid) == null) {
            throw new HttpError(401, token == null || token.trim().isEmpty()
                    ? "Missing authentication token, please log in" : "Invalid or expired token, please log in again");
        }
        c.user = store.users.get(uid);
    }

    private static JSONObject pet(Call c, int petId) {
        JSONObject p = store.pets.get(petId);
        if (p == null || p.optInt("_owner") != c.user.optInt("id") || p.optInt("_status") != Store.ACTIVE) {
            throw new HttpError(404, "Pet " + petId + " not found");
        }
        return p;
    }

    private static Answer route(Call c) {
        // ---- no token needed
        if (c.is("POST", "/auth/login")) {
            return login(c);
        }
        if (c.is("POST", "/provision/OWNER")) {
            return signUp(c);
        }
        if (c.is("POST", "/auth/forgot-password")) {
            String email = c.json().optString("username").trim();
            if (email.isEmpty() || store.userByEmail(email) == null) {
                throw new HttpError(404, "No account found for this email");
            }
            JSONObject o = new JSONObject();
            Store.put(o, "success", true);
            Store.put(o, "message", "Password reset instructions were sent to " + email);
            return json(o);
        }
        if (c.is("GET", "/settings/locale")) {
            return json(Store.resource("locale-settings.json").optJSONObject("data"));
        }
        if (c.is("GET", "/static/countries")) {
            JSONArray countries = Store.resource("countries.json").optJSONArray("data");
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.optJSONObject(i);
                Store.put(country, "flagImageURL", baseUrl + "/static/flags/" + country.optString("isoCode") + ".png");
            }
            return json(countries);
        }
        if (c.is("GET", "/static/flags/{file}")) {
            return flag(c.seg[2].replace(".png", ""));
        }
        if (c.is("GET", "/static/pet/breeds")) {
            String type = c.q("petType");
            JSONArray list = type == null ? null : Store.resource("breeds.json").optJSONArray(type);
            if (list == null) {
                throw new HttpError(400, "Unknown pet type " + type);
            }
            return json(list);
        }
        if (c.is("GET", "/images/pets/{id}/{file}")) {
            byte[] img = store.images.get(c.path);
            if (img == null) {
                throw new HttpError(404, "No such image");
            }
            Answer a = new Answer();
            a.bytes = img;
            a.type = img.length > 3 && img[0] == (byte) 0x89 && img[1] == 'P' ? "image/png" : "image/jpeg";
            return a;
        }

        // ---- everything else needs X-Auth-Token
        auth(c);
        int uid = c.user.optInt("id");
        long now = System.currentTimeMillis();

        if (c.seg.length == 2 && c.seg[0].equals("auth") && c.seg[1].equals("logout")) {
            store.loggedOut.put(c.header("X-Auth-Token").trim(), store.tokens.remove(c.header("X-Auth-Token").trim()));
            return success();
        }
        if (c.is("POST", "/auth/change-password")) {
            String pw = c.json().optString("password");
            if (pw.isEmpty()) {
                throw new HttpError(400, "The new password must not be empty");
            }
            Store.put(c.user, "_password", pw);
            return success();
        }
        if (c.is("PUT", "/auth/change-locale")) {
            String locale = c.json().optString("locale").trim();
            if (locale.length() < 2) {
                throw new HttpError(400, "Missing locale");
            }
            Store.put(c.user, "locale", locale);
            return success();
        }
        if (c.is("GET", "/static/pet/events-meta")) {
            return json(store.eventsMeta());
        }

        // ---- pets
        if (c.is("GET", "/my/pets")) {
            return json(array(petList(uid)));
        }
        if (c.is("POST", "/my/pets")) {
            JSONObject body = c.json();
            if (body.optString("name").trim().isEmpty()) {
                throw new HttpError(400, "The pet needs a name");
            }
            body.remove("id");
            JSONObject p = store.savePet(null, body, uid, zone(c));
            return json(Store.publicView(p));
        }
        if (c.is("GET", "/my/pets/{id}")) {
            return json(Store.publicView(pet(c, c.intSeg(2))));
        }
        if (c.is("PUT", "/my/pets/{id}")) {
            JSONObject p = pet(c, c.intSeg(2));
            store.savePet(p, c.json(), uid, zone(c));
            return json(Store.publicView(p));
        }
        if (c.is("PUT", "/my/pets/{id}/status/{status}")) {
            JSONObject p = pet(c, c.intSeg(2));
            int status = c.intSeg(4);
            Store.put(p, "_status", status);
            if (status != Store.ACTIVE) {
                for (JSONObject col : store.collars) {
                    if (col.optInt("petId") == p.optInt("id")) {
                        Store.put(col, "petId", 0);
                    }
                }
            }
            return success();
        }
        if (c.is("GET", "/my/pets/{id}/reports/health")) {
            JSONObject p = pet(c, c.intSeg(2));
            long end = date(c, "endDate", Long.valueOf(now));
            long start = date(c, "fromDate", Long.valueOf(end - 30 * Vitals.DAY));
            Answer a = new Answer();
            a.type = "application/pdf";
            a.bytes = HealthReport.build(store, p, start, end);
            return a;
        }
        if ((c.is("POST", "/images/pets/{id}") || c.is("PUT", "/images/pets/{id}"))) {
            return uploadPhoto(c);
        }
        if (c.is("DELETE", "/images/pets/{id}")) {
            JSONObject p = pet(c, c.intSeg(2));
            dropImage(p);
            Store.put(p, "imageurl", JSONObject.NULL);
            return json(new JSONObject());
        }

        // ---- collars
        if (c.is("GET", "/my/collars")) {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject col : store.collars) {
                if (col.optInt("_owner") == uid) {
                    mine.add(col);
                }
            }
            return json(array(mine));
        }
        if (c.is("POST", "/my/collar-activation")) {
            String uuid = c.json().optString("collarUUID").trim();
            if (uuid.isEmpty()) {
                throw new HttpError(400, "Missing collar id");
            }
            JSONObject col = store.collarByUuid(uuid);
            if (col != null && col.optInt("_owner") != uid) {
                throw new HttpError(409, "This collar is already activated by another account");
            }
            if (col == null) {
                store.newCollar(uuid, uid, now);
            }
            return success();
        }
        if (c.is("POST", "/my/pets/{id}/collars")) {
            JSONObject p = pet(c, c.intSeg(2));
            String uuid = c.json().optString("UUID").trim();
            JSONObject col = store.collarByUuid(uuid);
            if (col == null || col.optInt("_owner") != uid) {
                throw new HttpError(404, "Collar '" + uuid + "' is not activated on this account");
            }
            for (JSONObject other : store.collars) {
                if (other.optInt("petId") == p.optInt("id")) {
                    Store.put(other, "petId", 0);
                }
            }
            Store.put(col, "petId", p.optInt("id"));
            return json(new JSONObject());
        }
        if (c.is("DELETE", "/my/pets/{id}/collars/{uuid}")) {
            JSONObject p = pet(c, c.intSeg(2));
            JSONObject col = store.collarByUuid(c.seg[4]);
            if (col == null || col.optInt("_owner") != uid || col.optInt("petId") != p.optInt("id")) {
                throw new HttpError(404, "This collar is not assigned to " + p.optString("name"));
            }
            Store.put(col, "petId", 0);
            return json(new JSONObject());
        }
        if (c.is("PUT", "/collars/{uuid}")) {
            JSONObject col = store.collarByUuid(c.seg[1]);
            if (col == null || col.optInt("_owner") != uid) {
                throw new HttpError(404, "Collar not found");
            }
            JSONObject body = c.json();
            if (!body.has("mode")) {
                throw new HttpError(400, "Missing mode");
            }
            Store.put(col, "requiredMode", body.optInt("mode"));
            return json(new JSONObject());
        }

        // ---- vets
        if (c.is("GET", "/my/veterinarians")) {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject v : store.vets) {
                if (v.optInt("_owner") == uid) {
                    mine.add(0, v);
                }
            }
            return json(array(mine));
        }
        if (c.is("POST", "/my/veterinarians")) {
            JSONObject v = new JSONObject();
            Store.put(v, "id", store.newId());
            Store.put(v, "_owner", uid);
            saveVet(v, c.json());
            store.vets.add(v);
            return json(Store.publicView(v));
        }
        if (c.is("PUT", "/my/veterinarians/{id}")) {
            JSONObject v = Store.byId(store.vets, c.intSeg(2));
            if (v == null || v.optInt("_owner") != uid) {
                throw new HttpError(404, "Veterinarian not found");
            }
            saveVet(v, c.json());
            return json(Store.publicView(v));
        }

        // ---- goals
        if (c.is("GET", "/goal/{petId}")) {
            pet(c, c.intSeg(1));
            return json(array(store.ofPet(store.goals, c.intSeg(1))));
        }
        if (c.is("POST", "/goal") || c.is("PUT", "/goal")) {
            JSONObject body = c.json();
            JSONObject p = pet(c, body.optInt("petId"));
            int target = body.optInt("target", -1);
            if (target < 0) {
                throw new HttpError(400, "Missing goal target");
            }
            JSONObject g = body.has("id") ? Store.byId(store.goals, body.optInt("id")) : null;
            if (g == null && body.has("type")) {
                String type = "activity".equals(body.optString("type")) ? "activity" : "calories";
                for (JSONObject old : store.ofPet(store.goals, p.optInt("id"))) {
                    if (old.optString("type").equals(type)) {
                        g = old;
                    }
                }
                if (g == null) {
                    g = store.newGoal(p.optInt("id"), type, target);
                }
            }
            if (g == null || g.optInt("petId") != p.optInt("id")) {
                throw new HttpError(404, "Goal not found");
            }
            Store.put(g, "target", target);
            return json(Store.publicView(g));
        }
        if (c.is("DELETE", "/goal")) {
            JSONObject body = c.json();
            int id = body.has("id") ? body.optInt("id") : c.intQ("id");
            JSONObject g = Store.byId(store.goals, id);
            if (g == null) {
                throw new HttpError(404, "Goal not found");
            }
            pet(c, g.optInt("petId"));
            store.goals.remove(g);
            return json(new JSONObject());
        }

        // ---- dashboard data
        if (c.is("GET", "/pet/data")) {
            return petData(c, pet(c, c.intQ("petId")));
        }

        // ---- alerts and thresholds
        if (c.is("GET", "/alerts/pet")) {
            JSONObject p = pet(c, c.intQ("petID"));
            return json(page(c, store.alerts, p, "created"));
        }
        if (c.is("PUT", "/alerts/pet/{petId}")) {
            setStatus(c, store.alerts, pet(c, c.intSeg(2)), "alert");
            return success();
        }
        if (c.is("GET", "/alerts/thresholds/pets/{petId}")) {
            return json(store.thresholdsOf(pet(c, c.intSeg(3))));
        }
        if (c.is("POST", "/alerts/thresholds/pets/{petId}")) {
            return updateThresholds(c, pet(c, c.intSeg(3)));
        }
        if (c.is("PUT", "/alerts/thresholds/reset/pets/{petId}/type/{family}")) {
            JSONObject p = pet(c, c.intSeg(4));
            String family = c.seg[6];
            JSONArray current = store.thresholdsOf(p);
            JSONArray defaults = store.defaultThresholds(p.optString("pettype"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < defaults.length(); i++) {
                JSONObject d = defaults.optJSONObject(i);
                if (d.optString("type").equals(family)) {
                    for (int j = 0; j < current.length(); j++) {
                        if (current.optJSONObject(j).optInt("thresholdid") == d.optInt("thresholdid")) {
                            Store.put(current, j, d);
                        }
                    }
                    out.put(d);
                }
            }
            if (out.length() == 0) {
                throw new HttpError(400, "Unknown threshold type " + family);
            }
            return json(out);
        }

        // ---- events
        if (c.is("GET", "/events/pet")) {
            JSONObject p = pet(c, c.intQ("petID"));
            return json(page(c, store.events, p, "time"));
        }
        if (c.is("POST", "/events/pet")) {
            JSONObject body = c.json();
            JSONObject p = pet(c, body.optInt("petId"));
            if (!body.has("time")) {
                throw new HttpError(400, "Missing event time");
            }
            body.remove("id");
            JSONObject e = store.newEvent(p.optInt("id"), body, body.optLong("time"));
            return json(Store.publicView(e));
        }
        if (c.is("PUT", "/events/pet/{petId}")) {
            setStatus(c, store.events, pet(c, c.intSeg(2)), "event");
            return success();
        }
        if (c.is("PUT", "/events/{eventId}/pet/{petId}")) {
            JSONObject p = pet(c, c.intSeg(3));
            JSONObject e = Store.byId(store.events, c.intSeg(1));
            if (e == null || e.optInt("petId") != p.optInt("id") || e.optInt("status") == Store.DELETED) {
                throw new HttpError(404, "Event not found");
            }
            JSONObject body = c.json();
            if (body.has("notes")) {
                Store.put(e, "notes", body.optString("notes"));
            }
            if (body.has("time")) {
                Store.put(e, "time", body.optLong("time"));
            }
            if (body.has("value")) {
                Store.put(e, "value", body.optString("value"));
            }
            return json(Store.publicView(e));
        }
        if (c.is("GET", "/events/smart-list/pet/{petId}")) {
            return json(smartList(c, pet(c, c.intSeg(3))));
        }

        // ---- reminders
        if (c.is("GET", "/reminders/pet/{petId}")) {
            JSONObject p = pet(c, c.intSeg(2));
            return json(array(active(store.ofPet(store.reminders, p.optInt("id")))));
        }
        if (c.is("POST", "/reminders/pet")) {
            JSONObject body = c.json();
            JSONObject p = pet(c, body.optInt("petId"));
            checkReminder(body);
            body.remove("id");
            return json(Store.publicView(store.newReminder(p.optInt("id"), uid, body, body.optLong("time"), now)));
        }
        if (c.is("PUT", "/reminders/pet/{petId}/{id}")) {
            JSONObject p = pet(c, c.intSeg(2));
            JSONObject r = Store.byId(store.reminders, c.intSeg(3));
            if (r == null || r.optInt("petId") != p.optInt("id") || r.optInt("status") != Store.ACTIVE) {
                throw new HttpError(404, "Reminder not found");
            }
            JSONObject body = c.json();
            checkReminder(body);
            Store.put(r, "name", body.optString("name"));
            Store.put(r, "frequency", body.optString("frequency", r.optString("frequency")));
            Store.put(r, "alert", body.optInt("alert", r.optInt("alert")));
            Store.put(r, "time", body.optLong("time"));
            return json(Store.publicView(r));
        }
        if (c.is("DELETE", "/reminders/pet/{petId}")) {
            JSONObject p = pet(c, c.intSeg(2));
            List<String> ids = c.qAll("ids");
            if (ids.isEmpty()) {
                throw new HttpError(400, "Missing ids");
            }
            for (String id : ids) {
                JSONObject r = Store.byId(store.reminders, Integer.parseInt(id));
                if (r == null || r.optInt("petId") != p.optInt("id")) {
                    throw new HttpError(404, "Reminder " + id + " not found");
                }
                Store.put(r, "status", Store.DELETED);
            }
            return success();
        }

        // ---- insights
        if (c.is("GET", "/insights")) {
            JSONObject p = pet(c, c.intQ("petID"));
            return json(page(c, store.insights, p, "created"));
        }
        if (c.is("GET", "/insight")) {
            JSONObject in = Store.byId(store.insights, c.intQ("id"));
            if (in == null) {
                throw new HttpError(404, "Insight not found");
            }
            pet(c, in.optInt("petId"));
            return json(Store.publicView(in));
        }
        if (c.is("PUT", "/insights/helpful")) {
            JSONObject p = pet(c, c.intQ("petID"));
            JSONObject in = Store.byId(store.insights, c.intQ("insightID"));
            if (in == null || in.optInt("petId") != p.optInt("id")) {
                throw new HttpError(404, "Insight not found");
            }
            String helpful = c.q("wasThisHelpful");
            if (!"true".equals(helpful) && !"false".equals(helpful)) {
                throw new HttpError(400, "wasThisHelpful must be true or false");
            }
            Store.put(in, "isHelpful", "true".equals(helpful) ? 1 : 0);
            return success();
        }
        if (c.is("PUT", "/insights/archive")) {
            setInsights(c, Store.ARCHIVED);
            return success();
        }
        if (c.is("DELETE", "/insights")) {
            setInsights(c, Store.DELETED);
            return success();
        }

        // ---- support and notifications
        if (c.is("POST", "/support")) {
            JSONObject body = c.json();
            if (body.optString("body").trim().isEmpty()) {
                throw new HttpError(400, "The message must not be empty");
            }
            JSONObject t = new JSONObject();
            Store.put(t, "id", store.newId());
            Store.put(t, "_owner", uid);
            Store.put(t, "subject", body.optString("subject"));
            Store.put(t, "body", body.optString("body"));
            Store.put(t, "inquiryType", body.optString("inquiryType"));
            Store.put(t, "replyTo", body.optString("replyTo", c.user.optString("email")));
            Store.put(t, "from", body.optString("from", c.user.optString("fullname")));
            Store.put(t, "created", now);
            store.tickets.add(t);
            JSONObject o = new JSONObject();
            Store.put(o, "success", true);
            Store.put(o, "id", t.optInt("id"));
            return json(o);
        }
        if (c.is("POST", "/notifications/android/register")) {
            JSONObject body = c.json();
            Store.put(c.user, "_receiveNotification", body.optInt("receiveNotification", 1));
            Store.put(c.user, "_registrationId", body.optString("registrationId"));
            return success();
        }
        if (c.is("PUT", "/notifications/weekly/{on}") || c.is("PUT", "/notifications/insights/{on}")) {
            String on = c.seg[2];
            if (!"true".equals(on) && !"false".equals(on)) {
                throw new HttpError(400, "Expected true or false");
            }
            Store.put(c.user, c.seg[1].equals("weekly") ? "weeklyNotificationOn" : "insightsNotification", "true".equals(on));
            return success();
        }
        throw new HttpError(404, "No such endpoint: " + c.method + " " + c.path);
    }

    // ---------------------------------------------------------------- handlers

    private static Answer login(Call c) {
        JSONObject body = c.json();
        JSONObject user = store.userByEmail(body.optString("username"));
        if (user == null || !user.optString("_password").equals(body.optString("password"))) {
            throw new HttpError(401, "Wrong email or password");
        }
        JSONObject o = new JSONObject();
        Store.put(o, "token", store.login(user));
        Store.put(o, "shadow", false);
        Store.put(o, "account", Store.account(user));
        return json(o);
    }

    private static Answer signUp(Call c) {
        JSONObject body = c.json();
        String email = body.optString("email").trim();
        if (body.optString("fullname").trim().isEmpty() || !email.contains("@") || body.optString("password").isEmpty()) {
            throw new HttpError(400, "Full name, a valid email and a password are required");
        }
        if (store.userByEmail(email) != null) {
            throw new HttpError(409, "An account with this email already exists");
        }
        JSONObject src = Store.copy(body);
        src.remove("authorities");
        src.remove("id");
        JSONObject u = store.addUser(src, null);
        JSONObject o = new JSONObject();
        Store.put(o, "success", true);
        Store.put(o, "id", u.optInt("id"));
        return json(o);
    }

    private static TimeZone zone(Call c) {
        String tz = c.header("timezone");
        return TimeZone.getTimeZone(tz == null || tz.trim().isEmpty() ? "UTC" : tz.trim());
    }

    private static List<JSONObject> petList(int uid) {
        List<JSONObject> list = store.petsOf(uid);
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.valueOf(a.optLong("created")).compareTo(Long.valueOf(b.optLong("created")));
            }
        });
        return list;
    }

    private static void saveVet(JSONObject v, JSONObject body) {
        String[] keys = {"fullname", "clinic", "email", "suffix", "phone", "fax"};
        for (String k : keys) {
            if (body.has(k) && !body.isNull(k)) {
                Store.put(v, k, body.optString(k));
            } else if (!v.has(k)) {
                Store.put(v, k, "");
            }
        }
    }

    private static List<JSONObject> active(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list) {
            if (o.optInt("status") == Store.ACTIVE) {
                out.add(o);
            }
        }
        return out;
    }

    private static void newestFirst(List<JSONObject> list, final String timeKey) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.valueOf(b.optLong(timeKey)).compareTo(Long.valueOf(a.optLong(timeKey)));
            }
        });
    }

    /** ACTIVE items of the pet, newest first, strictly older than "from", at most "size". */
    private static JSONArray page(Call c, List<JSONObject> all, JSONObject p, String timeKey) {
        long from = date(c, "from", Long.valueOf(Long.MAX_VALUE));
        int size = c.q("size") == null ? 20 : c.intQ("size");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : active(store.ofPet(all, p.optInt("id")))) {
            if (o.optLong(timeKey) < from) {
                list.add(o);
            }
        }
        newestFirst(list, timeKey);
        return array(list.subList(0, Math.min(Math.max(size, 0), list.size())));
    }

    private static int statusCode(Call c) {
        String s = c.q("status");
        if ("ARCHIVED".equals(s)) {
            return Store.ARCHIVED;
        }
        if ("DELETED".equals(s)) {
            return Store.DELETED;
        }
        if ("ACTIVE".equals(s)) {
            return Store.ACTIVE;
        }
        throw new HttpError(400, "status must be ACTIVE, ARCHIVED or DELETED");
    }

    private static void setStatus(Call c, List<JSONObject> all, JSONObject p, String what) {
        int status = statusCode(c);
        List<String> ids = c.qAll("ids");
        if (ids.isEmpty()) {
            throw new HttpError(400, "Missing ids");
        }
        for (String id : ids) {
            JSONObject o;
            try {
                o = Store.byId(all, Integer.parseInt(id));
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Bad id " + id);
            }
            if (o == null || o.optInt("petId") != p.optInt("id")) {
                throw new HttpError(404, "No " + what + " " + id + " for this pet");
            }
            Store.put(o, "status", status);
        }
    }

    private static void setInsights(Call c, int status) {
        JSONObject p = pet(c, c.intQ("petID"));
        List<String> ids = c.qAll("ids");
        if (ids.isEmpty()) {
            throw new HttpError(400, "Missing ids");
        }
        for (String id : ids) {
            JSONObject in = Store.byId(store.insights, Integer.parseInt(id));
            if (in == null || in.optInt("petId") != p.optInt("id")) {
                throw new HttpError(404, "Insight " + id + " not found");
            }
            Store.put(in, "status", status);
        }
    }

    private static void checkReminder(JSONObject body) {
        List<String> names = Arrays.asList("food_time", "medicine_time", "anti_flea", "grooming", "vet_appointment",
                "vaccination", "walking_time");
        if (!names.contains(body.optString("name"))) {
            throw new HttpError(400, "Unknown reminder name '" + body.optString("name") + "'");
        }
        if (!body.has("time")) {
            throw new HttpError(400, "Missing reminder time");
        }
    }

    private static Answer updateThresholds(Call c, JSONObject p) {
        JSONArray current = store.thresholdsOf(p);
        JSONArray given = c.json().optJSONArray("thresholds");
        if (given == null) {
            throw new HttpError(400, "Missing thresholds");
        }
        // Check every entry first, so a refused call changes nothing.
        JSONObject[] targets = new JSONObject[given.length()];
        double[] values = new double[given.length()];
        for (int i = 0; i < given.length(); i++) {
            JSONObject g = given.optJSONObject(i);
            if (g == null) {
                throw new HttpError(400, "Bad threshold entry");
            }
            for (int j = 0; j < current.length(); j++) {
                if (current.optJSONObject(j).optInt("thresholdid") == g.optInt("id")) {
                    targets[i] = current.optJSONObject(j);
                }
            }
            JSONObject t = targets[i];
            if (t == null) {
                throw new HttpError(404, "No threshold " + g.optInt("id") + " for this pet");
            }
            values[i] = t.optDouble("value");
            // Minval and maxval both 0 mark a threshold with no editable value: the sent one is ignored.
            if (g.has("value") && (t.optDouble("minval") != 0 || t.optDouble("maxval") != 0)) {
                try {
                    values[i] = Double.parseDouble(g.optString("value").trim().replace(',', '.'));
                } catch (NumberFormatException e) {
                    throw new HttpError(400, "Bad threshold value " + g.optString("value"));
                }
                if (values[i] < t.optDouble("minval") || values[i] > t.optDouble("maxval")) {
                    throw new HttpError(400, t.optString("name") + " must be between " + t.optInt("minval") + " and " + t.optInt("maxval"));
                }
            }
        }
        for (int i = 0; i < given.length(); i++) {
            JSONObject g = given.optJSONObject(i);
            JSONObject t = targets[i];
            if (g.has("status")) {
                Store.put(t, "status", g.optInt("status") == Store.ACTIVE ? Store.ACTIVE : 8);
            }
            if ("Integer".equals(t.optString("datatype"))) {
                Store.put(t, "value", (int) Math.round(values[i]));
            } else {
                Store.put(t, "value", values[i]);
            }
        }
        return success();
    }

    private static JSONArray smartList(Call c, JSONObject p) {
        int size = c.q("size") == null ? 3 : c.intQ("size");
        final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
        List<JSONObject> mine = store.ofPet(store.events, p.optInt("id"));
        newestFirst(mine, "time");
        for (JSONObject e : mine) {
            if (e.optInt("status") != Store.DELETED) {
                Integer n = count.get(e.optString("event"));
                count.put(e.optString("event"), n == null ? 1 : n + 1);
            }
        }
        List<String> names = new ArrayList<String>(count.keySet());
        Collections.sort(names, new Comparator<String>() {
            public int compare(String a, String b) {
                return count.get(b).compareTo(count.get(a));
            }
        });
        JSONArray meta = store.eventsMeta();
        for (int i = 0; i < meta.length(); i++) {
            String name = meta.optJSONObject(i).optString("event");
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.size() && out.length() < size; i++) {
            JSONObject def = store.eventDefinition(names.get(i));
            if (def != null) {
                out.put(Store.copy(def));
            }
        }
        return out;
    }

    /** A placeholder flag: a small PNG of one colour, drawn from the country code. */
    private static Answer flag(String isoCode) {
        int h = isoCode.hashCode();
        int rgb = (h * 3 & 255) << 16 | (h * 5 & 255) << 8 | h * 7 & 255;
        BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Answer a = new Answer();
        a.type = "image/png";
        a.bytes = out.toByteArray();
        return a;
    }

    private static Answer uploadPhoto(Call c) {
        JSONObject p = pet(c, c.intSeg(2));
        byte[] img = filePart(c);
        if (img.length == 0) {
            throw new HttpError(400, "No image in the request");
        }
        boolean png = img.length > 3 && img[0] == (byte) 0x89 && img[1] == 'P';
        dropImage(p);
        String path = "/images/pets/" + p.optInt("id") + "/" + store.newId() + (png ? ".png" : ".jpg");
        store.images.put(path, img);
        String url = imageHost() + path;
        Store.put(p, "imageurl", url);
        Answer a = new Answer();
        a.type = "text/plain; charset=utf-8";
        try {
            a.bytes = url.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    private static void dropImage(JSONObject p) {
        if (!p.isNull("imageurl")) {
            String url = p.optString("imageurl");
            int at = url.indexOf("/images/");
            if (at >= 0) {
                store.images.remove(url.substring(at));
            }
        }
    }

    /** The first file part of a multipart/form-data body (any part name), or the whole body. */
    private static byte[] filePart(Call c) {
        String type = c.header("Content-Type");
        byte[] b = c.body;
        if (type == null || !type.toLowerCase(Locale.US).startsWith("multipart/")) {
            return b;
        }
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            throw new HttpError(400, "Multipart body without a boundary");
        }
        String boundary = type.substring(bi + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.indexOf('"', 1));
        }
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delim = bytes("--" + boundary);
        byte[] endDelim = bytes("\r\n--" + boundary);
        byte[] headEnd = bytes("\r\n\r\n");
        int pos = indexOf(b, delim, 0);
        byte[] first = null;
        while (pos >= 0) {
            int h = indexOf(b, headEnd, pos);
            if (h < 0) {
                break;
            }
            String headers = new String(b, pos, h - pos);
            int start = h + 4;
            int end = indexOf(b, endDelim, start);
            if (end < 0) {
                break;
            }
            byte[] part = Arrays.copyOfRange(b, start, end);
            if (headers.contains("filename=")) {
                return part;
            }
            if (first == null) {
                first = part;
            }
            pos = end + 2;
        }
        if (first == null) {
            throw new HttpError(400, "Malformed multipart body");
        }
        return first;
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** GET /pet/data: what the store holds for the pet in [start, end], vitals computed from readings. */
    private static Answer petData(Call c, JSONObject p) {
        int petId = p.optInt("id");
        long start = date(c, "start", null);
        long end = date(c, "end", null);
        if (end < start) {
            throw new HttpError(400, "end is before start");
        }
        List<String> types = c.qAll("types");
        if (types.isEmpty()) {
            types = Arrays.asList("vitals", "goals", "reminders", "events", "alerts", "insights");
        }
        JSONObject out = new JSONObject();
        Vitals v = store.vitals.get(petId);
        if (v == null) {
            v = new Vitals();
        }
        if (types.contains("vitals")) {
            List<String> asked = c.qAll("vitalTypes");
            if (asked.isEmpty()) {
                asked = Arrays.asList(Vitals.ALL);
            }
            Store.put(out, "vitals", v.compute(asked, start, end));
        }
        if (types.contains("goals")) {
            JSONArray goals = new JSONArray();
            String[] kinds = {"activity", "calories"};
            for (String kind : kinds) {
                JSONObject g = new JSONObject();
                Store.put(g, "id", 0);
                Store.put(g, "target", 0);
                for (JSONObject stored : store.ofPet(store.goals, petId)) {
                    if (stored.optString("type").equals(kind)) {
                        g = Store.publicView(stored);
                    }
                }
                Store.put(g, "petId", petId);
                Store.put(g, "type", kind);
                Store.put(g, "completed", kind.equals("activity") ? (double) v.activeSeconds(start, end) : v.sum("CALORIES", start, end));
                goals.put(g);
            }
            Store.put(out, "goals", goals);
        }
        if (types.contains("reminders")) {
            Store.put(out, "reminders", array(active(store.ofPet(store.reminders, petId))));
        }
        if (types.contains("events")) {
            Store.put(out, "events", array(inPeriod(store.events, petId, "time", start, end)));
        }
        if (types.contains("alerts")) {
            Store.put(out, "alerts", array(inPeriod(store.alerts, petId, "created", start, end)));
        }
        if (types.contains("insights")) {
            Store.put(out, "insights", array(inPeriod(store.insights, petId, "created", start, end)));
        }
        return json(out);
    }

    private static List<JSONObject> inPeriod(List<JSONObject> all, int petId, String key, long start, long end) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : active(store.ofPet(all, petId))) {
            if (o.optLong(key) >= start && o.optLong(key) <= end) {
                out.add(o);
            }
        }
        newestFirst(out, key);
        return out;
    }
}
