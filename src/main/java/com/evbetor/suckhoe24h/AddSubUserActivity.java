/*
 * Runs a two-step add-sub-user flow in one container, showing either the mobile-entry fragment or
 * the verification fragment depending on TypeView. The flow starts at step 1 unless the
 * "AddSubUserViewType" extra says otherwise. An EventBus MessageEvent with request code 1012 moves
 * it to step 2. That event's JSON data is parsed as APIResponse<UserResponse>, and the user and
 * OTP taken from it are passed to the verification fragment. The activity listens on the default
 * bus from onCreate until onDestroy.
 */
package com.evbetor.suckhoe24h;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.AddSubUserMobileFragment;
import com.evbetor.suckhoe24h.Fragments.AddSubUserVerifyMobileFragment;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Type;

public class AddSubUserActivity extends AppCompatActivity {
    private int TypeView = 1; // 1: Edit-moble, 2 Varify
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Both stay null and "" until a 1012 event fills them. If the activity opens directly at step
     * 2, the verification fragment gets those empty values.
     */
    private UserResponse vUserResponse;
    private String OTP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_user);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_btn_add_sub_user));
        eventBus.register(this);
        Intent intent = getIntent();
        if (intent.hasExtra("AddSubUserViewType")) {
            TypeView = intent.getIntExtra("AddSubUserViewType", 1);
        }
        setupView();
    }


    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Picks the fragment for the current TypeView. Values other than 1 and 2 leave the container
     * as it is.
     */
    private void setupView() {
        try {
            switch (TypeView) {
                case 1:// Edit-Mobile
                    showFragment(new AddSubUserMobileFragment(), TypeView - 1);
                    break;
                case 2://// Varify
                    showFragment(new AddSubUserVerifyMobileFragment(vUserResponse, OTP), TypeView - 1);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in flView, tagging the fragment with its class name. The position
     * argument is not read.
     */
    public void showFragment(Fragment fragment, int position) {
        FragmentTransaction mTransactiont = getSupportFragmentManager().beginTransaction();
        mTransactiont.replace(R.id.flView, fragment, fragment.getClass().getName());
        mTransactiont.commit();
    }

    // This method will be called when a MessageEvent is posted (on the main thread)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        try {
            // Any 1012 event switches to step 2, even without data. In that case the stored user
            // and OTP keep their earlier values.
            if (event != null && event.getRequestCode() == 1012) {
                TypeView = 2;
                if (event.getData() != null) {
                    String strData = event.getData();
                    Type vType = new TypeToken<APIResponse<UserResponse>>() {
                    }.getType();
                    APIResponse<UserResponse> result = (APIResponse) new Gson().fromJson(strData, vType);
                    UserResponse data = result.getData();
                    String responseMessage = result.getMessage();
                    String otp = "";
                    // The message is taken as the OTP only if it is exactly four characters long.
                    // For example, "1234" becomes the OTP, while "OK" or null leaves it "".
                    if (responseMessage != null && responseMessage.length() == 4) {
                        otp = responseMessage;
                    }
                    OTP = otp;
                    vUserResponse = result.getData();
                }

                setupView();
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
