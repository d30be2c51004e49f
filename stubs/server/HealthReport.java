// Stand-in for the collar vendor's backend, for local runs and tests. Not the product.
// HealthReport: a small one-page PDF (plain text lines) built from a pet's stored data for a period.
package server;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Builds a one-page health report for one pet over the inclusive time range start to end. It lists
 * each vital-sign sensor's min/max/average and reading count, the pet's alerts that are not
 * deleted, and its active events, with a placeholder line for any empty section. At most 60 lines
 * are kept. pdf then writes them as Helvetica text, recording each object's byte offset for the
 * xref table, while escape replaces non-ASCII and control characters with '?'.
 */
final class HealthReport {

    private HealthReport() {
    }

    static byte[] build(Store store, JSONObject pet, long start, long end) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm 'UTC'", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        int petId = pet.optInt("id");
        List<String> lines = new ArrayList<String>();
        lines.add("Health report: " + pet.optString("name") + " (" + pet.optString("pettype") + ", " + pet.optString("breed") + ")");
        lines.add("Period: " + day.format(new Date(start)) + " to " + day.format(new Date(end)));
        lines.add("");
        lines.add("Vital signs (min / max / average, readings):");
        Vitals v = store.vitals.get(petId);
        boolean any = false;
        for (String sensor : Vitals.TIME_VALUE) {
            double[] s = v == null ? null : v.stats(sensor, start, end);
            if (s != null) {
                any = true;
                lines.add("  " + sensor + ": " + Vitals.round(s[0], 1) + " / " + Vitals.round(s[1], 1) + " / "
                        + Vitals.round(s[2], 1) + " (" + (long) s[3] + ")");
            }
        }
        if (!any) {
            lines.add("  no readings in this period");
        }
        lines.add("");
        lines.add("Alerts:");
        int n = 0;
        for (JSONObject a : store.ofPet(store.alerts, petId)) {
            long t = a.optLong("created");
            if (t >= start && t <= end && a.optInt("status") != Store.DELETED) {
                lines.add("  " + day.format(new Date(t)) + "  " + a.optString("rule") + ": " + a.optString("message"));
                n++;
            }
        }
        if (n == 0) {
            lines.add("  none");
        }
        lines.add("");
        lines.add("Events:");
        n = 0;
        for (JSONObject e : store.ofPet(store.events, petId)) {
            long t = e.optLong("time");
            if (t >= start && t <= end && e.optInt("status") == Store.ACTIVE) {
                lines.add("  " + day.format(new Date(t)) + "  " + e.optString("eventDisplay") + " " + e.optString("value")
                        + " " + e.optString("notes"));
                n++;
            }
        }
        if (n == 0) {
            lines.add("  none");
        }
        return pdf(lines.size() > 60 ? lines.subList(0, 60) : lines);
    }

    /** A minimal valid PDF: one A4 page of Helvetica text lines, with a correct xref table. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
        for (String line : lines) {
            text.append('(').append(escape(line)).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"
        };
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
            long[] offsets = new long[objects.length];
            for (int i = 0; i < objects.length; i++) {
                offsets[i] = out.size();
                out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes("ISO-8859-1"));
            }
            long xref = out.size();
            StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
            for (long o : offsets) {
                tail.append(String.format(Locale.US, "%010d 00000 n \n", o));
            }
            tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            out.write(tail.toString().getBytes("ISO-8859-1"));
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 32 || c > 126) {
                b.append('?');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
