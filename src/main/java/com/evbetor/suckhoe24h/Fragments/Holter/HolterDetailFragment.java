/*
 * Shows one holter's schedule (start and end, day and night intervals, day and night start hours)
 * and lets the user update it, cancel it or close the screen. The holter arrives either as JSON
 * through the constructor or through an EventBus event with code 1009. bindData fills the views
 * and sets TypeBtnOk, which onClick uses to choose what btnOk does. Cancelling copies the holter,
 * sets its status to 2, sends it with CancelHolterTask when online, then saveHolterLocal stores it
 * through HolterSql with a sync status that depends on the outcome. After a successful save it
 * shows a toast, calls AlarmUtils and posts event 1011.
 */
package com.evbetor.suckhoe24h.Fragments.Holter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.tasks.CancelHolterTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterDetailFragment extends Fragment implements View.OnClickListener {

    private EventBus eventBus = EventBus.getDefault();
    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private ProgressDialog pd;
    private UserResponse mUserResponse;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvIntervalDay;
    private TextView tvIntervalNight;
    private TextView tvNightStartTime;
    private TextView tvDayStartTime;
    private Button btnOk;
    private Button btnCancel;
    /**
     * btnOk mode set by bindData: 1 posts an update event, 2 asks to cancel, and any other value
     * finishes the activity. The default is 1.
     */
    private int TypeBtnOk = 1;

    private Holter mHolter;
    /**
     * Raw holter JSON, forwarded unchanged by actionGoUpdateHolter.
     */
    private String strDataHolter = "";

    /**
     * No-argument constructor that Android uses when it recreates the fragment. A fragment created
     * this way has no holter until event 1009 arrives.
     */
    public HolterDetailFragment() {
    }

    /**
     * A null or empty string leaves mHolter null. Because strDataHolter is assigned before
     * parsing, a parse failure still keeps the raw string while mHolter stays null.
     */
    public HolterDetailFragment(String strHolter) {
        if (strHolter != null) {
            try {
                if (strHolter.length() > 0) {
                    strDataHolter = strHolter;
                    mHolter = new Gson().fromJson(strHolter, Holter.class);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holter_detail, container, false);
        eventBus.register(this);
        // One dialog per view, shown and dismissed by the cancel flow.
        pd = new ProgressDialog(mContext);
        mUserResponse = Utils.getAccountFocus(mContext);

        tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        tvIntervalDay = (TextView) view.findViewById(R.id.tvIntervalDay);
        tvIntervalNight = (TextView) view.findViewById(R.id.tvIntervalNight);
        tvNightStartTime = (TextView) view.findViewById(R.id.tvNightStartTime);
        tvDayStartTime = (TextView) view.findViewById(R.id.tvDayStartTime);
        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    /**
     * Does nothing without a holter. Every date string is parsed with the pattern dd/MM/yyyy
     * HH:mm:ss and reformatted for display, and day and night start show only HH:mm.
     */
    private void bindData() {
        try {
            if (mHolter == null) return;
            Date dateStartDateTime = DateTimeUtility.stringToDate(mHolter.getStartDateTime(), "dd/MM/yyyy HH:mm:ss");
            Date dateFinishDateTime = DateTimeUtility.stringToDate(mHolter.getFinishDateTime(), "dd/MM/yyyy HH:mm:ss");

            tvStartTime.setText(DateTimeUtility.getDateTimeString(dateStartDateTime, "HH:mm, dd/MM/yyyy"));
            tvEndTime.setText(DateTimeUtility.getDateTimeString(dateFinishDateTime, "HH:mm, dd/MM/yyyy"));

            tvIntervalDay.setText(mHolter.getHolterInterval() + " ph\u00fat/l\u1ea7n");
            tvIntervalNight.setText(mHolter.getNightHolterInterval() + " ph\u00fat/l\u1ea7n");

            Date dateDayStartTime = DateTimeUtility.stringToDate(mHolter.getDayStartTime(), "dd/MM/yyyy HH:mm:ss");
            Date dateNightStartTime = DateTimeUtility.stringToDate(mHolter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");
            tvDayStartTime.setText(DateTimeUtility.getDateTimeString(dateDayStartTime, "HH:mm"));
            tvNightStartTime.setText(DateTimeUtility.getDateTimeString(dateNightStartTime, "HH:mm"));

            // For status 1 the current time is compared with the start time. For example, a start
            // at 08:00 seen at 09:00 gives compareTo > 0, which selects mode 2 with only a cancel
            // button. A start still in the future selects mode 1, which offers both update and
            // cancel. If the start time did not parse, compareTo(null) throws and the buttons keep
            // their previous state.
            if (mHolter.getHolterStatusId() == 1) {
                Calendar cal = Calendar.getInstance();
                // so sanh thoi gian hien tai voi thoi gian bat dau
                if (cal.getTime().compareTo(dateStartDateTime) > 0) {
                    TypeBtnOk =2;
                    btnCancel.setVisibility(View.GONE);
                    btnOk.setText(mContext.getResources().getString(R.string.text_btn_cancel_cp));
                } else {
                    TypeBtnOk =1;
                    btnCancel.setVisibility(View.VISIBLE);
                    btnOk.setText(mContext.getResources().getString(R.string.text_btn_update));
                }
            } else {
                // Any other status selects mode 3, where btnCancel is hidden and btnOk only closes
                // the screen.
                TypeBtnOk =3;
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                btnOk.setText(mContext.getResources().getString(R.string.btn_dialog_cancel_holter_close));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here so that the views found in onCreateView exist before a holter from the
        // constructor is rendered.
        bindData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        myAppCompatActivity = (AppCompatActivity) context;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnCancel: {
                    confirmCancelHolter();
                    break;
                }

                case R.id.btnOk: {
                    if (TypeBtnOk == 1) {
                        actionGoUpdateHolter();
                    } else if (TypeBtnOk == 2) {
                        confirmCancelHolter();
                    }else{
                        // Mode 3, or any unexpected value, closes the hosting activity.
                        myAppCompatActivity.finish();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmCancelHolter() {
        try {
            // The dialog cannot be dismissed by back or by touching outside it. Only the positive
            // button leads on to actionCancelHolter, while the negative button just closes the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
            builder.setTitle(getString(R.string.text_action_holter));
            builder.setMessage(getString(R.string.confirm_cancel_holter));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.btn_dialog_cancel_holter), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    actionCancelHolter();
                }
            });
            builder.setNegativeButton(getString(R.string.btn_dialog_cancel_holter_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void actionGoUpdateHolter() {
        try {
            // Posts event 1008 with the stored JSON string, not a re-serialized mHolter.
            eventBus.post(new MessageEvent(1008,strDataHolter));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void actionCancelHolter() {
        try {

            if (mHolter != null) {
                // The Gson round-trip produces a separate Holter object, so setting status 2 does
                // not change mHolter or what the screen shows.
                String strHolter = new Gson().toJson(mHolter);
                final Holter holter = new Gson().fromJson(strHolter, Holter.class);
                holter.setHolterStatusId(2);
                // When offline the server call is skipped and the holter is saved locally with the
                // offline cancel sync status.
                if (Utils.checkNetworkEnable(mContext)) {
                    CancelHolterTask mTask = new CancelHolterTask(mContext, holter) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<Holter> result) {
                            super.taskPostExcute(result);
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            // A null result or a status other than 1 is recorded as an offline
                            // cancel rather than discarded.
                            if (result != null && result.getStatus() == 1) {
                                saveHolterLocal(holter, HolterSql.StatusSync_Server);
                            } else {
                                saveHolterLocal(holter, HolterSql.StatusSync_Server_Cancel_Offline);
                            }
                        }
                    };
                    mTask.execute();
                } else {
                    saveHolterLocal(holter, HolterSql.StatusSync_Server_Cancel_Offline);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog in case it is still showing, which does nothing on the offline path.
     * The save counts as a success when insert returns a positive id or when the sync status is
     * StatusSync_Server, even if the insert returned 0 or less.
     */
    private void saveHolterLocal(Holter m_HolterResponse, int statusSync) {
        try {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            long intHolterId = HolterSql.insert(m_HolterResponse, mContext, statusSync);
            if (intHolterId > 0 || statusSync == HolterSql.StatusSync_Server) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_cancelHolter_success), Toast.LENGTH_LONG).show();
                // Called with the holter after the cancel, then event 1011 with empty data is
                // posted for other subscribers.
                AlarmUtils.StartAlarmHolter(mContext, 0, m_HolterResponse);
                eventBus.post(new MessageEvent(1011,""));
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_cancelHolter_fail), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        try {
            if(event != null){
                // strDataHolter is replaced even by null or empty data, but mHolter changes only
                // for non-empty data, so bindData then redraws the previous holter.
                if(event.getRequestCode() == 1009){
                    strDataHolter = event.getData();
                    if (strDataHolter != null && strDataHolter.length() > 0) {
                        mHolter = new Gson().fromJson(strDataHolter, Holter.class);
                    }
                    bindData();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreateView.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
