/*
 * Uploads a Holter through HolterImp.apiAddHolter on a background thread and delivers the
 * APIResponse<Holter> to the taskPostExcute hook on the UI thread. Subclasses supply behaviour by
 * overriding taskPreExcute and taskPostExcute.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.HolterImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;

public class AddHolterTask extends AsyncTask<Void, Void, APIResponse<Holter>> {

    private Context context;
    private Holter mHolter;

    /**
     * The Holter reference is stored and read only later, in doInBackground, so changes made to
     * that object before the task runs are what gets sent.
     */
    public AddHolterTask(Context context, Holter mHolter) {
        this.context = context;
        this.mHolter = mHolter;
    }

    @Override
    protected void onPostExecute(APIResponse<Holter> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<Holter> doInBackground(Void... params) {
        APIResponse<Holter> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new HolterImp(context).apiAddHolter(mHolter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<Holter> result) {

    }
}
