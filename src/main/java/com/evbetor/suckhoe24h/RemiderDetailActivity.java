/*
 * Shows the details of one reminder, taken from a serialized Remider extra or fetched by a
 * RemiderId extra, and marks a user notification as read when a UserNotificationId extra is
 * present. onCreate prepares the views before choosing the data source, since bindData writes into
 * them. On the fetch path, bindData runs from the task's result, or notFindInforRemider runs when
 * no valid reminder comes back and shows a toast and closes the screen. Numeric repeat and content
 * type ids are turned into labels through positions in string-array resources.
 */
package com.evbetor.suckhoe24h;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.tasks.ChangeNotificationStatus2ReadedTask;
import com.evbetor.suckhoe24lib.tasks.GetRemiderTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

public class RemiderDetailActivity extends AppCompatActivity {
    TextView rmdDate, rmdTime, rmdRepeat, rmdDesc, rmdContentType, rmdVibrate, rmdSound, tv_title, tvTypeNoteRemider;
    ImageButton back_btn;
    Intent intent = null;
    Remider mRemider = null;

    /**
     * Stays 0 unless a positive id comes from the Remider extra or the RemiderId extra; a fetch
     * starts only for a positive id.
     */
    int RemiderId = 0;
    String[] repeat_arrays = null;
    String[] content_type_arrays = null;
    String ShowFrom = "";

    /**
     * 0 means no notification id was passed, and then no read-status request is sent.
     */
    private int mUserNotificationId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remider_detail);
        // Views and string arrays must exist before bindData can run below.
        initControlUI();

        intent = getIntent();
        ShowFrom = intent.getStringExtra("ShowFrom");
        // The Remider extra takes precedence, and RemiderId is read only when it is absent. With
        // neither extra, nothing is bound.
        if (intent.hasExtra("Remider")) {
            mRemider = (Remider) intent.getSerializableExtra("Remider");
            if (mRemider != null && mRemider.getRemiderId() > 0) {
                RemiderId = mRemider.getRemiderId();
            }
            // bindData itself ignores a null reminder or one whose id is 0 or less.
            bindData();
        } else if (intent.hasExtra("RemiderId")) {
            RemiderId = intent.getIntExtra("RemiderId", 0);
            if (RemiderId > 0) {
                getRemider();
            }
        }

        if(intent.hasExtra("UserNotificationId")) {
            mUserNotificationId = intent.getIntExtra("UserNotificationId", 0);
        }

        //change status to readed;
        changeStatus2Readed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches only when the network check passes; without network nothing is fetched and no
     * message appears.
     */
    private void getRemider() {
        if (Utils.checkNetworkEnable(this)) {
            final Remider rqRemider = new Remider();
            rqRemider.setRemiderId(RemiderId);

            new GetRemiderTask(RemiderDetailActivity.this, rqRemider) {
                @Override
                protected void taskPreExcute() {
                    super.taskPreExcute();
                }

                @Override
                protected void taskPostExcute(APIResponse<Remider> data) {
                    super.taskPostExcute(data);
                    Remider result = data.getData();

                    // A null reminder or a non-positive id in the response counts as not found.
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
     * For NotifyActivity and Service the reminder list is opened first; RemindActivity and any
     * other value open nothing. In every case the toast shows and this screen closes.
     */
    private void notFindInforRemider() {
        switch (ShowFrom) {
            case "RemindActivity":
                break;
            case "NotifyActivity":
            case "Service":
                Intent intent = new Intent(SucKhoe24Application.context, RemindActivity.class);
                startActivity(intent);
                break;
        }
        Toast.makeText(RemiderDetailActivity.this, getString(R.string.not_remider_notify), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Sets up the action bar and fills each field. The upper-cased reminder title goes into the
     * action bar title only for type 1; other types keep the default title.
     */
    private void bindData() {
        if (mRemider != null && mRemider.getRemiderId() > 0) {
            int contentTypeId = mRemider.getRemiderContentTypeId();

            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            if (mRemider.getRemiderTypeId() == 1) {
                actionbar.setTitle(getString(R.string.detail_remider) + " " + mRemider.getRemiderTitle().toUpperCase());
            }

            String vlTypeNoteRemider = getString(R.string.title_ut_remider);
            // Content type 1 picks one note label, and any other value keeps the other.
            if(contentTypeId == 1) {
                vlTypeNoteRemider = getString(R.string.title_do_remider);
            }
            tvTypeNoteRemider.setText(vlTypeNoteRemider);

            rmdContentType.setText(getRemiderContentTypeName(mRemider.getRemiderContentTypeId()));
            // Tick_Date is parsed as dd/MM/yyyy HH:mm:ss and split into a date part and an
            // hour-minute part; for example, a time of 14:30:00 shows as 14:30.
            rmdDate.setText(DateTimeUtility.convertDateTimeFormat(mRemider.getTick_Date(), "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"));
            rmdTime.setText(DateTimeUtility.convertDateTimeFormat(mRemider.getTick_Date(), "dd/MM/yyyy HH:mm:ss", "HH:mm"));
            rmdRepeat.setText(getRepeatRemiderTypeName(mRemider.getRepeatRemiderTypeId()));
            rmdDesc.setText(mRemider.getRemiderDesc());
            // Status 1 shows one fixed label, and any other value shows the other.
            rmdVibrate.setText(mRemider.getVibrateStatus() == 1 ? "Có" : "Không");
            rmdSound.setText(mRemider.getSoundStatus() == 1 ? "Có" : "Không");
        }
    }


    private void initControlUI() {
        rmdContentType = (TextView) findViewById(R.id.rmdContentType);
        rmdDate = (TextView) findViewById(R.id.rmdDate);
        rmdTime = (TextView) findViewById(R.id.rmdTime);
        rmdRepeat = (TextView) findViewById(R.id.rmdRepeat);
        tvTypeNoteRemider = (TextView) findViewById(R.id.tvTypeNoteRemider);
        rmdDesc = (TextView) findViewById(R.id.rmdDesc);
        rmdVibrate = (TextView) findViewById(R.id.rmdVibrate);
        rmdSound = (TextView) findViewById(R.id.rmdSound);
        repeat_arrays = getResources().getStringArray(R.array.repeat_arrays_new);
        // Content type names are read from the sound_arrays resource.
        content_type_arrays = getResources().getStringArray(R.array.sound_arrays);
    }

    /**
     * Maps repeat type ids 7, 2, 5, 3 and 4 to array positions 0 to 4; for example, id 5 gives
     * repeat_arrays[2]. Any other id returns an empty string, as does a position past the array's
     * end, whose exception is logged.
     */
    private String getRepeatRemiderTypeName(int repeatTypeId) {
        int pos = -1;
        switch (repeatTypeId) {
            case 7:
                pos = 0;
                break;
            case 2:
                pos = 1;
                break;
            case 5:
                pos = 2;
                break;
            case 3:
                pos = 3;
                break;
            case 4:
                pos = 4;
                break;
        }

        try {
            if (pos == -1)
                return "";
            return repeat_arrays[pos].toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Content types 1 and 2 map to positions 0 and 1; any other id returns an empty string.
     */
    private String getRemiderContentTypeName(int contentTypeId) {
        int pos = -1;
        switch (contentTypeId) {
            case 1:
                pos = 0;
                break;
            case 2:
                pos = 1;
                break;
        }

        try {
            if (pos == -1)
                return "";
            return content_type_arrays[pos].toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    //update status notification
    private void changeStatus2Readed() {
        // Runs only with a notification id and network, sending the current account's user id
        // along. The result is not inspected, so a failure shows nothing.
        if(mUserNotificationId > 0) {
            Notification notification = new Notification();
            notification.setUserNotificationId(mUserNotificationId);
            notification.setUserId(Utils.getAccountFocus(RemiderDetailActivity.this).getUserId());

            if (Utils.checkNetworkEnable(RemiderDetailActivity.this)) {
                new ChangeNotificationStatus2ReadedTask(RemiderDetailActivity.this, notification) {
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
