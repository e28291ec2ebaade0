/*
 * Blocking wrappers around the notification endpoints. Each method sets its argument as the Data
 * of a new APIRequest built from the stored context, runs the matching NotificationService call
 * through APIService.execute and returns the parsed response, with transport failures thrown as
 * IOException.
 */
package com.evbetor.suckhoe24lib.impobjects;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetNotifications;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;

import java.io.IOException;
import java.util.List;

/**
 * The notification calls (NotificationService) made synchronously, for a task's background thread: each apiXxx
 * sends its argument as the request Data and returns the server's answer.
 */
public class NotificationImp {
    private Context mContext;

    public NotificationImp(Context context) {
        mContext = context;
    }

    /**
     * GetNotifications is the query object; the notifications come back as one list.
     */
    public APIResponse<List<Notification>> apiGetNotifications(GetNotifications getNotifications) throws IOException {
        APIRequest<GetNotifications> request = new APIRequest<>(mContext);
        request.setData(getNotifications);
        return APIService.execute(APIService.getNotificationService(mContext).getNotifications(request));
    }

    /**
     * Sends one notification to the endpoint that marks it as read, and the server's copy of it
     * comes back.
     */
    public APIResponse<Notification> apiChangeNotificationStatus2Readed(Notification notification) throws IOException {
        APIRequest<Notification> request = new APIRequest<>(mContext);
        request.setData(notification);
        return APIService.execute(APIService.getNotificationService(mContext).changeNotificationStatus2Readed(request));
    }
}
