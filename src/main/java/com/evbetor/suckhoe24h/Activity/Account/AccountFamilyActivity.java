/*
 * Shows the logged-in account and its family sub-accounts in a swipe-refreshable list, lets the
 * user remove a sub-account after confirming, and switches the active profile to a picked account.
 * The sub-account list comes from the server when the network is up and is cached to SQLite. The
 * cache is read back when the network is off, the call fails or the reply is not a success. A
 * shared isLoading flag keeps a fetch and a removal from overlapping. A profile switch stores the
 * choice in preferences and then runs sync helpers whose completions all return through
 * syncComplete, routed by typeSync.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.AccountFamilyAdapter;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24h.CustormViews.syncMeasurementResult;
import com.evbetor.suckhoe24h.CustormViews.syncReminder;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserGet;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRemoveSubUser;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.sqlite.UserResponseSql;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the adapter's handler for row taps and remove requests, and as the single callback that
 * all three sync helpers report completion to.
 */
public class AccountFamilyActivity extends AppCompatActivity implements AccountFamilyAdapter.AccountFamilyHandler, syncCallBack {
    private UserService userService;
    private Button btnAddSubUser;
    private ProgressBar pbWaiting;
    /**
     * Set while a fetch or removal request is in flight. It makes later fetches, refreshes and
     * removals no-ops until the callback clears it.
     */
    private boolean isLoading = false;
    private RecyclerView rvAccountFamily;
    private AccountFamilyAdapter accountFamilyAdapter;
    private SwipeRefreshLayout srlAccountFamily;
    private UserResponse loginUserResponse;
    /**
     * Defaults to an empty string so the equals check in onClick works when the launching intent
     * carries no "From" extra.
     */
    private String ViewFrom = "";
    private syncHolter mSyncHolter;
    private syncMeasurementResult mSyncMeasurementResult;
    private syncReminder mSyncReminder;
    /**
     * Holds the tapped account across the asynchronous pre-switch sync, so syncComplete knows whom
     * to switch to once that sync finishes.
     */
    private UserResponse clickUserResponse;
    /**
     * 1 means the sync was started only as a check before switching; 2 means the switch is under
     * way and completions drive the chain of syncs.
     */
    private int typeSync = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_account_family);
        this.initUI();
    }

    private void initUI() {
        try {
            userService = APIService.getUserService(this);
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle(getString(R.string.title_view_account_family));
            Intent intent = getIntent();
            if (intent.hasExtra("From")) {
                this.ViewFrom = intent.getStringExtra("From");
            }

            // Each helper gets this activity as its callback, so every completion lands in
            // syncComplete, where typeSync decides what it means.
            mSyncHolter = new syncHolter();
            mSyncHolter.registerCallback(this);

            mSyncMeasurementResult = new syncMeasurementResult();
            mSyncMeasurementResult.registerCallback(this);

            mSyncReminder = new syncReminder();
            mSyncReminder.registerCallback(this);

            // The logged-in account is the owner id for every request and is always shown as the
            // first row.
            loginUserResponse = Utils.getAccountLogin(this);

            btnAddSubUser = findViewById(R.id.btnAddSubUser);
            pbWaiting = findViewById(R.id.pbWaiting);
            rvAccountFamily = findViewById(R.id.rvAccountFamily);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(RecyclerView.VERTICAL);
            rvAccountFamily.setLayoutManager(llm);
            DividerItemDecoration myDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            rvAccountFamily.addItemDecoration(myDivider);
            accountFamilyAdapter = new AccountFamilyAdapter(this, this);
            rvAccountFamily.setAdapter(accountFamilyAdapter);
            srlAccountFamily = findViewById(R.id.srlAccountFamily);
            srlAccountFamily.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh during a running request only stops the spinner, because the
                    // running request will bind the list itself when it returns.
                    if (!isLoading) {
                        getDataUserSub();
                    } else {
                        srlAccountFamily.setRefreshing(false);
                    }
                }
            });
            btnAddSubUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goAddSubUser();
                }
            });
        } catch (Exception ex) {
            // A failure anywhere in setup is only logged, so views and services after the failing
            // step can stay unset.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a sub-account added in AddSubUserActivity appear on
        // return.
        getDataUserSub();
    }

    private void getDataUserSub() {
        try {
            if (Utils.checkNetworkEnable(AccountFamilyActivity.this)) {
                if (!isLoading) {
                    UserGet userGet = new UserGet();
                    userGet.setUserId(loginUserResponse.getUserId());
                    // The flag is raised before the call is queued, so a second call made before
                    // the reply is ignored rather than duplicated.
                    isLoading = true;
                    APIRequest<UserGet> m_APIRequest = new APIRequest<>(this);
                    m_APIRequest.setData(userGet);
                    Call<APIResponse<List<UserResponse>>> callback = userService.getSubUsers(m_APIRequest);
                    callback.enqueue(new retrofit2.Callback<APIResponse<List<UserResponse>>>() {
                        @Override
                        public void onResponse(Call<APIResponse<List<UserResponse>>> call, Response<APIResponse<List<UserResponse>>> response) {
                            try {
                                if (response.isSuccessful()) {
                                    APIResponse<List<UserResponse>> result = response.body();
                                    if (result != null && result.getStatus() == 1) {
                                        if (result.getData() != null) {
                                            // Only a non-null list is cached; a null one still
                                            // goes to bindData, which turns it into a list holding
                                            // just the logged-in account.
                                            UserResponseSql.saveToSqlite(AccountFamilyActivity.this, result.getData());
                                        }
                                        bindData(result.getData());
                                    } else {
                                        getDataUserSubLocal();
                                    }
                                } else {
                                    getDataUserSubLocal();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // Runs on every reply path, including a thrown exception, so the
                                // flag and spinner are always reset after a response.
                                isLoading = false;
                                pbWaiting.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse<List<UserResponse>>> call, Throwable t) {
                            isLoading = false;
                            pbWaiting.setVisibility(View.GONE);
                            // A network failure falls back to the cached list, so the screen still
                            // shows the last saved accounts.
                            getDataUserSubLocal();
                        }
                    });
                }
            } else {
                // Offline, no request is made and the cached list is shown directly.
                getDataUserSubLocal();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getDataUserSubLocal() {
        try {
            List<UserResponse> list = UserResponseSql.getAllUser(this);
            bindData(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindData(List<UserResponse> userResponseList) {
        try {
            // Clears both the pull-to-refresh spinner and the progress bar, because bindData is
            // reached from refresh, resume and fallback paths alike.
            srlAccountFamily.setRefreshing(false);
            pbWaiting.setVisibility(View.GONE);
            isLoading = false;
            if (userResponseList == null) {
                userResponseList = new ArrayList<>();
            }
            // Moves the logged-in account to the top. Example: a reply of ids [5, 3, 9] with login
            // id 3 becomes [5, 9] after removal, then [3, 5, 9] after the insert at index 0.
            userResponseList = removeUser(userResponseList, loginUserResponse);
            userResponseList.add(0, loginUserResponse);
            accountFamilyAdapter.setlUserResponses(userResponseList);
            accountFamilyAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops entries whose user id equals the given account's id. It edits the list passed in
     * rather than building a new one, and returns null unchanged.
     */
    private List<UserResponse> removeUser(List<UserResponse> userResponseList, UserResponse userResponse) {
        if (userResponseList != null) {
            List<UserResponse> userResponses = userResponseList;
            try {
                // Removal happens inside the indexed loop, so the list shrinks as matches are
                // taken out.
                for (int i = 0; i < userResponses.size(); i++) {
                    if (userResponses.get(i).getUserId() == userResponse.getUserId()) {
                        userResponses.remove(i);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return userResponses;
        }
        return userResponseList;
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

    private void removeSubUser(final UserResponse userResponse) {
        try {
            // Guards against removing a missing account, one without a positive id, or the
            // logged-in account itself.
            if (userResponse != null && userResponse.getUserId() > 0 && userResponse.getUserId() != loginUserResponse.getUserId()) {
                if (Utils.checkNetworkEnable(this)) {
                    // While another request runs, the tap does nothing and shows no message.
                    if (!isLoading) {
                        isLoading = true;
                        pbWaiting.setVisibility(View.VISIBLE);
                        UserRemoveSubUser userRemoveSubUser = new UserRemoveSubUser();
                        userRemoveSubUser.setSubUserId(userResponse.getUserId());
                        userRemoveSubUser.setUserId(loginUserResponse.getUserId());
                        APIRequest<UserRemoveSubUser> m_APIRequest = new APIRequest<>(this);
                        m_APIRequest.setData(userRemoveSubUser);
                        Call<APIResponse<UserResponse>> callback = userService.removeSubUser(m_APIRequest);
                        callback.enqueue(new retrofit2.Callback<APIResponse<UserResponse>>() {
                            @Override
                            public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        APIResponse<UserResponse> result = response.body();
                                        if (result != null && result.getStatus() == 1) {
                                            // The removed account is taken out of the adapter's
                                            // current list locally, so the screen updates without
                                            // a new fetch.
                                            List<UserResponse> list = accountFamilyAdapter.getlUserResponses();
                                            list = removeUser(list, userResponse);
                                            accountFamilyAdapter.setlUserResponses(list);
                                            accountFamilyAdapter.notifyDataSetChanged();
                                            Toast.makeText(AccountFamilyActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                                        } else {
                                            // A reply that arrives but is not a success shows this
                                            // message; an unsuccessful HTTP response shows nothing
                                            // and only resets the flag in finally.
                                            Toast.makeText(AccountFamilyActivity.this, getString(R.string.not_internet_action), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    isLoading = false;
                                    pbWaiting.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                                // A failed removal call only resets the state, with no message and
                                // no change to the list.
                                isLoading = false;
                                pbWaiting.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // With no network, no request is sent and only the failure message is shown.
                    Toast.makeText(this, getString(R.string.remove_sub_user_fail), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void goAddSubUser() {
        Intent intent = new Intent(this, AddSubUserActivity.class);
        startActivity(intent);
    }

    private void actionRemoveUserSub(UserResponse mUserResponse) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle(getString(R.string.text_title_warning));
            builder.setMessage(getString(R.string.text_desc_remove_sub_user));
            // Not cancelable, so the user must choose OK or cancel; only OK goes on to the removal
            // request.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.text_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeSubUser(mUserResponse);
                }
            });
            builder.setNegativeButton(getString(R.string.msg_dialog_a_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(UserResponse userResponse) {
        // Opened from the account screen, a tap first runs the holter sync as a check, with
        // typeSync 1. From anywhere else the switch starts at once.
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

    @Override
    public void syncComplete(Object data) {
        try {
            // In check mode, code 2002 stops the switch with a warning dialog, and any other code
            // proceeds to changeUser for the stored account. Example: tapping id 7 then a
            // completion with code 2000 calls changeUser for id 7.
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
                    // Chain the syncs: holter -> measurement results -> reminders, then finish
                    switch (dataComplete.getRequestCode()) {
                        case 2000:
                        case 2001:
                        case 2002:
                        case 2003:
                            mSyncMeasurementResult.doSomething(this);
                            break;
                        // Code 2004 ends the chain with a success message and closes the screen,
                        // returning to whatever launched it.
                        case 2004:
                            pbWaiting.setVisibility(View.GONE);
                            Toast.makeText(this, getString(R.string.text_alert_changeuser_success), Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        case 2005:
                            mSyncReminder.doSomething(this);
                            break;
                        // Unlisted codes are ignored, which leaves the progress bar visible.
                        default:
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void changeUser(UserResponse userResponse) {
        try {

            // Choosing the logged-in account stores an empty string under the cache key. Choosing
            // a sub-account stores that account serialized to JSON with Gson.
            if (loginUserResponse.getUserId() == userResponse.getUserId()) {
                PreferenceUtility.writeString(this, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", "");
            } else {
                Gson gson = new Gson();
                String jsonUserResponse = gson.toJson(userResponse);
                PreferenceUtility.writeString(this, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", jsonUserResponse);
            }
            pbWaiting.setVisibility(View.VISIBLE);
            // Setting typeSync to 2 before starting the holter sync makes its completion be read
            // as a step of the switch chain rather than as the pre-switch check.
            typeSync = 2;
            mSyncHolter.doSomething(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showAlertExistHolterStopActioOrther(int type) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle(getString(R.string.text_title_warning));
            // Type 1 picks one warning text and any other value picks the change-user text. Within
            // this activity the method is called only with 2.
            if (type == 1) {
                builder.setMessage(getString(R.string.msg_time_process_holter));
            } else {
                builder.setMessage(getString(R.string.msg_time_process_holter_change_user));
            }
            builder.setCancelable(false);
            // The only button just dismisses the dialog; together with setCancelable(false) this
            // leaves the current profile unchanged.
            builder.setNegativeButton(getString(R.string.btn_dialog_cancel_holter_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }
}
