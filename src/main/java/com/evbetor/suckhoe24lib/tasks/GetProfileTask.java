/*
 * Fetches a profile by passing a UserProfile to UserResponseImp.apiGetProfile off the UI thread;
 * the response carries a UserResponse. onPreExecute and onPostExecute delegate to empty hooks, so
 * the result is used only if a subclass overrides taskPostExcute.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

public class GetProfileTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    private UserProfile m_UserProfile;

    public GetProfileTask(Context context, UserProfile m_UserProfile) {
        this.context = context;
        this.m_UserProfile = m_UserProfile;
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
            // A new UserResponseImp is built on each run from the stored Context.
            m_APIResponse = new UserResponseImp(context).apiGetProfile(m_UserProfile);
        } catch (Exception ex) {
            // Errors are printed only; in that case the default APIResponse created above is
            // returned.
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
