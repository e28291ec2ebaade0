/*
 * Lets the user create or edit a monitoring session made of a start time, an end time and a repeat
 * interval in minutes. The session is sent to the server when a network is available, and is then
 * written to the local store. When a session arrives as JSON, the form is prefilled, and saving
 * keeps that session's client id, creation time and server id. Otherwise the defaults are now and
 * now plus 24 hours. Tapping a time field opens a time picker and then a date picker, and both
 * write into the shared start and end calendars. Saving has two steps: validation, then an
 * event-bus request; the actual save runs only when a 1013 reply carrying OK comes back.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Bluetooth.BluetoothConnections;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.tasks.AddHolterTask;
import com.evbetor.suckhoe24lib.tasks.UpdateHolterTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterFormFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private EventBus eventBus = EventBus.getDefault();
    private AppCompatActivity myAppCompatActivity;
    /**
     * Set by the constructor and kept across recreation through the saved state; nothing else in
     * this class reads it.
     */
    private int TypeView = 1;
    /**
     * Session being edited, or null when creating. It decides the button label, which ids are
     * reused on save and which toast text is shown.
     */
    private Holter mHolter;
    private EditText tvStartTime, tvEndTime;
    private Button btnOk, btnCancel;
    private ProgressDialog pd;
    private RadioGroup radio_group_col1, radio_group_col2;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Guards the cross-clearing between the two radio columns. A listener clears the other column
     * only while this is true. It is set false during that clear, so the other column's listener,
     * fired by clearCheck, does not clear back.
     */
    private Boolean isChecking = false;
    /**
     * mInterval is the chosen repeat in minutes, or -1 when no known button is checked.
     * typeChoiseDate is 1 while the date picker edits the start and 2 while it edits the end.
     */
    private int mCheckedId = -1, mInterval = 0, year = 0, month = 0, day = 0, typeChoiseDate = 0;
    private UserResponse mUserResponse;
    /**
     * Start and end instants behind the two text fields. The pickers change these and then
     * re-render the text, which validation and save parse back at minute precision.
     */
    private Calendar calendarStart, calendarEnd;
    public HolterFormFragment() {

    }

    /**
     * Fragment recreation goes through the no-argument constructor, so these values survive only
     * through onSaveInstanceState and onCreate. A malformed JSON string is logged and leaves
     * mHolter null, which puts the form in create mode.
     */
    @SuppressLint("ValidFragment")
    public HolterFormFragment(int typeView, String strHolter) {
        try{
            this.TypeView = typeView;
            if(strHolter != null && strHolter.length() > 0){
                this.mHolter = new Gson().fromJson(strHolter , Holter.class);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_holter_form, container, false);
        // The view can be created more than once while the registration lasts until onDestroy, so
        // registering is guarded to avoid registering the same subscriber twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // Relies on onAttach having run first, because it reads mContext.
        pd = new ProgressDialog(mContext);
        mUserResponse = Utils.getAccountFocus(mContext);
        tvStartTime = (EditText) view.findViewById(R.id.tvStartTime);
        tvEndTime = (EditText)view.findViewById(R.id.tvEndTime);
        radio_group_col1 = (RadioGroup) view.findViewById(R.id.radio_group_col1);
        radio_group_col2  = (RadioGroup) view.findViewById(R.id.radio_group_col2);
        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        // Both calendars start at the current instant. bindData then either overwrites them from
        // the edited session or advances the end by 24 hours.
        calendarStart = Calendar.getInstance();
        calendarEnd = Calendar.getInstance();


        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        radio_group_col1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // clearCheck on the other column fires that column's listener at once with -1,
                    // which stores an interval of -1. The assignments below run afterwards and
                    // overwrite it with this column's value.
                    if (checkedId != -1 && isChecking) {
                        isChecking = false;
                        radio_group_col2.clearCheck();
                    }
                    isChecking = true;
                    mCheckedId = checkedId;
                    mInterval = getInterval(checkedId);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        radio_group_col2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    if ( checkedId != -1 && isChecking ) {
                        isChecking = false;
                        radio_group_col1.clearCheck();
                    }
                    isChecking = true;
                    mCheckedId = checkedId;
                    mInterval = getInterval(checkedId);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Picking a start date moves the end to exactly 24 hours after the new start and
                // discards any earlier end choice. For example, a start of 08:00 puts the end at
                // 08:00 the next day.
                if(typeChoiseDate==1) {
                    calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendarStart.set(Calendar.MONTH, monthOfYear);
                    calendarStart.set(Calendar.YEAR, year);
                    calendarEnd.setTime (calendarStart.getTime());

                    calendarEnd.add(Calendar.HOUR_OF_DAY, 24);

                    tvStartTime.setText(DateTimeUtility.getDateTimeString( calendarStart.getTime(), "HH:mm, dd/MM/yyyy"));
                    tvEndTime.setText(DateTimeUtility.getDateTimeString( calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));
                }else{
                    calendarEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendarEnd.set(Calendar.MONTH, monthOfYear);
                    calendarEnd.set(Calendar.YEAR, year);

                    tvEndTime.setText(DateTimeUtility.getDateTimeString( calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));
                }

            }
        };
        return view;
    }

    /**
     * Maps a radio button id to its interval in minutes. Any other id, including -1 from a cleared
     * group, yields -1, which validation rejects.
     */
    private int getInterval(int checkedId){
        switch (checkedId){
            case R.id.rb5min:
                return 5;
            case R.id.rb10min:
                return 10;
            case R.id.rb20min:
                return 20;
            case R.id.rb30min:
                return 30;
            case R.id.rb40min:
                return 40;
            case R.id.rb50min:
                return 50;
            case R.id.rb60min:
                return 60;
            default:
                return -1;
        }
    }
    private void bindData() {
        try{
            if(mHolter != null){
                // Stored times use a pattern with seconds while the fields show minutes only.
                // Seconds therefore vanish from the display, and a later save writes them back as
                // zero.
                Date dateStartDateTime = DateTimeUtility.stringToDate(mHolter.getStartDateTime(), "dd/MM/yyyy HH:mm:ss");
                Date dateFinishDateTime = DateTimeUtility.stringToDate(mHolter.getFinishDateTime(), "dd/MM/yyyy HH:mm:ss");
                calendarStart.setTime(dateStartDateTime);
                calendarEnd.setTime(dateFinishDateTime);
                tvStartTime.setText(DateTimeUtility.getDateTimeString(dateStartDateTime, "HH:mm, dd/MM/yyyy"));
                tvEndTime.setText(DateTimeUtility.getDateTimeString(dateFinishDateTime, "HH:mm, dd/MM/yyyy"));
                mInterval = mHolter.getHolterInterval();
                // Searches the first column and then the second for the button whose interval
                // matches the stored one. The other column is cleared by hand because isChecking
                // may still be false here. If no button matches, none is checked, yet mInterval
                // keeps the stored value.
                boolean flagFind = false;
                for (int i = 0; i < radio_group_col1.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) radio_group_col1.getChildAt(i);
                    int vlInterval = getInterval(radioButton.getId());
                    if (vlInterval == mInterval){
                        radio_group_col2.clearCheck();
                        radioButton.setChecked(true);
                        flagFind = true;
                        break;
                    }
                }
                if(!flagFind) {
                    for (int i = 0; i < radio_group_col2.getChildCount(); i++) {
                        RadioButton radioButton = (RadioButton) radio_group_col2.getChildAt(i);
                        int vlInterval = getInterval(radioButton.getId());
                        if (vlInterval == mInterval) {
                            radio_group_col1.clearCheck();
                            radioButton.setChecked(true);
                            break;
                        }
                    }
                }
                // From here on, a pick in either column clears the other.
                isChecking = true;
                btnOk.setText(mContext.getResources().getString(R.string.text_btn_update));
            }
            else{
                // Defaults are a start of now and an end 24 hours later. Both are cut to minutes
                // the same way, so the span is exactly the upper bound that validation accepts.
                tvStartTime.setText(DateTimeUtility.getDateTimeString( calendarStart.getTime(), "HH:mm, dd/MM/yyyy"));

                calendarEnd.add(Calendar.HOUR_OF_DAY, 24);
                tvEndTime.setText(DateTimeUtility.getDateTimeString( calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));
                btnOk.setText(mContext.getResources().getString(R.string.text_btn_ok));
                radio_group_col1.clearCheck();
                radio_group_col2.clearCheck();
                // The third button of the first column is preselected. Checking it fires the
                // listener, and mInterval is also set directly.
                RadioButton radioButton = (RadioButton) radio_group_col1.getChildAt(2);
                radioButton.setChecked(true);
                mInterval = getInterval(radioButton.getId());
                isChecking = true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindData();
    }

    /**
     * Parses the displayed text back, so every check works at minute precision. A parse failure or
     * any other exception is logged and counts as invalid.
     */
    private boolean validateHolter(){
        try{
            String vlStartTime = tvStartTime.getText().toString();
            String vlEndTime = tvEndTime.getText().toString();

            Date dateStartTime = DateTimeUtility.stringToDate(vlStartTime, "HH:mm, dd/MM/yyyy");
            Date dateEndTime = DateTimeUtility.stringToDate(vlEndTime, "HH:mm, dd/MM/yyyy");

            Calendar calendar = Calendar.getInstance ();

            long alphaTime = dateEndTime.getTime() - dateStartTime.getTime();

            // The start may lie at most 3 minutes in the past. With now at 08:04, a start of 08:00
            // is 4 minutes behind and is rejected, while 08:01 passes. A start in the future
            // always passes this check.
            if(calendar.getTime().getTime() - dateStartTime.getTime() > 3 * 60 * 1000 ){
                Toast.makeText(mContext, getString(R.string.holter_start_time_min_fail), Toast.LENGTH_SHORT).show();
                return  false;
            }

            // The span must be between 72 minutes and 24 hours inclusive. For example, 08:00 to
            // 09:00 is 60 minutes and fails, while 08:00 to 08:00 the next day is exactly 24 hours
            // and passes.
            if(alphaTime < 72 * 60 * 1000 || alphaTime > 24 * 60 * 60 * 1000){
                Toast.makeText(mContext, getString(R.string.holter_over_time), Toast.LENGTH_SHORT).show();
                return  false;
            }

            // A -1 from an unchecked or unknown button falls below 5 and fails here.
            if(mInterval < 5 || mInterval > 60){
                Toast.makeText(mContext, getString(R.string.holter_select_repeat_null), Toast.LENGTH_SHORT).show();
                return  false;
            }
            else{
                return true;
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the record from the fields and the current interval, tries the server when a network
     * is available, and stores the outcome through saveHolterLocal.
     */
    private void actionSaveHolter(){
        try{
            String vlStartTime = tvStartTime.getText().toString();
            String vlEndTime = tvEndTime.getText().toString();
            String clientId = UUID.randomUUID().toString();
            Date dateStartTime = DateTimeUtility.stringToDate(vlStartTime, "HH:mm, dd/MM/yyyy");
            Date dateEndTime = DateTimeUtility.stringToDate(vlEndTime, "HH:mm, dd/MM/yyyy");
            Holter holter = new Holter();
            // Editing reuses the existing client id, creation time and server id. A new record
            // instead gets a random UUID and the current time in the stored pattern.
            if(mHolter != null){
                holter.setClientId(mHolter.getClientId());
                holter.setCrDateTime(mHolter.getCrDateTime());
                holter.setHolterId(mHolter.getHolterId());
            }
            else{
                holter.setClientId(clientId);
                holter.setCrDateTime(DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy HH:mm:ss"));
            }
            holter.setStartDateTime(DateTimeUtility.getDateTimeString(dateStartTime, "dd/MM/yyyy HH:mm:ss"));
            holter.setFinishDateTime(DateTimeUtility.getDateTimeString(dateEndTime, "dd/MM/yyyy HH:mm:ss"));
            holter.setHolterInterval(mInterval);
            // The account loaded in onCreateView is recorded as both creator and patient.
            holter.setCrUserId(mUserResponse.getUserId());
            holter.setPatientUserId(mUserResponse.getUserId());
            holter.setHolterStatusId(1);
            holter.setDeviceModel(Build.MODEL);
            // Sync status used when the record is stored without a server reply. An edit of a
            // record that has a positive server id is marked as a pending server update; anything
            // else is marked as a new client record.
            int statusSync = mHolter != null && holter.getClientId() == mHolter.getClientId() && holter.getHolterId() > 0
                    ? HolterSql.StatusSync_Server_Update_Offline
                    : HolterSql.StatusSync_NewClient;

            // With a network the server is tried first: a positive server id means update,
            // otherwise add. A reply with status 1 and data is stored as synced using the server's
            // copy. Any other reply falls back to the local record and the status chosen above.
            if(Utils.checkNetworkEnable(mContext) ){

                if(holter.getHolterId() > 0){
                    new UpdateHolterTask(mContext, holter){
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<Holter> result) {
                            super.taskPostExcute(result);
                            if(result != null && result.getStatus() == 1 && result.getData() != null) {
                                saveHolterLocal(result.getData(), HolterSql.StatusSync_Server);
                            }else{
                                saveHolterLocal(holter, statusSync);
                            }
                        }
                    }.execute();
                }else{
                    new AddHolterTask(mContext, holter){
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<Holter> result) {
                            super.taskPostExcute(result);
                            if(result != null && result.getStatus() == 1 && result.getData() != null) {
                                saveHolterLocal(result.getData(), HolterSql.StatusSync_Server);
                            }else{
                                saveHolterLocal(holter, statusSync);
                            }
                        }
                    }.execute();
                }
            }else {
                // Without a network, the record goes straight to the local store.
                saveHolterLocal(holter, statusSync);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts the save as successful when the local insert returns a positive value, or when the
     * server has already accepted the record even if the local insert did not. On success it shows
     * a toast, schedules the repeating alarm with the record's interval and posts event 1009 with
     * the record as JSON. On failure it only shows a toast. Toast texts differ for create and
     * edit.
     */
    private void saveHolterLocal(Holter holter, int statusSync){
        try{
            // Dismissed first so the dialog goes away on both the success and the failure path.
            if(pd.isShowing()){
                pd.dismiss();
            }
            if(HolterSql.insert(holter, mContext, statusSync) > 0 || statusSync == HolterSql.StatusSync_Server ){
                String msg = mContext.getResources().getString(R.string.msg_addHolter_success);
                if(mHolter != null){
                    msg = mContext.getResources().getString(R.string.msg_editHolter_success);
                }
                Toast.makeText(mContext , msg, Toast.LENGTH_LONG).show();
                AlarmUtils.StartAlarmHolter(mContext , holter.getHolterInterval(), holter);
                eventBus.post(new MessageEvent(1009, new Gson().toJson(holter)));
            }else{
                String msg = mContext.getResources().getString(R.string.msg_addHolter_fail);
                if(mHolter != null){
                    msg = mContext.getResources().getString(R.string.msg_editHolter_fail);
                }
                Toast.makeText(mContext , msg, Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        myAppCompatActivity = (AppCompatActivity)context;
    }

    @Override
    public void onClick(View view) {
        try{
            // Time fields start the time-then-date picker chain, with 1 for the start and 2 for
            // the end. Cancel leaves through the activity's back handling.
            switch(view.getId()){
                case R.id.tvStartTime:
                    goChoiseTime(1);
                    break;
                case R.id.tvEndTime:
                    goChoiseTime(2);
                    break;
                case R.id.btnOk:
                    goSaveHolter();
                    break;
                case R.id.btnCancel:
                    myAppCompatActivity.onBackPressed();
                    break;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Saving does not happen here. After validation it posts 1013 with REQUEST when
     * BluetoothConnections.blueTooth() is true, otherwise 1014 with no data. This fragment's own
     * 1013 handler ignores REQUEST and saves only when a 1013 event carrying OK arrives.
     */
    private void goSaveHolter(){
        try{
            if(validateHolter()) {
                if (BluetoothConnections.blueTooth()) {
                    eventBus.post(new MessageEvent(1013, "REQUEST"));
                } else {
                    eventBus.post(new MessageEvent(1014, null));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Seeds the time picker from the field text, which has the form HH:mm, dd/MM/yyyy. Splitting
     * on the comma and then on the colon gives hour and minute, so text starting 14:30 opens the
     * picker at 14 hours 30 minutes. Once a time is set, the date picker for the same field
     * follows.
     */
    private void goChoiseTime(final int type) {
        try{
            TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                    // Only hour and minute change here; the date part is left to goChoiseDate.
                    if(type==1) {
                        calendarStart.set(Calendar.HOUR_OF_DAY, hour);
                        calendarStart.set(Calendar.MINUTE, minute);
                        tvStartTime.setText(DateTimeUtility.getDateTimeString(calendarStart.getTime(), "HH:mm, dd/MM/yyyy"));
                    }
                    else{
                        calendarEnd.set(Calendar.HOUR_OF_DAY, hour);
                        calendarEnd.set(Calendar.MINUTE, minute);
                        tvEndTime.setText(DateTimeUtility.getDateTimeString(calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));
                    }
                    goChoiseDate(type);

                }
            };

            String vlTime = tvStartTime.getText().toString();
            if(type==2){
                vlTime = tvEndTime.getText().toString();
            }
            String[] arrVlTime = vlTime.split(",");
            String[] strArr = arrVlTime[0].split(":");
            int gio = Integer.parseInt(strArr[0]);
            int phut = Integer.parseInt(strArr[1]);
            TimePickerDialog time = new TimePickerDialog(mContext, R.style.DialogTheme, callback, gio, phut, true);
            time.setTitle("");
            time.show();

        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Seeds the picker with the current date of the chosen calendar. It also records which field
     * the shared mDateSetListener must update.
     */
    private void goChoiseDate(int type){
        try{

            Calendar calendar = calendarStart;

            if(type == 2){
                calendar = calendarEnd;
            }
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            typeChoiseDate = type;
            new DatePickerDialog(mContext, R.style.DialogTheme, mDateSetListener, year, month ,day).show();

        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if(event.getRequestCode() == 1013){
            if(event.getData().equals("OK")){
                actionSaveHolter();
            }
            else if(event.getData().equals("CANCEL")){
                Toast.makeText(mContext , mContext.getResources().getString(R.string.text_alert_not_permission_bluetooth_location), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            TypeView = savedInstanceState.getInt("TypeView", TypeView);
            String strHolter = savedInstanceState.getString("strHolter");
            if (strHolter != null) {
                mHolter = new Gson().fromJson(strHolter, Holter.class);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TypeView", TypeView);
        if (mHolter != null) {
            outState.putString("strHolter", new Gson().toJson(mHolter));
        }
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }
}
