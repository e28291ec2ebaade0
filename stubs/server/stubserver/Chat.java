// Stand-in for the app's own REST server: doctor-patient chat, with each stored message published to the room's MQTT topic.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class Chat {
    private static final int PAGE = 20;
    /** UserChatMessageStatusId of a message the receiver has not read yet. */
    private static final int SENT = 1;
    /** UserChatMessageStatusId of a message the receiver has read. */
    private static final int READ = 3;
    private final Store st;
    private final String broker;
    /** Publishes one at a time off the request threads, so a broker that is down never holds up an answer. */
    private final ExecutorService out = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stubserver-mqtt");
        t.setDaemon(true);
        return t;
    });
    private MqttClient mqtt;

    Chat(Store st, String broker) {
        this.st = st;
        this.broker = broker;
    }

    void register(Map<String, ApiServer.Handler> m) {
        m.put("addChatMessage", this::add);
        m.put("getChatMessagesByDoctorPatient", (d, r) -> {
            JsonObject q = obj(d);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st.chats) {
                if (i(c, "DoctorPatientId") != i(q, "DoctorPatientId")) continue;
                // The receiver opening the room has read what was sent to them.
                if (i(c, "ReceiveUserId") == i(q, "UserId") && i(c, "UserChatMessageStatusId") == SENT) c.addProperty("UserChatMessageStatusId", READ);
                l.add(0, view(c, i(q, "UserId")));
            }
            r.Data = Store.page(l, i(q, "PageIndex") - 1, PAGE, r);
        });
        m.put("getPatientChatHistories", (d, r) -> {
            JsonObject q = obj(d);
            int patient = i(q, "PatientUserId");
            String word = s(q, "Keyword").trim().toLowerCase();
            // Every doctor linked to the patient; newest chats first, then rooms with no message yet.
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject link : st.linksOf(patient)) {
                JsonObject doc = st.myDoctor(link);
                if (i(q, "DoctorUserId") > 0 && i(q, "DoctorUserId") != i(doc, "UserId")
                        || !s(doc, "Fullname").toLowerCase().contains(word)) continue;
                int k = st.chats.size() - 1;
                while (k >= 0 && i(st.chats.get(k), "DoctorPatientId") != i(link, "DoctorPatientId")) k--;
                if (k >= 0) doc.add("LastChatMessage", view(st.chats.get(k), patient));
                l.add(doc);
            }
            // Message ids grow with each message stored; the sort is stable, so rooms without one keep the links' order.
            l.sort(Comparator.comparingInt(o -> o.has("LastChatMessage") ? -i(o.getAsJsonObject("LastChatMessage"), "ChatMessageId") : 1));
            r.Data = Store.page(l, i(q, "PageIndex") - 1, PAGE, r);
        });
        m.put("updateChatMessageStatus", (d, r) -> {
            JsonObject q = obj(d);
            int n = 0;
            for (JsonObject c : st.chats) {
                if (i(c, "DoctorPatientId") == i(q, "DoctorPatientId") && i(c, "ReceiveUserId") == i(q, "UserId")
                        && i(c, "UserChatMessageStatusId") == i(q, "FromUserChatMessageStatusId")) {
                    c.addProperty("UserChatMessageStatusId", i(q, "ToUserChatMessageStatusId"));
                    n++;
                }
            }
            r.Data = new JsonPrimitive(String.valueOf(n));
        });
    }

    /** Stores a message of a doctor-patient room (sent by either side) and publishes the receiver's copy. */
    private void add(JsonElement d, ApiServer.Reply r) {
        JsonObject q = obj(d);
        JsonObject link = st.link(i(q, "DoctorPatientId"));
        int from = i(q, "SendUserId");
        int doctor = i(link, "DoctorUserId");
        int patient = link == null ? 0 : st.patientOf(link);
        if (link == null || patient == 0 || from != doctor && from != patient || s(q, "MessageContent").trim().isEmpty()) {
            r.fail("Không gửi được tin nhắn");
            return;
        }
        int to = from == doctor ? patient : doctor;
        JsonObject c = new JsonObject();
        int id = st.newId();
        c.addProperty("UserChatMessageId", id);
        c.addProperty("UserId", from);
        c.addProperty("ChatMessageId", id);
        c.addProperty("SendUserId", from);
        c.addProperty("ReceiveUserId", to);
        c.addProperty("DoctorPatientId", i(link, "DoctorPatientId"));
        c.addProperty("UserChatMessageStatusId", SENT);
        c.addProperty("ChatMessageType", 0);
        c.addProperty("SendUserName", s(st.users.get(from), "Fullname"));
        c.addProperty("ReceiveUserName", s(st.users.get(to), "Fullname"));
        c.addProperty("MessageContent", s(q, "MessageContent"));
        c.addProperty("CrDateTime", Store.now());
        st.chats.add(c);
        publish(view(c, to));
        r.Data = c.deepCopy();
    }

    /** A message as one user's UserChatMessage (UserId = that user). */
    private static JsonObject view(JsonObject c, int userId) {
        JsonObject v = c.deepCopy();
        v.addProperty("UserId", userId);
        return v;
    }

    private void publish(JsonObject msg) {
        String topic = "$client/suckhoe24_doctorpatient_" + i(msg, "DoctorPatientId");
        byte[] payload = ApiServer.GSON.toJson(msg).getBytes(StandardCharsets.UTF_8);
        out.execute(() -> {
            try {
                if (mqtt == null) mqtt = new MqttClient(broker, "stubserver-" + UUID.randomUUID(), new MemoryPersistence());
                if (!mqtt.isConnected()) {
                    MqttConnectOptions o = new MqttConnectOptions();
                    o.setCleanSession(true);
                    o.setConnectionTimeout(5);
                    mqtt.connect(o);
                }
                mqtt.publish(topic, payload, 0, false);
            } catch (Exception ex) {
                System.err.println("stubserver: chat message not published to " + topic + ": " + ex);
            }
        });
    }

    void close() {
        out.execute(() -> {
            try {
                if (mqtt != null && mqtt.isConnected()) mqtt.disconnect(1000);
                if (mqtt != null) mqtt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        out.shutdown();
    }
}
