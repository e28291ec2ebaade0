/*
 * Runs UserResponseImp.apiGetSubUsers for a UserGet query on a worker thread, producing an
 * APIResponse whose payload is a List of UserResponse. The result reaches subclasses only through
 * the taskPostExcute hook, which runs on the UI thread.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserGet;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

import java.util.List;

public class GetSubUsersTask extends AsyncTask<Void, Void, APIResponse<List<UserResponse>>> {

    private Context context;
    private UserGet mUserGet;

    public GetSubUsersTask(Context context, UserGet mUserGet) {
        this.context = context;
        this.mUserGet = mUserGet;
    }

    @Override
    protected void onPostExecute(APIResponse<List<UserResponse>> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<UserResponse>> doInBackground(Void... params) {
        // Returned as is when the call throws, so taskPostExcute receives an object rather than
        // null in that case.
        APIResponse<List<UserResponse>> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserResponseImp(context).apiGetSubUsers(mUserGet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * Empty hook; override it to read the list.
     */
    protected void taskPostExcute(APIResponse<List<UserResponse>> result) {

    }
}
