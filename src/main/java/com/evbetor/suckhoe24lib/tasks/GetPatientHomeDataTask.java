/*
 * Subclasses override taskPreExcute and taskPostExcute to react on the UI thread. AsyncTask calls
 * onPreExecute before doInBackground and onPostExecute after it, both on the UI thread, so the
 * hooks see the request start and end in that order. An instance runs only once, because AsyncTask
 * rejects a second execute.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetPatientHomeData;
import com.evbetor.suckhoe24lib.objects.apiobjects.PatientHomeData;

/**
 * Loads the home screen data of a patient. Runs UserResponseImp.apiGetPatientHomeData off the UI
 * thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call throws.
 */
public class GetPatientHomeDataTask extends AsyncTask<Void, Void, APIResponse<PatientHomeData>> {

    private Context context;
    private GetPatientHomeData mGetPatientHomeData;

    public GetPatientHomeDataTask(Context context, GetPatientHomeData getPatientHomeData) {
        this.context = context;
        this.mGetPatientHomeData = getPatientHomeData;
    }

    @Override
    protected void onPostExecute(APIResponse<PatientHomeData> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<PatientHomeData> doInBackground(Void... params) {
        APIResponse<PatientHomeData> m_APIResponse = new APIResponse<>();

        try {
            // A new UserResponseImp is built on each run from the stored context. The request
            // passed in is the object given to the constructor; assigning it to a field does not
            // copy it.
            m_APIResponse = new UserResponseImp(context).apiGetPatientHomeData(mGetPatientHomeData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<PatientHomeData> result) {

    }
}
