/*
 * Shows one blood-pressure measurement, saves it when it is a fresh reading, and offers to call or
 * chat with the viewed user's main doctor. The "From" intent extra picks where the reading comes
 * from: raw numbers from a new measurement, a JSON copy passed in, or an id that is loaded from
 * the server, falling back to SQLite. bindViewResult classifies and draws the reading. When the
 * network is up it posts event 1037 on the EventBus. When it is down it saves directly. The
 * subscriber saves the reading only on event 1036. A second path fetches the viewed user's profile
 * so a family member's name and main doctor can be shown and used.
 */
package com.evbetor.suckhoe24h.Activity.Result;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Chat.RoomChatActivity;
import com.evbetor.suckhoe24h.Activity.Common.SplashActivity;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Receivers.NotificationUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMeasurementResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.PressureResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.sqlite.PatientHomeDataSql;
import com.evbetor.suckhoe24lib.sqlite.UserResponseSql;
import com.evbetor.suckhoe24lib.tasks.AddMeasurementResultTask;
import com.evbetor.suckhoe24lib.tasks.ChangeNotificationStatus2ReadedTask;
import com.evbetor.suckhoe24lib.tasks.GetMeasurementResultTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself on the default EventBus in initUI and unregisters in onDestroy, and acts as the
 * click listener for both doctor buttons.
 */
public class ResultDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in initUI and shown only while a result is fetched by id. bindViewResult hides
     * it, so every path that ends in binding also clears the spinner.
     */
    private ProgressDialog pd;

    /**
     * fUserResponse is the focused account read in initUI, and most branches depend on it being
     * non-null. viewUserResponse is the owner of the shown result; it stays null until
     * getUserServer or getUserLocal fills it.
     */
    private UserResponse loginUserResponse, fUserResponse, viewUserResponse;
    /**
     * The reading currently on screen. It is replaced wholesale by server copies, and
     * bindViewResult also sets its classification, Holter ids and auto-measure flag.
     */
    private MeasurementResultStore viewMeasurementResultStore;
    /**
     * Source tag read from the "From" extra. bindViewResult compares it with "MeasurementService"
     * on every pass, not only in onCreate.
     */
    private String viewFrom = "";

    // Define Object
    private UserService userService;


    // View
    private TextView nameUserFamily, tvMeasureTime, tvBPSystolic, tvBPDiastolic, tvPulseRate, tvPressureResultName, tvPressureResultContent;
    private LinearLayout viewActionDoctor;
    private Button btnCallDoctor, btnChatDoctor;

    private ImageView low_img,
            ideal_img,
            normal_img,
            high_img,
            slightly_highl_img,
            very_high_img, iconReport;

    // private variable
    private Boolean saveData = false, saveDataLocal = false;
    /**
     * Ids taken from notification extras. A value of 0 means absent, and each consumer checks for
     * a value above 0 before using it.
     */
    private int mMeasureResultId = 0, mUserIdResultView = 0, mUserNotificationId = 0;
    /**
     * The shared default bus, so events posted here also reach any other registered subscriber in
     * the app.
     */
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Builds the screen, then picks the data source by the "From" extra. After the switch it binds
     * whatever reading is loaded, resolves the viewed user and marks any notification read, in
     * that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_action_result).toUpperCase());

        // Must run before the intent is read, because it loads fUserResponse and the views that
        // every branch below uses.
        initUI();

        try {
            Intent intent = getIntent();
            viewFrom = intent.getStringExtra("From");
            // The measurement cases build a new record to be saved. ResultActivity shows a
            // passed-in copy. The notification cases load by id. Any other tag turns saving off.
            switch (viewFrom) {
                case "MeasureRunActivity":
                case "MeasurementService":
                    int BPHighResult = intent.getIntExtra("BPHighResult", 0);
                    int BPLowResult = intent.getIntExtra("BPLowResult", 0);
                    int HPulseResult = intent.getIntExtra("HPulseResult", 0);
                    String DeviceName = intent.getStringExtra("BPDeviceName");
                    // A zero in any of the three readings rejects the whole measurement: an error
                    // toast is shown, the screen finishes, and the return skips binding and
                    // saving.
                    if (BPHighResult == 0 || BPLowResult == 0 || HPulseResult == 0) {
                        Toast.makeText(this, "Đã xảy ra lỗi ghi nhận dữ liệu, bạn hãy thực hiện lại!", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // The measure time is the moment this screen opens, not when the device took
                    // the reading. Both the measuring and the patient user are the focused
                    // account.
                    viewMeasurementResultStore = new MeasurementResultStore();
                    viewMeasurementResultStore.setMeasureTime(DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy HH:mm:ss"));
                    viewMeasurementResultStore.setBPSystolic(BPHighResult);
                    viewMeasurementResultStore.setBPDiastolic(BPLowResult);
                    viewMeasurementResultStore.setPulseRate(HPulseResult);
                    viewMeasurementResultStore.setBPDeviceId(DeviceName);
                    viewMeasurementResultStore.setDeviceModel(Build.MODEL);
                    viewMeasurementResultStore.setUserMeasureId(fUserResponse.getUserId());
                    viewMeasurementResultStore.setUserPatientId(fUserResponse.getUserId());

                    // Both flags start true for a fresh reading, and false when the screen is
                    // recreated after it was saved. MeasurementService then clears saveDataLocal,
                    // so the offline branch of addMeasurementResult stores nothing for it.
                    saveDataLocal = saveData = savedInstanceState == null;
                    // Points the profile lookup at the focused account. When that account already
                    // has a main doctor, getUserServer makes no network call.
                    mUserIdResultView = fUserResponse.getUserId();

                    // Readings from the background service are not written locally here. They get
                    // Holter ids in bindViewResult and may trigger the end-of-session
                    // notification.
                    if(viewFrom.equals("MeasurementService")){
                        saveDataLocal = false;
                        // Check kết thúc phiên đo
                        holterCheckMeasureFinish();
                    }
                    break;

                case "ResultActivity":

                    // An empty JSON string leaves viewMeasurementResultStore null. bindViewResult
                    // then draws nothing, and its later steps throw and are caught inside that
                    // method.
                    if (intent.hasExtra("MeasureResult")) {
                        String jsonResult = intent.getStringExtra("MeasureResult");
                        if (jsonResult.length() > 0) {
                            viewMeasurementResultStore = new Gson().fromJson(jsonResult, MeasurementResultStore.class);
                        }
                    }
                    // No save flags are set here, so they stay false and a result opened from the
                    // list is never saved again.
                    mUserIdResultView = fUserResponse.getUserId();

                    break;

                case "NotificationActivity":
                case "Notification":

                    // Each extra is read only if present, so a missing id stays 0. getResultServer
                    // then shows a not-found toast and finishes.
                    if (intent.hasExtra("MeasureResultId"))
                        mMeasureResultId = intent.getIntExtra("MeasureResultId", 0);

                    if (intent.hasExtra("UserIdResultView"))
                        mUserIdResultView = intent.getIntExtra("UserIdResultView", 0);

                    if (intent.hasExtra("UserNotificationId"))
                        mUserNotificationId = intent.getIntExtra("UserNotificationId", 0);

                    // Loads asynchronously. The bindViewResult call just below runs before the
                    // answer arrives, and the task calls bindViewResult again once data is in.
                    getResultServer(mMeasureResultId);

                    break;

                default:
                    // Turns off the network save for an unknown source. saveDataLocal is already
                    // false from its declaration.
                    saveData = false;
                    break;
            }

            // Binding comes first so the reading shows at once. The profile lookup and the
            // read-status call run after it and do not depend on its outcome.
            bindViewResult();
            getUserServer(mUserIdResultView);
            changeStatus2Readed();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Check kết thúc phiên đo
    private void holterCheckMeasureFinish(){
        // Reads the focused account's first active Holter session. If the current time falls
        // inside that session's night window (start inclusive, finish exclusive), nothing is
        // shown. Otherwise a fixed-id notification tells the user the measurement is done.
        try {

            UserResponse mUserResponse =  Utils.getAccountFocus(ResultDetailActivity.this);
            List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(ResultDetailActivity.this, mUserResponse.getUserId());

            // With no active session nothing happens. An empty list and a null list are treated
            // the same.
            if(holterListLocal != null && holterListLocal.size() > 0){

                Holter mHolter = holterListLocal.get(0);
                boolean isNight = false;

                // Both bounds are parsed with the same pattern the measure time is written in. A
                // parse failure throws and is caught below, so no notification is shown.
                Date nightStartTime = DateTimeUtility.stringToDate(mHolter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");
                Date nightFinishTime = DateTimeUtility.stringToDate(mHolter.getNightFinishTime(), "dd/MM/yyyy HH:mm:ss");

                Calendar tmp_Calendar = Calendar.getInstance();

                // Example: night 22:00 to 06:00 the next day, now 23:30. Now is at or after start
                // and before finish, so the method returns. At exactly 06:00 it is no longer
                // before finish, and the notification is shown.
                if(tmp_Calendar.getTime().compareTo(nightStartTime) >= 0 && tmp_Calendar.getTime().compareTo(nightFinishTime) < 0){
                  return;
                }

                // Tapping the notification restarts the app from the splash screen in a fresh
                // task, clearing whatever task stack exists.
                Intent resultIntent = new Intent(ResultDetailActivity.this, SplashActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                NotificationUtils notificationUtils = new NotificationUtils(ResultDetailActivity.this);
                // The fixed id 90591 means repeated calls replace one notification rather than
                // stacking new ones.
                notificationUtils.showNotificationMessage(90591, "Sức khỏe 24h", "Đã đo xong, mời Quý Khách tắt máy đi!", resultIntent, (isNight ? 3:6), "");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    // Get information user
    private void getUserServer(int UserId) {

        // Calls the server only for a real id that is either another user or the focused account
        // without a main doctor. Otherwise it reuses fUserResponse and does not call
        // bindInforUserFamily. Example: viewing your own reading when your account has a doctor
        // takes the else branch with no request.
        if (UserId > 0 && (UserId != fUserResponse.getUserId() || fUserResponse.getMainDoctor() == null)) {
            if (Utils.checkNetworkEnable(this)) {

                UserProfile userProfile = new UserProfile();
                userProfile.setUserId(UserId);

                APIRequest<UserProfile> m_APIRequest = new APIRequest<>(this);
                m_APIRequest.setData(userProfile);

                Call<APIResponse<UserResponse>> callback = userService.profile(m_APIRequest);

                callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {

                        try {

                            // An HTTP error response does nothing, so viewUserResponse keeps its
                            // previous value.
                            if (response.isSuccessful()) {
                                APIResponse<UserResponse> result = response.body();
                                if (result != null && result.getData() != null) {
                                    viewUserResponse = result.getData();
                                    bindInforUserFamily();
                                } else {
                                    // A successful reply with an empty body falls back to the
                                    // locally stored user.
                                    getUserLocal(UserId);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed call is ignored. viewUserResponse keeps its old value, which starts
                    // as null, so the doctor buttons then show the no-doctor toast.
                    @Override
                    public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {

                    }
                });
            } else {
                // With the network off, only the SQLite copy is used.
                getUserLocal(UserId);
            }
        } else
            viewUserResponse = fUserResponse;
    }

    /**
     * An id of 0 or less leaves viewUserResponse unchanged before binding. A lookup that returns
     * null hides the name.
     */
    private void getUserLocal(int UserId) {
        if (UserId > 0)
            viewUserResponse = UserResponseSql.getUser(this, UserId);
        bindInforUserFamily();
    }

    /**
     * Shows the name line only when the result belongs to someone other than the focused account.
     * For your own reading, or when no user is known, the line is hidden.
     */
    private void bindInforUserFamily() {

        if (viewUserResponse != null) {

            if (viewUserResponse.getUserId() != fUserResponse.getUserId()) {

                // The fallback name is used when the full name is null or empty.
                String fullname = "Người dùng mới";
                if (viewUserResponse.getFullname() != null && viewUserResponse.getFullname().length() > 0)
                    fullname = viewUserResponse.getFullname();
                nameUserFamily.setText(getString(R.string.first_name_user_mrs) + " " + fullname);
                nameUserFamily.setVisibility(View.VISIBLE);
            } else
                nameUserFamily.setVisibility(View.GONE);

        } else
            nameUserFamily.setVisibility(View.GONE);

    }


    /**
     * Saves only when saving was enabled in onCreate and all three readings are non-zero. Online,
     * manual readings go to the server, and auto readings are not uploaded from here. Offline, the
     * reading is written locally only when saveDataLocal is set.
     */
    private void addMeasurementResult(MeasurementResultStore measurementResultStore) {
        try {

            if (measurementResultStore != null && saveData && measurementResultStore.getBPSystolic() != 0 && measurementResultStore.getBPDiastolic() != 0 && measurementResultStore.getPulseRate() != 0) {
                if (Utils.checkNetworkEnable(ResultDetailActivity.this)) {

                    // isAutoMeasure is set by bindViewResult, which must run before this. Service
                    // readings carry 1, so the whole online branch skips them.
                    if(measurementResultStore.getIsAutoMeasure() != 1){

                        new AddMeasurementResultTask(this, measurementResultStore) {
                            @Override
                            protected void taskPreExcute() {
                                super.taskPreExcute();
                            }

                            @Override
                            protected void taskPostExcute(APIResponse<MeasurementResultStore> result) {
                                super.taskPostExcute(result);
                                // Only a status of 1 with data counts as success. The server copy
                                // then replaces the on-screen reading and is written to SQLite.
                                if (result != null && result.getStatus() == 1 && result.getData() != null) {
                                    viewMeasurementResultStore = result.getData();
                                    saveMeasureResultStoreNewToSqlite(result.getData());

                                }

                                // Runs after success or failure. After a success,
                                // viewMeasurementResultStore is already the server copy, so with
                                // saveDataLocal set that copy is inserted a second time.
                                if (saveDataLocal)
                                    saveMeasureResultStoreNewToSqlite(viewMeasurementResultStore);
                            }
                        }.execute();

                    }


                } else {
                    // The offline write uses the argument as passed, which has no server-assigned
                    // fields.
                    if (saveDataLocal)
                        saveMeasureResultStoreNewToSqlite(measurementResultStore);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-positive id ends the screen with a not-found toast. Otherwise the server copy is
     * preferred, and SQLite is used when the server returns nothing or the network is off.
     */
    private void getResultServer(int MeasurementResultId) {
        if (MeasurementResultId > 0) {
            if (Utils.checkNetworkEnable(this)) {

                GetMeasurementResult getMeasurementResult = new GetMeasurementResult();
                getMeasurementResult.setMeasurementResultId(MeasurementResultId);

                // The progress dialog is shown as the task starts. Errors while showing it are
                // swallowed so the request still runs.
                new GetMeasurementResultTask(this, getMeasurementResult) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        try {
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<MeasurementResultStore> result) {
                        super.taskPostExcute(result);
                        // Any reply without data, whatever its status, falls back to the local
                        // copy of the same id.
                        if (result != null && result.getData() != null) {
                            viewMeasurementResultStore = result.getData();

                            bindViewResult();

                        } else
                            getResultLocal(MeasurementResultId);

                    }
                }.execute();

            } else
                getResultLocal(MeasurementResultId);
        } else {
            // Reached for notifications that carried no MeasureResultId.
            Toast.makeText(this, getString(R.string.not_find_data), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }


    /**
     * Finishes the screen with a not-found toast when the id is not positive or no usable local
     * row exists.
     */
    private void getResultLocal(int MeasurementResultId) {
        try {

            if (MeasurementResultId > 0) {
                viewMeasurementResultStore = MeasurementResultStoreSql.getMeasurementResultFromSqlite(this, MeasurementResultId);
                // A row counts as usable only with a positive diastolic value. A missing row and a
                // zero reading are both rejected.
                if(viewMeasurementResultStore != null && viewMeasurementResultStore.getBPDiastolic() > 0)
                    bindViewResult();
                else{
                    Toast.makeText(this, getString(R.string.not_find_data), Toast.LENGTH_LONG).show();
                    this.finish();
                }

            } else {
                Toast.makeText(this, getString(R.string.not_find_data), Toast.LENGTH_LONG).show();
                this.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rows with a systolic value of 0 or less are skipped. Otherwise the reading is inserted and
     * also set as the patient's latest home measurement, always in that order.
     */
    private void saveMeasureResultStoreNewToSqlite(MeasurementResultStore measurementResultStore) {
        try {
            if (measurementResultStore != null && measurementResultStore.getBPSystolic() > 0) {
                // Save data new
                MeasurementResultStoreSql.insert(measurementResultStore, this);
                // Update Measurement Home
                PatientHomeDataSql.updateLastMeasurementResult(measurementResultStore, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the current reading and fills in its classification. It then marks the record as auto
     * or manual, and either hands off saving through the bus (online) or saves directly (offline).
     * The whole method runs inside one try, so an exception skips all later steps.
     */
    private void bindViewResult() {
        try {

            String resultName = "", resultContent = "";
            // hide, not dismiss, keeps the dialog object for reuse.
            if (pd != null && pd.isShowing())
                pd.hide();


            if (viewMeasurementResultStore != null) {

                // Looks the classification up by the stored id in the app-wide list.
                PressureResult pressureResult = Utils.getPressureResultById(SucKhoe24Application.getPressureResults(), viewMeasurementResultStore.getPressureResultId());

                // Only when the record has no PressureResult object and the id lookup failed does
                // it classify from systolic and diastolic values.
                if(viewMeasurementResultStore.getPressureResult() == null){

                    if(pressureResult == null)
                        pressureResult = Utils.getPressureResultByData(SucKhoe24Application.getPressureResults(), viewMeasurementResultStore.getBPSystolic(), viewMeasurementResultStore.getBPDiastolic(), 1);

                    if(pressureResult != null)
                        viewMeasurementResultStore.setPressureResultId(pressureResult.getPressureResultId());
                }

                // Whatever classification is found, its id is written back, so a later save
                // carries the category that was shown.
                if (pressureResult != null) {

                    viewMeasurementResultStore.setPressureResultId(pressureResult.getPressureResultId());

                    showPositionHeart(pressureResult.getPressureResultId());
                    resultName = pressureResult.getPressureResultTitle();
                    resultContent = pressureResult.getPressureResultContent();
                    // parseColor throws on a malformed color string. The catch then skips all the
                    // text binding below.
                    int displayColor = Color.parseColor(pressureResult.getDisplayColor());
                    tvBPSystolic.setTextColor(displayColor);
                    tvBPDiastolic.setTextColor(displayColor);
                    tvPulseRate.setTextColor(displayColor);
                    tvPressureResultName.setTextColor(displayColor);
                }

                // Bind data
                tvMeasureTime.setText("Thời gian đo: " + viewMeasurementResultStore.getMeasureTime());
                tvBPSystolic.setText("" + viewMeasurementResultStore.getBPSystolic());
                tvBPDiastolic.setText("" + viewMeasurementResultStore.getBPDiastolic());
                tvPulseRate.setText("" + viewMeasurementResultStore.getPulseRate());
                tvPressureResultName.setText(resultName);
                tvPressureResultContent.setText(resultContent);

            }

            // Holter ids come from the first active session of the focused account. With no
            // session the ids are left as they were, but the record is still flagged as
            // auto-measured.
            if(viewFrom.equals("MeasurementService")){

                List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(ResultDetailActivity.this, fUserResponse.getUserId());
                if(holterListLocal != null && holterListLocal.size() > 0) {
                    Holter mHolter = holterListLocal.get(0);
                    viewMeasurementResultStore.setHolterId(mHolter.getHolterId());
                    viewMeasurementResultStore.setHolterClientId(mHolter.getClientId());

                }

                viewMeasurementResultStore.setIsAutoMeasure(1);

            }else
                viewMeasurementResultStore.setIsAutoMeasure(0);


            // Online, saving waits for event 1036 in onMessageEvent, since this screen acts only
            // on that code. Offline, addMeasurementResult runs at once, and its offline branch
            // writes only when saveDataLocal is set.
            if (Utils.checkNetworkEnable(this))
                eventBus.post(new MessageEvent(1037, ""));
             else
                 addMeasurementResult(viewMeasurementResultStore);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything here must finish before onCreate reads the intent. An exception leaves the later
     * views and fUserResponse null, which the branches in onCreate then trip over.
     */
    private void initUI() {
        try {

            // Paired with unregister in onDestroy. Registering twice on the same bus would throw,
            // so this must run once per instance.
            eventBus.register(this);

            userService = APIService.getUserService(ResultDetailActivity.this);

            pd = new ProgressDialog(ResultDetailActivity.this);

            // Two accounts are read: the logged-in one and the focused one. Only the focused one
            // drives the behavior in this class.
            loginUserResponse = Utils.getAccountLogin(this);
            fUserResponse = Utils.getAccountFocus(this);

            nameUserFamily = findViewById(R.id.nameUserFamily);
            tvMeasureTime = findViewById(R.id.tvMeasureTime);
            tvBPSystolic = findViewById(R.id.tvBPSystolic);
            tvBPDiastolic = findViewById(R.id.tvBPDiastolic);
            tvPulseRate = findViewById(R.id.tvPulseRate);
            tvPressureResultName = findViewById(R.id.tvPressureResultName);
            tvPressureResultContent = findViewById(R.id.tvPressureResultContent);

            viewActionDoctor = findViewById(R.id.viewActionDoctor);
            btnCallDoctor = findViewById(R.id.btnCallDoctor);
            btnChatDoctor = findViewById(R.id.btnChatDoctor);

            // data
            low_img = findViewById(R.id.low_img);
            ideal_img = findViewById(R.id.ideal_img);
            normal_img = findViewById(R.id.normal_img);
            high_img = findViewById(R.id.high_img);
            slightly_highl_img = findViewById(R.id.slightly_highl_img);
            very_high_img = findViewById(R.id.very_high_img);
            iconReport = findViewById(R.id.iconReport);

            btnCallDoctor.setOnClickListener(this);
            btnChatDoctor.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the heart marker for categories 1 to 6 and hides the other five. Any other id hides
     * all six. Example: 5 shows slightly_highl_img only, and since 5 is above 3 it also shows the
     * report icon and doctor actions.
     */
    private void showPositionHeart(int PressureResultId) {

        // Each marker is made visible only if it was INVISIBLE, so a marker that is GONE stays
        // GONE.
        if (PressureResultId == 1) {
            if (low_img.getVisibility() == View.INVISIBLE)
                low_img.setVisibility(View.VISIBLE);
        } else {
            low_img.setVisibility(View.INVISIBLE);
        }

        if (PressureResultId == 2) {
            if (ideal_img.getVisibility() == View.INVISIBLE)
                ideal_img.setVisibility(View.VISIBLE);
        } else {
            ideal_img.setVisibility(View.INVISIBLE);
        }

        if (PressureResultId == 3) {
            if (normal_img.getVisibility() == View.INVISIBLE)
                normal_img.setVisibility(View.VISIBLE);
        } else {
            normal_img.setVisibility(View.INVISIBLE);
        }

        if (PressureResultId == 4) {
            if (high_img.getVisibility() == View.INVISIBLE)
                high_img.setVisibility(View.VISIBLE);
        } else {
            high_img.setVisibility(View.INVISIBLE);
        }

        if (PressureResultId == 5) {
            if (slightly_highl_img.getVisibility() == View.INVISIBLE)
                slightly_highl_img.setVisibility(View.VISIBLE);
        } else {
            slightly_highl_img.setVisibility(View.INVISIBLE);
        }

        if (PressureResultId == 6) {
            if (very_high_img.getVisibility() == View.INVISIBLE)
                very_high_img.setVisibility(View.VISIBLE);
        } else {
            very_high_img.setVisibility(View.INVISIBLE);
        }

        // Action Report or call Doctor
        if (PressureResultId > 3) {
            // Categories above 3 show the report icon and the call and chat panel. Categories 3
            // and below hide both.
            if (iconReport.getVisibility() == View.GONE)
                iconReport.setVisibility(View.VISIBLE);
            viewActionDoctor.setVisibility(View.VISIBLE);
        } else {
            iconReport.setVisibility(View.GONE);
            viewActionDoctor.setVisibility(View.GONE);
        }

    }

    /**
     * The up arrow behaves like the back button, so the previous screen is not recreated.
     */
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
     * Both buttons require a main doctor with a positive user id on the viewed user. Otherwise
     * they show the same no-doctor toast.
     */
    @Override
    public void onClick(View view) {
        try {

            int id = view.getId();

            switch (id) {

                case R.id.btnCallDoctor:
                    if (viewUserResponse != null && viewUserResponse.getMainDoctor() != null && viewUserResponse.getMainDoctor().getUserId() > 0)
                        checkCallDoctor();
                    else
                        Toast.makeText(ResultDetailActivity.this, getString(R.string.text_msg_not_info_doctor_chat), Toast.LENGTH_LONG).show();

                    break;

                case R.id.btnChatDoctor:
                    if (viewUserResponse != null && viewUserResponse.getMainDoctor() != null && viewUserResponse.getMainDoctor().getUserId() > 0) {
                        Intent intentRoomChat = new Intent(ResultDetailActivity.this, RoomChatActivity.class);
                        // The doctor is passed as JSON, with "ResultActivity" as the source tag
                        // for the chat screen.
                        intentRoomChat.putExtra("MyDoctor", new Gson().toJson(viewUserResponse.getMainDoctor()));
                        intentRoomChat.putExtra("From", "ResultActivity");
                        startActivity(intentRoomChat);
                    } else {
                        Toast.makeText(ResultDetailActivity.this, getString(R.string.text_msg_not_info_doctor_chat), Toast.LENGTH_LONG).show();
                    }


                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without CALL_PHONE permission it asks for it under request code 1015 and returns. The call
     * itself is made in onRequestPermissionsResult once permission is granted.
     */
    private void checkCallDoctor() {

        int permissionCheck = ContextCompat.checkSelfPermission(ResultDetailActivity.this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1015);
        } else
            callDoctor();

    }

    /**
     * Dials the main doctor's mobile directly. With no usable doctor it shows a toast and dials
     * the hotline from resources instead.
     */
    private void callDoctor() {

        if (viewUserResponse != null && viewUserResponse.getMainDoctor() != null && viewUserResponse.getMainDoctor().getUserId() > 0) {
            String uri = "tel:" + viewUserResponse.getMainDoctor().getMobile();
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_no_doctor_redrect_call_hotline), Toast.LENGTH_LONG).show();
            String uri = "tel:" + getString(R.string.mobile_hotline);
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        }
    }


    /**
     * Handles only code 1015. A denial, or an empty result from a cancelled request, places no
     * call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1015) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDoctor();
            }
        }
    }

    /**
     * Marks the opening notification as read on the server, for the focused account. Nothing
     * happens without a notification id, and offline nothing is queued for later.
     */
    private void changeStatus2Readed() {

        if (mUserNotificationId > 0) {

            Notification notification = new Notification();
            notification.setUserNotificationId(mUserNotificationId);
            notification.setUserId(Utils.getAccountFocus(this).getUserId());

            if (Utils.checkNetworkEnable(this)) {

                new ChangeNotificationStatus2ReadedTask(this, notification) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<Notification> result) {
                        super.taskPostExcute(result);
                    }
                }.execute();
            }
        }

    }


    /*
     * Listener subscribe event function..
     * */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // Only code 1036 triggers saving, and it saves whatever reading is current when the event
        // arrives.
        switch (event.getRequestCode()) {
            case 1036:
                addMeasurementResult(viewMeasurementResultStore);
        }
    }

    /**
     * Unregisters before the super call so no event is delivered to a destroyed screen.
     */
    @Override
    protected void onDestroy() {

        eventBus.unregister(this);

        super.onDestroy();
    }
}
