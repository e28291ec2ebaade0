/*
 * Shows one blood-pressure measurement with its level, colour and advice text, names the viewed
 * family member, and offers call and chat actions for that member's main doctor. onCreate reads
 * the "From" extra to pick the data source: a server fetch by id with a SQLite fallback, a record
 * passed in as JSON, or raw systolic, diastolic and pulse values built into a new record.
 * bindViewResult fills the views, sets the auto-measure flag and hands the record to
 * addMeasurementResult. That method posts and caches the record only when saveData is set, which
 * happens only for a fresh measurement. getUserServer resolves the viewed user's profile, and
 * changeStatus2Readed marks the source notification as read.
 */
package com.evbetor.suckhoe24h;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMeasurementResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.PressureResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.sqlite.PatientHomeDataSql;
import com.evbetor.suckhoe24lib.sqlite.UserResponseSql;
import com.evbetor.suckhoe24lib.tasks.AddMeasurementResultTask;
import com.evbetor.suckhoe24lib.tasks.ChangeNotificationStatus2ReadedTask;
import com.evbetor.suckhoe24lib.tasks.GetMeasurementResultTask;
import com.evbetor.suckhoe24lib.tasks.GetProfileTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.List;

/**
 * Page view result
 * Class Params :
 *      BPHighResult - result high pressure          (int - mmHg)
 *      BPLowResult - result low pressure            (int - mmHg)
 *      BPDeviceName - name of the connected device  (String)
 * */

public class ResultDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * fUserResponse holds the account from Utils.getAccountFocus and is the reference for "same
     * user" checks. viewUserResponse is the owner of the shown result, set by getUserServer or
     * getUserLocal, and supplies the doctor for the call and chat buttons.
     */
    private UserResponse loginUserResponse, fUserResponse, viewUserResponse;
    /**
     * Record on screen. Server or SQLite loads replace it, and so does the server's returned copy
     * after a successful save.
     */
    private MeasurementResultStore viewMeasurementResultStore;
    /**
     * Level table loaded in initUI; bindViewResult looks up the level for the systolic value in
     * it.
     */
    private List<PressureResult> lPressureResults;
    private TextView nameUserFamily;
    private TextView tvMeasureTime, tvBPSystolic, tvBPDiastolic, tvPulseRate, tvPressureResultName, tvPressureResultContent ;
    private LinearLayout viewActionDoctor;
    private Button btnCallDoctor, btnChatDoctor;
    private ImageView  low_img, ideal_img, normal_img, high_img, slightly_highl_img, very_high_img, iconReport;
    private ProgressDialog pd;
    /**
     * Source screen from the "From" extra. bindViewResult also checks it to decide the
     * auto-measure flag.
     */
    private String viewFrom = "";
    /**
     * Gate for addMeasurementResult. It is true only for a newly measured record created without
     * saved state, so recreating the activity does not post the same reading again.
     */
    private Boolean saveData = false;
    /**
     * Ids from notification extras, where 0 means absent. mUserIdResultView picks the profile
     * getUserServer loads, and mUserNotificationId above 0 triggers the mark-as-read call.
     */
    private int mMeasureResultId = 0, mUserIdResultView = 0, mUserNotificationId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_action_result));
        // Must run before the switch: it loads fUserResponse and the level table, which the cases
        // and bindViewResult read.
        initUI();

        try {
            Intent intent = getIntent();
            viewFrom = intent.getStringExtra("From");
            // A missing "From" extra gives null, and a string switch on null throws
            // NullPointerException. The catch below only logs it, so nothing gets bound.
            switch (viewFrom){
                case "Notification":
                case "NotificationActivity":
                    // Absent extras leave the ids at 0. getResultServer(0) then shows a not-found
                    // toast and closes the screen.
                    if(intent.hasExtra("MeasureResultId")){
                        mMeasureResultId = intent.getIntExtra("MeasureResultId", 0);
                    }
                    if(intent.hasExtra("UserIdResultView")){
                        mUserIdResultView = intent.getIntExtra("UserIdResultView", 0);
                    }
                    if(intent.hasExtra("UserNotificationId")){
                        mUserNotificationId = intent.getIntExtra("UserNotificationId", 0);
                    }
                    getResultServer(mMeasureResultId);
                    break;
                case "ResultActivity":
                    if(intent.hasExtra("MeasureResult")){
                        String jsonResult = intent.getStringExtra("MeasureResult");
                        // An empty JSON string leaves the record null. The viewed user is taken to
                        // be the focused account.
                        if(jsonResult.length() > 0){
                            viewMeasurementResultStore = new Gson().fromJson(jsonResult, MeasurementResultStore.class);
                        }
                    }
                    mUserIdResultView = fUserResponse.getUserId();
                    break;
                case "MeasureRunActivity":
                case "MeasurementService":
                    // Missing extras default to 0, which the check below rejects.
                    int BPHighResult = intent.getIntExtra("BPHighResult", 0);
                    int BPLowResult = intent.getIntExtra("BPLowResult", 0);
                    int HPulseResult = intent.getIntExtra("HPulseResult", 0);
                    String DeviceName = intent.getStringExtra("BPDeviceName");

                    // finish() only schedules the close, so onCreate returns here to skip the
                    // rest of this case and the binding below.
                    if(BPHighResult == 0 || BPLowResult == 0 || HPulseResult ==0){
                        Toast.makeText(this, "Đã xảy ra lỗi ghi nhận dữ liệu, bạn hãy thực hiện lại!", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    viewMeasurementResultStore = new MeasurementResultStore();
                    // The time is stamped when this screen opens, in day/month/year 24-hour form.
                    viewMeasurementResultStore.setMeasureTime(DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy HH:mm:ss"));
                    viewMeasurementResultStore.setBPSystolic(BPHighResult);
                    viewMeasurementResultStore.setBPDiastolic(BPLowResult);
                    viewMeasurementResultStore.setPulseRate(HPulseResult);
                    viewMeasurementResultStore.setBPDeviceId(DeviceName);
                    viewMeasurementResultStore.setDeviceModel(Build.MODEL);
                    // The focused account is recorded as both measurer and patient.
                    viewMeasurementResultStore.setUserMeasureId(fUserResponse.getUserId());
                    viewMeasurementResultStore.setUserPatientId(fUserResponse.getUserId());
                    // True only on first creation; a recreate with saved state rebuilds the record
                    // from the intent but does not repost it.
                    saveData = savedInstanceState == null;
                    mUserIdResultView = fUserResponse.getUserId();
                    break;
                default:
                    saveData = false;
                    break;
            }

            // bindViewResult also triggers the save, so it runs before the profile lookup and the
            // notification update.
            bindViewResult();
            getUserServer(mUserIdResultView);
            changeStatus2Readed();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void getUserServer(final int userId){
        // A profile is fetched only for another user's id, or when the focused account has no main
        // doctor. For example, if focused user 12 has a doctor and userId is 12 or 0,
        // fUserResponse is reused as is and bindInforUserFamily is not called. A server failure or
        // no network falls back to SQLite.
        if(userId > 0 && (userId != fUserResponse.getUserId() || fUserResponse.getMainDoctor() == null)){
            if(Utils.checkNetworkEnable(this)){
                UserProfile userProfile = new UserProfile();
                userProfile.setUserId(userId);
                new GetProfileTask(this, userProfile) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }
                    @Override
                    protected void taskPostExcute(APIResponse<UserResponse> result) {
                        super.taskPostExcute(result);
                        if(result != null && result.getData() != null){
                            viewUserResponse = result.getData();
                            bindInforUserFamily();
                        }
                        else {
                            getUserLocal(userId);
                        }
                    }
                }.execute();
            }
            else {
                getUserLocal(userId);
            }
        }
        else{
            viewUserResponse = fUserResponse;
        }

    }

    private void getUserLocal(int userId){
        // A non-positive id leaves viewUserResponse unchanged. The banner is still rebound
        // afterwards.
        if(userId > 0){
            viewUserResponse = UserResponseSql.getUser(this, userId);
        }
        bindInforUserFamily();
    }

    private void bindInforUserFamily(){
        if(viewUserResponse != null){
            // The banner appears only when the viewed user differs from the focused account. A
            // null or blank name falls back to a fixed default label.
            if (viewUserResponse.getUserId() != fUserResponse.getUserId()){
                String fullname = "Người dùng mới";
                if(viewUserResponse.getFullname() != null && viewUserResponse.getFullname().length()>0){
                    fullname = viewUserResponse.getFullname();
                }
                nameUserFamily.setText(getString(R.string.first_name_user_mrs)+" "+fullname);
                nameUserFamily.setVisibility(View.VISIBLE);
            }
            else {
                nameUserFamily.setVisibility(View.GONE);
            }
        }
        else {
            nameUserFamily.setVisibility(View.GONE);
        }
    }

    /**
     * call service add measurement result
     * @param measurementResultStore
     */
    private void addMeasurementResult(MeasurementResultStore measurementResultStore){
        try {
            // saveData is false for the notification and JSON sources, so results reloaded from
            // those sources are never reposted.
            if(measurementResultStore != null &&  saveData){
                if(Utils.checkNetworkEnable(this)){
                    new AddMeasurementResultTask(ResultDetailActivity.this, measurementResultStore) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<MeasurementResultStore> result) {
                            super.taskPostExcute(result);
                            // Only status 1 with data replaces the record, so the cached copy is
                            // the server's version when the post succeeded.
                            if(result != null && result.getStatus() ==1){
                                if(result.getData() != null){
                                    viewMeasurementResultStore = result.getData();
                                }
                            }
                            // Runs whatever the server answered, so a failed or null response
                            // still caches the locally built record.
                            saveMeasureResultStoreNewToSqlite(viewMeasurementResultStore);
                        }
                    }.execute();
                }
                else {
                    // Offline, the record is cached locally only.
                    saveMeasureResultStoreNewToSqlite(viewMeasurementResultStore);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void getResultServer(final int MeasurementResultId){
        // An id of 0 or less closes the screen with a not-found toast.
        if(MeasurementResultId > 0){
            if(Utils.checkNetworkEnable(this)){
                GetMeasurementResult getMeasurementResult = new GetMeasurementResult();
                getMeasurementResult.setMeasurementResultId(MeasurementResultId);
                new GetMeasurementResultTask(ResultDetailActivity.this, getMeasurementResult) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        try {
                            // The dialog is created in initUI; bindViewResult hides it once data
                            // arrives.
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    @Override
                    protected void taskPostExcute(APIResponse<MeasurementResultStore> result) {
                        super.taskPostExcute(result);
                        if(result != null && result.getData() != null){
                            viewMeasurementResultStore = result.getData();
                            bindViewResult();
                        }
                        else{
                            // No data from the server leads to a lookup of the same id in SQLite.
                            getResultLocal(MeasurementResultId);
                        }
                    }
                }.execute();
            }
            else {
                getResultLocal(MeasurementResultId);
            }
        }
        else{
            Toast.makeText(ResultDetailActivity.this, getString(R.string.not_find_data), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void getResultLocal(int MeasurementResultId){
        try {
            if(MeasurementResultId > 0){
                MeasurementResultStore measurementResultStore = MeasurementResultStoreSql.getMeasurementResultFromSqlite(ResultDetailActivity.this, MeasurementResultId);
                viewMeasurementResultStore = measurementResultStore;
                // A cached row counts as found only with diastolic above 0. Otherwise a toast is
                // shown and the screen closes.
                if (viewMeasurementResultStore != null && viewMeasurementResultStore.getBPDiastolic() > 0){
                    bindViewResult();
                }
                else{
                    Toast.makeText(ResultDetailActivity.this, getString(R.string.not_find_data), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            else{
                Toast.makeText(ResultDetailActivity.this, getString(R.string.not_find_data), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * save to sqlite
     */
    private void saveMeasureResultStoreNewToSqlite(MeasurementResultStore measurementResultStore){
        try {
            // A record with systolic 0 or less is skipped. Otherwise it is inserted and also
            // stored as the patient home screen's latest measurement.
            if(measurementResultStore !=null && measurementResultStore.getBPSystolic() > 0 ){
                MeasurementResultStoreSql.insert(measurementResultStore, this);
                PatientHomeDataSql.updateLastMeasurementResult(measurementResultStore, this);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindViewResult(){
        try{
            // Hides the dialog shown by getResultServer; other sources never show it.
            if(pd != null && pd.isShowing()){
                pd.hide();
            }
            if(viewMeasurementResultStore != null ){
                // The level is chosen from systolic alone. Its id is written into the record so
                // the saved copy carries the classification.
                PressureResult pressureResult = Utils.getPressureResultByData(lPressureResults, viewMeasurementResultStore.getBPSystolic());
                String resultName = "", resultContent = "";
                if(pressureResult != null){
                    viewMeasurementResultStore.setPressureResultId(pressureResult.getPressureResultId());
                    showPositionHeart(pressureResult.getPressureResultId());
                    String vlResultContent = pressureResult.getResultContent();
                    // The content holds a name and body joined by ":@:". For example, "High :@:
                    // Rest and retest" gives "High" and "Rest and retest". Without the separator
                    // both texts stay empty.
                    if(vlResultContent != null && vlResultContent.length() > 0 && vlResultContent.contains(":@:")){
                        String[] arrResultContent = vlResultContent.split(":@:");
                        resultName = arrResultContent[0].trim();
                        resultContent = arrResultContent[1].trim();
                    }
                    /*------------------------------------color text result---------------------------------*/
                    if(viewMeasurementResultStore.getBPSystolic() > 160){
                        tvBPSystolic.setTextColor(Color.parseColor(pressureResult.getDisplayColor()));
                        tvBPDiastolic.setTextColor(Color.parseColor(pressureResult.getDisplayColor()));
                        tvPulseRate.setTextColor(Color.parseColor(pressureResult.getDisplayColor()));
                    }
                    else {
                        tvBPSystolic.setTextColor(getResources().getColor(R.color.colorAccent));
                        tvBPDiastolic.setTextColor(getResources().getColor(R.color.colorAccent));
                        tvPulseRate.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                }
                tvMeasureTime.setText("Thời gian đo: "+ viewMeasurementResultStore.getMeasureTime());
                tvBPSystolic.setText(""+viewMeasurementResultStore.getBPSystolic());
                tvBPDiastolic.setText(""+viewMeasurementResultStore.getBPDiastolic());
                tvPulseRate.setText(""+viewMeasurementResultStore.getPulseRate());
                tvPressureResultName.setText(resultName);
                tvPressureResultContent.setText(resultContent);
            }
            /*--------------------auto measure---------------------*/
            if(viewFrom.equals("MeasurementService")){
                List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(this, fUserResponse.getUserId());
                if(holterListLocal != null && holterListLocal.size() > 0){
                    Holter mHolter = holterListLocal.get(0);
                    viewMeasurementResultStore.setHolterId(mHolter.getHolterId());
                    viewMeasurementResultStore.setHolterClientId(mHolter.getClientId());
                }
                viewMeasurementResultStore.setIsAutoMeasure(1);
            }
            else {
                viewMeasurementResultStore.setIsAutoMeasure(0);
            }
            addMeasurementResult(viewMeasurementResultStore);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void initUI(){
        // Created before any fetch can call show on it.
        pd = new ProgressDialog(this);
        loginUserResponse = Utils.getAccountLogin(this);
        fUserResponse = Utils.getAccountFocus(this);
        // Level table read through Utils; its entries map systolic values to level id, colour and
        // text.
        lPressureResults = Utils.getPressureResultByFile(this, this);
        nameUserFamily =  findViewById(R.id.nameUserFamily);
        tvMeasureTime = findViewById(R.id.tvMeasureTime);
        tvBPSystolic = findViewById(R.id.tvBPSystolic);
        tvBPDiastolic = findViewById(R.id.tvBPDiastolic);
        tvPulseRate = findViewById(R.id.tvPulseRate);
        tvPressureResultName =  findViewById(R.id.tvPressureResultName);
        tvPressureResultContent =  findViewById(R.id.tvPressureResultContent);
        viewActionDoctor = findViewById(R.id.viewActionDoctor);
        btnCallDoctor = findViewById(R.id.btnCallDoctor);
        btnChatDoctor =  findViewById(R.id.btnChatDoctor);
        low_img =  findViewById(R.id.low_img);
        ideal_img =  findViewById(R.id.ideal_img);
        normal_img =  findViewById(R.id.normal_img);
        high_img =  findViewById(R.id.high_img);
        slightly_highl_img =  findViewById(R.id.slightly_highl_img);
        very_high_img =  findViewById(R.id.very_high_img);
        iconReport =  findViewById(R.id.iconReport);
        // Both buttons route to onClick below, which tells them apart by view id.
        btnCallDoctor.setOnClickListener(this);
        btnChatDoctor.setOnClickListener(this);
    }

    // Shows only the marker image of the given pressure level; levels above 3 also show the doctor actions
    private void  showPositionHeart(int PressureResultId){
        // Each image is switched to VISIBLE only from INVISIBLE, and every non-matching image is
        // set INVISIBLE. For example, id 5 shows only slightly_highl_img. An id outside 1 to 6
        // hides all six.
        if(PressureResultId == 1){
            if(low_img.getVisibility() == View.INVISIBLE){
                low_img.setVisibility(View.VISIBLE);
            }
        } else{
            low_img.setVisibility(View.INVISIBLE);
        }
        if(PressureResultId == 2){
            if(ideal_img.getVisibility() == View.INVISIBLE){
                ideal_img.setVisibility(View.VISIBLE);
            }
        } else{
            ideal_img.setVisibility(View.INVISIBLE);
        }
        if(PressureResultId == 3){
            if(normal_img.getVisibility() == View.INVISIBLE){
                normal_img.setVisibility(View.VISIBLE);
            }
        } else{
            normal_img.setVisibility(View.INVISIBLE);
        }
        if(PressureResultId == 4){
            if(high_img.getVisibility() == View.INVISIBLE){
                high_img.setVisibility(View.VISIBLE);
            }
        } else{
            high_img.setVisibility(View.INVISIBLE);
        }
        if(PressureResultId == 5){
            if(slightly_highl_img.getVisibility() == View.INVISIBLE){
                slightly_highl_img.setVisibility(View.VISIBLE);
            }
        } else{
            slightly_highl_img.setVisibility(View.INVISIBLE);
        }
        if(PressureResultId == 6){
            if(very_high_img.getVisibility() == View.INVISIBLE){
                very_high_img.setVisibility(View.VISIBLE);
            }
        } else{
            very_high_img.setVisibility(View.INVISIBLE);
        }
        // Ids 4 to 6 show the report icon and the doctor action row. Lower ids remove both with
        // GONE so they take no layout space.
        if(PressureResultId > 3){
            if(iconReport.getVisibility()== View.GONE){
                iconReport.setVisibility(View.VISIBLE);
            }
            viewActionDoctor.setVisibility(View.VISIBLE);
        }else{
            iconReport.setVisibility(View.GONE);
            viewActionDoctor.setVisibility(View.GONE);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow acts as back, which returns to the calling screen.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            switch (id) {
                case R.id.btnCallDoctor:
                    // Both actions need the viewed user's main doctor. Without one, a toast is
                    // shown instead.
                    if(viewUserResponse != null && viewUserResponse.getMainDoctor() != null){
                        checkCallDoctor();
                    }
                    else {
                        Toast.makeText(this,getString(R.string.text_msg_not_info_doctor_chat), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btnChatDoctor:
                    if(viewUserResponse != null && viewUserResponse.getMainDoctor() != null){
                        Intent intentRoomChat = new Intent(this, RoomChatActivity.class);
                        // The doctor is passed as JSON, and "ResultActivity" is passed as the
                        // source marker for the chat screen.
                        intentRoomChat.putExtra("MyDoctor", new Gson().toJson(viewUserResponse.getMainDoctor()));
                        intentRoomChat.putExtra("From", "ResultActivity");
                        startActivity(intentRoomChat);
                    }
                    else {
                        Toast.makeText(this,getString(R.string.text_msg_not_info_doctor_chat), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * call phone doctor
     */
    private void checkCallDoctor() {
        // Request code 1015 ties the permission dialog to onRequestPermissionsResult, where the
        // call continues once permission is granted.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1015);
        }
        else {
            callDoctor();
        }
    }
    @SuppressLint("MissingPermission")
    private void callDoctor(){
        // Checks the doctor again because this is also reached from the permission callback.
        // ACTION_CALL dials the "tel:" number directly, without the dialer's confirm step.
        if(viewUserResponse != null && viewUserResponse.getMainDoctor() != null){
            String uri = "tel:" + viewUserResponse.getMainDoctor().getMobile();
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        }
        else {
            Toast.makeText(this,getString(R.string.text_msg_not_info_doctor_chat), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denial or any other request code does nothing, so the user must tap again.
        if (requestCode == 1015) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDoctor();
            }
        }
    }

    private void changeStatus2Readed(){
        // Runs only when a notification id came in. The read status is sent with the focused
        // account's user id. Offline, the update is skipped with no retry, and the server's answer
        // is not used.
        if(mUserNotificationId > 0){
            Notification notification = new Notification();
            notification.setUserNotificationId(mUserNotificationId);
            notification.setUserId(Utils.getAccountFocus(this).getUserId());
            if(Utils.checkNetworkEnable(this)){
                new ChangeNotificationStatus2ReadedTask(ResultDetailActivity.this, notification) {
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
}
