package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

/**
 * Sends the FCM token of the logged-in user to the server. Runs
 * UserResponseImp.apiUpdateFCMDeviceToken off the UI thread; taskPostExcute gets its answer, or a
 * new APIResponse (Status 0) if the call throws.
 */
public class UpdateFCMDeviceTokenTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    private UserResponse mUserResponse;

    public UpdateFCMDeviceTokenTask(Context context, UserResponse userResponse) {
        this.context = context;
        this.mUserResponse = userResponse;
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
            m_APIResponse = new UserResponseImp(context).apiUpdateFCMDeviceToken(mUserResponse);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
