/*
 * Broadcast receiver that re-arms alarms when it is triggered. When the focused account has a
 * positive user id, it reschedules the first active holter through AlarmUtils.StartAlarmHolter and
 * then every stored reminder through AlarmUtils.startRemiderAlarm. The holter path looks up the
 * logged-in account, while the reminder path uses the focused account. Each step catches and
 * prints its own exceptions, so a failure in the holter step does not stop the reminder step.
 */
package com.evbetor.suckhoe24h.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AutoStart extends BroadcastReceiver{
    public String TAG = "AutoStart";
    public AutoStart() {
    }
    /**
     * The intent's action is not inspected; every delivery runs both restarts, holter first and
     * reminders second.
     */
    @Override
    public void onReceive(Context mContext, Intent intent) {
        try {
            UserResponse loginUserResponse =  Utils.getAccountFocus(mContext);
            if(loginUserResponse != null
                    && loginUserResponse.getUserId() > 0){
                restartHolter();
                restartReminder();
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Applies the same rule as AlarmUtils.restartHolter: only the first active holter, and only
     * with status id 1 and its finish time still ahead. It returns true in every case, including
     * after a caught exception.
     */
    private boolean restartHolter(){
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
                if(mHolter.getHolterStatusId() ==1 && cal.getTime().compareTo(dateFinishDateTime) <0 )
                {
                    AlarmUtils.StartAlarmHolter(SucKhoe24Application.context,l_Holter.get(0).getHolterInterval(),mHolter);
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
        return true;
    }
    private boolean restartReminder(){
        try
        {
            List<Remider> l_Remider = new ArrayList<>();
            try {
                // The reminders are loaded for the focused account's user id. Those with a status
                // of zero or less have their pending intents cancelled inside startRemiderAlarm
                // rather than scheduled.
                l_Remider = RemiderSql.getRemiderStatusOnFormSqlite(SucKhoe24Application.context, Utils.getAccountFocus(SucKhoe24Application.context).getUserId());
                AlarmUtils.startRemiderAlarm(SucKhoe24Application.context,l_Remider);
            }
            catch (Exception ex){ex.printStackTrace();}
        }
        catch (Exception ex){ex.printStackTrace();}
        return true;
    }
}
