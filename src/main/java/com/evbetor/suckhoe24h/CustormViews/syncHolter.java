/*
 * Brings holter records in line with the server, then tells a registered listener which holter
 * state applies now. doSomething uploads local holters, or links pending results to known holter
 * ids. getCheckHolter downloads the user's holters, and getListHolterLocal picks a code from the
 * first active holter. Each step passes control on whether its network work ran, was skipped for
 * lack of network, or threw inside its try. goHolterActivity ends the chain by calling the
 * listener, so registerCallback must be called before doSomething.
 */
package com.evbetor.suckhoe24h.CustormViews;

import android.content.Context;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetHoltersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterLocal;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.tasks.GetHoltersListTask;
import com.evbetor.suckhoe24lib.tasks.SyncHoltersTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class syncHolter {
    /**
     * Set by registerCallback and read only in goHolterActivity at the end of the chain.
     */
    syncCallBack mSyncCallBack;
    public void registerCallback(syncCallBack mcallback){
        this.mSyncCallBack = mcallback;
    }
    public void doSomething(final Context context){
        try{
            if(Utils.checkNetworkEnable(context)){
                final UserResponse mUserResponse = Utils.getAccountFocus(context);
                // Each local row stores its holter as a JSON string, decoded below. Rows that
                // decode to null are dropped, so they are never uploaded.
                List<HolterLocal> holterLocals = HolterSql.getListAllToSqlite(context, mUserResponse.getUserId(), -1);
                final List<Holter> holters = new ArrayList<Holter>();
                if(holterLocals != null && holterLocals.size() > 0){
                    for(HolterLocal holterLocal : holterLocals){
                        Holter holter = new Gson().fromJson(holterLocal.getHolterData(), Holter.class);
                        if(holter != null)
                            holters.add(holter);
                    }
                }
                if(holters.size() > 0){
                    // The upload runs as a task whose post-execute hook continues the chain, so
                    // doSomething returns before the sync finishes.
                    SyncHoltersTask syncHoltersTask = new SyncHoltersTask(context, holters) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<List<Holter>> result) {
                            super.taskPostExcute(result);
                            if(result != null && result.getData() != null){
                                List<Holter> rqHolterList = result.getData();
                                // Returned holters are saved as synced. Each one's client id is
                                // then used to stamp its server holter id onto the measurement
                                // results recorded under that client id.
                                HolterSql.saveToSqlite(context, rqHolterList, HolterSql.StatusSync_Server);
                                for(int r = 0; r < rqHolterList.size(); r++){
                                    MeasurementResultStoreSql.updateByHolterClientId(context, rqHolterList.get(r).getClientId(), rqHolterList.get(r).getHolterId());
                                }
                            }
                            // Also runs when the upload returned nothing, so the download step
                            // still follows a failed upload.
                            getCheckHolter(context);
                        }
                    };
                    syncHoltersTask.execute();
                }else{
                    // With nothing to upload, results that carry only a holter client id are
                    // matched to local holters. Only holters whose id is above zero are linked.
                    List<String> listHolterClientId = MeasurementResultStoreSql.getListHolterClientNotHolterId(context);
                    if(listHolterClientId != null && listHolterClientId.size() > 0){
                        for(int k = 0; k < listHolterClientId.size(); k++){
                            HolterLocal holterLocal = HolterSql.getHolterByClientId(context, listHolterClientId.get(k));
                            if(holterLocal != null && holterLocal.getHolterId() > 0){
                                MeasurementResultStoreSql.updateByHolterClientId(context, holterLocal.getClientId(), holterLocal.getHolterId());
                            }
                        }
                    }
                    getCheckHolter(context);
                }
            }else{
                // Without network the chain still moves on to the download step, and the catch
                // below does the same after an exception.
                getCheckHolter(context);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            getCheckHolter(context);
        }
    }

    /**
     * Fetches page index 0 of the user's holters and saves a non-empty reply as synced; an empty
     * or missing reply leaves local data as it is. Control then passes to getListHolterLocal, also
     * when offline or after an exception here.
     */
    private void getCheckHolter(final Context context){
        try{
            if(Utils.checkNetworkEnable(context)){
                final UserResponse mUserResponse = Utils.getAccountFocus(context);
                GetHoltersList getHoltersList = new GetHoltersList();
                getHoltersList.setPatientUserId(mUserResponse.getUserId());
                getHoltersList.setPageIndex(0);
                GetHoltersListTask getHoltersListTask = new GetHoltersListTask(context, getHoltersList) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<Holter>> result) {
                        super.taskPostExcute(result);
                        if(result != null && result.getData() != null && result.getData().size() > 0){
                            HolterSql.saveToSqlite(context, result.getData(), HolterSql.StatusSync_Server);
                        }
                        getListHolterLocal(context);
                    }
                };
                getHoltersListTask.execute();
            }else{
                getListHolterLocal(context);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            getListHolterLocal(context);
        }
    }

    /**
     * Picks the code from the first active local holter and the current time. With status 1, a
     * time past the finish sends 2003. Otherwise the alarm is scheduled and the code is 2002 after
     * the start or 2001 before it. Any other status, no active holter, or an exception sends 2000
     * with no holter.
     */
    private void getListHolterLocal(Context context){
        try{
            final UserResponse mUserResponse = Utils.getAccountFocus(context);
            final List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(context, mUserResponse.getUserId());
            if(holterListLocal != null && holterListLocal.size() > 0){
                Holter mHolter = holterListLocal.get(0);
                String finishDateTime = mHolter.getFinishDateTime();
                Date dateFinishDateTime = DateTimeUtility.stringToDate(finishDateTime, "dd/MM/yyyy HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                if(mHolter.getHolterStatusId() == 1){
                    // compareTo throws on a null date, and the catch turns that into 2000. So a
                    // finish time that can't be parsed ends the same way as having no active
                    // holter.
                    if(cal.getTime().compareTo(dateFinishDateTime) > 0){
                        goHolterActivity(2003, mHolter);
                    }else {
                        // The alarm is scheduled before the start time is parsed, so a holter that
                        // has not started yet still gets its alarm.
                        AlarmUtils.StartAlarmHolter(context, mHolter.getHolterInterval(), mHolter);
                        String startDateTime = mHolter.getStartDateTime();
                        Date dateStartDateTime = DateTimeUtility.stringToDate(startDateTime, "dd/MM/yyyy HH:mm:ss");
                        // Example: a holter that started an hour ago and finishes tomorrow is not
                        // past its finish, gets its alarm, and is past its start, so the code is
                        // 2002.
                        if (cal.getTime().compareTo(dateStartDateTime) > 0) {
                            goHolterActivity(2002, mHolter);
                        } else {
                            goHolterActivity(2001, mHolter);
                        }
                    }
                }
                else{
                    goHolterActivity(2000, null);
                }
            }else{
                goHolterActivity(2000, null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            goHolterActivity(2000, null);
        }
    }

    /**
     * Serializes the holter with Gson, and leaves an empty string when there is no holter or
     * serialization throws. It then hands the code and JSON to the listener.
     */
    private void goHolterActivity(int typeHolter, Holter holter) {
        String strHoler = "";
        try {
            if(holter != null) {
                Gson gson = new Gson();
                strHoler = gson.toJson(holter);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        mSyncCallBack.syncComplete(new MessageEvent(typeHolter, strHoler));
    }
}
