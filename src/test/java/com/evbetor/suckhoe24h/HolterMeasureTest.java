/*
 * Tests that a holter, a scheduled run of automatic blood-pressure measurements, sets its alarms
 * and measures on time. Each holter is created on the server through the API, the same way the
 * holter form creates one. Robolectric's shadow AlarmManager is used to read when each receiver's
 * alarm is due and to fire it. Each test then checks the posted notifications, the result screen
 * and the readings stored on the phone.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Result.BeforeMeasureActivity;
import com.evbetor.suckhoe24h.Activity.Result.MeasureRunActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24h.Receivers.AlarmBR;
import com.evbetor.suckhoe24h.Receivers.AlarmBR2min;
import com.evbetor.suckhoe24h.Receivers.AlarmBR5min;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import stubhost.BpMonitor;

public class HolterMeasureTest extends JobTest {
    /**
     * One minute in milliseconds, used for every offset from the holter's start.
     */
    private static final long MINUTE = 60000;
    /** A day-long holter measuring every 15 minutes, made on the server as the holter form makes it. */
    private Holter newHolter(int userId, long start) throws Exception {
        // Dates are sent at whole-second precision, which is why the tests round the start time
        // down to a second.
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Holter h = new Holter();
        h.setClientId(UUID.randomUUID().toString());
        h.setCrDateTime(f.format(new Date()));
        h.setStartDateTime(f.format(new Date(start)));
        // The holter runs 1440 minutes (24 hours); night runs from 600 to 1100 minutes after the
        // start.
        h.setFinishDateTime(f.format(new Date(start + 1440 * MINUTE)));
        h.setNightStartTime(f.format(new Date(start + 600 * MINUTE)));
        h.setNightFinishTime(f.format(new Date(start + 1100 * MINUTE)));
        // The day window is the complement of the night window: it starts where night finishes and
        // finishes where night starts.
        h.setDayStartTime(h.getNightFinishTime());
        h.setDayFinishTime(h.getNightStartTime());
        h.setHolterInterval(15);
        h.setNightHolterInterval(30);
        h.setCrUserId(userId);
        h.setPatientUserId(userId);
        APIRequest<Holter> request = new APIRequest<>(app);
        request.setData(h);
        // Returns the holter as the server stored it, so the test has what the server returned,
        // ids included.
        return APIService.execute(APIService.getHolterService(app).addHolter(request)).getData();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Finds the pending alarm whose PendingIntent targets this receiver by comparing component
     * class names, and returns null if there is none; at() and fire() need it present, so tests
     * wait for it first.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    /** The wall-clock time at which the alarm of this receiver goes off. */
    private long at(Class<?> receiver) {
        // triggerAtTime is on the elapsed-realtime clock, so the time left is added to the current
        // wall time. With elapsed now 1000, trigger 7000 and wall time T, this gives T + 6000.
        return System.currentTimeMillis() + alarm(receiver).triggerAtTime - SystemClock.elapsedRealtime();
    }

    /** The phone fires the alarm of this receiver. */
    private void fire(Class<?> receiver) {
        alarms().fireAlarm(alarm(receiver));
        // Lets the app handle the delivered intent before the test checks what it did.
        screens.run(50);
    }

    private String notice(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // Null when no notification with this id has been posted.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void aRunningHolterMeasuresAtItsAlarmAndKeepsTheReadingWithIt() throws Exception {
        int userId = newPatient("Lê Thị Lưu", "0911000002", "matkhau2").getUserId();
        BpMonitor.pair("RBP-0002", "00:11:22:33:44:66").willMeasure(132, 86, 70);
        MainHomeActivity home = logIn("0911000002", "matkhau2");
        // Rounds the current time down to a whole second, then adds 6 seconds: 1,700,000,123,456
        // ms becomes 1,700,000,129,000. Whole seconds make the start survive the seconds-only date
        // format unchanged.
        long start = (System.currentTimeMillis() / 1000 + 6) * 1000;
        Holter holter = newHolter(userId, start);
        // Measuring by hand just before the holter starts (the holter check finds it and sets its alarms) ...
        click(home, R.id.btnMiniMeasure);
        screens.until("the holter alarms", () -> alarm(AlarmBR.class) != null);
        // Alarm times may differ from the expected value by up to 3 seconds.
        assertEquals(start, at(AlarmBR.class), 3000);
        // With the start only seconds away, the test expects the 2-minute warning alarm.
        assertEquals(start - 2 * MINUTE, at(AlarmBR2min.class), 3000);
        click(screens.waitFor(BeforeMeasureActivity.class), R.id.btnMeasure);
        screens.waitFor(MeasureRunActivity.class);
        // ... the holter's first turn is skipped with a notice.
        screens.until("the holter's start", () -> System.currentTimeMillis() > start);
        fire(AlarmBR.class);
        screens.until("the skipped-turn notice", () -> notice(41091).startsWith("Phát hiện đang đo thủ công"));
        // Leaves the manual measuring screen before the next turn.
        screens.back();

        // The next turn gives its 2-minute warning, then measures with the paired monitor's
        // reading.
        fire(AlarmBR2min.class);
        assertEquals("Còn khoảng 2 phút nữa là đo lưu động. Đề nghị bạn để thiết bị đo trong trạng thái mở và đeo vào. Khuyến khích mặc áo ngắn tay.", notice(90593));
        fire(AlarmBR.class);
        ResultDetailActivity result = screens.waitFor(ResultDetailActivity.class);
        assertEquals("Huyết áp bình thường cao", ((TextView) result.findViewById(R.id.tvPressureResultName)).getText().toString());
        assertEquals("Đã đo xong, mời Quý Khách tắt máy đi!", notice(90591));
        // Exactly one reading is stored against the holter because the skipped turn stored
        // nothing; it is flagged as an automatic measurement.
        List<MeasurementResultStore> kept = MeasurementResultStoreSql.getMSHolterFromSqlite(app, holter).getData();
        assertEquals(1, kept.size());
        assertEquals(132, kept.get(0).getBPSystolic());
        assertEquals(1, kept.get(0).getIsAutoMeasure());
    }

    @Test
    public void aHolterStartingLaterWarnsFiveMinutesBeforeItsStart() throws Exception {
        int userId = newPatient("Lê Thị Lưu", "0911000002", "matkhau2").getUserId();
        // A start 1200 seconds (20 minutes) ahead, rounded to a whole second, leaves room for the
        // 5-minute warning alarm.
        long start = (System.currentTimeMillis() / 1000 + 1200) * 1000;
        newHolter(userId, start);
        logIn("0911000002", "matkhau2");
        screens.until("the holter alarms", () -> alarm(AlarmBR.class) != null);
        assertEquals(start, at(AlarmBR.class), 3000);
        assertEquals(start - 5 * MINUTE, at(AlarmBR5min.class), 3000);
        fire(AlarmBR5min.class);
        assertEquals("Còn 5 phút nữa là tới thời gian đo lưu động. Đề nghị bạn để thiết bị đo trong trạng thái mở và đeo vào. Khuyến khích mặc áo ngắn tay.", notice(270891));
    }
}
