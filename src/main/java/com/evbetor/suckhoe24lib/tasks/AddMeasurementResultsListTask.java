/*
 * Sends a whole list of MeasurementResultStore records in one
 * MeasurementResultStoreImp.apiAddMeasurementResultsList call on an AsyncTask worker thread and
 * returns an APIResponse whose payload is a List. taskPreExcute and taskPostExcute are empty hooks
 * for subclasses, called on the UI thread before and after the call.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.MeasurementResultStoreImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;

import java.util.List;

public class AddMeasurementResultsListTask extends AsyncTask<Void, Void, APIResponse<List<MeasurementResultStore>>> {

    private Context context;
    /**
     * Stored as given; a null or empty list is passed straight to the API call with no check here.
     */
    private List<MeasurementResultStore> lMeasurementResultStores;

    public AddMeasurementResultsListTask(Context context, List<MeasurementResultStore> measurementResultStores) {
        this.context = context;
        this.lMeasurementResultStores = measurementResultStores;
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
            m_APIResponse = new MeasurementResultStoreImp(context).apiAddMeasurementResultsList(lMeasurementResultStores);
        } catch (Exception ex) {
            // Any exception leaves the fresh APIResponse built above as the result instead of the
            // API answer.
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<List<MeasurementResultStore>> result) {

    }
}
