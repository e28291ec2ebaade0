/*
 * Drives the patient app through voice calls with a doctor played by a second Stringee client, and
 * through the path that dials the hotline by phone. Doctor connects when built, adds the name of
 * each call state its listeners report to heard, and keeps the last offered call in ringing so a
 * test can answer it directly. Each test makes a patient, logs in, clicks through screens with
 * JobTest's click and screens helpers, and waits with screens.until for states that arrive
 * asynchronously. Between calls heard is cleared, so each contains check sees only the current
 * call.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.Activity.Account.PopupSelectCallActivity;
import com.evbetor.suckhoe24h.Activity.Chat.RoomChatActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Doctor.DoctorDetailActivity;
import com.evbetor.suckhoe24h.Activity.Doctor.DoctorPatientActivity;
import com.evbetor.suckhoe24h.Activity.Stringee.IncomingCallActivity;
import com.evbetor.suckhoe24h.Activity.Stringee.OutgoingCallActivity;
import com.evbetor.suckhoe24h.Services.CommonStringee;
import com.evbetor.suckhoe24h.Services.IncomingCall;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StringeeConnectionListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubhost.Phone;
import stubhost.Screens;

/** Voice calls between the patient's app and a doctor's app (a second Stringee client), and phone calls. */
public class CallTest extends JobTest {
    /** The doctor's app: a Stringee client connected as the doctor; it keeps the call ringing there and hears each state. */
    static class Doctor implements StringeeConnectionListener {
        /**
         * A StringeeClient instance of its own, apart from the client the app connects for the
         * patient.
         */
        final StringeeClient client = new StringeeClient(RuntimeEnvironment.getApplication());
        /**
         * Listener callbacks add to it while the test thread polls it with contains, hence a
         * concurrent list.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();
        /**
         * Null until onIncomingCall fires; tests wait for it before answering.
         */
        StringeeCall ringing;

        Doctor(int userId) {
            // The listener is set before connect so no connection callback is missed.
            client.setConnectionListener(this);
            client.connect("stringee:" + userId);
        }

        void call(UserResponse patient) {
            // From the doctor's own user id to the patient's id, turned into a string by the
            // empty-string concatenation.
            StringeeCall call = new StringeeCall(client, client.getUserId(), "" + patient.getUserId());
            // Outgoing states go into the same heard list as incoming ones, so tests read BUSY or
            // ANSWERED from one place.
            call.setCallListener((c, state, reason) -> heard.add(state.name()));
            call.makeCall();
        }

        public void onIncomingCall(StringeeCall call) {
            ringing = call;
            call.setCallListener((c, state, reason) -> heard.add(state.name()));
        }

        /**
         * These callbacks are required by StringeeConnectionListener and do nothing; readiness is
         * checked on the patient's side instead.
         */
        public void onConnectionConnected(StringeeClient client, boolean reconnecting) {
        }

        public void onConnectionDisconnected(StringeeClient client, boolean reconnecting) {
        }

        public void onConnectionError(StringeeClient client, StringeeError error) {
        }

        public void onRequestNewToken(StringeeClient client) {
        }

        public void onCustomMessage(String from, JSONObject message) {
        }

        public void onTopicMessage(String from, JSONObject message) {
        }
    }

    /** The app's process starts without a Stringee session or phone call of an earlier test. */
    @Before
    public void freshCallState() {
        // These fields are static, so without the reset a client, loading flag or in-call flag
        // from one test would carry into the next.
        CommonStringee.mStringeeClient = null;
        CommonStringee.isLoading = false;
        IncomingCall.inCalling = false;
    }

    private static String status(Activity call) {
        // Tests compare this status line with the ringing and in-call texts of the call screen.
        return ((TextView) call.findViewById(R.id.tvStatus)).getText().toString();
    }

    @Test
    public void theDoctorIsCalledFromTheChatAndTheDoctorsCallsAreAnsweredRejectedOrRefusedDuringAPhoneCall() throws Exception {
        final UserResponse me = newPatient("Nguyễn Văn An", ChatTest.MOBILE, "123456");
        // Doctor 101 writing first puts that doctor's row first in the Q&A tab, the row openRoom
        // clicks.
        ChatTest.doctorSays(me, "Chào anh");
        final Doctor doctor = new Doctor(101);
        RoomChatActivity room = ChatTest.openRoom(this, logIn(ChatTest.MOBILE, "123456"));
        // The call button is pressed only once the patient's own client, looked up by user id, is
        // connected.
        screens.until("the patient online for calls", () -> StringeeClient.getConnectedClient("" + me.getUserId()) != null);

        click(room, R.id.btnCall);
        final OutgoingCallActivity out = screens.waitFor(OutgoingCallActivity.class);
        // Both ends must agree: the doctor holds the offered call and the caller's screen shows
        // the ringing text.
        screens.until("the call ringing at the doctor", () -> doctor.ringing != null && "Đang đổ chuông...".equals(status(out)));
        doctor.ringing.answer();
        screens.until("the call answered", () -> "Đang trong cuộc gọi".equals(status(out)));
        // Ending from the patient returns to the room, and the doctor's listener reports ENDED.
        click(out, R.id.btnEnd);
        screens.waitFor(RoomChatActivity.class);
        screens.until("the doctor hearing the end", () -> doctor.heard.contains("ENDED"));

        doctor.heard.clear();
        // Now the doctor calls; answering on IncomingCallActivity shows up as ANSWERED at the
        // doctor.
        doctor.call(me);
        IncomingCallActivity in = screens.waitFor(IncomingCallActivity.class);
        click(in, R.id.btnAnswer);
        screens.until("the call answered", () -> doctor.heard.contains("ANSWERED"));
        click(in, R.id.btnEnd);
        screens.waitFor(RoomChatActivity.class);
        screens.until("the doctor hearing the end", () -> doctor.heard.contains("ENDED"));

        doctor.heard.clear();
        doctor.call(me);
        // Rejecting the offered call reaches the doctor as BUSY.
        click(screens.waitFor(IncomingCallActivity.class), R.id.btnReject);
        screens.waitFor(RoomChatActivity.class);
        screens.until("the doctor hearing busy", () -> doctor.heard.contains("BUSY"));

        // With the phone off-hook the app refuses the call by itself: the doctor hears BUSY and no
        // incoming screen covers the room.
        Phone.callState(TelephonyManager.CALL_STATE_OFFHOOK);
        doctor.heard.clear();
        doctor.call(me);
        screens.until("the doctor hearing busy", () -> doctor.heard.contains("BUSY"));
        assertTrue(screens.top() instanceof RoomChatActivity);
    }

    @Test
    public void theHomeCallBoxDialsTheHotlineOrCallsTheContactDoctor() throws Exception {
        final UserResponse me = newPatient("Nguyễn Văn An", ChatTest.MOBILE, "123456");
        // A stored reading gives the home screen a last result, whose box holds the call button.
        MeasurementResultStore result = new MeasurementResultStore();
        result.setUserPatientId(me.getUserId());
        result.setUserMeasureId(me.getUserId());
        result.setMeasureTime(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        result.setBPSystolic(130);
        result.setBPDiastolic(85);
        result.setPulseRate(72);
        APIRequest<List<MeasurementResultStore>> request = new APIRequest<>(RuntimeEnvironment.getApplication());
        request.setData(Collections.singletonList(result));
        // The upload must return status 1, as the other uploads in these tests expect.
        assertEquals(1, APIService.execute(APIService.getResultService(RuntimeEnvironment.getApplication()).addMeasurementResultsList(request)).getStatus());
        // Doctor 102 is the contact doctor, reached by the popup's second path.
        final Doctor doctor = new Doctor(102);
        final MainHomeActivity home = logIn(ChatTest.MOBILE, "123456");
        screens.until("the last result with its call button", () -> home.findViewById(R.id.btnCallDoctor) != null && home.findViewById(R.id.btnCallDoctor).isShown());

        click(home, R.id.btnCallDoctor);
        // The btnCallDoctorAdmin choice dials the hotline by phone, not through Stringee.
        click(screens.waitFor(PopupSelectCallActivity.class), R.id.btnCallDoctorAdmin);
        screens.waitFor(MainHomeActivity.class);
        // Granting the pending request also proves CALL_PHONE was the first permission asked for.
        assertEquals(Manifest.permission.CALL_PHONE, Phone.answerPermissions(home, true).requestedPermissions[0]);
        screens.until("the hotline dialled", () -> {
            // With nothing launched yet an empty Intent is used, so the check fails and polling
            // goes on instead of throwing.
            Intent dial = screens.external.isEmpty() ? new Intent() : screens.external.get(screens.external.size() - 1).intent;
            return Intent.ACTION_CALL.equals(dial.getAction()) && "tel:+8419000000".equals(dial.getDataString());
        });

        screens.until("the patient online for calls", () -> StringeeClient.getConnectedClient("" + me.getUserId()) != null);
        click(home, R.id.btnCallDoctor);
        // The btnCallHotline choice starts a Stringee call that must ring at doctor 102.
        click(screens.waitFor(PopupSelectCallActivity.class), R.id.btnCallHotline);
        final OutgoingCallActivity out = screens.waitFor(OutgoingCallActivity.class);
        screens.until("the call ringing at the contact doctor", () -> doctor.ringing != null && "Đang đổ chuông...".equals(status(out)));
    }

    @Test
    public void myDoctorsAreSearchedAndTheirDetailLeadsToChatOrCallAsTheirRoleAllows() throws Exception {
        // A mobile apart from ChatTest's; this patient's doctors are 103 and contact doctor 102.
        final UserResponse me = newPatient("Trần Thị Bình", "0987654321", "123456");
        final Doctor doctor = new Doctor(102);
        final MainHomeActivity home = logIn("0987654321", "123456");
        click(home, R.id.navigation_account);
        ((RecyclerView) home.findViewById(R.id.rvActionAccount)).getChildAt(2).performClick(); // "Bác sĩ của tôi"
        final DoctorPatientActivity list = screens.waitFor(DoctorPatientActivity.class);
        // Doctor 103's mobile is masked in the list, doctor 102's is shown in full.
        screens.until("the doctors", () -> Screens.describe(list).contains("BS. Phạm Quốc Việt | SĐT: 090400xxxx | H | BS. Lê Thu Hà | SĐT: 0904000102"));
        click(list, R.id.action_search);
        // Typing into the search field filters the list to the one matching doctor.
        type(list, R.id.search_src_text, "Việt");
        screens.until("the doctor found", () -> ((RecyclerView) list.findViewById(R.id.rvDoctorPatient)).getAdapter().getItemCount() == 1);

        // Doctor 103 allows no chat or call: the popup offers the contact doctor's room instead.
        ((RecyclerView) list.findViewById(R.id.rvDoctorPatient)).getChildAt(0).performClick();
        final DoctorDetailActivity noRole = screens.waitFor(DoctorDetailActivity.class);
        screens.until("the doctor's masked mobile", () -> Screens.describe(noRole).contains("Bác sỹ: BS. Phạm Quốc Việt | Số điện thoại | 090400xxxx"));
        showActions(noRole);
        // A doctor without chat or call rights sends the patient through the popup to the contact
        // doctor's room instead.
        click(noRole, R.id.btnChatDoctor);
        click(screens.waitFor(PopupSelectCallActivity.class), R.id.btnCallHotline);
        assertTrue(Screens.describe(screens.waitFor(RoomChatActivity.class)).startsWith("RoomChatActivity: BS. Lê Thu Hà"));
        // Two backs leave the room and then the detail, returning to the list.
        screens.back();
        screens.back();

        // Back on the list the reload keeps the search; cleared, both doctors show again.
        screens.waitFor(DoctorPatientActivity.class);
        // Returning reloads the list; the hidden progress bar marks the reload as done before the
        // count is checked, which must still be the filtered 1.
        screens.until("the list reloaded", () -> list.findViewById(R.id.pbWaiting).getVisibility() == View.GONE);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rvDoctorPatient)).getAdapter().getItemCount());
        type(list, R.id.search_src_text, "");
        // Contact doctor 102 allows calls: the call goes out from the detail.
        screens.until("both doctors again", () -> ((RecyclerView) list.findViewById(R.id.rvDoctorPatient)).getChildCount() == 2);
        ((RecyclerView) list.findViewById(R.id.rvDoctorPatient)).getChildAt(1).performClick();
        DoctorDetailActivity detail = screens.waitFor(DoctorDetailActivity.class);
        showActions(detail);
        screens.until("the patient online for calls", () -> StringeeClient.getConnectedClient("" + me.getUserId()) != null);
        // Doctor 102 allows calls, so the detail's call button starts a call that rings there.
        click(detail, R.id.btnCallDoctor);
        final OutgoingCallActivity out = screens.waitFor(OutgoingCallActivity.class);
        screens.until("the call ringing at the doctor", () -> doctor.ringing != null && "Đang đổ chuông...".equals(status(out)));
    }

    /** Waits for the doctor's profile and scrolls to its chat and call buttons. */
    private void showActions(final DoctorDetailActivity detail) {
        final RecyclerView rows = detail.findViewById(R.id.rvDoctorDetail);
        // Five items mean the profile has loaded; the chat and call buttons sit in the last one,
        // at position 4.
        screens.until("the doctor's profile", () -> rows.getAdapter().getItemCount() == 5);
        rows.scrollToPosition(4);
        // Lets the screens run briefly so the scroll is laid out before the caller clicks.
        screens.run(100);
    }
}
