/*
 * Lets the user create a new blood-pressure or medication reminder, or edit one passed in through
 * the "Remind" intent extra, and schedules it. onCreate finds the views, fills defaults (today's
 * date, the current time, daily repeat, blood-pressure type), then overwrites them from any
 * reminder being edited. On save, onClick builds a Remider from the fields. When the network is
 * on, it sends the Remider through AddRemiderTask or UpdateRemiderTask, and it stores the Remider
 * in SQLite in every case. After each SQLite write, the alarms for the focused account's reminders
 * are rebuilt through AlarmUtils. The note text and ringtone come back from other screens through
 * onActivityResult.
 */
package com.evbetor.suckhoe24h;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.evbetor.suckhoe24lib.tasks.AddRemiderTask;
import com.evbetor.suckhoe24lib.tasks.UpdateRemiderTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddRemindActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton back_btn;
    private Spinner repeat_value;
    private SwitchCompat vibrate;
    private SwitchCompat sound_mode;
    private Button insert_remind;
    private RadioButton rd_huyetap;
    private RadioButton rd_uongthuoc;
    private LinearLayout llRemiderDesc;
    private TimePicker tpTimeRemider;
    /**
     * Only 0 and 1 are ever assigned. getRemiderContentTypeId turns this into the stored content
     * type id, and the radio button listeners keep it in step with the selection.
     */
    private int remind_value = 1;//1: Nhac do huyet ap; 0: Uong thuoc
    /**
     * Set from the ringtone picker result (request code 5) and stored only on newly created
     * reminders; stays empty if nothing was picked.
     */
    private String uriNhacchuong = "";
    /**
     * Note text for the reminder, filled from an edited reminder or from NoteRemiderActivity
     * (request code 2404), and written into the Remider on save.
     */
    private String strRemiderDesc = "";
    private int sound_val = 1;
    private int vibrate_val = 1;
    private Calendar cal;
    private Date date;
    private TextView tvContentNoteRemider;//Noi dung ghi chu
    private TextView tvTypeNoteRemider;//Tieu de ghi chu
    /**
     * Non-null with a Tick_Date only in edit mode; onClick checks the same condition to choose
     * between update and insert.
     */
    private Remider remiderUpdate;// Su dung cho update
    private ProgressDialog pd;
    /**
     * Date part of Tick_Date in dd/MM/yyyy form, defaulting to today and replaced by the edited
     * reminder's date when one is loaded.
     */
    String dateRemider = "";
    /**
     * Hour and minute used to build Tick_Date. They start at the current time and are refreshed
     * from the picker on save.
     */
    int Hr24 = 0;
    int Min = 0;
    SimpleDateFormat dft = null;
    private String id;

    SqliteDBHelper myDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remind_layout);


        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.add_remind_title));

        // Kept as a field but not read anywhere in this class; storage goes through the static
        // RemiderSql methods.
        myDatabase = SqliteDBHelper.instance(this);

        // The order matters: views must be found before defaults touch them, and setDataUpdate
        // runs last so a reminder being edited overrides the defaults.
        initComponents();
        setValueInputDefault();
        setDataUpdate();
    }

    private void initComponents() {
        back_btn = (ImageButton) findViewById(R.id.imgbtn_title_back);
        pd = new ProgressDialog(this);
        tpTimeRemider = (TimePicker) findViewById(R.id.tpTimeRemider);
        repeat_value = (Spinner) findViewById(R.id.repeat_value);
        tvTypeNoteRemider = (TextView) findViewById(R.id.tvTypeNoteRemider);
        tvContentNoteRemider = (TextView) findViewById(R.id.tvContentNoteRemider);
        vibrate = (SwitchCompat) findViewById(R.id.on_off);
        sound_mode = (SwitchCompat) findViewById(R.id.on_off_sound);
        llRemiderDesc = (LinearLayout) findViewById(R.id.llRemiderDesc);
        insert_remind = (Button) findViewById(R.id.insert_remind);
        rd_huyetap = (RadioButton) findViewById(R.id.radioButton_huyetap);
        rd_uongthuoc = (RadioButton) findViewById(R.id.radioButton_uongthuoc);
        // The picker works in 0–23 hours, which is the range Hr24 is stored and padded in.
        tpTimeRemider.setIs24HourView(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setValueInputDefault() {

        cal = Calendar.getInstance();
        // Tick_Date is later parsed with the pattern "dd/MM/yyyy HH:mm:ss", so the date part is
        // formatted here to match.
        dft = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dateRemider = dft.format(cal.getTime());
        Hr24 = cal.get(Calendar.HOUR_OF_DAY);
        Min = cal.get(Calendar.MINUTE);
        // setHour and setMinute only exist from API 23. On older devices the picker is left at its
        // own default time.
        if (Build.VERSION.SDK_INT >= 23) {
            tpTimeRemider.setHour(Hr24);
            tpTimeRemider.setMinute(Min);
        }

        strRemiderDesc = "";
        insert_remind.setOnClickListener(this);
        llRemiderDesc.setOnClickListener(this);

        vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    vibrate_val = 1;
                } else {
                    vibrate_val = 0;
                }
            }
        });

        sound_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sound_val = 1;
                } else {
                    sound_val = 0;
                }
            }
        });

        // The blood-pressure radio is checked before its listener is attached, so the listener
        // does not fire here. remind_value already starts at 1, which matches the checked radio.
        rd_huyetap.setChecked(true);
        // Spinner position 1 is "daily", which getRepeatRemiderTypeId maps to repeat type id 2.
        repeat_value.setSelection(1);
        rd_huyetap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvTypeNoteRemider.setText(getString(R.string.title_do_remider));
                    remind_value = 1;

                }

            }
        });


        rd_uongthuoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvTypeNoteRemider.setText(getString(R.string.title_ut_remider));
                    remind_value = 0;

                }

            }
        });
    }

    /**
     * Loads the reminder being edited, if any, into the form and relabels the save button as an
     * update. When the extra is missing or cannot be read, every exception is printed and the
     * screen stays in create mode with its defaults.
     */
    private void setDataUpdate() {
        try {
            Intent intent = getIntent();
            try {
                if (intent.hasExtra("Remind")) {
                    remiderUpdate = (Remider) intent.getSerializableExtra("Remind");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (remiderUpdate != null && remiderUpdate.getTick_Date() != null) {
                // The stored date is parsed with its time and then reformatted to the date alone.
                // If parsing returns null, dateRemider keeps today's date.
                Date vDateTick = DateTimeUtility.stringToDate(remiderUpdate.getTick_Date(), "dd/MM/yyyy HH:mm:ss");
                if (vDateTick != null) {
                    dateRemider = DateTimeUtility.getDateTimeString(vDateTick, "dd/MM/yyyy");
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    tpTimeRemider.setHour(remiderUpdate.getTick_Hour());
                    tpTimeRemider.setMinute(remiderUpdate.getTick_Minute());
                }
                strRemiderDesc = remiderUpdate.getRemiderDesc();
                setRepeatRemiderTypeId(remiderUpdate.getRepeatRemiderTypeId());
                // This runs after the radio listeners are attached. Checking the medication radio
                // fires its listener, which sets remind_value to 0. For type 1 the blood-pressure
                // radio is already checked, so remind_value stays 1.
                setRemiderContentTypeId(remiderUpdate.getRemiderContentTypeId());
                tvContentNoteRemider.setText(remiderUpdate.getRemiderDesc());
                insert_remind.setText(getResources().getString(R.string.update_remind_run));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 5 carries a picked ringtone URI. A null URI clears the stored ringtone to
        // an empty string.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                uriNhacchuong = uri.toString();
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                String title = ringtone.getTitle(this);
            } else {
                uriNhacchuong = "";

                Log.e("uri", "uri null");
            }

        }

        // Request code 2404 is the reply from NoteRemiderActivity, started from the llRemiderDesc
        // click. Both the field and the shown text take the returned note.
        if (resultCode == Activity.RESULT_OK && requestCode == 2404 && intent != null) {
            strRemiderDesc = intent.getStringExtra("RemiderDesc");
            tvContentNoteRemider.setText(strRemiderDesc);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgbtn_title_back:
                finish();
                break;
            case R.id.insert_remind:
                try {

                    if (remiderUpdate != null && remiderUpdate.getTick_Date() != null) {// cap nhat

                        // A Gson round trip builds a separate Remider with the same fields, so
                        // edits are made on a new object. It keeps server-side fields such as ids
                        // that this screen does not set.
                        Remider remider = new Gson().fromJson(new Gson().toJson(remiderUpdate), Remider.class);
                        remider.setRemiderTitle(remind_value == 1 ? "Nhắc đo huyết áp" : "Nhắc uống thuốc");

                        remider.setRemiderContentTypeId(getRemiderContentTypeId());


                        // Below API 23 this branch does not read the picker, so Hr24 and Min keep
                        // the values from setValueInputDefault.
                        if (Build.VERSION.SDK_INT >= 23) {
                            Hr24 = tpTimeRemider.getHour();
                            Min = tpTimeRemider.getMinute();
                        }
                        // Hours and minutes below 10 get a leading zero. For example, Hr24 = 7 and
                        // Min = 5 give the time part "07:05:00".
                        remider.setTick_Date(dateRemider + " " + (Hr24 < 10 ? ("0" + Hr24) : Hr24) + ":" + (Min < 10 ? ("0" + Min) : Min) + ":00");// dang dd/MM/yyyy HH:mm:ss


                        remider.setRepeatRemiderTypeId(getRepeatRemiderTypeId());

                        remider.setRemiderDesc(strRemiderDesc);

                        sound_val = 1;
                        vibrate_val = 1;

                        remider.setTick_Hour(Hr24);
                        remider.setTick_Minute(Min);

                        remider.setDeviceId(Utils.getDeviceId(this));
                        remider.setDeviceModel(android.os.Build.MODEL);

                        // Both the online and offline paths write to SQLite, show the same success
                        // toast and close the screen. Only the statusUpdate flag differs.
                        if (Utils.checkNetworkEnable(this)) {
                            new UpdateRemiderTask(this, remider) {
                                @Override
                                protected void taskPreExcute() {
                                    pd.setMessage(getString(R.string.loading));
                                    pd.show();
                                }

                                @Override
                                protected void taskPostExcute(APIResponse<Remider> result) {
                                    super.taskPostExcute(result);
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    if (result != null && result.getStatus() == 1) {
                                        remider.setStatusUpdate(0);//Da cap nhat thanh cong
                                        updateRemiderToSqlite(remider, AddRemindActivity.this);
                                    } else {
                                        //Khong Cap nhat duoc tren server
                                        remider.setStatusUpdate(1);//Cap nhat tren local, se tu dong update khi co mang
                                        updateRemiderToSqlite(remider, AddRemindActivity.this);
                                    }

                                    Toast.makeText(AddRemindActivity.this, "Thành công!", Toast.LENGTH_LONG).show();
                                    finish();

                                }
                            }.execute();
                        } else {// Khong co mang
                            remider.setStatusUpdate(1);//Cap nhat tren local, se tu dong update khi co mang
                            updateRemiderToSqlite(remider, this);
                            Toast.makeText(AddRemindActivity.this, "Thành công!", Toast.LENGTH_LONG).show();
                            finish();

                        }


                    } else {// Them moi
                        // Declared final because the anonymous AddRemiderTask below reads it when
                        // the server reply has no usable data.
                        final Remider remider = new Remider();
                        remider.setRemiderTitle(remind_value == 1 ? "Nhắc đo huyết áp" : "Nhắc uống thuốc");

                        remider.setRemiderContentTypeId(getRemiderContentTypeId());


                        // Older APIs use the deprecated getCurrentHour and getCurrentMinute, so
                        // unlike the update branch this one reads the picker on every version.
                        if (Build.VERSION.SDK_INT >= 23) {
                            Hr24 = tpTimeRemider.getHour();
                            Min = tpTimeRemider.getMinute();
                        } else {
                            Hr24 = tpTimeRemider.getCurrentHour();
                            Min = tpTimeRemider.getCurrentMinute();
                        }
                        remider.setTick_Date(dateRemider + " " + (Hr24 < 10 ? ("0" + Hr24) : Hr24) + ":" + (Min < 10 ? ("0" + Min) : Min) + ":00");// dang dd/MM/yyyy HH:mm:ss


                        remider.setRepeatRemiderTypeId(getRepeatRemiderTypeId());

                        remider.setRemiderDesc(strRemiderDesc);

                        remider.setUriNhacchuong(uriNhacchuong);
                        sound_val = 1;
                        vibrate_val = 1;

                        remider.setTick_Hour(Hr24);
                        remider.setTick_Minute(Min);
                        remider.setStatusId(1);
                        // New reminders made on this screen are marked with RemiderTypeId 2, and
                        // both the creator and the owner are the focused account.
                        remider.setRemiderTypeId(2);//Remider type Tu tao
                        int accountId = Utils.getAccountFocus(this).getUserId();
                        remider.setCrUserId(accountId);
                        remider.setUserId(accountId);
                        remider.setCrDateTime(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy HH:mm:ss"));

                        remider.setDeviceId(Utils.getDeviceId(this));
                        remider.setDeviceModel(android.os.Build.MODEL);

                        if (Utils.checkNetworkEnable(this)) {
                            new AddRemiderTask(this, remider) {
                                @Override
                                protected void taskPreExcute() {
                                    pd.setMessage(getString(R.string.loading));
                                    pd.show();
                                }

                                @Override
                                protected void taskPostExcute(APIResponse<Remider> responseObject) {

                                    boolean needSaveLocal = false;
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    // A reply with status 1 and data is saved as returned by the
                                    // server. Any other reply, including null, falls back to
                                    // saving the locally built remider, so exactly one row is
                                    // inserted.
                                    if (responseObject != null && responseObject.getStatus() == 1 && responseObject.getData() != null) {
                                        saveRemiderToSqlite(responseObject.getData(), AddRemindActivity.this);
                                        needSaveLocal = true;

                                    }
                                    if (!needSaveLocal) {
                                        saveRemiderToSqlite(remider, AddRemindActivity.this);
                                    }
                                    Toast.makeText(AddRemindActivity.this, "Thành công!", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }.execute();
                        } else {
                            saveRemiderToSqlite(remider, this);
                            Toast.makeText(AddRemindActivity.this, "Thành công!", Toast.LENGTH_LONG).show();
                            finish();

                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, "Đã có lỗi, xin vui lòng thử lại!", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.llRemiderDesc:
                // Passes the current note and content type so the note screen can start from them.
                // The result comes back with request code 2404.
                Intent mIntent = new Intent(AddRemindActivity.this,
                        NoteRemiderActivity.class);
                mIntent.putExtra("RemiderDesc", strRemiderDesc);
                mIntent.putExtra("RemiderContentTypeId", this.getRemiderContentTypeId());
                startActivityForResult(mIntent, 2404);
                break;
            default:
                break;
        }
    }

    /**
     * Inserts the reminder only when it is non-null, its Tick_Hour is at least 0 and a context is
     * given, then reschedules alarms. Any exception is printed and swallowed, so callers still go
     * on to the toast and finish.
     */
    private void saveRemiderToSqlite(Remider remider, Context context) {
        try {
            if (remider != null && remider.getTick_Hour() >= 0 && context != null) {
                RemiderSql.insert(remider, context);
                startRemiderAlamr();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same guard and alarm rescheduling as saveRemiderToSqlite, but it updates the existing SQLite
     * row instead of inserting one.
     */
    private void updateRemiderToSqlite(Remider remider, Context context) {
        try {
            if (remider != null && remider.getTick_Hour() >= 0 && context != null) {
                RemiderSql.updateRemiderFromSqlite(context, remider);
                startRemiderAlamr();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps remind_value to the stored content type: 1 (blood pressure) gives 1, and 0 (medication)
     * or any other value gives 2.
     */
    private int getRemiderContentTypeId() {
        int remiderContentTypeId = 2;
        switch (remind_value) {
            case 0:
                remiderContentTypeId = 2;
                break;
            case 1:
                remiderContentTypeId = 1;
                break;

        }
        return remiderContentTypeId;
    }

    /**
     * The reverse of getRemiderContentTypeId. It checks the matching radio and sets its title, and
     * it leaves the form unchanged for ids other than 1 and 2.
     */
    private void setRemiderContentTypeId(int remiderContentTypeId) {

        switch (remiderContentTypeId) {
            case 1:
                rd_huyetap.setChecked(true);
                tvTypeNoteRemider.setText(getString(R.string.title_do_remider));
                break;
            case 2:
                rd_uongthuoc.setChecked(true);
                tvTypeNoteRemider.setText(getString(R.string.title_ut_remider));
                break;
        }

    }

    /**
     * Maps spinner positions 0–4 to the stored repeat type ids 7, 2, 5, 3 and 4. Any other
     * position gives 0.
     */
    private int getRepeatRemiderTypeId() {
        int repeatRemiderTypeId = 0;
        switch (repeat_value.getSelectedItemPosition()) {
            case 0:// 1 lan
                repeatRemiderTypeId = 7;
                break;
            case 1: //Hang ngay
                repeatRemiderTypeId = 2;
                break;
            case 2:// Hang tuan
                repeatRemiderTypeId = 5;
                break;
            case 3://Hang thang
                repeatRemiderTypeId = 3;
                break;
            case 4: // Hang nam
                repeatRemiderTypeId = 4;
                break;
        }

        return repeatRemiderTypeId;
    }

    /**
     * The reverse of getRepeatRemiderTypeId. Ids 7, 2 and 5 are remapped, and any other id is used
     * as the position itself. That covers 3 (monthly) at position 3 and 4 (yearly) at position 4.
     */
    private void setRepeatRemiderTypeId(int repeatRemiderTypeId) {
        int pos = repeatRemiderTypeId;
        switch (repeatRemiderTypeId) {
            case 7:
                pos = 0;
                break;
            case 2:// Hang ngay
                pos = 1;
                break;
            case 5:// Hang tuan
                pos = 2;
                break;
        }
        repeat_value.setSelection(pos);

    }

    /**
     * Reloads the focused account's reminders from SQLite and hands the whole list to AlarmUtils,
     * so alarms are rebuilt from storage after each write rather than added one at a time.
     */
    private void startRemiderAlamr() {
        List<Remider> l_Remider = new ArrayList<>();
        try {
            l_Remider = RemiderSql.getRemiderStatusOnFormSqlite(this, Utils.getAccountFocus(this).getUserId());
            AlarmUtils.startRemiderAlarm(this, l_Remider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
