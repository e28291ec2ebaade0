/*
 * Runs a login with a UserLogin through UserResponseImp.apiPatientLogin on an AsyncTask background
 * thread and delivers the APIResponse<UserResponse> to taskPostExcute on the UI thread. Subclasses
 * override the empty taskPreExcute and taskPostExcute hooks.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserLogin;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

public class PatientLoginTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    /**
     * Kept as passed until doInBackground runs; the task does not validate it.
     */
    private UserLogin mUserLogin;

    public PatientLoginTask(Context context, UserLogin mUserLogin) {
        this.context = context;
        this.mUserLogin = mUserLogin;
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
        APIResponse<UserResponse> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserResponseImp(context).apiPatientLogin(mUserLogin);
        } catch (Exception ex) {
            // Any exception is printed and swallowed, leaving the default response as the result.
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
