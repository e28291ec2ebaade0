/*
 * Lets the user finish a Holter setting by choosing asleep, get-up and awake times, then saves it
 * to the server when a network is available and, on every path that gets past validation, to local
 * SQLite. The Holter arrives as JSON and is parsed in the constructor or in onCreate. bindData
 * then fills the labels and seeds the three calendars with default times. Tapping a time label
 * opens PopupTimePickerActivity, and the chosen time comes back as a MessageEvent whose request
 * code picks the calendar to update. Accept checks the order of the times and writes them into a
 * copy of the Holter; saveHolterLocal stores that copy, starts the alarm and asks whether to
 * create a new Holter or close.
 */
package com.evbetor.suckhoe24h.Fragments.Holter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.PopupTimePickerActivity;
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

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterFormFinishFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreateView and shared by both save paths: the task's pre-execute step or the
     * offline branch shows it, and saveHolterLocal dismisses it.
     */
    private ProgressDialog pd;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Stays null when the JSON is missing or bad; bindData and goAcceptHolterFinish both do
     * nothing useful in that case.
     */
    private Holter mHolter;
    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private UserResponse mUserResponse;
    /**
     * The single source for both the shown labels and the saved times. Asleep is seeded from the
     * start date; get-up and awake are seeded from the finish date.
     */
    private Calendar calendarAsleepStartTime, calendarGetUpStartTime, calendarAwakeStartTime;
    private TextView tvAsleepStartTime, tvGetUpStartTime, tvAwakeStartTime;
    private TextView tvStartTime, tvEndTime, tvIntervalDay, tvIntervalNight;
    private Button btnAccept;

    /**
     * The system needs a public no-argument constructor to recreate the fragment; onCreate then
     * restores mHolter from the arguments.
     */
    public HolterFormFinishFragment() {
    }

    /**
     * A null, empty or unparsable string leaves mHolter null, and bindData then closes the host
     * activity. Parse errors are only logged. The string is kept in the arguments for onCreate.
     */
    public HolterFormFinishFragment(String strHolter) {
        Bundle args = new Bundle();
        args.putString("HolterDetail", strHolter);
        setArguments(args);
        try {
            if (strHolter != null) {
                if (strHolter.length() > 0)
                    mHolter = new Gson().fromJson(strHolter, Holter.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system (the phone turned, or the app restored), the fragment has only
        // its arguments.
        if (mHolter == null && getArguments() != null) {
            try {
                mHolter = new Gson().fromJson(getArguments().getString("HolterDetail"), Holter.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holter_form_finish, container, false);
        // Paired with the unregister in onDestroy; picked times reach onMessageEvent only while
        // the fragment is registered.
        eventBus.register(this);
        // Needs mContext, which onAttach sets before onCreateView runs.
        pd = new ProgressDialog(mContext);
        // Seeded with the current time only until bindData overwrites them with the Holter's
        // dates.
        calendarAsleepStartTime = Calendar.getInstance();
        calendarGetUpStartTime = Calendar.getInstance();
        calendarAwakeStartTime = Calendar.getInstance();
        mUserResponse = Utils.getAccountFocus(mContext);
        tvAsleepStartTime = (TextView) view.findViewById(R.id.tvAsleepStartTime);
        tvGetUpStartTime = (TextView) view.findViewById(R.id.tvGetUpStartTime);
        tvAwakeStartTime = (TextView) view.findViewById(R.id.tvAwakeStartTime);

        tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        tvIntervalDay = (TextView) view.findViewById(R.id.tvIntervalDay);
        tvIntervalNight = (TextView) view.findViewById(R.id.tvIntervalNight);
        btnAccept = (Button) view.findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(this);
        tvAsleepStartTime.setOnClickListener(this);
        tvGetUpStartTime.setOnClickListener(this);
        tvAwakeStartTime.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindData();
    }

    /**
     * Fills the labels and calendars from mHolter, or shows an error and closes the host when
     * mHolter is null. It runs once per created view, so picks made before a view is rebuilt are
     * reset to the defaults.
     */
    private void bindData() {
        try {
            if (mHolter != null) {
                Date dateStartDateTime = DateTimeUtility.stringToDate(mHolter.getStartDateTime(), "dd/MM/yyyy HH:mm:ss");
                Date dateFinishDateTime = DateTimeUtility.stringToDate(mHolter.getFinishDateTime(), "dd/MM/yyyy HH:mm:ss");

                tvStartTime.setText(DateTimeUtility.getDateTimeString(dateStartDateTime, "dd/MM/yyyy HH:mm:ss"));
                tvEndTime.setText(DateTimeUtility.getDateTimeString(dateFinishDateTime, "dd/MM/yyyy HH:mm:ss"));

                // Only the date and seconds are kept from these parsed times. Example: start on
                // day D at 08:30:15 and finish on day D+1 at 08:30:00 give asleep D 22:00:15, and
                // get-up and awake D+1 07:00:00.
                calendarAsleepStartTime.setTime(dateStartDateTime);
                calendarGetUpStartTime.setTime(dateFinishDateTime);
                calendarAwakeStartTime.setTime(dateFinishDateTime);

                calendarAsleepStartTime.set(Calendar.HOUR_OF_DAY, 22);
                calendarAsleepStartTime.set(Calendar.MINUTE, 0);

                calendarAwakeStartTime.set(Calendar.HOUR_OF_DAY, 7);
                calendarAwakeStartTime.set(Calendar.MINUTE, 0);

                calendarGetUpStartTime.set(Calendar.HOUR_OF_DAY, 7);
                calendarGetUpStartTime.set(Calendar.MINUTE, 0);

                // These hard-coded labels must match the hour and minute set just above; change
                // both together.
                tvAsleepStartTime.setText("22:00");
                tvGetUpStartTime.setText("07:00");
                tvAwakeStartTime.setText("07:00");

                // Only the clock part of the day and night start times is shown; their dates are
                // dropped by the HH:mm format.
                Date dateDayStartTime = DateTimeUtility.stringToDate(mHolter.getDayStartTime(), "dd/MM/yyyy HH:mm:ss");
                Date dateNightStartTime = DateTimeUtility.stringToDate(mHolter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");

                String timeDay = DateTimeUtility.getDateTimeString(dateDayStartTime, "HH:mm");
                String timeNight = DateTimeUtility.getDateTimeString(dateNightStartTime, "HH:mm");

                tvIntervalDay.setText(timeDay + " | " + mHolter.getHolterInterval() + " phút/lần");
                tvIntervalNight.setText(timeNight + " | " + mHolter.getNightHolterInterval() + " phút/lần");
            } else {
                // Without a Holter there is nothing to finish, so the host activity is closed
                // right after the toast.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.text_error_get_data), Toast.LENGTH_LONG).show();
                myAppCompatActivity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rejects a get-up time strictly later than the awake time, since the get-up period runs from
     * one to the other; equal times pass. Both compare full date and time, not just the clock.
     */
    private boolean validDataHolterFinish() {
        if (calendarGetUpStartTime.getTime().getTime() > calendarAwakeStartTime.getTime().getTime()) {
            Toast.makeText(mContext, getString(R.string.error_s_tinh_s_thuc), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Runs when Accept is tapped. It does nothing when mHolter is null or validation fails, and
     * otherwise sends the setting to the server or saves it straight to local storage.
     */
    private void goAcceptHolterFinish() {
        try {
            if (mHolter != null) {
                if (validDataHolterFinish()) {
                    // The Gson round trip makes a separate Holter, so the status and times below
                    // never change mHolter. A failed save can therefore be retried from the
                    // original values.
                    String strPutHolter = new Gson().toJson(mHolter);
                    Holter holterSetting = new Gson().fromJson(strPutHolter, Holter.class);
                    holterSetting.setHolterStatusId(4);

                    // Each period ends where the next begins: asleep ends at get-up start, and
                    // get-up ends at awake start. That is why two pairs of setters share a
                    // calendar.
                    holterSetting.setAsleepStartTime(DateTimeUtility.getDateTimeString(calendarAsleepStartTime.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    holterSetting.setAsleepFinishTime(DateTimeUtility.getDateTimeString(calendarGetUpStartTime.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    holterSetting.setGetUpStartTime(DateTimeUtility.getDateTimeString(calendarGetUpStartTime.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    holterSetting.setGetUpFinishTime(DateTimeUtility.getDateTimeString(calendarAwakeStartTime.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    holterSetting.setAwakeStartTime(DateTimeUtility.getDateTimeString(calendarAwakeStartTime.getTime(), "dd/MM/yyyy HH:mm:ss"));

                    // Both branches end in saveHolterLocal; only the sync flag differs.
                    if (Utils.checkNetworkEnable(mContext)) {
                        new TimeSettingHolterTask(mContext, holterSetting) {
                            @Override
                            protected void taskPreExcute() {
                                super.taskPreExcute();
                                pd.setMessage(getString(R.string.result_loading));
                                pd.show();
                            }

                            @Override
                            protected void taskPostExcute(APIResponse<Holter> result) {
                                super.taskPostExcute(result);
                                // Only status 1 counts as accepted by the server. A null result or
                                // any other status still saves locally, flagged for a later
                                // update.
                                if (result != null && result.getStatus() == 1) {
                                    saveHolterLocal(holterSetting, HolterSql.StatusSync_Server);
                                } else {
                                    saveHolterLocal(holterSetting, HolterSql.StatusSync_Server_Update_Offline);
                                }
                            }
                        }.execute();
                    } else {
                        pd.setMessage(getString(R.string.result_loading));
                        pd.show();
                        saveHolterLocal(holterSetting, HolterSql.StatusSync_Server_Update_Offline);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the Holter in SQLite with the given sync flag. It then either reports success, starts
     * the alarm and offers the next step, or shows a failure toast.
     */
    private void saveHolterLocal(Holter holter, int statusSync) {
        try {
            // Dismissed first, so the progress dialog is closed whichever way the save turns out.
            if (pd.isShowing())
                pd.dismiss();

            long resutlInsertHolterLocal = HolterSql.insert(holter, mContext, statusSync);
            // Server acceptance counts as success even when the local insert returns 0 or less.
            // Example: insert returns -1 with StatusSync_Server, and the user still sees success;
            // with StatusSync_Server_Update_Offline, the user sees the failure toast.
            if (resutlInsertHolterLocal > 0 || statusSync == HolterSql.StatusSync_Server) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_timeSettingHolter_success), Toast.LENGTH_LONG).show();
                AlarmUtils.StartAlarmHolter(mContext, 0, holter);
                confirmAddOrFinishHolterView();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_timeSettingHolter_fail), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Not cancelable, so the user must choose either to create a new Holter or to close the host
     * activity.
     */
    private void confirmAddOrFinishHolterView() {
        try {
            final AlertDialog.Builder builder_accept = new AlertDialog.Builder(mContext, R.style.DialogTheme);
            builder_accept.setTitle(getString(R.string.text_action_holter));
            builder_accept.setMessage(getString(R.string.confirm_finish_holter_add_or_finish));
            builder_accept.setCancelable(false);


            builder_accept.setPositiveButton(getString(R.string.btn_dialog_create_new_holter),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Posts 1011 with empty data to the default bus; this fragment does
                            // not handle 1011 itself.
                            eventBus.post(new MessageEvent(1011, ""));
                        }
                    });

            builder_accept.setNegativeButton(getString(R.string.btn_dialog_cancel_holter_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            myAppCompatActivity.finish();
                        }
                    });

            builder_accept.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other context makes the cast throw
        // ClassCastException.
        mContext = context;
        myAppCompatActivity = (AppCompatActivity) context;
    }

    @Override
    public void onDestroy() {
        // Unregistered only here, so events keep arriving after the view is destroyed until the
        // fragment itself is destroyed.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tvAsleepStartTime:
                    Intent intentAsleep = new Intent(mContext, PopupTimePickerActivity.class);
                    // The extras 1042, 1043 and 1024 are the same codes onMessageEvent dispatches
                    // on to update the matching field. Passing the full date and time lets the
                    // picked value keep its date.
                    intentAsleep.putExtra("requestcode", 1042);
                    intentAsleep.putExtra("title", mContext.getResources().getString(R.string.text_he_s_ngu));
                    intentAsleep.putExtra("time", DateTimeUtility.getDateTimeString(calendarAsleepStartTime.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    // A negative request code means no onActivityResult callback reaches the host,
                    // so the picked time comes back only through the event bus.
                    myAppCompatActivity.startActivityForResult(intentAsleep, -1);
                    break;
                case R.id.tvGetUpStartTime:
                    Intent intentGetUp = new Intent(mContext, PopupTimePickerActivity.class);
                    intentGetUp.putExtra("requestcode", 1043);
                    intentGetUp.putExtra("title", mContext.getResources().getString(R.string.text_he_s_thuc));
                    intentGetUp.putExtra("time", DateTimeUtility.getDateTimeString(calendarGetUpStartTime.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    myAppCompatActivity.startActivityForResult(intentGetUp, -1);
                    break;

                case R.id.tvAwakeStartTime:
                    Intent intentAwake = new Intent(mContext, PopupTimePickerActivity.class);
                    intentAwake.putExtra("requestcode", 1024);
                    intentAwake.putExtra("title", mContext.getResources().getString(R.string.text_he_s_tinh));
                    intentAwake.putExtra("time", DateTimeUtility.getDateTimeString(calendarAwakeStartTime.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    myAppCompatActivity.startActivityForResult(intentAwake, -1);
                    break;
                case R.id.btnAccept:
                    // The picker calendars are read at the moment Accept is tapped, so the latest
                    // event received wins.
                    goAcceptHolterFinish();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the main thread, so it can update the TextViews directly. It ignores any request
     * code other than the three picker codes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        try {
            if (event.getRequestCode() == 1042) {
                try {
                    Log.e("AsleepStartTime", event.getData());
                    // If parsing throws, the inner catch keeps the previous calendar value and
                    // label.
                    Date dateDayStartTime = DateTimeUtility.stringToDate(event.getData(), "dd/MM/yyyy HH:mm:ss");
                    calendarAsleepStartTime.setTime(dateDayStartTime);
                    tvAsleepStartTime.setText(DateTimeUtility.getDateTimeString(dateDayStartTime, "HH:mm"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (event.getRequestCode() == 1043) {
                try {
                    Log.e("GetUpStartTime", event.getData());
                    Date dateNightStartTime = DateTimeUtility.stringToDate(event.getData(), "dd/MM/yyyy HH:mm:ss");
                    calendarGetUpStartTime.setTime(dateNightStartTime);
                    tvGetUpStartTime.setText(DateTimeUtility.getDateTimeString(dateNightStartTime, "HH:mm"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (event.getRequestCode() == 1024) {
                try {
                    Log.e("AwakeStartTime", event.getData());
                    Date dateNightStartTime = DateTimeUtility.stringToDate(event.getData(), "dd/MM/yyyy HH:mm:ss");
                    calendarAwakeStartTime.setTime(dateNightStartTime);
                    tvAwakeStartTime.setText(DateTimeUtility.getDateTimeString(dateNightStartTime, "HH:mm"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
