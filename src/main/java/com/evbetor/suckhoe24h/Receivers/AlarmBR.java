/*
 * Handles the alarm for a due blood-pressure measurement. When a user is signed in and the first
 * active schedule in the local database is running now, it posts a notification, starts the
 * measurement service and schedules the next alarm. onReceive checks the account, checkHolterLocal
 * loads and tests the schedule, and goHolterActivity works out the night flag. displayNotification
 * then wakes the screen, posts the notification and starts the service after 3 seconds, and
 * restartHolter clears two preference values and schedules the next alarm through AlarmUtils.
 * Schedule times are parsed with the pattern dd/MM/yyyy HH:mm:ss.
 */
package com.evbetor.suckhoe24h.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbetor.suckhoe24h.Activity.Common.SplashActivity;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Services.MeasurementService;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmBR extends BroadcastReceiver {

    public Holter mHolter;
    public String TAG = "BroadcastReceiver";
    /**
     * When true, every broadcast also shows a toast, before the account check.
     */
    public boolean showLog = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (showLog)
                Toast.makeText(context, "AlarmBR onReceive", Toast.LENGTH_LONG).show();
            UserResponse loginUserResponse = Utils.getAccountFocus(context);
            // With no account, or a user id of zero or less, the schedule is never read and
            // nothing is posted or scheduled.
            if (loginUserResponse == null || loginUserResponse.getUserId() <= 0)
                return;
            checkHolterLocal();
        }
        catch (Exception ex) {
            // Exceptions are printed and swallowed, so a failed broadcast posts nothing.
            ex.printStackTrace();
        }
    }

    private void checkHolterLocal() {
        try {
            Context context = SucKhoe24Application.getContext();
            UserResponse mUserResponse = Utils.getAccountFocus(context);
            List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(context, mUserResponse.getUserId());
            if (holterListLocal == null || holterListLocal.size() <= 0) {
                return;
            }
            // Only the first active schedule returned for the user is considered; an empty or null
            // list ends the call above.
            Holter mHolter = holterListLocal.get(0);
            //kiem tra dieu kien Holter dang hoat dong (ko nen phu thuoc hoan toan vao db)
            String finishDateTime = mHolter.getFinishDateTime();
            Date dateFinishDateTime = DateTimeUtility.stringToDate(finishDateTime, "dd/MM/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();

            String startDateTime = mHolter.getStartDateTime();
            Date dateStartDateTime = DateTimeUtility.stringToDate(startDateTime, "dd/MM/yyyy HH:mm:ss");

            // Acts only when the status id is 1 and now lies strictly between start and finish.
            // For example, with start 08:00, finish 08:00 the next day and now 10:00, the
            // notification goes out; at exactly 08:00 it does not. If a parsed date is null,
            // compareTo throws and the catch below skips the alarm.
            if (mHolter.getHolterStatusId() == 1
                    && cal.getTime().compareTo(dateFinishDateTime) < 0
                    && cal.getTime().compareTo(dateStartDateTime) > 0) {
                goHolterActivity(2002, mHolter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goHolterActivity(int typeHolter, Holter holter) {
        // Only type 2002 does anything; any other value returns without effect.
        if (typeHolter == 2002)
        {
            try {
                Context context = SucKhoe24Application.getContext();

                boolean isNight = false;
                Date mDateNightStart = DateTimeUtility.stringToDate(holter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");
                Date mDateNightFinish = DateTimeUtility.stringToDate(holter.getNightFinishTime(), "dd/MM/yyyy HH:mm:ss");
                Calendar tmp_Calendar = Calendar.getInstance();
                // The night window is half-open: a time equal to the night start counts as night,
                // and one equal to the night finish does not. isNight picks type 7 instead of 3
                // for the notification.
                if (tmp_Calendar.getTime().compareTo(mDateNightStart) >= 0 && tmp_Calendar.getTime().compareTo(mDateNightFinish) < 0) {
                    isNight = true;
                }

                displayNotification(context, 41091, "Đã đến giờ đo huyết áp. Quý khách vui lòng kiểm tra máy đo và ngồi yên tĩnh!",
                        isNight);

                // Runs after the notification. displayNotification catches its own exceptions, so
                // the next alarm is still scheduled when posting fails.
                restartHolter();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void unlockScreen(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            // Takes the lock with a 3-second timeout and releases it straight away.
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment the lock is taken.
            wl.acquire(3000);
            wl.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void displayNotification(Context context, int nid, String msg, boolean isNight) {
        String TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT);
        try {
            unlockScreen(context);

            Calendar cal = Calendar.getInstance();
            String strTime = "";
            // Builds a zero-padded HH:mm:ss string; at 9:05:07 it gives "09:05:07". The string
            // only prefixes the default text used when msg is empty.
            strTime = "" + ((cal.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + (cal.get(Calendar.HOUR_OF_DAY)) : "" + (cal.get(Calendar.HOUR_OF_DAY)));
            strTime += ((cal.get(Calendar.MINUTE) < 10) ? ":0" + (cal.get(Calendar.MINUTE)) : ":" + (cal.get(Calendar.MINUTE)));
            strTime += ((cal.get(Calendar.SECOND) < 10) ? ":0" + (cal.get(Calendar.SECOND)) : ":" + (cal.get(Calendar.SECOND)));

            if (TextUtils.isEmpty(msg))
                msg = strTime + ": Đang đo huyết áp. Quý khách vui lòng ngồi yên tĩnh!";

            // Tapping the notification opens SplashActivity in a new task. CLEAR_TASK removes any
            // activities already in that task.
            Intent resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            NotificationUtils notificationUtils = new NotificationUtils(context);
            // Type 7 at night, 3 otherwise, with an empty description.
            notificationUtils.showNotificationMessage(nid, "Sức khỏe 24h", msg, resultIntent, isNight?7: 3,"");

            //Restart lai service do de do lien tuc
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent serviceIntent = new Intent(context, MeasurementService.class);
                    context.startService(serviceIntent);
                }
            }, 3000);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean restartHolter() {
        boolean isResult = true;
        try {
            // The "minute" counter is reset to 0 and "cache_holter" is emptied before the next
            // alarm is set.
            PreferenceUtility.writeInteger(SucKhoe24Application.context, "minute", 0);
            PreferenceUtility.writeString(SucKhoe24Application.context, "cache_holter", "");
            UserResponse mUserResponse = Utils.getAccountLogin(SucKhoe24Application.context);
            // Reads the logged-in account through getAccountLogin, while the other methods use
            // getAccountFocus.
            List<Holter> l_Holter = HolterSql.getListActiveToSqlite(SucKhoe24Application.context, mUserResponse.getUserId());
            if (l_Holter.size() > 0) {
                Holter mHolter = l_Holter.get(0);
                //kiem tra dieu kien Holter dang hoat dong (ko nen phu thuoc hoan toan vao db)
                String finishDateTime = mHolter.getFinishDateTime();
                Date dateFinishDateTime = DateTimeUtility.stringToDate(finishDateTime, "dd/MM/yyyy HH:mm:ss");
                Calendar cal = Calendar.getInstance();

                String startDateTime = mHolter.getStartDateTime();
                Date dateStartDateTime = DateTimeUtility.stringToDate(startDateTime, "dd/MM/yyyy HH:mm:ss");

                // Here only the status and the finish time are tested, not the start. The next
                // alarm uses the schedule's own interval, and isResult takes the value returned by
                // AlarmUtils.
                if (mHolter.getHolterStatusId() == 1 && cal.getTime().compareTo(dateFinishDateTime) < 0) {
                    isResult = AlarmUtils.StartAlarmHolter(SucKhoe24Application.context, l_Holter.get(0).getHolterInterval(), mHolter);
                }
            }
            // retry in 30s when the alarm could not be scheduled
            if (!isResult) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartHolter();
                    }
                }, 30000);
            }
        } catch (Exception ex) {
            // Any exception, including a missing account, also schedules another attempt in 30
            // seconds. Each attempt can schedule the next one.
            isResult = false;
            ex.printStackTrace();
            final android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartHolter();
                }
            }, 30000);
        }
        // True is returned on every path; goHolterActivity ignores the value.
        return true;
    }
}
