/*
 * Confirms a doctor's reminder through RemiderImp without blocking the UI. AsyncTask runs
 * onPreExecute, doInBackground and onPostExecute in that order, the first and last on the main
 * thread. Each forwards to a hook that callers override in a subclass.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.RemiderImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.RemiderDetail;

/**
 * Confirms a doctor's reminder (RemiderId); Status 1 = confirmed. Runs RemiderImp.apiConfirmRemider
 * off the UI thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call
 * throws.
 */
public class ConfirmRemiderTask extends AsyncTask<Void, Void, APIResponse<RemiderDetail>> {

    private Context context;
    /**
     * Kept as the reference passed in and read only when doInBackground runs, so changes made to
     * it before then are sent.
     */
    private RemiderDetail mRemiderDetail;

    public ConfirmRemiderTask(Context context, RemiderDetail remiderDetail) {
        this.context = context;
        this.mRemiderDetail = remiderDetail;
    }

    @Override
    protected void onPostExecute(APIResponse<RemiderDetail> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<RemiderDetail> doInBackground(Void... params) {
        APIResponse<RemiderDetail> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new RemiderImp(context).apiConfirmRemider(mRemiderDetail);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * Called on the main thread with the answer; AsyncTask skips it when the task has been
     * cancelled.
     */
    protected void taskPostExcute(APIResponse<RemiderDetail> result) {

    }
}
