/*
 * Loads a patient's holter list through HolterImp on a worker thread. AsyncTask calls
 * onPreExecute, doInBackground and onPostExecute in that order. The two that run on the main
 * thread only call the hooks, which do nothing unless overridden.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.HolterImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetHoltersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;

import java.util.List;

/**
 * Loads one page of a patient's holters (RowsCounter = total). Runs HolterImp.apiGetHoltersList off
 * the UI thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call
 * throws.
 */
public class GetHoltersListTask extends AsyncTask<Void, Void, APIResponse<List<Holter>>> {

    private Context context;
    /**
     * The request is stored as passed and read later on the worker thread, so changing it before
     * doInBackground runs changes what is sent.
     */
    private GetHoltersList mGetHoltersList;

    public GetHoltersListTask(Context context, GetHoltersList getHoltersList) {
        this.context = context;
        this.mGetHoltersList = getHoltersList;
    }

    @Override
    protected void onPostExecute(APIResponse<List<Holter>> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<Holter>> doInBackground(Void... params) {
        APIResponse<List<Holter>> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new HolterImp(context).apiGetHoltersList(mGetHoltersList);
        } catch (Exception ex) {
            // Printed and swallowed; taskPostExcute still runs, with the default response.
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<List<Holter>> result) {

    }
}
