/*
 * Shows the logged-in account and its sub-accounts in one list, and lets the user remove a
 * sub-account or switch the app to one of them. Each resume fetches sub-users through
 * GetSubUsersTask and saves them with UserResponseSql; when the device is offline, or the response
 * is null or its status is not 1, the locally stored users are shown instead. bindData always
 * places the logged-in user first. A switch writes the chosen user to preferences and then runs a
 * chain of sync objects that report back to syncComplete, where typeSync selects how each result
 * is handled. The isLoading flag is shared by the fetch and removal tasks and blocks a new request
 * while one is running.
 */
package com.evbetor.suckhoe24h;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.AccountFamilyAdapter;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24h.CustormViews.syncMeasurementResult;
import com.evbetor.suckhoe24h.CustormViews.syncReminder;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserGet;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRemoveSubUser;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.UserResponseSql;
import com.evbetor.suckhoe24lib.tasks.GetSubUsersTask;
import com.evbetor.suckhoe24lib.tasks.RemoveSubUsersTask;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Quản lý tài khoản phụ
 */
public class AccountFamilyActivity extends AppCompatActivity implements AccountFamilyAdapter.AccountFamilyHandler, syncCallBack {

    private RecyclerView rvAccountFamily;
    private AccountFamilyAdapter accountFamilyAdapter;
    private SwipeRefreshLayout srlAccountFamily;
    private Button btnAddSubUser;
    private UserResponse loginUserResponse;
    private ProgressBar pbWaiting;
    /**
     * Set true in the pre-execute step of both tasks. It is cleared by bindData after a fetch and
     * by the removal task's post-execute step.
     */
    private boolean isLoading = false;
    /**
     * Holds the "From" intent extra. Only "Account" makes a tap run the holter check before
     * switching; any other value, including the default empty string, switches at once.
     */
    private String ViewFrom = "";

    /**
     * Stores the account tapped while the typeSync 1 holter check runs, so that syncComplete can
     * switch to it once the check passes.
     */
    private UserResponse clickUserResponse;
    private syncHolter mSyncHolter;
    private syncMeasurementResult mSyncMeasurementResult;
    private syncReminder mSyncReminder;

    //typeSync:
    // 1: kiểm tra holter trước khi đổi tài khoản
    // 2: đồng bộ dữ liệu sau khi đổi tài khoản
    private int typeSync = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_family);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.title_view_account_family));

        Intent intent = getIntent();
        if (intent.hasExtra("From")) {
            ViewFrom = intent.getStringExtra("From");
        }

        mSyncHolter = new syncHolter();
        mSyncHolter.registerCallback(this);
        mSyncMeasurementResult = new syncMeasurementResult();
        mSyncMeasurementResult.registerCallback(this);
        mSyncReminder = new syncReminder();
        mSyncReminder.registerCallback(this);

        loginUserResponse = Utils.getAccountLogin(this);

        btnAddSubUser = (Button) findViewById(R.id.btnAddSubUser);
        pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
        rvAccountFamily = (RecyclerView) findViewById(R.id.rvAccountFamily);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvAccountFamily.setLayoutManager(llm);
        DividerItemDecoration myDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvAccountFamily.addItemDecoration(myDivider);
        accountFamilyAdapter = new AccountFamilyAdapter(this, this);
        rvAccountFamily.setAdapter(accountFamilyAdapter);

        srlAccountFamily = (SwipeRefreshLayout) findViewById(R.id.srlAccountFamily);
        srlAccountFamily.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load only stops the spinner, because the running load
                // ends in bindData and updates the list anyway.
                if (!isLoading) {
                    getDataUserSub();
                } else {
                    srlAccountFamily.setRefreshing(false);
                }
            }
        });

        btnAddSubUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAddSubUser();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Because the list reloads on every resume, returning from AddSubUserActivity shows newly
        // added sub-users.
        getDataUserSub();
    }

    /**
     * Lấy dữ liệu người dùng phụ
     */
    private void getDataUserSub() {
        try {

            if (Utils.checkNetworkEnable(this)) {

                if (!isLoading) {

                    UserGet userGet = new UserGet();
                    userGet.setUserId(loginUserResponse.getUserId());

                    new GetSubUsersTask(this, userGet) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            pbWaiting.setVisibility(View.VISIBLE);
                            isLoading = true;
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<List<UserResponse>> result) {
                            super.taskPostExcute(result);

                            // Status 1 counts as success. The data is written to SQLite before
                            // binding so the offline path can show it later. A null result or any
                            // other status falls back to the stored users.
                            if (result != null && result.getStatus() == 1) {
                                if (result.getData() != null) {
                                    UserResponseSql.saveToSqlite(AccountFamilyActivity.this, result.getData());
                                }
                                // A null data list is allowed here, because bindData turns it into
                                // an empty list.
                                bindData(result.getData());
                            } else {
                                getDataUserSubLocal();
                            }
                        }
                    }.execute();
                }
            } else {
                getDataUserSubLocal();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lấy dữ liệu người phụ trong local
     */
    private void getDataUserSubLocal() {
        try {
            // Any copy of the logged-in user in the stored list is removed by bindData before that
            // user is put back at the top.
            List<UserResponse> list = UserResponseSql.getAllUser(this);
            bindData(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hiển thị danh sách tài khoản
     *
     * @param userResponseList
     */
    private void bindData(List<UserResponse> userResponseList) {
        try {
            // Every load path, online or local, ends here, so this is where the spinner, the
            // progress bar and isLoading are reset.
            srlAccountFamily.setRefreshing(false);
            pbWaiting.setVisibility(View.GONE);
            isLoading = false;

            if (userResponseList == null) userResponseList = new ArrayList<>();
            // Example: the server returns users with ids [5, 7] and the logged-in id is 5. Removal
            // gives [7], and the insert gives [5 (login), 7]. The list passed in is changed in
            // place.
            userResponseList = removeUser(userResponseList, loginUserResponse);
            userResponseList.add(0, loginUserResponse);

            accountFamilyAdapter.setlUserResponses(userResponseList);
            accountFamilyAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loại bỏ phần tử object UserResponse trong list
     *
     * @param userResponseList
     * @param userResponse
     * @return
     */
    private List<UserResponse> removeUser(List<UserResponse> userResponseList, UserResponse userResponse) {
        // Works on the list it is given: the "clone" variable points to the same list, so the
        // caller's list changes and the same reference comes back. Users are matched by getUserId.
        // If an exception occurs, the list is returned as it stands.
        try {

            if (userResponseList != null) {
                List<UserResponse> lstUserResponseClone = userResponseList;

                for (int i = 0; i < lstUserResponseClone.size(); i++) {
                    if (lstUserResponseClone.get(i).getUserId() == userResponse.getUserId()) {
                        lstUserResponseClone.remove(i);
                    }
                }

                return lstUserResponseClone;
            } else {
                return userResponseList;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return userResponseList;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gỡ bỏ người dùng phụ khỏi tài khoản
     *
     * @param userResponse
     */
    private void removeSubUser(final UserResponse userResponse) {
        try {

            // The id must be positive and must not belong to the logged-in user, so the main
            // account can never be removed. Null input does nothing.
            if (userResponse != null && userResponse.getUserId() > 0 && userResponse.getUserId() != loginUserResponse.getUserId()) {
                if (Utils.checkNetworkEnable(this)) {

                    if (!isLoading) {
                        UserRemoveSubUser userRemoveSubUser = new UserRemoveSubUser();
                        userRemoveSubUser.setSubUserId(userResponse.getUserId());
                        userRemoveSubUser.setUserId(loginUserResponse.getUserId());

                        new RemoveSubUsersTask(this, userRemoveSubUser) {
                            @Override
                            protected void taskPreExcute() {
                                super.taskPreExcute();
                                isLoading = true;
                                pbWaiting.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected void taskPostExcute(APIResponse<UserResponse> result) {
                                super.taskPostExcute(result);
                                isLoading = false;
                                pbWaiting.setVisibility(View.GONE);
                                // On success, the removed user is taken out of the adapter's
                                // current list in place instead of reloading from the server. The
                                // toast shows the server's message.
                                if (result != null && result.getStatus() == 1) {
                                    List<UserResponse> list = accountFamilyAdapter.getlUserResponses();
                                    list = removeUser(list, userResponse);
                                    accountFamilyAdapter.setlUserResponses(list);
                                    accountFamilyAdapter.notifyDataSetChanged();
                                    Toast.makeText(AccountFamilyActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(AccountFamilyActivity.this, getString(R.string.not_internet_action), Toast.LENGTH_LONG).show();
                                }
                            }
                        }.execute();
                    }
                } else {
                    // This branch runs when the network is off; no request is sent.
                    Toast.makeText(AccountFamilyActivity.this, getString(R.string.remove_sub_user_fail), Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mở màn hình thêm người dùng phụ
     */
    private void goAddSubUser() {
        Intent intent = new Intent(AccountFamilyActivity.this, AddSubUserActivity.class);
        startActivity(intent);
    }

    /**
     * Xóa tài khoản phụ
     *
     * @param mUserResponse
     */
    private void actionRemoveUserSub(final UserResponse mUserResponse) {
        try {
            // The dialog cannot be dismissed by tapping outside it. Only the positive button calls
            // removeSubUser, and the negative button does nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle(getString(R.string.text_title_warning));
            builder.setMessage(getString(R.string.text_desc_remove_sub_user));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.text_btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removeSubUser(mUserResponse);
                }
            });
            builder.setNegativeButton(getString(R.string.msg_dialog_a_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Chọn tài khoảng để thao tác
     *
     * @param userResponse
     */
    @Override
    public void onClick(UserResponse userResponse) {
        // From "Account", the holter check runs first with typeSync 1, and the tapped user waits
        // in clickUserResponse until syncComplete. From elsewhere, changeUser runs directly and
        // starts the post-switch sync itself.
        if (ViewFrom.equals("Account")) {
            clickUserResponse = userResponse;
            pbWaiting.setVisibility(View.VISIBLE);
            typeSync = 1;
            mSyncHolter.doSomething(this);
        } else {
            changeUser(userResponse);
        }
    }

    @Override
    public void onRemove(UserResponse mUserResponse) {
        actionRemoveUserSub(mUserResponse);
    }

    /**
     * Sự kiện kết quả đồng bộ
     *
     * @param data
     */
    @Override
    public void syncComplete(Object data) {
        try {
            // In the pre-switch check, request code 2002 blocks the switch and shows the warning
            // with its type 2 message. Any other MessageEvent code goes on to changeUser with the
            // stored account.
            if (typeSync == 1) {
                pbWaiting.setVisibility(View.GONE);

                if (data instanceof MessageEvent) {
                    MessageEvent dataComplete = (MessageEvent) data;
                    if (dataComplete.getRequestCode() == 2002) {
                        showAlertExistHolterStopActioOrther(2);
                    } else {
                        changeUser(clickUserResponse);
                    }
                }

            } else if (typeSync == 2) {
                if (data instanceof MessageEvent) {
                    MessageEvent dataComplete = (MessageEvent) data;
                    // After a switch, the codes advance the chain. Codes 2000–2003 start the
                    // measurement-result sync, 2005 starts the reminder sync, and 2004 ends the
                    // flow with a toast and finish(). Any other code leaves the progress bar
                    // showing.
                    switch (dataComplete.getRequestCode()) {
                        case 2000:
                        case 2001:
                        case 2002:
                        case 2003:
                            mSyncMeasurementResult.doSomething(this);
                            break;
                        case 2004:
                            pbWaiting.setVisibility(View.GONE);
                            //Finish view
                            Toast.makeText(this, getString(R.string.text_alert_changeuser_success), Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        case 2005:
                            mSyncReminder.doSomething(this);
                            break;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chuyển sang user khác
     */
    private void changeUser(UserResponse userResponse) {
        try {
            // Choosing the logged-in account writes an empty string to the cached-child preference
            // key. Any other account is written there as Gson JSON. The holter sync then starts
            // with typeSync 2.
            if (loginUserResponse.getUserId() == userResponse.getUserId()) {
                PreferenceUtility.writeString(this, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", "");
            } else {
                String jsonUserResponse = new Gson().toJson(userResponse);
                PreferenceUtility.writeString(this, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", jsonUserResponse);
            }

            pbWaiting.setVisibility(View.VISIBLE);
            typeSync = 2;
            mSyncHolter.doSomething(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hiện cảnh báo holter đang xử lý, không thực hiện thao tác khác
     */
    private void showAlertExistHolterStopActioOrther(int type) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle(getString(R.string.text_title_warning));
            // Type 1 selects a general processing message; any other value selects the change-user
            // message, and 2 is the value passed here.
            if (type == 1) {
                builder.setMessage(getString(R.string.msg_time_process_holter));
            } else {
                builder.setMessage(getString(R.string.msg_time_process_holter_change_user));
            }

            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.btn_dialog_cancel_holter_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
