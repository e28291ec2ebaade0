// Stand-in for the app's own REST server: its in-memory data, the seed it loads and the JSON/date helpers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All data of one server; handlers use it under its own lock. Objects are kept as the app's JSON. */
final class Store {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter D = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DHM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /** Accounts (patients and the seeded doctors) as UserResponse JSON, without passwords. */
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, String> passwords = new HashMap<>();
    final Set<Integer> doctors = new HashSet<>();
    /** Family: login account id -> its sub-account ids. */
    final Map<Integer, Set<Integer>> family = new HashMap<>();
    /** Pending OTPs: "parentUserId|mobile" -> {code, fullname}; parent 0 = registration. */
    final Map<String, String[]> otps = new HashMap<>();
    /** Seeded doctor-patient links: DoctorPatientId, DoctorUserId, PatientMobile, CallRoleId, IsMain, IsContact. */
    final List<JsonObject> links = new ArrayList<>();
    final Map<Integer, JsonObject> systemNotices = new LinkedHashMap<>();
    final Map<Integer, JsonObject> notices = new LinkedHashMap<>();
    final Map<Integer, JsonObject> results = new LinkedHashMap<>();
    final Map<Integer, JsonObject> holters = new LinkedHashMap<>();
    final Map<Integer, JsonObject> reminders = new LinkedHashMap<>();
    /** Confirmed reminder occurrences: "RemiderId|NotifyTime" -> RemiderDetailStatusId. */
    final Map<String, Integer> confirmed = new HashMap<>();
    /** Occurrences ("RemiderId|NotifyTime") already noticed as missed. */
    final Set<String> missed = new HashSet<>();
    final List<JsonObject> chats = new ArrayList<>();
    final JsonArray sectors;
    final String callCenter;
    final String dictionaryTime = now();
    private int lastId;

    Store(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("Doctors")) {
            JsonObject d = e.getAsJsonObject();
            users.put(i(d, "UserId"), d);
            doctors.add(i(d, "UserId"));
            lastId = Math.max(lastId, i(d, "UserId"));
        }
        for (JsonElement e : seed.getAsJsonArray("DoctorPatients")) {
            links.add(e.getAsJsonObject());
            lastId = Math.max(lastId, i(e.getAsJsonObject(), "DoctorPatientId"));
        }
        for (JsonElement e : seed.getAsJsonArray("SystemNotifications")) {
            systemNotices.put(i(e.getAsJsonObject(), "SystemNotificationId"), e.getAsJsonObject());
            lastId = Math.max(lastId, i(e.getAsJsonObject(), "SystemNotificationId"));
        }
        sectors = seed.getAsJsonArray("Sectors");
        callCenter = s(seed, "CallCenterNumber");
    }

    int newId() {
        return ++lastId;
    }

    /** A new patient account; it gets the seeded system notifications in its inbox. */
    JsonObject newUser(String mobile, String fullname) {
        JsonObject u = new JsonObject();
        int id = newId();
        u.addProperty("UserId", id);
        u.addProperty("Fullname", fullname);
        u.addProperty("Mobile", mobile);
        users.put(id, u);
        for (JsonObject sn : systemNotices.values()) {
            notice(id, id, 3, i(sn, "SystemNotificationId"), i(sn, "SystemNotificationId"), s(sn, "NotificationCategory"),
                    s(sn, "SystemNotificationTitle"), s(sn, "SentDateTime"));
        }
        return u;
    }

    JsonObject patientByMobile(String mobile) {
        for (JsonObject u : users.values()) {
            if (!doctors.contains(i(u, "UserId")) && s(u, "Mobile").equals(mobile)) return u;
        }
        return null;
    }

    /** The account as the app's UserResponse, with MainDoctor / ContactDoctor from its links. */
    JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        for (JsonObject l : linksOf(i(u, "UserId"))) {
            if (i(l, "IsMain") == 1 && !p.has("MainDoctor")) p.add("MainDoctor", myDoctor(l));
            if (i(l, "IsContact") == 1 && !p.has("ContactDoctor")) p.add("ContactDoctor", myDoctor(l));
        }
        return p;
    }

    List<JsonObject> linksOf(int patientId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject u = users.get(patientId);
        if (u == null || doctors.contains(patientId)) return out;
        for (JsonObject l : links) {
            if (s(l, "PatientMobile").equals(s(u, "Mobile"))) out.add(l);
        }
        return out;
    }

    JsonObject link(int doctorPatientId) {
        for (JsonObject l : links) {
            if (i(l, "DoctorPatientId") == doctorPatientId) return l;
        }
        return null;
    }

    /** The patient account of a link (by its mobile), 0 while nobody has registered it. */
    int patientOf(JsonObject link) {
        JsonObject u = patientByMobile(s(link, "PatientMobile"));
        return u == null ? 0 : i(u, "UserId");
    }

    /** A link as the app's MyDoctor. */
    JsonObject myDoctor(JsonObject l) {
        JsonObject d = users.get(i(l, "DoctorUserId"));
        JsonObject m = new JsonObject();
        m.addProperty("UserId", i(d, "UserId"));
        m.addProperty("Username", s(d, "Username"));
        m.addProperty("Fullname", s(d, "Fullname"));
        m.addProperty("Mobile", s(d, "Mobile"));
        m.addProperty("CallRoleId", i(l, "CallRoleId"));
        m.addProperty("DoctorPatient", i(l, "DoctorPatientId"));
        return m;
    }

    /** Puts a notification (status 1 = unread) about subjectId's data into userId's inbox. */
    JsonObject notice(int userId, int subjectId, int type, int objectId, int targetId, String category, String title,
                      String time) {
        JsonObject n = new JsonObject();
        int id = newId();
        n.addProperty("UserNotificationId", id);
        n.addProperty("UserId", userId);
        n.addProperty("NotificationTypeId", type);
        n.addProperty("NotificationCategory", category);
        n.addProperty("NotificationTitle", title);
        n.addProperty("NotificationStatusId", 1);
        n.addProperty("ObjectId", objectId);
        n.addProperty("SubjectId", subjectId);
        n.addProperty("SubjectName", s(users.get(subjectId), "Fullname"));
        n.addProperty("TargetId", targetId);
        n.addProperty("TargetName", "");
        n.addProperty("CrDateTime", time);
        notices.put(id, n);
        return n;
    }

    /** Copies one page (index from 0) of a list into the reply and sets RowsCounter to the list size. */
    static JsonArray page(List<JsonObject> all, int index, int size, ApiServer.Reply r) {
        JsonArray a = new JsonArray();
        for (int k = Math.max(0, index * size); k < Math.min(all.size(), (index + 1) * size); k++) {
            a.add(all.get(k).deepCopy());
        }
        r.RowsCounter = all.size();
        return a;
    }

    static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static int i(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    /** Reads "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm" or "dd/MM/yyyy" (midnight); null if none fits. */
    static LocalDateTime time(String v) {
        v = v == null ? "" : v.trim();
        for (DateTimeFormatter f : new DateTimeFormatter[]{DT, DHM}) {
            try {
                return LocalDateTime.parse(v, f);
            } catch (Exception ignored) {
            }
        }
        try {
            return LocalDate.parse(v, D).atStartOfDay();
        } catch (Exception ex) {
            return null;
        }
    }

    /** Orders JSON objects by a date field; unreadable dates come first. */
    static Comparator<JsonObject> byTime(String key) {
        return Comparator.comparing(o -> {
            LocalDateTime t = time(s(o, key));
            return t == null ? LocalDateTime.MIN : t;
        });
    }

    Set<Integer> familyOf(int userId) {
        return family.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }
}
