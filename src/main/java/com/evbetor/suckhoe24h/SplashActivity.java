/*
 * Startup screen that chooses where to go first. If the cached focused account has a positive user
 * id, it refreshes that profile in the background and starts a chain of sync helpers. If not, it
 * opens MainActivity after one second. The three helpers report back through syncComplete with a
 * MessageEvent request code. Codes 2000–2003 rerun measurement sync, 2005 moves on to reminder
 * sync, and 2004 opens MainHomeActivity. StatusSync records the phase reached, and getProfileUser
 * reads it when there is no network.
 */
package com.evbetor.suckhoe24h;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24h.CustormViews.syncMeasurementResult;
import com.evbetor.suckhoe24h.CustormViews.syncReminder;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.GetProfileTask;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, syncCallBack {

    private TextView tvMsg;
    private Button btnTryAgain;
    private ProgressBar pbWaiting;

    /**
     * Both account fields start from the same Utils.getAccountFocus call. Only mUserResponse is
     * later replaced by the freshly fetched profile.
     */
    private  UserResponse loginUserResponse;
    private  UserResponse mUserResponse;// vì  mUserResponse có thể update lại
    private syncHolter mSyncHolter;
    /**
     * Set true while a profile request is in flight and reset to false when the task posts its
     * result.
     */
    private Boolean waitingGetUserProfile = false;
    private syncMeasurementResult mSyncMeasurementResult;
    private syncReminder mSyncReminder;

    /**
     * Selects the view in showViewWaitingError: 1 means no internet, 2 means a data error, and any
     * other value shows only the progress bar.
     */
    private int statusButton = 0;
    /**
     * Sync phase: 0 before start, 1 measurement sync, 2 reminder sync, 3 done (set just before
     * opening home).
     */
    private int StatusSync = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // A chat cache flag is reset to 0 on every launch.
        PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
        mSyncHolter=new syncHolter();
        // All three helpers register this activity before checkPermissionComplete starts them, so
        // every completion reaches syncComplete.
        mSyncHolter.registerCallback(this);
        mSyncMeasurementResult=new syncMeasurementResult();
        mSyncMeasurementResult.registerCallback(this);
        mSyncReminder=new syncReminder();
        mSyncReminder.registerCallback(this);

        pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);

        statusButton = 0;
        loginUserResponse = Utils.getAccountFocus(this);
        mUserResponse = Utils.getAccountFocus(this);
        // Goes straight to the routing step; both permission paths below also end in
        // checkPermissionComplete.
        checkPermissionComplete();
    }
    /**
     * Does nothing unless mUserResponse has a positive id. Online, it starts GetProfileTask.
     * Offline, it opens home only if StatusSync is already 3. On the first call from
     * checkPermissionComplete, StatusSync is still 0, because it is set to 1 only after this
     * returns, so offline navigation there relies on sync code 2004.
     */
    private void getProfileUser(){
        try {
            if(mUserResponse!=null && mUserResponse.getUserId() > 0)
            {
                if(Utils.checkNetworkEnable(this)) {
                    if(!waitingGetUserProfile) {
                        waitingGetUserProfile = true;
                    }

                    UserProfile paramData = new UserProfile();
                    paramData.setUserId(mUserResponse.getUserId());

                    new GetProfileTask(this, paramData) {
                        @Override
                        protected void taskPreExcute() {
                            waitingGetUserProfile = true;
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<UserResponse> result) {
                            super.taskPostExcute(result);
                            waitingGetUserProfile = false;

                            if(result != null){
                                try
                                {

                                    // Only status 1 with non-null data counts as success; anything
                                    // else leaves mUserResponse and the caches untouched.
                                    if(result.getStatus() == 1 && result.getData()!=null) {
                                        UserResponse response = result.getData();
                                        mUserResponse = response;
                                        // save infor profile user focus
                                        int user_Id = PreferenceUtility.readInteger(SplashActivity.this, "SK24H_PATIENT_PARENT_ID",0);
                                        if(response.getUserId() > 0 ) {
                                            // The three history fields are blanked before
                                            // serializing, so the cached JSON never carries them.
                                            response.setDiseasesHistory("");
                                            response.setAllergyHistory("");
                                            response.setMedicineHistory("");

                                            String jsonUserResponse = new Gson().toJson(response);
                                            // The parent id is read with default 0 and the
                                            // response id here is positive. So with no stored
                                            // parent id the profile always goes to the child
                                            // cache. Example: parent 12 and response 12 go to
                                            // USER_FOCUS; parent 12 and response 15 go to
                                            // USER_CHILD.
                                            if(user_Id == response.getUserId()) {
                                                PreferenceUtility.writeString(SplashActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", jsonUserResponse);
                                            }else {
                                                PreferenceUtility.writeString(SplashActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", jsonUserResponse);
                                            }
                                        }
                                    }
                                }
                                catch(Exception ex)
                                { ex.printStackTrace(); }
                            }
                        }
                    }.execute();
                }else {
                    if(StatusSync==3) openHome();
                }
            }
        }
        catch(Exception ex)
        { ex.printStackTrace(); }
    }
    /**
     * Switches the progress bar, message and retry button between the waiting state and one of two
     * error messages, according to statusButton.
     */
    private void showViewWaitingError(){
        try
        {
            switch (statusButton) {
                case 1:// not internet
                    pbWaiting.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.VISIBLE);
                    tvMsg.setText(getString(R.string.not_internet));
                    btnTryAgain.setVisibility(View.VISIBLE);
                    break;
                case 2:// error open object
                    pbWaiting.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.VISIBLE);
                    tvMsg.setText(getString(R.string.text_error_get_data));
                    btnTryAgain.setVisibility(View.VISIBLE);
                    break;

                default:
                    pbWaiting.setVisibility(View.VISIBLE);
                    tvMsg.setVisibility(View.GONE);
                    btnTryAgain.setVisibility(View.GONE);
                    break;
            }
        }
        catch (Exception ex)
        { ex.printStackTrace(); }
    }
    /**
     * finish() removes the splash from the back stack, so back from home does not return here.
     */
    private void openHome(){
        try {
            Intent intent = new Intent(this, MainHomeActivity.class);
            startActivity(intent);
            finish();
        }
        catch (Exception ex)
        { ex.printStackTrace(); }
    }
    /**
     * The Handler is created on the UI thread in onCreate's call path. After 1000 ms the Runnable
     * starts MainActivity and finishes the splash.
     */
    private void openMain(){
        try {
            Handler handler=new Handler();
            final Intent intent=new Intent(this, MainActivity.class);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                }
            },1000);
        }
        catch (Exception ex)
        { ex.printStackTrace(); }
    }
    @Override
    public void onClick(View view) {
        try
        {
            switch (view.getId()) {

                case R.id.btnTryAgain: {
                    break;
                }

                default:
                    break;
            }
        }
        catch (Exception ex)
        { ex.printStackTrace(); }
    }
    /**
     * On API 23 and above, a granted permission continues to checkPermissionComplete and a missing
     * one triggers a request. Below 23 nothing happens. This is reached from request code 1000 in
     * onRequestPermissionsResult.
     */
    public void checkSetAlarmPermission() {
        try
        {
            if(Build.VERSION.SDK_INT >= 23){
                // Check whether we have the SET_ALARM permission
                int permissionCheck = checkSelfPermission("com.android.alarm.permission.SET_ALARM");
                switch (permissionCheck) {
                    case PackageManager.PERMISSION_GRANTED:
                        checkPermissionComplete();
                        break;
                    default:
                        requestSetAlarmPermission();
                }
            }
        }
        catch (Exception ex)
        { ex.printStackTrace(); }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestSetAlarmPermission()
    {
        try
        {
            if(Build.VERSION.SDK_INT >= 23){
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{"com.android.alarm.permission.SET_ALARM"}, 1);
            }
        }
        catch(Exception ex)
        {
            // Log error
            Log.e("checkBTPermissions", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // grantResults is never inspected. Code 1 proceeds to routing, code 1000 re-checks the
        // alarm permission, and other codes are ignored.
        switch(requestCode)
        {
            case 1:
            {
                try
                {
                    checkPermissionComplete();
                }
                catch (Exception ex)
                { ex.printStackTrace(); }
                break;
            }
            case 1000:
            {
                try
                {
                    checkSetAlarmPermission();
                }
                catch (Exception ex)
                { ex.printStackTrace(); }
                break;

            }
        }
    }
    /**
     * Resets the view first. Both accounts need a positive id; otherwise it falls back to
     * MainActivity. With both present, the profile fetch and measurement sync run side by side.
     */
    public void checkPermissionComplete(){
        showViewWaitingError();
        if((loginUserResponse!=null && loginUserResponse.getUserId() > 0) && (mUserResponse!=null && mUserResponse.getUserId() > 0)){
            getProfileUser();
            StatusSync=1;
            // Starts the chain; its completion codes come back through syncComplete.
            mSyncMeasurementResult.doSomething(this);
        }else {
            openMain();
        }
    }

    @Override
    public void syncComplete(Object data) {
        try{
            if (data instanceof MessageEvent) {
                MessageEvent dataComplete = (MessageEvent) data;

                // Codes not listed here, or data that is not a MessageEvent, leave the phase
                // unchanged and navigate nowhere.
                switch (dataComplete.getRequestCode()) {
                    case 2000:
                    case 2001:
                    case 2002:
                    case 2003:
                        mSyncMeasurementResult.doSomething(this);
                        StatusSync=1;
                        break;
                    case 2004:
                        // StatusSync is set to 3 before navigating, so a later offline
                        // getProfileUser would also take the open-home branch.
                        StatusSync=3;
                        openHome();
                        break;
                    case 2005:
                        mSyncReminder.doSomething(this);
                        StatusSync=2;
                        break;
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
