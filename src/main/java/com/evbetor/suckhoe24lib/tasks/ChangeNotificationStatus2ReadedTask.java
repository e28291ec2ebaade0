/*
 * Sends one notification's read mark in the background and hands the server's answer back on the
 * main thread. The constructor stores the context and notification. execute() then runs
 * onPreExecute, doInBackground on a worker thread and onPostExecute, and the first and last
 * forward to empty hooks that a subclass overrides. An AsyncTask instance runs only once, so each
 * request needs a new task.
 */
package com.evbetor.suckhoe24lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evbetor.suckhoe24lib.impobjects.NotificationImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;

/**
 * Marks a notification (UserNotificationId, UserId) as read on the server. Runs
 * NotificationImp.apiChangeNotificationStatus2Readed off the UI thread; taskPostExcute gets its
 * answer, or a new APIResponse (Status 0) if the call throws.
 */
public class ChangeNotificationStatus2ReadedTask extends AsyncTask<Void, Void, APIResponse<Notification>> {

    private Context context;
    private Notification mNotification;

    public ChangeNotificationStatus2ReadedTask(Context context, Notification notification) {
        this.context = context;
        this.mNotification = notification;
    }

    @Override
    protected void onPostExecute(APIResponse<Notification> result) {
        taskPostExcute(result);
    }

    @Override
    protected void onPreExecute() {
        taskPreExcute();
    }

    @Override
    protected APIResponse<Notification> doInBackground(Void... params) {
        APIResponse<Notification> m_APIResponse = new APIResponse<>();

        try {
            // Replaces the default only when the call returns; whatever it returns, even null, is
            // what taskPostExcute receives.
            m_APIResponse = new NotificationImp(context).apiChangeNotificationStatus2Readed(mNotification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return m_APIResponse;
    }

    protected void taskPreExcute() {

    }

    protected void taskPostExcute(APIResponse<Notification> result) {

    }
}
