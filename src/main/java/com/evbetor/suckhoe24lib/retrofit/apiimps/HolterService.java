/*
 * Retrofit endpoint declarations for Holter operations. Each method POSTs its APIRequest wrapper
 * as the request body to the named path, relative to the service's base URL, and yields an
 * APIResponse wrapper. Calling a method only builds a Call, and nothing is sent until that Call is
 * executed or enqueued.
 */
package com.evbetor.suckhoe24lib.retrofit.apiimps;

import com.evbetor.suckhoe24lib.objects.apiobjects.ABPMReportRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.ABPMReportResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetHoltersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.List;

public interface HolterService {
    @POST("addHolter")
    Call<APIResponse<Holter>> addHolter(@Body APIRequest<Holter> request);

    @POST("getHolterDetail")
    Call<APIResponse<Holter>> getHolterDetail(@Body APIRequest<Holter> request);

    @POST("getABPMReport")
    Call<APIResponse<ABPMReportResponse>> getABPMReport(@Body APIRequest<ABPMReportRequest> request);

    /**
     * Takes the same request type as getABPMReport, but its response payload is a String rather
     * than an ABPMReportResponse.
     */
    @POST("getABPMReportForPatientMobile")
    Call<APIResponse<String>> getABPMReportForPatientMobile(@Body APIRequest<ABPMReportRequest> request);

    @POST("updateHolter")
    Call<APIResponse<Holter>> updateHolter(@Body APIRequest<Holter> request);

    @POST("cancelHolter")
    Call<APIResponse<Holter>> cancelHolter(@Body APIRequest<Holter> request);

    @POST("timeSettingHolter")
    Call<APIResponse<Holter>> timeSettingHolter(@Body APIRequest<Holter> request);

    @POST("syncHolters")
    Call<APIResponse<List<Holter>>> syncHolters(@Body APIRequest<List<Holter>> request);

    /**
     * Filter criteria go in a GetHoltersList payload, and the response carries a list of Holter.
     */
    @POST("getHoltersList")
    Call<APIResponse<List<Holter>>> getHoltersList(@Body APIRequest<GetHoltersList> request);
}
