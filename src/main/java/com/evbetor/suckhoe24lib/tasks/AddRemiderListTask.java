package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.RemiderImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;

import java.util.List;

/**
 * Uploads reminders made or changed offline; the answer lists them as the server stored them. Runs
 * RemiderImp.apiAddRemiderList off the UI thread; taskPostExcute gets its answer, or a new
 * APIResponse (Status 0) if the call throws.
 */
public class AddRemiderListTask extends AsyncTask<Void, Void, APIResponse<List<Remider>>> {

    private Context context;
    private List<Remider> lRemiders;

    public AddRemiderListTask(Context context, List<Remider> remiders) {
        this.context = context;
        this.lRemiders = remiders;
    }

    @Override
    protected void onPostExecute(APIResponse<List<Remider>> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<Remider>> doInBackground(Void... params) {
        APIResponse<List<Remider>> m_APIResponse = new APIResponse<>();

        try {
            m_APIResponse = new RemiderImp(context).apiAddRemiderList(lRemiders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<List<Remider>> result) {

    }
}
