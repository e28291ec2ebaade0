/*
 * Fetches a date-based page of measurement results through MeasurementResultStoreImp off the main
 * thread. The GetResultsListPagingByDate set in the constructor is the sole request argument.
 * Moving to another page means building a new request and a new task, since an AsyncTask runs only
 * once. The answer reaches taskPostExcute on the main thread.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.MeasurementResultStoreImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetResultsListPagingByDate;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;

import java.util.List;

/**
 * Loads a page of results by date, with the rows left before and after it. Runs
 * MeasurementResultStoreImp.apiGetNextOrPrevResults off the UI thread; taskPostExcute gets its
 * answer, or a new APIResponse (Status 0) if the call throws.
 */
public class GetNextOrPrevResultsTask extends AsyncTask<Void, Void, APIResponse<List<MeasurementResultStore>>> {

    private Context context;
    /**
     * Stored by reference and read on the worker thread when doInBackground runs.
     */
    private GetResultsListPagingByDate mGetResultsListPagingByDate;

    public GetNextOrPrevResultsTask(Context context, GetResultsListPagingByDate getResultsListPagingByDate) {
        this.context = context;
        this.mGetResultsListPagingByDate = getResultsListPagingByDate;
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
        // Returned unchanged only when the call throws.
        APIResponse<List<MeasurementResultStore>> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new MeasurementResultStoreImp(context).apiGetNextOrPrevResults(mGetResultsListPagingByDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * Does nothing here; a subclass must override it to use the response.
     */
    protected void taskPostExcute(APIResponse<List<MeasurementResultStore>> result) {

    }
}
