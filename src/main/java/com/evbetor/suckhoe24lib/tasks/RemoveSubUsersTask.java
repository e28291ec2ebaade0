/*
 * Sends a UserRemoveSubUser to UserResponseImp.apiRemoveSubUser on an AsyncTask worker thread; the
 * APIResponse<UserResponse> comes back through taskPostExcute on the UI thread. Subclasses
 * override taskPreExcute and taskPostExcute to act around the call.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRemoveSubUser;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

public class RemoveSubUsersTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    private UserRemoveSubUser mUserRemoveSubUser;

    public RemoveSubUsersTask(Context context, UserRemoveSubUser mUserRemoveSubUser) {
        this.context = context;
        this.mUserRemoveSubUser = mUserRemoveSubUser;
    }

    @Override
    protected void onPostExecute(APIResponse<UserResponse> result) {
        // Only forwards the result; it is not called if the task was cancelled.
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
            m_APIResponse = new UserResponseImp(context).apiRemoveSubUser(mUserRemoveSubUser);
        } catch (Exception ex) {
            // Exceptions are printed only, so the default APIResponse built above is what the
            // hooks see.
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
