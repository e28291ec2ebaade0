/*
 * Shows a Holter schedule's times and saves it with status 4, together with two spinner positions.
 * mHolter comes from the constructor, or from the arguments in onCreate. onCreateView preselects
 * the spinners and wires the accept button, and bindData fills the texts or closes the activity
 * when there is no record. goAcceptHolterFinish sends a modified copy with TimeSettingHolterTask
 * when the network is on, then stores it in SQLite with a sync status that depends on the reply.
 * After a successful save, a dialog either posts event 1011 or finishes the activity.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.tasks.TimeSettingHolterTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterFormFinishFragment extends Fragment {
    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private EventBus eventBus = EventBus.getDefault();
    private UserResponse mUserResponse;
    private ProgressDialog pd;
    private TextView tvStartTime,tvEndTime,tvInterval;
    private Button btnAccept;
    private Spinner spTimeAway,spTimeAsleep;
    private Holter mHolter;

    public HolterFormFinishFragment() {

    }

    /**
     * Parses the same way as the detail screen. Here a null mHolter makes bindData close the
     * activity. The string is kept in the arguments for onCreate.
     */
    @SuppressLint("ValidFragment")
    public HolterFormFinishFragment(String strHolter) {
        Bundle args = new Bundle();
        args.putString("HolterDetail", strHolter);
        setArguments(args);
        if (strHolter != null) {
            try {
                if (strHolter.length() > 0) {
                    mHolter = new Gson().fromJson(strHolter, Holter.class);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system (the phone turned, or the app restored), the fragment has only
        // its arguments.
        if (mHolter == null && getArguments() != null) {
            try {
                // Gson returns null for a null string, so missing arguments leave mHolter null,
                // and bindData then closes the activity.
                mHolter = new Gson().fromJson(getArguments().getString("HolterDetail"), Holter.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_holter_form_finish, container, false);
        // Unregistered in onDestroy. The empty onMessageEvent gives EventBus the @Subscribe method
        // that register requires.
        eventBus.register(this);
        pd = new ProgressDialog(mContext);
        mUserResponse = Utils.getAccountFocus(mContext);

        tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        tvInterval = (TextView) view.findViewById(R.id.tvInterval);

        btnAccept = (Button) view.findViewById(R.id.btnAccept);


        spTimeAway = (Spinner) view.findViewById(R.id.spTimeAway);
        spTimeAsleep =(Spinner) view.findViewById(R.id.spTimeAsleep);

        // These are item positions, not values. goAcceptHolterFinish sends the selected positions
        // as they are, so an untouched form sends awake start 7 and asleep start 21. Reordering
        // the spinner entries changes what is sent.
        spTimeAway.setSelection(7);
        spTimeAsleep.setSelection(21);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               goAcceptHolterFinish();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindData();
    }


    /**
     * Uses the same date parsing and formatting as the detail screen: seconds are dropped, and an
     * interval of 15 shows as "15 phút/lần".
     */
    private void bindData(){
        try {
            if(mHolter != null){
                Date dateStartDateTime = DateTimeUtility.stringToDate(mHolter.getStartDateTime(),"dd/MM/yyyy HH:mm:ss");
                Date dateFinishDateTime = DateTimeUtility.stringToDate(mHolter.getFinishDateTime(),"dd/MM/yyyy HH:mm:ss");
                tvStartTime.setText(DateTimeUtility.getDateTimeString(dateStartDateTime,"HH:mm, dd/MM/yyyy"));
                tvEndTime.setText(DateTimeUtility.getDateTimeString(dateFinishDateTime,"HH:mm, dd/MM/yyyy"));
                tvInterval.setText(mHolter.getHolterInterval()+" phút/lần");
            }else{
                // The error toast shows before finish(). Because this runs from onViewCreated, the
                // activity closes as soon as the form is built without a record.
                Toast.makeText(mContext,mContext.getResources().getString(R.string.text_error_get_data),Toast.LENGTH_LONG).show();
                myAppCompatActivity.finish();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Gửi Yêu Cầu Thiết Laapj Các Tham Số Holter
     */
    private void goAcceptHolterFinish(){
        try{
            if (mHolter != null) {
                String strPutHolter = new Gson().toJson(mHolter);
                final Holter holterSetting = new Gson().fromJson(strPutHolter, Holter.class);
                holterSetting.setHolterStatusId(4);
                holterSetting.setAwakeStart(spTimeAway.getSelectedItemPosition());
                holterSetting.setAsleepStart(spTimeAsleep.getSelectedItemPosition());
                //Kiểm Tra Connection
                if (Utils.checkNetworkEnable(mContext)) {
                    TimeSettingHolterTask timeSettingHolterTask =   new TimeSettingHolterTask(mContext,holterSetting){
                        /**
                         * Actions before excute task.
                         */
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        }

                        /**
                         * Action after excute task.
                         *
                         * @param result
                         */
                        @Override
                        protected void taskPostExcute(APIResponse<Holter> result) {
                            super.taskPostExcute(result);
                            // A null result or any status other than 1 stores the copy with
                            // StatusSync_Server_Update_Offline instead of StatusSync_Server.
                            if(result != null && result.getStatus() == 1){
                                //Save to sqlite
                                saveHolterLocal(holterSetting,HolterSql.StatusSync_Server);
                            }else{
                                saveHolterLocal(holterSetting,HolterSql.StatusSync_Server_Update_Offline);
                            }
                        }
                    };
                    timeSettingHolterTask.execute();
                }else{
                    // This branch shows the progress dialog itself because no task runs.
                    // saveHolterLocal dismisses it first thing, so it appears only briefly.
                    pd.setMessage(getString(R.string.result_loading));
                    pd.show();
                    saveHolterLocal(holterSetting,HolterSql.StatusSync_Server_Update_Offline);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Thực Hiện Cập Nhật Holter Lên sqlite
     * @param holter
     * @param status
     */
    private void saveHolterLocal(final Holter holter, int status) {
        try {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (HolterSql.insert(holter, mContext,status) > 0 || status == HolterSql.StatusSync_Server) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_timeSettingHolter_success), Toast.LENGTH_LONG).show();
                AlarmUtils.StartAlarmHolter(mContext, 0, holter);
                confirmAddOrFinishHolterView();//Thông Báo Đã hoàn thành Thiết Lập Holter
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_timeSettingHolter_fail), Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Hỏi Có Thêm Holter Không Hay Đóng View
     */
    private void confirmAddOrFinishHolterView(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.DialogTheme);
            builder.setTitle(getString(R.string.text_action_holter));
            builder.setMessage(getString(R.string.confirm_finish_holter_add_or_finish));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.btn_dialog_create_new_holter), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    eventBus.post(new MessageEvent(1011,""));
                }
            });

            builder.setNegativeButton(getString(R.string.btn_dialog_cancel_holter_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    myAppCompatActivity.finish();
                }
            });
            builder.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        myAppCompatActivity = (AppCompatActivity) context;
    }

    /**
     * Handles nothing, but it lets the register call in onCreateView succeed, since EventBus
     * rejects a class with no subscriber method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent messageEvent) {

    }

    @Override
    public void onDestroy() {
        // Balances the register call in onCreateView.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
