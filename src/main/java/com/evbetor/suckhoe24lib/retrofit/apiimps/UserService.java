/*
 * Declares the account calls that APIService.getUserService turns into a Retrofit proxy. Each
 * method posts its APIRequest as a JSON body to the annotated path under the base URL. The return
 * type tells Gson how to read the answer's data. Most calls answer with a UserResponse, though
 * some return lists or other types. A Call does nothing until it is enqueued or passed to
 * APIService.execute.
 */
package com.evbetor.suckhoe24lib.retrofit.apiimps;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.ChangePass;
import com.evbetor.suckhoe24lib.objects.apiobjects.Dictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetDictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMyDoctors;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetPatientHomeData;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.PatientHomeData;
import com.evbetor.suckhoe24lib.objects.apiobjects.SystemNotification;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserAdd;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserGet;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserLogin;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRegist;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRemoveSubUser;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.VerifyAccount;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.List;

/**
 * Account endpoints of the app server (Retrofit POST; path = method name).
 */
public interface UserService {
    @POST("patientLogin")
    Call<APIResponse<UserResponse>> patientLogin(@Body APIRequest<UserLogin> request);

    @POST("profile")
    Call<APIResponse<UserResponse>> profile(@Body APIRequest<UserProfile> request);

    /**
     * registByMobile and checkPatientByMobile take the same UserRegist body and differ only in
     * path.
     */
    @POST("registByMobile")
    Call<APIResponse<UserResponse>> registByMobile(@Body APIRequest<UserRegist> request);

    @POST("checkPatientByMobile")
    Call<APIResponse<UserResponse>> checkPatientByMobile(@Body APIRequest<UserRegist> request);

    @POST("verifyAddAccount")
    Call<APIResponse<UserResponse>> verifyAddAccount(@Body APIRequest<VerifyAccount> request);

    @POST("initPass")
    Call<APIResponse<UserResponse>> initPass(@Body APIRequest<ChangePass> request);

    @POST("changePass")
    Call<APIResponse<UserResponse>> changePass(@Body APIRequest<ChangePass> request);

    /**
     * This call and the next two take a whole UserResponse as the body rather than a request type.
     */
    @POST("changePassVerified")
    Call<APIResponse<UserResponse>> changePassVerified(@Body APIRequest<UserResponse> request);

    @POST("updateProfile")
    Call<APIResponse<UserResponse>> updateProfile(@Body APIRequest<UserResponse> request);

    @POST("updateFCMDeviceToken")
    Call<APIResponse<UserResponse>> updateFCMDeviceToken(@Body APIRequest<UserResponse> request);

    /**
     * Answers with a list of UserResponse rather than a single one.
     */
    @POST("getSubUsers")
    Call<APIResponse<List<UserResponse>>> getSubUsers(@Body APIRequest<UserGet> request);

    @POST("removeSubUser")
    Call<APIResponse<UserResponse>> removeSubUser(@Body APIRequest<UserRemoveSubUser> request);

    @POST("addAccountForDeviceByMobile")
    Call<APIResponse<UserResponse>> addAccountForDeviceByMobile(@Body APIRequest<UserAdd> request);

    /**
     * The answer's data is a plain string.
     */
    @POST("getStringeeAccessToken")
    Call<APIResponse<String>> getStringeeAccessToken(@Body APIRequest<UserGet> request);

    @POST("getSystemNotificationDetail")
    Call<APIResponse<SystemNotification>> getSystemNotificationDetail(@Body APIRequest<SystemNotification> request);

    /**
     * Answers with the same MyDoctor list type that MyDoctorPatientSql serializes per user.
     */
    @POST("getMyDoctor")
    Call<APIResponse<List<MyDoctor>>> getMyDoctor(@Body APIRequest<GetMyDoctors> request);

    /**
     * Answers with the PatientHomeData type that PatientHomeDataSql stores per user as JSON.
     */
    @POST("getPatientHomeData")
    Call<APIResponse<PatientHomeData>> getPatientHomeData(@Body APIRequest<GetPatientHomeData> request);

    @POST("getDictionaries")
    Call<APIResponse<Dictionaries>> getDictionaries(@Body APIRequest<GetDictionaries> request);
}
