/*
 * The caller builds the GetRemiderDetailByRemider request, subclasses this task to override
 * taskPostExcute, and then executes it. The request is held by reference from the constructor
 * until doInBackground reads it on a worker thread. Any change made to it before then reaches the
 * API call.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.RemiderImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemiderDetailByRemider;
import com.evbetor.suckhoe24lib.objects.apiobjects.RemiderDetail;

import java.util.List;

/**
 * Loads the occurrences of one reminder. Runs RemiderImp.apiGetRemiderDetailByRemider off the UI
 * thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call throws.
 */
public class GetRemiderDetailByRemiderTask extends AsyncTask<Void, Void, APIResponse<List<RemiderDetail>>> {

    private Context context;
    private GetRemiderDetailByRemider mGetRemiderDetailByRemider;

    public GetRemiderDetailByRemiderTask(Context context, GetRemiderDetailByRemider getRemiderDetailByRemider) {
        this.context = context;
        this.mGetRemiderDetailByRemider = getRemiderDetailByRemider;
    }

    @Override
    protected void onPostExecute(APIResponse<List<RemiderDetail>> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<RemiderDetail>> doInBackground(Void... params) {
        APIResponse<List<RemiderDetail>> m_APIResponse = new APIResponse<>();

        try {
            // RemiderImp is built from the stored context, and its call runs synchronously on this
            // worker thread. That is why the call sits in doInBackground and not in the UI-thread
            // hooks.
            m_APIResponse = new RemiderImp(context).apiGetRemiderDetailByRemider(mGetRemiderDetailByRemider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<List<RemiderDetail>> result) {

    }
}
