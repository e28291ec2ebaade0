/*
 * Loads a page of notifications for a user through NotificationImp on a worker thread. The
 * constructor holds the context and the GetNotifications request. AsyncTask then calls
 * onPreExecute, doInBackground and onPostExecute in order; only the first and last call the hooks,
 * and both run on the main thread.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.NotificationImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetNotifications;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;

import java.util.List;

/**
 * Loads one page of a user's notifications. Runs NotificationImp.apiGetNotifications off the UI
 * thread; taskPostExcute gets its answer, or a new APIResponse (Status 0) if the call throws.
 */
public class GetNotificationsTask extends AsyncTask<Void, Void, APIResponse<List<Notification>>> {

    private Context context;
    private GetNotifications mGetNotifications;

    public GetNotificationsTask(Context context, GetNotifications getNotifications) {
        this.context = context;
        this.mGetNotifications = getNotifications;
    }

    @Override
    protected void onPostExecute(APIResponse<List<Notification>> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<List<Notification>> doInBackground(Void... params) {
        APIResponse<List<Notification>> m_APIResponse = new APIResponse<>();

        try {
            // Builds a NotificationImp from the stored context for this run only; a normal return
            // replaces the default response, null included.
            m_APIResponse = new NotificationImp(context).apiGetNotifications(mGetNotifications);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    /**
     * Empty until overridden; AsyncTask does not call it after cancel().
     */
    protected void taskPostExcute(APIResponse<List<Notification>> result) {

    }
}
