/*
 * Loads a patient's doctors through UserResponseImp on a worker thread and returns them on the
 * main thread. onPreExecute calls taskPreExcute, doInBackground calls apiGetMyDoctor, and
 * onPostExecute passes the answer to taskPostExcute. Both hooks are empty here.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMyDoctors;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;

import java.util.List;

/**
 * Loads the doctors linked to a patient. Runs UserResponseImp.apiGetMyDoctor off the UI thread;
 * taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call throws.
 */
public class GetMyDoctorTask extends AsyncTask<Void, Void, APIResponse<List<MyDoctor>>> {

    private Context context;
    private GetMyDoctors mGetMyDoctors;

    public GetMyDoctorTask(Context context, GetMyDoctors getMyDoctors) {
        this.context = context;
        this.mGetMyDoctors = getMyDoctors;
    }

    @Override
    protected void onPostExecute(APIResponse<List<MyDoctor>> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<MyDoctor>> doInBackground(Void... params) {
        // Built first so that a throwing call still yields an object rather than null.
        APIResponse<List<MyDoctor>> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new UserResponseImp(context).apiGetMyDoctor(mGetMyDoctors);
        } catch (Exception ex) {
            // Swallowed after printing; execution continues to the return below.
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * Runs on the main thread; an instance can be executed only once, so a reload needs a new
     * task.
     */
    protected void taskPostExcute(APIResponse<List<MyDoctor>> result) {

    }
}
