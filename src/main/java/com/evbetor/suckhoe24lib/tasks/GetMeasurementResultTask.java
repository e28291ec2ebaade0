/*
 * Fetches one stored measurement result through MeasurementResultStoreImp without blocking the UI.
 * The constructor keeps the context and request. doInBackground makes a fresh Imp from that
 * context and calls it, and the result travels through onPostExecute to taskPostExcute on the main
 * thread. taskPreExcute runs first, before doInBackground starts.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.MeasurementResultStoreImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMeasurementResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;

/**
 * Loads one measurement result by id. Runs MeasurementResultStoreImp.apiGetMeasurementResult off
 * the UI thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call
 * throws.
 */
public class GetMeasurementResultTask extends AsyncTask<Void, Void, APIResponse<MeasurementResultStore>> {

    private Context context;
    private GetMeasurementResult mGetMeasurementResult;

    public GetMeasurementResultTask(Context context, GetMeasurementResult getMeasurementResult) {
        this.context = context;
        this.mGetMeasurementResult = getMeasurementResult;
    }

    @Override
    protected void onPostExecute(APIResponse<MeasurementResultStore> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<MeasurementResultStore> doInBackground(Void... params) {
        // Stays the result only if the call throws; a normal return, even null, replaces it.
        APIResponse<MeasurementResultStore> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new MeasurementResultStoreImp(context).apiGetMeasurementResult(mGetMeasurementResult);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * Empty; a caller must override it to use the answer, since execute() returns only the task
     * itself.
     */
    protected void taskPostExcute(APIResponse<MeasurementResultStore> result) {

    }
}
