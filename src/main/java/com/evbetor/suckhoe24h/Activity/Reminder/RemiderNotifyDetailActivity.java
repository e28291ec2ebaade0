/*
 * Shows one reminder, loaded by the id passed in the intent, and lets the user confirm it or start
 * a measurement from it. onCreate reads the intent extras and checks the id and the network, then
 * getRemider fetches the reminder and bindData fills the labels by content type and repeat type.
 * For a reminder with no notification, or one created today, getRemiderWork loads its detail
 * records, and the first record's status decides whether the action button shows. Confirming runs
 * ConfirmRemiderTask and on success opens RemiderDetailActivity; the measure path goes through
 * syncHolter, whose result returns in syncComplete and is routed by typeGetHolter and the request
 * code. The waiting flag is checked and set by both network tasks.
 */
package com.evbetor.suckhoe24h.Activity.Reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.suckhoe24h.Activity.Account.AccountFamilyActivity;
import com.evbetor.suckhoe24h.Activity.Holter.BeforeHolterFormActivity;
import com.evbetor.suckhoe24h.Activity.Holter.HolterFormActivity;
import com.evbetor.suckhoe24h.Activity.Result.BeforeMeasureActivity;
import com.evbetor.suckhoe24h.Activity.Result.MeasureRunActivity;
import com.evbetor.suckhoe24h.Bluetooth.BluetoothConnections;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemiderDetailByRemider;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.RemiderDetail;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.ConfirmRemiderTask;
import com.evbetor.suckhoe24lib.tasks.GetRemiderDetailByRemiderTask;
import com.evbetor.suckhoe24lib.tasks.GetRemiderTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own button clicks and is the syncCallBack passed to syncHolter, so syncComplete
 * receives the outcome of goHolterForm.
 */
public class RemiderNotifyDetailActivity extends Activity implements View.OnClickListener , syncCallBack {

    TextView tvReDesc;
    TextView tv_title;
    TextView lbRepeat;

    TextView rdTitle;
    TextView rdDesc;
    TextView lbTime;
    TextView contentTime;
    TextView contentRepeat;
    Button btnAccept;
    Button btn_action;
    LinearLayout btnBack;

    /**
     * Stays 0 when the intent has no RemiderId extra, and onCreate treats 0 as no reminder and
     * closes the screen.
     */
    int RemiderId = 0;

    /**
     * Optional; its subject name is shown, its creation time decides whether detail records are
     * loaded, and its status decides whether goReminderDetail passes its id on.
     */
    Notification mNotification = null;
    /**
     * Null until GetRemiderTask returns a reminder with an id above 0, so click handling before
     * the load finishes must check it.
     */
    Remider mRemider = null;
    /**
     * Filled by getRemiderWork; only the first element is read, in checkShowBtnAccept.
     */
    private List<RemiderDetail> lRemiderDetails;

    TextView tvUserOwner;
    private UserResponse mUserResponse;
    // handle click xử lý
    int typeGetHolter = 1;
    /**
     * Default bus, registered in onCreate and unregistered in onDestroy; permission results are
     * posted to it and come back to onMessageEvent.
     */
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Created and wired in onCreate; goHolterForm starts it and its answer arrives in
     * syncComplete.
     */
    private syncHolter mSyncHolter;
    /**
     * Created in initControlUI; goHolterForm sets its message and the callbacks hide it when it is
     * showing.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remider_notify_detail);
        // Views must be bound before getRemider, because bindData writes into them when the
        // request returns.
        initControlUI();
        Intent intent = getIntent();
        if(intent.hasExtra("RemiderId")){
            RemiderId = intent.getIntExtra("RemiderId",0);
        }
        if(intent.hasExtra("NotifyObj")){
            mNotification = (Notification)intent.getSerializableExtra("NotifyObj");
        }

        if(intent.hasExtra("From")){
            // Overrides the empty default declared further down; bindData shows btnAccept only for
            // the RemiderAlarm and RemiderAlarmResent values.
            ViewFrom = intent.getStringExtra("From");
        }
        // With no id there is nothing to load, so the user gets a toast and the screen closes.
        if (RemiderId == 0) {
            notFindInforRemider();
        } else {
            // The reminder can only come from the server, so without a network the screen shows a
            // toast and closes.
            if (!Utils.checkNetworkEnable(this)) {
                Toast.makeText(this,getString(R.string.not_internet_remider_notify),Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // Kept for callDoctor, which reads the main doctor's mobile number from it.
        mUserResponse = Utils.getAccountFocus(this);
        mSyncHolter = new syncHolter();
        mSyncHolter.registerCallback(this);
        // Needed for onMessageEvent; without it the call-permission events posted below are never
        // delivered.
        eventBus.register(this);
        getRemider();
    }

    /**
     * Binds every view field and routes the three clickable views to onClick; an exception is only
     * printed, so a missing view leaves its field null.
     */
    private void initControlUI() {
        try {
            tvUserOwner = (TextView) findViewById(R.id.tvUserOwner);
            btnBack = (LinearLayout) findViewById(R.id.btnBack);
            tvReDesc = (TextView) findViewById(R.id.tvReDesc);
            btnAccept = (Button) findViewById(R.id.btnAccept);
            tv_title = (TextView)findViewById(R.id.tv_title);
            rdTitle = (TextView)findViewById(R.id.rdTitle);
            rdDesc = (TextView)findViewById(R.id.rdDesc);
            lbRepeat = (TextView)findViewById(R.id.lbRepeat);
            contentRepeat = (TextView)findViewById(R.id.contentRepeat);
            lbTime  = (TextView)findViewById(R.id.lbTime);
            contentTime = (TextView)findViewById(R.id.contentTime);
            btn_action = (Button)findViewById(R.id.btn_action);

            btnAccept.setOnClickListener(this);
            btn_action.setOnClickListener(this);
            btnBack.setOnClickListener(this);

            pd = new ProgressDialog(this);

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Does nothing without a network; otherwise sends a request carrying only RemiderId and binds
     * the answer on the task's completion callback.
     */
    private void getRemider() {
        if (Utils.checkNetworkEnable(this)) {
            Remider rqRemider = new Remider();
            rqRemider.setRemiderId(RemiderId);
            new GetRemiderTask(this,rqRemider){
                @Override
                protected void taskPreExcute() {
                    super.taskPreExcute();
                }
                @Override
                protected void taskPostExcute(APIResponse<Remider> data) {
                    super.taskPostExcute(data);
                    Remider result = data.getData();
                    // An empty result or an id of 0 counts as not found, which shows a toast and
                    // closes the screen.
                    if (result != null && result.getRemiderId() > 0) {
                        mRemider = result;
                        bindData();
                    } else {
                        notFindInforRemider();
                    }
                }
            }.execute();
        }
    }
    /**
     * Fills the screen from mRemider and mNotification; any exception is printed and leaves the
     * views partly filled.
     */
    private void bindData() {
        try {
            // Stays empty without a notification, so the recommendation text is formatted with an
            // empty name.
            String name_user = "";
            if (mNotification != null && mNotification.getUserNotificationId() > 0) {
                name_user = mNotification.getSubjectName();
                tvUserOwner.setText("BN: " + name_user);
            }

            if (mRemider != null && mRemider.getRemiderId() > 0) {
                int contentTypeId = mRemider.getRemiderContentTypeId();
                // Content type 1 gets measuring labels and type 2 gets confirmation labels; any
                // other type keeps the layout's own texts.
                if(contentTypeId == 1)
                {
                    tv_title.setText(getString(R.string.lb_title_ln_do));
                    lbRepeat.setText(getString(R.string.lb_chukylap));
                    btn_action.setText(getString(R.string.lb_dohuyetap));
                    if(ViewFrom.equals("RemiderAlarm") || ViewFrom.equals("RemiderAlarmResent")){
                        btnAccept.setVisibility(View.VISIBLE);
                    }
                    else {
                        btnAccept.setVisibility(View.GONE);
                    }
                    rdTitle.setText(getString(R.string.lb_title_rd_do));
                    String text_kn = String.format(getString(R.string.desc_recommendations_dha),name_user);
                    tvReDesc.setText(text_kn);

                }
                else if (contentTypeId == 2)
                {
                    tv_title.setText(getString(R.string.lb_title_ln_ut));
                    lbRepeat.setText(getString(R.string.lb_chukylap_ut));
                    btn_action.setText(getString(R.string.lb_xacnhan));
                    btnAccept.setVisibility(View.GONE);
                    rdTitle.setText(getString(R.string.lb_title_rd_ut));
                    String text_kn = String.format(getString(R.string.desc_recommendations_ut),name_user);
                    tvReDesc.setText(text_kn);
                }
                // Hidden in every case here; only checkShowBtnAccept shows it again, once the
                // detail records have loaded.
                btn_action.setVisibility(View.GONE);
                // The notification's creation text must contain today's date formatted as
                // dd/MM/yyyy, so older notifications never load details and the action button
                // stays hidden.
                if(mNotification == null || mNotification.getCrDateTime() == null
                || mNotification.getCrDateTime().contains(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy")))
                {
                    getRemiderWork();
                }
                // Reminder
                Date dateTick_Date = DateTimeUtility.stringToDate(mRemider.getTick_Date(),"dd/MM/yyyy HH:mm:ss");
                // For reminder type 1 the hour and minute come from the tick fields; other types
                // keep the time parsed from Tick_Date.
                if(mRemider.getRemiderTypeId() == 1){
                    dateTick_Date.setHours(mRemider.getTick_Hour());
                    dateTick_Date.setMinutes(mRemider.getTick_Minute());
                }
                String time_show = "";
                String repeat_text = "";


                // Any repeat type id not handled below, such as 1 or 6, leaves both the time and
                // repeat texts empty.
                switch (mRemider.getRepeatRemiderTypeId())
                {

                    // Hằng ngày
                    case 2:
                        time_show = DateTimeUtility.getDateTimeString(dateTick_Date,"HH:mm");
                        repeat_text = "Hàng ngày";
                        break;

                    // Hằng tuần
                    case 3:
                        String dayOfWeek ;
                        // Date.getDay gives 0 for Sunday up to 6 for Saturday, and other days are
                        // numbered plus one, so Monday (1) shows as "Thứ 2" and Saturday (6) as
                        // "Thứ 7".
                        if(dateTick_Date.getDay() == 0)
                        {
                            dayOfWeek = "Chủ nhật";
                        }
                        else {
                            dayOfWeek = "Thứ " + (dateTick_Date.getDay()+1);
                        }
                        time_show = dayOfWeek + ", " +  DateTimeUtility.getDateTimeString(dateTick_Date,"HH:mm");
                        repeat_text = "1 tuần 1 lần";
                        break;

                    // Hằng tháng
                    case 4:
                        // Time first and then day of month, so 08:30 on the 5th shows as "08:30,
                        // ngày 05".
                        time_show = DateTimeUtility.getDateTimeString(dateTick_Date,"HH:mm") + ", ngày " +  DateTimeUtility.getDateTimeString(dateTick_Date,"dd");
                        repeat_text = "1 tháng 1 lần";
                        break;

                    // 2 ngày 1 lần
                    case 5:
                        Log.d("abc", dateTick_Date.toString());
                        // Shows both the time and the full date of the tick.
                        time_show = DateTimeUtility.getDateTimeString(dateTick_Date,"HH:mm, dd/MM/yyyy");
                        repeat_text = " 2 ngày 1 lần";
                        break;
                    // Lặp 1 lần
                    case  7:
                        time_show = DateTimeUtility.getDateTimeString(dateTick_Date,"HH:mm, dd/MM/yyyy");
                        repeat_text = "Nhắc nhở 1 lần";
                        break;

                }
                // Set after the switch so the description always shows, even when no repeat case
                // matched.
                rdDesc.setText(mRemider.getRemiderDesc());
                contentRepeat.setText(repeat_text);
                contentTime.setText(time_show);

            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Shared exit for a missing id and for a fetch that returns no reminder.
     */
    private void notFindInforRemider() {
        Toast.makeText(this,getString(R.string.not_remider_notify), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnAccept:
                {
                    // Confirmation needs the loaded reminder, so taps before getRemider completes
                    // are ignored.
                    if (mRemider != null) {
                        updateRemiderNotify();
                    }
                }
                break;

                // btn_action
                case R.id.btn_action: {
                    // Xác nhan don thuoc
                    if(mRemider.getRemiderContentTypeId() == 2 && mRemider != null){
                        // Content type 2 is confirmed through the same path as btnAccept.
                        updateRemiderNotify();
                    }

                    // xu ly do huyet ap - DO HA

                    if(mRemider != null && mRemider.getRemiderContentTypeId() == 1 ){
                        // Setting 3 before goHolterForm makes syncComplete treat codes 2000 and
                        // 2001 as permission to measure.
                        typeGetHolter = 3;
                        goHolterForm();
                    }
                    else if(mRemider == null || ViewFrom.isEmpty()){
                        finish();
                    }

                }
                break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once while any task holds waiting, sets it when the task starts and clears it
     * when the result arrives; the request carries RemiderId from the intent.
     */
    private void confirmRemider() {
        try {
            if (waiting) {
                return;
            } else {
                if (Utils.checkNetworkEnable(this)) {
                    RemiderDetail remiderDetail = new RemiderDetail();
                    remiderDetail.setRemiderId(RemiderId);
                    new ConfirmRemiderTask(RemiderNotifyDetailActivity.this,remiderDetail){
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            waiting = true;
                        }
                        @Override
                        protected void taskPostExcute(APIResponse<RemiderDetail> result) {
                            super.taskPostExcute(result);
                            // Starts from the generic error text and is replaced by the server
                            // message when one is present, so the toast always says something.
                            String msg = getString(R.string.error_confirm_remider);
                            if (result != null && !result.getMessage().isEmpty()) {
                                msg = result.getMessage();
                            }
                            // Status 1 is success and opens the detail screen; the toast shows in
                            // both cases.
                            if (result != null && result.getStatus() == 1) {
                                goReminderDetail();
                            }
                            Toast.makeText(RemiderNotifyDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                            waiting = false;
                        }
                    }.execute();
                } else {
                    Toast.makeText(this,getString(R.string.not_internet_remider_notify),Toast.LENGTH_LONG).show();
                }
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private boolean waiting = false;
    /**
     * Loads the detail records for this reminder; a call made while another task holds waiting is
     * dropped, not queued.
     */
    private void getRemiderWork() {
        try {
            if (waiting) {
                return;
            } else {
                if (Utils.checkNetworkEnable(this)) {
                    GetRemiderDetailByRemider obj = new GetRemiderDetailByRemider();
                    obj.setRemiderId(RemiderId);
                    new GetRemiderDetailByRemiderTask(this,obj){
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            waiting = true;
                        }
                        @Override
                        protected void taskPostExcute(APIResponse<List<RemiderDetail>> result) {
                            super.taskPostExcute(result);
                            // Stored before the visibility check, which reads the field.
                            lRemiderDetails = result.getData();
                            checkShowBtnAccept();
                            waiting = false;
                        }
                    }.execute();
                } else {
                    waiting = false;
                    Toast.makeText(this,getString(R.string.not_internet_remider_notify),Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty list leaves btn_action hidden as bindData set it; otherwise only the first
     * record's status decides.
     */
    private void checkShowBtnAccept() {
        try {
            if(lRemiderDetails != null && lRemiderDetails.size() >0) {
                int statusId = lRemiderDetails.get(0).getRemiderDetailStatusId();
                // statuses 2 and 4 need no further action
                if(statusId == 2
                        || statusId == 4) {
                    btn_action.setVisibility(View.GONE);
                }
                else {
                    // Any status other than 2 or 4, for example 1, shows the action button.
                    btn_action.setVisibility(View.VISIBLE);
                }

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Opens the detail screen for the loaded reminder and closes this one, so the back button does
     * not return here.
     */
    private void goReminderDetail() {
        try {
            Intent intent = new Intent(this, RemiderDetailActivity.class );
            intent.putExtra("ShowFrom","NotifyActivity");
            intent.putExtra("RemiderId",mRemider.getRemiderId());
            if(mNotification != null)
            {
                // A notification with status 5 is not passed on, so the detail screen then
                // receives no UserNotificationId.
                if(mNotification.getNotificationStatusId() != 5)
                {
                    intent.putExtra("UserNotificationId",mNotification.getUserNotificationId());
                }
            }
            startActivity(intent);
            finish();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /** Handel click support */
    private void goHolterForm(){

        try {
            pd.setMessage(getString(R.string.result_loading));
            // Hands off to syncHolter; the outcome arrives in syncComplete, routed by
            // typeGetHolter.
            mSyncHolter.doSomething(this);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /** Event Listener */
    @Override
    public void syncComplete(Object data) {
        // Hides the dialog first so it never stays up whichever branch runs.
        try {
            if(pd.isShowing()) { pd.hide(); }
            // Data of any other type is ignored, and typeGetHolter then stays as it was.
            if (data instanceof MessageEvent) {
                MessageEvent dataComplete = (MessageEvent) data;
                // handle click origin
                switch (typeGetHolter) {
                    // Case 1 reacts only to code 2003; codes 2000 to 2002 do nothing there.
                    case 1: {
                        // lấy đến giá trị holter
                        if (dataComplete.getRequestCode() == 2003) {
                            // Register Holter
                            goHolterFormView(4, dataComplete.getData());
                        }
                    }
                    break;
                    case 3: {
                        if (dataComplete.getRequestCode() == 2000
                                || dataComplete.getRequestCode() == 2001) {
                            // Codes 2000 and 2001 both lead to the Bluetooth check and then the
                            // measurement screens.
                            goActionMeasure();
                        } else if (dataComplete.getRequestCode() == 2002) {
                            // Alert Other Holter Device
                            showAlertExistHolterStopActioOrther(1);

                        } else if (dataComplete.getRequestCode() == 2003) {
                            // Register Holter
                            goHolterFormView(4, dataComplete.getData());
                        }
                    }
                    break;
                    // case user selection change user
                    case 4: {
                        // need check action for new user, case action measure
                        if (dataComplete.getRequestCode() == 2000
                                || dataComplete.getRequestCode() == 2001) {
                            // go page family
                            Intent intent = new Intent(this, AccountFamilyActivity.class );
                            // Passes HomeActivity as the origin to the family screen.
                            intent.putExtra("From","HomeActivity");
                            startActivity(intent);
                        } else if (dataComplete.getRequestCode() == 2002) {
                            // Alert Other Holter Device
                            showAlertExistHolterStopActioOrther(2);
                        } else if (dataComplete.getRequestCode() == 2003) {
                            // Register Holter
                            goHolterFormView(4, dataComplete.getData());
                        }
                    }
                    break;
                    default: {
                        // handle click default
                        if (dataComplete.getRequestCode() == 2000) {
                            // In the default case 2000 opens the screen shown before creating a
                            // Holter, while 2001 and 2002 open the form in view type 3.
                            goBeforeCreateHolter();
                        } else if (dataComplete.getRequestCode() == 2001) {
                            goHolterFormView(3, dataComplete.getData());
                        } else if (dataComplete.getRequestCode() == 2002) {
                            goHolterFormView(3, dataComplete.getData());
                        } else if (dataComplete.getRequestCode() == 2003) {
                            // Register Holter
                            goHolterFormView(4, dataComplete.getData());
                        }
                    }
                    break;
                }
                // Reset after every MessageEvent, so a later callback not started from btn_action
                // is handled as case 1.
                typeGetHolter = 1;

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * type goes to HolterFormViewType; HolterDetail is added only for a non-blank string, so null
     * or "  " is left out.
     */
    private void goHolterFormView(int type, String strHolter) {
        try{
            Intent intent = new Intent(this, HolterFormActivity.class );
            intent.putExtra("HolterFormViewType",type);
            if(strHolter != null && strHolter.trim().length() > 0){
                intent.putExtra("HolterDetail",strHolter);
            }
            startActivity(intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Bluetooth on goes straight to measuring; otherwise posts event 10001 and asks the system to
     * enable it, with the answer returning to onActivityResult under request code 12.
     */
    private void goActionMeasure() {
        try{
            if(pd.isShowing()){pd.hide();}
            if (BluetoothConnections.blueTooth()) {
                goActionMeasureView();
            } else {
                eventBus.post(new MessageEvent(10001, null));
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 12); //REQUEST_ ENABLE_ BT = 12
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * API 26 and up start at once; API 23 to 25 first show a one-time warning until
     * KEY_CACHE_FIRST_MEASURE holds 1; below API 23 nothing happens.
     */
    private void goActionMeasureView() {
        try {
            if (BluetoothConnections.blueTooth()) {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    goStartMeasure();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int first_ms = PreferenceUtility.readInteger(RemiderNotifyDetailActivity.this, "KEY_CACHE_FIRST_MEASURE", 0);
                        if (first_ms <= 0) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(this,R.style.DialogTheme);
                            builder1.setTitle(getString(R.string.text_title_warning));
                            builder1.setMessage(getString(R.string.msg_first_measure_android_7));
                            builder1.setCancelable(false);
                            builder1.setNegativeButton(
                                    getString(R.string.btn_next),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            //write first start
                                            PreferenceUtility.writeInteger(RemiderNotifyDetailActivity.this, "KEY_CACHE_FIRST_MEASURE", 1);
                                            // The flag is written before starting, so the warning
                                            // appears only on the first measurement.
                                            goStartMeasure();
                                        }
                                    });
                            builder1.show();
                        } else {
                            goStartMeasure();
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Type 1 uses the general warning text and any other type the change-user text; the dialog
     * cannot be cancelled, so only its button closes it.
     */
    private void showAlertExistHolterStopActioOrther(int type) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this,R.style.DialogTheme);
            builder1.setTitle(getString(R.string.text_title_warning));
            if (type == 1) {
                builder1.setMessage(getString(R.string.msg_time_process_holter));
            } else {
                builder1.setMessage(getString(R.string.msg_time_process_holter_change_user));
            }
            builder1.setCancelable(false);
            builder1.setNegativeButton(
                    getString(R.string.btn_dialog_cancel_holter_close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder1.show();
        }
        catch (Exception ex){
            try {
                ex.printStackTrace();
            }catch (Exception ex_sub){
                ex_sub.printStackTrace();
            }
        }
    }
    /**
     * A stored value of 0, also the default when unset, shows BeforeMeasureActivity first; any
     * other value opens MeasureRunActivity directly.
     */
    private void goStartMeasure() {
        int showBeforeView = PreferenceUtility.readInteger(RemiderNotifyDetailActivity.this, "SK24H_PATIENT_ALERT_BEFORE_MEASURE", 0);
        if (showBeforeView == 0) {
            Intent intent = new Intent(RemiderNotifyDetailActivity.this, BeforeMeasureActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(RemiderNotifyDetailActivity.this, MeasureRunActivity.class);
            startActivity(intent);
        }
    }

    private void goBeforeCreateHolter() {
        try {
            Intent intent = new Intent(this, BeforeHolterFormActivity.class);
            startActivity(intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    // CALL
    private void callDoctor() {
        // Calls the main doctor only when the number has at least 10 characters; otherwise a toast
        // is shown and the hotline from resources is dialled.
        if (mUserResponse != null && mUserResponse.getMainDoctor() != null
                && mUserResponse.getMainDoctor().getMobile() != null
                && mUserResponse.getMainDoctor().getMobile().length() >= 10) {
            String uri = "tel:" + mUserResponse.getMainDoctor().getMobile();
            // ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission,
            // which is why it is reached only through code 1016.
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        } else {
            Toast.makeText(this,getResources().getString(R.string.msg_no_doctor_redrect_call_hotline), Toast.LENGTH_LONG).show();
            String uri = "tel:" + getString( R.string.mobile_hotline);
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        }
    }
    /**
     * Runs on the main thread, so the call and the toasts may touch the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        if (event.getRequestCode() == 1016) {
            callDoctor();
        } else if (event.getRequestCode() == 1017) {
            // Goi dien khong thanh cong
            Toast.makeText(RemiderNotifyDetailActivity.this,getResources().getString(R.string.text_msg_not_permisstion), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // call phone permission request
        if (requestCode == 1015) {
            try {
                // Only the first grant result is checked; the outcome is posted to the bus, not
                // handled here, so it reaches onMessageEvent as 1016 or 1017.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    eventBus.post(new MessageEvent(1016, ""));
                } else {
                    eventBus.post(new MessageEvent(1017, ""));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // update remider
    private String ViewFrom = "";
    /**
     * Wraps confirmRemider in its own try block; both confirmation buttons go through here.
     */
    private void updateRemiderNotify() {
        try{
            confirmRemider();
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12 matches the enable-Bluetooth request in goActionMeasure; only an
        // accepted request resumes measuring.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                goActionMeasureView();
            } else {
                Toast.makeText(this,"Vui lòng bật bật Bluetooth để thực hiện đo!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events reaching this activity after it is destroyed.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
