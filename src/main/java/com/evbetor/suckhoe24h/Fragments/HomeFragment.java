/*
 * Builds the patient home screen. It reads the focused account, asks the server for that account's
 * profile and home data, or reads cached home data from SQLite when offline, and turns the data
 * into an ordered list of typed rows for HomeAdapter. Taps on the collapsed toolbar buttons and on
 * adapter rows go through two onClick methods, which open other screens or start a holter sync.
 * Holter-gated actions share the typeGetHolter field: a caller sets it, goHolterForm starts the
 * sync, and syncComplete reads it to pick the next screen and then resets it to 1. Call and
 * permission flows run through EventBus events handled in onMessageEvent.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Account.AccountFamilyActivity;
import com.evbetor.suckhoe24h.Activity.Account.PopupSelectCallActivity;
import com.evbetor.suckhoe24h.Activity.Chat.RoomChatActivity;
import com.evbetor.suckhoe24h.Activity.Holter.BeforeHolterFormActivity;
import com.evbetor.suckhoe24h.Activity.Holter.HolterFormActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderNotifyDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemindActivity;
import com.evbetor.suckhoe24h.Activity.Result.BeforeMeasureActivity;
import com.evbetor.suckhoe24h.Activity.Result.MeasureRunActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24h.Activity.Stringee.OutgoingCallActivity;
import com.evbetor.suckhoe24h.Adapters.HomeAdapter;
import com.evbetor.suckhoe24h.Adapters.RowHomeItem;
import com.evbetor.suckhoe24h.Bluetooth.BluetoothConnections;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Services.CommonStringee;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetPatientHomeData;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.PatientHomeData;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.sqlite.PatientHomeDataSql;
import com.evbetor.suckhoe24lib.tasks.GetPatientHomeDataTask;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.stringee.StringeeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for its own views, as the HomeAdapter.HomeHandler that receives row
 * taps, and as the syncCallBack that receives holter sync results.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, HomeAdapter.HomeHandler, syncCallBack {
    /**
     * Takes no arguments because the fragment reads its account through Utils.getAccountFocus
     * rather than from a Bundle.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    private EventBus eventBus = EventBus.getDefault();
    private UserService userService;
    private Context mContext;

    /**
     * Rows last built by bindData. The list is rebuilt only when home data is non-null; otherwise
     * the previous list, possibly null, is handed to the adapter again.
     */
    private List<RowHomeItem> lRowHomeItems;
    /**
     * Home data of the focused account, taken from the server task or, when offline, from
     * PatientHomeDataSql.
     */
    private PatientHomeData mPatientHomeData;
    /**
     * Focused account. It is reloaded from Utils.getAccountFocus in refeshView and onResume, and
     * replaced by the server profile in getProfileUser.
     */
    private UserResponse mUserResponse;
    /**
     * True from the task's pre-execute step until its post-execute step. While it is true,
     * getPatientHomeData starts no second request and only stops the refresh spinner.
     */
    private Boolean waiting = false;
    /**
     * Number parked by callMobile and dialed later by callMobileWaiting; an empty string means
     * there is nothing to dial.
     */
    private String mMobileWaiting = "";
    /**
     * Sync helper created in initUI with this fragment registered as its callback, so each
     * doSomething call ends in syncComplete.
     */
    private syncHolter mSyncHolter;

    private ProgressBar pbWaiting;

    private AppCompatActivity myAppCompatActivity;
    private SwipeRefreshLayout srlHome;
    private NestedScrollView rsvHome;
    private RecyclerView rvHome;
    private HomeAdapter mHomeAdapter;
    private int firstVisibleItem = 0;

    private LinearLayout viewActionMinimine;
    private LinearLayout viewAccountInfoMinimine;

    private TextView tvFirstCharFullname;
    private TextView tvFullname;
    private ImageButton btnMiniMeasure;
    private ImageButton btnMiniHolter;
    private ImageButton btnMiniReminder;
    private ImageButton btnMiniResult;
    private ImageButton iconChangeAccount;
    /**
     * Shared progress dialog: goHolterForm shows it, syncComplete dismisses it, and onResume and
     * goActionMeasure hide it.
     */
    private ProgressDialog pd;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // initUI relies on mContext, which onAttach sets before onCreateView runs in the fragment
        // lifecycle.
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener is wired once the view exists; refeshView then loads the account,
        // the profile and the home data.
        initScroll();
        refeshView();
        // Type 1 marks the startup sync: on this pass syncComplete acts only on request code 2003,
        // opening the holter form in view type 4.
        typeGetHolter = 1;
        goHolterForm();
    }

    /**
     * Looks up the views, wires the click listeners and the adapter, and registers with EventBus
     * and the holter sync helper. Everything sits in one try block, so an exception part way
     * through leaves the later fields null and only prints a stack trace.
     */
    private void initUI(View view) {
        try {
            userService = APIService.getUserService(mContext);
            eventBus.register(this);
            pd = new ProgressDialog(mContext);
            mSyncHolter = new syncHolter();
            mSyncHolter.registerCallback(this);
            pbWaiting = view.findViewById(R.id.pbWaiting);
            rvHome = view.findViewById(R.id.rvHome);
            srlHome = view.findViewById(R.id.srlHome);
            rsvHome = view.findViewById(R.id.rsvHome);

            viewActionMinimine = view.findViewById(R.id.viewActionMinimine);
            viewAccountInfoMinimine = view.findViewById(R.id.viewAccountInfoMinimine);

            tvFirstCharFullname = view.findViewById(R.id.tvFirstCharFullname);
            tvFullname = view.findViewById(R.id.tvFullname);

            btnMiniMeasure = view.findViewById(R.id.btnMiniMeasure);
            btnMiniHolter = view.findViewById(R.id.btnMiniHolter);
            btnMiniReminder = view.findViewById(R.id.btnMiniReminder);
            btnMiniResult = view.findViewById(R.id.btnMiniResult);

            iconChangeAccount = view.findViewById(R.id.iconChangeAccount);

            btnMiniMeasure.setOnClickListener(this);
            btnMiniHolter.setOnClickListener(this);
            btnMiniReminder.setOnClickListener(this);
            btnMiniResult.setOnClickListener(this);

            iconChangeAccount.setOnClickListener(this);

            LinearLayoutManager llm = new LinearLayoutManager(mContext);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvHome.setLayoutManager(llm);
            // The adapter gets this fragment as its handler, so row taps come back through
            // onClick(OnClickType, Object).
            mHomeAdapter = new HomeAdapter(mContext, myAppCompatActivity, this);
            rvHome.setAdapter(mHomeAdapter);

            // Pull-to-refresh repeats the full load. getPatientHomeData turns the spinner off on
            // every path, including when a load is already running.
            srlHome.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refeshView();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows or hides the compact account bar and the compact action bar as the scroll view moves,
     * based on oldScrollY, the previous position in pixels. For example, at 500 the account bar is
     * visible and the action bar is gone, at 1300 both are visible, and below 280 both are gone.
     */
    private void initScroll() {
        try {
            rsvHome.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (oldScrollY >= 280) {
                        // Visibility is changed only when it differs, so repeated scroll events do
                        // not reapply the same state.
                        if (viewAccountInfoMinimine.getVisibility() != View.VISIBLE)
                            viewAccountInfoMinimine.setVisibility(View.VISIBLE);
                    } else {
                        if (viewAccountInfoMinimine.getVisibility() != View.GONE)
                            viewAccountInfoMinimine.setVisibility(View.GONE);
                    }

                    if (oldScrollY >= 1200) {
                        if (viewActionMinimine.getVisibility() != View.VISIBLE)
                            viewActionMinimine.setVisibility(View.VISIBLE);
                    } else {
                        if (viewActionMinimine.getVisibility() != View.GONE)
                            viewActionMinimine.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The focused account is read first because both requests use its user id; the two requests
     * then run independently of each other.
     */
    private void refeshView() {
        mUserResponse = Utils.getAccountFocus(mContext);
        getProfileUser();
        getPatientHomeData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is stored both as a Context and as an AppCompatActivity; the cast throws
        // ClassCastException if the host activity is not an AppCompatActivity.
        mContext = context;
        myAppCompatActivity = (AppCompatActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the account the adapter last displayed with the currently focused one. A
        // different user id, for example after switching family accounts, triggers a full reload.
        UserResponse showUserResponse = mHomeAdapter.getmUserResponse();
        mUserResponse = Utils.getAccountFocus(mContext);
        if (showUserResponse.getUserId() != mUserResponse.getUserId()) {
            refeshView();
        }
        // Hides the holter progress dialog in case it was still up when another screen was opened.
        if (pd != null) {
            if (pd.isShowing())
                pd.hide();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus before destruction so that events stop reaching this fragment.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Loads the home rows for the focused account. Online, it runs a GetPatientHomeDataTask unless
     * one is already in flight. Offline, it reads the copy cached by an earlier successful load
     * and binds it at once. Every path, including the catch block, clears the refresh spinner.
     */
    private void getPatientHomeData() {
        try {
            if (Utils.checkNetworkEnable(mContext)) {
                if (!waiting) {
                    GetPatientHomeData getPatientHomeData = new GetPatientHomeData();
                    getPatientHomeData.setPatientUserId(mUserResponse.getUserId());
                    // Captured so the callback can tell whether the focused account changed while
                    // the request was running.
                    final int requestUserId = mUserResponse.getUserId();
                    GetPatientHomeDataTask task = new GetPatientHomeDataTask(mContext, getPatientHomeData) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            waiting = true;
                            pbWaiting.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<PatientHomeData> result) {
                            super.taskPostExcute(result);
                            srlHome.setRefreshing(false);
                            // Cleared before the account check so that the re-request below is not
                            // blocked by the in-flight guard.
                            waiting = false;
                            pbWaiting.setVisibility(View.GONE);
                            // The focused account changed while loading; reload for the new one.
                            if (mUserResponse != null && requestUserId != mUserResponse.getUserId()) {
                                getPatientHomeData();
                                return;
                            }
                            if (result != null) {
                                try {
                                    if (result.getData() != null) {
                                        mPatientHomeData = result.getData();

                                        // The call center number is saved only when non-empty, so
                                        // a missing value keeps the last stored number for the
                                        // hotline call in onMessageEvent.
                                        if (mPatientHomeData.getCallCenterNumber() != null && mPatientHomeData.getCallCenterNumber().length() > 0) {
                                            PreferenceUtility.writeString(mContext, "KEY_CALLCENTER_NUMBER", mPatientHomeData.getCallCenterNumber());
                                        }

                                        // Cached per user id; this is the copy that the offline
                                        // branch reads back.
                                        PatientHomeDataSql.insert(mPatientHomeData, mUserResponse.getUserId(), mContext);
                                        bindData();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    };
                    // The in-flight flag is set inside the task's pre-execute step, not here.
                    task.execute();
                } else {
                    // A load is already running and will bind its own result, so only the
                    // pull-to-refresh spinner is stopped.
                    srlHome.setRefreshing(false);
                }
            } else {
                // May be null when nothing was cached for this user; bindData then keeps the
                // previous rows.
                mPatientHomeData = PatientHomeDataSql.getByUserId(mContext, mUserResponse.getUserId());
                bindData();
                pbWaiting.setVisibility(View.GONE);
                srlHome.setRefreshing(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            pbWaiting.setVisibility(View.GONE);
            srlHome.setRefreshing(false);
        }
    }

    /**
     * Fills in the header name and builds rows in a fixed order: top rows, measurement results,
     * notifications, reminders and holters. A section gets a type 6 row carrying the section name
     * when the server counter exceeds the number of items sent. For example, 12 results counted
     * with 5 sent gives a type 4 row, five type 5 rows and one type 6 row carrying
     * MeasurementResultStore.
     */
    private void bindData() {
        try {
            // The fallback name and the '#' initial are kept when the account or its full name is
            // missing or empty.
            String strFullname = "Người dùng mới";
            String strFirstFullname = "#";
            if (mUserResponse != null && mUserResponse.getFullname() != null && mUserResponse.getFullname().length() > 0) {
                strFullname = mUserResponse.getFullname();
                strFirstFullname = Utils.getFirstCharFullnam(strFullname);
            }
            tvFirstCharFullname.setText(strFirstFullname);
            tvFullname.setText(strFullname);
            if (mPatientHomeData != null) {
                lRowHomeItems = new ArrayList<>();
                lRowHomeItems.add(new RowHomeItem(1, "", null));
                lRowHomeItems.add(new RowHomeItem(2, "", null));

                MeasurementResultStore lastMeasurementResultStore = null;
                if (mPatientHomeData.getMeasurementResults() != null && mPatientHomeData.getMeasurementResults().size() > 0) {
                    // Row 3 gets the first result in the list, or null when there are none, so
                    // that row is always added.
                    lastMeasurementResultStore = mPatientHomeData.getMeasurementResults().get(0);
                }

                lRowHomeItems.add(new RowHomeItem(3, "", lastMeasurementResultStore));

                if (mPatientHomeData.getMeasurementResults() != null && mPatientHomeData.getMeasurementResults().size() > 0) {
                    lRowHomeItems.add(new RowHomeItem(4, "", null));
                    for (int i = 0; i < mPatientHomeData.getMeasurementResults().size(); i++) {
                        lRowHomeItems.add(new RowHomeItem(5, "", mPatientHomeData.getMeasurementResults().get(i)));
                    }
                    if (mPatientHomeData.getMeasurementResultsCounter() > mPatientHomeData.getMeasurementResults().size()) {
                        lRowHomeItems.add(new RowHomeItem(6, "", "MeasurementResultStore"));
                    }
                }

                if (mPatientHomeData.getNotifications() != null && mPatientHomeData.getNotifications().size() > 0) {
                    // With notifications present, the title row has empty data. Without them, the
                    // title row carries a fixed text as its data and no item rows follow.
                    lRowHomeItems.add(new RowHomeItem(7, mContext.getResources().getString(R.string.text_notify_home_title), ""));
                    for (int i = 0; i < mPatientHomeData.getNotifications().size(); i++) {
                        lRowHomeItems.add(new RowHomeItem(8, "Notification", mPatientHomeData.getNotifications().get(i)));
                    }
                    if (mPatientHomeData.getNotificationsCounter() > mPatientHomeData.getNotifications().size()) {
                        lRowHomeItems.add(new RowHomeItem(6, "", "Notification"));
                    }
                } else {
                    lRowHomeItems.add(new RowHomeItem(7, mContext.getResources().getString(R.string.text_notify_home_title), "Chưa có thông báo!"));
                }

                // The reminder title row is always added. An empty list adds a type 9 row carrying
                // Remider, the string the AddItem branch of onClick matches.
                lRowHomeItems.add(new RowHomeItem(7, mContext.getResources().getString(R.string.text_reminder_home), ""));
                if (mPatientHomeData.getRemiders() != null && mPatientHomeData.getRemiders().size() > 0) {
                    for (int i = 0; i < mPatientHomeData.getRemiders().size(); i++) {
                        lRowHomeItems.add(new RowHomeItem(8, "Remider", mPatientHomeData.getRemiders().get(i)));
                    }
                    if (mPatientHomeData.getRemidersCounter() > mPatientHomeData.getRemiders().size()) {
                        lRowHomeItems.add(new RowHomeItem(6, "", "Remider"));
                    }
                } else {
                    lRowHomeItems.add(new RowHomeItem(9, mContext.getResources().getString(R.string.text_holter_home_null), "Remider"));
                }

                // In the holter section only holters with status 1 become rows; when none qualify,
                // a type 9 row carrying Holter is added instead.
                lRowHomeItems.add(new RowHomeItem(7, mContext.getResources().getString(R.string.text_holter_home), ""));
                if (mPatientHomeData.getHolters() != null && mPatientHomeData.getHolters().size() > 0) {
                    int countHolterRun=0;
                    for (int i = 0; i < mPatientHomeData.getHolters().size(); i++) {
                        // only running holters are listed
                        if(mPatientHomeData.getHolters().get(i).getHolterStatusId()==1) {
                            countHolterRun++;
                            lRowHomeItems.add(new RowHomeItem(8, "Holter", mPatientHomeData.getHolters().get(i)));
                        }
                    }
                    if(countHolterRun<=0){
                        lRowHomeItems.add(new RowHomeItem(9, mContext.getResources().getString(R.string.text_holter_home_null), "Holter"));
                    }else {
                        // The counter is compared with the full size of the holter list, not with
                        // the number of status-1 rows added.
                        if (mPatientHomeData.getHoltersCounter() > mPatientHomeData.getHolters().size()) {
                            lRowHomeItems.add(new RowHomeItem(6, "", "Holter"));
                        }
                    }
                } else {
                    lRowHomeItems.add(new RowHomeItem(9, mContext.getResources().getString(R.string.text_holter_home_null), "Holter"));
                }
            }

            // The account is set on the adapter so that onResume can later compare it with the
            // focused account.
            mHomeAdapter.setmUserResponse(mUserResponse);
            mHomeAdapter.setlRowHomeItems(lRowHomeItems);
            mHomeAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Kinds of tap that the adapter passes to onClick(OnClickType, Object). The payload depends on
     * the kind, for example a MeasurementResultStore for ResultItem or a section-name String for
     * More.
     */
    public enum OnClickType {
        ChangeUser, Measure, Holter, Reminder, ResultMain, CallDoctor, ChatDoctor, ResultItem, More, NotificationItem, ReminderItem, AddItem, HolterItem;
    }

    /**
     * Handles the collapsed toolbar buttons. Change account, measure and holter set typeGetHolter
     * to 4, 3 and 2 before calling goHolterForm, so they proceed only after the holter sync
     * reports back; reminders and results open directly.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.iconChangeAccount:
                    typeGetHolter = 4;
                    goHolterForm();
                    break;
                case R.id.btnMiniMeasure:
                    typeGetHolter = 3;
                    goHolterForm();
                    break;
                case R.id.btnMiniHolter:
                    typeGetHolter = 2;
                    goHolterForm();
                    break;
                case R.id.btnMiniReminder:
                    Intent intent = new Intent(mContext, RemindActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btnMiniResult:
                    goViewResultAndHolter(0);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fetches the profile of the focused account when its id is positive and the network is on. A
     * response with status 1 and data replaces mUserResponse and is saved as JSON under one of two
     * preference keys. Failures and other statuses leave everything unchanged.
     */
    private void getProfileUser() {
        try {
            if (mUserResponse != null) {
                if (mUserResponse.getUserId() > 0 && Utils.checkNetworkEnable(mContext)) {
                    UserProfile userProfile = new UserProfile();
                    userProfile.setUserId(mUserResponse.getUserId());
                    APIRequest<UserProfile> m_APIRequest = new APIRequest<>(mContext);
                    m_APIRequest.setData(userProfile);
                    Call<APIResponse<UserResponse>> callback = userService.profile(m_APIRequest);
                    callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                        @Override
                        public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                            try {
                                if (response.isSuccessful()) {
                                    APIResponse<UserResponse> result = response.body();
                                    if (result != null) {
                                        try {
                                            if (result.getStatus() == 1 && result.getData() != null) {
                                                UserResponse userResponse = result.getData();
                                                mUserResponse = userResponse;
                                                // The stored parent id picks the key: a matching id
                                                // is written as the focused-user cache, and any
                                                // other id as the child cache.
                                                int user_Id = PreferenceUtility.readInteger(mContext, "SK24H_PATIENT_PARENT_ID", 0);
                                                if (userResponse.getUserId() > 0) {
                                                    // The three history fields are blanked on the object
                                                    // itself, which is also the new mUserResponse,
                                                    // before it is serialized.
                                                    userResponse.setDiseasesHistory("");
                                                    userResponse.setAllergyHistory("");
                                                    userResponse.setMedicineHistory("");
                                                    String jsonUserResponse = new Gson().toJson(userResponse);
                                                    if (user_Id == userResponse.getUserId()) {
                                                        PreferenceUtility.writeString(mContext, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", jsonUserResponse);
                                                    } else {
                                                        PreferenceUtility.writeString(mContext, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", jsonUserResponse);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {

                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles bus events on the main thread by request code. Codes 1016 and 1022 dial the doctor
     * or the parked number, and 1017 and 1023 show a permission message. Code 1000 continues or
     * stops the measure flow depending on its OK or CANCEL data, and 1030 carries the action
     * chosen in the call popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getRequestCode() == 1000) {
            if (event.getData().equals("OK")) {
                showFirstMessageMeasure();
            } else if (event.getData().equals("CANCEL")) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.text_alert_not_permission_bluetooth_location), Toast.LENGTH_SHORT).show();
            }
        } else if (event.getRequestCode() == 1016) {
            callDoctor();
        } else if (event.getRequestCode() == 1017) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.text_msg_not_permisstion), Toast.LENGTH_LONG).show();
        } else if (event.getRequestCode() == 1022) {
            callMobileWaiting();
        } else if (event.getRequestCode() == 1023) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.text_msg_not_permisstion), Toast.LENGTH_LONG).show();
        } else if (event.getRequestCode() == 1030) {
            String action = event.getData();
            if (action.equals("CALLHOTLINE")) {
                // Hotline calls need API 23 or later; older devices only get a toast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Toast.makeText(mContext, getString(R.string.not_call_action), Toast.LENGTH_SHORT).show();
                } else {
                    String mobile_hostline = mContext.getResources().getString(R.string.mobile_hotline);
                    // The call center number stored by getPatientHomeData replaces the built-in
                    // hotline string when it is non-empty.
                    String callcenterNumber = PreferenceUtility.readString(mContext, "KEY_CALLCENTER_NUMBER", "");
                    if (callcenterNumber.length() > 0) {
                        // Normalizes the stored number to +84 form by dropping a leading 0, 84 or
                        // +84. So 0123 and 84123 both become +84123, and +84123 fails the first
                        // two tests and also ends as +84123.
                        if (callcenterNumber.startsWith("0")) {
                            callcenterNumber = callcenterNumber.substring(1);
                        } else if (callcenterNumber.startsWith("84")) {
                            callcenterNumber = callcenterNumber.substring(2);
                        } else if (callcenterNumber.startsWith("+84")) {
                            callcenterNumber = callcenterNumber.substring(3);
                        }
                        mobile_hostline = "+84" + callcenterNumber;
                    }
                    // Nothing is dialed here; callMobile only parks the number and posts an event.
                    callMobile(mobile_hostline);
                }
            } else if (action.equals("CALLDOCTOR")) {
                callStringeeDoctor();
            }
        }
    }

    /**
     * Routes adapter row taps by OnClickType. Cases that depend on the payload first check its
     * type with instanceof, so a mismatched payload does nothing.
     */
    @Override
    public void onClick(OnClickType clickType, Object data) {
        try {
            switch (clickType) {
                case ChangeUser:
                    typeGetHolter = 4;
                    goHolterForm();
                    break;
                case Measure:
                    typeGetHolter = 3;
                    goHolterForm();
                    break;
                case Holter:
                    typeGetHolter = 2;
                    goHolterForm();
                    break;
                case Reminder:
                    Intent intent = new Intent(mContext, RemindActivity.class);
                    startActivity(intent);
                    break;
                case ResultMain:
                    goViewResultAndHolter(0);
                    break;
                case CallDoctor:
                    showBoxCall();
                    break;
                case ChatDoctor:
                    // Chat needs a contact doctor with a positive user id. Otherwise the call
                    // popup opens with an explanation and request code 1030, the code whose
                    // follow-up onMessageEvent handles.
                    if (mUserResponse != null && mUserResponse.getContactDoctor() != null && mUserResponse.getContactDoctor().getUserId() > 0) {
                        Intent intentRoomChat = new Intent(mContext, RoomChatActivity.class);
                        intentRoomChat.putExtra("MyDoctor", new Gson().toJson(mUserResponse.getContactDoctor()));
                        intentRoomChat.putExtra("From", "ResultActivity");
                        myAppCompatActivity.startActivity(intentRoomChat);
                    } else {
                        String message = "<b>Quý khách chưa có quyền chat với bác sĩ.</b> ";
                        message = message + "Quý khách vui lòng liên hệ tổng đài để được hỗ trợ.";
                        Intent mIntent = new Intent(mContext, PopupSelectCallActivity.class);
                        mIntent.putExtra("PARAM_TITLE_DIA", getString(R.string.title_box_call_bac_si_cs));
                        mIntent.putExtra("PARAM_DESC_DIA", message);
                        mIntent.putExtra("From", 10);
                        myAppCompatActivity.startActivityForResult(mIntent, 1030);
                    }
                    break;
                case ResultItem:
                    if (data instanceof MeasurementResultStore) {
                        String result = new Gson().toJson(data);
                        Intent intent1 = new Intent(mContext, ResultDetailActivity.class);
                        intent1.putExtra("MeasureResult", result);
                        intent1.putExtra("From", "ResultActivity");
                        // CLEAR_TOP closes activities above an existing ResultDetailActivity in
                        // the task instead of stacking another copy.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myAppCompatActivity.startActivity(intent1);
                    }
                    break;
                case More:
                    if (data instanceof String) {
                        String rowData = (String) data;
                        // The strings matched here are the section names that bindData stores in
                        // type 6 rows. Notification posts event 1018 instead of opening a screen.
                        if (rowData.equals("Notification")) {
                            eventBus.post(new MessageEvent(1018, ""));
                        } else if (rowData.equals("Remider")) {
                            Intent intent1 = new Intent(mContext, RemindActivity.class);
                            myAppCompatActivity.startActivity(intent1);
                        } else if (rowData.equals("Holter")) {
                            goViewResultAndHolter(1);
                        } else if (rowData.equals("MeasurementResultStore")) {
                            goViewResultAndHolter(0);
                        }
                    }
                    break;
                case NotificationItem:
                    if (data instanceof Notification) {
                        Notification notification = (Notification) data;
                        // Only notifications with a positive user notification id are opened; type
                        // ids 2, 5 and 6 each open a different screen.
                        if (notification != null && notification.getUserNotificationId() > 0) {
                            if (notification.getNotificationTypeId() == 2) {
                                Intent intent1 = new Intent(mContext, ResultDetailActivity.class);
                                intent1.putExtra("MeasureResultId", notification.getObjectId());
                                intent1.putExtra("From", "NotificationActivity");
                                intent1.putExtra("UserIdResultView", notification.getSubjectId());
                                // The notification id is passed on only when the status is not 5.
                                if (notification.getNotificationStatusId() != 5) {
                                    intent1.putExtra("UserNotificationId", notification.getUserNotificationId());
                                }
                                myAppCompatActivity.startActivity(intent1);
                            } else if (notification.getNotificationTypeId() == 5) {
                                Intent intent1 = new Intent(mContext, RemiderDetailActivity.class);
                                intent1.putExtra("ShowFrom", "NotifyActivity");
                                intent1.putExtra("RemiderId", notification.getObjectId());
                                intent1.putExtra("NotifyObj", notification);
                                myAppCompatActivity.startActivity(intent1);
                            } else if (notification.getNotificationTypeId() == 6) {
                                Intent intent1 = new Intent(mContext, RemindActivity.class);
                                myAppCompatActivity.startActivity(intent1);
                            }

                            // Type ids 7, 8 and 9 open the reminder notification detail with the
                            // reminder id and the notification object.
                            if (notification.getNotificationTypeId() == 7
                                    || notification.getNotificationTypeId() == 8
                                    || notification.getNotificationTypeId() == 9) {

                                String notifyCate = notification.getNotificationCategory();
                                if (notifyCate == null || notifyCate.isEmpty()) {
                                    switch (notification.getNotificationTypeId()) {
                                        case 7:
                                            notifyCate = mContext.getResources().getString(R.string.title_notify_remider_loss);
                                            break;
                                        case 8:
                                            notifyCate = mContext.getResources().getString(R.string.title_notify_remider_perform);
                                            break;
                                        case 9:
                                            notifyCate = mContext.getResources().getString(R.string.title_notify_remider_perform_after_alert);
                                            break;
                                    }
                                }

                                Intent intent1 = new Intent(mContext, RemiderNotifyDetailActivity.class);
                                intent1.putExtra("ShowFrom", "NotifyActivity");
                                intent1.putExtra("RemiderId", notification.getObjectId());
                                intent1.putExtra("NotifyObj", notification);
                                myAppCompatActivity.startActivity(intent1);

                            }

                        }
                    }
                    break;
                case ReminderItem:
                    if (data instanceof Remider) {
                        Remider remider = (Remider) data;
                        Intent intent1 = new Intent(mContext, RemiderDetailActivity.class);
                        intent1.putExtra("ShowFrom", "RemindActivity");
                        intent1.putExtra("Remider", remider);
                        startActivity(intent1);
                    }
                    break;
                case HolterItem:
                    if (data instanceof Holter) {
                        Holter holter = (Holter) data;
                        // Holter rows open the form in view type 3 with the holter serialized to
                        // JSON.
                        Intent mIntent = new Intent(mContext, HolterFormActivity.class);
                        mIntent.putExtra("HolterFormViewType", 3);
                        mIntent.putExtra("HolterDetail", new Gson().toJson(holter));
                        myAppCompatActivity.startActivity(mIntent);
                    }
                    break;
                case AddItem:
                    if (data instanceof String) {
                        String rowData = (String) data;
                        // These payloads match the type 9 rows built by bindData. Remider opens
                        // the reminder list, and Holter starts the holter sync the same way the
                        // toolbar holter button does.
                        if (rowData.equals("Remider")) {
                            Intent intent1 = new Intent(mContext, RemindActivity.class);
                            myAppCompatActivity.startActivity(intent1);

                        } else if (rowData.equals("Holter")) {
                            typeGetHolter = 2;
                            goHolterForm();
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the call-choice popup with request code 1030. The doctor JSON is attached only when a
     * contact doctor with a positive id exists, and From is passed as the int 3.
     */
    private void showBoxCall() {
        try {
            Intent intent1 = new Intent(mContext, PopupSelectCallActivity.class);
            intent1.putExtra("PARAM_TITLE_DIA", getString(R.string.title_box_call_bac_si_cs));
            intent1.putExtra("PARAM_DESC_DIA", getString(R.string.desc_box_call_bac_si_cs));
            if (mUserResponse != null && mUserResponse.getContactDoctor() != null && mUserResponse.getContactDoctor().getUserId() > 0) {
                intent1.putExtra("MyDoctor", new Gson().toJson(mUserResponse.getContactDoctor()));
            }
            intent1.putExtra("From", 3);
            myAppCompatActivity.startActivityForResult(intent1, 1030);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts an outgoing voice call to the contact doctor when the shared client is connected.
     * When it is not connected, it asks CommonStringee to connect and reports the message, and no
     * call starts on this tap.
     */
    private void callStringeeDoctor() {
        try {
            if (CommonStringee.mStringeeClient != null && CommonStringee.mStringeeClient.isConnected()) {
                if (mUserResponse != null && mUserResponse.getContactDoctor() != null && mUserResponse.getContactDoctor().getUserId() > 0) {
                    Intent intent = new Intent(mContext, OutgoingCallActivity.class);
                    intent.putExtra("from", CommonStringee.mStringeeClient.getUserId());
                    // The id and the name are concatenated with an empty string so they travel as
                    // String extras; a null name becomes the text null.
                    intent.putExtra("to", mUserResponse.getContactDoctor().getUserId() + "");
                    intent.putExtra("name", mUserResponse.getContactDoctor().getFullname() + "");
                    intent.putExtra("is_video_call", false);
                    myAppCompatActivity.startActivity(intent);
                }
            } else {
                CommonStringee.connect(mContext);
                StringeeUtils.reportMessage(mContext, "Stringee session not connected");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only records the number and posts event 1021; the dialing happens in callMobileWaiting once
     * event 1022 arrives.
     */
    private void callMobile(String mobile) {
        try {
            mMobileWaiting = mobile;
            eventBus.post(new MessageEvent(1021, ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void callMobileWaiting() {
        // No number has been parked when this is empty, so nothing is dialed.
        if (!mMobileWaiting.isEmpty()) {
            String uri = "tel:" + mMobileWaiting;
            // ACTION_CALL places the call directly rather than opening the dialer, and Android
            // requires the CALL_PHONE permission for it.
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        }
    }

    private void callDoctor() {
        // Dials the contact doctor's mobile number; without a contact doctor, a toast is shown
        // instead.
        if (mUserResponse != null && mUserResponse.getContactDoctor() != null && mUserResponse.getContactDoctor().getUserId() > 0) {
            String uri = "tel:" + mUserResponse.getContactDoctor().getMobile();
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.text_msg_not_info_doctor_chat), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the progress dialog left from the holter sync, then proceeds with measuring when
     * BluetoothConnections.blueTooth() returns true. Otherwise it posts event 10001 with null data
     * and stops.
     */
    private void goActionMeasure() {
        try {
            if (pd.isShowing())
                pd.hide();
            if (BluetoothConnections.blueTooth()) {
                showFirstMessageMeasure();
            } else {
                eventBus.post(new MessageEvent(10001, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On API 26 and above this goes straight to goStartMeasure. Below that, the first measure
     * shows a non-cancelable warning whose only button stores 1 under KEY_CACHE_FIRST_MEASURE, so
     * later calls skip the dialog.
     */
    private void showFirstMessageMeasure() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                goStartMeasure();
            } else {
                int first_ms = PreferenceUtility.readInteger(mContext, "KEY_CACHE_FIRST_MEASURE", 0);
                if (first_ms <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
                    builder.setTitle(getString(R.string.text_title_warning));
                    builder.setMessage(getString(R.string.msg_first_measure_android_7));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.btn_next), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PreferenceUtility.writeInteger(mContext, "KEY_CACHE_FIRST_MEASURE", 1);
                            goStartMeasure();
                        }
                    });
                    builder.show();
                } else {
                    goStartMeasure();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void goStartMeasure() {
        // A stored value of 0, which is also the default, opens the pre-measure screen; any other
        // value opens the measure screen directly.
        int showBeforeView = PreferenceUtility.readInteger(mContext, "SK24H_PATIENT_ALERT_BEFORE_MEASURE", 0);
        if (showBeforeView == 0) {
            Intent intent = new Intent(mContext, BeforeMeasureActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, MeasureRunActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Pending action for the holter sync, as set by the callers: 1 startup, 2 holter, 3 measure, 4
     * change account. It must be set before goHolterForm, and syncComplete resets it to 1 after
     * handling a MessageEvent result.
     */
    int typeGetHolter = 1;

    /**
     * Shows the progress dialog and then starts the sync; the result comes back through
     * syncComplete.
     */
    private void goHolterForm() {
        try {
            pd.setMessage(getString(R.string.result_loading));
            pd.show();

            mSyncHolter.doSomething(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by the sync helper with its result. The dialog is dismissed first, then a
     * MessageEvent result is handled by request code according to typeGetHolter; code 2003 opens
     * the holter form in view type 4 for every pending action. Data of any other type leaves
     * typeGetHolter unchanged.
     */
    @Override
    public void syncComplete(Object data) {
        try {
            if (pd != null)
                pd.dismiss();
            if (data instanceof MessageEvent) {
                MessageEvent dataComplete = (MessageEvent) data;
                switch (typeGetHolter) {
                    case 3: // measure
                        // Codes 2000 and 2001 let the measure proceed, while 2002 blocks it and
                        // shows alert variant 1.
                        if (dataComplete.getRequestCode() == 2000
                                || dataComplete.getRequestCode() == 2001) {
                            goActionMeasure();
                        } else if (dataComplete.getRequestCode() == 2002) {
                            showAlertExistHolterStopActioOrther(1);
                        } else if (dataComplete.getRequestCode() == 2003) {
                            goHolterFormView(4, dataComplete.getData());
                        }
                        break;
                    case 4: // change account
                        // Same split as the measure branch, but proceeding opens the family
                        // account screen and blocking shows alert variant 2.
                        if (dataComplete.getRequestCode() == 2000
                                || dataComplete.getRequestCode() == 2001) {
                            Intent intent = new Intent(mContext, AccountFamilyActivity.class);
                            intent.putExtra("From", "HomeActivity");
                            startActivity(intent);
                        } else if (dataComplete.getRequestCode() == 2002) {
                            showAlertExistHolterStopActioOrther(2);
                        } else if (dataComplete.getRequestCode() == 2003) {
                            goHolterFormView(4, dataComplete.getData());
                        }
                        break;
                    case 1:
                        if (dataComplete.getRequestCode() == 2003) {
                            goHolterFormView(4, dataComplete.getData());
                        }
                        break;
                    default: // holter
                        // Reached for 2 and any other value. Code 2000 leads to the pre-creation
                        // screen, and 2001 and 2002 open the holter form in view type 3 with the
                        // returned data.
                        if (dataComplete.getRequestCode() == 2000) {
                            goBeforeCreateHolter();
                        } else if (dataComplete.getRequestCode() == 2001) {
                            goHolterFormView(3, dataComplete.getData());
                        } else if (dataComplete.getRequestCode() == 2002) {
                            goHolterFormView(3, dataComplete.getData());
                        } else if (dataComplete.getRequestCode() == 2003) {
                            goHolterFormView(4, dataComplete.getData());
                        }
                        break;
                }
                // Resetting means a later sync started without setting the field, such as the
                // startup one, is treated as type 1.
                typeGetHolter = 1; // reset
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void goBeforeCreateHolter() {
        try {
            Intent mIntent = new Intent(mContext, BeforeHolterFormActivity.class);
            myAppCompatActivity.startActivity(mIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void goHolterFormView(int type, String strHolter) {
        try {
            Intent mIntent = new Intent(mContext, HolterFormActivity.class);
            mIntent.putExtra("HolterFormViewType", type);
            // The holter JSON extra is attached only when the string is non-null and not blank.
            if (strHolter != null && strHolter.trim().length() > 0)
                mIntent.putExtra("HolterDetail", strHolter);
            myAppCompatActivity.startActivity(mIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void goViewResultAndHolter(int tab) {
        try {
            // The tab extra selects the ResultActivity tab: callers pass 0 for results and 1 for
            // holters.
            Intent intent = new Intent(mContext, ResultActivity.class);
            intent.putExtra("SelectTabResultHolter", tab);
            myAppCompatActivity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //type=1: MeasureRun;  2: change account
    private void showAlertExistHolterStopActioOrther(int type) {
        try {
            // Shows a non-cancelable warning with a single close button; any type other than 1
            // gets the change-user message.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
            builder.setTitle(getString(R.string.text_title_warning));
            if (type == 1)
                builder.setMessage(getString(R.string.msg_time_process_holter));
            else
                builder.setMessage(getString(R.string.msg_time_process_holter_change_user));
            builder.setCancelable(false);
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
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }
}
