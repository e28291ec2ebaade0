// Stand-in for the app's own REST server: blood-pressure results (paged by date), holter sessions and their ABPM report.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.Store.arr;
import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;
import static stubserver.Store.time;

final class Results {
    private static final int PAGE = 20;
    private static final int HOLTER_PAGE = 10;
    private static final String NO_HOLTER = "Không tìm thấy phiên đo lưu động";
    private final Store st;

    Results(Store st) {
        this.st = st;
    }

    void register(Map<String, ApiServer.Handler> m) {
        m.put("addMeasurementResult", (d, r) -> {
            JsonObject x = add(obj(d));
            if (x == null) r.fail("Kết quả đo không hợp lệ");
            else r.Data = x.deepCopy();
        });
        m.put("addMeasurementResultsList", (d, r) -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(d)) {
                JsonObject x = add(obj(e));
                if (x != null) a.add(x.deepCopy());
            }
            r.Data = a;
            r.RowsCounter = a.size();
        });
        m.put("getMeasurementResult", (d, r) -> {
            JsonObject x = st.results.get(i(obj(d), "MeasurementResultId"));
            if (x == null) r.fail("Không tìm thấy kết quả đo");
            else r.Data = x.deepCopy();
        });
        m.put("getMeasurementResultsByHolter", (d, r) -> {
            List<JsonObject> l = ofHolter(obj(d));
            Collections.reverse(l);
            r.Data = Store.page(l, 0, Integer.MAX_VALUE, r);
        });
        m.put("getNextOrPrevResults", this::nextOrPrev);
        m.put("addHolter", (d, r) -> {
            JsonObject h = save(obj(d));
            if (h == null) r.fail(NO_HOLTER);
            else r.Data = h.deepCopy();
        });
        m.put("syncHolters", (d, r) -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(d)) {
                JsonObject h = save(obj(e));
                if (h != null) a.add(h.deepCopy());
            }
            r.Data = a;
            r.RowsCounter = a.size();
        });
        m.put("updateHolter", (d, r) -> change(obj(d), 0, r));
        m.put("cancelHolter", (d, r) -> change(obj(d), 2, r));
        m.put("timeSettingHolter", (d, r) -> change(obj(d), 4, r));
        m.put("getHolterDetail", (d, r) -> {
            JsonObject h = holter(i(obj(d), "HolterId"), s(obj(d), "ClientId"));
            if (h == null) r.fail(NO_HOLTER);
            else r.Data = h.deepCopy();
        });
        m.put("getHoltersList", this::holters);
        m.put("getABPMReport", (d, r) -> r.Data = abpm(obj(d), null));
        m.put("getABPMReportForPatientMobile", (d, r) -> {
            StringBuilder html = new StringBuilder();
            abpm(obj(d), html);
            r.Data = new JsonPrimitive(html.toString());
        });
    }

    /** Stores one reading with a new MeasurementResultId; a high one (PressureResultId above 3) raises a red alert. */
    private JsonObject add(JsonObject q) {
        int patient = i(q, "UserPatientId");
        if (!st.users.containsKey(patient) || i(q, "BPSystolic") <= 0 || i(q, "BPDiastolic") <= 0 || time(s(q, "MeasureTime")) == null) {
            return null;
        }
        JsonObject x = q.deepCopy();
        int id = st.newId();
        x.addProperty("MeasurementResultId", id);
        if (i(x, "BPAverage") <= 0) x.addProperty("BPAverage", (i(x, "BPSystolic") + 2 * i(x, "BPDiastolic")) / 3);
        JsonObject h = holter(i(x, "HolterId"), s(x, "HolterClientId"));
        if (h != null) x.addProperty("HolterId", i(h, "HolterId"));
        st.results.put(id, x);
        if (i(x, "PressureResultId") > 3) {
            String title = "Huyết áp " + i(x, "BPSystolic") + "/" + i(x, "BPDiastolic") + " mmHg, mạch " + i(x, "PulseRate")
                    + " lúc " + s(x, "MeasureTime") + " của " + s(st.users.get(patient), "Fullname");
            st.notice(patient, patient, 2, id, id, "Cảnh báo huyết áp", title, Store.now());
            for (Map.Entry<Integer, Set<Integer>> f : st.family.entrySet()) {
                if (f.getValue().contains(patient)) st.notice(f.getKey(), patient, 2, id, id, "Cảnh báo huyết áp", title, Store.now());
            }
        }
        return x;
    }

    /**
     * A page of a patient's results around MeasureTime: Position -1 = the 20 before it (nearest first), 1 = the 20
     * after it (nearest first), 0 = up to 10 after it and the rest of 20 up to it (newest first).
     * Prev/NextRowsCounter = rows left beyond the page.
     */
    private void nextOrPrev(JsonElement d, ApiServer.Reply r) {
        JsonObject q = obj(d);
        LocalDateTime at = time(s(q, "MeasureTime"));
        LocalDateTime t = at == null ? LocalDateTime.now() : at;
        List<JsonObject> all = sorted(st.results.values(), "MeasureTime", x -> i(x, "UserPatientId") == i(q, "UserPatientId"));
        int before = 0;
        int upTo = 0;
        for (JsonObject x : all) {
            LocalDateTime mt = time(s(x, "MeasureTime"));
            if (mt.isBefore(t)) before++;
            if (!mt.isAfter(t)) upTo++;
        }
        int pos = i(q, "Position");
        int to = pos < 0 ? before : Math.min(all.size(), upTo + (pos > 0 ? PAGE : PAGE / 2));
        int from = pos > 0 ? upTo : Math.max(0, to - PAGE);
        List<JsonObject> page = new ArrayList<>(all.subList(from, to));
        if (pos <= 0) Collections.reverse(page);
        r.Data = Store.page(page, 0, PAGE, r);
        r.RowsCounter = all.size();
        r.PrevRowsCounter = from;
        r.NextRowsCounter = all.size() - to;
    }

    /** Adds a holter, or updates the one with the same HolterId / ClientId (a sync). */
    private JsonObject save(JsonObject q) {
        JsonObject h = holter(i(q, "HolterId"), s(q, "ClientId"));
        if (h != null) return merge(h, q);
        if (!st.users.containsKey(i(q, "PatientUserId"))) return null;
        h = new JsonObject();
        h.addProperty("HolterId", st.newId());
        h.addProperty("HolterStatusId", 1);
        h.addProperty("CrDateTime", Store.now());
        merge(h, q);
        st.holters.put(i(h, "HolterId"), h);
        return h;
    }

    private void change(JsonObject q, int status, ApiServer.Reply r) {
        JsonObject h = holter(i(q, "HolterId"), s(q, "ClientId"));
        if (h == null) {
            r.fail(NO_HOLTER);
            return;
        }
        merge(h, q);
        if (status > 0) h.addProperty("HolterStatusId", status);
        r.Data = h.deepCopy();
    }

    /** Takes the app's fields (not HolterId; "" or 0 keep a set value) and derives the awake/asleep hours from their times. */
    private static JsonObject merge(JsonObject h, JsonObject q) {
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            boolean empty = e.getValue().isJsonNull() || v.isEmpty() || v.equals("0");
            if (!e.getKey().equals("HolterId") && !(empty && h.has(e.getKey()))) h.add(e.getKey(), e.getValue().deepCopy());
        }
        LocalDateTime awake = time(s(h, "AwakeStartTime"));
        LocalDateTime asleep = time(s(h, "AsleepStartTime"));
        if (awake != null) h.addProperty("AwakeStart", awake.getHour());
        if (asleep != null) h.addProperty("AsleepStart", asleep.getHour());
        return h;
    }

    private JsonObject holter(int id, String clientId) {
        if (id > 0) return st.holters.get(id);
        for (JsonObject h : st.holters.values()) {
            if (!clientId.isEmpty() && clientId.equals(s(h, "ClientId"))) return h;
        }
        return null;
    }

    /**
     * A patient's holters, newest start first, 10 a page (PageIndex from 0). With FromDateTime (a day or a time):
     * IsNewer 0 = those starting up to it, IsNewer 1 = those starting after it, oldest first.
     */
    private void holters(JsonElement d, ApiServer.Reply r) {
        JsonObject q = obj(d);
        String from = s(q, "FromDateTime").trim();
        LocalDateTime cut = time(from);
        if (cut != null && from.length() <= 10) cut = cut.plusDays(1).minusSeconds(1);
        LocalDateTime c = cut;
        boolean newer = i(q, "IsNewer") == 1;
        List<JsonObject> l = sorted(st.holters.values(), "StartDateTime", h -> i(h, "PatientUserId") == i(q, "PatientUserId")
                && (c == null || newer == time(s(h, "StartDateTime")).isAfter(c)));
        if (!newer) Collections.reverse(l);
        r.Data = Store.page(l, i(q, "PageIndex"), HOLTER_PAGE, r);
    }

    /** The results of a holter (by HolterId or ClientId), oldest first. */
    private List<JsonObject> ofHolter(JsonObject h) {
        int id = i(h, "HolterId");
        String cid = s(h, "ClientId");
        return sorted(st.results.values(), "MeasureTime", x -> id > 0 && i(x, "HolterId") == id
                || !cid.isEmpty() && cid.equals(s(x, "HolterClientId")));
    }

    /** Objects with a readable date, oldest first. */
    private static List<JsonObject> sorted(Iterable<JsonObject> all, String key, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) {
            if (time(s(o, key)) != null && keep.test(o)) out.add(o);
        }
        out.sort(Store.byTime(key));
        return out;
    }

    /**
     * The ABPM figures of a holter's results: for 24 h, awake and asleep (windows from the request), the count, means,
     * minimum/maximum and the share above the thresholds, and the nocturnal dip. Writes them as a page into html if given.
     */
    private JsonObject abpm(JsonObject q, StringBuilder html) {
        JsonObject h = holter(i(q, "HolterId"), "");
        List<JsonObject> all = h == null ? new ArrayList<>() : ofHolter(h);
        int[] dayT = threshold(s(q, "DayBPThreshold"), 135, 85);
        int[] nightT = threshold(s(q, "NightBPThreshold"), 120, 70);
        int awake = i(q, "AwakeTimeFrom") * 60 + i(q, "AwakeMinuteFrom");
        int asleep = i(q, "AsleepTimeFrom") * 60 + i(q, "AsleepMinuteFrom");
        List<JsonObject> day = new ArrayList<>();
        List<JsonObject> night = new ArrayList<>();
        int over = 0;
        StringBuilder rows = new StringBuilder();
        for (JsonObject x : all) {
            LocalDateTime t = time(s(x, "MeasureTime"));
            int mins = t.getHour() * 60 + t.getMinute();
            boolean isNight = asleep > awake ? mins >= asleep || mins < awake : mins >= asleep && mins < awake;
            int[] th = isNight ? nightT : dayT;
            boolean high = i(x, "BPSystolic") >= th[0] || i(x, "BPDiastolic") >= th[1];
            (isNight ? night : day).add(x);
            if (high) over++;
            rows.append("<tr").append(high ? " style='color:#d00'" : "").append("><td>").append(s(x, "MeasureTime"))
                    .append("</td><td>").append(i(x, "BPSystolic")).append('/').append(i(x, "BPDiastolic"))
                    .append("</td><td>").append(i(x, "PulseRate")).append("</td><td>").append(isNight ? "Ngủ" : "Thức")
                    .append("</td></tr>");
        }
        JsonObject out = new JsonObject();
        out.addProperty("HolterId", i(q, "HolterId"));
        out.add("All", stats(all, over));
        out.add("Awake", stats(day, count(day, dayT)));
        out.add("Asleep", stats(night, count(night, nightT)));
        double daySys = mean(day, "BPSystolic");
        double dip = day.isEmpty() || night.isEmpty() ? 0 : (daySys - mean(night, "BPSystolic")) * 100 / daySys;
        String kind = day.isEmpty() || night.isEmpty() ? "Chưa đủ số đo ban ngày và ban đêm"
                : dip >= 20 ? "Trũng quá mức (extreme dipper)" : dip >= 10 ? "Có trũng (dipper)"
                : dip >= 0 ? "Không trũng (non-dipper)" : "Trũng đảo ngược (reverse dipper)";
        out.addProperty("NightDipPercent", Math.round(dip * 10) / 10.0);
        out.addProperty("NightDipType", kind);
        if (html != null) {
            JsonObject p = h == null ? null : st.users.get(i(h, "PatientUserId"));
            html.append("<!DOCTYPE html><html><head><meta charset='utf-8'><style>body{font-family:sans-serif;padding:8px}")
                    .append("table{border-collapse:collapse;width:100%}td,th{border:1px solid #999;padding:4px;text-align:center}</style>")
                    .append("</head><body><h3>Báo cáo huyết áp lưu động (ABPM)</h3>");
            if (h == null || all.isEmpty()) {
                html.append("<p>Chưa có kết quả đo cho phiên này.</p></body></html>");
                return out;
            }
            html.append("<p>Bệnh nhân: <b>").append(s(p, "Fullname")).append("</b> (").append(s(p, "Mobile")).append(")<br>")
                    .append("Phiên đo: ").append(s(h, "StartDateTime")).append(" - ").append(s(h, "FinishDateTime")).append("<br>")
                    .append("Thức: từ ").append(hm(awake)).append(", ngủ: từ ").append(hm(asleep))
                    .append("; ").append(i(q, "DayInterval")).append('/').append(i(q, "NightInterval")).append(" phút/lần<br>")
                    .append("Giờ hẹn: ").append(hm(i(q, "MeetHour") * 60 + i(q, "MeetMinute")))
                    .append("; ngưỡng ngày ").append(dayT[0]).append('/').append(dayT[1])
                    .append(", đêm ").append(nightT[0]).append('/').append(nightT[1]).append(" mmHg</p>")
                    .append("<table><tr><th></th><th>Số lần</th><th>TB (mmHg)</th><th>Mạch TB</th><th>Cao nhất</th><th>Thấp nhất</th><th>Vượt ngưỡng</th></tr>");
            row(html, "24 giờ", out.getAsJsonObject("All"));
            row(html, "Thức", out.getAsJsonObject("Awake"));
            row(html, "Ngủ", out.getAsJsonObject("Asleep"));
            html.append("</table><p>Mức giảm huyết áp tâm thu ban đêm: ").append(out.get("NightDipPercent").getAsString())
                    .append("% - ").append(kind).append("</p><table><tr><th>Thời gian</th><th>Huyết áp</th><th>Mạch</th><th></th></tr>")
                    .append(rows).append("</table></body></html>");
        }
        return out;
    }

    private static JsonObject stats(List<JsonObject> l, int over) {
        JsonObject o = new JsonObject();
        o.addProperty("Count", l.size());
        o.addProperty("SystolicAvg", Math.round(mean(l, "BPSystolic")));
        o.addProperty("DiastolicAvg", Math.round(mean(l, "BPDiastolic")));
        o.addProperty("PulseAvg", Math.round(mean(l, "PulseRate")));
        int maxS = 0, maxD = 0, minS = 0, minD = 0;
        for (JsonObject x : l) {
            if (i(x, "BPSystolic") > maxS) { maxS = i(x, "BPSystolic"); maxD = i(x, "BPDiastolic"); }
            if (minS == 0 || i(x, "BPSystolic") < minS) { minS = i(x, "BPSystolic"); minD = i(x, "BPDiastolic"); }
        }
        o.addProperty("Max", maxS + "/" + maxD);
        o.addProperty("Min", minS + "/" + minD);
        o.addProperty("OverThresholdPercent", l.isEmpty() ? 0 : Math.round(over * 100.0 / l.size()));
        return o;
    }

    private static void row(StringBuilder html, String name, JsonObject o) {
        html.append("<tr><td>").append(name).append("</td><td>").append(o.get("Count")).append("</td><td>")
                .append(o.get("SystolicAvg")).append('/').append(o.get("DiastolicAvg")).append("</td><td>")
                .append(o.get("PulseAvg")).append("</td><td>").append(s(o, "Max")).append("</td><td>").append(s(o, "Min"))
                .append("</td><td>").append(o.get("OverThresholdPercent")).append("%</td></tr>");
    }

    private static int count(List<JsonObject> l, int[] th) {
        int n = 0;
        for (JsonObject x : l) {
            if (i(x, "BPSystolic") >= th[0] || i(x, "BPDiastolic") >= th[1]) n++;
        }
        return n;
    }

    private static double mean(List<JsonObject> l, String key) {
        double sum = 0;
        for (JsonObject x : l) sum += i(x, key);
        return l.isEmpty() ? 0 : sum / l.size();
    }

    /** "135/85" as {135, 85}; the defaults when unreadable. */
    private static int[] threshold(String v, int sys, int dia) {
        try {
            String[] p = v.split("/");
            return new int[]{Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim())};
        } catch (Exception ex) {
            return new int[]{sys, dia};
        }
    }

    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }
}
