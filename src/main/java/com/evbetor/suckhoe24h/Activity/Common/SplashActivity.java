/*
 * Refreshes the shared dictionaries in the background when the cached copy is stale, then picks
 * the next screen. Without a cached account with a positive user id, it opens MainActivity after
 * one second. With such an account, it fetches the profile asynchronously and starts a chain of
 * sync objects that report back through syncComplete with request codes. Codes 2000–2003 start the
 * measurement-result sync, 2005 starts the reminder sync, and 2004 opens MainHomeActivity.
 * StatusSync records how far that chain has progressed. Permission results are routed back into
 * checkPermissionComplete.
 */
package com.evbetor.suckhoe24h.Activity.Common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24h.CustormViews.syncMeasurementResult;
import com.evbetor.suckhoe24h.CustormViews.syncReminder;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Dictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetDictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.sqlite.SKDictionariesSql;
import com.evbetor.suckhoe24lib.tasks.GetDictionariesTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, syncCallBack {

    private ProgressBar pbWaiting;
    private TextView tvMsg;
    private Button btnTryAgain;
    /**
     * Chooses the panel in showViewWaitingError: 1 means no network, 2 means a data error, and
     * anything else shows the spinner. This class only assigns 0, so the spinner is what appears.
     */
    private int statusButton = 0;
    //
    private UserService userService;
    private UserResponse mUserResponse;
    /**
     * Keeps the account as read at startup, while mUserResponse is replaced by the fetched
     * profile. checkPermissionComplete tests both.
     */
    private UserResponse loginUserResponse;
    /**
     * Set before the profile request is enqueued and cleared in both the response and failure
     * callbacks.
     */
    private Boolean waitingGetUserProfile = false;
    /**
     * 0 before the chain starts, 1 once it has started or the measurement step has been triggered,
     * 2 after the reminder step is triggered, and 3 when the chain has finished.
     */
    private int StatusSync = 0;
    private syncHolter mSyncHolter;
    private syncMeasurementResult mSyncMeasurementResult;
    private syncReminder mSyncReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getDictionaries();

        // Must run before checkPermissionComplete, which calls mSyncHolter.doSomething for
        // logged-in users.
        initSync();

        initUI();

        // Runs last because it needs the views and accounts set by initUI and the sync objects
        // created by initSync. This method has no catch, so a failure in it propagates out of
        // onCreate.
        checkPermissionComplete();

    }

    private void getDictionaries() {
        try {
            // Offline, nothing is fetched and the existing dictionaries stay as they are.
            if (Utils.checkNetworkEnable(SplashActivity.this)) {
                boolean isRefresh = true;
                try {
                    SKDictionariesSql skDictionariesSql = SKDictionariesSql.getDictionariesSql(SplashActivity.this);
                    // Only a cached record whose id is ID_COMMON can suppress the refresh. Any
                    // exception while reading it leaves isRefresh true, so the dictionaries are
                    // fetched.
                    if (skDictionariesSql != null && skDictionariesSql.getId() == SKDictionariesSql.ID_COMMON) {
                        // Both timestamps are digit strings read as numbers, so the difference
                        // counts digits rather than seconds. Time digits 105959 and 110000 differ
                        // by 41, although only one second has passed.
                        long longMeasureTimeInt = Long.parseLong(DateTimeUtility.getCurrentDateTimeString("yyyyMMddHHmmss"));
                        if ((longMeasureTimeInt - skDictionariesSql.getUpdateTimeInt()) < SKDictionariesSql.TIME_MIN_UPDATE)
                            isRefresh = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (isRefresh) {
                    GetDictionaries getDictionaries = new GetDictionaries();
                    getDictionaries.setLastUpdateTime(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy HH:mm:ss"));
                    new GetDictionariesTask(SplashActivity.this, getDictionaries) {

                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<Dictionaries> result) {
                            try {
                                // A null result or a save error throws here and is only printed,
                                // so the cached dictionaries stay unchanged.
                                SKDictionariesSql.saveToSqlite(SplashActivity.this, result.getData());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.execute();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initUI() {
        try {
            userService = APIService.getUserService(SplashActivity.this);
            // Clear used chat id
            PreferenceUtility.writeInteger(SplashActivity.this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);

            pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
            tvMsg = (TextView) findViewById(R.id.tvMsg);
            btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
            btnTryAgain.setOnClickListener(this);
            statusButton = 0; // chua get data
            loginUserResponse = Utils.getAccountFocus(SplashActivity.this);
            // Both fields start from the same cached account. Only mUserResponse is later
            // replaced, in getProfileUser.
            mUserResponse = Utils.getAccountFocus(SplashActivity.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initSync() {
        try {
            mSyncHolter = new syncHolter();
            mSyncHolter.registerCallback(this);
            mSyncMeasurementResult = new syncMeasurementResult();
            mSyncMeasurementResult.registerCallback(this);
            mSyncReminder = new syncReminder();
            mSyncReminder.registerCallback(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getProfileUser() {
        try {
            if (mUserResponse != null && mUserResponse.getUserId() > 0) {
                if (!Utils.checkNetworkEnable(SplashActivity.this)) {
                    // checkPermissionComplete calls this before setting StatusSync to 1, so on
                    // that path StatusSync is still 0 and nothing happens here. The sync chain's
                    // 2004 event then opens home.
                    if (StatusSync == 3) {
                        openHome();
                    }
                } else {
                    if (!waitingGetUserProfile)
                        waitingGetUserProfile = true;
                    UserProfile userProfile = new UserProfile();
                    userProfile.setUserId(mUserResponse.getUserId());

                    APIRequest<UserProfile> m_APIRequest = new APIRequest<>(SplashActivity.this);
                    m_APIRequest.setData(userProfile);

                    Call<APIResponse<UserResponse>> callback = userService.profile(m_APIRequest);
                    callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                        @Override
                        public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                            waitingGetUserProfile = false;
                            try {
                                if (response.isSuccessful() == true) {
                                    APIResponse<UserResponse> result = response.body();
                                    if (result != null) {
                                        try {
                                            int resultStatus = result.getStatus();
                                            UserResponse userResponse = result.getData();

                                            // The cache is updated only when the server status is
                                            // 1 and data is present. Otherwise the stored account
                                            // is left as it was.
                                            if (resultStatus == 1 && userResponse != null) {
                                                mUserResponse = userResponse;
                                                int user_Id = PreferenceUtility.readInteger(SplashActivity.this, "SK24H_PATIENT_PARENT_ID", 0);
                                                if (userResponse.getUserId() > 0) {
                                                    // The three history fields are blanked before the
                                                    // profile is serialized to JSON and cached.
                                                    userResponse.setDiseasesHistory("");
                                                    userResponse.setAllergyHistory("");
                                                    userResponse.setMedicineHistory("");

                                                    String jsonUserResponse = new Gson().toJson(userResponse);
                                                    // The profile goes to the focus key only if its id
                                                    // matches the stored parent id, otherwise to the
                                                    // child key. With no parent id stored, the default 0
                                                    // never matches a positive id, so the child key is
                                                    // used.
                                                    if (user_Id == userResponse.getUserId()) {
                                                        PreferenceUtility.writeString(SplashActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", jsonUserResponse);
                                                    } else {
                                                        PreferenceUtility.writeString(SplashActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", jsonUserResponse);
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                            waitingGetUserProfile = false;
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showViewWaitingError() {
        try {
            switch (statusButton) {
                case 1: // no network
                    pbWaiting.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.VISIBLE);
                    tvMsg.setText(getString(R.string.not_internet));
                    btnTryAgain.setVisibility(View.VISIBLE);
                    break;
                case 2: // get data error
                    pbWaiting.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.VISIBLE);
                    tvMsg.setText(getString(R.string.text_error_get_data));
                    btnTryAgain.setVisibility(View.VISIBLE);
                    break;
                default: // dang lay du lieu
                    pbWaiting.setVisibility(View.VISIBLE);
                    tvMsg.setVisibility(View.GONE);
                    btnTryAgain.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * finish removes the splash, so Back from the home screen does not return here.
     */
    private void openHome() {
        try {
            Intent intent = new Intent(SplashActivity.this, MainHomeActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openMain() {
        try {
            Handler handler = new Handler();
            final Intent intent = new Intent(SplashActivity.this, MainActivity.class);

            // The one-second delay keeps the splash visible before MainActivity starts. The
            // Handler posts to the looper of the thread that created it, here the main thread from
            // onCreate.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            view.getId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void checkSetAlarmPermission() {
        try {
            // Below API 23 neither branch runs, so the flow does not continue from here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission("com.android.alarm.permission.SET_ALARM") == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionComplete();
                } else {
                    requestSetAlarmPermission();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestSetAlarmPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 is handled in onRequestPermissionsResult, which calls
                // checkPermissionComplete whether or not the permission was granted.
                requestPermissions(
                        new String[]{"com.android.alarm.permission.SET_ALARM"},
                        1);
            }
        } catch (Exception ex) {
            Log.e("checkBTPermissions", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                try {
                    checkPermissionComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Code 1000 re-runs the alarm check, which either continues the flow or issues a
            // request with code 1.
            case 1000:
                try {
                    checkSetAlarmPermission();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    public void checkPermissionComplete() {
        showViewWaitingError();
        // A missing account or a non-positive id in either copy sends the user to MainActivity
        // without syncing.
        if (loginUserResponse == null || loginUserResponse.getUserId() <= 0 || mUserResponse == null || mUserResponse.getUserId() <= 0) {
            openMain();
        } else {
            // The profile request is not awaited. The sync chain starts at once, and the two
            // proceed independently.
            getProfileUser();
            StatusSync = 1;
            mSyncHolter.doSomething(SplashActivity.this);
        }
    }

    @Override
    public void syncComplete(Object data) {
        try {
            // Only MessageEvent payloads are handled, and request codes outside the listed ones
            // are ignored.
            if (data instanceof MessageEvent) {
                MessageEvent dataComplete = (MessageEvent) data;
                switch (dataComplete.getRequestCode()) {
                    // earlier sync steps done: sync measurement results next
                    case 2000:
                    case 2001:
                    case 2002:
                    case 2003:
                        mSyncMeasurementResult.doSomething(SplashActivity.this);
                        StatusSync = 1;
                        break;
                    // whole sync chain finished
                    case 2004:
                        // StatusSync is set to 3 before leaving, which is the value getProfileUser
                        // checks when offline.
                        StatusSync = 3;
                        openHome();
                        break;
                    case 2005:
                        mSyncReminder.doSomething(SplashActivity.this);
                        StatusSync = 2;
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
