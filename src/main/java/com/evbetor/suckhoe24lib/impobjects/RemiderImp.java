/*
 * Wraps each reminder endpoint in one blocking method. Each method builds a new APIRequest, puts
 * its argument in as Data, and gets the reminder service for the stored Context from APIService.
 * It then hands the resulting call to APIService.execute and returns that APIResponse unchanged.
 * Only the Context is kept between calls, so the methods can run in any order, any number of
 * times, on one instance. Any IOException from execute reaches the caller untouched.
 */
package com.evbetor.suckhoe24lib.impobjects;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemiderDetailByRemider;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemidersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.RemiderDetail;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;

import java.io.IOException;
import java.util.List;

/**
 * The reminder calls (RemiderService) made synchronously, for a task's background thread: each apiXxx
 * sends its argument as the request Data and returns the server's answer.
 */
public class RemiderImp {
    /**
     * Used for the service lookup on every call; it is also handed to each APIRequest, which keeps
     * nothing of it.
     */
    private Context mContext;

    public RemiderImp(Context context) {
        mContext = context;
    }

    public APIResponse<Remider> apiAddRemider(Remider remider) throws IOException {
        APIRequest<Remider> request = new APIRequest<>(mContext);
        request.setData(remider);
        return APIService.execute(APIService.getRemiderService(mContext).addRemider(request));
    }

    /**
     * The whole list goes out as one request body, so the server sees every reminder in a single
     * call; an empty list is sent as it is, with no check here.
     */
    public APIResponse<List<Remider>> apiAddRemiderList(List<Remider> remiders) throws IOException {
        APIRequest<List<Remider>> request = new APIRequest<>(mContext);
        request.setData(remiders);
        return APIService.execute(APIService.getRemiderService(mContext).addRemiderList(request));
    }

    public APIResponse<Remider> apiUpdateRemider(Remider remider) throws IOException {
        APIRequest<Remider> request = new APIRequest<>(mContext);
        request.setData(remider);
        return APIService.execute(APIService.getRemiderService(mContext).updateRemider(request));
    }

    public APIResponse<Remider> apiGetRemider(Remider remider) throws IOException {
        APIRequest<Remider> request = new APIRequest<>(mContext);
        request.setData(remider);
        return APIService.execute(APIService.getRemiderService(mContext).getRemider(request));
    }

    /**
     * Takes a GetRemidersList query, but the answer's Data is a list of Remider, so the request
     * and response types differ here, unlike the add and update calls.
     */
    public APIResponse<List<Remider>> apiGetRemidersListByUser(GetRemidersList getRemidersList) throws IOException {
        APIRequest<GetRemidersList> request = new APIRequest<>(mContext);
        request.setData(getRemidersList);
        return APIService.execute(APIService.getRemiderService(mContext).getRemidersListByUser(request));
    }

    /**
     * Same body shape as apiAddRemiderList, a list of reminders; only the endpoint picked on the
     * reminder service differs.
     */
    public APIResponse<List<Remider>> apiDeleteReminderList(List<Remider> remiders) throws IOException {
        APIRequest<List<Remider>> request = new APIRequest<>(mContext);
        request.setData(remiders);
        return APIService.execute(APIService.getRemiderService(mContext).deleteReminderList(request));
    }

    public APIResponse<List<RemiderDetail>> apiGetRemiderDetailByRemider(GetRemiderDetailByRemider getRemiderDetailByRemider) throws IOException {
        APIRequest<GetRemiderDetailByRemider> request = new APIRequest<>(mContext);
        request.setData(getRemiderDetailByRemider);
        return APIService.execute(APIService.getRemiderService(mContext).getRemiderDetailByRemider(request));
    }

    /**
     * Sends one RemiderDetail, the same type that apiGetRemiderDetailByRemider returns in its
     * list, and gets a single RemiderDetail back.
     */
    public APIResponse<RemiderDetail> apiConfirmRemider(RemiderDetail remiderDetail) throws IOException {
        APIRequest<RemiderDetail> request = new APIRequest<>(mContext);
        request.setData(remiderDetail);
        return APIService.execute(APIService.getRemiderService(mContext).confirmRemider(request));
    }
}
