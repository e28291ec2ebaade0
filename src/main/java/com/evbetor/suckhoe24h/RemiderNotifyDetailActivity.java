/*
 * Shows one reminder whose id, and optionally a Notification, come from the launching intent: it
 * fetches the reminder from the server by id and fills the labels according to its content type
 * and repeat type. For measurement reminders, the action button starts a holter status check
 * through syncHolter. Its answer comes back in syncComplete and leads to warning dialogs, holter
 * form screens, or enabling Bluetooth, requesting permissions and opening the measurement screens.
 * The field typeGetHolter decides how syncComplete reads the answer codes. EventBus events (codes
 * 1000, 1016, 1017) link permission results back into onMessageEvent.
 */
package com.evbetor.suckhoe24h;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.suckhoe24h.Bluetooth.BluetoothConnections;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.GetRemiderTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener and as the syncCallBack registered on mSyncHolter, so holter
 * check results return to syncComplete.
 */
public class RemiderNotifyDetailActivity extends Activity implements View.OnClickListener, syncCallBack {
    ImageButton imgbtn_title_back;
    TextView tv_title, rdTitle, rdDesc, lbRepeat, contentRepeat, lbTime, contentTime;
    Button btn_action;
    /**
     * Zero means the intent carried no reminder id, and onCreate then treats the reminder as not
     * found.
     */
    int RemiderId=0;
    Notification mNotification=null;
    Remider mRemider=null;
    /**
     * Selects the branch in syncComplete. The shown code only sets it to 3, from onClick, and back
     * to 1 after each handled MessageEvent.
     */
    int typeGetHolter = 1;
    private ProgressDialog pd;
    private UserResponse mUserResponse;
    private EventBus eventBus = EventBus.getDefault();
    private syncHolter mSyncHolter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remider_notify_detail);
        initControlUI();
        Intent intent = getIntent();
        if(intent.hasExtra("RemiderId")){
            this.RemiderId = intent.getIntExtra("RemiderId",0);
        }
        if(intent.hasExtra("NotifyObj")){
            this.mNotification = (Notification) intent.getSerializableExtra("NotifyObj");
        }
        // finish() does not leave onCreate, so the registrations and getRemider below still run
        // after a missing id or no network.
        if(this.RemiderId==0){
            notFindInforRemider();
        }else if(!Utils.checkNetworkEnable(this)){
            Toast.makeText(this,getString(R.string.not_internet_remider_notify),Toast.LENGTH_LONG).show();
            finish();
        }
        // Kept for callDoctor, which reads the main doctor's mobile number from this account.
        this.mUserResponse = Utils.getAccountFocus(this);
        mSyncHolter = new syncHolter();
        mSyncHolter.registerCallback(this);
        // Paired with the unregister in onDestroy; onMessageEvent only receives events while
        // registered.
        eventBus.register(this);
        getRemider();
    }
    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }
    private void initControlUI(){
        this.imgbtn_title_back = (ImageButton) findViewById(R.id.imgbtn_title_back);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.rdTitle = (TextView) findViewById(R.id.rdTitle);
        this.rdDesc = (TextView) findViewById(R.id.rdDesc);
        this.lbRepeat = (TextView) findViewById(R.id.lbRepeat);
        this.contentRepeat = (TextView) findViewById(R.id.contentRepeat);
        this.lbTime = (TextView) findViewById(R.id.lbTime);
        this.contentTime = (TextView) findViewById(R.id.contentTime);
        this.btn_action = (Button) findViewById(R.id.btn_action);
        this.imgbtn_title_back.setOnClickListener(this);
        this.btn_action.setOnClickListener(this);
        this.pd = new ProgressDialog(this);
    }
    /**
     * Does nothing when the network is off. The request object carries only the reminder id, and
     * the overridden taskPostExcute decides between binding the result and closing the screen.
     */
    private void getRemider(){
        if (Utils.checkNetworkEnable(this)) {
            Remider rqRemider = new Remider();
            rqRemider.setRemiderId(this.RemiderId);
            new GetRemiderTask(this,rqRemider) {
                @Override
                protected void taskPreExcute() {
                    super.taskPreExcute();
                }

                @Override
                protected void taskPostExcute(APIResponse<Remider> data) {
                    super.taskPostExcute(data);
                    Remider result = data.getData();
                    // A reminder is accepted only when it is non-null with a positive id; any
                    // other answer shows the not-found toast and closes the activity.
                    if(result!=null&&result.getRemiderId()>0){
                        mRemider = result;
                        bindData();
                    }else{
                        notFindInforRemider();
                    }
                }
            }.execute();
        }
    }
    /**
     * Content type 1 gets the blood pressure measurement texts and content type 2 the confirmation
     * texts. Any other type keeps the texts from the layout, while the description, repeat and
     * time labels are still filled.
     */
    private void bindData(){
        if(this.mRemider!=null&&this.mRemider.getRemiderId()>0){
            int contentTypeId = this.mRemider.getRemiderContentTypeId();
            if(contentTypeId==1){
                this.tv_title.setText(this.getString(R.string.lb_title_ln_do));
                this.lbRepeat.setText(this.getString(R.string.lb_chukylap));
                this.btn_action.setText(this.getString(R.string.lb_dohuyetap));
                this.rdTitle.setText(this.getString(R.string.lb_title_rd_do));
            }else if (contentTypeId == 2) {
                this.tv_title.setText(this.getString(R.string.lb_title_ln_ut));
                this.lbRepeat.setText(this.getString(R.string.lb_chukylap_ut));
                this.btn_action.setText(this.getString(R.string.lb_xacnhan));
                this.rdTitle.setText(this.getString(R.string.lb_title_rd_ut));
            }
            // Parsed with the pattern dd/MM/yyyy HH:mm:ss. For reminder type 1 the hour and minute
            // are replaced by Tick_Hour and Tick_Minute through the Date setters, which work in
            // the local time zone.
            Date dateTick_Date = DateTimeUtility.stringToDate(this.mRemider.getTick_Date(),"dd/MM/yyyy HH:mm:ss");
            if(this.mRemider.getRemiderTypeId()==1){
                dateTick_Date.setHours(this.mRemider.getTick_Hour());
                dateTick_Date.setMinutes(this.mRemider.getTick_Minute());
            }
            String time_show="";
            String repeat_text="";
            int repeatRemiderTypeId = mRemider.getRepeatRemiderTypeId();
            // Repeat types 2, 3, 4, 5 and 7 each produce a time text and a repeat text. Any other
            // value leaves both labels empty.
            switch (repeatRemiderTypeId) {
                case 2:
                    time_show = DateTimeUtility.getDateTimeString(dateTick_Date, "HH:mm");
                    repeat_text="Hàng ngày";
                    break;
                case 3:
                    String dayOfWeek = "";
                    // Date.getDay returns 0 for Sunday through 6 for Saturday, so adding one gives
                    // the Vietnamese weekday number. For example, Monday (1) becomes "Thứ 2,
                    // 08:30" and Saturday (6) becomes "Thứ 7, 08:30".
                    if (dateTick_Date.getDay() == 0)
                        dayOfWeek = "Chủ nhật";
                    else
                        dayOfWeek = "Thứ " + (dateTick_Date.getDay() + 1);
                    time_show = dayOfWeek + ", " + DateTimeUtility.getDateTimeString(dateTick_Date, "HH:mm");
                    repeat_text="1 tuần 1 lần";
                    break;
                case 4:
                    // Monthly reminders show time then day of month. For example, 08:30 on the
                    // 15th gives "08:30, ngày 15".
                    time_show = DateTimeUtility.getDateTimeString(dateTick_Date, "HH:mm") + ", ngày " + DateTimeUtility.getDateTimeString(dateTick_Date, "dd");
                    repeat_text="1 tháng 1 lần";
                    break;
                case 5:
                    Log.d("abc",dateTick_Date.toString());
                    // Both this case and case 7 show the full date, for example "08:30,
                    // 15/06/2024"; only the repeat text differs.
                    time_show = DateTimeUtility.getDateTimeString(dateTick_Date, "HH:mm, dd/MM/yyyy");
                    repeat_text=" 2 ngày 1 lần";
                    break;
                case 7:
                    time_show = DateTimeUtility.getDateTimeString(dateTick_Date, "HH:mm, dd/MM/yyyy");
                    repeat_text="Nhắc nhở 1 lần";
                    break;

            }
            this.rdDesc.setText(this.mRemider.getRemiderDesc());
            this.contentRepeat.setText(repeat_text);
            this.contentTime.setText(time_show);
        }
    }
    private void notFindInforRemider(){
        Toast.makeText(this,getString(R.string.not_remider_notify),Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The action button starts the holter check only for measurement reminders (content type 1)
     * and closes the screen otherwise, including before the reminder has loaded. Exceptions are
     * printed rather than thrown.
     */
    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()) {
                case R.id.btn_action:
                    if (this.mRemider != null && this.mRemider.getRemiderContentTypeId() == 1) {
                        // Set before the check so that syncComplete reads its answer in
                        // measurement mode.
                        this.typeGetHolter = 3;
                        goHolterForm();
                    } else {
                        finish();
                    }
                    break;
                case R.id.imgbtn_title_back:
                    finish();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only the message of the progress dialog is set here. The answer of doSomething is handled in
     * syncComplete, which also hides the dialog if it is showing.
     */
    private void goHolterForm() {
        try {
            pd.setMessage(getString(R.string.result_loading));
            mSyncHolter.doSomething(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Non-MessageEvent data is ignored and leaves typeGetHolter unchanged. Request code 2003
     * always opens the holter form in view type 4 with the event data, whatever the mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void syncComplete(Object data) {
        try {
            if (pd.isShowing())
                pd.hide();
            if (data instanceof MessageEvent) {
                MessageEvent dataComplete = (MessageEvent) data;
                switch (typeGetHolter) {
                    case 1:
                        if (dataComplete.getRequestCode() == 2003) {
                            goHolterFormView(4, dataComplete.getData());
                        }
                        break;
                    case 3:
                        // In mode 3, codes 2000 and 2001 continue to the Bluetooth measurement
                        // flow, and 2002 shows the warning dialog with message type 1.
                        if (dataComplete.getRequestCode() == 2001 || dataComplete.getRequestCode() == 2000) {
                            goActionMeasure();
                        } else if (dataComplete.getRequestCode() == 2002) {
                            showAlertExistHolterStopActioOrther(1);
                        } else if (dataComplete.getRequestCode() == 2003) {
                            goHolterFormView(4, dataComplete.getData());
                        }
                        break;
                    case 4:
                        if (dataComplete.getRequestCode() == 2001 || dataComplete.getRequestCode() == 2000) {
                            // In mode 4, codes 2000 and 2001 open the family account screen,
                            // tagged as coming from HomeActivity.
                            Intent intent2 = new Intent(this, AccountFamilyActivity.class);
                            intent2.putExtra("From", "HomeActivity");
                            startActivity(intent2);
                        } else if (dataComplete.getRequestCode() == 2002) {
                            showAlertExistHolterStopActioOrther(2);
                        } else if (dataComplete.getRequestCode() == 2003) {
                            goHolterFormView(4, dataComplete.getData());
                        }
                        break;
                    default:
                        // Default mode: 2000 opens the screen shown before creating a holter, and
                        // 2001 and 2002 both open the holter form in view type 3.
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
                // Resets the mode after every MessageEvent, so a later callback without a new
                // button press is read in mode 1, where only 2003 has an effect.
                typeGetHolter = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * HolterDetail is added only for a non-blank string, so the form gets no detail extra for
     * null, empty or whitespace data.
     */
    private void goHolterFormView(int type, String strHolter) {
        try {
            Intent intModule = new Intent(this, HolterFormActivity.class);
            intModule.putExtra("HolterFormViewType", type);
            if (strHolter != null && strHolter.trim().length() > 0) {
                intModule.putExtra("HolterDetail", strHolter);
            }
            startActivity(intModule);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When BluetoothConnections.blueTooth() is true, it goes straight to the permission request.
     * Otherwise it posts event 10001 and asks the system to enable Bluetooth with request code 12,
     * whose answer arrives in onActivityResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void goActionMeasure() {
        try {
            if (this.pd.isShowing())
                this.pd.hide();
            if (BluetoothConnections.blueTooth()) {
                requestBTPermissions();
                return;
            } else {
                // Code 10001 is not one of the codes that onMessageEvent here reacts to.
                eventBus.post(new MessageEvent(10001, null));
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 12);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * On API 23 and up, the four Bluetooth and location permissions are requested under code 1000,
     * and the answer goes to onRequestPermissionsResult. Below that, event 1000 "OK" is posted, so
     * onMessageEvent starts the measurement directly.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestBTPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                String perlist[] = {
                        android.Manifest.permission.BLUETOOTH,
                        android.Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
                this.requestPermissions(perlist, 1000);
            } else {
                EventBus.getDefault().post(new MessageEvent(1000, "OK"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Type 1 shows the message about a holter in progress, and any other type shows the
     * change-user variant. The dialog cannot be cancelled by tapping outside; its single button
     * only dismisses it.
     */
    private void showAlertExistHolterStopActioOrther(int type) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void goStartMeasure() {
        // A value of 0, also used when the preference is unset, sends the user to the screen shown
        // before measuring. Any other value opens the measurement run screen directly.
        int showBeforeView = PreferenceUtility.readInteger(this, "SK24H_PATIENT_ALERT_BEFORE_MEASURE", 0);
        if (showBeforeView == 0) {
            //show page before
            Intent intent = new Intent(this, BeforeMeasureActivity.class);
            startActivity(intent);
        } else {
            //show page run app
            Intent intent = new Intent(this, MeasureRunActivity.class);
            startActivity(intent);
        }
    }
    private void goBeforeCreateHolter() {
        try {
            Intent intent = new Intent(this, BeforeHolterFormActivity.class);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Places a call directly with ACTION_CALL to the main doctor's mobile number. It runs on event
     * 1016, which onRequestPermissionsResult posts when request 1015 is granted. Without account
     * or doctor data it shows a toast instead.
     */
    @SuppressLint("MissingPermission")
    private void callDoctor() {
        if (mUserResponse != null && mUserResponse.getMainDoctor() != null) {
            String uri = "tel:" + mUserResponse.getMainDoctor().getMobile();
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.text_msg_not_info_doctor_chat), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Delivered on the main thread. For code 1000 the data must be non-null, since equals is
     * called on it. Values other than "OK" or "CANCEL" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getRequestCode() == 1000) {
            if (event.getData().equals("OK")) {
                goStartMeasure();
            } else if (event.getData().equals("CANCEL")) {
                Toast.makeText(this, this.getResources().getString(R.string.text_alert_not_permission_bluetooth_location), Toast.LENGTH_SHORT).show();
            }

        } else if (event.getRequestCode() == 1016) {
            callDoctor();
        } else if (event.getRequestCode() == 1017) {
            Toast.makeText(this, this.getResources().getString(R.string.text_msg_not_permisstion), Toast.LENGTH_LONG).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case 1000:
                    boolean permission_granted = false;
                    // Granted only when the result array is non-empty and every entry is granted.
                    // An empty array, as returned for an interrupted request, counts as denied and
                    // shows the toast.
                    if (grantResults.length > 0) {
                        permission_granted = true;
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                permission_granted = false;
                                break;
                            }
                        }
                    }
                    if (permission_granted) {
                        goStartMeasure();
                    } else {
                        Toast.makeText(this, this.getResources().getString(R.string.text_alert_not_permission_bluetooth_location), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1015:
                    // Only the first result is checked. The outcome is sent through EventBus as
                    // 1016 or 1017, so it returns to onMessageEvent in this activity while it is
                    // registered.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        eventBus.post(new MessageEvent(1016, ""));
                    } else {
                        eventBus.post(new MessageEvent(1017, ""));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 12 is the Bluetooth enable request from goActionMeasure. If the user turns
        // Bluetooth on, the flow continues to the permission request; otherwise a toast asks them
        // to enable it.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                requestBTPermissions();
            } else {
                Toast.makeText(this, "Vui lòng bật bật Bluetooth để thực hiện đo!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
