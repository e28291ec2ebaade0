/*
 * Submits a ChangePass request through UserResponseImp.apiChangePass on a worker thread and hands
 * the APIResponse<UserResponse> to taskPostExcute on the UI thread. Callers subclass to override
 * taskPreExcute and taskPostExcute, then execute the instance once.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.ChangePass;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

public class ChangePassTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    private ChangePass m_ChangePass;

    public ChangePassTask(Context context, ChangePass m_ChangePass) {
        this.context = context;
        this.m_ChangePass = m_ChangePass;
    }

    @Override
    protected void onPostExecute(APIResponse<UserResponse> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<UserResponse> doInBackground(Void... params) {
        // Initialised up front so that a thrown exception still yields a non-null result.
        APIResponse<UserResponse> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserResponseImp(context).apiChangePass(m_ChangePass);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    /**
     * Runs on the UI thread before doInBackground starts; empty unless overridden.
     */
    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
