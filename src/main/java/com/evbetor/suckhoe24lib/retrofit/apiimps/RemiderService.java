/*
 * Declares the reminder calls that APIService.getRemiderService turns into a Retrofit proxy. Each
 * method posts its APIRequest as JSON to the annotated path, and the return type fixes what Gson
 * reads into the answer. Single and batch forms sit side by side.
 */
package com.evbetor.suckhoe24lib.retrofit.apiimps;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemiderDetailByRemider;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemidersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.RemiderDetail;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.List;

/**
 * Reminder endpoints of the app server (Retrofit POST; path = method name).
 */
public interface RemiderService {
    @POST("addRemider")
    Call<APIResponse<Remider>> addRemider(@Body APIRequest<Remider> request);

    /**
     * The batch form: one request carries a list of reminders and the answer holds a list.
     */
    @POST("addRemiderList")
    Call<APIResponse<List<Remider>>> addRemiderList(@Body APIRequest<List<Remider>> request);

    @POST("updateRemider")
    Call<APIResponse<Remider>> updateRemider(@Body APIRequest<Remider> request);

    @POST("getRemider")
    Call<APIResponse<Remider>> getRemider(@Body APIRequest<Remider> request);

    @POST("getRemidersListByUser")
    Call<APIResponse<List<Remider>>> getRemidersListByUser(@Body APIRequest<GetRemidersList> request);

    /**
     * Also takes a list, so many reminders are removed in one request.
     */
    @POST("deleteReminderList")
    Call<APIResponse<List<Remider>>> deleteReminderList(@Body APIRequest<List<Remider>> request);

    /**
     * Answers with every detail row for one reminder; confirmRemider then posts back a single
     * detail.
     */
    @POST("getRemiderDetailByRemider")
    Call<APIResponse<List<RemiderDetail>>> getRemiderDetailByRemider(@Body APIRequest<GetRemiderDetailByRemider> request);

    @POST("confirmRemider")
    Call<APIResponse<RemiderDetail>> confirmRemider(@Body APIRequest<RemiderDetail> request);
}
