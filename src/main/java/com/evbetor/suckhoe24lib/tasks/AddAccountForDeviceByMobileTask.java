/*
 * Calls UserResponseImp.apiAddAccountForDeviceByMobile with the UserAdd given at construction, on
 * an AsyncTask worker thread. onPreExecute and onPostExecute only forward to the empty
 * taskPreExcute and taskPostExcute hooks on the UI thread, so callers subclass, override the hooks
 * and call execute once per instance.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserAdd;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

public class AddAccountForDeviceByMobileTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    private UserAdd mUserAdd;

    public AddAccountForDeviceByMobileTask(Context context, UserAdd userAdd) {
        this.context = context;
        mUserAdd = userAdd;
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
        // Built first so that a thrown exception still leaves a non-null object to return.
        APIResponse<UserResponse> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserResponseImp(context).apiAddAccountForDeviceByMobile(mUserAdd);
        } catch (Exception ex) {
            // Failures in the UserResponseImp constructor or in the API call are only printed, and
            // the default response above is returned.
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
