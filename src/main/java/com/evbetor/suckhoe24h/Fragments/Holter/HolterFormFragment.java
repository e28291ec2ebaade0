/*
 * Runs a form for creating or editing a holter schedule: a recording window made of a start time
 * plus a chosen length, day and night measuring intervals, and the times of day at which day and
 * night begin. A holter passed in as JSON fills the form in bindData; without one, the form starts
 * with defaults from the current time. The start is picked through a time dialog and then a date
 * dialog. The day and night start times come from a popup activity whose result arrives over
 * EventBus. On OK the input is validated, Bluetooth and the SDK level are checked, and a Holter is
 * built and sent to the server (update or add) when the network is on. Every save path then ends
 * in saveHolterLocal, which stores the holter in SQLite, schedules the alarm and posts event 1009.
 * The four Calendar fields are state shared by all these handlers.
 */
package com.evbetor.suckhoe24h.Fragments.Holter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.PopupTimePickerActivity;
import com.evbetor.suckhoe24h.Bluetooth.BluetoothConnections;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.HolterService;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.tasks.UpdateHolterTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own clicks; onClick dispatches by view id to the two time-of-day popups, the start
 * picker and the OK and Cancel buttons.
 */
public class HolterFormFragment extends Fragment implements View.OnClickListener {
    private HolterService holterService;
    private EditText tvStartTime, tvEndTime;
    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private Spinner spIntervalDay, spIntervalNight, spHolterLenghtTime;
    private Button btnOk, btnCancel;
    /**
     * calendarStart and calendarEnd hold the recording window, and calendarEnd is reset to
     * calendarStart plus vlHolterLengthTime minutes whenever the start or the length changes.
     * calendarDayStart and calendarNightStart carry only a meaningful time of day until
     * actionSaveHolter stamps dates onto them.
     */
    private Calendar calendarStart, calendarEnd, calendarDayStart, calendarNightStart;
    /**
     * Holter being edited, parsed in the constructor; null means a new holter is created. The
     * button text, success messages, reused ids and fallback sync status all switch on it.
     */
    private Holter mHolter;
    private TextView tvNightStartTime, tvDayStartTime;
    /**
     * Shown while a server call runs; dismissed in saveHolterLocal's finally block or in
     * actionSaveHolter's catch.
     */
    private ProgressDialog pd;
    private UserResponse mUserResponse;

    /**
     * Registered in initUI and unregistered in onDestroy; it carries the popup time results (1020,
     * 1041) and the 1013 confirmation.
     */
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Both intervals are in minutes and are refreshed from the spinners by validateHolter before
     * every save.
     */
    private int TypeView = 1, mIntervalDay = 0, mIntervalNight = 0;
    private int year = 0, month = 0, day = 0;
    /**
     * Set by goChoiseDate just before a date dialog opens, so the shared mDateSetListener knows
     * what to edit; any value other than 1 edits the end.
     */
    private int typeChoiseDate = 0;// = 1 la tgbd
    /**
     * Length in minutes; 1440 is 24 hours, which is spinner position 4 in getHolterLengthTime.
     */
    private int vlHolterLengthTime = 1440;// gia tri thoi gian ghi bang holter

    public HolterFormFragment() {
    }

    /**
     * A null or empty string, or JSON that fails to parse (its exception is only printed), leaves
     * mHolter null, so the form opens in create mode.
     */
    public HolterFormFragment(int typeView, String strHolter) {
        try {
            TypeView = typeView;
            if (strHolter != null && strHolter.length() > 0) {
                mHolter = new Gson().fromJson(strHolter, Holter.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Built once in initUI and shared by every date dialog that goChoiseDate opens.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_holter_form, container,
                false);
        // initUI reads mContext, which onAttach sets; the fragment lifecycle runs onAttach before
        // onCreateView.
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        try {
            holterService = APIService.getHolterService(mContext);
            // From here on, this fragment receives MessageEvents, including ones it posts itself.
            eventBus.register(this);
            pd = new ProgressDialog(mContext);
            mUserResponse = Utils.getAccountFocus(mContext);
            // get id
            tvStartTime = (EditText) view.findViewById(R.id.tvStartTime);
            tvEndTime = (EditText) view.findViewById(R.id.tvEndTime);
            tvNightStartTime = (TextView) view
                    .findViewById(R.id.tvNightStartTime);
            tvDayStartTime = (TextView) view.findViewById(R.id.tvDayStartTime);
            spIntervalDay = (Spinner) view.findViewById(R.id.spIntervalDay);
            spIntervalNight = (Spinner) view
                    .findViewById(R.id.spIntervalNight);
            spHolterLenghtTime = (Spinner) view.findViewById(R.id.spHolterLenghtTime);
            btnOk = (Button) view.findViewById(R.id.btnOk);
            btnCancel = (Button) view.findViewById(R.id.btnCancel);
            calendarStart = Calendar.getInstance();
            calendarEnd = Calendar.getInstance();
            calendarDayStart = Calendar.getInstance();
            calendarNightStart = Calendar.getInstance();

            tvNightStartTime.setOnClickListener(this);
            tvDayStartTime.setOnClickListener(this);
            tvStartTime.setOnClickListener(this);
            // The end is always derived from the start plus the length, so the user changes it
            // only through those two inputs.
            tvEndTime.setEnabled(false);
            btnOk.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            // For the start, only the date parts are replaced; the hour and minute set by
            // goChoiseTime stay. The end is then recomputed, and Calendar.add rolls the date over:
            // a start at 23:30 with a 240-minute length gives an end at 03:30 on the next day.
            mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
                    if (typeChoiseDate == 1) {
                        //thoi gian bat dau
                        calendarStart.set(Calendar.DATE, dayOfMonth);
                        calendarStart.set(Calendar.MONTH, monthOfYear);
                        calendarStart.set(Calendar.YEAR, y);
                        calendarEnd.setTime(calendarStart.getTime());
                        calendarEnd.add(Calendar.MINUTE, vlHolterLengthTime);

                        tvStartTime.setText(DateTimeUtility.getDateTimeString(calendarStart.getTime(), "HH:mm, dd/MM/yyyy"));
                        tvEndTime.setText(DateTimeUtility.getDateTimeString(calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));
                    } else {
                        calendarEnd.set(Calendar.DATE, dayOfMonth);
                        calendarEnd.set(Calendar.MONTH, monthOfYear);
                        calendarEnd.set(Calendar.YEAR, y);
                        tvEndTime.setText(DateTimeUtility.getDateTimeString(calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));
                    }
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initEvent() {
        try {
            // Choosing a length position recomputes the end from the current start; position 2
            // gives 480 minutes, so a start at 08:00 ends at 16:00.
            spHolterLenghtTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    vlHolterLengthTime = getHolterLengthTime(position);
                    calendarEnd.setTime(calendarStart.getTime());
                    calendarEnd.add(Calendar.MINUTE, vlHolterLengthTime);
                    tvEndTime.setText(DateTimeUtility.getDateTimeString(calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inverse of getIntervalByPos. There is no case for 5 minutes, but the default position 0 is
     * the 5-minute entry. Any unlisted value, such as 15, also lands on position 0 and is saved
     * back as 5.
     */
    private int getIntervalPos(int minute) {
        switch (minute) {
            case 10:
                return 1;
            case 20:
                return 2;
            case 30:
                return 3;
            case 40:
                return 4;
            case 50:
                return 5;
            case 60:
                return 6;
            case 120:
                return 7;
            case 180:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Maps spinner positions 0 to 8 to 5, 10, 20, 30, 40, 50, 60, 120 and 180 minutes; any other
     * position gives 0.
     */
    private int getIntervalByPos(int pos) {
        switch (pos) {
            case 0:
                return 5;
            case 1:
                return 10;
            case 2:
                return 20;
            case 3:
                return 30;
            case 4:
                return 40;
            case 5:
                return 50;
            case 6:
                return 60;
            case 7:
                return 120;
            case 8:
                return 180;
            default:
                return 0;
        }
    }

    /**
     * Exact lengths map directly, and other values round up to the next bucket: 300 minutes is
     * over 240, so it gives position 2 (480 minutes). Values of 60 or less, including negatives,
     * give 0; anything over 720 gives 4.
     */
    private int getHolterLengthTimePos(int minute) {
        switch (minute) {
            case 60:
                return 0;
            case 240:
                return 1;
            case 480:
                return 2;
            case 720:
                return 3;
            case 1440:
                return 4;
            default:
                if (minute > 720) {
                    return 4;
                } else if (minute > 480) {
                    return 3;
                } else if (minute > 240) {
                    return 2;
                } else if (minute > 60) {
                    return 1;
                }
                return 0;
        }
    }

    /**
     * Positions 0 to 4 give 1, 4, 8, 12 and 24 hours in minutes; any other position gives 0.
     */
    private int getHolterLengthTime(int pos) {
        switch (pos) {
            case 0:
                return 60;
            case 1:
                return 60 * 4;
            case 2:
                return 60 * 8;
            case 3:
                return 60 * 12;
            case 4:
                return 60 * 24;
            default:
                return 0;
        }
    }

    private void bindData() {
        try {
            // The listener stays detached while the stored values are loaded; initEvent at the end
            // attaches the listener that rewrites calendarEnd from calendarStart.
            spHolterLenghtTime.setOnItemSelectedListener(null);
            if (mHolter != null) {
                Date dateStartDateTime = DateTimeUtility.stringToDate(mHolter.getStartDateTime(), "dd/MM/yyyy HH:mm:ss");
                Date dateFinishDateTime = DateTimeUtility.stringToDate(mHolter.getFinishDateTime(), "dd/MM/yyyy HH:mm:ss");
                calendarStart.setTime(dateStartDateTime);
                calendarEnd.setTime(dateFinishDateTime);

                // The difference in milliseconds is converted to minutes. For example, 10:00 to
                // 18:00 gives 480, which is position 2 and 480 minutes. The stored finish stays in
                // calendarEnd, while the bucket value is what later start changes use.
                long subTime = (dateFinishDateTime.getTime() - dateStartDateTime.getTime()) / (1000 * 60);
                int posHLT = getHolterLengthTimePos((int) subTime);
                vlHolterLengthTime = getHolterLengthTime(posHLT);
                spHolterLenghtTime.setSelection(posHLT);

                tvStartTime.setText(DateTimeUtility.getDateTimeString(dateStartDateTime, "HH:mm, dd/MM/yyyy"));
                tvEndTime.setText(DateTimeUtility.getDateTimeString(dateFinishDateTime, "HH:mm, dd/MM/yyyy"));

                mIntervalDay = mHolter.getHolterInterval();
                mIntervalNight = mHolter.getNightHolterInterval();
                spIntervalDay.setSelection(getIntervalPos(mIntervalDay));
                spIntervalNight.setSelection(getIntervalPos(mIntervalNight));
                // The day and night starts are stored with a full date format, but only HH:mm is
                // displayed.
                Date dateDayStartTime = DateTimeUtility.stringToDate(mHolter.getDayStartTime(), "dd/MM/yyyy HH:mm:ss");
                Date dateNightStartTime = DateTimeUtility.stringToDate(mHolter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");
                calendarDayStart.setTime(dateDayStartTime);
                calendarNightStart.setTime(dateNightStartTime);
                tvDayStartTime.setText(DateTimeUtility.getDateTimeString(dateDayStartTime, "HH:mm"));
                tvNightStartTime.setText(DateTimeUtility.getDateTimeString(dateNightStartTime, "HH:mm"));
                btnOk.setText(mContext.getResources().getString(R.string.text_btn_update));
            } else {
                // In create mode both calendarStart and calendarEnd hold the current time from
                // getInstance, so adding vlHolterLengthTime places the end 1440 minutes (24 hours)
                // ahead.
                tvStartTime.setText(DateTimeUtility.getDateTimeString(calendarStart.getTime(), "HH:mm, dd/MM/yyyy"));

                calendarEnd.add(Calendar.MINUTE, vlHolterLengthTime);

                spHolterLenghtTime.setSelection(getHolterLengthTimePos(vlHolterLengthTime));
                tvEndTime.setText(DateTimeUtility.getDateTimeString(calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));

                btnOk.setText(mContext.getResources().getString(
                        R.string.text_btn_ok));
                // config mac dinh
                calendarDayStart.set(Calendar.HOUR_OF_DAY, 7);
                calendarDayStart.set(Calendar.MINUTE, 0);
                calendarNightStart.set(Calendar.HOUR_OF_DAY, 22);
                calendarNightStart.set(Calendar.MINUTE, 0);
                tvNightStartTime.setText("22:00");
                tvDayStartTime.setText("07:00");
                spIntervalDay.setSelection(3);
                spIntervalNight.setSelection(6);
            }
            initEvent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindData runs after onCreateView, so the views and calendars from initUI already exist.
        bindData();
    }

    /**
     * Reparses the displayed text, so everything is at minute precision. As a side effect it
     * stores the spinner intervals that actionSaveHolter reads. A parse failure lands in the catch
     * and returns false.
     */
    private boolean validateHolter() {
        try {
            String vlStartTime = tvStartTime.getText().toString();
            String vlEndTime = tvEndTime.getText().toString();

            Date dateStartTime = DateTimeUtility.stringToDate(vlStartTime, "HH:mm, dd/MM/yyyy");
            Date dateEndTime = DateTimeUtility.stringToDate(vlEndTime, "HH:mm, dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            long subTime = (dateEndTime.getTime() - dateStartTime.getTime());
            // Current time minus start, in milliseconds; a start in the future gives a negative
            // value and passes.
            long miss = (calendar.getTime().getTime() - dateStartTime.getTime());

            mIntervalDay = getIntervalByPos(spIntervalDay.getSelectedItemPosition());
            mIntervalNight = getIntervalByPos(spIntervalNight.getSelectedItemPosition());

            // start time may lie at most 3 minutes in the past
            if (miss > 180000) {
                // A start at 10:00 checked at 10:04 gives 240000, which is over the 180000 limit
                // (3 minutes), so the toast shows and the save stops.
                Toast.makeText(mContext, getString(R.string.holter_start_time_min_fail), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * An edit keeps the clientId, creation time and holterId, so the existing server and local
     * records are addressed. A new holter gets a random UUID and the current time. Start and
     * finish come from the field text, so their seconds are zero.
     */
    private void actionSaveHolter() {
        try {
            // add holter on server
            String vlStartTime = tvStartTime.getText().toString();
            String vlEndTime = tvEndTime.getText().toString();
            String clientId = UUID.randomUUID().toString();

            Date dateStartTime = DateTimeUtility.stringToDate(vlStartTime, "HH:mm, dd/MM/yyyy");
            Date dateEndTime = DateTimeUtility.stringToDate(vlEndTime, "HH:mm, dd/MM/yyyy");

            Holter mAddHolter = new Holter();
            if (mHolter != null) {
                mAddHolter.setClientId(mHolter.getClientId());
                mAddHolter.setCrDateTime(mHolter.getCrDateTime());
                mAddHolter.setHolterId(mHolter.getHolterId());
            } else {
                mAddHolter.setClientId(clientId);// uuid
                mAddHolter.setCrDateTime(DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy HH:mm:ss"));
            }
            mAddHolter.setStartDateTime(DateTimeUtility.getDateTimeString(dateStartTime, "dd/MM/yyyy HH:mm:ss"));
            mAddHolter.setFinishDateTime(DateTimeUtility.getDateTimeString(dateEndTime, "dd/MM/yyyy HH:mm:ss"));

            // Night start takes the start's date and day start takes the end's date; the night
            // finishes when day starts, and the day finishes at the night start. For a 24-hour
            // recording from 10:00, the night starts at 22:00 on the start day and the day starts
            // at 07:00 on the end day.
            calendarNightStart.set(Calendar.DATE, calendarStart.get(Calendar.DATE));
            calendarNightStart.set(Calendar.MONTH, calendarStart.get(Calendar.MONTH));
            calendarNightStart.set(Calendar.YEAR, calendarStart.get(Calendar.YEAR));
            calendarDayStart.set(Calendar.DATE, calendarEnd.get(Calendar.DATE));
            calendarDayStart.set(Calendar.MONTH, calendarEnd.get(Calendar.MONTH));
            calendarDayStart.set(Calendar.YEAR, calendarEnd.get(Calendar.YEAR));

            mAddHolter.setNightStartTime(DateTimeUtility.getDateTimeString(calendarNightStart.getTime(), "dd/MM/yyyy HH:mm:ss"));
            mAddHolter.setNightFinishTime(DateTimeUtility.getDateTimeString(calendarDayStart.getTime(), "dd/MM/yyyy HH:mm:ss"));
            mAddHolter.setDayStartTime(DateTimeUtility.getDateTimeString(calendarDayStart.getTime(), "dd/MM/yyyy HH:mm:ss"));
            mAddHolter.setDayFinishTime(DateTimeUtility.getDateTimeString(calendarNightStart.getTime(), "dd/MM/yyyy HH:mm:ss"));
            mAddHolter.setHolterInterval(mIntervalDay);
            mAddHolter.setNightHolterInterval(mIntervalNight);
            // The focused account is recorded as both creator and patient.
            mAddHolter.setCrUserId(mUserResponse.getUserId());
            mAddHolter.setPatientUserId(mUserResponse.getUserId());
            mAddHolter.setHolterStatusId(1);
            mAddHolter.setDeviceModel(android.os.Build.MODEL);

            // Fallback sync marker, used only when the holter is saved locally without a server
            // copy. An edit of a holter with a holterId above zero is marked
            // StatusSync_Server_Update_Offline; everything else is NewClient.
            int statusSync = mHolter != null && mAddHolter.getClientId() == mHolter.getClientId() && mAddHolter.getHolterId() > 0 ? HolterSql.StatusSync_Server_Update_Offline : HolterSql.StatusSync_NewClient;

            if (Utils.checkNetworkEnable(mContext)) {
                if (mAddHolter.getHolterId() > 0) {
                    // update holter
                    new UpdateHolterTask(mContext, mAddHolter) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<Holter> result) {
                            super.taskPostExcute(result);
                            // The server accepts when the status is 1 and data is present; its
                            // returned copy is saved as StatusSync_Server. Otherwise the local
                            // copy is saved with the fallback marker.
                            if (result != null && result.getStatus() == 1 && result.getData() != null) {
                                saveHolterLocal(result.getData(), HolterSql.StatusSync_Server);
                            } else {
                                saveHolterLocal(mAddHolter, statusSync);
                            }
                        }
                    }.execute();
                } else {
                    // add Holter
                    pd.setMessage(getString(R.string.result_loading));
                    pd.show();
                    // The request wraps the holter; enqueue runs asynchronously, and Retrofit on
                    // Android delivers the callbacks on the main thread.
                    APIRequest<Holter> m_APIRequest = new APIRequest<Holter>(mContext);
                    m_APIRequest.setData(mAddHolter);
                    Call<APIResponse<Holter>> callback = holterService.addHolter(m_APIRequest);
                    callback.enqueue(new Callback<APIResponse<Holter>>() {
                        @Override
                        public void onResponse(Call<APIResponse<Holter>> call, Response<APIResponse<Holter>> response) {
                            try {
                                if (response.isSuccessful()) {
                                    APIResponse<Holter> result = response.body();
                                    if (result != null && result.getStatus() == 1 && result.getData() != null) {
                                        saveHolterLocal(result.getData(), HolterSql.StatusSync_Server);
                                    } else {
                                        saveHolterLocal(mAddHolter, statusSync);
                                    }
                                } else {
                                    // A non-2xx HTTP response is treated like a rejection.
                                    saveHolterLocal(mAddHolter, statusSync);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse<Holter>> call, Throwable t) {
                            // On a network failure, as on an error status, the holter is still kept
                            // locally for a later sync.
                            saveHolterLocal(mAddHolter, statusSync);
                        }
                    });
                }
            } else {
                // Offline saves go straight to SQLite; the finally block in saveHolterLocal still
                // re-enables the button.
                saveHolterLocal(mAddHolter, statusSync);
            }
        } catch (Exception e) {
            // Reached when building the holter fails, for example on a parse error; nothing is
            // saved, so the dialog and button are restored here.
            e.printStackTrace();
            if (pd.isShowing()) {
                pd.dismiss();
            }
            btnOk.setEnabled(true);
        }
    }

    /**
     * Every save path ends here. A save counts as a success when the insert returns a positive row
     * id, or when the holter came from the server (StatusSync_Server) even if the insert returned
     * 0 or less. On success it shows a toast, schedules the alarm and posts event 1009 with the
     * holter as JSON.
     */
    private void saveHolterLocal(final Holter addHolter, int statusSync) {
        try {
            long resultId = HolterSql.insert(addHolter, mContext, statusSync);
            if (resultId > 0 || statusSync == HolterSql.StatusSync_Server) {
                String msgResult = mContext.getResources().getString(
                        R.string.msg_addHolter_success);
                if (mHolter != null) {
                    msgResult = mContext.getResources().getString(
                            R.string.msg_editHolter_success);
                }
                Toast.makeText(mContext, msgResult, Toast.LENGTH_LONG).show();

                // Only the day interval is passed as the alarm interval; the holter object still
                // carries the night interval.
                AlarmUtils.StartAlarmHolter(mContext, addHolter.getHolterInterval(), addHolter);
                // goi event go view
                eventBus.post(new MessageEvent(1009, new Gson().toJson(addHolter)));
            } else {
                // show message add fail
                String msgResult = mContext.getResources().getString(
                        R.string.msg_addHolter_fail);
                if (mHolter != null) {
                    msgResult = mContext.getResources().getString(
                            R.string.msg_editHolter_fail);
                }
                Toast.makeText(mContext, msgResult, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            btnOk.setEnabled(true);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException if the host is not an AppCompatActivity; the popups and Cancel
        // rely on this reference.
        myAppCompatActivity = (AppCompatActivity) context;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tvNightStartTime:
                    Intent intentNightStart = new Intent(mContext, PopupTimePickerActivity.class);
                    // The request code travels as an extra. startActivityForResult with a negative
                    // code delivers no onActivityResult, so the chosen time returns as a
                    // MessageEvent with code 1041, handled in onMessageEvent.
                    intentNightStart.putExtra("requestcode", 1041);
                    intentNightStart.putExtra("title", mContext.getResources().getString(R.string.text_ktg_dem));
                    intentNightStart.putExtra("time", DateTimeUtility.getDateTimeString(calendarNightStart.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    //goi activity
                    myAppCompatActivity.startActivityForResult(intentNightStart, -1);
                    break;
                case R.id.tvStartTime:
                    // Opens a time dialog and then a date dialog for the start.
                    goChoiseTime(1);
                    break;
                case R.id.tvDayStartTime:
                    Intent intentDayStart = new Intent(mContext, PopupTimePickerActivity.class);
                    // As with the night popup, code 1020 comes back over EventBus rather than
                    // through onActivityResult.
                    intentDayStart.putExtra("requestcode", 1020);
                    intentDayStart.putExtra("title", mContext.getResources().getString(R.string.text_ktg_ngay));
                    intentDayStart.putExtra("time", DateTimeUtility.getDateTimeString(calendarDayStart.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    //goi activity
                    myAppCompatActivity.startActivityForResult(intentDayStart, -1);
                    break;
                case R.id.btnOk:
                    goSaveHolter();
                    break;

                case R.id.btnCancel:
                    // Leaves the form without saving anything.
                    myAppCompatActivity.onBackPressed();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A save needs a valid form and Bluetooth on. On SDK 26 or later it saves directly. Older
     * versions post 1013 and leave the button disabled until an OK or CANCEL reply arrives.
     * Bluetooth off posts 1014.
     */
    private void goSaveHolter() {
        try {
            // This is disabled to block a second submit while saving. The validation-failure and
            // exception paths re-enable it here, as does Bluetooth being off, and saveHolterLocal
            // re-enables it after a save.
            btnOk.setEnabled(false);
            //validate dang ky
            if (validateHolter()) {
                if (BluetoothConnections.blueTooth()) {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        actionSaveHolter();
                    } else {
                        eventBus.post(new MessageEvent(1013, null));
                    }
                } else {
                    eventBus.post(new MessageEvent(1014, null));
                    btnOk.setEnabled(true);
                }
            } else {
                btnOk.setEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            btnOk.setEnabled(true);
        }
    }

    /**
     * Seeds the time dialog from the field text "HH:mm, dd/MM/yyyy": splitting on the comma and
     * then the colon turns "09:15" into 9 and 15. A field that does not parse ends in the catch,
     * and no dialog opens.
     */
    private void goChoiseTime(final int type) {
        try {
            TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    if (type == 1) {
                        calendarStart.set(Calendar.HOUR_OF_DAY, hour);
                        calendarStart.set(Calendar.MINUTE, minute);
                        tvStartTime.setText(DateTimeUtility.getDateTimeString(calendarStart.getTime(), "HH:mm, dd/MM/yyyy"));
                    } else {
                        calendarEnd.set(Calendar.HOUR_OF_DAY, hour);
                        calendarEnd.set(Calendar.MINUTE, minute);
                        tvEndTime.setText(DateTimeUtility.getDateTimeString(calendarEnd.getTime(), "HH:mm, dd/MM/yyyy"));
                    }
                    // Chaining the date dialog after the time means mDateSetListener recomputes
                    // the end once both parts are set.
                    goChoiseDate(type);

                }
            };
            String vlTime = tvStartTime.getText().toString();
            if (type == 2) {
                vlTime = tvEndTime.getText().toString();
            }

            String[] arrVlTime = vlTime.split(",");
            String[] strArr = arrVlTime[0].split(":");
            int gio = Integer.parseInt(strArr[0]);
            int phut = Integer.parseInt(strArr[1]);
            TimePickerDialog time = new TimePickerDialog(mContext, R.style.DialogTheme, callback, gio, phut, true);
            time.setTitle("");
            time.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value passes through
     * unchanged.
     */
    private void goChoiseDate(int type) {
        try {
            Calendar calendar = calendarStart;
            if (type == 2) {
                calendar = calendarEnd;
            }

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
            typeChoiseDate = type;
            new DatePickerDialog(mContext, R.style.DialogTheme, mDateSetListener, year, month, day).show();

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread. For 1013, OK runs actionSaveHolter and CANCEL re-enables the button
     * with a toast; any other data, including the null that goSaveHolter posts, does nothing. For
     * 1020 and 1041 a string that fails to parse leaves the previous time in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getRequestCode() == 1013) {
            if ("OK".equals(event.getData())) {
                actionSaveHolter();
            } else if ("CANCEL".equals(event.getData())) {
                btnOk.setEnabled(true);
                Toast.makeText(mContext, mContext.getResources().getString(
                        R.string.msg_first_measure_android_7),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (event.getRequestCode() == 1020) {
            try {
                //dd/MM/yyyy HH:mm:ss
                Log.e("DayStartTime", event.getData());
                Date dateDayStartTime = DateTimeUtility.stringToDate(event.getData(), "dd/MM/yyyy HH:mm:ss");

                calendarDayStart.setTime(dateDayStartTime);
                tvDayStartTime.setText(DateTimeUtility.getDateTimeString(dateDayStartTime, "HH:mm"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (event.getRequestCode() == 1041) {
            try {
                Log.e("NightStartTime", event.getData());
                Date dateNightStartTime = DateTimeUtility.stringToDate(event.getData(), "dd/MM/yyyy HH:mm:ss");

                calendarNightStart.setTime(dateNightStartTime);
                tvNightStartTime.setText(DateTimeUtility.getDateTimeString(dateNightStartTime, "HH:mm"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initUI.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
