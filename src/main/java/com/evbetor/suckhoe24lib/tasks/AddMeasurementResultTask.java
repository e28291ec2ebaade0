package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.MeasurementResultStoreImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;

/**
 * Uploads one reading; on Status 1 the answer holds it with its server id. Runs
 * MeasurementResultStoreImp.apiAddMeasurementResult off the UI thread; taskPostExcute gets its
 * answer, or a new APIResponse (Status 0) if the call throws.
 */
public class AddMeasurementResultTask extends AsyncTask<Void, Void, APIResponse<MeasurementResultStore>> {

    private Context context;
    private MeasurementResultStore mMeasurementResultStore;

    public AddMeasurementResultTask(Context context, MeasurementResultStore measurementResultStore) {
        this.context = context;
        this.mMeasurementResultStore = measurementResultStore;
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
        APIResponse<MeasurementResultStore> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new MeasurementResultStoreImp(context).apiAddMeasurementResult(mMeasurementResultStore);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<MeasurementResultStore> result) {

    }
}
