/*
 * Handles a reminder alarm broadcast by reading the reminder id from the intent and finding that
 * reminder among the rows loaded from SQLite for the focused account. It then either shows a
 * notification or cancels the alarm. Before notifying, it re-arms the next alarm for repeating
 * reminders and skips repeat type 1 reminders outside their time-of-day window. It also skips
 * content type 1 reminders while a holter recording is active. onReceive passes state to the
 * helpers through the context and reminderId fields, so those fields must be set before
 * remiderCheck runs.
 */
package com.evbetor.suckhoe24h.Receivers;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderNotifyDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemindActivity;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class RemiderAlarmBR extends BroadcastReceiver {
    private Timer mTimer;
    public Notification notification;
    public Vibrator vibrator;
    public Context context;
    public String TAG = RemiderAlarmBR.class.getSimpleName();
    /**
     * Returns true only when the first active holter row for the focused account has status 1 and
     * the current time lies strictly between its start and finish. For example, with start
     * 08:00:00, finish 20:00:00 and now 12:00:00, the result is true, but at exactly 08:00:00
     * compareTo gives 0 and the result is false. A missing account or an unparsable date ends in
     * the catch and returns false.
     */
    private boolean checkHolterRunning() {
        try {
            // Reads the application-wide context rather than the context field that onReceive
            // sets.
            Context context = SucKhoe24Application.getContext();
            UserResponse mUserResponse = Utils.getAccountFocus(context);
            List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(context, mUserResponse.getUserId());
            if (holterListLocal != null && holterListLocal.size() > 0) {
                // Only the first row returned is checked, even if several holters are active.
                Holter mHolter = holterListLocal.get(0);
                String finishDateTime  = mHolter.getFinishDateTime();
                Date dateFinishDateTime = DateTimeUtility.stringToDate(finishDateTime, "dd/MM/yyyy HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                String startDateTime = mHolter.getStartDateTime();
                Date dateStartDateTime = DateTimeUtility.stringToDate(startDateTime, "dd/MM/yyyy HH:mm:ss");
                if (mHolter.getHolterStatusId() == 1 && cal.getTime().compareTo(dateFinishDateTime) < 0 && cal.getTime().compareTo(dateStartDateTime) > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Holds the id of the last reminder passed to showNotify.
     */
    public int NotifyIdOld = 0;
    /**
     * Set on each broadcast and read by remiderCheck to pick the matching reminder.
     */
    public int reminderId = 0;
    /**
     * When true, each broadcast also shows a toast, as a debugging aid.
     */
    public boolean isLog = false;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        try {


            // Broadcasts without a RemiderId extra are ignored.
            if (intent.hasExtra("RemiderId")) {
                // A missing or non-numeric extra becomes 0, which the positive-id check below
                // rejects.
                reminderId = intent.getIntExtra("RemiderId", 0);
                Log.e("ALARMSERVICE", "onReceive " + reminderId);
                if (isLog) {
                    Toast.makeText(mContext, "RemiderAlarmBR onReceive", Toast.LENGTH_LONG).show();
                }
                // Stored so remiderCheck and the notification helpers can use it, so this must run
                // before remiderCheck.
                context = mContext;
                UserResponse loginUserResponse = Utils.getAccountFocus(context);
                // Requires a positive reminder id and a logged-in account with a positive user id,
                // and a null account is tolerated here.
                if (reminderId > 0 && loginUserResponse != null && loginUserResponse.getUserId() > 0) {
                    remiderCheck();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Compares only the time of day, because each date is rebuilt as today's date plus its HH:mm
     * with seconds forced to 00, and both bounds are inclusive. For example, a check time of
     * 14:30:45 becomes 14:30:00 and lies inside 08:00 to 20:00, so the result is true. Any parse
     * failure returns false.
     */
    private boolean checkOnBetweenTime(Date dateCheck, Date dateMin, Date dateMax) {
        try {
            Date dateC = DateTimeUtility.stringToDate(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy") + " " + DateTimeUtility.getDateTimeString(dateCheck, "HH:mm:00"), "dd/MM/yyyy HH:mm:ss");
            Date dateMi = DateTimeUtility.stringToDate(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy") + " " + DateTimeUtility.getDateTimeString(dateMin, "HH:mm:00"), "dd/MM/yyyy HH:mm:ss");
            Date dateMa = DateTimeUtility.stringToDate(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy") + " " + DateTimeUtility.getDateTimeString(dateMax, "HH:mm:00"), "dd/MM/yyyy HH:mm:ss");
            if (dateC.getTime() >= dateMi.getTime() && dateC.getTime() <= dateMa.getTime()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Looks up the reminder whose id matches reminderId, then decides whether to cancel it, stay
     * silent or notify.
     */
    private void remiderCheck() {
        Remider remiderNotify = null;
        try {
            Context context = RemiderAlarmBR.this.context;
            // Loads the reminders for the focused account through the status-filtered query, so
            // inactive reminders may be absent from the list.
            List<Remider> remiderList = RemiderSql.getRemiderStatusOnFormSqlite(context, Utils.getAccountFocus(context).getUserId());
            Log.e("ALARMSERVICE", "COUNT " + remiderList.toString() + "\n\n\n");
            if (remiderList != null && remiderList.size() > 0) {
                // Takes the first reminder whose id matches.
                for (int i = 0; i < remiderList.size(); i++) {
                    if (remiderList.get(i).getRemiderId() == reminderId) {
                        remiderNotify = remiderList.get(i);
                        break;
                    }
                }
                // A reminder that is found, has a tick date and has a positive status goes on to
                // notification, and every other case falls to the else branch and cancels the
                // alarm. An empty list does neither.
                if (remiderNotify != null && remiderNotify.getTick_Date() != null && remiderNotify.getStatusId() > 0) {
                    //Get thời gian cần hẹn
                    try {
                        // Re-arms the next occurrence before the window and holter checks, so the
                        // schedule continues even when this occurrence is suppressed.
                        resetRemiderAlarm(remiderNotify);
                        Date dateBeginDateTime = DateTimeUtility.stringToDate(remiderNotify.getBeginDateTime(), "dd/MM/yyyy HH:mm:ss");
                        Date dateFinishDateTime = DateTimeUtility.stringToDate(remiderNotify.getFinishDateTime(), "dd/MM/yyyy HH:mm:ss");
                        // Only repeat type 1 reminders are limited to the time-of-day window
                        // between their begin and finish times.
                        if (remiderNotify.getRepeatRemiderTypeId() == 1) {
                            if (!checkOnBetweenTime(Calendar.getInstance().getTime(), dateBeginDateTime, dateFinishDateTime)) {
                                return;
                            }
                        }
                        //holter chay hoac benh ca nhan chay thi ko hien tiep
                        if (remiderNotify.getRemiderContentTypeId() == 1) {
                            if (checkHolterRunning()) {
                                return;
                            }
                        }
                        Date dateTickDate = DateTimeUtility.stringToDate(remiderNotify.getTick_Date(), "dd/MM/yyyy HH:mm:ss");
                        // The tick date must parse to a time after the epoch before anything is
                        // shown.
                        if (dateTickDate.getTime() > 0) {
                            String uriSound = "";
                            // A sound is chosen only when the sound status is 1: content type 1
                            // uses raw resource bled, type 2 uses blepm, and any other type keeps
                            // an empty URI.
                            if (remiderNotify.getSoundStatus() == 1) {
                                if (remiderNotify.getRemiderContentTypeId() == 1) {
                                    uriSound = "android.resource://" + context.getPackageName() + "/" + R.raw.bled;
                                } else if (remiderNotify.getRemiderContentTypeId() == 2) {
                                    uriSound = "android.resource://" + context.getPackageName() + "/" + R.raw.blepm;
                                }
                            }
                            showNotify(context, remiderNotify.getVibrateStatus(), remiderNotify.getRemiderTitle(), remiderNotify.getRemiderId(), uriSound, remiderNotify.getSoundStatus(), remiderNotify.getRemiderContentTypeId(),remiderNotify.getRemiderDesc());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Cancels the scheduled alarm for a reminder that is missing, has no tick date
                    // or has a status of 0 or below.
                    removeRemiderAlarmById(reminderId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void removeRemiderAlarmById(int remiderId) {
        try {
            RemindActivity.removeRemiderAlarm(context, remiderId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void unlockScreen() {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.FULL_WAKE_LOCK, TAG);
            wl.acquire(3000);
            wl.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Records the id and forwards to showRemiderNotify with a fixed title. Note that the arguments
     * are reordered, so the content type comes before vibrate and sound.
     */
    private void showNotify(Context context,int vibrate, String tensukien, int id, String uriNhacchuong, int sound_status, int kieunhacnho, String remind_desc) {
        NotifyIdOld = id;
        showRemiderNotify("Lời nhắc từ SỨC KHỎE 24", tensukien, kieunhacnho, vibrate, sound_status, id, uriNhacchuong,remind_desc);
    }

    /**
     * Content type 1 gets the blood-pressure text and notify type 2, and any other type gets the
     * medicine text and notify type 1. The reminder id is used both as the notification id and as
     * the extra for the detail screen.
     */
    public void showRemiderNotify(String titleNotify, String textNotify, int kieunhacnho, int vibrate_val, int sound_val, int Notification_ID, String uriNhacchuong,String remind_desc) {

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        int notyTypeId = 1;
        String notifyText = "";
        Calendar cal = Calendar.getInstance();
        String SampleTime = (cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + cal.get(Calendar.HOUR_OF_DAY) + (cal.get(Calendar.MINUTE) < 10 ? ":0" : ":") + cal.get(Calendar.MINUTE) + (cal.get(Calendar.SECOND) < 10 ? ":0" : ":") + cal.get(Calendar.SECOND);
        int myint = Integer.parseInt(SampleTime.replace(":", ""));

        if (kieunhacnho == 1) {
            notifyText = "Đã đến giờ đo huyết áp";
            notyTypeId = 2;
        } else {
            notifyText = "Đã đến giờ uống thuốc";
            notyTypeId = 1;
        }
        // Persists the id of the most recently notified reminder under NOTIFY_ID_REMIDER.
        PreferenceUtility.writeString(context,"NOTIFY_ID_REMIDER",Notification_ID+"");
        // Tapping the notification opens the detail activity with the reminder id and a From
        // marker of RemiderAlarm.
        Intent i = new Intent(context, RemiderNotifyDetailActivity.class);
        i.putExtra("RemiderId",Notification_ID);
        i.putExtra("From","RemiderAlarm");
        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(Notification_ID, "Sức khỏe 24h", notifyText,
                i, notyTypeId,remind_desc);
    }


    /**
     * Skips repeat type 7 reminders and sends every other reminder as a one-element list to
     * AlarmUtils.startRemiderAlarm to schedule its next alarm.
     */
    private void resetRemiderAlarm(Remider m_Remider) {
        try {
            if (m_Remider.getRepeatRemiderTypeId() == 7) {
                //Không lặp lại
                return;
            } else {
                List<Remider> remiderList = new ArrayList<>();
                remiderList.add(m_Remider);
                AlarmUtils.startRemiderAlarm(context, remiderList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
