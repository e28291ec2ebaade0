package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.HolterImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;

/**
 * Saves the changed day/night windows of a holter. Runs HolterImp.apiTimeSettingHolter off the UI
 * thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call throws.
 */
public class TimeSettingHolterTask extends AsyncTask<Void, Void, APIResponse<Holter>> {

    private Context context;
    private Holter mHolter;

    public TimeSettingHolterTask(Context context, Holter holter) {
        this.context = context;
        this.mHolter = holter;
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
            m_APIResponse = new HolterImp(context).apiTimeSettingHolter(mHolter);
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
