/*
 * Declares the notification calls that APIService.getNotificationService turns into a Retrofit
 * proxy, each posting its request body to the annotated path.
 */
package com.evbetor.suckhoe24lib.retrofit.apiimps;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetNotifications;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.List;

/**
 * Notification endpoints of the app server (Retrofit POST; path = method name).
 */
public interface NotificationService {
    @POST("getNotifications")
    Call<APIResponse<List<Notification>>> getNotifications(@Body APIRequest<GetNotifications> request);

    /**
     * The body wraps a whole Notification rather than a request type, and the answer carries one
     * Notification.
     */
    @POST("changeNotificationStatus2Readed")
    Call<APIResponse<Notification>> changeNotificationStatus2Readed(@Body APIRequest<Notification> request);
}
