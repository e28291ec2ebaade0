package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.RemiderImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;

/**
 * Saves the changes of a reminder (also switching it on or off). Runs RemiderImp.apiUpdateRemider
 * off the UI thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call
 * throws.
 */
public class UpdateRemiderTask extends AsyncTask<Void, Void, APIResponse<Remider>> {

    private Context context;
    private Remider mRemider;

    public UpdateRemiderTask(Context context, Remider remider) {
        this.context = context;
        this.mRemider = remider;
    }

    @Override
    protected void onPostExecute(APIResponse<Remider> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<Remider> doInBackground(Void... params) {
        APIResponse<Remider> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new RemiderImp(context).apiUpdateRemider(mRemider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<Remider> result) {

    }
}
