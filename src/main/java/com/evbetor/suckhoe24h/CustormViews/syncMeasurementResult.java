/*
 * Uploads one batch of local measurement results not yet synchronized to the server and reports
 * back to a registered listener. The batch comes from getResultNotSynchronizedLimit and is sent
 * only when there is network and the batch is not empty. Sending goes through Retrofit's
 * asynchronous enqueue, so doSomething returns before the upload ends. Each exit path reports code
 * 2005 with empty data: success, rejection, call failure, an empty batch and an exception. The
 * listener therefore learns only that the pass ended, not its outcome, and registerCallback must
 * be called first.
 */
package com.evbetor.suckhoe24h.CustormViews;

import android.content.Context;
import android.util.Log;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.ResultService;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class syncMeasurementResult {
    syncCallBack mSyncCallBack;
    public void registerCallback(syncCallBack mcallback){
        this.mSyncCallBack = mcallback;
    }

    public void doSomething(final Context context) {
        try {
            APIResponse<List<MeasurementResultStore>> dataResultNotSynchronized = MeasurementResultStoreSql.getResultNotSynchronizedLimit(context);
            List<MeasurementResultStore> measurementResultStores = dataResultNotSynchronized.getData();
            if (Utils.checkNetworkEnable(context) && measurementResultStores != null && measurementResultStores.size() > 0) {
                ResultService resultService = APIService.getResultService(context);
                APIRequest<List<MeasurementResultStore>> m_APIRequest = new APIRequest<List<MeasurementResultStore>>(context);
                m_APIRequest.setData(measurementResultStores);
                // The whole batch goes in a single request.
                Call<APIResponse<List<MeasurementResultStore>>> callback = resultService.addMeasurementResultsList(m_APIRequest);
                Log.d("syncMeasurementResult", "Uploading " + measurementResultStores.size() + " results");
                callback.enqueue(new Callback<APIResponse<List<MeasurementResultStore>>>() {
                    @Override
                    public void onResponse(Call<APIResponse<List<MeasurementResultStore>>> call, Response<APIResponse<List<MeasurementResultStore>>> response) {
                        try {
                            if (response.isSuccessful()) {
                                APIResponse<List<MeasurementResultStore>> result = response.body();
                                // Local rows change only when the HTTP call succeeded, a body was
                                // parsed and its status is 1. The rows updated are the ones the
                                // server sent back, not the batch that was sent.
                                if (result != null && result.getStatus() == 1) {
                                    if (result.getData() != null && result.getData().size() > 0) {
                                        MeasurementResultStoreSql.updateByListToSqlite(context, result.getData());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            mSyncCallBack.syncComplete(new MessageEvent(2005, ""));
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<List<MeasurementResultStore>>> call, Throwable t) {
                        // A failure of the call itself changes no local rows, so these results are
                        // still selected as not synchronized on the next pass.
                        mSyncCallBack.syncComplete(new MessageEvent(2005, ""));
                    }
                });
            } else {
                mSyncCallBack.syncComplete(new MessageEvent(2005, ""));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            mSyncCallBack.syncComplete(new MessageEvent(2005, ""));
        }
    }
}
