/*
 * Shows the focused account's profile as a vertical list and keeps it refreshed from the server.
 * onCreate loads the locally stored account via Utils.getAccountFocus and hands it to a
 * UserProfileAdapter, and every onResume runs GetProfileTask for that user id, replacing
 * mUserResponse and rebinding the adapter when a response with data arrives. The adapter calls
 * back into onClick with a row type, which opens UpdateProfileItemActivity for types 1 to 11 with
 * the current account. Returning from that screen triggers onResume and so a fresh load.
 * mUserResponse is the state shared by the task callback, the adapter and each edit intent.
 */
package com.evbetor.suckhoe24h;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evbetor.suckhoe24h.Adapters.UserProfileAdapter;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.GetProfileTask;
import com.evbetor.suckhoe24lib.utils.Utils;

public class AccountProfileActivity extends AppCompatActivity implements UserProfileAdapter.UserProfileHandler {



    /**
     * Current account data: it starts as the stored account and is replaced by each server
     * response that carries data, so edits launched from onClick send the latest copy.
     */
    private UserResponse mUserResponse;
    private UserProfileAdapter userProfileAdapter;
    private RecyclerView rvUserProfile;
    /**
     * Made visible when GetProfileTask starts, and hidden when it completes or when there is no
     * network.
     */
    private ProgressBar pbWaiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_profile);
        //hiển thị quay lại và set logo cho nút
        ActionBar actionbar = getSupportActionBar();
        // The up arrow set here arrives as android.R.id.home in onOptionsItemSelected, which turns
        // it into back navigation.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);

        actionbar.setTitle(getString(R.string.nav_account_infor));

        //Lấy thông tin user response
        mUserResponse = Utils.getAccountFocus(this);


        pbWaiting = findViewById(R.id.pbWaiting);
        rvUserProfile = findViewById(R.id.rvUserProfile);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvUserProfile.setLayoutManager(llm);

        DividerItemDecoration myDivider = new DividerItemDecoration(AccountProfileActivity.this, DividerItemDecoration.VERTICAL);
        rvUserProfile.addItemDecoration(myDivider);

        // The adapter starts with the stored account so the list has content before the network
        // call in onResume returns; this activity is passed twice, as context and as the click
        // handler.
        userProfileAdapter = new UserProfileAdapter(this,this ,mUserResponse);
        rvUserProfile.setAdapter(userProfileAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again each time the user comes back, for example from
        // UpdateProfileItemActivity, so saved edits show up without a result callback.
        getProfile();
    }

    /**
     * Pushes the latest mUserResponse into the existing adapter and redraws the whole list; it is
     * only called from the task's completion callback after a response with data.
     */
    private void bindData() {
        try {
            userProfileAdapter.setmUserResponse(mUserResponse);
            userProfileAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getProfile() {
        // Only the user id is set on the request object. Any exception thrown while building or
        // starting the task is caught and printed, leaving the current list unchanged.
        try {
            if(Utils.checkNetworkEnable(this)){
                UserProfile userProfile = new UserProfile();
                userProfile.setUserId(mUserResponse.getUserId());
                new GetProfileTask(this,userProfile){
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        //hiển thị progress bar
                        pbWaiting.setVisibility(View.VISIBLE);

                    }

                    @Override
                    protected void taskPostExcute(APIResponse<UserResponse> result) {
                        super.taskPostExcute(result);
                        //tắt progress bar
                        pbWaiting.setVisibility(View.GONE);

                        // A null result or null data leaves the previous account data on screen;
                        // the progress bar has already been hidden either way.
                        if (result != null && result.getData() != null) {
                            mUserResponse = result.getData();
                            bindData();

                        }

                    }
                }.execute();
            }else{
                // With no network nothing is requested, and the list keeps whatever data it
                // already shows.
                pbWaiting.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home/up item is handled here; any other item falls through to the default
        // handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(UserResponse userResponse, int item_user_type) {
        try {
            // When offline, no edit screen opens and a long toast is shown instead.
            if (Utils.checkNetworkEnable(this)) {
                // Types 1 to 11 all open the same edit screen and differ only in the Type extra;
                // for example, a row reported as type 3 sends Type=3 together with the activity's
                // mUserResponse.
                switch (item_user_type) {
                    case 1:

                        Intent intent1 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent1.putExtra("UserResponse",mUserResponse);
                        intent1.putExtra("Type",1);
                        // A negative request code means onActivityResult is not called for this
                        // launch; the refreshed data arrives through getProfile in onResume
                        // instead.
                        startActivityForResult(intent1, -1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent2.putExtra("UserResponse",mUserResponse);
                        intent2.putExtra("Type",2);
                        startActivityForResult(intent2, -1);
                        break;
                    case 3:
                        Intent intent3 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent3.putExtra("UserResponse",mUserResponse);
                        intent3.putExtra("Type",3);
                        startActivityForResult(intent3, -1);
                        break;
                    case 4:
                        Intent intent4 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent4.putExtra("UserResponse",mUserResponse);
                        intent4.putExtra("Type",4);
                        startActivityForResult(intent4, -1);
                        break;
                    case 5:
                        Intent intent5 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent5.putExtra("UserResponse",mUserResponse);
                        intent5.putExtra("Type",5);
                        startActivityForResult(intent5, -1);
                        break;
                    case 6:
                        Intent intent6 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent6.putExtra("UserResponse",mUserResponse);
                        intent6.putExtra("Type",6);
                        startActivityForResult(intent6, -1);
                        break;
                    case 7:
                        Intent intent7 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent7.putExtra("UserResponse",mUserResponse);
                        intent7.putExtra("Type",7);
                        startActivityForResult(intent7, -1);
                        break;
                    case 8:
                        Intent intent8 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent8.putExtra("UserResponse",mUserResponse);
                        intent8.putExtra("Type",8);
                        startActivityForResult(intent8, -1);
                        break;
                    case 9:
                        Intent intent9 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent9.putExtra("UserResponse",mUserResponse);
                        intent9.putExtra("Type",9);
                        startActivityForResult(intent9, -1);
                        break;
                    case 10:
                        Intent intent10 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent10.putExtra("UserResponse",mUserResponse);
                        intent10.putExtra("Type",10);
                        startActivityForResult(intent10, -1);
                        break;
                    case 11:
                        Intent intent11 = new Intent(AccountProfileActivity.this, UpdateProfileItemActivity.class);
                        intent11.putExtra("UserResponse",mUserResponse);
                        intent11.putExtra("Type",11);
                        startActivityForResult(intent11, -1);
                        break;
                    // Types outside 1 to 11 open nothing and show no message.
                    default:
                        break;
                }
            } else {
                Toast.makeText(this, getString(R.string.update_profile_not_internet), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



}
