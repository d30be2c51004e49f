// Stand-in for the collar vendor's backend, for local runs and tests. Not the product.
// Vitals: one pet's seeded collar readings (in place of the collar's uploads) and what
// GET /pet/data computes from them for a period.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Vitals {

    /** Time-value sensors: sent as {stats, vitals:[{time,value}]}. */
    static final String[] TIME_VALUE = {"FEVER", "PULSE", "RESPIRATION", "VVTI", "SLEEP", "CALORIES", "ACTIVITY",
            "ACTIVITY_SCORE", "POSITION_SCORE", "AMBIENT"};
    static final String[] ALL = {"FEVER", "PULSE", "RESPIRATION", "VVTI", "SLEEP", "CALORIES", "ACTIVITY",
            "ACTIVITY_HISTOGRAM", "ACTIVITY_SCORE", "ACTIVITY_SCORE_ROUTINE", "AMBIENT_ROUTINE", "POSITIONS_HISTOGRAM",
            "POSITION_SCORE", "POSITION_SCORE_ROUTINE", "AMBIENT", "ACTIVITY_MATRIX"};
    /** Values of the seed's categorical POSITION series. */
    static final String[] POSITIONS = {"lying_left", "lying_right", "lying_on_back", "lying_sternal", "sitting", "standing", "eating"};
    /** ACTIVITY levels: below 25 resting, then low, medium, and high from 48. */
    static final String[] LEVELS = {"resting", "low", "medium", "high"};

    static final long HOUR = 3600000L;
    static final long DAY = 24 * HOUR;

    static final class Series {
        long[] time = new long[0];
        double[] value = new double[0];
        long step = 30 * 60000L;
        int decimals = 2;

        int from(long start) {
            int i = Arrays.binarySearch(time, start);
            if (i < 0) {
                return -i - 1;
            }
            while (i > 0 && time[i - 1] == start) {
                i--;
            }
            return i;
        }

        /** Index just past the last point at or before end. */
        int to(long end) {
            int i = Arrays.binarySearch(time, end);
            if (i < 0) {
                return -i - 1;
            }
            while (i + 1 < time.length && time[i + 1] == end) {
                i++;
            }
            return i + 1;
        }
    }

    final Map<String, Series> series = new HashMap<String, Series>();

    // ---------------------------------------------------------------- seeding

    /**
     * A seed reading series: {"sensor", "days" (how far back), "step" (minutes), and either a wave
     * (base, amp, peak = UTC hour of the daily maximum, drift = 30-day swing, noise, min, max, dec)
     * or, for POSITION, "day"/"night" lists of positions with "dayFrom"/"dayTo" UTC hours; plus
     * optional explicit "points": [["2h", value], ...] (value = position name for POSITION).
     */
    void addSeries(JSONObject spec, long now) {
        String sensor = spec.optString("sensor");
        boolean position = "POSITION".equals(sensor);
        long step = Math.max(1, spec.optLong("step", 30)) * 60000L;
        int days = spec.optInt("days", 0);
        List<long[]> tl = new ArrayList<long[]>();
        List<Double> vl = new ArrayList<Double>();
        int decimals = spec.optInt("dec", position ? 0 : 1);
        int salt = sensor.hashCode();
        if (days > 0) {
            long first = ((now - days * DAY) / step + 1) * step;
            for (long t = first; t <= now; t += step) {
                double v = position ? positionAt(spec, t, salt) : waveAt(spec, t, salt);
                tl.add(new long[]{t});
                vl.add(round(v, decimals));
            }
        }
        JSONArray pts = spec.optJSONArray("points");
        for (int i = 0; pts != null && i < pts.length(); i++) {
            JSONArray p = pts.optJSONArray(i);
            long t = now - Store.duration(p.optString(0));
            double v = position ? indexOf(POSITIONS, p.optString(1)) : p.optDouble(1);
            tl.add(new long[]{t});
            vl.add(v);
        }
        Series old = series.get(sensor);
        int n = tl.size() + (old == null ? 0 : old.time.length);
        long[][] merged = new long[n][];
        int k = 0;
        for (int i = 0; i < tl.size(); i++) {
            merged[k++] = new long[]{tl.get(i)[0], Double.doubleToLongBits(vl.get(i))};
        }
        for (int i = 0; old != null && i < old.time.length; i++) {
            merged[k++] = new long[]{old.time[i], Double.doubleToLongBits(old.value[i])};
        }
        Arrays.sort(merged, new java.util.Comparator<long[]>() {
            public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : a[0] > b[0] ? 1 : 0;
            }
        });
        Series s = new Series();
        s.time = new long[n];
        s.value = new double[n];
        for (int i = 0; i < n; i++) {
            s.time[i] = merged[i][0];
            s.value[i] = Double.longBitsToDouble(merged[i][1]);
        }
        s.step = step;
        s.decimals = decimals;
        series.put(sensor, s);
    }

    private static int indexOf(String[] list, String v) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(v)) {
                return i;
            }
        }
        throw new IllegalArgumentException("unknown position " + v);
    }

    /** Deterministic noise in [-1, 1] for a time and a salt. */
    static double noise(long t, int salt) {
        long x = t * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L;
        x ^= x >>> 31;
        x *= 0x94D049BB133111EBL;
        x ^= x >>> 29;
        return ((x >>> 11) / (double) (1L << 53)) * 2 - 1;
    }

    private static double waveAt(JSONObject s, long t, int salt) {
        double hour = (t % DAY) / (double) HOUR;
        double day = t / (double) DAY;
        double v = s.optDouble("base", 0)
                + s.optDouble("amp", 0) * Math.cos(2 * Math.PI * (hour - s.optDouble("peak", 12)) / 24)
                + s.optDouble("drift", 0) * Math.sin(2 * Math.PI * day / 30)
                + s.optDouble("noise", 0) * noise(t, salt);
        if (s.has("min")) {
            v = Math.max(s.optDouble("min"), v);
        }
        if (s.has("max")) {
            v = Math.min(s.optDouble("max"), v);
        }
        return v;
    }

    private static double positionAt(JSONObject s, long t, int salt) {
        int hour = (int) ((t % DAY) / HOUR);
        int from = s.optInt("dayFrom", 6);
        int to = s.optInt("dayTo", 20);
        boolean day = from <= to ? hour >= from && hour < to : hour >= from || hour < to;
        JSONArray list = s.optJSONArray(day ? "day" : "night");
        if (list == null || list.length() == 0) {
            return indexOf(POSITIONS, "lying_sternal");
        }
        int pick = (int) Math.floor((noise(t, salt) + 1) / 2 * list.length());
        return indexOf(POSITIONS, list.optString(Math.min(pick, list.length() - 1)));
    }

    static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    // ---------------------------------------------------------------- /pet/data

    /** The "vitals" object of /pet/data for the asked sensors and period. */
    JSONObject compute(List<String> types, long start, long end) {
        JSONObject out = new JSONObject();
        for (String type : types) {
            JSONObject block = sensor(type, start, end);
            if (block != null) {
                Store.put(out, type, block);
            }
        }
        return out;
    }

    private JSONObject sensor(String type, long start, long end) {
        if (Arrays.asList(TIME_VALUE).contains(type)) {
            return timeValue(series.get(type), start, end);
        }
        if (type.endsWith("_ROUTINE")) {
            return routine(series.get(type.substring(0, type.length() - "_ROUTINE".length())), start, end);
        }
        if (type.equals("ACTIVITY_HISTOGRAM")) {
            return histogram(series.get("ACTIVITY"), start, end, LEVELS, true);
        }
        if (type.equals("POSITIONS_HISTOGRAM")) {
            return histogram(series.get("POSITION"), start, end, POSITIONS, false);
        }
        if (type.equals("ACTIVITY_MATRIX")) {
            return matrix(series.get("ACTIVITY"), start, end);
        }
        return null;
    }

    static int level(double activity) {
        return activity < 25 ? 0 : activity < 35 ? 1 : activity < 48 ? 2 : 3;
    }

    /** Raw points for periods up to 36 hours, else one average point per day from start. */
    private static JSONObject timeValue(Series s, long start, long end) {
        JSONObject block = new JSONObject();
        JSONObject stats = new JSONObject();
        JSONArray points = new JSONArray();
        Store.put(block, "stats", stats);
        Store.put(block, "vitals", points);
        double[] summary = stats(s, start, end);
        if (summary == null) {
            return block;
        }
        Store.put(stats, "min", summary[0]);
        Store.put(stats, "max", summary[1]);
        Store.put(stats, "avg", round(summary[2], 2));
        int a = s.from(start);
        int b = s.to(end);
        if (end - start <= 36 * HOUR) {
            for (int i = a; i < b; i++) {
                points.put(point(s.time[i], s.value[i]));
            }
        } else {
            int i = a;
            while (i < b) {
                long bucket = start + (s.time[i] - start) / DAY * DAY;
                double bs = 0;
                int n = 0;
                while (i < b && s.time[i] < bucket + DAY) {
                    bs += s.value[i];
                    n++;
                    i++;
                }
                points.put(point(bucket, round(bs / n, Math.max(1, s.decimals))));
            }
        }
        return block;
    }

    private static JSONObject point(long time, double value) {
        JSONObject p = new JSONObject();
        Store.put(p, "time", time);
        Store.put(p, "value", value);
        return p;
    }

    /** Averages per UTC hour over the period, and over its last 24 hours as "day". */
    private static JSONObject routine(Series s, long start, long end) {
        JSONObject vitals = new JSONObject();
        Store.put(vitals, "period", hourly(s, start, end));
        Store.put(vitals, "day", hourly(s, Math.max(start, end - DAY + 1), end));
        JSONObject block = new JSONObject();
        Store.put(block, "vitals", vitals);
        return block;
    }

    private static JSONArray hourly(Series s, long start, long end) {
        JSONArray out = new JSONArray();
        if (s == null) {
            return out;
        }
        double[] sum = new double[24];
        int[] n = new int[24];
        int b = s.to(end);
        for (int i = s.from(start); i < b; i++) {
            int h = (int) ((s.time[i] % DAY) / HOUR);
            sum[h] += s.value[i];
            n[h]++;
        }
        for (int h = 0; h < 24; h++) {
            if (n[h] > 0) {
                JSONObject p = new JSONObject();
                Store.put(p, "time", h);
                Store.put(p, "value", round(sum[h] / n[h], 1));
                out.put(p);
            }
        }
        return out;
    }

    /** Seconds and shares per category; each point stands for one step of its series. */
    private static JSONObject histogram(Series s, long start, long end, String[] names, boolean activity) {
        JSONObject block = new JSONObject();
        JSONArray list = new JSONArray();
        Store.put(block, "vitals", list);
        if (s == null) {
            return block;
        }
        int a = s.from(start);
        int b = s.to(end);
        if (a >= b) {
            return block;
        }
        int[] count = new int[names.length];
        for (int i = a; i < b; i++) {
            int c = activity ? level(s.value[i]) : (int) s.value[i];
            if (c >= 0 && c < names.length) {
                count[c]++;
            }
        }
        JSONObject item = new JSONObject();
        Store.put(item, "time", start);
        for (int c = 0; c < names.length; c++) {
            Store.put(item, names[c], count[c] * (s.step / 1000));
            Store.put(item, names[c] + "_pct", round(count[c] / (double) (b - a), 4));
        }
        list.put(item);
        return block;
    }

    /** Low/medium/high activity shares per hour (periods up to 36 hours) or per day. */
    private static JSONObject matrix(Series s, long start, long end) {
        JSONObject block = new JSONObject();
        JSONArray list = new JSONArray();
        Store.put(block, "vitals", list);
        if (s == null) {
            return block;
        }
        long size = end - start <= 36 * HOUR ? HOUR : DAY;
        int i = s.from(start);
        int b = s.to(end);
        while (i < b) {
            long bucket = start + (s.time[i] - start) / size * size;
            int[] count = new int[4];
            int n = 0;
            while (i < b && s.time[i] < bucket + size) {
                count[level(s.value[i])]++;
                n++;
                i++;
            }
            JSONObject item = new JSONObject();
            Store.put(item, "time", bucket);
            Store.put(item, "low_pct", round(count[1] / (double) n, 4));
            Store.put(item, "medium_pct", round(count[2] / (double) n, 4));
            Store.put(item, "high_pct", round(count[3] / (double) n, 4));
            list.put(item);
        }
        return block;
    }

    /** Seconds of low, medium or high activity in the period (the activity goal's progress). */
    long activeSeconds(long start, long end) {
        Series s = series.get("ACTIVITY");
        if (s == null) {
            return 0;
        }
        long n = 0;
        int b = s.to(end);
        for (int i = s.from(start); i < b; i++) {
            if (level(s.value[i]) > 0) {
                n++;
            }
        }
        return n * (s.step / 1000);
    }

    /** Sum of the CALORIES readings in the period (the calories goal's progress). */
    double sum(String sensor, long start, long end) {
        Series s = series.get(sensor);
        double total = 0;
        if (s != null) {
            int b = s.to(end);
            for (int i = s.from(start); i < b; i++) {
                total += s.value[i];
            }
        }
        return Math.round(total);
    }

    /** min / max / avg / count of a time-value sensor in the period, or null with no points. */
    double[] stats(String sensor, long start, long end) {
        return stats(series.get(sensor), start, end);
    }

    private static double[] stats(Series s, long start, long end) {
        if (s == null) {
            return null;
        }
        int a = s.from(start);
        int b = s.to(end);
        if (a >= b) {
            return null;
        }
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double sum = 0;
        for (int i = a; i < b; i++) {
            min = Math.min(min, s.value[i]);
            max = Math.max(max, s.value[i]);
            sum += s.value[i];
        }
        return new double[]{min, max, sum / (b - a), b - a};
    }
}
