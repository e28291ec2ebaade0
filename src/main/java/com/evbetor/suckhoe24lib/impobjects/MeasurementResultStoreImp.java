/*
 * Blocking wrappers around the measurement result endpoints. Each method puts its argument as the
 * Data of a new APIRequest built from the stored context, calls the matching ResultService method
 * and runs it through APIService.execute, returning the parsed response. Writes exist for one
 * result or for a batch; reads take a query object, or a Holter to list that holter's results.
 * Each call blocks until the server answers, and transport failures reach the caller as
 * IOException.
 */
package com.evbetor.suckhoe24lib.impobjects;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMeasurementResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetResultsListPagingByDate;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;

import java.io.IOException;
import java.util.List;

/**
 * The measurement result calls (ResultService) made synchronously, for a task's background thread: each apiXxx
 * sends its argument as the request Data and returns the server's answer.
 */
public class MeasurementResultStoreImp {
    private Context mContext;

    public MeasurementResultStoreImp(Context context) {
        mContext = context;
    }

    /**
     * Sends a batch of results in one request, and the answer is a list; the single-result version
     * follows.
     */
    public APIResponse<List<MeasurementResultStore>> apiAddMeasurementResultsList(List<MeasurementResultStore> measurementResultStores) throws IOException {
        APIRequest<List<MeasurementResultStore>> request = new APIRequest<>(mContext);
        request.setData(measurementResultStores);
        return APIService.execute(APIService.getResultService(mContext).addMeasurementResultsList(request));
    }

    public APIResponse<MeasurementResultStore> apiAddMeasurementResult(MeasurementResultStore measurementResultStore) throws IOException {
        APIRequest<MeasurementResultStore> request = new APIRequest<>(mContext);
        request.setData(measurementResultStore);
        return APIService.execute(APIService.getResultService(mContext).addMeasurementResult(request));
    }

    /**
     * GetMeasurementResult is the query object, and one result comes back.
     */
    public APIResponse<MeasurementResultStore> apiGetMeasurementResult(GetMeasurementResult getMeasurementResult) throws IOException {
        APIRequest<GetMeasurementResult> request = new APIRequest<>(mContext);
        request.setData(getMeasurementResult);
        return APIService.execute(APIService.getResultService(mContext).getMeasurementResult(request));
    }

    /**
     * The Holter object itself is the query; the answer is the list of results the server returns
     * for it.
     */
    public APIResponse<List<MeasurementResultStore>> apiGetMeasurementResultsByHolter(Holter holter) throws IOException {
        APIRequest<Holter> request = new APIRequest<>(mContext);
        request.setData(holter);
        return APIService.execute(APIService.getResultService(mContext).getMeasurementResultsByHolter(request));
    }

    /**
     * GetResultsListPagingByDate is the query object; its fields, not this method, decide which
     * page of results comes back.
     */
    public APIResponse<List<MeasurementResultStore>> apiGetNextOrPrevResults(GetResultsListPagingByDate getResultsListPagingByDate) throws IOException {
        APIRequest<GetResultsListPagingByDate> request = new APIRequest<>(mContext);
        request.setData(getResultsListPagingByDate);
        return APIService.execute(APIService.getResultService(mContext).getNextOrPrevResults(request));
    }
}
