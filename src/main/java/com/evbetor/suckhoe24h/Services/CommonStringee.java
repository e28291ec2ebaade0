/*
 * Keeps a single process-wide Stringee client, its access token and the current account in static
 * fields, and drives the connection. connect loads the logged-in account, then
 * getAcceptTokenStringee either reuses the token stored on that account or fetches a fresh one
 * from the backend, and both paths end in initAndConnectStringee. Once the client connects, it
 * registers push tokens. It also routes incoming calls to IncomingCallActivity unless the app or
 * the phone (IncomingCall.inCalling) already has a call. When the server asks for a new token, the
 * fetch path runs again with isReconnect set so the cached token is skipped.
 */
package com.evbetor.suckhoe24h.Services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Stringee.IncomingCallActivity;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserGet;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.listener.StringeeConnectionListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonStringee {
    /**
     * Preference keys that record whether the Firebase token was registered with Stringee and
     * which token was registered.
     */
    public static final String IS_TOKEN_REGISTERED = "stringee_is_token_registered";
    public static final String TOKEN = "stringee_token";
    public static final String TOKEN_FOR_USERID = "TOKEN_FOR_USERID";
    public static boolean isVisible = false;
    /**
     * Read by the incoming-call handler, which rejects new calls while this is true.
     */
    public static boolean isInCall = false;
    public static boolean isConnecting = false;
    public static StringeeClient mStringeeClient;
    /**
     * Incoming calls keyed by call id, and the same id is passed to IncomingCallActivity as the
     * call_id extra.
     */
    public static Map<String, StringeeCall> mStringeeCallMap = new HashMap<>();
    public static long lastTime;
    public static String TAG = CommonStringee.class.getSimpleName();
    /**
     * The token that initAndConnectStringee passes to connect, so it must be filled before that
     * call.
     */
    public static String stringeeAccessToken = "";
    /**
     * Set while a token request is in flight so that overlapping requests are dropped.
     */
    public static boolean isLoading = false;
    /**
     * Starts as an empty account so reads before connect do not hit null, and connect replaces it.
     */
    public static UserResponse userResponse = new UserResponse();

    public static void connect(Context context) {
        userResponse = Utils.getAccountLogin(context);
        getAcceptTokenStringee(context, false);
    }

    public static void initAndConnectStringee(final Context context) {
        // A client that is still connected is left alone, so calling this again does not
        // reconnect.
        if (mStringeeClient == null || !mStringeeClient.isConnected()) {
            if (mStringeeClient != null) {
                // The stale, disconnected client is shut down before a new one replaces it.
                mStringeeClient.disconnect();
            }
            mStringeeClient = new StringeeClient(context);
            mStringeeClient.setConnectionListener(new StringeeConnectionListener() {
                @Override
                public void onConnectionConnected(StringeeClient stringeeClient, boolean b) {
                    Log.e(TAG, "Stringee client is connected");
                    boolean isTokenRegistered = PreferenceUtility.readBoolean(context, IS_TOKEN_REGISTERED, false);
                    String oldToken = PreferenceUtility.readString(context, TOKEN, "");
                    int oldUserId = PreferenceUtility.readInteger(context, TOKEN_FOR_USERID, 0);
                    // The Firebase token can be null before one has been generated, so it is
                    // normalised to an empty string.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    if (token == null) {
                        token = "";
                    }
                    // Registers when a token exists and the registered flag is false, the account
                    // has no FCM token, or the account's token differs from the current one. For
                    // example, with the flag true, an account token of A and a current token of B,
                    // it registers again.
                    if (token.length() > 0 && (!isTokenRegistered || userResponse.getFCMDeviceToken() == null || !userResponse.getFCMDeviceToken().equals(token))) {
                        // A final copy is needed because token is reassigned above and so cannot
                        // be captured by the anonymous listener.
                        final String tokenCopy = token;
                        mStringeeClient.registerPushToken(token, new StatusListener() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "Register push token successfully.");
                                // Only success saves the flag and token, so a failed registration
                                // is retried on the next connection.
                                PreferenceUtility.writeBoolean(context, IS_TOKEN_REGISTERED, true);
                                PreferenceUtility.writeString(context, TOKEN, tokenCopy);
                            }

                            @Override
                            public void onError(StringeeError stringeeError) {
                                Log.d(TAG, "Register push token unsuccessfully: " + stringeeError.getMessage());
                            }
                        });
                    }

                    //Nếu token ko đổi --> ko cần gọi SetFCMToken
                    String tokenFCM = PreferenceUtility.readString(context, "SK24H_FCM_DEVICE_TOKEN", "");
                    // The last token sent to Stringee on this path, and it is updated only on
                    // success so later connections skip an unchanged token.
                    String currFCMToken = PreferenceUtility.readString(context, "KEY_CACHE_STRINGEE_FCM_TOCKEN", "");
                    if (currFCMToken != null && !currFCMToken.equals(tokenFCM)) {
                        mStringeeClient.registerPushToken(tokenFCM, new StatusListener() {
                            @Override
                            public void onSuccess() {
                                PreferenceUtility.writeString(context, "KEY_CACHE_STRINGEE_FCM_TOCKEN", tokenFCM);
                            }
                        });
                    }
                }

                @Override
                public void onConnectionDisconnected(StringeeClient stringeeClient, boolean b) {
                    Log.e(TAG, "StringeeClient disconnected.");
                }

                @Override
                public void onIncomingCall(StringeeCall stringeeCall) {
                    Log.e(TAG, "call status " + stringeeCall.getCallStatus());
                    // Rejects the call when the app is already in a call or a phone call is
                    // ringing or active.
                    if (!isInCall && !IncomingCall.inCalling) {
                        mStringeeCallMap.put(stringeeCall.getCallId(), stringeeCall);
                        Intent intent = new Intent(context, IncomingCallActivity.class);
                        intent.putExtra("call_id", stringeeCall.getCallId());
                        context.startActivity(intent);
                    } else {
                        Log.e(TAG, "callId " + stringeeCall.getCallId() + " is rejected");
                        stringeeCall.reject();
                    }
                }

                @Override
                public void onConnectionError(StringeeClient stringeeClient, StringeeError stringeeError) {
                    Log.d(TAG, "StringeeClient fails to connect: " + stringeeError.getMessage());
                }

                @Override
                public void onRequestNewToken(StringeeClient stringeeClient) {
                    // Passing true skips the cached token and forces a fresh backend request.
                    getAcceptTokenStringee(context, true);
                }

                @Override
                public void onCustomMessage(String s, JSONObject jsonObject) {
                }

                @Override
                public void onTopicMessage(String s, JSONObject jsonObject) {

                }
            });
            // Uses whatever token is currently in stringeeAccessToken, and getAcceptTokenStringee
            // sets it before calling here.
            mStringeeClient.connect(stringeeAccessToken);
        }
    }

    /**
     * Gets a valid access token and then connects the client; if the network is off or a request
     * is already running, nothing happens and no retry is scheduled.
     */
    public static void getAcceptTokenStringee(final Context context, boolean isReconnect) {
        try {
            final UserService userService = APIService.getUserService(context);
            try {
                if (!isReconnect) {

                    // Reuse the cached token while it is younger than 45 hours
                    try {
                        stringeeAccessToken = userResponse.getStringeeAccessToken();
                        String stringee_AccessToken_Time = userResponse.getStringeeAccessTokenUpdateTime();
                        if (stringeeAccessToken == null) stringeeAccessToken = "";
                        if (stringee_AccessToken_Time == null) stringee_AccessToken_Time = "";
                        // Both the token and its update time must be non-empty for the cache to be
                        // considered.
                        if (stringeeAccessToken.length() > 0 && stringee_AccessToken_Time.length() > 0) {

                            Date date = DateTimeUtility.stringToDate(stringee_AccessToken_Time, "dd/MM/yyyy HH:mm:ss");
                            Date crrDate = Calendar.getInstance().getTime();
                            long difference = crrDate.getTime() - date.getTime();
                            // Integer division truncates the age, so 44 h 59 min counts as 44 and
                            // reuses the token while 45 h 0 min counts as 45 and fetches a new
                            // one. An update time in the future gives a negative age and also
                            // reuses the token.
                            long durationHours = difference / (60 * 60 * 1000);

                            if (durationHours < 45) {
                                initAndConnectStringee(context);
                                // Returning here skips the network request entirely.
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (Utils.checkNetworkEnable(context)) {
                    if (!isLoading) {
                        // The flag is set before enqueueing and is cleared in the finally block of
                        // onResponse (including the early return) or in onFailure.
                        isLoading = true;
                        UserGet userGet = new UserGet();
                        userGet.setUserId(userResponse.getUserId());
                        APIRequest<UserGet> m_APIRequest = new APIRequest<>(context);
                        m_APIRequest.setData(userGet);
                        Call<APIResponse<String>> callback = userService.getStringeeAccessToken(m_APIRequest);
                        callback.enqueue(new Callback<APIResponse<String>>() {
                            @Override
                            public void onResponse(Call<APIResponse<String>> call, Response<APIResponse<String>> response) {
                                try {
                                    if (!response.isSuccessful()) {
                                        return;
                                    }
                                    APIResponse<String> result = response.body();
                                    // The backend must report status 1 with non-null data, and
                                    // anything else leaves the old token in place without
                                    // reconnecting.
                                    if (result != null && result.getStatus() == 1 && result.getData() != null) {
                                        stringeeAccessToken = result.getData();
                                        if (stringeeAccessToken != null && stringeeAccessToken.length() > 0) {
                                            userResponse.setStringeeAccessToken(stringeeAccessToken);
                                            // The time is stored in the same pattern the cache
                                            // check parses, so the next connect can measure the
                                            // token's age.
                                            userResponse.setStringeeAccessTokenUpdateTime(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy HH:mm:ss"));
                                            // The updated account is written to the focus cache
                                            // when its user id equals the stored parent id, and
                                            // otherwise to the child cache.
                                            int user_Id = PreferenceUtility.readInteger(context, "SK24H_PATIENT_PARENT_ID", 0);
                                            String jsonUserResponse = new Gson().toJson(userResponse);
                                            if (user_Id == userResponse.getUserId()) {
                                                PreferenceUtility.writeString(context, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", jsonUserResponse);
                                            } else {
                                                PreferenceUtility.writeString(context, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", jsonUserResponse);
                                            }
                                            initAndConnectStringee(context);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    isLoading = false;
                                }
                            }

                            @Override
                            public void onFailure(Call<APIResponse<String>> call, Throwable t) {
                                // A failed request only clears the flag and is not retried.
                                isLoading = false;
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
