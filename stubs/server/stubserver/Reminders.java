// Stand-in for the app's own REST server: reminders, their occurrences (details) and their confirmation.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import static stubserver.Store.arr;
import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;
import static stubserver.Store.time;

final class Reminders {
    /** How many past occurrences a reminder's detail list shows. */
    private static final int HISTORY = 30;
    private static final String NOT_FOUND = "Không tìm thấy lịch nhắc";
    /** Minutes after which an unconfirmed occurrence counts as missed. */
    private static final int MISSED_AFTER = 15;
    private static final String FROM_DOCTOR = "Lịch nhắc từ bác sĩ";
    private final Store st;

    Reminders(Store st) {
        this.st = st;
    }

    void register(Map<String, ApiServer.Handler> m) {
        m.put("addRemider", (d, r) -> {
            JsonObject x = save(obj(d), false);
            if (x == null) r.fail("Lịch nhắc không hợp lệ");
            else r.Data = x.deepCopy();
        });
        m.put("updateRemider", (d, r) -> {
            JsonObject x = save(obj(d), true);
            if (x == null) r.fail(NOT_FOUND);
            else r.Data = x.deepCopy();
        });
        m.put("addRemiderList", (d, r) -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(d)) {
                JsonObject x = save(obj(e), i(obj(e), "RemiderId") > 0 && st.reminders.containsKey(i(obj(e), "RemiderId")));
                if (x != null) a.add(x.deepCopy());
            }
            r.Data = a;
            r.RowsCounter = a.size();
        });
        m.put("deleteReminderList", (d, r) -> {
            JsonArray a = new JsonArray();
            Map<Integer, StringJoiner> fromDoctor = new HashMap<>();
            for (JsonElement e : arr(d)) {
                JsonObject x = st.reminders.remove(i(obj(e), "RemiderId"));
                if (x != null && i(x, "RemiderTypeId") == 1) {
                    fromDoctor.computeIfAbsent(i(x, "UserId"), k -> new StringJoiner(",")).add("" + i(x, "RemiderId"));
                }
                a.add(e.deepCopy());
            }
            // The patient is told which of the doctor's reminders went (ids in TargetName).
            fromDoctor.forEach((user, ids) -> st.notice(user, user, 6, 0, 0, FROM_DOCTOR, "Bác sĩ đã xóa lịch nhắc",
                    Store.now()).addProperty("TargetName", ids.toString()));
            r.Data = a;
            r.RowsCounter = a.size();
        });
        m.put("getRemidersListByUser", (d, r) -> {
            JsonObject q = obj(d);
            int type = i(q, "RemiderTypeId");
            List<JsonObject> l = Notices.newest(st.reminders.values(), "CrDateTime",
                    x -> i(x, "UserId") == i(q, "UserId") && (type <= 0 || i(x, "RemiderTypeId") == type));
            r.Data = Store.page(l, 0, Integer.MAX_VALUE, r);
        });
        m.put("getRemider", (d, r) -> {
            JsonObject x = st.reminders.get(i(obj(d), "RemiderId"));
            if (x == null) r.fail(NOT_FOUND);
            else r.Data = x.deepCopy();
        });
        m.put("getRemiderDetailByRemider", (d, r) -> {
            JsonObject x = st.reminders.get(i(obj(d), "RemiderId"));
            if (x == null) {
                r.fail(NOT_FOUND);
                return;
            }
            JsonArray a = new JsonArray();
            for (String t : occurrences(x)) a.add(detail(x, t));
            r.Data = a;
            r.RowsCounter = a.size();
        });
        m.put("confirmRemider", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject x = st.reminders.get(i(q, "RemiderId"));
            List<String> due = x == null ? new ArrayList<>() : occurrences(x);
            String at = due.contains(s(q, "NotifyTime")) ? s(q, "NotifyTime") : due.isEmpty() ? null : due.get(0);
            if (at == null) {
                r.fail(x == null ? NOT_FOUND : "Chưa đến giờ nhắc");
            } else {
                st.confirmed.put(i(x, "RemiderId") + "|" + at, 2);
                r.Message = "Đã xác nhận thực hiện lúc " + at;
                r.Data = detail(x, at);
            }
        });
    }

    /** Adds a reminder with a new RemiderId, or (update) overlays the stored one; the stored copy is marked synced. */
    private JsonObject save(JsonObject q, boolean update) {
        JsonObject x = update ? st.reminders.get(i(q, "RemiderId")) : new JsonObject();
        if (x == null || !update && (!st.users.containsKey(i(q, "UserId")) || time(s(q, "Tick_Date")) == null)) return null;
        x = x.deepCopy();
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            if (!(e.getValue().isJsonPrimitive() && e.getValue().getAsString().isEmpty())) x.add(e.getKey(), e.getValue().deepCopy());
        }
        if (!update) {
            x.addProperty("RemiderId", st.newId());
            if (s(x, "CrDateTime").isEmpty()) x.addProperty("CrDateTime", Store.now());
        }
        x.addProperty("CrUserName", s(st.users.get(i(x, "CrUserId")), "Fullname"));
        x.addProperty("StatusUpdate", 0);
        x.addProperty("Check", false);
        st.reminders.put(i(x, "RemiderId"), x);
        if (!update && i(x, "RemiderTypeId") == 1) {
            st.notice(i(x, "UserId"), i(x, "UserId"), 5, i(x, "RemiderId"), i(x, "RemiderId"), FROM_DOCTOR,
                    s(x, "CrUserName") + " đặt lịch: " + s(x, "RemiderTitle"), Store.now());
        }
        return x;
    }

    /** Each switched-on reminder's occurrence left unconfirmed MISSED_AFTER minutes becomes one missed-reminder notice (type 7). */
    static void noticeMissed(Store st) {
        LocalDateTime due = LocalDateTime.now().minusMinutes(MISSED_AFTER);
        for (JsonObject x : new ArrayList<>(st.reminders.values())) {
            for (String t : occurrences(x)) {
                String key = i(x, "RemiderId") + "|" + t;
                if (i(x, "StatusId") == 1 && !time(t).isAfter(due) && !st.confirmed.containsKey(key) && st.missed.add(key)) {
                    st.notice(i(x, "UserId"), i(x, "UserId"), 7, i(x, "RemiderId"), i(x, "RemiderId"), "",
                            "Chưa thực hiện: " + s(x, "RemiderTitle") + " lúc " + t, time(t).plusMinutes(MISSED_AFTER).format(Store.DT));
                }
            }
        }
    }

    /**
     * Times at which the reminder has fired up to now, newest first: from Tick_Date, repeated by RepeatRemiderTypeId
     * (1 hourly, 2 daily, 3 weekly, 4 monthly, 5 every 2 days, others once), within BeginDateTime..FinishDateTime.
     */
    private static List<String> occurrences(JsonObject x) {
        List<String> out = new ArrayList<>();
        LocalDateTime t = time(s(x, "Tick_Date"));
        LocalDateTime begin = time(s(x, "BeginDateTime"));
        LocalDateTime finish = time(s(x, "FinishDateTime"));
        LocalDateTime now = LocalDateTime.now();
        int repeat = i(x, "RepeatRemiderTypeId");
        while (t != null && !t.isAfter(now) && (finish == null || !t.isAfter(finish))) {
            if (begin == null || !t.isBefore(begin)) out.add(0, t.format(Store.DT));
            if (out.size() > HISTORY) out.remove(HISTORY);
            t = repeat == 1 ? t.plusHours(1) : repeat == 2 ? t.plusDays(1) : repeat == 3 ? t.plusWeeks(1)
                    : repeat == 4 ? t.plusMonths(1) : repeat == 5 ? t.plusDays(2) : null;
        }
        return out;
    }

    /** One occurrence as the app's RemiderDetail: status 1 = not done yet, 2 = done (confirmed). */
    private JsonObject detail(JsonObject x, String at) {
        JsonObject o = new JsonObject();
        o.addProperty("RemiderId", i(x, "RemiderId"));
        o.addProperty("NotifyTime", at);
        o.addProperty("RemiderDetailStatusId", st.confirmed.getOrDefault(i(x, "RemiderId") + "|" + at, 1));
        return o;
    }
}
