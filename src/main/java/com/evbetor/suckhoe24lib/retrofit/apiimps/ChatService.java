/*
 * Declares the chat calls that APIService.getChatService turns into a Retrofit proxy. Each method
 * posts its APIRequest as a JSON body to the annotated path under APIService's base URL. The
 * method's return type fixes the data type Gson reads into the APIResponse. A method only builds a
 * Call; nothing is sent until the caller enqueues it or passes it to APIService.execute.
 */
package com.evbetor.suckhoe24lib.retrofit.apiimps;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.AddChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatHistory;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatMessageByDoctorPatient;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UpdateChatMessageStatus;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.List;

/**
 * Chat endpoints of the app server (Retrofit POST; path = method name).
 */
public interface ChatService {
    @POST("addChatMessage")
    Call<APIResponse<UserChatMessage>> addChatMessage(@Body APIRequest<AddChatMessage> request);

    @POST("getChatMessagesByDoctorPatient")
    Call<APIResponse<List<UserChatMessage>>> getChatMessagesByDoctorPatient(@Body APIRequest<GetChatMessageByDoctorPatient> request);

    @POST("getPatientChatHistories")
    Call<APIResponse<List<MyDoctor>>> getPatientChatHistories(@Body APIRequest<GetChatHistory> request);

    /**
     * The answer's data is declared as a String, so Gson reads it as a plain JSON string.
     */
    @POST("updateChatMessageStatus")
    Call<APIResponse<String>> updateChatMessageStatus(@Body APIRequest<UpdateChatMessageStatus> request);
}
