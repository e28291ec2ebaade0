/*
 * Covers the account endpoints with blocking methods that all run the same way. Each builds a new
 * APIRequest, sets the argument as its Data, fetches the user service for the stored Context from
 * APIService, and returns what APIService.execute gives back for that call. Nothing is checked or
 * changed on the way in or out, so validating the argument and reading Status and Message are left
 * to the caller. The only shared state is the Context set once in the constructor, and no call
 * depends on another having run first.
 */
package com.evbetor.suckhoe24lib.impobjects;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.ChangePass;
import com.evbetor.suckhoe24lib.objects.apiobjects.Dictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetDictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMyDoctors;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetPatientHomeData;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.PatientHomeData;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserAdd;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserGet;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserLogin;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRegist;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRemoveSubUser;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.VerifyAccount;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;

import java.io.IOException;
import java.util.List;

/**
 * The account calls (UserService) made synchronously, for a task's background thread: each apiXxx
 * sends its argument as the request Data and returns the server's answer.
 */
public class UserResponseImp {
    /**
     * Passed to APIService on every call to get the user service, and to each APIRequest, which
     * keeps nothing of it.
     */
    private Context mContext;

    public UserResponseImp(Context context) {
        mContext = context;
    }

    public APIResponse<UserResponse> apiAddAccountForDeviceByMobile(UserAdd userAdd) throws IOException {
        APIRequest<UserAdd> request = new APIRequest<>(mContext);
        request.setData(userAdd);
        return APIService.execute(APIService.getUserService(mContext).addAccountForDeviceByMobile(request));
    }

    public APIResponse<UserResponse> apiChangePass(ChangePass changePass) throws IOException {
        APIRequest<ChangePass> request = new APIRequest<>(mContext);
        request.setData(changePass);
        return APIService.execute(APIService.getUserService(mContext).changePass(request));
    }

    /**
     * Sends a UserProfile query and gets back a UserResponse, whereas apiUpdateProfile sends a
     * UserResponse itself as the body.
     */
    public APIResponse<UserResponse> apiGetProfile(UserProfile userProfile) throws IOException {
        APIRequest<UserProfile> request = new APIRequest<>(mContext);
        request.setData(userProfile);
        return APIService.execute(APIService.getUserService(mContext).profile(request));
    }

    /**
     * One UserGet request returns a list of UserResponse; whatever list the server sends, empty or
     * not, reaches the caller unchanged.
     */
    public APIResponse<List<UserResponse>> apiGetSubUsers(UserGet userGet) throws IOException {
        APIRequest<UserGet> request = new APIRequest<>(mContext);
        request.setData(userGet);
        return APIService.execute(APIService.getUserService(mContext).getSubUsers(request));
    }

    public APIResponse<UserResponse> apiPatientLogin(UserLogin userLogin) throws IOException {
        APIRequest<UserLogin> request = new APIRequest<>(mContext);
        request.setData(userLogin);
        return APIService.execute(APIService.getUserService(mContext).patientLogin(request));
    }

    public APIResponse<UserResponse> apiRegistByMobile(UserRegist userRegist) throws IOException {
        APIRequest<UserRegist> request = new APIRequest<>(mContext);
        request.setData(userRegist);
        return APIService.execute(APIService.getUserService(mContext).registByMobile(request));
    }

    public APIResponse<UserResponse> apiRemoveSubUser(UserRemoveSubUser userRemoveSubUser) throws IOException {
        APIRequest<UserRemoveSubUser> request = new APIRequest<>(mContext);
        request.setData(userRemoveSubUser);
        return APIService.execute(APIService.getUserService(mContext).removeSubUser(request));
    }

    /**
     * The whole UserResponse object is the request body, not only the fields the caller edited.
     */
    public APIResponse<UserResponse> apiUpdateProfile(UserResponse userResponse) throws IOException {
        APIRequest<UserResponse> request = new APIRequest<>(mContext);
        request.setData(userResponse);
        return APIService.execute(APIService.getUserService(mContext).updateProfile(request));
    }

    public APIResponse<UserResponse> apiVerifyAddAccount(VerifyAccount verifyAccount) throws IOException {
        APIRequest<VerifyAccount> request = new APIRequest<>(mContext);
        request.setData(verifyAccount);
        return APIService.execute(APIService.getUserService(mContext).verifyAddAccount(request));
    }

    /**
     * Uses the same UserResponse body type as apiUpdateProfile but a different endpoint; the
     * caller fills the object and this method adds nothing to it.
     */
    public APIResponse<UserResponse> apiUpdateFCMDeviceToken(UserResponse userResponse) throws IOException {
        APIRequest<UserResponse> request = new APIRequest<>(mContext);
        request.setData(userResponse);
        return APIService.execute(APIService.getUserService(mContext).updateFCMDeviceToken(request));
    }

    /**
     * Returns the same list-of-MyDoctor type as the chat history call in UserChatMessageImp, but
     * from a different endpoint.
     */
    public APIResponse<List<MyDoctor>> apiGetMyDoctor(GetMyDoctors getMyDoctors) throws IOException {
        APIRequest<GetMyDoctors> request = new APIRequest<>(mContext);
        request.setData(getMyDoctors);
        return APIService.execute(APIService.getUserService(mContext).getMyDoctor(request));
    }

    /**
     * One call returns a PatientHomeData; the request carries only the patient's user id.
     */
    public APIResponse<PatientHomeData> apiGetPatientHomeData(GetPatientHomeData getPatientHomeData) throws IOException {
        APIRequest<GetPatientHomeData> request = new APIRequest<>(mContext);
        request.setData(getPatientHomeData);
        return APIService.execute(APIService.getUserService(mContext).getPatientHomeData(request));
    }

    /**
     * The GetDictionaries argument carries LastUpdateTime. The Sectors list in the Dictionaries
     * answer has no initial value, so it stays null if the server sends none.
     */
    public APIResponse<Dictionaries> apiGetDictionaries(GetDictionaries getDictionaries) throws IOException {
        APIRequest<GetDictionaries> request = new APIRequest<>(mContext);
        request.setData(getDictionaries);
        return APIService.execute(APIService.getUserService(mContext).getDictionaries(request));
    }
}
