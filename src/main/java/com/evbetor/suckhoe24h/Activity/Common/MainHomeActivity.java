/*
 * Main screen of the app, and the EventBus hub for its fragments. It hosts four tab fragments
 * behind a bottom navigation bar. Request codes posted by fragments become actions here: Bluetooth
 * enable, CALL_PHONE checks, a tab switch or a three-stage data sync. Each action's outcome is
 * posted back as another code. At creation it connects Stringee for a logged-in user and polls the
 * stored FCM token on a timer, then pushes it to Stringee and the user service. It also asks for
 * phone-state, audio and camera permissions one at a time and ends at the overlay permission
 * through PopupPermissionOverlayActivity.
 */
package com.evbetor.suckhoe24h.Activity.Common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24h.CustormViews.syncMeasurementResult;
import com.evbetor.suckhoe24h.CustormViews.syncReminder;
import com.evbetor.suckhoe24h.Fragments.AccountFragment;
import com.evbetor.suckhoe24h.Fragments.HoiDapFragment.HoiDapFragment;
import com.evbetor.suckhoe24h.Fragments.HomeFragment;
import com.evbetor.suckhoe24h.Fragments.NotificationFragment;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Services.CommonStringee;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.tasks.UpdateFCMDeviceTokenTask;
import com.evbetor.suckhoe24lib.utils.Constant;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.stringee.listener.StatusListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements syncCallBack so the sync objects built in initSync can report each finished stage to
 * syncComplete, which starts the next stage.
 */
public class MainHomeActivity extends AppCompatActivity implements syncCallBack {
    private static final String TAG = "MainHomeActivity";
    private EventBus eventBus = EventBus.getDefault();
    private BottomNavigationView mBottomNav;
    /**
     * Id of the tab currently shown, 0 until the first selection. selectFragment compares against
     * it to ignore reselecting the open tab.
     */
    private int mSelectedItem;
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 100;
    public static final int REQUEST_PERMISSION_CALL = 101;
    public static final int REQUEST_PERMISSION_CAMERA = 102;
    public static final int REQUEST_PERMISSION_CAMERA_WHEN_ANSWER = 103;
    private String to;
    private UserResponse userResponse;
    private UserService userService;
    /**
     * True from the update task's pre-execute hook until its post-execute hook, so
     * updateFCMDeviceToken does not start a second upload while one is pending.
     */
    private boolean waitUpdateToken = false;
    /**
     * Counts how many 5-second FCM token retries have been scheduled. It is reset only in
     * onCreate, so each activity instance gets at most six retries.
     */
    private int numberLoopUpdate = 0;
    private boolean isFromPush;
    /**
     * Holds the most recently started retry timer so onDestroy can cancel it.
     */
    private CountDownTimer mFCMTokenTimer;

    private String stringee_AccessToken = "";

    // PREFERENCE
    private final String PREF_NAME = "com.evbetor.suckhoe24h";
    private final String IS_TOKEN_REGISTERED = "stringee_is_token_registered";
    private final String TOKEN = "stringee_token";

    private syncHolter mSyncHolter;
    private syncMeasurementResult mSyncMeasurementResult;
    private syncReminder mSyncReminder;
    private boolean isLoading = false;
    /**
     * Sync progress marker: 1 once sync starts and after codes 2000–2003, 2 after code 2005, 3
     * after code 2004.
     */
    private int StatusSync = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when no account is stored, which is why the Stringee connect and
        // checkFCMToken both test it before use.
        userResponse = Utils.getAccountLogin(this);
        userService = APIService.getUserService(this);

        // Set by a launch from a push notification. In that case the activity connects Stringee
        // and then finishes instead of staying as the visible screen.
        isFromPush = getIntent().getBooleanExtra("PARAM_FROM_PUSH", false);

        //check here object userLogin is not null and connect to server Stringee
        if (userResponse != null && userResponse.getUserId() > 0) {
            initAndConnectStringee();
        }
        if(isFromPush) {
            finish();
        }

        setContentView(R.layout.activity_main_home);

        // Paired with unregister in onDestroy. From here on, onMessageEvent receives posted
        // MessageEvents on the main thread.
        eventBus.register(this);

        mBottomNav = findViewById(R.id.navigation);
        // Forces every tab label to show, not only the selected one.
        mBottomNav.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        mBottomNav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Remove label padding and add the badge to the notifications tab
        @SuppressLint("RestrictedApi") BottomNavigationMenuView menuView = (BottomNavigationMenuView) mBottomNav.getChildAt(0);
        // For each bottom-bar item, the active label's padding is removed, and the third item
        // (index 2) gets the notification_badge view.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            final View activeLabel = item.findViewById(R.id.largeLabel);
            if (activeLabel instanceof TextView) {
                ((TextView) activeLabel).setPadding(0, 0, 0, 0);
            }

            if (i == 2) {
                View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, menuView, false);
                item.addView(badge);
            }
        }

        mBottomNav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Fires the listener and so selectFragment. Because mSelectedItem is still 0, the check
        // passes and HomeFragment is loaded into the container.
        mBottomNav.setSelectedItemId(R.id.navigation_home);

        // Restarts the retry count so the polling in checkFCMToken can schedule up to six retries
        // for this instance.
        numberLoopUpdate = 0;
        checkFCMToken();
        // Starts the permission walkthrough. Its later steps continue in
        // onRequestPermissionsResult and onActivityResult.
        showAlertPermissionCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Swaps the container to a new fragment for the given menu item and records it as current.
     * Also entered directly from event 1018, not only from the listener.
     */
    private void selectFragment(MenuItem item) {
        // A null item, or the tab already shown, returns early. Re-tapping Home therefore keeps
        // the existing fragment instead of rebuilding it.
        if(item != null && mSelectedItem != item.getItemId()){
            // Marking the item checked here keeps the bar in step when this method is called from
            // code (event 1018) rather than by a tap.
            mBottomNav.getMenu().findItem(item.getItemId()).setChecked(true);
        }else{
            return;
        }

        Fragment frag;
        // init corresponding fragment
        switch (item.getItemId()) {
            case R.id.navigation_account:
                frag = new AccountFragment();
                break;
            case R.id.navigation_notifications:
                frag = new NotificationFragment();
                break;
            case R.id.navigation_hoidap:
                frag = new HoiDapFragment();
                break;
            case R.id.navigation_home:
            default:
                frag = new HomeFragment();
                break;
        }

        mSelectedItem = item.getItemId();

        checkFCMToken();

        // update selected item
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes the previous fragment, and a new instance is created on every switch, so
        // a tab does not keep its state across switches.
        ft.replace(R.id.container, frag, frag.getTag());
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Dispatches results of activities started from this screen by request code. Codes 12,
        // 1030 and 1031 act only on RESULT_OK.
        switch (requestCode) {
            // 12 is the Bluetooth enable request started for event 10001. Success is broadcast as
            // event 1000 with "OK", and refusal only shows a toast.
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    EventBus.getDefault().post(new MessageEvent(1000, "OK"));//eventbus if user enable bluetooth
                } else {
                    Toast.makeText(this, "Vui lòng bật bật Bluetooth để thực hiện đo!", Toast.LENGTH_SHORT).show();
                }
                break;
            case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Settings.canDrawOverlays(this);
                }
                break;
            // Forwards the PARAM_ACTION_DIA extra, or "" when absent, to subscribers as event
            // 1030.
            case 1030:
                if(resultCode == Activity.RESULT_OK){
                    String stringAction = "";
                    if(data.hasExtra("PARAM_ACTION_DIA")){
                        stringAction = data.getStringExtra("PARAM_ACTION_DIA");
                    }
                    EventBus.getDefault().post(new MessageEvent(1030, stringAction));
                }
                break;
            // OK from PopupPermissionOverlayActivity ("Next" pressed) leads to the system overlay
            // settings screen. Closing the popup ends the walkthrough.
            case 1031:
                if(resultCode == Activity.RESULT_OK) {
                    requestOverDrawPermission();
                }
                break;
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            selectFragment(item);

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    return true;
                case R.id.navigation_account:
                    return true;
                case R.id.navigation_notifications:
                    return true;
                case R.id.navigation_hoidap:
                    return true;
            }

            return false;
        }
    };

    /**
     * Translates request codes from fragments into actions: 10001 Bluetooth enable, 1015 and 1021
     * CALL_PHONE checks, 1018 switch to notifications, 1037 start sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getRequestCode() == 1900111) {
            String tocken = event.getData();
            if (tocken != null && tocken.length() > 0) {

            }
        } else if (event.getRequestCode() == 10001) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 12);

        } else if (event.getRequestCode() == 1015) {
            checkCallDoctor();
        } else if(event.getRequestCode() == 1021){
            checkCallMobile();
        } else if(event.getRequestCode() == 1018) {
            try {
                // Skips when notifications is already shown. Otherwise the item is passed to
                // selectFragment, which checks it in the bar itself.
                if (mSelectedItem != R.id.navigation_notifications) {
                    MenuItem selectedItem = mBottomNav.getMenu().findItem(R.id.navigation_notifications);
                    selectFragment(selectedItem);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(event.getRequestCode() == 1037) {
            // Begins the chained Holter, measurement result and reminder sync, whose outcome is
            // posted as event 1036.
            initSync();
        }
    }

    /**
     * Answers event 1015. Posts 1016 at once when CALL_PHONE is held; otherwise it asks, and
     * onRequestPermissionsResult posts 1016 on grant or 1017 on denial.
     */
    private void checkCallDoctor() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1015);
        } else {
            EventBus.getDefault().post(new MessageEvent(1016, ""));
        }
    }

    /**
     * Same pattern as checkCallDoctor but under request code 1021, answering with 1022 (allowed)
     * or 1023 (denied).
     */
    private void checkCallMobile(){
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1021);
        } else {
            EventBus.getDefault().post(new MessageEvent(1022, ""));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1015: {
                try{
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        EventBus.getDefault().post(new MessageEvent(1016, ""));

                    } else {
                        // permission denied
                        EventBus.getDefault().post(new MessageEvent(1017, ""));
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                return;
            }
            case 1021:{
                try{
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        EventBus.getDefault().post(new MessageEvent(1022, ""));

                    } else {
                        // permission denied
                        EventBus.getDefault().post(new MessageEvent(1023, ""));
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                return;
            }
            // After the RECORD_AUDIO step, CAMERA is asked for if missing. If CAMERA is already
            // held, nothing further is requested.
            case REQUEST_PERMISSION_CALL:
                try {
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Not permission camera
                        ActivityCompat.requestPermissions(MainHomeActivity.this,
                                new String[]{android.Manifest.permission.CAMERA},
                                REQUEST_PERMISSION_CAMERA);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // After the CAMERA step, grant or not, the overlay check runs.
            case REQUEST_PERMISSION_CAMERA:
                try {
                    showAlertPermissionXHTC();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // After READ_PHONE_STATE, the first missing of RECORD_AUDIO (101) or CAMERA (102) is
            // requested, so the chain continues at that step.
            case 1024: {
                try {
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Not permission record audio
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                REQUEST_PERMISSION_CALL);
                    } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Not permission camera
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_PERMISSION_CAMERA);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // retry every 5 seconds (up to 6 times) while the FCM token is not available yet
    private void checkFCMToken() {
        // Reads the FCM token saved under SK24H_FCM_DEVICE_TOKEN. A non-empty token that differs
        // from the user's stored one is uploaded. An empty one schedules a retry in 5 seconds.
        // Nothing happens without a logged-in user.
        String tokenFCM = PreferenceUtility.readString(this, "SK24H_FCM_DEVICE_TOKEN", "");
        Log.e(TAG, "SUCKHOE24H FCMTOKEN: " + tokenFCM);
        if (userResponse != null) {
            if (tokenFCM != null && tokenFCM.length() > 0 && (userResponse.getFCMDeviceToken() == null || !userResponse.getFCMDeviceToken().equals(tokenFCM))) {
                Log.e(TAG, "checkFCMToken: .....");
                updateFCMDeviceToken(tokenFCM);
            }
            else if (tokenFCM == null || tokenFCM.length() == 0) {
                // The count starts at 0 and is incremented before each timer, so timers are
                // created for counts 0 to 5. That gives six retries, about 30 seconds, before
                // polling stops.
                if(numberLoopUpdate <= 5) {
                    ++numberLoopUpdate;
                    // Ticks every 500 ms do nothing. Only onFinish matters, and it calls this
                    // method again.
                    mFCMTokenTimer = new CountDownTimer(5 * 1000, 500) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            checkFCMToken();
                        }

                    }.start();
                }
            }
        }
    }

    // update FCM token for user pat med doc
    private void updateFCMDeviceToken(final String tokenFCM) {
        // Sends the new token to Stringee (when connected and not yet cached) and to the user
        // service. Requires a non-empty token, network and no pending upload, and swallows any
        // exception.
        try {
            if (tokenFCM != null && tokenFCM.length() > 0 && Utils.checkNetworkEnable(this)) {
                if (!waitUpdateToken) {

                    if (CommonStringee.mStringeeClient != null && CommonStringee.mStringeeClient.isConnected()) {

                        String currFCMToken = PreferenceUtility.readString(MainHomeActivity.this, "KEY_CACHE_STRINGEE_FCM_TOCKEN", "");
                        // The cached Stringee token prevents re-registering the same token. It is
                        // written only from the success callback, so a failed registration is
                        // retried on the next update.
                        if(currFCMToken != null && !currFCMToken.equals(tokenFCM)) {
                            CommonStringee.mStringeeClient.registerPushToken(tokenFCM, new StatusListener() {
                                @Override
                                public void onSuccess() {
                                    PreferenceUtility.writeString(MainHomeActivity.this, "KEY_CACHE_STRINGEE_FCM_TOCKEN", tokenFCM);
                                }
                            });
                        }
                    }

                    // Setting the token on the in-memory user first makes later checkFCMToken
                    // calls see it as current.
                    userResponse.setFCMDeviceToken(tokenFCM);

                    new UpdateFCMDeviceTokenTask(this, userResponse) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            MainHomeActivity.this.waitUpdateToken = true;
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<UserResponse> result) {
                            super.taskPostExcute(result);
                            MainHomeActivity.this.waitUpdateToken = false;
                            // Status 1 means success. The three history fields are blanked before
                            // the user is cached as JSON under SK24H_PATIENT_KEY_CACHE_USER_FOCUS,
                            // then the system topic is subscribed.
                            if (result != null && result.getStatus() == 1) {
                                // reset history data
                                MainHomeActivity.this.userResponse.setMedicineHistory("");
                                MainHomeActivity.this.userResponse.setDiseasesHistory("");
                                MainHomeActivity.this.userResponse.setAllergyHistory("");

                                MainHomeActivity.this.subTopicSystemNotify();

                                //cash current pat
                                PreferenceUtility.writeString(MainHomeActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", new Gson().toJson(MainHomeActivity.this.userResponse));
                                Log.e(TAG, "UpdateFCMDeviceTokenTask: Successfull");
                            } else {
                                Log.e(TAG, "UpdateFCMDeviceTokenTask: Fail :(");
                            }
                        }
                    }.execute();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Subscribes this device to the FCM topic in Constant.topic_sys_noti. The outcome is only
     * logged.
     */
    private void subTopicSystemNotify() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(Constant.topic_sys_noti)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.e("SUCKHOE", "fcm sub to system notification topic: " + Constant.topic_sys_noti + " >> success");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("SUCKHOE", "fcm sub to system notification topic: " + Constant.topic_sys_noti + " >> failed");
                }
            });
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending timer stops its onFinish from calling checkFCMToken after the
        // activity is gone.
        if (mFCMTokenTimer != null) {
            mFCMTokenTimer.cancel();
        }
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the system screen for this package's overlay permission. It is skipped below API 23 or
     * when the permission is already held.
     */
    private void requestOverDrawPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Last walkthrough step. On API 23 and up without overlay permission, shows the explanatory
     * popup under 1031. Otherwise it does nothing.
     */
    private void showAlertPermissionXHTC() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(this, PopupPermissionOverlayActivity.class);
                    startActivityForResult(intent, 1031);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entry to the walkthrough. On API 23 and up, if any of the three call permissions is missing,
     * a non-cancelable dialog explains why. Otherwise it goes straight to the overlay step.
     */
    private void showAlertPermissionCall() {
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // need check permission camera, record voice, read phone
                List<String> lstPermissions = getListPermissionCall();
                if(lstPermissions.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                    builder.setTitle(getString(R.string.text_title_warning));
                    builder.setMessage(getString(R.string.msg_permission_call_desc));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.btn_dialog_cancel_holter_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.btn_next), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Requests only the first missing permission, in the order
                            // READ_PHONE_STATE (1024), RECORD_AUDIO (101), CAMERA (102). Each
                            // result handler then requests the next missing one.
                            if(ContextCompat.checkSelfPermission(MainHomeActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                // Not permission read phone
                                ActivityCompat.requestPermissions(MainHomeActivity.this,
                                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                                        1024);
                            } else if(ContextCompat.checkSelfPermission(MainHomeActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                // Not permission record audio
                                ActivityCompat.requestPermissions(MainHomeActivity.this,
                                        new String[]{android.Manifest.permission.RECORD_AUDIO},
                                        REQUEST_PERMISSION_CALL);
                            } else if(ContextCompat.checkSelfPermission(MainHomeActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // Not permission camera
                                ActivityCompat.requestPermissions(MainHomeActivity.this,
                                        new String[]{android.Manifest.permission.CAMERA},
                                        REQUEST_PERMISSION_CAMERA);
                            } else {
                                showAlertPermissionXHTC();
                            }
                        }
                    });
                    builder.show();
                } else {
                    // Check permission draw overlay
                    showAlertPermissionXHTC();
                }
            }
        } catch(Exception ex) {
            try {
                ex.printStackTrace();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the permissions among READ_PHONE_STATE, RECORD_AUDIO and CAMERA that are not
     * granted, so an empty list means all are held. An exception returns what was collected so
     * far.
     */
    private List<String> getListPermissionCall(){
        List<String> lstPermissions = new ArrayList<>();
        try {
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Not permission read phone
                lstPermissions.add(android.Manifest.permission.READ_PHONE_STATE);
            }
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Not permission record audio
                lstPermissions.add(android.Manifest.permission.RECORD_AUDIO);
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Not permission camera
                lstPermissions.add(Manifest.permission.CAMERA);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return lstPermissions;
    }

    // Hàm này xử lý các sự kiện khi khởi tạo và connect stringee

    public void initAndConnectStringee() {
        //connect and init Stringee client
        CommonStringee.connect(this);
        // For a push launch the activity is finished here too, right after connect is called.
        if (isFromPush) {
            finish();
        }
    }

    /*
    * Xử lý đồng bộ dữ liệu
    * */

    private void initSync() {
        // Creates the three sync objects, registers this activity as each one's callback, and
        // starts only the Holter stage. The other two stages are started from syncComplete.
        try {
            // Create an object Holter
            mSyncHolter = new syncHolter();

            // Register call back
            mSyncHolter.registerCallback(this);

            // Create an object Measurement result
            mSyncMeasurementResult = new syncMeasurementResult();

            // Register call back
            mSyncMeasurementResult.registerCallback(this);

            // Create an object Reminder
            mSyncReminder = new syncReminder();

            // Register call back
            mSyncReminder.registerCallback(this);

            // Marks sync as started before the first stage runs.
            StatusSync = 1;

            // begin sync Holter, measurement result, reminder
            mSyncHolter.doSomething(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void syncComplete(Object object) {
        // Advances the sync chain by the code in the reported MessageEvent. Other objects and
        // unknown codes are ignored.
        try {
            if(object instanceof MessageEvent) {
                MessageEvent mEvent = (MessageEvent)object;
                switch (mEvent.getRequestCode()) {
                    // Codes 2000–2003 all start the measurement-result stage.
                    case 2000:
                    case 2001:
                    case 2002:
                    case 2003:
                         // begin sync Measurement result
                        mSyncMeasurementResult.doSomething(this);
                        StatusSync = 1;
                    break;
                    // 2004 ends the chain and reports success (1) through event 1036.
                    case 2004:
                        StatusSync = 3;
                        pushSyncComplete(1);
                        break;
                    // 2005 starts the reminder stage.
                    case 2005:
                        mSyncReminder.doSomething(this);
                        StatusSync = 2;
                        break;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            // An exception while advancing reports failure (0) through event 1036.
            pushSyncComplete(0);
        }
    }

    /**
     * Posts event 1036 with the status as text: "0" for failed sync, "1" for success.
     */
    public void pushSyncComplete(final int statusSync) {
        try {
            // event với 0: đồng bộ lỗi, 1: đồng bộ thành công
            eventBus.post(new MessageEvent(1036, statusSync + ""));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
