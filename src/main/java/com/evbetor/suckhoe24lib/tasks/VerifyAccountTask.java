/*
 * Verifies an account by running UserResponseImp.apiVerifyAddAccount with the given VerifyAccount
 * off the UI thread. Subclasses override the two empty hooks: taskPreExcute runs first, and
 * taskPostExcute gets the answer, or an empty APIResponse if the call throws.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.VerifyAccount;

public class VerifyAccountTask extends AsyncTask<Void, Void, APIResponse<UserResponse>> {

    private Context context;
    private VerifyAccount mVerifyAccount;

    public VerifyAccountTask(Context context, VerifyAccount mVerifyAccount) {
        this.context = context;
        this.mVerifyAccount = mVerifyAccount;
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
        // This empty response is what the task returns if the call below throws.
        APIResponse<UserResponse> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserResponseImp(context).apiVerifyAddAccount(mVerifyAccount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    /**
     * Runs on the UI thread before doInBackground starts.
     */
    protected void taskPreExcute() {

    }

    /**
     * Runs on the UI thread with the answer doInBackground returned.
     */
    protected void taskPostExcute(APIResponse<UserResponse> result) {

    }
}
