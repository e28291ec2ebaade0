/*
 * Tests the Q&A doctor list and the chat room of a patient with doctor 101 in room 201, writing to
 * the server over REST and listening on the live channel over MQTT. doctorSays, openRoom and
 * MOBILE are also used by CallTest, so the ids and the row order they rely on are shared. onServer
 * reads the room as the doctor's app would, which lets tests check read status and the newest
 * message. shown and last read what the room's adapter holds, and stay usable while it is still
 * empty.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evbetor.suckhoe24h.Activity.Chat.RoomChatActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Adapters.UserChatMessageAdapter;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.AddChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatMessageByDoctorPatient;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubhost.Screens;

/** Q&A tab and chat room, patient of mobile 0912345678 with doctor 101 (BS. Trần Minh Đức) in room 201. */
public class ChatTest extends JobTest {
    static final String MOBILE = "0912345678";
    /**
     * The MQTT topic of room 201: the room hears typing notices on it and the patient's notices
     * and messages reach the test's subscriber here.
     */
    private static final String TOPIC = "$client/suckhoe24_doctorpatient_201";
    /** Doctor 101 writes in room 201, over REST as the doctor's app does. */
    static void doctorSays(UserResponse patient, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AddChatMessage message = new AddChatMessage();
        // Sender 101, receiver the patient, room 201: the room openRoom reaches through the first
        // row.
        message.setSendUserId(101);
        message.setReceiveUserId(patient.getUserId());
        message.setDoctorPatientId(201);
        message.setMessageContent(text);
        APIRequest<AddChatMessage> request = new APIRequest<>(app);
        request.setData(message);
        assertEquals(1, APIService.execute(APIService.getChatService(app).addChatMessage(request)).getStatus());
    }

    /** Room 201 as the doctor's app loads it (first page, newest first). */
    private List<UserChatMessage> onServer() throws Exception {
        GetChatMessageByDoctorPatient get = new GetChatMessageByDoctorPatient();
        // The request is made as doctor 101; page 1 holds the newest messages, so get(0) is the
        // latest.
        get.setUserId(101);
        get.setDoctorPatientId(201);
        get.setPageIndex(1);
        APIRequest<GetChatMessageByDoctorPatient> request = new APIRequest<>(app);
        request.setData(get);
        return APIService.execute(APIService.getChatService(app).getChatMessagesByDoctorPatient(request)).getData();
    }

    /** The messages the room shows, oldest first. */
    private static List<UserChatMessage> shown(RoomChatActivity room) {
        UserChatMessageAdapter adapter = (UserChatMessageAdapter) ((RecyclerView) room.findViewById(R.id.rvUserChatMessage)).getAdapter();
        // An empty list while the adapter or its list is not yet set, so polling lambdas can call
        // size and get without a null check.
        return adapter == null || adapter.getlUserChatMessage() == null ? new ArrayList<UserChatMessage>() : adapter.getlUserChatMessage();
    }

    private static UserChatMessage last(RoomChatActivity room) {
        List<UserChatMessage> messages = shown(room);
        // A blank message when nothing is shown, so callers' equals checks just fail until the
        // room has loaded.
        return messages.isEmpty() ? new UserChatMessage() : messages.get(messages.size() - 1);
    }

    /** Opens the Q&A tab and the chat row of the doctor. */
    static RoomChatActivity openRoom(JobTest test, final MainHomeActivity home) {
        test.click(home, R.id.navigation_hoidap);
        final RecyclerView rows = home.findViewById(R.id.rvDoctorPatient);
        // Rows appear asynchronously; clicking child 0 relies on doctor 101 being listed first.
        test.screens.until("the doctor's chat row", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        return test.screens.waitFor(RoomChatActivity.class);
    }

    @Test
    public void theQaTabListsTheDoctorsThePatientChatsWithFromTheServerThenFromTheCache() throws Exception {
        UserResponse me = newPatient("Nguyễn Văn An", MOBILE, "123456");
        doctorSays(me, "Chào anh, huyết áp sáng nay thế nào?");
        final MainHomeActivity home = logIn(MOBILE, "123456");
        click(home, R.id.navigation_hoidap);
        // The doctor who wrote first; the other linked doctor, who has not written yet, is listed too.
        screens.until("the doctors' rows", () -> Screens.describe(home).contains("BS. Trần Minh Đức | Chào anh, huyết áp sáng nay thế nào?")
                && Screens.describe(home).indexOf("BS. Lê Thu Hà") > Screens.describe(home).indexOf("BS. Trần Minh Đức"));

        // A null active network makes the app go offline, so the tab must fill from what the
        // earlier load cached.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(home, R.id.navigation_home);
        // Leaving and re-entering the tab forces it to reload.
        click(home, R.id.navigation_hoidap);
        screens.until("the cached row", () -> Screens.describe(home).contains("BS. Trần Minh Đức | Chào anh, huyết áp sáng nay thế nào?"));
    }

    @Test
    public void inTheRoomHistoryPagesBackTheDoctorTypesAndWritesLiveAndThePatientsMessageGoesOut() throws Exception {
        final UserResponse me = newPatient("Nguyễn Văn An", MOBILE, "123456");
        // Twenty-one messages: the first page shows 20, Tin 2 to Tin 21; the pull then loads the
        // rest, giving 21 with Tin 1 at the top.
        for (int k = 1; k <= 21; k++) doctorSays(me, "Tin " + k);
        final RoomChatActivity room = openRoom(this, logIn(MOBILE, "123456"));
        screens.until("the newest page", () -> shown(room).size() == 20 && "Tin 21".equals(last(room).getMessageContent()));
        pull((SwipeRefreshLayout) room.findViewById(R.id.swipeRefreshListUserChatMessage));
        screens.until("the page before", () -> shown(room).size() == 21 && "Tin 1".equals(shown(room).get(0).getMessageContent()));

        // The doctor's app on the room's topic: it hears the room and shows the doctor typing.
        final List<UserChatMessage> heard = new CopyOnWriteArrayList<>();
        // Plays the doctor's app on the broker; MemoryPersistence keeps client state in memory
        // only.
        final MqttClient doctor = new MqttClient("tcp://emq.example:1883", "doctor-101", new MemoryPersistence());
        doctor.connect();
        // Each payload on the topic is parsed with Gson into a UserChatMessage and collected for
        // later checks.
        doctor.subscribe(TOPIC, 0, (topic, message) -> heard.add(new Gson().fromJson(message.toString(), UserChatMessage.class)));
        // A typing notice, ChatMessageType 1, from doctor 101 in room 201, as UTF-8 bytes so the
        // Vietnamese name survives.
        final byte[] typing = ("{\"ChatMessageId\":" + Integer.MAX_VALUE + ",\"ChatMessageType\":1,\"SendUserId\":101,"
                + "\"DoctorPatientId\":201,\"SendUserName\":\"BS. Trần Minh Đức\",\"CrDateTime\":\"\"}").getBytes("UTF-8");
        screens.until("the doctor typing", () -> {
            try {
                // QoS 0 and not retained, so a notice sent before the room subscribed is lost; it
                // is sent again on every poll until the room shows it.
                doctor.publish(TOPIC, typing, 0, false);
            } catch (Exception ex) {
                // The checked MQTT exception is rethrown unchecked so the poll fails loudly.
                throw new IllegalStateException(ex);
            }
            return last(room).getChatMessageType() == 1;
        });
        doctorSays(me, "Anh nhớ uống thuốc đúng giờ nhé");
        // The typing row sorts last (ChatMessageId Integer.MAX_VALUE) until the message replaces it.
        screens.until("the doctor's message in place of the typing", () -> "Anh nhớ uống thuốc đúng giờ nhé".equals(last(room).getMessageContent()));
        screens.until("the doctor's messages read", () -> {
            try {
                // Every message on the newest page must reach status 3 before the room counts as
                // read by the patient.
                for (UserChatMessage m : onServer()) if (m.getUserChatMessageStatusId() != 3) return false;
                return true;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });

        // Typing alone must publish the patient's typing notice, type 1 with the patient as
        // sender.
        type(room, R.id.etMessageEditor, "Dạ, sáng nay 130/85");
        screens.until("the patient typing heard", () -> {
            for (UserChatMessage m : heard) if (m.getChatMessageType() == 1 && m.getSendUserId() == me.getUserId()) return true;
            return false;
        });
        click(room, R.id.btnSendMessage);
        // Sending both shows the message last in the room and empties the editor.
        screens.until("the message sent", () -> "Dạ, sáng nay 130/85".equals(last(room).getMessageContent())
                && ((EditText) room.findViewById(R.id.etMessageEditor)).getText().length() == 0);
        screens.until("the message reaching the doctor", () -> {
            for (UserChatMessage m : heard) if ("Dạ, sáng nay 130/85".equals(m.getMessageContent())) return true;
            return false;
        });
        doctor.disconnect();
        // After the live delivery the server's newest message is the patient's.
        assertEquals("Dạ, sáng nay 130/85", onServer().get(0).getMessageContent());
    }
}
