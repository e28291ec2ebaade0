/*
 * Shows the signed-in account's profile as a list and lets the user open an editor for each item.
 * The cached account from Utils.getAccountFocus fills the adapter in onCreate. Every onResume asks
 * the server for the profile again and rebinds the adapter, so edits made in the child screens
 * appear on return. On first show it may also download dictionaries into SQLite when the
 * application's sector list is empty. Item clicks arrive through the UserProfileHandler callback
 * and start UpdateProfileItemActivity or PopupSelectListActivity, and back or up goes to the home
 * screen only when the screen was opened after registration.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Adapters.UserProfileAdapter;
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
import com.evbetor.suckhoe24lib.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class AccountProfileActivity extends AppCompatActivity implements UserProfileAdapter.UserProfileHandler{

    /**
     * Built in initUI, which onCreate runs before the first onResume calls getProfile, so the
     * service exists by the time a profile request is made.
     */
    private UserService userService;

    private ProgressBar pbWaiting;
    private RecyclerView rvUserProfile;
    private UserProfileAdapter userProfileAdapter;
    /**
     * The profile shown in the list and handed to the edit screens; it starts as the cached
     * account and is replaced by each server reply that carries data.
     */
    private UserResponse mUserResponse;

    /**
     * Value of the "From" extra; it stays empty when the extra is absent, which keeps the default
     * back behaviour.
     */
    private String FromActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_profile);
        initUI();
    }

    /**
     * Everything runs in one try block, so an exception at any step stops the rest of the setup,
     * and the fields it would have set stay null for later methods.
     */
    private void initUI()
    {
        try
        {
            userService = APIService.getUserService(this);
            ActionBar actionbar =getSupportActionBar();
            actionbar .setDisplayHomeAsUpEnabled(true);
            actionbar .setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle("THÔNG TIN CÁ NHÂN");

            Intent intent = getIntent();
            if(intent.hasExtra("From"))
            {
                FromActivity = intent.getStringExtra("From");
            }
            // The adapter is built from this cached account so the list has content before the
            // server replies; getProfile also reads its user id.
            mUserResponse = Utils.getAccountFocus(this);

            pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
            rvUserProfile = (RecyclerView) findViewById(R.id.rvUserProfile);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvUserProfile.setLayoutManager(llm);
            DividerItemDecoration myDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            rvUserProfile.addItemDecoration(myDivider);
            // The activity is passed both as context and as UserProfileHandler, so row clicks come
            // back to onClick below.
            userProfileAdapter = new UserProfileAdapter(this, this, mUserResponse);
            rvUserProfile.setAdapter(userProfileAdapter);
            // Dictionaries are requested only when the application-wide sector list is empty; a
            // non-empty list skips the request entirely.
            if(SucKhoe24Application.getSectors().size() == 0)
            {
                getDictionaries();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    ///+++ get Dictionaries
    private void getDictionaries()
    {
        try {
            // Offline, nothing is fetched and no message is shown.
            if (Utils.checkNetworkEnable(this)) {
                // Starts true so that any failure while reading the cached record below still
                // triggers a download.
                boolean isRefresh = true;
                try
                {
                    SKDictionariesSql skDictionariesSql = SKDictionariesSql.getDictionariesSql(this);
                    // Only the common dictionary record's timestamp can suppress a refresh; no
                    // record or any other record id forces one.
                    if(skDictionariesSql != null && skDictionariesSql.getId() == SKDictionariesSql.ID_COMMON)
                    {
                        // Both times are yyyyMMddHHmmss strings read as numbers, so the difference
                        // follows that digit layout rather than counting seconds: 12:00:00 and
                        // 12:01:30 on the same day differ by 130, not 90.
                        long longMeasureTimeInt = Long.parseLong(DateTimeUtility.getCurrentDateTimeString("yyyyMMddHHmmss"));
                        if((longMeasureTimeInt - skDictionariesSql.getUpdateTimeInt()) < SKDictionariesSql.TIME_MIN_UPDATE)
                        {
                            isRefresh = false;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(isRefresh)
                {
                    GetDictionaries getDictionaries = new GetDictionaries();
                    // The request carries the current time, in dd/MM/yyyy HH:mm:ss form, as its
                    // last update time.
                    getDictionaries.setLastUpdateTime(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy HH:mm:ss"));
                    GetDictionariesTask getDictionariesTask = new GetDictionariesTask(this, getDictionaries) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<Dictionaries> result) {
                            try {
                                // A null result makes this line throw; the exception is caught and
                                // only printed.
                                SKDictionariesSql.saveToSqlite(AccountProfileActivity.this, result.getData());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    getDictionariesTask.execute();
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    ///--- get Dictionaries


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return from a child screen, so each visit reloads the
        // profile from the server.
        getProfile();
    }
    private void bindData()
    {
        try
        {
            // Hands the adapter the newest profile and redraws every row, since any field may have
            // changed.
            userProfileAdapter.setmUserResponse(mUserResponse);
            userProfileAdapter.notifyDataSetChanged();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void getProfile()
    {
        try {
            if (Utils.checkNetworkEnable(this)) {
                UserProfile userProfile = new UserProfile();
                // Uses the id of the profile currently held, which after a reply is the server's
                // copy.
                userProfile.setUserId(mUserResponse.getUserId());
                pbWaiting.setVisibility(View.VISIBLE);
                APIRequest<UserProfile> m_APIRequest = new APIRequest<UserProfile>(this);
                m_APIRequest.setData(userProfile);
                // The call runs asynchronously; Retrofit on Android delivers the callbacks on the
                // main thread, so views and mUserResponse can be touched inside them.
                Call<APIResponse<UserResponse>> callback = userService.profile(m_APIRequest);
                callback.enqueue(new retrofit2.Callback<APIResponse<UserResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                        try {
                            if (response.isSuccessful()) {
                                APIResponse<UserResponse> result = response.body();
                                if (result != null) {
                                    try {
                                        // The current profile is kept when the body or its data is
                                        // null, so an empty reply does not blank the list.
                                        if(result.getData() != null)
                                        {
                                            mUserResponse = result.getData();
                                            bindData();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Hides the spinner for every HTTP response, including error codes and
                            // exceptions thrown while handling the body.
                            pbWaiting.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                        pbWaiting.setVisibility(View.GONE);
                    }
                });
            } else
                pbWaiting.setVisibility(View.GONE);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /// + Back + upActionBar
    @Override
    public void onBackPressed() {
        // When opened right after registration, back starts the home screen in a cleared task
        // instead of returning to the previous screen; otherwise back behaves normally.
        if(FromActivity.equals("RegisterSuccessActivity"))
        {
            openHome();
        }else
            super.onBackPressed();
    }

    private void openHome()
    {
        try
        {
            Intent intent = new Intent(this, MainHomeActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so home
            // becomes the only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The up arrow reuses onBackPressed, so it follows the same registration check.
            case android.R.id.home:{onBackPressed(); return true;}
        }
        return super.onOptionsItemSelected(item);
    }
    /// - Back + upActionBar



    @Override
    public void onClick(UserResponse userResponse, int profile_item_type)
    {
        try {
            // No editor opens offline; the update_profile_not_internet text is shown instead.
            if(Utils.checkNetworkEnable(this))
            {
                // Item type 131 is handled before the switch, and its picker receives the profile
                // as Gson JSON rather than as an object extra.
                if(profile_item_type == 131)
                {
                    // sector selection opens the popup list
                    Intent intent = new Intent(this, PopupSelectListActivity.class);
                    intent.putExtra("UserInfo", new Gson().toJson(mUserResponse));
                    intent.putExtra("From", "SECTOR");
                    // A negative request code means no result comes back to this activity; the
                    // refreshed data arrives through getProfile in onResume instead.
                    startActivityForResult(intent, -1);
                }else {
                    // Types 1 to 11 each open UpdateProfileItemActivity with the current profile
                    // and the type under "Type"; any type not listed does nothing.
                    switch (profile_item_type) {
                        case 1: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 1);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 2: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 2);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 3: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 3);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 4: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 4);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 5: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 5);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 6: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 6);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 7: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 7);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 8: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 8);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 9: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 9);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 10: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 10);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 11: {
                            Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                            intent.putExtra("UserResponse", mUserResponse);
                            intent.putExtra("Type", 11);
                            startActivityForResult(intent, -1);
                        }
                        break;

                        case 12:
                            // Types 12 and 13 open the editor only while the matching seller field
                            // is null or empty; once it is set, a long toast is shown and nothing
                            // opens.
                            if(mUserResponse.getSoftSaler() == null || mUserResponse.getSoftSaler().length() <= 0) {
                                Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                                intent.putExtra("UserResponse", mUserResponse);
                                intent.putExtra("Type", 12);
                                startActivityForResult(intent, -1);
                            }else {
                                Toast.makeText(this, "Đã cài đặt thông tin người cài đặt phần mềm", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 13:
                            if(mUserResponse.getHolterSaler() == null || mUserResponse.getHolterSaler().length() <= 0) {
                                Intent intent = new Intent(this, UpdateProfileItemActivity.class);
                                intent.putExtra("UserResponse", mUserResponse);
                                intent.putExtra("Type", 13);
                                startActivityForResult(intent, -1);
                            }else {
                                Toast.makeText(this, "Đã cài đặt thông tin người bán máy iHolter", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }

            }else
                Toast.makeText(this, getString(R.string.update_profile_not_internet), Toast.LENGTH_LONG).show();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
