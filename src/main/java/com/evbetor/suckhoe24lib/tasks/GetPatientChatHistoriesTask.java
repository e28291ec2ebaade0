package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserChatMessageImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatHistory;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;

import java.util.List;

/**
 * Loads one page of the doctors a patient has chatted with, each with its last message. Runs
 * UserChatMessageImp.apiGetPatientChatHistories off the UI thread; taskPostExcute gets its answer,
 * or a new APIResponse (Status 0) if the call throws.
 */
public class GetPatientChatHistoriesTask extends AsyncTask<Void, Void, APIResponse<List<MyDoctor>>> {

    private Context context;
    private GetChatHistory mGetChatHistory;

    public GetPatientChatHistoriesTask(Context context, GetChatHistory getChatHistory) {
        this.context = context;
        this.mGetChatHistory = getChatHistory;
    }

    @Override
    protected void onPostExecute(APIResponse<List<MyDoctor>> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<MyDoctor>> doInBackground(Void... params) {
        APIResponse<List<MyDoctor>> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserChatMessageImp(context).apiGetPatientChatHistories(mGetChatHistory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<List<MyDoctor>> result) {

    }
}
