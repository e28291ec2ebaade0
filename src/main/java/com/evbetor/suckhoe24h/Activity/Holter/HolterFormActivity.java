/*
 * Hosts one Holter screen at a time in R.id.flView and switches it in response to EventBus
 * messages. TypeView picks the fragment (1 empty form, 2 form with data, 3 detail, 4 finish) and
 * strHolter is the data string handed to it. Both come from intent extras at start and are
 * replaced by later events. The activity also drives Bluetooth setup: on request it asks for the
 * Bluetooth and location permissions, or asks the user to turn Bluetooth on, and posts the outcome
 * as a 1013 event. It is registered on the default EventBus from onCreate until onDestroy.
 */
package com.evbetor.suckhoe24h.Activity.Holter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.Holter.HolterDetailFragment;
import com.evbetor.suckhoe24h.Fragments.Holter.HolterFormFinishFragment;
import com.evbetor.suckhoe24h.Fragments.Holter.HolterFormFragment;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterFormActivity extends AppCompatActivity {
    /**
     * Selects the screen; values 1 to 4 have a fragment, and the default of 1 is the empty form.
     */
    private int TypeView = 1;
    private Holter mHolter;
    private String strHolter = "";
    /**
     * This is the same default instance that EventBus.getDefault() returns elsewhere in this
     * class, so posts made here also reach this activity.
     */
    private EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holter_form);
        // Registering before setupView lets events posted by the first fragment reach this
        // activity.
        eventBus.register(this);

        //Setup action bar
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_action_holter));
        Intent intent = getIntent();
        // Without the extras the defaults stand: type 1 and an empty data string.
        if (intent.hasExtra("HolterFormViewType")){
            TypeView = intent.getIntExtra("HolterFormViewType", 1);
        }
        if (intent.hasExtra("HolterDetail")){
            strHolter = intent.getStringExtra("HolterDetail");
        }
        setupView();
    }

    private void setupView(){
        try{
            // A type outside 1 to 4 matches no case, and the current fragment stays in place.
            switch (TypeView){
                case 1:
                    showFragment(new HolterFormFragment(), TypeView - 1);
                    break;
                case 2:
                    showFragment(new HolterFormFragment(2, strHolter), TypeView - 1);
                    break;
                //Chi tiet Holter
                case 3:
                    showFragment(new HolterDetailFragment(strHolter), TypeView - 1);
                    break;
                case 4:
                    showFragment(new HolterFormFinishFragment(strHolter), TypeView - 1);
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void showFragment(Fragment fragment, int position){
        // The transaction is committed even after state has been saved, so a screen switch that
        // arrives in the background is still shown.
        FragmentTransaction mTransactiont = getSupportFragmentManager().beginTransaction();

        //Replace by new fragmnet
        mTransactiont.replace(R.id.flView, fragment, fragment.getClass().getName());

        mTransactiont.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Event codes: 1009 detail, 1008 form with data, 1010 finish, 1011 fresh form with the data
     * cleared, 1013 with null (or "REQUEST") asks for Bluetooth permissions, and 1014 asks the user to turn
     * Bluetooth on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            try{
                // Each screen-switch case stores the event's data, sets the matching type and
                // rebuilds the view with it.
                if (event.getRequestCode() == 1009){
                    strHolter = event.getData();
                    TypeView = 3;
                    setupView();
                }else if (event.getRequestCode() == 1008){
                    strHolter = event.getData();
                    TypeView = 2;
                    setupView();
                }else if (event.getRequestCode() == 1010){
                    strHolter = event.getData();
                    TypeView = 4;
                    setupView();
                } else if (event.getRequestCode() == 1011){
                    strHolter = "";
                    TypeView = 1;
                    setupView();
                }else if (event.getRequestCode() == 1013){
                    // This activity also posts 1013 with "OK" or "CANCEL" and receives its own
                    // posts. Only a request (HolterFormFragment posts null) asks, so replies do not loop.
                    if (event.getData() == null || event.getData().equals("REQUEST")) {
                        requestBTPermissions();
                    }
                }else if (event.getRequestCode() == 1014){
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Request code 12 is matched in onActivityResult, which moves on to the
                    // permission request if the user turns Bluetooth on.
                    startActivityForResult(enableBtIntent, 12);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void requestBTPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later the four permissions are requested at runtime. On older
                // versions they are granted at install, so success is posted at once.
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        1013);
            } else {
                EventBus.getDefault().post(new MessageEvent(1013, "OK"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 1013: {
                // Success needs every result granted. For example, [GRANTED, DENIED, GRANTED,
                // GRANTED] posts CANCEL, and an empty array (prompt dismissed) also posts CANCEL.
                boolean permission_granted = true;
                try {
                    if (grantResults.length > 0) {
                        for (int i = 0; i < grantResults.length; i++)
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                permission_granted = false;
                                break;
                            }
                    } else {
                        permission_granted = false;
                    }
                    if (permission_granted) {
                        // The reply goes to the default bus; this activity ignores its own 1013
                        // replies, and other subscribers act on them.
                        EventBus.getDefault().post(new MessageEvent(1013, "OK"));
                    } else {
                        EventBus.getDefault().post(new MessageEvent(1013, "CANCEL"));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turning Bluetooth on leads to the permission request, so the order is enable first, then
        // permissions. A refusal only shows a short toast.
        if (requestCode == 12) {
            if(resultCode == RESULT_OK){
                requestBTPermissions();
            }
            else{
                Toast.makeText(this, "Vui lòng bật bật Bluetooth để thực hiện đo!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the superclass call stops events from reaching a destroyed
        // activity.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
