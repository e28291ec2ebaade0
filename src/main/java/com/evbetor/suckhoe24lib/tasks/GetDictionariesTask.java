/*
 * Requests the server dictionaries off the main thread and passes the answer to taskPostExcute on
 * it. The constructor only stores the context and the GetDictionaries request, which
 * doInBackground forwards to UserResponseImp. taskPreExcute and taskPostExcute are empty until a
 * subclass overrides them.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Dictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetDictionaries;

/**
 * Loads the dictionaries (sectors, ...) of the server. Runs UserResponseImp.apiGetDictionaries off
 * the UI thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call
 * throws.
 */
public class GetDictionariesTask extends AsyncTask<Void, Void, APIResponse<Dictionaries>> {

    private Context context;
    private GetDictionaries mGetDictionaries;

    public GetDictionariesTask(Context context, GetDictionaries getDictionaries) {
        this.context = context;
        this.mGetDictionaries = getDictionaries;
    }

    @Override
    protected void onPostExecute(APIResponse<Dictionaries> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<Dictionaries> doInBackground(Void... params) {
        APIResponse<Dictionaries> m_APIResponse = new APIResponse<>();

        try {
            // If this throws, the default response built above is returned instead; nothing here
            // retries the call or writes the answer to the local cache.
            m_APIResponse = new UserResponseImp(context).apiGetDictionaries(mGetDictionaries);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<Dictionaries> result) {

    }
}
