/*
 * Offers one blocking method per chat endpoint, and each follows the same steps. A fresh
 * APIRequest carries the argument as Data, APIService supplies the chat service for the stored
 * Context, and APIService.execute runs the call. The APIResponse it yields is returned as is. Only
 * the Context is kept, so the calls need no order.
 */
package com.evbetor.suckhoe24lib.impobjects;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.AddChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatHistory;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatMessageByDoctorPatient;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UpdateChatMessageStatus;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;

import java.io.IOException;
import java.util.List;

/**
 * The chat calls (ChatService) made synchronously, for a task's background thread: each apiXxx
 * sends its argument as the request Data and returns the server's answer.
 */
public class UserChatMessageImp {
    /**
     * Used only to look up the chat service on each call.
     */
    private Context mContext;

    public UserChatMessageImp(Context context) {
        mContext = context;
    }

    /**
     * Sends an AddChatMessage, but the answer's Data is a UserChatMessage, not the request type.
     */
    public APIResponse<UserChatMessage> apiAddChatMessage(AddChatMessage addChatMessage) throws IOException {
        APIRequest<AddChatMessage> request = new APIRequest<>(mContext);
        request.setData(addChatMessage);
        return APIService.execute(APIService.getChatService(mContext).addChatMessage(request));
    }

    public APIResponse<List<UserChatMessage>> apiGetChatMessagesByDoctorPatient(GetChatMessageByDoctorPatient getChatMessageByDoctorPatient) throws IOException {
        APIRequest<GetChatMessageByDoctorPatient> request = new APIRequest<>(mContext);
        request.setData(getChatMessageByDoctorPatient);
        return APIService.execute(APIService.getChatService(mContext).getChatMessagesByDoctorPatient(request));
    }

    /**
     * The history answer is a list of MyDoctor, the same type UserResponseImp.apiGetMyDoctor
     * returns, rather than a list of chat messages.
     */
    public APIResponse<List<MyDoctor>> apiGetPatientChatHistories(GetChatHistory getChatHistory) throws IOException {
        APIRequest<GetChatHistory> request = new APIRequest<>(mContext);
        request.setData(getChatHistory);
        return APIService.execute(APIService.getChatService(mContext).getPatientChatHistories(request));
    }

    /**
     * The answer's Data is a plain String; nothing here reads it, and the caller gets the whole
     * APIResponse.
     */
    public APIResponse<String> apiUpdateChatMessageStatus(UpdateChatMessageStatus updateChatMessageStatus) throws IOException {
        APIRequest<UpdateChatMessageStatus> request = new APIRequest<>(mContext);
        request.setData(updateChatMessageStatus);
        return APIService.execute(APIService.getChatService(mContext).updateChatMessageStatus(request));
    }
}
