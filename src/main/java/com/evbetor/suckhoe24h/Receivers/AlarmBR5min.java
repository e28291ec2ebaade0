/*
 * Handles two kinds of broadcast. An intent carrying the extra RequestToAdminRemiderId is a
 * reminder: the stored record is read and, if it is not in status 1 and its reminder id matches,
 * the screen is woken and a blood-pressure or medication notification is posted. Any other intent
 * is the five-minute advance notice. For a signed-in user whose first active schedule has status 1
 * and has not started yet, that notice asks the user to switch the device on and wear it, except
 * inside the night window. isLog adds diagnostic toasts and a debug notification.
 */
package com.evbetor.suckhoe24h.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.SplashActivity;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.ReminderNotify;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.sqlite.ReminderNotifySql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmBR5min extends BroadcastReceiver {
    public Holter mHolter;
    public String TAG = "BroadcastReceiver5min";
    public boolean isLog = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The branch is chosen by whether the extra is present, not by its value.
            if(intent.hasExtra("RequestToAdminRemiderId"))
            {
                // getIntExtra returns 0 when the extra holds no int.
                int tempId = intent.getIntExtra("RequestToAdminRemiderId", 0);
                ReminderNotify mReminderNotify = ReminderNotifySql.getRemiderNotify(context, tempId);
                if(mReminderNotify != null)
                {
                    Remider mRemider = mReminderNotify.getmRemider();
                    // Posts only when the record's status id is not 1 and its embedded reminder
                    // carries the requested id. A record already in status 1, or one with a
                    // mismatched reminder, is skipped.
                    if(mReminderNotify.getStatusId() != 1 && mRemider != null && mRemider.getRemiderId() == tempId)
                    {
                        int mType = 2; //do huyet ap
                        String sNotifiMess = "Đã đến giờ đo huyết áp";
                        // Content type 1 gives type 2 with the blood-pressure text. Any other
                        // content type gives type 1 with the "time to take medicine" text.
                        if(mRemider.getRemiderContentTypeId() == 1) {
                            mType = 2;
                            sNotifiMess = "Đã đến giờ đo huyết áp";
                        }
                        else
                        {
                            mType = 1;
                            sNotifiMess = "Đã đến giờ uống thuốc";
                        }
                        // The notification id is the record's own id, and the reminder description
                        // is passed as extra text.
                        displayNotificationCheck(context, mReminderNotify.getId(), sNotifiMess,mType,mRemider.getRemiderDesc());
                    }
                }
                // An empty object stands in for a missing record, so the debug JSON below
                // describes an empty record instead of null.
                if(mReminderNotify == null)
                    mReminderNotify = new ReminderNotify();
                // When isLog is set, this second notification is posted on every reminder
                // broadcast, even when no record was found. It carries the requested id and the
                // record as Gson JSON, and uses id 270891, the same id as the five-minute warning.
                if (isLog) displayNotificationCheck(context, 270891, "Khoa" + tempId,2,"Mai"+(new Gson()).toJson(mReminderNotify));
            }
            else {
                // The account check applies only to this branch; reminder broadcasts skip it.
                UserResponse loginUserResponse = Utils.getAccountFocus(context);
                if (loginUserResponse == null || loginUserResponse.getUserId() <= 0)
                    return;
                checkHolterLocal();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void checkHolterLocal() {
        try {
            Context context = SucKhoe24Application.getContext();
            UserResponse mUserResponse = Utils.getAccountFocus(context);
            List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(context, mUserResponse.getUserId());
            if (holterListLocal == null || holterListLocal.size() <= 0) {
                if (isLog) Toast.makeText(context, "AlarmBR5min: Khong tim thay lich do", Toast.LENGTH_LONG).show();
                return;
            }

            Holter mHolter = holterListLocal.get(0);
            //kiem tra dieu kien Holter dang hoat dong (ko nen phu thuoc hoan toan vao db)
            String finishDateTime = mHolter.getFinishDateTime();
            Date dateFinishDateTime = DateTimeUtility.stringToDate(finishDateTime, "dd/MM/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();

            String startDateTime = mHolter.getStartDateTime();
            Date dateStartDateTime = DateTimeUtility.stringToDate(startDateTime, "dd/MM/yyyy HH:mm:ss");

            if (mHolter.getHolterStatusId() == 1) {
                // Notifies only while now is strictly before the start. For example, with start
                // 10:00 and now 09:55 the notice is posted; at 10:00 or later, only the optional
                // toast appears.
                if (cal.getTime().compareTo(dateStartDateTime) < 0) {
                    goHolterActivity(2002, mHolter);
                    if (isLog) Toast.makeText(context, "AlarmBR5min: Thong bao", Toast.LENGTH_LONG).show();
                } else {
                    if (isLog) Toast.makeText(context, "AlarmBR5min: Lich do da qua thoi gian", Toast.LENGTH_LONG).show();
                }
            } else {
                if (isLog)
                    Toast.makeText(context, "AlarmBR5min: Lich do khong con hoat dong", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goHolterActivity(int typeHolter, Holter holter) {
        if (typeHolter == 2002)
        {
            try {
                Context context = SucKhoe24Application.getContext();
                String msg = "";
                msg = "Còn 5 phút nữa là tới thời gian đo lưu động. Đề nghị bạn để thiết bị đo trong trạng thái mở và đeo vào. Khuyến khích mặc áo ngắn tay.";

                boolean isNight = false;
                Date mDateNightStart = DateTimeUtility.stringToDate(holter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");
                Date mDateNightFinish = DateTimeUtility.stringToDate(holter.getNightFinishTime(), "dd/MM/yyyy HH:mm:ss");
                Calendar tmp_Calendar = Calendar.getInstance();
                // Inside the half-open night window the notice is dropped. isNight therefore stays
                // false, and type 5 is always passed.
                if (tmp_Calendar.getTime().compareTo(mDateNightStart) >= 0 && tmp_Calendar.getTime().compareTo(mDateNightFinish) < 0) {
                    return; //qua gio khong lam nua
                }
                displayNotification5min(context, 270891, msg,isNight);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void unlockScreen(Context context) {
        try {
            // Used by displayNotificationCheck. The lock is taken with a 3-second timeout and
            // released straight away, and ACQUIRE_CAUSES_WAKEUP turns the screen on when it is
            // taken.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            wl.acquire(3000);
            wl.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void displayNotification5min(Context context, int nid, String msg, boolean isNight) {
        String TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT);
        try {
            // Logs the message and the night flag at error level.
            Log.e("notification", msg + "\n" + isNight);
            Intent resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            NotificationUtils notificationUtils = new NotificationUtils(context);
            notificationUtils.showNotificationMessage(nid, "Sức khỏe 24h", msg, resultIntent, isNight?3:5, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void displayNotificationCheck(Context context, int nid, String msg, int type, String desc) {
        String TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT);
        try {
            // Only reminder notifications wake the screen; the five-minute notice does not.
            unlockScreen(context);
            Intent resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            NotificationUtils notificationUtils = new NotificationUtils(context);
            // The type chosen in onReceive is passed as the notification type, and desc as the
            // extra text.
            notificationUtils.showNotificationMessage(nid, "Lịch nhắc gửi thông báo cho Bác sỹ", msg, resultIntent, type, desc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
