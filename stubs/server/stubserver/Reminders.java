// Stand-in for the app's own REST server: reminders, their occurrences (details) and their confirmation.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.arr;
import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;
import static stubserver.Store.time;

final class Reminders {
    /** How many past occurrences a reminder's detail list shows. */
    private static final int HISTORY = 30;
    private static final String NOT_FOUND = "Không tìm thấy lịch nhắc";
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
            for (JsonElement e : arr(d)) {
                st.reminders.remove(i(obj(e), "RemiderId"));
                a.add(e.deepCopy());
            }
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
        return x;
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
