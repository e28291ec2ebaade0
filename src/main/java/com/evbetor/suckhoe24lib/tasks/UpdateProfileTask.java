/*
 * Sends a UserResponse to UserResponseImp.apiUpdateProfile on a background thread and hands the
 * APIResponse<UserResponse> to taskPostExcute on the UI thread. The empty taskPreExcute and
 * taskPostExcute hooks are where subclasses add UI work.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

public class UpdateProfileTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    private UserResponse m_UserResponse;

    public UpdateProfileTask(Context context, UserResponse m_UserResponse) {
        this.context = context;
        this.m_UserResponse = m_UserResponse;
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
        // Created first, so an exception from the constructor or from the call still leaves a
        // non-null result.
        APIResponse<UserResponse> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserResponseImp(context).apiUpdateProfile(m_UserResponse);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * Empty by default; overriding it is the only way to read the API response.
     */
    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
