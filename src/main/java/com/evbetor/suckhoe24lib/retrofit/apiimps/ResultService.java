/*
 * Declares the measurement result calls that APIService.getResultService turns into a Retrofit
 * proxy. Each method posts its APIRequest as JSON to the annotated path, and the answer's data
 * type follows the return type.
 */
package com.evbetor.suckhoe24lib.retrofit.apiimps;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMeasurementResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetResultsListPagingByDate;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.List;

/**
 * Measurement result endpoints of the app server (Retrofit POST; path = method name).
 */
public interface ResultService {
    /**
     * Batch upload; MeasurementResultStoreSql.getResultNotSynchronizedLimit yields up to
     * SYNC_LIMIT (50) readings as a list of the same type.
     */
    @POST("addMeasurementResultsList")
    Call<APIResponse<List<MeasurementResultStore>>> addMeasurementResultsList(@Body APIRequest<List<MeasurementResultStore>> request);

    @POST("addMeasurementResult")
    Call<APIResponse<MeasurementResultStore>> addMeasurementResult(@Body APIRequest<MeasurementResultStore> request);

    @POST("getMeasurementResult")
    Call<APIResponse<MeasurementResultStore>> getMeasurementResult(@Body APIRequest<GetMeasurementResult> request);

    @POST("getMeasurementResultsByHolter")
    Call<APIResponse<List<MeasurementResultStore>>> getMeasurementResultsByHolter(@Body APIRequest<Holter> request);

    /**
     * A date page of readings; MeasurementResultStoreSql.getListPagingByDateFromSqlite builds the
     * same kind of page from the local table.
     */
    @POST("getNextOrPrevResults")
    Call<APIResponse<List<MeasurementResultStore>>> getNextOrPrevResults(@Body APIRequest<GetResultsListPagingByDate> request);
}
