// Stand-in for the collar vendor's backend, for local runs and tests. Not the product.
// Store: the in-memory state (users, tokens, pets and everything per pet), the static data files,
// and the seed loader.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

    static final int ACTIVE = 3;
    static final int ARCHIVED = 5;
    static final int DELETED = 6;
    static final int PET_REMOVED = 5;

    static final String[] ATTRIBUTES = {"Weight", "Microchip/ID", "Medications", "Diet", "Medical Condition", "Healthy"};

    // Users by id; entities below are JSONObjects shaped as the app reads them, plus a few
    // private keys that start with "_" (stripped before answering).
    final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** Tokens ended by a logout, each still good for the one push register call the app sends after it. */
    final Map<String, Integer> loggedOut = new HashMap<String, Integer>();
    final Map<Integer, JSONObject> pets = new LinkedHashMap<Integer, JSONObject>();
    final List<JSONObject> vets = new ArrayList<JSONObject>();
    final List<JSONObject> collars = new ArrayList<JSONObject>();
    final List<JSONObject> goals = new ArrayList<JSONObject>();
    final List<JSONObject> events = new ArrayList<JSONObject>();
    final List<JSONObject> reminders = new ArrayList<JSONObject>();
    final List<JSONObject> alerts = new ArrayList<JSONObject>();
    final List<JSONObject> insights = new ArrayList<JSONObject>();
    final List<JSONObject> tickets = new ArrayList<JSONObject>();
    final Map<Integer, JSONArray> thresholds = new HashMap<Integer, JSONArray>();
    final Map<Integer, Vitals> vitals = new HashMap<Integer, Vitals>();
    /** Image path (e.g. /images/pets/7/1.jpg) to its bytes. */
    final Map<String, byte[]> images = new HashMap<String, byte[]>();

    private int nextId = 1000;

    int newId() {
        return nextId++;
    }

    private void seeId(int id) {
        if (id >= nextId) {
            nextId = id + 1;
        }
    }

    // ---------------------------------------------------------------- static data files

    static JSONObject resource(String name) {
        InputStream in = BackendServer.class.getResourceAsStream("/server/data/" + name);
        if (in == null) {
            throw new IllegalStateException("missing resource /server/data/" + name);
        }
        try {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad JSON in " + name + ": " + e.getMessage());
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private JSONArray eventsMeta;
    private JSONObject defaultThresholds;

    JSONArray eventsMeta() {
        if (eventsMeta == null) {
            eventsMeta = resource("events-meta.json").optJSONArray("data");
        }
        return eventsMeta;
    }

    JSONObject eventDefinition(String event) {
        JSONArray meta = eventsMeta();
        for (int i = 0; i < meta.length(); i++) {
            JSONObject def = meta.optJSONObject(i);
            if (def.optString("event").equals(event)) {
                return def;
            }
        }
        return null;
    }

    JSONArray defaultThresholds(String petType) {
        if (defaultThresholds == null) {
            defaultThresholds = resource("default-thresholds.json");
        }
        JSONArray list = defaultThresholds.optJSONArray("Cat".equalsIgnoreCase(petType) ? "Cat" : "Dog");
        return copy(list);
    }

    JSONArray thresholdsOf(JSONObject pet) {
        int petId = pet.optInt("id");
        JSONArray list = thresholds.get(petId);
        if (list == null) {
            list = defaultThresholds(pet.optString("pettype"));
            thresholds.put(petId, list);
        }
        return list;
    }

    // ---------------------------------------------------------------- helpers

    static JSONArray copy(JSONArray a) {
        try {
            return new JSONArray(a.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy without the private "_" keys. */
    static JSONObject publicView(JSONObject o) {
        JSONObject out = new JSONObject();
        Iterator<String> it = o.keys();
        try {
            while (it.hasNext()) {
                String k = it.next();
                if (!k.startsWith("_")) {
                    out.put(k, o.get(k));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    static void put(JSONArray a, int index, Object value) {
        try {
            a.put(index, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** "2d", "3h", "45m", "1d6h": a duration in ms. */
    static long duration(String text) {
        long total = 0;
        long number = 0;
        boolean any = false;
        for (char c : text.trim().toCharArray()) {
            if (c >= '0' && c <= '9') {
                number = number * 10 + (c - '0');
                any = true;
            } else if (c == 'd' || c == 'h' || c == 'm' || c == 's') {
                long unit = c == 'd' ? 86400000L : c == 'h' ? 3600000L : c == 'm' ? 60000L : 1000L;
                total += number * unit;
                number = 0;
            } else if (c != ' ') {
                throw new IllegalArgumentException("bad duration: " + text);
            }
        }
        if (!any) {
            throw new IllegalArgumentException("bad duration: " + text);
        }
        return total + number * 60000L;
    }

    /** The time of a seed item: "ago" (in the past) or "in" (in the future), else now. */
    static long seedTime(JSONObject o, String agoKey, String inKey, long now) {
        if (o.has(agoKey)) {
            return now - duration(o.optString(agoKey));
        }
        if (inKey != null && o.has(inKey)) {
            return now + duration(o.optString(inKey));
        }
        return now;
    }

    /** "yyyy-MM-dd" at midnight in the given zone, as epoch ms. */
    static long parseDay(String day, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(zone);
        try {
            return f.parse(day).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + day + ", expected yyyy-MM-dd");
        }
    }

    // ---------------------------------------------------------------- users

    JSONObject userByEmail(String email) {
        for (JSONObject u : users.values()) {
            if (u.optString("email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    JSONObject addUser(JSONObject src, Integer id) {
        JSONObject u = new JSONObject();
        int uid = id != null ? id.intValue() : newId();
        seeId(uid);
        put(u, "id", uid);
        put(u, "fullname", src.optString("fullname"));
        put(u, "email", src.optString("email").trim());
        put(u, "_password", src.optString("password"));
        put(u, "locale", src.optString("locale", "en_US"));
        put(u, "weeklyNotificationOn", src.optBoolean("weeklyNotificationOn", true));
        put(u, "insightsNotification", src.optBoolean("insightsNotification", true));
        JSONArray auth = new JSONArray();
        JSONArray names = src.optJSONArray("authorities");
        if (names == null) {
            names = new JSONArray().put("PET_OWNER");
        }
        for (int i = 0; i < names.length(); i++) {
            JSONObject a = new JSONObject();
            Object n = names.opt(i);
            put(a, "authority", n instanceof JSONObject ? ((JSONObject) n).optString("authority") : String.valueOf(n));
            auth.put(a);
        }
        put(u, "authorities", auth);
        put(u, "_country", src.optString("country"));
        put(u, "_phone", src.optString("phone"));
        if (src.optJSONObject("address") != null) {
            put(u, "_address", src.optJSONObject("address"));
        }
        users.put(uid, u);
        return u;
    }

    /** The account object of the login answer; the password itself is never sent back. */
    static JSONObject account(JSONObject user) {
        JSONObject a = publicView(user);
        put(a, "password", "");
        return a;
    }

    String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.optInt("id"));
        return token;
    }

    // ---------------------------------------------------------------- pets

    /** Creates or updates a pet from an app body or a seed item. */
    JSONObject savePet(JSONObject pet, JSONObject src, int ownerId, TimeZone zone) {
        if (pet == null) {
            pet = new JSONObject();
            int id = src.has("id") && src.optInt("id") > 0 ? src.optInt("id") : newId();
            seeId(id);
            put(pet, "id", id);
            put(pet, "created", System.currentTimeMillis());
            put(pet, "imageurl", JSONObject.NULL);
            put(pet, "_owner", ownerId);
            put(pet, "_status", ACTIVE);
            put(pet, "name", "");
            put(pet, "pettype", "Dog");
            put(pet, "sex", "");
            put(pet, "breed", "");
            put(pet, "dob", 0L);
            put(pet, "weight", "");
            JSONArray attrs = new JSONArray();
            for (String a : ATTRIBUTES) {
                JSONObject attr = new JSONObject();
                put(attr, "name", a);
                put(attr, "val", a.equals("Healthy") ? "healthy" : "");
                attrs.put(attr);
            }
            put(pet, "attributes", attrs);
            pets.put(id, pet);
        }
        String[] plain = {"name", "pettype", "sex", "breed"};
        for (String k : plain) {
            if (src.has(k) && !src.isNull(k)) {
                put(pet, k, src.optString(k));
            }
        }
        if (src.has("dob") && !src.isNull("dob")) {
            Object dob = src.opt("dob");
            put(pet, "dob", dob instanceof Number ? ((Number) dob).longValue() : parseDay(String.valueOf(dob), zone));
        }
        JSONArray attrs = pet.optJSONArray("attributes");
        JSONArray given = src.optJSONArray("attributes");
        if (given != null) {
            for (int i = 0; i < given.length(); i++) {
                JSONObject g = given.optJSONObject(i);
                if (g != null && g.has("val") && !g.isNull("val")) {
                    setAttribute(attrs, g.optString("name"), g.optString("val"));
                }
            }
        }
        JSONObject givenMap = src.optJSONObject("attributes");
        if (givenMap != null) {
            Iterator<String> it = givenMap.keys();
            while (it.hasNext()) {
                String k = it.next();
                setAttribute(attrs, k, givenMap.optString(k));
            }
        }
        if (src.has("weight") && !src.isNull("weight") && given == null && givenMap == null) {
            setAttribute(attrs, "Weight", src.optString("weight"));
        }
        put(pet, "weight", attribute(attrs, "Weight"));
        return pet;
    }

    private static void setAttribute(JSONArray attrs, String name, String val) {
        for (int i = 0; i < attrs.length(); i++) {
            JSONObject a = attrs.optJSONObject(i);
            if (a.optString("name").equals(name)) {
                put(a, "val", val);
                return;
            }
        }
        JSONObject a = new JSONObject();
        put(a, "name", name);
        put(a, "val", val);
        attrs.put(a);
    }

    private static String attribute(JSONArray attrs, String name) {
        for (int i = 0; i < attrs.length(); i++) {
            JSONObject a = attrs.optJSONObject(i);
            if (a.optString("name").equals(name)) {
                return a.optString("val");
            }
        }
        return "";
    }

    List<JSONObject> petsOf(int ownerId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : pets.values()) {
            if (p.optInt("_owner") == ownerId && p.optInt("_status") == ACTIVE) {
                out.add(p);
            }
        }
        return out;
    }

    List<JSONObject> ofPet(List<JSONObject> list, int petId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list) {
            if (o.optInt("petId") == petId) {
                out.add(o);
            }
        }
        return out;
    }

    static JSONObject byId(List<JSONObject> list, int id) {
        for (JSONObject o : list) {
            if (o.optInt("id") == id) {
                return o;
            }
        }
        return null;
    }

    JSONObject collarByUuid(String uuid) {
        for (JSONObject c : collars) {
            if (c.optString("UUID").equalsIgnoreCase(uuid)) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- item builders

    JSONObject newEvent(int petId, JSONObject src, long time) {
        String name = src.optString("event");
        JSONObject def = eventDefinition(name);
        if (def == null) {
            throw new IllegalArgumentException("Unknown event '" + name + "'");
        }
        JSONObject e = new JSONObject();
        int id = src.optInt("id", 0) > 0 ? src.optInt("id") : newId();
        seeId(id);
        put(e, "id", id);
        put(e, "petId", petId);
        put(e, "category", def.optString("category"));
        put(e, "categoryDisplay", def.optString("categoryDisplay"));
        put(e, "event", name);
        put(e, "eventDisplay", def.optString("eventDisplay"));
        if (def.optJSONObject("properties") != null) {
            put(e, "properties", copy(def.optJSONObject("properties")));
        }
        put(e, "time", time);
        put(e, "value", src.optString("value", ""));
        put(e, "notes", src.optString("notes", ""));
        put(e, "status", ACTIVE);
        events.add(e);
        return e;
    }

    JSONObject newReminder(int petId, int accountId, JSONObject src, long time, long now) {
        JSONObject r = new JSONObject();
        int id = src.optInt("id", 0) > 0 ? src.optInt("id") : newId();
        seeId(id);
        put(r, "id", id);
        put(r, "accountId", accountId);
        put(r, "petId", petId);
        put(r, "name", src.optString("name", "vet_appointment"));
        put(r, "frequency", src.optString("frequency", "freq_once"));
        put(r, "alert", src.optInt("alert", 0));
        put(r, "time", time);
        put(r, "endtime", 0L);
        put(r, "created", now);
        put(r, "status", ACTIVE);
        reminders.add(r);
        return r;
    }

    JSONObject newGoal(int petId, String type, int target) {
        JSONObject g = new JSONObject();
        put(g, "id", newId());
        put(g, "petId", petId);
        put(g, "type", "activity".equals(type) ? "activity" : "calories");
        put(g, "target", target);
        goals.add(g);
        return g;
    }

    JSONObject newCollar(String uuid, int ownerId, long now) {
        JSONObject c = new JSONObject();
        put(c, "UUID", uuid);
        put(c, "petId", 0);
        put(c, "size", "M");
        put(c, "currFWVersion", "1.0.0");
        put(c, "requiredFWVersion", "1.0.0");
        put(c, "version", "1");
        put(c, "batterylevel", 100);
        put(c, "mode", 0);
        put(c, "requiredMode", 0);
        put(c, "created", now);
        put(c, "lastcommunication", now);
        put(c, "charger", 0);
        put(c, "_owner", ownerId);
        collars.add(c);
        return c;
    }

    // ---------------------------------------------------------------- seed

    /**
     * Loads a seed (format: see demo-seed.json). All times are relative to the moment of seeding:
     * "ago" / "in" durations such as "3h", "2d", "1d6h", "45m".
     */
    void seed(JSONObject seed) {
        long now = System.currentTimeMillis();
        TimeZone utc = TimeZone.getTimeZone("UTC");
        JSONArray us = seed.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject su = us.optJSONObject(i);
            JSONObject user = userByEmail(su.optString("email"));
            if (user == null) {
                user = addUser(su, su.has("id") ? Integer.valueOf(su.optInt("id")) : null);
            }
            int uid = user.optInt("id");
            JSONArray sv = su.optJSONArray("vets");
            for (int j = 0; sv != null && j < sv.length(); j++) {
                JSONObject v = copy(sv.optJSONObject(j));
                int id = v.optInt("id", 0) > 0 ? v.optInt("id") : newId();
                seeId(id);
                put(v, "id", id);
                put(v, "_owner", uid);
                vets.add(v);
            }
            JSONArray sp = su.optJSONArray("pets");
            for (int j = 0; sp != null && j < sp.length(); j++) {
                seedPet(sp.optJSONObject(j), uid, now, utc);
            }
            JSONArray sc = su.optJSONArray("collars");
            for (int j = 0; sc != null && j < sc.length(); j++) {
                JSONObject s = sc.optJSONObject(j);
                JSONObject c = newCollar(s.optString("UUID"), uid, now);
                String[] keys = {"petId", "size", "currFWVersion", "requiredFWVersion", "version", "batterylevel", "mode", "requiredMode", "charger"};
                for (String k : keys) {
                    if (s.has(k)) {
                        put(c, k, s.opt(k));
                    }
                }
                put(c, "created", seedTime(s, "createdAgo", null, now));
                put(c, "lastcommunication", seedTime(s, "lastSeenAgo", null, now));
            }
        }
    }

    private void seedPet(JSONObject sp, int uid, long now, TimeZone utc) {
        JSONObject pet = savePet(null, sp, uid, utc);
        int petId = pet.optInt("id");
        put(pet, "created", seedTime(sp, "createdAgo", null, now));
        JSONArray sg = sp.optJSONArray("goals");
        for (int k = 0; sg != null && k < sg.length(); k++) {
            JSONObject g = sg.optJSONObject(k);
            newGoal(petId, g.optString("type"), g.optInt("target"));
        }
        JSONArray se = sp.optJSONArray("events");
        for (int k = 0; se != null && k < se.length(); k++) {
            JSONObject s = se.optJSONObject(k);
            newEvent(petId, s, seedTime(s, "ago", "in", now));
        }
        JSONArray sr = sp.optJSONArray("reminders");
        for (int k = 0; sr != null && k < sr.length(); k++) {
            JSONObject s = sr.optJSONObject(k);
            newReminder(petId, uid, s, seedTime(s, "ago", "in", now), now);
        }
        JSONArray sa = sp.optJSONArray("alerts");
        for (int k = 0; sa != null && k < sa.length(); k++) {
            JSONObject s = sa.optJSONObject(k);
            JSONObject a = new JSONObject();
            int id = s.optInt("id", 0) > 0 ? s.optInt("id") : newId();
            seeId(id);
            put(a, "id", id);
            put(a, "petId", petId);
            put(a, "rule", s.optString("rule"));
            put(a, "message", s.optString("message"));
            put(a, "created", seedTime(s, "ago", null, now));
            put(a, "sensor", s.optString("sensor"));
            put(a, "status", s.optInt("status", ACTIVE));
            put(a, "messageKey", s.optString("messageKey", s.optString("rule").toLowerCase(Locale.US)));
            alerts.add(a);
        }
        JSONArray si = sp.optJSONArray("insights");
        for (int k = 0; si != null && k < si.length(); k++) {
            JSONObject s = si.optJSONObject(k);
            JSONObject in = new JSONObject();
            int id = s.optInt("id", 0) > 0 ? s.optInt("id") : newId();
            seeId(id);
            put(in, "id", id);
            put(in, "petId", petId);
            put(in, "templateId", s.optInt("templateId", 1));
            String[] keys = {"type", "metric", "code", "subject", "body", "moreInfo", "moreInfoUrl"};
            for (String key : keys) {
                put(in, key, s.optString(key, ""));
            }
            put(in, "lang", s.optString("lang", "en"));
            put(in, "created", seedTime(s, "ago", null, now));
            put(in, "status", s.optInt("status", ACTIVE));
            if (s.has("isHelpful")) {
                put(in, "isHelpful", s.optInt("isHelpful"));
            }
            insights.add(in);
        }
        JSONArray sv = sp.optJSONArray("readings");
        if (sv != null) {
            Vitals v = vitals.get(petId);
            if (v == null) {
                v = new Vitals();
                vitals.put(petId, v);
            }
            for (int k = 0; k < sv.length(); k++) {
                v.addSeries(sv.optJSONObject(k), now);
            }
        }
    }
}
