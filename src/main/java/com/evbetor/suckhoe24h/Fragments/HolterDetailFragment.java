/*
 * Shows one Holter schedule passed in as JSON and decides what its buttons do. The constructor
 * parses the JSON into mHolter and keeps the raw string. onViewCreated calls bindData, which fills
 * the three texts and sets TypeBtnOk from the record's status and start time. onClick then routes
 * on TypeBtnOk: it posts an edit event, asks to confirm a cancel, or closes the activity. A
 * confirmed cancel copies the record, sets status 2, sends it with CancelHolterTask when the
 * network is on, and stores it in SQLite with a sync status that depends on the reply. Event 1009
 * on the default EventBus replaces the record and calls bindData again.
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
import com.evbetor.suckhoe24lib.tasks.CancelHolterTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterDetailFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private EventBus eventBus = EventBus.getDefault();
    private UserResponse mUserResponse;
    private ProgressDialog pd;
    private TextView tvStartTime, tvEndTime, tvInterval;
    private Button btnOk, btnCancel;
    /**
     * Chosen by bindData and read by onClick: 1 posts the edit event, 2 opens the cancel
     * confirmation, and 3 finishes the activity. It stays 1 if bindData never reaches its status
     * check.
     */
    private int TypeBtnOk = 1;
    private Holter mHolter;
    /**
     * Raw JSON sent unchanged with event 1008. It is replaced whenever event 1009 arrives.
     */
    private String strDataHolter = "";

    public HolterDetailFragment() {

    }

    /**
     * A null or empty string leaves mHolter null and strDataHolter empty, so bindData does nothing
     * and the OK button keeps type 1. Bad JSON is caught and printed, which also leaves mHolter
     * null.
     */
    @SuppressLint("ValidFragment")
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
        // Registered here and unregistered in onDestroy, so onMessageEvent receives events only
        // between those two calls.
        eventBus.register(this);
        // mContext is set in onAttach, which the fragment lifecycle runs before onCreateView.
        pd = new ProgressDialog(mContext);
        mUserResponse = Utils.getAccountFocus(mContext);
        tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        tvInterval = (TextView) view.findViewById(R.id.tvInterval);
        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    /**
     * Both times are parsed with the pattern dd/MM/yyyy HH:mm:ss and shown as HH:mm, dd/MM/yyyy,
     * which drops the seconds. An interval of 15 is shown as "15 phút/lần". Any exception is
     * caught after the texts already set, so TypeBtnOk keeps its previous value.
     */
    private void bindData() {
        try {
            if (mHolter != null) {
                Date dateStartDateTime = DateTimeUtility.stringToDate(mHolter.getStartDateTime(), "dd/MM/yyyy HH:mm:ss");
                Date dateFinishDateTime = DateTimeUtility.stringToDate(mHolter.getFinishDateTime(), "dd/MM/yyyy HH:mm:ss");
                tvStartTime.setText(DateTimeUtility.getDateTimeString(dateStartDateTime, "HH:mm, dd/MM/yyyy"));
                tvEndTime.setText(DateTimeUtility.getDateTimeString(dateFinishDateTime, "HH:mm, dd/MM/yyyy"));
                tvInterval.setText(mHolter.getHolterInterval() + " phút/lần");

                if (mHolter.getHolterStatusId() == 1) {
                    Calendar cal = Calendar.getInstance();
                    // compareTo > 0 is true only when the current time is strictly after the
                    // start. At the exact start time the record still counts as not started and
                    // stays editable (type 1).
                    if (cal.getTime().compareTo(dateStartDateTime) > 0) {
                        TypeBtnOk = 2;
                        btnCancel.setVisibility(View.GONE);
                        btnOk.setText(mContext.getResources().getString(R.string.text_btn_cancel_cp));
                    } else {
                        TypeBtnOk = 1;
                        btnCancel.setVisibility(View.VISIBLE);
                        btnOk.setText(mContext.getResources().getString(R.string.text_btn_update));
                    }
                } else {
                    // Any status other than 1 lands here: only the OK button stays visible, and it
                    // closes the activity.
                    TypeBtnOk = 3;
                    btnCancel.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.GONE);
                    btnOk.setText(mContext.getResources().getString(R.string.btn_dialog_cancel_holter_close));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
                case R.id.btnCancel:
                case R.id.btnOk:

                    // Both buttons share this case. btnCancel always leads to the confirmation,
                    // and btnOk depends on TypeBtnOk.
                    if (view.getId() == R.id.btnOk) {
                        if (TypeBtnOk == 1) {
                            actionGoUpdateHolter();
                        } else if (TypeBtnOk == 2) {
                            confirmCancelHolter();
                        } else {
                            myAppCompatActivity.finish();
                        }
                    } else {
                        confirmCancelHolter();
                    }


                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Xác nhận Hủy Lịch Holter
     */
    private void confirmCancelHolter() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
            builder.setTitle(getString(R.string.text_action_holter));
            builder.setMessage(getString(R.string.confirm_cancel_holter));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.btn_dialog_cancel_holter), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actionCancelHolter();
                }
            });

            builder.setNegativeButton(getString(R.string.btn_dialog_cancel_holter_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hành động Sửa Lịch Holter
     */
    private void actionGoUpdateHolter() {
        try {
            eventBus.post(new MessageEvent(1008, strDataHolter));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Thực Hiện Gửi Yêu Cầu Hủy Lịch Holter
     */
    private void actionCancelHolter() {
        try {
            if (mHolter != null) {
                // The Gson round trip makes a separate Holter, so setting status 2 does not change
                // mHolter. The screen keeps showing the old status if the save fails.
                String strHolter = new Gson().toJson(mHolter);
                Holter holter = new Gson().fromJson(strHolter, Holter.class);
                holter.setHolterStatusId(2);

                if (Utils.checkNetworkEnable(mContext)) {
                    CancelHolterTask cancelHolterTask = new CancelHolterTask(mContext, holter) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            // The progress dialog opens before the request and closes in
                            // taskPostExcute. saveHolterLocal also dismisses it.
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<Holter> result) {
                            super.taskPostExcute(result);
                            if (pd.isShowing()) {
                                pd.hide();
                            }
                            // A null result or any status other than 1 counts as a failed server
                            // call. The copy is then stored with StatusSync_Server_Cancel_Offline
                            // instead of StatusSync_Server.
                            if (result != null && result.getStatus() == 1) {
                                saveHolterLocal(holter, HolterSql.StatusSync_Server);
                            } else {
                                saveHolterLocal(holter, HolterSql.StatusSync_Server_Cancel_Offline);
                            }
                        }
                    };
                    cancelHolterTask.execute();
                } else {
                    // With no network, no request is made and the copy goes straight to SQLite
                    // with the offline cancel status.
                    saveHolterLocal(holter, HolterSql.StatusSync_Server_Cancel_Offline);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Thực Hiện Lưu Lịch Sử Huyr Holter To Local
     *
     * @param holter
     * @param status
     */
    private void saveHolterLocal(final Holter holter, int status) {
        try {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (HolterSql.insert(holter, mContext, status) > 0 || status == HolterSql.StatusSync_Server) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_cancelHolter_success), Toast.LENGTH_LONG).show();
                AlarmUtils.StartAlarmHolter(mContext, 0, holter);
                /*Gửi tin nhắn tới View hiển thị Holter*/
                eventBus.post(new MessageEvent(1011, ""));
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_cancelHolter_fail), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the main thread because it touches views. Only code 1009 is handled. Null or empty
     * data keeps the old mHolter but still calls bindData, and strDataHolter takes the new value
     * in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent messageEvent) {
        try {
            if (messageEvent != null) {
                if (messageEvent.getRequestCode() == 1009) {
                    //Reload lại thông tin Holter
                    strDataHolter = messageEvent.getData();
                    if (strDataHolter != null && strDataHolter.length() > 0) {
                        mHolter = new Gson().fromJson(strDataHolter, Holter.class);
                    }
                    bindData();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Balances the register call in onCreateView.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
