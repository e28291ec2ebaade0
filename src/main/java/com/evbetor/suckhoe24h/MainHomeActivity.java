/*
 * Hosts four bottom-navigation tabs, swapping a fresh fragment into the container on each tab
 * change. It also answers MessageEvents received on the default EventBus. Each event's request
 * code selects an action: request the Bluetooth permissions, prompt to enable Bluetooth, check
 * CALL_PHONE, or switch to the notifications tab. Outcomes are posted back on the bus as new
 * MessageEvents. Separately, checkFCMToken compares the stored FCM token with the one in the
 * logged-in account and uploads it when they differ, retrying on a timer while no token is stored
 * yet. The bus is registered in onCreate and unregistered in onDestroy, which also cancels the
 * retry timer.
 */
package com.evbetor.suckhoe24h;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.AccountFragment;
import com.evbetor.suckhoe24h.Fragments.HoiDapFragment;
import com.evbetor.suckhoe24h.Fragments.HomeFragment;
import com.evbetor.suckhoe24h.Fragments.NotificationFragment;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.UpdateFCMDeviceTokenTask;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainHomeActivity extends AppCompatActivity {

    private static final String TAG = "MainHomeActivity";
    /**
     * The default bus instance; this activity registers in onCreate and unregisters in onDestroy.
     */
    private EventBus eventBus = EventBus.getDefault();


    private BottomNavigationView mBottomNav;
    /**
     * Item id of the tab currently shown. It starts at 0, so the first selection always loads a
     * fragment, and selecting the same id again is ignored.
     */
    private int mSelectedItem;
    /**
     * True while an UpdateFCMDeviceTokenTask is in flight, so updateFCMDeviceToken does not start
     * a second one.
     */
    private boolean waitUpdateToken = false;
    /**
     * Counts the timer retries of checkFCMToken made while no token is stored. It is reset only in
     * onCreate and is shared with the checks triggered by tab changes.
     */
    private int numberLoopUpdate = 0;
    /**
     * The pending retry timer; it is replaced on each retry and cancelled in onDestroy.
     */
    private CountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);

        // register bus
        eventBus.register(this);

        // bottom nav, labels always shown
        mBottomNav = (BottomNavigationView) findViewById(R.id.navigation);
        mBottomNav.setLabelVisibilityMode(1);
        mBottomNav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The first child of the BottomNavigationView is taken as its menu view, which relies on
        // the support library's internal view classes.
        final BottomNavigationMenuView menuView = (BottomNavigationMenuView) mBottomNav.getChildAt(0);

        // For every item, the active label's padding is cleared; the item at index 2 also gets the
        // notification_badge layout added on top of it.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            final View activeLabel = item.findViewById(R.id.largeLabel);
            if (activeLabel instanceof TextView) {
                ((TextView) activeLabel).setPadding(0, 0, 0, 0);
            }

            // Notification item
            int notificationItem = 2;
            if (i == notificationItem) {

                // Adding Custom layout
                final View notificationBadge = LayoutInflater.from(this).inflate(R.layout.notification_badge, menuView, false);

                item.addView(notificationBadge);
            }
        }

        //handle click bottom nav
        mBottomNav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting home here goes through the listener, so selectFragment loads HomeFragment at
        // startup.
        mBottomNav.setSelectedItemId(R.id.navigation_home);

        // Each new activity instance gets a fresh budget of timer retries before the first token
        // check.
        numberLoopUpdate = 0;
        checkFCMToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns early for a null item or the tab already shown. Otherwise a new fragment instance
     * replaces the container's content, so tab state is not kept between switches; an unknown id
     * falls back to HomeFragment. Every switch also re-runs checkFCMToken.
     */
    private void selectFragment(MenuItem item) {
        if (item == null || mSelectedItem == item.getItemId()) {
            return;
        }
        // uncheck the other items.
        mBottomNav.getMenu().findItem(item.getItemId()).setChecked(true);

        Fragment frag;

        switch (item.getItemId()) {
            case R.id.navigation_home:
                frag = new HomeFragment();
                break;
            case R.id.navigation_hoidap:
                frag = new HoiDapFragment();
                break;
            case R.id.navigation_notifications:
                frag = new NotificationFragment();
                break;
            case R.id.navigation_account:
                frag = new AccountFragment();
                break;
            default:
                frag = new HomeFragment();
                break;
        }
        mSelectedItem = item.getItemId();

        if (frag != null) {
            checkFCMToken();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, frag, frag.getTag());
            ft.commit();
        }
    }

    /**
     * Returning true for the four known tabs lets the view mark the item selected; any other id
     * returns false, though selectFragment has already run for it.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            selectFragment(item);
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    return true;
                case R.id.navigation_hoidap:
                    return true;
                case R.id.navigation_notifications:
                    return true;
                case R.id.navigation_account:
                    return true;
            }


            return false;
        }
    };

    /**
     * Called on the main thread, so UI work and permission requests are allowed here. The replies
     * this activity posts under code 1000 ("OK" or "CANCEL") also arrive here, but only "REQUEST"
     * acts, so they do not loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        if (event.getRequestCode() == 1000) {

            if (event.getData().equals("REQUEST")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestBTPermissions();
                }
            }
        } else if (event.getRequestCode() == 1900111) {
            String token = event.getData();
            if (token != null) {
                if (token.length() > 0) {
                }
            }
        } else if (event.getRequestCode() == 10001) {
            // Asks the user to turn Bluetooth on; the answer comes back to onActivityResult under
            // request code 12.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 12);
        } else if (event.getRequestCode() == 1015) {
            checkCallDoctor();
        } else if (event.getRequestCode() == 1018) {
            // Switches to the notifications tab unless it is already shown, going through
            // selectFragment so the container is replaced.
            try {
                if (mSelectedItem != R.id.navigation_notifications) {
                    MenuItem selectedItem = mBottomNav.getMenu().findItem(R.id.navigation_notifications);
                    selectFragment(selectedItem);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When CALL_PHONE is already held, 1016 is posted at once. Otherwise the prompt uses code
     * 1015, and onRequestPermissionsResult later posts 1016 on grant or 1017 on denial.
     */
    private void checkCallDoctor() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1015);
        } else {
            eventBus.post(new MessageEvent(1016, ""));
        }
    }

    //Permissions
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestBTPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        1000);
            } else {
                EventBus.getDefault().post(new MessageEvent(1000, "OK"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1000:
                try {
                    // Every entry must be granted for "OK". For example, results [GRANTED,
                    // GRANTED, DENIED, GRANTED] post "CANCEL", and an empty array from a cancelled
                    // prompt also posts "CANCEL".
                    boolean permission_granted = true;

                    if (grantResults.length > 0) {
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                permission_granted = false;
                                break;
                            }
                        }
                    } else {
                        permission_granted = false;
                    }

                    if (permission_granted) {
                        EventBus.getDefault().post(new MessageEvent(1000, "OK"));
                    } else {
                        EventBus.getDefault().post(new MessageEvent(1000, "CANCEL"));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 1015:
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        eventBus.post(new MessageEvent(1016, ""));

                    } else {
                        // Permission denied.
                        eventBus.post(new MessageEvent(1017, ""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Follows the Bluetooth-enable prompt from event 10001: if the user turned Bluetooth on,
        // the flow continues to the permission request; otherwise a toast is shown.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                requestBTPermissions();
            } else {
                Toast.makeText(this, "Vui lòng bật bật Bluetooth để thực hiện đo!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when no account is logged in. Otherwise it uploads the stored token when the
     * account's token is missing or different. If no token is stored yet, it re-checks after a
     * 5-second CountDownTimer (ticks ignored) while numberLoopUpdate is at most 5. The values 0
     * through 5 each schedule one retry, so at most six timers start per onCreate.
     */
    private void checkFCMToken() {
        String tokenFCM = PreferenceUtility.readString(this, "SK24H_FCM_DEVICE_TOKEN", "");
        android.util.Log.e(TAG, "SUCKHOE24H FCMTOKEN: " + tokenFCM);

        UserResponse userResponse = Utils.getAccountLogin(this);
        if (userResponse != null) {
            if (tokenFCM != null && tokenFCM.length() > 0) {

                //Can so sanh device_token tren sever va nguoi than
                if(userResponse.getFCMDeviceToken() == null || !userResponse.getFCMDeviceToken().equals(tokenFCM)){
                    android.util.Log.e(TAG, "checkFCMToken: .....");
                    updateFCMDeviceToken(tokenFCM);
                }
            } else {
                if(tokenFCM == null || tokenFCM.length() == 0){
                    if (numberLoopUpdate <= 5) {
                        numberLoopUpdate++;

                        // Cancelling first keeps at most one retry pending when a tab change calls
                        // this while a timer is still running.
                        if (downTimer != null) {
                            downTimer.cancel();
                        }
                        downTimer = new CountDownTimer(5000, 500) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                checkFCMToken();
                            }
                        };
                        downTimer.start();
                    }
                }
            }
        }
    }

    //update fcm device token
    private void updateFCMDeviceToken(String tokenFCM){
        try{

            // Skipped when the token is empty, there is no network, or an upload is already
            // running.
            if(tokenFCM != null && tokenFCM.length() > 0 && Utils.checkNetworkEnable(this) && waitUpdateToken == false){

                UserResponse userResponse = Utils.getAccountLogin(this);
                userResponse.setFCMDeviceToken(tokenFCM);

                UpdateFCMDeviceTokenTask updateFCMDeviceTokenTask = new UpdateFCMDeviceTokenTask(this, userResponse){

                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        // Raises the flag checked above; taskPostExcute lowers it whatever the
                        // outcome.
                        waitUpdateToken = true;
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<UserResponse> result) {
                        super.taskPostExcute(result);

                        waitUpdateToken = false;
                        // On success, the updated account replaces the cached user JSON under the
                        // same key LoginActivity writes, with its three history fields blanked as
                        // at login.
                        if(result != null && result.getStatus() == 1){
                            userResponse.setMedicineHistory("");
                            userResponse.setDiseasesHistory("");
                            userResponse.setAllergyHistory("");
                            PreferenceUtility.writeString(MainHomeActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", new Gson().toJson(userResponse));

                            android.util.Log.e(TAG, "UpdateFCMDeviceTokenTask: Successfull");
                        }else{
                            android.util.Log.e(TAG, "UpdateFCMDeviceTokenTask: Fail :(");
                        }
                    }
                };
                updateFCMDeviceTokenTask.execute();

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Unregistering from the bus and cancelling the timer stop events and the delayed
     * checkFCMToken from reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        // unregister bus
        eventBus.unregister(this);
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }
}
