/*
 * Posts an AddChatMessage through UserChatMessageImp.apiAddChatMessage off the UI thread and
 * passes the resulting APIResponse<UserChatMessage> to taskPostExcute. The two empty hooks are the
 * extension points: subclasses override them, and onPreExecute and onPostExecute only forward to
 * them on the UI thread.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserChatMessageImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.AddChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;

public class AddChatMessageTask extends AsyncTask<Void, Void, APIResponse<UserChatMessage>> {

    private Context context;
    private AddChatMessage m_AddChatMessage;

    public AddChatMessageTask(Context context, AddChatMessage m_AddChatMessage) {
        this.context = context;
        this.m_AddChatMessage = m_AddChatMessage;
    }

    @Override
    protected void onPostExecute(APIResponse<UserChatMessage> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<UserChatMessage> doInBackground(Void... params) {
        // Default result, returned unchanged when the UserChatMessageImp call throws.
        APIResponse<UserChatMessage> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserChatMessageImp(context).apiAddChatMessage(m_AddChatMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * Not invoked when the task is cancelled, because AsyncTask then calls onCancelled instead of
     * onPostExecute.
     */
    protected void taskPostExcute(APIResponse<UserChatMessage> result) {

    }
}
