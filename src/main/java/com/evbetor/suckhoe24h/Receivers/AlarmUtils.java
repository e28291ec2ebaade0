/*
 * Schedules exact Android alarms for two features: holter measurement rounds and user reminders.
 * For a holter, StartAlarmHolter picks a day or night interval and cancels the three broadcast
 * alarms it owns. It then either clears the cached interval and holter, or stores them and sets a
 * main alarm aligned to the holter start plus one early warning alarm. restartHolter re-arms this
 * for the first active holter of the logged-in user. startRemiderAlarm computes each reminder's
 * next occurrence from its repeat type, and startRemiderAcceptAlarm sets a one-minute alarm on the
 * same pending intent slot as the holter 5-minute warning.
 */
package com.evbetor.suckhoe24h.Receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.ReminderNotify;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmUtils {

    /**
     * Only the first holter in the list is considered. It is re-armed only when its status id is 1
     * and its finish time is still ahead. An empty list leaves alarms untouched, and any exception
     * is printed and swallowed.
     */
    public static void restartHolter(){
        try
        {
            List<Holter> l_Holter = HolterSql.getListActiveToSqlite(SucKhoe24Application.context,Utils.getAccountLogin(SucKhoe24Application.context).getUserId());
            if(l_Holter.size() >0)
            {
                Holter mHolter = l_Holter.get(0);
                //neu trong khoang thoi gian ay thi moi khoi dong lai alarm
                String finishDateTime = mHolter.getFinishDateTime();
                Date dateFinishDateTime = DateTimeUtility.stringToDate(finishDateTime,"dd/MM/yyyy HH:mm:ss");
                Calendar cal = Calendar.getInstance();

                String startDateTime = mHolter.getStartDateTime();
                Date dateStartDateTime = DateTimeUtility.stringToDate(startDateTime,"dd/MM/yyyy HH:mm:ss");
                // Example: finish at 18:00 and now 17:00 with status 1 gives a negative
                // comparison, so alarms are rebuilt; at or after 18:00 nothing happens.
                if(mHolter.getHolterStatusId() ==1 && cal.getTime().compareTo(dateFinishDateTime) <0 )
                {
                    // The holter's own day interval is passed, so its sign decides whether
                    // StartAlarmHolter schedules or clears.
                    StartAlarmHolter(SucKhoe24Application.context,l_Holter.get(0).getHolterInterval(),mHolter);
                }
            }


        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Returns true when scheduling or clearing completes and false when an exception is caught.
     * The interval argument acts only as an on/off switch: when positive it is replaced by the
     * holter's day or night interval in minutes, and zero or less goes to the clearing branch. The
     * context argument is replaced by the application context.
     */
    public  static boolean StartAlarmHolter(Context context,int interval,Holter holter) {
        AlarmManager alarmManager;


        new Holter();
        boolean showLog = false;
        PendingIntent retKhoangCachDoLuanDong;
        PendingIntent retNhacDo;
        try {
            boolean retVal = true;


            context = SucKhoe24Application.context;
            if(interval >0) {
               int dayInterval = holter.getHolterInterval();
               int nightInterval = holter.getNightHolterInterval();
               Date nightStartTime = DateTimeUtility.stringToDate(holter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");
               Date nightFinishTime = DateTimeUtility.stringToDate(holter.getNightFinishTime(), "dd/MM/yyyy HH:mm:ss");
               Calendar tmp_Calendar = Calendar.getInstance();
               // A round counts as night if now lies in [nightStart, nightFinish), or if now plus
               // one day interval does. Example: day 30, night 60, night from 22:00, now 21:45.
               // Now is outside, 22:15 is inside, so the interval becomes 60. The night bounds are
               // full date-times, so the comparison includes the date.
               if(tmp_Calendar.getTime().compareTo(nightStartTime) >=0   &&  tmp_Calendar.getTime().compareTo(nightFinishTime) < 0)
               {
                    interval = nightInterval;
               }
               else
               {
                   tmp_Calendar.add(Calendar.MINUTE,dayInterval);
                   if(tmp_Calendar.getTime().compareTo(nightStartTime) >=0  && tmp_Calendar.getTime().compareTo(nightFinishTime) <0)
                       interval = nightInterval;
                   else
                       interval = dayInterval;
               }

            }
            // These pending intents use the same request codes, receiver classes and action as the
            // scheduling code below, so they match alarms already set and can cancel them.
            // FLAG_CANCEL_CURRENT also invalidates the earlier pending intent.
            retKhoangCachDoLuanDong = PendingIntent.getBroadcast(context, 18083, new Intent(context, AlarmBR.class).setAction(Intent.ACTION_MAIN), PendingIntent.FLAG_CANCEL_CURRENT);
            retNhacDo = PendingIntent.getBroadcast(context, 18084, new Intent(context, AlarmBR5min.class).setAction(Intent.ACTION_MAIN), PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent nNhacDoCham = PendingIntent.getBroadcast(context, 18082, new Intent(context, AlarmBR2min.class).setAction(Intent.ACTION_MAIN), PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Both warning alarms are cleared first because at most one of them is set again
            // below; a leftover one would still fire at its old time.
            if (retNhacDo != null) {
                alarmManager.cancel(retNhacDo);
                retNhacDo.cancel();
                Log.e("AlarmBR5min","=====================HolterSettingActivity  5min  cancel    ===============");
            }
            if (nNhacDoCham != null) {
                alarmManager.cancel(nNhacDoCham);
                nNhacDoCham.cancel();
                Log.e("AlarmBR2min","=====================HolterSettingActivity  2min  cancel    ===============");
            }
            // Clearing branch: an interval of zero or less, from the argument or from the holter's
            // day or night value, resets the cached minute count to 0 and the cached holter to
            // empty, and cancels the main alarm.
            if ((interval <= 0)) {
                PreferenceUtility.writeInteger(context,"minute",0);
                PreferenceUtility.writeString(context,"cache_holter", "");

                if (retKhoangCachDoLuanDong != null) {
                    alarmManager.cancel(retKhoangCachDoLuanDong);
                    retKhoangCachDoLuanDong.cancel();
                    Log.e("AlarmBR","=====================HolterSettingActivity    cancel    ===============");
                }
                if (showLog) {

                    Toast.makeText(context, "Alarm cho holter da tat", Toast.LENGTH_LONG).show();
                }
            } else {

                // The main alarm is cancelled here as well, so the one scheduled further down is
                // the only one left.
                if (retKhoangCachDoLuanDong != null) {
                    alarmManager.cancel(retKhoangCachDoLuanDong);
                    retKhoangCachDoLuanDong.cancel();
                    Log.e("AlarmBR","=====================HolterSettingActivity    cancel    ===============");
                }

                // cache the current interval and holter
                PreferenceUtility.writeInteger(context,"minute",interval);
                // The holter is stored as Gson JSON under "cache_holter", next to the interval in
                // minutes under "minute".
                PreferenceUtility.writeString(context,"cache_holter", new Gson().toJson(holter));


                AlarmManager alarmManager1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Elapsed-realtime alarms count from boot, so each delay computed below from
                // wall-clock dates is added to SystemClock.elapsedRealtime().
                int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
                // Holds the interval minutes in milliseconds; e.g. 15 minutes gives 900000. An int
                // holds this up to about 35791 minutes.
                int FIFTEEN_SEC_MILLIS = interval * 60 * 1000;
                Date date = DateTimeUtility.stringToDate(holter.getStartDateTime(), "dd/MM/yyyy HH:mm:ss");
                Calendar calendar = Calendar.getInstance();

                long tmp = 0;
                long timeVehicle = 0;

                // For a holter that already started, the delay runs to the next multiple of the
                // interval after the start, so rounds stay on the start's grid. Example: start
                // 10:00, interval 15, now 10:07. tmp is 420000 ms and 420000 % 900000 = 420000, so
                // the delay is 480000 ms and the round lands at 10:15. Exactly on a grid point
                // gives a full interval, not zero.
                if (calendar.getTime().getTime() > date.getTime()) {
                    tmp = calendar.getTime().getTime() - date.getTime();
                    timeVehicle = FIFTEEN_SEC_MILLIS - (tmp % FIFTEEN_SEC_MILLIS);
                } else {
                    // For a future start the delay is the wait until the start itself, so the
                    // first round lands on the start time.
                    timeVehicle = date.getTime() - calendar.getTime().getTime();
                }


                // create an alarm and set it just before TimeVehicle
                boolean isSetup5min = false;
                if (date.getTime() > calendar.getTime().getTime()) {
                    // Example: a start 20 minutes ahead sets the warning 15 minutes from now, that
                    // is, 5 minutes before the start.
                    tmp = date.getTime() - calendar.getTime().getTime();
                    if (tmp > 5 * 60 * 1000) {  // >5 phút thi mới đặt alarm
                        isSetup5min = true;
                        Intent alarmIntent5min = new Intent(context, AlarmBR5min.class);
                        alarmIntent5min.setAction(Intent.ACTION_MAIN);
                        alarmIntent5min.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        PendingIntent recurringAlarm5min = PendingIntent.getBroadcast(context, 18084, alarmIntent5min, PendingIntent.FLAG_CANCEL_CURRENT);
                        // Android M and later use setExactAndAllowWhileIdle so the alarm can fire
                        // in Doze. KitKat and later use setExact because plain set may be deferred
                        // there. Older versions use set, which fires at the given time on them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager1.setExactAndAllowWhileIdle(alarmType, SystemClock.elapsedRealtime() + (tmp - 5 * 60 * 1000), recurringAlarm5min);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager1.setExact(alarmType, SystemClock.elapsedRealtime() + (tmp - 5 * 60 * 1000), recurringAlarm5min);
                        } else {
                            alarmManager1.set(alarmType, SystemClock.elapsedRealtime() + (tmp - 5 * 60 * 1000), recurringAlarm5min);
                        }
                        if (showLog) {
                            Toast.makeText(context, "Nhắc đo lưu động sẽ được khởi chạy sau " + (tmp - 5 * 60 * 1000) / 60000 + " phút " + ((tmp - 5 * 60 * 1000) % 60000) / 1000 + " giây", Toast.LENGTH_LONG).show();
                        }
                    }
                }


                // Main round alarm. It reuses request code 18083 and AlarmBR, the same as the
                // cancel intent above, so both refer to one slot.
                Intent alarmIntent = new Intent(context, AlarmBR.class);
                alarmIntent.setAction(Intent.ACTION_MAIN);
                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, 18083, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                Log.e("Time Delta", timeVehicle + " - " + SystemClock.elapsedRealtime());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager1.setExactAndAllowWhileIdle(alarmType, SystemClock.elapsedRealtime() + timeVehicle, recurringAlarm);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager1.setExact(alarmType, SystemClock.elapsedRealtime() + timeVehicle, recurringAlarm);
                } else {
                    alarmManager1.set(alarmType, SystemClock.elapsedRealtime() + timeVehicle, recurringAlarm);
                }

                if (showLog) {
                    Toast.makeText(context, "Lần đo đầu tiên của lượt đo lưu động sẽ diễn ra sau " + timeVehicle / 60000 + " phút " + (timeVehicle % 60000) / 1000 + " giây", Toast.LENGTH_LONG).show();
                }

                // When no 5-minute warning was set, because the start already passed or is at most
                // 5 minutes away, a warning fires 2 minutes before the next round instead.
                // Example: a delay of 480000 ms puts the warning 360000 ms from now.
                if (!isSetup5min) {


                    // Holds 2 minutes in milliseconds, 120000.
                    int FIFTEEN_SEC_MILLI = 2 * 60 * 1000;
                    Intent alarmIntent2min = new Intent(context, AlarmBR2min.class);
                    alarmIntent2min.setAction(Intent.ACTION_MAIN);
                    alarmIntent2min.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


                    PendingIntent recurringAlarm2min = PendingIntent.getBroadcast(context, 18082, alarmIntent2min, PendingIntent.FLAG_CANCEL_CURRENT);
                    Log.e("Time Delta", timeVehicle + " - " + SystemClock.elapsedRealtime());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager1.setExactAndAllowWhileIdle(alarmType, SystemClock.elapsedRealtime() + (timeVehicle - FIFTEEN_SEC_MILLI), recurringAlarm2min);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        alarmManager1.setExact(alarmType, SystemClock.elapsedRealtime() + (timeVehicle - FIFTEEN_SEC_MILLI), recurringAlarm2min);
                    } else {
                        alarmManager1.set(alarmType, SystemClock.elapsedRealtime() + (timeVehicle - FIFTEEN_SEC_MILLI), recurringAlarm2min);
                    }

                    if (showLog) {
                        Toast.makeText(context, "Đo lưu động sẽ diễn ra sau " + (timeVehicle - FIFTEEN_SEC_MILLI) / 60000 + " phút " + ((timeVehicle - FIFTEEN_SEC_MILLI) % 60000) / 1000 + " giây", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Both the clearing and the scheduling branch reach this, so true only means no
            // exception was thrown.
            return retVal;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Each reminder gets its own pending intent, keyed by its id as the request code and carrying
     * it as the RemiderId extra, so reminders do not overwrite each other. An exception ends the
     * loop for all reminders after it.
     */
    public static void startRemiderAlarm(Context context, List<Remider> l_Remider){
        try
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int i=0;i<l_Remider.size();i++)
            {
                Remider m_Remider = l_Remider.get(i);
                Intent alarmIntent = new Intent(context, RemiderAlarmBR.class);
                alarmIntent.putExtra("RemiderId",m_Remider.getRemiderId());

                PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, m_Remider.getRemiderId(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // A status id of zero or less cancels that reminder's pending intent instead of
                // scheduling it.
                if(m_Remider.getStatusId()<= 0)
                {
                    recurringAlarm.cancel();
                    Log.e("RemiderAlarmBR","RemiderId: " + m_Remider.getRemiderId()  + " cacel");
                }
                else
                {
                    // Type 0 is AlarmManager.RTC_WAKEUP, so the trigger below is the wall-clock
                    // millisecond time of calReminder.
                    int alarmType = 0;
                    Calendar cal = Calendar.getInstance();

                    // Starts from the tick date with its hour and minute replaced by the
                    // reminder's tick hour and minute; seconds come from the parsed date.
                    Calendar calReminder = Calendar.getInstance();
                    Date dateRemider = DateTimeUtility.stringToDate(m_Remider.getTick_Date(),"dd/MM/yyyy HH:mm:ss");
                    calReminder.setTime(dateRemider);//ngay co lich
                    calReminder.set(Calendar.HOUR_OF_DAY, m_Remider.getTick_Hour()); //gio
                    calReminder.set(Calendar.MINUTE, m_Remider.getTick_Minute()); //phut

                    int repeatRemiderTypeId = m_Remider.getRepeatRemiderTypeId();
                    switch (repeatRemiderTypeId)
                    {
                        case 1:// every hour
                        {
                            // Hourly: moves to today at the current hour, keeping the tick minute.
                            // Example: now 10:40 and minute 30 give 10:30, which has passed, so
                            // the reminder is set for 11:30.
                            calReminder.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                            calReminder.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                            calReminder.set(Calendar.DATE, cal.get(Calendar.DATE));

                            calReminder.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));

                            if (cal.compareTo(calReminder) >= 0)
                            {
                                calReminder.add(Calendar.HOUR, 1); // them 1h de vuot qua thoi gian nhac

                            }
                            break;
                        }
                        case 2:// every day
                        {
                            // Daily: today at the tick hour and minute, or tomorrow if that has
                            // passed. Example: tick 08:00 and now 09:00 give tomorrow at 08:00.
                            calReminder.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                            calReminder.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                            calReminder.set(Calendar.DATE, cal.get(Calendar.DATE));
                            if (cal.compareTo(calReminder) >= 0)
                                calReminder.add(Calendar.HOUR, 24); // them 24h
                            break;
                        }
                        case 3:// every week, on the weekday of the reminder date
                        {
                            // The target weekday is read from the tick date before that date is
                            // replaced by today.
                            int day_of_week = calReminder.get(Calendar.DAY_OF_WEEK);

                            calReminder.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                            calReminder.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                            calReminder.set(Calendar.DATE, cal.get(Calendar.DATE));
                            int crr_day_of_week = calReminder.get(Calendar.DAY_OF_WEEK);

                            // Another weekday moves on even while today's time is ahead.
                            if (cal.compareTo(calReminder) >= 0 || crr_day_of_week != day_of_week)
                            {
                                // Calendar weekdays run from 1 (Sunday) to 7. With a tick on
                                // Monday (2) and today Wednesday (4), d = 7 - 2 = 5, which gives
                                // next Monday. If today is Monday and the time has passed, d = 7.
                                // If today is Sunday (1), the else branch gives d = 1.
                                if (crr_day_of_week >= day_of_week) {
                                    int d = 7 - Math.abs(crr_day_of_week - day_of_week);
                                    calReminder.add(Calendar.HOUR, 24 * d); // them (24* số ngày)h

                                } else {
                                    int d = Math.abs(crr_day_of_week - day_of_week);
                                    calReminder.add(Calendar.HOUR, 24 * d); // them (24* số ngày)h

                                }
                            }
                            break;
                        }
                        case 4:// every month
                        {
                            // Monthly: keeps the tick's day of month, moved into the current year
                            // and month, and goes one month later if that has already passed.
                            calReminder.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                            calReminder.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                            if (cal.compareTo(calReminder) >= 0)
                                calReminder.add(Calendar.MONTH, 1); // them 1 month
                            break;
                        }
                        case 5:// every two days
                        {
                            // This counts the days from Tick_Date to today. Even means today
                            // is a reminder day and odd means tomorrow is. Example: tick on the
                            // 1st, now the 4th; 3 days is odd, so the 5th.
                            long tick = calReminder.getTimeInMillis();
                            calReminder.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                            calReminder.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                            calReminder.set(Calendar.DATE, cal.get(Calendar.DATE));
                            // Both instants share the same time of day, so the gap is a whole
                            // number of days. A tick date in the future gives a negative count,
                            // whose remainder is 0 or -1, and -1 takes the odd branch.
                            long days = java.util.concurrent.TimeUnit.DAYS.convert(calReminder.getTimeInMillis() - tick, java.util.concurrent.TimeUnit.MILLISECONDS);
                            long d = (days % 2);
                            if(d==0)
                            {
                                // Even count: today is a reminder day, so the next one, 48 hours
                                // on, is used only when today's time has passed.
                                if (cal.compareTo(calReminder) >= 0)
                                    calReminder.add(Calendar.HOUR, 48); // them 48h
                            }
                            else
                                calReminder.add(Calendar.HOUR, 24); // them 24h

                            break;
                        }

                    }
                    // Only a future time is scheduled. A repeat type outside 1 to 5 keeps its tick
                    // date and is skipped once that date has passed.
                    if (cal.compareTo(calReminder) < 0) {

                        //Bắt đầu đặt alarm
                        Log.e("RemiderAlarmBR","Start alamr on: " + DateTimeUtility.getDateTimeString(calReminder.getTime(),"dd/MM/yyyy HH:mm:ss"));
                        Log.e("RemiderAlarmBR","Curr Mills: "+ Calendar.getInstance().getTimeInMillis());
                        Log.e("RemiderAlarmBR","Alarm Mills: "+ calReminder.getTimeInMillis());
                        Log.e("RemiderAlarmBR","RemiderId: " + m_Remider.getRemiderId());
                        // Same version ladder as the holter alarms, but with wall-clock trigger
                        // times.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(alarmType, calReminder.getTimeInMillis(), recurringAlarm);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            alarmManager.setExact(alarmType, calReminder.getTimeInMillis(), recurringAlarm);
                        } else {
                            alarmManager.set(alarmType, calReminder.getTimeInMillis(), recurringAlarm);
                        }
                    }
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Sets a one-shot alarm one minute from now on AlarmBR5min, with the reminder id as the
     * RequestToAdminRemiderId extra. Its request code, receiver and action match the holter
     * 5-minute warning, so setting it replaces any pending alarm of that kind.
     */
    public static void startRemiderAcceptAlarm(Context context, ReminderNotify reminderNotify){
        try
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent5min = new Intent(context, AlarmBR5min.class);
            alarmIntent5min.putExtra("RequestToAdminRemiderId",reminderNotify.getRemiderId());
            alarmIntent5min.setAction(Intent.ACTION_MAIN);
            alarmIntent5min.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            PendingIntent recurringAlarm5min = PendingIntent.getBroadcast(context, 18084, alarmIntent5min, PendingIntent.FLAG_CANCEL_CURRENT);


                // Elapsed realtime plus 60000 ms, so changes to the wall clock do not move it.
                int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(alarmType, SystemClock.elapsedRealtime() + 1* 60 * 1000, recurringAlarm5min);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(alarmType, SystemClock.elapsedRealtime() + 1* 60 * 1000, recurringAlarm5min);
                } else {
                    alarmManager.set(alarmType, SystemClock.elapsedRealtime() + 1* 60 * 1000, recurringAlarm5min);
                }

        }
        catch (Exception ex){ex.printStackTrace();}
    }
}
