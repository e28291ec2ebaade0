/*
 * Fetches chat messages for a doctor and patient on a worker thread and delivers them on the main
 * thread. The request object set in the constructor is handed unchanged to UserChatMessageImp, so
 * everything asked of the server comes from that object's fields. taskPreExcute and taskPostExcute
 * do nothing unless a subclass overrides them, and one instance can be executed only once.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserChatMessageImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatMessageByDoctorPatient;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;

import java.util.List;

/**
 * Loads one page of the chat messages of a doctor-patient pair (RowsCounter = total). Runs
 * UserChatMessageImp.apiGetChatMessagesByDoctorPatient off the UI thread; taskPostExcute gets its
 * answer, or a new APIResponse (Status 0) if the call throws.
 */
public class GetChatMessagesByDoctorPatientTask extends AsyncTask<Void, Void, APIResponse<List<UserChatMessage>>> {

    private Context context;
    private GetChatMessageByDoctorPatient mGetChatMessageByDoctorPatient;

    public GetChatMessagesByDoctorPatientTask(Context context, GetChatMessageByDoctorPatient getChatMessageByDoctorPatient) {
        this.context = context;
        this.mGetChatMessageByDoctorPatient = getChatMessageByDoctorPatient;
    }

    @Override
    protected void onPostExecute(APIResponse<List<UserChatMessage>> result) {
        // Runs on the main thread after doInBackground returns, so an override may update views;
        // it is not called after cancel().
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<UserChatMessage>> doInBackground(Void... params) {
        APIResponse<List<UserChatMessage>> m_APIResponse = new APIResponse<>();

        try {
            // A new UserChatMessageImp is made for each run; its return value, null included,
            // replaces the default.
            m_APIResponse = new UserChatMessageImp(context).apiGetChatMessagesByDoctorPatient(mGetChatMessageByDoctorPatient);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<List<UserChatMessage>> result) {

    }
}
