/*
 * Blocking wrappers around the holter endpoints. Each method wraps its argument as the Data of a
 * new APIRequest built from the stored context, calls the matching HolterService method and runs
 * it through APIService.execute, returning the parsed response. Each call blocks until the server
 * answers, and transport failures reach the caller as IOException.
 */
package com.evbetor.suckhoe24lib.impobjects;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetHoltersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;

import java.io.IOException;
import java.util.List;

/**
 * The holter calls (HolterService) made synchronously, for a task's background thread: each apiXxx
 * sends its argument as the request Data and returns the server's answer.
 */
public class HolterImp {
    private Context mContext;

    public HolterImp(Context context) {
        // This context builds every APIRequest and every service lookup in the class.
        mContext = context;
    }

    public APIResponse<Holter> apiAddHolter(Holter holter) throws IOException {
        APIRequest<Holter> request = new APIRequest<>(mContext);
        request.setData(holter);
        // The add, update, cancel and time-setting calls all send one Holter and receive one
        // Holter back; only the endpoint differs.
        return APIService.execute(APIService.getHolterService(mContext).addHolter(request));
    }

    public APIResponse<Holter> apiUpdateHolter(Holter holter) throws IOException {
        APIRequest<Holter> request = new APIRequest<>(mContext);
        request.setData(holter);
        return APIService.execute(APIService.getHolterService(mContext).updateHolter(request));
    }

    public APIResponse<Holter> apiCancelHolter(Holter holter) throws IOException {
        APIRequest<Holter> request = new APIRequest<>(mContext);
        request.setData(holter);
        return APIService.execute(APIService.getHolterService(mContext).cancelHolter(request));
    }

    public APIResponse<Holter> apiTimeSettingHolter(Holter holter) throws IOException {
        APIRequest<Holter> request = new APIRequest<>(mContext);
        request.setData(holter);
        return APIService.execute(APIService.getHolterService(mContext).timeSettingHolter(request));
    }

    /**
     * The whole list goes out in one request, and the answer carries a list of holters.
     */
    public APIResponse<List<Holter>> apiSyncHolters(List<Holter> holters) throws IOException {
        APIRequest<List<Holter>> request = new APIRequest<>(mContext);
        request.setData(holters);
        return APIService.execute(APIService.getHolterService(mContext).syncHolters(request));
    }

    /**
     * GetHoltersList is the query object; the matching holters come back as one list in one
     * response.
     */
    public APIResponse<List<Holter>> apiGetHoltersList(GetHoltersList getHoltersList) throws IOException {
        APIRequest<GetHoltersList> request = new APIRequest<>(mContext);
        request.setData(getHoltersList);
        return APIService.execute(APIService.getHolterService(mContext).getHoltersList(request));
    }
}
