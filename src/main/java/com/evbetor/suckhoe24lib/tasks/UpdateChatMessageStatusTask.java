package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserChatMessageImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UpdateChatMessageStatus;

/**
 * Moves the chat messages of a doctor-patient pair to another status (e.g. read). Runs
 * UserChatMessageImp.apiUpdateChatMessageStatus off the UI thread; taskPostExcute gets its answer,
 * or a new APIResponse (Status 0) if the call throws.
 */
public class UpdateChatMessageStatusTask extends AsyncTask<Void, Void, APIResponse<String>> {

    private Context context;
    private UpdateChatMessageStatus mUpdateChatMessageStatus;

    public UpdateChatMessageStatusTask(Context context, UpdateChatMessageStatus updateChatMessageStatus) {
        this.context = context;
        this.mUpdateChatMessageStatus = updateChatMessageStatus;
    }

    @Override
    protected void onPostExecute(APIResponse<String> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<String> doInBackground(Void... params) {
        APIResponse<String> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserChatMessageImp(context).apiUpdateChatMessageStatus(mUpdateChatMessageStatus);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<String> result) {

    }
}
