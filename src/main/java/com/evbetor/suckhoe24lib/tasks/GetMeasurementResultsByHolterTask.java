/*
 * Fetches every measurement result tied to one holter on a worker thread. The Holter passed to the
 * constructor is the only request argument, and the context is used to build
 * MeasurementResultStoreImp. The answer reaches taskPostExcute on the main thread, and
 * taskPreExcute runs there beforehand.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.MeasurementResultStoreImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;

import java.util.List;

/**
 * Loads all measurement results of one holter. Runs
 * MeasurementResultStoreImp.apiGetMeasurementResultsByHolter off the UI thread; taskPostExcute gets
 * its answer, or a new APIResponse (Status 0) if the call throws.
 */
public class GetMeasurementResultsByHolterTask extends AsyncTask<Void, Void, APIResponse<List<MeasurementResultStore>>> {

    private Context context;
    /**
     * The same reference the caller passed; it is read once, inside doInBackground.
     */
    private Holter mHolter;

    public GetMeasurementResultsByHolterTask(Context context, Holter holter) {
        this.context = context;
        this.mHolter = holter;
    }

    @Override
    protected void onPostExecute(APIResponse<List<MeasurementResultStore>> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<MeasurementResultStore>> doInBackground(Void... params) {
        APIResponse<List<MeasurementResultStore>> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new MeasurementResultStoreImp(context).apiGetMeasurementResultsByHolter(mHolter);
        } catch (Exception ex) {
            // The failure is only printed, so taskPostExcute cannot see the exception itself, only
            // the default response.
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * AsyncTask skips this if the task was cancelled before finishing.
     */
    protected void taskPostExcute(APIResponse<List<MeasurementResultStore>> result) {

    }
}
