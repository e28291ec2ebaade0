// Stand-in for the app's own REST server: notifications, system notification pages and the patient's home data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Store.i;
import static stubserver.Store.obj;

final class Notices {
    static final int READ = 5;
    private static final int HOME_ROWS = 5;
    private final Store st;

    Notices(Store st) {
        this.st = st;
    }

    void register(Map<String, ApiServer.Handler> m) {
        m.put("getNotifications", (d, r) -> {
            Reminders.noticeMissed(st);
            JsonObject q = obj(d);
            int type = i(q, "NotificationTypeId");
            r.Data = Store.page(newest(st.notices.values(), "CrDateTime",
                    n -> i(n, "UserId") == i(q, "UserId") && (type <= 0 || i(n, "NotificationTypeId") == type)),
                    i(q, "PageIndex"), 20, r);
        });
        m.put("changeNotificationStatus2Readed", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject n = st.notices.get(i(q, "UserNotificationId"));
            if (n == null || i(q, "UserId") > 0 && i(n, "UserId") != i(q, "UserId")) {
                r.fail("Không tìm thấy thông báo");
            } else {
                n.addProperty("NotificationStatusId", READ);
                r.Data = n.deepCopy();
            }
        });
        m.put("getSystemNotificationDetail", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject sn = st.systemNotices.get(i(q, "SystemNotificationId"));
            if (sn == null) {
                r.fail("Không tìm thấy thông báo hệ thống");
                return;
            }
            JsonObject out = sn.deepCopy();
            out.addProperty("CrUserId", i(q, "CrUserId"));
            out.addProperty("NotificationStatusId", 1);
            for (JsonObject n : st.notices.values()) {
                if (i(n, "UserId") == i(q, "CrUserId") && i(n, "NotificationTypeId") == 3 && i(n, "TargetId") == i(sn, "SystemNotificationId")) {
                    out.addProperty("NotificationStatusId", i(n, "NotificationStatusId"));
                }
            }
            r.Data = out;
        });
        m.put("getPatientHomeData", (d, r) -> {
            int user = i(obj(d), "PatientUserId");
            Reminders.noticeMissed(st);
            if (!st.users.containsKey(user)) {
                r.fail("Không tìm thấy tài khoản");
                return;
            }
            JsonObject h = new JsonObject();
            section(h, "MeasurementResults", newest(st.results.values(), "MeasureTime", x -> i(x, "UserPatientId") == user));
            section(h, "Notifications", newest(st.notices.values(), "CrDateTime", x -> i(x, "UserId") == user && i(x, "NotificationStatusId") != READ));
            List<JsonObject> on = newest(st.reminders.values(), "Tick_Date", x -> i(x, "UserId") == user && i(x, "StatusId") == 1);
            on.sort(Comparator.comparingInt((JsonObject x) -> i(x, "Tick_Hour") * 60 + i(x, "Tick_Minute")));
            section(h, "Remiders", on);
            section(h, "Holters", newest(st.holters.values(), "StartDateTime", x -> i(x, "PatientUserId") == user));
            h.addProperty("CallCenterNumber", st.callCenter);
            r.Data = h;
        });
    }

    /** The first rows of a list under name, and the list's size under name + "Counter". */
    private static void section(JsonObject h, String name, List<JsonObject> all) {
        JsonArray a = new JsonArray();
        for (int k = 0; k < Math.min(HOME_ROWS, all.size()); k++) a.add(all.get(k).deepCopy());
        h.add(name, a);
        h.addProperty(name + "Counter", all.size());
    }

    /** The matching objects, newest first by the given date field (the latest added first on a tie). */
    static List<JsonObject> newest(Collection<JsonObject> all, String dateKey, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) {
            if (keep.test(o)) out.add(0, o);
        }
        out.sort(Store.byTime(dateKey).reversed());
        return out;
    }
}
