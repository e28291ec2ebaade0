/*
 * Runs a two-step sub-account flow in one fragment container: a mobile-entry step and a verify
 * step. The starting step comes from the "AddSubUserViewType" extra, default 1. An EventBus
 * message with code 1012 moves the flow to step 2 and carries the server reply, whose user and
 * four-character code go to the verify fragment. The activity stays registered on the default
 * EventBus from onCreate to onDestroy.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.AddSubUserMobileFragment;
import com.evbetor.suckhoe24h.Fragments.AddSubUserVerifyMobileFragment;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddSubUserActivity extends AppCompatActivity {

    /**
     * Current step: 1 enters a mobile number, 2 verifies it; any other value shows no fragment.
     */
    private int TypeView = 1;
    private EventBus eventBus=EventBus.getDefault();
    /**
     * User and code taken from the 1012 event; they stay null and empty if step 2 is opened
     * directly from the intent.
     */
    private UserResponse vUserResponse;
    private String OTP = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_user);
        ActionBar actionbar =getSupportActionBar();
        actionbar .setDisplayHomeAsUpEnabled(true);
        actionbar .setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle("THÊM TÀI KHOẢN");
        eventBus.register(this);
        Intent intent = getIntent();
        if(intent.hasExtra("AddSubUserViewType"))
        {
            TypeView = intent.getIntExtra("AddSubUserViewType", 1);
        }
        setupView();
    }

    private void setupView()
    {
        try
        {
            switch (TypeView)
            {
                // input mobile
                case 1:{
                    showFragment(new AddSubUserMobileFragment(), 1 - 1);
                }break;

                // verify mobile
                case 2:
                {
                    showFragment(new AddSubUserVerifyMobileFragment(vUserResponse, OTP), 2 - 1);
                }break;
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void showFragment(Fragment newFm, int position)
    {
        FragmentTransaction mTransactiont = getSupportFragmentManager().beginTransaction();
        // Replace swaps out whatever step fragment is in flView, tagged with its class name.
        mTransactiont.replace(R.id.flView, newFm, newFm.getClass().getName());
        mTransactiont.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        try {
            // Only code 1012 is handled here; other events, including the 1027 message posted
            // below, are ignored by this activity.
            if(event == null || event.getRequestCode() != 1012)
                return;
            TypeView = 2;
            if(event.getData() != null) {
                String strData = event.getData();
                Gson gson = new Gson();
                APIResponse<UserResponse> result = gson.fromJson(strData, new TypeToken<APIResponse<UserResponse>>() {
                }.getType());
                vUserResponse = result.getData();
                String responseMessage = result.getMessage();
                OTP = "";
                // The message is taken as the code only when it is exactly four characters long;
                // otherwise an empty code is passed on.
                if(responseMessage != null && responseMessage.length() == 4)
                {
                    OTP = responseMessage;
                }
                vUserResponse = result.getData();
            }
            // Runs even when the event has no data, showing step 2 with the values kept from
            // earlier.
            setupView();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A successful result for request 1027 is posted again on EventBus with the
            // PARAM_ACTION_DIA string, or an empty string when that extra is absent, for other
            // subscribers.
            if (requestCode == 1027 && resultCode== Activity.RESULT_OK) {
                String action = "";
                if(data.hasExtra("PARAM_ACTION_DIA"))
                    action = data.getStringExtra("PARAM_ACTION_DIA");
                EventBus.getDefault().post(new MessageEvent(1027, action));
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction keeps EventBus from delivering events to a destroyed
        // screen.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:{onBackPressed(); return true;}
        }
        return super.onOptionsItemSelected(item);
    }
}
