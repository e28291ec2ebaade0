/*
 * Pushes pending local reminder changes to the server in a fixed order: deletes, then inserts,
 * then updates. It then reschedules reminder alarms and sends code 2004 to the registered
 * listener. Each stage queries its own pending list from RemiderSql, and when there is network and
 * the list is not empty it runs a task whose post-execute hook starts the next stage. Otherwise,
 * or after an exception in its try, it calls the next stage directly. Local rows are marked only
 * when the server answers with status 1, and a failed stage does not stop the later ones.
 */
package com.evbetor.suckhoe24h.CustormViews;

import android.content.Context;

import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.evbetor.suckhoe24lib.tasks.AddRemiderListTask;
import com.evbetor.suckhoe24lib.tasks.DeleteReminderListTask;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.List;

public class syncReminder {
    syncCallBack mSyncCallBack;
    public void registerCallback(syncCallBack mcallback){
        this.mSyncCallBack = mcallback;
    }
    /**
     * The account is read once here and shared by the delete, insert and update stages.
     * restartAlarmReminder reads the account again on its own.
     */
    public void doSomething(Context context){
        final UserResponse userResponse = Utils.getAccountFocus(context);
        syncRemiderDelete(context, userResponse);
    }

    private void syncRemiderDelete(final Context context, final UserResponse userResponse){
        try{
            final List<Remider> remiderList = RemiderSql.getRemiderDeleteFormSqlite(context, userResponse.getUserId(), 2);
            if(Utils.checkNetworkEnable(context) && remiderList != null && remiderList.size() > 0){
                DeleteReminderListTask mDeleteRem = new DeleteReminderListTask(context, remiderList){
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<Remider>> result) {
                        super.taskPostExcute(result);
                        if(result != null && result.getStatus() == 1){
                            // Unlike the insert and update stages, this marks the list read from
                            // SQLite before the call, not the data in the server's reply.
                            RemiderSql.updateByListToSqlite(context, remiderList, Remider.TypeUpdateRemider.ASYNCDELETE);
                        }
                        syncRemiderInsert(context, userResponse);
                    }
                };
                mDeleteRem.execute();
            }else{
                syncRemiderInsert(context, userResponse);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            syncRemiderInsert(context, userResponse);
        }
    }

    private void syncRemiderInsert(final Context context, final UserResponse userResponse){
        try{
            final List<Remider> remiderList = RemiderSql.getRemiderInsertFormSqlite(context, userResponse.getUserId(), 2);
            if(Utils.checkNetworkEnable(context) && remiderList != null && remiderList.size() > 0){
                AddRemiderListTask addReminderListTask = new AddRemiderListTask(context, remiderList){
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<Remider>> result) {
                        super.taskPostExcute(result);
                        if(result != null && result.getStatus() == 1){
                            // The rows written are the server's returned list, marked with the
                            // insert type.
                            RemiderSql.updateByListToSqlite(context, result.getData(), Remider.TypeUpdateRemider.ASYNCINSERT);
                        }
                        syncRemiderUpdate(context, userResponse);
                    }
                };
                addReminderListTask.execute();
            }else{
                syncRemiderUpdate(context, userResponse);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            syncRemiderUpdate(context, userResponse);
        }
    }

    private void syncRemiderUpdate(final Context context, final UserResponse userResponse){

        try{
            final List<Remider> remiderList = RemiderSql.getRemiderUpdateFormSqlite(context, userResponse.getUserId());
            if(Utils.checkNetworkEnable(context) && remiderList != null && remiderList.size() > 0){
                // Updates are sent with the same add task as inserts; only the query that picks
                // the list and the ASYNCUPDATE marker differ.
                AddRemiderListTask addReminderListTask = new AddRemiderListTask(context, remiderList){
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<Remider>> result) {
                        super.taskPostExcute(result);
                        if(result != null && result.getStatus() == 1){
                            RemiderSql.updateByListToSqlite(context, result.getData(), Remider.TypeUpdateRemider.ASYNCUPDATE);
                        }
                        restartAlarmReminder();
                    }
                };
                addReminderListTask.execute();
            }else{
                restartAlarmReminder();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            restartAlarmReminder();
        }
    }

    /**
     * Runs after all three stages and uses the application-wide context, not the one passed to
     * doSomething. It reschedules alarms for reminders whose status is on, so the alarms reflect
     * what the stages just changed. It then reports 2004 with empty data.
     */
    private void restartAlarmReminder(){
        List<Remider> l_Remider = RemiderSql.getRemiderStatusOnFormSqlite(SucKhoe24Application.context, Utils.getAccountFocus(SucKhoe24Application.context).getUserId());
        AlarmUtils.startRemiderAlarm(SucKhoe24Application.context, l_Remider);
        mSyncCallBack.syncComplete(new MessageEvent(2004, ""));
    }
}
