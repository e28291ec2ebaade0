/*
 * Submits a UserRegist through UserResponseImp.apiRegistByMobile on a worker thread and passes the
 * APIResponse<UserResponse> to taskPostExcute on the UI thread. Behaviour around the call comes
 * only from subclasses overriding taskPreExcute and taskPostExcute, and an instance can be
 * executed only once.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRegist;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

public class RegistByMobileTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    private UserRegist mUserRegist;

    public RegistByMobileTask(Context context, UserRegist mUserRegist) {
        this.context = context;
        this.mUserRegist = mUserRegist;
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
        // Fallback result, so a thrown exception still produces a non-null value for
        // onPostExecute.
        APIResponse<UserResponse> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserResponseImp(context).apiRegistByMobile(mUserRegist);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    /**
     * Called on the UI thread before the background call; empty by default.
     */
    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
