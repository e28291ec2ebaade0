/*
 * Drives reminders through the list, add, note and detail screens, checking each change against
 * the stub server, the phone's SQLite table and the alarms in the shadow AlarmManager. alarms
 * keeps only live alarms aimed at one receiver and is also used by the notification tests.
 * alarmTime requires exactly one future reminder alarm and formats it as HH:mm. Other tests fire
 * an alarm and follow its notification, and reboot the phone stub to see alarms armed again. They
 * also seed repeating reminders on the server to check their next trigger times, and create
 * reminders offline to see them kept and sent on the next start.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.AddRemindActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.NoteRemiderActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderNotifyDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemindActivity;
import com.evbetor.suckhoe24h.Activity.Result.BeforeMeasureActivity;
import com.evbetor.suckhoe24h.Receivers.AlarmBR;
import com.evbetor.suckhoe24h.Receivers.RemiderAlarmBR;
import com.evbetor.suckhoe24lib.impobjects.HolterImp;
import com.evbetor.suckhoe24lib.impobjects.RemiderImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubhost.Phone;
import stubhost.Screens;

/** Reminders: the list and its changes, their alarms ringing and re-armed at boot, and the repeat rules. */
public class ReminderTest extends JobTest {
    /** The alarms for this receiver that the phone would still fire (a cancelled PendingIntent drops its alarm). */
    static List<ScheduledAlarm> alarms(Class<?> receiver) {
        // Static and package-visible so other tests in the package can count alarms the same way.
        Context app = RuntimeEnvironment.getApplication();
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // A cancelled PendingIntent is skipped, then the saved intent's component class is
            // compared with the receiver's name. An alarm whose intent has no component would
            // throw here.
            if (!shadowOf(a.operation).isCanceled()
                    && receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) out.add(a);
        }
        return out;
    }

    /**
     * Requires exactly one reminder alarm, in the future, and formats its trigger time in the
     * default time zone. A reminder set to 9:15 reads back as "09:15".
     */
    private String alarmTime() {
        List<ScheduledAlarm> alarms = alarms(RemiderAlarmBR.class);
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).triggerAtTime > System.currentTimeMillis());
        return new SimpleDateFormat("HH:mm").format(new Date(alarms.get(0).triggerAtTime));
    }

    /**
     * The server's copy by id. The tests expect null once the reminder has been deleted.
     */
    private Remider onServer(int id) {
        Remider q = new Remider();
        q.setRemiderId(id);
        try {
            return new RemiderImp(app).apiGetRemider(q).getData();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Sets the picker directly. It must run before insert is tapped, since the saved time is taken
     * from the picker.
     */
    private void setTime(AddRemindActivity add, int hour, int minute) {
        TimePicker picker = add.findViewById(R.id.tpTimeRemider);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    @Test
    public void aReminderIsAddedEditedSwitchedAndDeleted() throws Exception {
        int userId = newPatient("Nguyễn Văn Nhắc", "0911000001", "matkhau1").getUserId();
        MainHomeActivity home = logIn("0911000001", "matkhau1");
        click(home, R.id.btnMiniReminder);
        click(screens.waitFor(RemindActivity.class), R.id.add_remind);
        AddRemindActivity add = screens.waitFor(AddRemindActivity.class);
        setTime(add, 9, 15);
        click(add, R.id.llRemiderDesc);
        NoteRemiderActivity note = screens.waitFor(NoteRemiderActivity.class);
        // A two-line description, checked later on the server and in the reopened note screen to
        // see the line break survive.
        type(note, R.id.edRemiderDesc, "Đo sau ăn sáng\nrồi uống thuốc");
        click(note, R.id.btnDoneNoteRemider);
        // One tap on this toggle before saving, after which the server must hold vibrate 0 and
        // sound 1.
        click(screens.waitFor(AddRemindActivity.class), R.id.on_off);
        click(add, R.id.insert_remind);
        final RemindActivity list = screens.waitFor(RemindActivity.class);
        final ListView rows = list.findViewById(R.id.listView);
        screens.until("the reminder listed", () -> rows.getAdapter().getCount() == 1);
        // The id comes from the phone's SQLite row, so the phone's row must carry the same id the
        // server lookups use.
        int id = RemiderSql.getRemiderFormSqlite(app, userId, 0).get(0).getRemiderId();
        assertEquals("Đo sau ăn sáng\nrồi uống thuốc", onServer(id).getRemiderDesc());
        assertEquals(0, onServer(id).getVibrateStatus());
        assertEquals(1, onServer(id).getSoundStatus());
        assertEquals("09:15", alarmTime());

        // A null view and position 0 are enough for the list's item listener to open the first
        // reminder.
        rows.performItemClick(null, 0, 0);
        RemiderDetailActivity detail = screens.waitFor(RemiderDetailActivity.class);
        screens.until("the reminder shown", () -> ((TextView) detail.findViewById(R.id.rmdTime)).getText().toString().equals("09:15"));
        shadowOf(detail).clickMenuItem(R.id.action_edit_remider);
        add = screens.waitFor(AddRemindActivity.class);
        setTime(add, 20, 45);
        click(add, R.id.llRemiderDesc);
        note = screens.waitFor(NoteRemiderActivity.class);
        // Editing reopens the note screen prefilled with the saved description, line break
        // included.
        assertEquals("Đo sau ăn sáng\nrồi uống thuốc", ((TextView) note.findViewById(R.id.edRemiderDesc)).getText().toString());
        click(note, R.id.btnDoneNoteRemider);
        screens.waitFor(AddRemindActivity.class);
        click(add, R.id.insert_remind);
        screens.waitFor(RemiderDetailActivity.class);
        assertEquals(20, onServer(id).getTick_Hour());
        // The edit must reach both the server and the SQLite row.
        assertEquals(20, RemiderSql.getRemiderFormSqlite(app, userId, 0).get(0).getTick_Hour());
        assertEquals("20:45", alarmTime());
        // The current adapter is kept so that the list's return can be detected as a different
        // adapter instance being set.
        final Object shown = rows.getAdapter();
        screens.back();
        screens.until("the list reloaded", () -> rows.getAdapter() != shown);
        // getView with no convert view builds a fresh row for item 0. Clicking its toggle runs the
        // row's listener without the row being laid out.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.on_off).performClick();
        // Switching off empties the phone's list of active reminders, sets status 0 on the server
        // and removes the alarm. Switching on reverses all three.
        screens.until("the reminder stored off", () -> RemiderSql.getRemiderStatusOnFormSqlite(app, userId).isEmpty());
        assertEquals(0, onServer(id).getStatusId());
        assertEquals(0, alarms(RemiderAlarmBR.class).size());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.on_off).performClick();
        screens.until("the reminder stored on", () -> RemiderSql.getRemiderStatusOnFormSqlite(app, userId).size() == 1);
        assertEquals(1, onServer(id).getStatusId());
        assertEquals("20:45", alarmTime());

        // These three taps in turn select row 0 and delete it, the same sequence the offline test
        // uses.
        click(list, R.id.noti_btn);
        rows.performItemClick(null, 0, 0);
        click(list, R.id.add_remind2);
        screens.until("the reminder gone", () -> rows.getAdapter().getCount() == 0);
        assertEquals(null, onServer(id));
        assertEquals(0, RemiderSql.getRemiderFormSqlite(app, userId, 0).size());
        assertEquals(0, alarms(RemiderAlarmBR.class).size());
    }

    @Test
    public void theAlarmNotifiesAndTheReminderIsConfirmedOrMeasured() throws Exception {
        newPatient("Lê Thị Báo", "0911000002", "matkhau1");
        click(logIn("0911000002", "matkhau1"), R.id.btnMiniReminder);
        click(screens.waitFor(RemindActivity.class), R.id.add_remind);
        // At the time now, daily, to measure the blood pressure (the screen's defaults).
        click(screens.waitFor(AddRemindActivity.class), R.id.insert_remind);
        screens.waitFor(RemindActivity.class);
        screens.until("the alarm set", () -> alarms(RemiderAlarmBR.class).size() == 1);
        // Sending the alarm's PendingIntent fires the receiver as the alarm manager would.
        alarms(RemiderAlarmBR.class).get(0).operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        screens.until("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Đã đến giờ đo huyết áp", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        // Still exactly one live alarm after ringing, since the default reminder repeats daily.
        assertEquals(1, alarms(RemiderAlarmBR.class).size());
        shown.contentIntent.send();
        RemiderNotifyDetailActivity notify = screens.waitFor(RemiderNotifyDetailActivity.class);
        screens.until("measuring offered", () -> notify.findViewById(R.id.btn_action).getVisibility() == View.VISIBLE);
        // Bluetooth is switched on before the tap, and the action then leads to the before-measure
        // screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(notify, R.id.btn_action);
        screens.waitFor(BeforeMeasureActivity.class);
        screens.back();
        // Back on the detail screen, accepting confirms the reminder and opens its detail, whose
        // history must show the done text.
        click(screens.waitFor(RemiderNotifyDetailActivity.class), R.id.btnAccept);
        RemiderDetailActivity detail = screens.waitFor(RemiderDetailActivity.class);
        screens.until("the confirmed time in the history", () -> Screens.describe(detail).contains("Đã thực hiện"));
    }

    @Test
    public void afterARestartTheHolterAndReminderAlarmsAreSetAgain() throws Exception {
        int userId = newPatient("Phạm Văn Khởi", "0911000003", "matkhau1").getUserId();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // One hour is 3,600,000 ms. The holter runs from an hour ago to 23 hours ahead, with its
        // night window 10 to 18 hours ahead.
        long now = System.currentTimeMillis(), hour = 3600000;
        Holter holter = new Holter();
        holter.setPatientUserId(userId);
        holter.setStartDateTime(format.format(new Date(now - hour)));
        holter.setFinishDateTime(format.format(new Date(now + 23 * hour)));
        holter.setNightStartTime(format.format(new Date(now + 10 * hour)));
        holter.setNightFinishTime(format.format(new Date(now + 18 * hour)));
        holter.setHolterInterval(30);
        holter.setNightHolterInterval(60);
        // The holter is added on the server before login, like the base's status check on the
        // password call.
        assertEquals(1, new HolterImp(app).apiAddHolter(holter).getStatus());
        click(logIn("0911000003", "matkhau1"), R.id.btnMiniReminder);
        click(screens.waitFor(RemindActivity.class), R.id.add_remind);
        click(screens.waitFor(AddRemindActivity.class), R.id.insert_remind);
        screens.waitFor(RemindActivity.class);
        // One alarm per receiver before the restart.
        screens.until("both alarms set", () -> alarms(RemiderAlarmBR.class).size() == 1 && alarms(AlarmBR.class).size() == 1);
        // After closing the screens, rebooting the stub and running 100 ms, each count must again
        // be exactly one, neither lost nor doubled.
        screens.closeAll();
        Phone.reboot();
        screens.run(100);
        assertEquals(1, alarms(RemiderAlarmBR.class).size());
        assertEquals(1, alarms(AlarmBR.class).size());
    }

    @Test
    public void weeklyAndTwoDayRemindersRingOnTheirOwnDays() throws Exception {
        int userId = newPatient("Đỗ Thị Tuần", "0911000004", "matkhau1").getUserId();
        // Made yesterday on another phone, at a time of day still ahead today.
        Calendar at = Calendar.getInstance();
        // Two minutes ahead, then a day back, with seconds cleared. A time made yesterday at 10:02
        // rings again at 10:02 later today.
        at.add(Calendar.MINUTE, 2);
        at.add(Calendar.DATE, -1);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Map<Integer, Long> expected = new HashMap<>();
        // Repeat type 3 is expected a week after the made time and type 5 two days after. So a
        // reminder made yesterday at 10:02 should next ring at 10:02 six days from today or
        // tomorrow.
        for (int repeat : new int[]{3, 5}) {
            Remider r = new Remider();
            r.setUserId(userId);
            r.setRemiderTypeId(2);
            r.setRemiderContentTypeId(1);
            r.setStatusId(1);
            r.setRepeatRemiderTypeId(repeat);
            r.setTick_Date(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(at.getTime()));
            r.setTick_Hour(at.get(Calendar.HOUR_OF_DAY));
            r.setTick_Minute(at.get(Calendar.MINUTE));
            Calendar next = (Calendar) at.clone();
            next.add(Calendar.DATE, repeat == 3 ? 7 : 2);
            // Keyed by the id the server assigns, since the alarms are matched by that id below.
            expected.put(new RemiderImp(app).apiAddRemider(r).getData().getRemiderId(), next.getTimeInMillis());
        }
        click(logIn("0911000004", "matkhau1"), R.id.btnMiniReminder);
        screens.waitFor(RemindActivity.class);
        screens.until("both alarms set", () -> alarms(RemiderAlarmBR.class).size() == 2);
        Map<Integer, Long> set = new HashMap<>();
        // Each alarm's PendingIntent request code is taken as the reminder id, so map equality
        // checks both which reminders are armed and their exact trigger times.
        for (ScheduledAlarm a : alarms(RemiderAlarmBR.class)) set.put(shadowOf(a.operation).getRequestCode(), a.triggerAtTime);
        assertEquals(expected, set);
    }

    @Test
    public void aMidnightReminderMadeOfflineIsKeptAndSentAtTheNextStart() throws Exception {
        int userId = newPatient("Vũ Văn Đêm", "0911000005", "matkhau1").getUserId();
        MainHomeActivity home = logIn("0911000005", "matkhau1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // From here the phone sees no active network, so the reminder can only be stored locally.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(home, R.id.btnMiniReminder);
        click(screens.waitFor(RemindActivity.class), R.id.add_remind);
        AddRemindActivity add = screens.waitFor(AddRemindActivity.class);
        setTime(add, 0, 30);
        click(add, R.id.insert_remind);
        RemindActivity list = screens.waitFor(RemindActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        // The new row is listed at once, without a wait, while still offline.
        assertEquals(1, rows.getAdapter().getCount());

        // A second one (a second later: rows made on the phone are told apart by their creation
        // time), deleted at once on the phone, leaves delete mode: the button adds again.
        screens.run(1000);
        click(list, R.id.add_remind);
        add = screens.waitFor(AddRemindActivity.class);
        setTime(add, 6, 0);
        click(add, R.id.insert_remind);
        screens.until("both listed", () -> rows.getAdapter().getCount() == 2);
        click(list, R.id.noti_btn);
        // Row order is not assumed: the 6:00 row is picked by checking item 0's hour.
        rows.performItemClick(null, ((Remider) rows.getAdapter().getItem(0)).getTick_Hour() == 6 ? 0 : 1, 0);
        click(list, R.id.add_remind2);
        assertEquals(1, rows.getAdapter().getCount());
        // Only the 00:30 reminder remains, both in the list and in SQLite.
        assertEquals(1, RemiderSql.getRemiderFormSqlite(app, userId, 0).size());
        // After the delete, the same button opens the add screen instead of deleting.
        click(list, R.id.add_remind2);
        screens.waitFor(AddRemindActivity.class);
        screens.closeAll();
        shadowOf(cm).setActiveNetworkInfo(network);
        screens.launch();
        // The local row's id must become positive after the relaunch with the network restored,
        // which the test takes as the server's id.
        screens.until("the reminder sent", () -> RemiderSql.getRemiderFormSqlite(app, userId, 0).get(0).getRemiderId() > 0);
    }
}
