/*
 * Exercises the notifications tab and the server's pushes for a fresh patient against the stub
 * server. Helpers create data as other clients would: a doctor's reminder, or readings added
 * directly. Further helpers read notices back from the server and deliver a push through the phone
 * stub, fetching the notification it posted by id. Others tap a notification or the first list row
 * of a type. The first test seeds enough notices for two pages, opens one of each type and waits
 * for each to be marked read, then pulls to refresh. The second pushes one notice of each kind and
 * checks the notification shown or the action taken. That action is an alarm set or removed, or a
 * call screen started. The userId field must be set at the start of each test, before fromDoctor
 * or notices runs.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evbetor.suckhoe24h.Activity.Account.MailSystemDetailActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderNotifyDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemindActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24h.Adapters.NotificationsAdapter;
import com.evbetor.suckhoe24h.Receivers.RemiderAlarmBR;
import com.evbetor.suckhoe24h.Services.CommonStringee;
import com.evbetor.suckhoe24h.Services.IncomingCall;
import com.evbetor.suckhoe24lib.impobjects.MeasurementResultStoreImp;
import com.evbetor.suckhoe24lib.impobjects.NotificationImp;
import com.evbetor.suckhoe24lib.impobjects.RemiderImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.AddChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetNotifications;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubhost.Phone;
import stubhost.Screens;

/** The notifications tab and the server's pushes. */
public class NotificationTest extends JobTest {
    /**
     * Patient whose reminders and notices the helpers create and query; it keeps the default 0
     * until a test assigns it.
     */
    private int userId;

    /** A one-time reminder the doctor sets for the patient, as the doctor's app sends it. */
    private Remider fromDoctor(int minutesFromNow) throws Exception {
        Remider r = new Remider();
        r.setUserId(userId);
        r.setCrUserId(101);
        r.setRemiderTypeId(1);
        r.setRemiderContentTypeId(1);
        r.setRepeatRemiderTypeId(7);
        r.setStatusId(1);
        r.setRemiderTitle("Đo huyết áp buổi sáng");
        // at() writes "dd/MM/yyyy HH:mm:ss", so characters 11–12 are the hour and 14–15 the
        // minute. For example "dd/MM/yyyy 09:07:00" gives hour 9 and minute 7.
        r.setTick_Date(at(minutesFromNow));
        r.setTick_Hour(Integer.parseInt(r.getTick_Date().substring(11, 13)));
        r.setTick_Minute(Integer.parseInt(r.getTick_Date().substring(14, 16)));
        // The server's stored copy is returned so callers hold the id it assigned. That id is
        // needed to delete the reminder and to match the removal notice's target.
        return new RemiderImp(app).apiAddRemider(r).getData();
    }

    /** The patient's notices of this type on the server, the newest first (as the server pushes them). */
    private List<Notification> notices(int type) {
        GetNotifications q = new GetNotifications();
        q.setUserId(userId);
        q.setNotificationTypeId(type);
        try {
            // Wrapped like the reading query elsewhere, so this can be called inside until
            // conditions without exception handling.
            return new NotificationImp(app).apiGetNotifications(q).getData();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Whether the server has this notice as read. */
    private boolean read(Notification n) {
        // The given notice is a stale copy, so a fresh list of its type is fetched and matched by
        // user notification id. Status 5 counts as read, and a notice no longer listed counts as
        // unread.
        for (Notification x : notices(n.getNotificationTypeId())) {
            if (x.getUserNotificationId() == n.getUserNotificationId()) return x.getNotificationStatusId() == 5;
        }
        return false;
    }

    /** The push the server sends, delivered as Play services delivers it; returns the notification it put up (or null). */
    private android.app.Notification push(Object body, int notificationId) throws Exception {
        // The notice is serialized to JSON under "body" with a fixed title, the same map shape the
        // phone stub hands to the app's push handling.
        Phone.deliverPush(Map.of("body", new Gson().toJson(body), "title", "Sức khỏe 24"));
        // Running the screens for 100 ms lets the app post its notification before the lookup
        // below.
        screens.run(100);
        // Callers pass 10000 plus the notice's user notification id, or a fixed id for chat. The
        // shadow returns null when nothing was posted under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notificationId);
    }

    /** Taps the notification and waits for the screen it opens. */
    private Activity tap(android.app.Notification shown, Class<? extends Activity> screen) throws Exception {
        // Sending the content PendingIntent does what a tap on the shown notification does.
        shown.contentIntent.send();
        return screens.waitFor(screen);
    }

    /** Taps the first row of this type and waits for the screen it opens; returns the row's notice. */
    private Notification open(RecyclerView list, int type, Class<? extends Activity> screen) {
        // Scans the adapter's loaded rows for the first of this type. If none is loaded, rows.get
        // throws IndexOutOfBoundsException.
        List<Notification> rows = ((NotificationsAdapter) list.getAdapter()).getlNotifications();
        int pos = 0;
        while (rows.get(pos).getNotificationTypeId() != type) pos++;
        Notification n = rows.get(pos);
        // An off-screen row has no bound view holder, so the list is scrolled and laid out before
        // findViewHolderForAdapterPosition. Without the scroll it would return null.
        list.scrollToPosition(pos);
        screens.run(50);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        screens.waitFor(screen);
        return n;
    }

    @Test
    public void eachNoticeOpensItsScreenAndIsMarkedRead() throws Exception {
        userId = newPatient("Hoàng Văn Tin", "0911000006", "matkhau1").getUserId();
        // With the two system mails: 19 red alerts, the doctor's two reminders, one removed, one missed.
        List<MeasurementResultStore> readings = new ArrayList<>();
        for (int i = 0; i < 19; i++) {
            MeasurementResultStore m = new MeasurementResultStore();
            m.setUserPatientId(userId);
            // Systolic values run from 170 to 188, so each seeded reading differs.
            m.setBPSystolic(170 + i);
            m.setBPDiastolic(105);
            m.setPulseRate(80);
            m.setPressureResultId(6);
            // Times run from 120 to 138 minutes ago, so all are past and the first is the newest.
            m.setMeasureTime(at(-120 - i));
            readings.add(m);
        }
        new MeasurementResultStoreImp(app).apiAddMeasurementResultsList(readings);
        // A reminder a day ahead that is deleted below, which yields a removal notice.
        Remider removed = fromDoctor(24 * 60);
        // A reminder an hour in the past, which is the missed one.
        fromDoctor(-60);
        new RemiderImp(app).apiDeleteReminderList(Collections.singletonList(removed));

        MainHomeActivity home = logIn("0911000006", "matkhau1");
        click(home, R.id.navigation_notifications);
        RecyclerView list = home.findViewById(R.id.rvListMessage);
        // The first page holds 20 rows; the adapter is null until the tab has loaded.
        screens.until("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // A long scroll reaches the end of the list and loads the next page. 25 is every notice:
        // 19 + 2 + 2 + 1 + 1.
        list.scrollBy(0, 100000);
        screens.until("the next page", () -> list.getAdapter().getItemCount() == 25);

        Notification alert = open(list, 2, ResultDetailActivity.class);
        // 105 is the diastolic value all seeded readings share, so it shows whichever alert row
        // was opened. Marking read is a server call, so it is polled together with the screen.
        screens.until("the reading shown, the alert read", () -> Screens.describe(screens.top()).contains("105")
                && read(alert));
        screens.back();
        Notification mail = open(list, 3, MailSystemDetailActivity.class);
        screens.until("the mail shown and read", () -> Screens.describe(screens.top()).contains(mail.getNotificationTitle())
                && read(mail));
        screens.back();
        Notification reminder = open(list, 5, RemiderDetailActivity.class);
        // The reminder detail must show the repeat text of the one-time reminder fromDoctor makes.
        screens.until("the reminder shown and read", () -> Screens.describe(screens.top()).contains("Một lần")
                && read(reminder));
        screens.back();
        Notification removal = open(list, 6, RemindActivity.class);
        // The list screen opened by a removal notice is not inspected; only the server's read
        // state is awaited.
        screens.until("the removal read", () -> read(removal));
        screens.back();
        // The missed reminder's notice is read on the phone; the server hears of it when the patient confirms.
        assertEquals(5, open(list, 7, RemiderNotifyDetailActivity.class).getNotificationStatusId());
        screens.until("the missed reminder shown", () -> Screens.describe(screens.top()).contains("Nhắc đo huyết áp"));
        screens.back();

        // A pull reloads the first page, which now starts with the alert of a reading made meanwhile.
        readings.get(0).setMeasureTime(at(-1));
        // The first reading is re-sent with a time a minute ago, which adds a new alert notice.
        new MeasurementResultStoreImp(app).apiAddMeasurementResultsList(readings.subList(0, 1));
        // The id of the newest alert is taken from the server after that add. The reload is
        // awaited until the first row has this id and the count is back to one page of 20.
        final int newest = notices(2).get(0).getUserNotificationId();
        pull((SwipeRefreshLayout) home.findViewById(R.id.activity_main_swipe_refresh_layout));
        screens.until("the first page again", () -> list.getAdapter().getItemCount() == 20
                && ((NotificationsAdapter) list.getAdapter()).getlNotifications().get(0).getUserNotificationId() == newest);
    }

    @Test
    public void eachPushShowsItsNotificationOrActs() throws Exception {
        // The process starts afresh: no call going on, not yet sent to the background.
        CommonStringee.isInCall = false;
        // These static flags may outlive earlier tests in the same JVM, so they are reset before
        // any push. The incoming-call push at the end depends on them.
        IncomingCall.inCalling = false;
        SucKhoe24Application.inBackground = false;
        userId = newPatient("Ngô Văn Đẩy", "0912345678", "matkhau1").getUserId();
        MeasurementResultStore high = new MeasurementResultStore();
        high.setUserPatientId(userId);
        high.setBPSystolic(182);
        high.setBPDiastolic(111);
        high.setPulseRate(90);
        high.setPressureResultId(6);
        high.setMeasureTime(at(-5));
        // A single high reading, so notices(2) below has exactly one alert to push.
        new MeasurementResultStoreImp(app).apiAddMeasurementResult(high);
        fromDoctor(-60);
        logIn("0912345678", "matkhau1");

        Notification alert = notices(2).get(0);
        // Notices are shown under id 10000 plus their user notification id. The same rule is used
        // for each push below.
        android.app.Notification shown = push(alert, 10000 + alert.getUserNotificationId());
        // The alert's title comes from the app's red-report string resource, not from the push's
        // own title.
        assertEquals(app.getString(R.string.title_report_red), shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        tap(shown, ResultDetailActivity.class);
        screens.until("the alert read", () -> read(alert));
        screens.back();
        // Two mails shown: the older one still opens its own screen.
        Notification mail = notices(3).get(1);
        android.app.Notification older = push(mail, 10000 + mail.getUserNotificationId());
        push(notices(3).get(0), 10000 + notices(3).get(0).getUserNotificationId());
        Activity page = tap(older, MailSystemDetailActivity.class);
        screens.until("the older mail", () -> Screens.describe(page).contains(mail.getNotificationTitle()));
        screens.back();

        // The doctor's reminder is set on the phone with its alarm, and taken off again when the doctor removes it.
        Remider later = fromDoctor(24 * 60);
        Notification set = notices(5).get(0);
        // The reminder-set notification's text is the notice's title.
        assertEquals(set.getNotificationTitle(), push(set, 10000 + set.getUserNotificationId()).extras.getString(android.app.Notification.EXTRA_TEXT));
        // Exactly one live reminder alarm must exist after this push.
        screens.until("the reminder's alarm", () -> ReminderTest.alarms(RemiderAlarmBR.class).size() == 1);
        new RemiderImp(app).apiDeleteReminderList(Collections.singletonList(later));
        Notification removed = notices(6).get(0);
        // The removal notice names the deleted reminder by its id, as a string, in its target
        // name.
        assertEquals("" + later.getRemiderId(), removed.getTargetName());
        push(removed, 10000 + removed.getUserNotificationId());
        // After the removal push, both the alarm and the phone's stored copy of the reminder are
        // gone.
        assertEquals(0, ReminderTest.alarms(RemiderAlarmBR.class).size());
        assertEquals(0, RemiderSql.getRemiderFormSqlite(app, userId, 0).size());

        // A missed blood-pressure reminder can be confirmed from its notification.
        Notification missed = notices(7).get(0);
        // The notification's tap opens the missed-reminder detail screen, whose accept button must
        // become visible.
        Activity notify = tap(push(missed, 10000 + missed.getUserNotificationId()), RemiderNotifyDetailActivity.class);
        screens.until("confirming offered", () -> notify.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
        screens.back();

        AddChatMessage says = new AddChatMessage();
        // Sender 101 is the same id fromDoctor uses as the reminder's creator.
        says.setSendUserId(101);
        says.setReceiveUserId(userId);
        says.setDoctorPatientId(201);
        says.setMessageContent("Chào anh, nhớ đo huyết áp nhé");
        APIRequest<AddChatMessage> request = new APIRequest<>(app);
        request.setData(says);
        UserChatMessage message = APIService.execute(APIService.getChatService(app).addChatMessage(request)).getData();
        // The returned message gets the patient's id set before it is serialized into the push.
        message.setUserId(userId);
        // Chat pushes are looked up under the fixed id 10101, not under 10000 plus an id.
        assertEquals("Chào anh, nhớ đo huyết áp nhé", push(message, 10101).extras.getString(android.app.Notification.EXTRA_TEXT));

        // A call coming in wakes the home screen, which connects to take it.
        Phone.deliverPush(Map.of("stringeePushNotification", "1", "data", "{\"callId\":\"call-1\",\"callStatus\":\"started\"}"));
        // Only the next started activity's intent is checked, for the PARAM_FROM_PUSH extra set to
        // true.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getBooleanExtra("PARAM_FROM_PUSH", false));
    }
}
