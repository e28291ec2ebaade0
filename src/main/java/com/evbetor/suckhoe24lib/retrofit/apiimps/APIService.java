package com.evbetor.suckhoe24lib.retrofit.apiimps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the Retrofit services of the app server, all from one Retrofit (gson converter; enqueue
 * callbacks run on the main looper). The base URL is one setting: by default this machine at the
 * server replacement's port; tests point it elsewhere with setBaseUrl (a URL ending in "/").
 */
public class APIService {
    private static String mBaseUrl = "http://localhost:8024/";
    private static Retrofit mRetrofit;

    public static synchronized void setBaseUrl(String url) {
        mBaseUrl = url;
        mRetrofit = null;
    }

    public static synchronized String getBaseUrl() {
        return mBaseUrl;
    }

    private static synchronized Retrofit getRetrofit() {
        if (mRetrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return mRetrofit;
    }

    public static UserService getUserService(Context context) {
        return getRetrofit().create(UserService.class);
    }

    public static ChatService getChatService(Context context) {
        return getRetrofit().create(ChatService.class);
    }

    public static HolterService getHolterService(Context context) {
        return getRetrofit().create(HolterService.class);
    }

    public static ResultService getResultService(Context context) {
        return getRetrofit().create(ResultService.class);
    }

    public static RemiderService getRemiderService(Context context) {
        return getRetrofit().create(RemiderService.class);
    }

    public static NotificationService getNotificationService(Context context) {
        return getRetrofit().create(NotificationService.class);
    }

    /**
     * Runs the call on the calling thread and returns the answer. An HTTP error (no body) gives a
     * new APIResponse (Status 0) with the HTTP message, so callers never get null.
     */
    public static <T> APIResponse<T> execute(Call<APIResponse<T>> call) throws IOException {
        Response<APIResponse<T>> response = call.execute();
        if (response.body() != null) {
            return response.body();
        }
        APIResponse<T> failed = new APIResponse<>();
        failed.setMessage(response.message());
        return failed;
    }
}
