/*
 * Posts the advance notice about two minutes before an ambulatory measurement. It applies to a
 * signed-in user whose first active schedule has status 1 and has not finished yet, and asks the
 * user to switch the device on and wear it. The notice is skipped inside the schedule's night
 * window. Unlike AlarmBR, this receiver does not check the start time, wake the screen, start a
 * service or schedule another alarm. Calls run in the order onReceive, checkHolterLocal,
 * goHolterActivity, displayNotification2min.
 */
package com.evbetor.suckhoe24h.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.evbetor.suckhoe24h.Activity.Common.SplashActivity;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmBR2min extends BroadcastReceiver {
    public Holter mHolter;
    public String TAG = "BroadcastReceiver2min";
    public boolean isLog = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Logs a marker line at error level on every broadcast, before the account check.
            Log.e(TAG, "9-------------------------------9----------------------------------9");
            UserResponse loginUserResponse = Utils.getAccountFocus(context);
            if (loginUserResponse == null || loginUserResponse.getUserId() <= 0)
                return;
            checkHolterLocal();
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

                return;
            }

            Holter mHolter = holterListLocal.get(0);
            //kiem tra dieu kien Holter dang hoat dong (ko nen phu thuoc hoan toan vao db)
            String finishDateTime = mHolter.getFinishDateTime();
            Date dateFinishDateTime = DateTimeUtility.stringToDate(finishDateTime, "dd/MM/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();

            String startDateTime = mHolter.getStartDateTime();
            Date dateStartDateTime = DateTimeUtility.stringToDate(startDateTime, "dd/MM/yyyy HH:mm:ss");

            // Only the status and the finish time are tested, so times before the start also
            // qualify. A null parsed date makes compareTo throw, and the catch below skips the
            // notice.
            if (mHolter.getHolterStatusId() == 1
                    && cal.getTime().compareTo(dateFinishDateTime) < 0
            ) {
                goHolterActivity(2002, mHolter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goHolterActivity(int typeHolter, Holter holter) {
        if (typeHolter == 2002)//du lieu de holter 2 phut
        {
            try {
                Context context = SucKhoe24Application.getContext();
                String msg = "";
                // Asks the user to keep the device switched on and worn, and encourages short
                // sleeves.
                msg = "Còn khoảng 2 phút nữa là đo lưu động. Đề nghị bạn để thiết bị đo trong trạng thái mở và đeo vào. Khuyến khích mặc áo ngắn tay.";

                boolean isNight = false;
                Date mDateNightStart = DateTimeUtility.stringToDate(holter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");
                Date mDateNightFinish = DateTimeUtility.stringToDate(holter.getNightFinishTime(), "dd/MM/yyyy HH:mm:ss");
                Calendar tmp_Calendar = Calendar.getInstance();
                // Inside the half-open night window, from night start up to but not including
                // night finish, no notice is posted. isNight therefore stays false, and type 5 is
                // always passed.
                if (tmp_Calendar.getTime().compareTo(mDateNightStart) >= 0 && tmp_Calendar.getTime().compareTo(mDateNightFinish) < 0) {
                    return; //qua gio khong lam nua
                }
                displayNotification2min(context, 90593,msg,isNight);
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
            wl.acquire(3000);
            wl.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void displayNotification2min(Context context, int nid, String msg, boolean isNight) {
        String TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT);
        try {
            // The message text is logged at error level before posting.
            Log.e("notification",msg);
            Intent resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            NotificationUtils notificationUtils = new NotificationUtils(context);
            // Tapping opens SplashActivity in a new, cleared task.
            notificationUtils.showNotificationMessage(nid, "Sức khỏe 24h", msg, resultIntent, isNight?3: 5, "");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
