/*
 * Shows one reminder's details and lets the user confirm its first detail row. The reminder
 * arrives in one of two ways. It can come as a serialized object in the intent, which is bound at
 * once, or as an id that is fetched from the server first. After a successful bind, the detail
 * rows are fetched and listed, and the first row's status decides whether the accept button shows.
 * The shared waiting flag keeps the detail fetch and the confirm request from overlapping, and the
 * options menu is rebuilt after each bind so the edit action follows the current reminder.
 */
package com.evbetor.suckhoe24h.Activity.Reminder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Adapters.RemiderWorkAdapter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemiderDetailByRemider;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.RemiderDetail;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.ChangeNotificationStatus2ReadedTask;
import com.evbetor.suckhoe24lib.tasks.ConfirmRemiderTask;
import com.evbetor.suckhoe24lib.tasks.GetRemiderDetailByRemiderTask;
import com.evbetor.suckhoe24lib.tasks.GetRemiderTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemiderDetailActivity extends AppCompatActivity{

    TextView rmdContentType, rmdDate, rmdTime, rmdRepeat, rmdDesc,rmdVibrate,rmdSound, tvTypeNoteRemider;
    Intent intent = null;
    Remider mRemider = null;
    /**
     * Stays 0 unless a positive id comes from the "Remider" object extra or the "RemiderId" extra;
     * getRemider and getRemiderWork both send this value as the request id.
     */
    int RemiderId = 0;
    String[] repeat_arrays = null;
    String[] content_type_arrays = null;
    TextView tv_title;
    ImageButton back_btn;
    /**
     * Holds the "ShowFrom" extra, which is null when the caller did not set it;
     * notFindInforRemider copes with that.
     */
    String ShowFrom = "";
    /**
     * Zero means there is no notification to mark as read, so changeStatus2Readed does nothing.
     */
    private int mUserNotificationId = 0;
    private UserResponse mUserResponse;
    private LinearLayout llRemiderWork;
    private RecyclerView rvRemiderWorks;
    private RemiderWorkAdapter remiderWorkAdapter;
    private List<RemiderDetail> lRemiderDetails;
    Button btnAcceptReminder;
    /**
     * Set true by the detail fetch and by the confirm request before they run, and reset when
     * their result arrives; while it is true, a second call to either method is dropped without
     * any message.
     */
    private boolean waiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remider_detail);
        initControlUI();
        intent = getIntent();
        ShowFrom = intent.getStringExtra("ShowFrom");
        // The object extra wins over the id extra; if neither is present nothing is loaded and the
        // views stay empty.
        if (intent.hasExtra("Remider")) {
            mRemider = (Remider) intent.getSerializableExtra("Remider");
            // An object whose id is not positive leaves RemiderId at 0, and bindData then skips
            // all binding.
            if (mRemider != null && mRemider.getRemiderId() > 0) {
                RemiderId = mRemider.getRemiderId();
            }
            bindData();
        } else if (intent.hasExtra("RemiderId")) {
            RemiderId = intent.getIntExtra("RemiderId", 0);
            if (RemiderId > 0) {
                getRemider();
            }
        }
        if (intent.hasExtra("UserNotificationId")) {
            mUserNotificationId = intent.getIntExtra("UserNotificationId", 0);
        }
        // Must come after UserNotificationId is read, because the method returns early while the
        // id is still 0.
        changeStatus2Readed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the id path, mRemider is still null on the first resume, so the fetch already
        // started in onCreate is not repeated. In the object path, this fetch replaces the passed
        // object with server data and binds again, so edits made in the edit screen appear on
        // return.
        if (mRemider != null) {
            getRemider();
        }
    }

    private void getRemiderWork() {
        try {
            // Skipped entirely while a detail fetch or confirm is already in flight.
            if(!waiting){
                if (Utils.checkNetworkEnable(this)) {
                    GetRemiderDetailByRemider request = new GetRemiderDetailByRemider();
                    request.setRemiderId(RemiderId);
                    new GetRemiderDetailByRemiderTask(this, request) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            waiting = true;
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<List<RemiderDetail>> result) {
                            super.taskPostExcute(result);
                            // A non-empty list replaces the adapter outright. An empty or null
                            // list instead clears any existing adapter and leaves the accept
                            // button's visibility unchanged.
                            lRemiderDetails = result.getData();
                            if(lRemiderDetails!=null && lRemiderDetails.size()>0){
                                remiderWorkAdapter = new RemiderWorkAdapter(RemiderDetailActivity.this, lRemiderDetails);
                                rvRemiderWorks.setAdapter(remiderWorkAdapter);
                                checkShowAccept();
                            }else {
                                if (remiderWorkAdapter != null) {
                                    remiderWorkAdapter.setlRemiderDetails(new ArrayList<RemiderDetail>());
                                    remiderWorkAdapter.notifyDataSetChanged();
                                }
                            }
                            // Released only here, so a failure inside this callback before this
                            // line would keep later fetches and confirms blocked.
                            waiting = false;
                        }
                    }.execute();
                } else {
                    // No request was started, so the flag is cleared and only a toast is shown.
                    waiting = false;
                    Toast.makeText(this, getString(R.string.not_internet_remider_notify), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkShowAccept() {
        try {
            if(lRemiderDetails!=null && lRemiderDetails.size()>0){
                // Only the first detail row decides visibility: status 1 or 3 shows the button,
                // and any other value, for example 2, hides it.
                RemiderDetail rd = lRemiderDetails.get(0);
                int status = rd.getRemiderDetailStatusId();
                if(status==1 || status==3){
                    btnAcceptReminder.setVisibility(View.VISIBLE);
                }else{
                    btnAcceptReminder.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_edit_remider: {
                Intent i = new Intent(this, AddRemindActivity.class);
                // The reminder is passed under the key "Remind", not "Remider", so the edit screen
                // must read that key.
                i.putExtra("Remind", mRemider);
                startActivity(i);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    private void getRemider() {
        // Offline, this does nothing and shows no toast, unlike getRemiderWork.
        if (Utils.checkNetworkEnable(this)) {
            Remider rqRemider = new Remider();
            rqRemider.setRemiderId(RemiderId);
            new GetRemiderTask(this, rqRemider) {
                @Override
                protected void taskPreExcute() {
                    super.taskPreExcute();
                }

                @Override
                protected void taskPostExcute(APIResponse<Remider> data) {
                    super.taskPostExcute(data);
                    Remider nData = (Remider) data.getData();
                    // A missing reminder or one with a non-positive id is treated as not found,
                    // which closes this screen.
                    if (nData != null && nData.getRemiderId()>0) {
                        mRemider = nData;
                        bindData();
                    } else {
                        notFindInforRemider();
                    }
                }
            }.execute();
        }
    }

    /**
     * A switch on a null String throws NullPointerException, so a missing ShowFrom is mapped to an
     * empty string, which matches neither case. In every case the toast is shown and this activity
     * finishes.
     */
    private void notFindInforRemider() {
        // Opened from a notification or the service: go back to the reminder list
        switch (ShowFrom == null ? "" : ShowFrom) {
            case "NotifyActivity":
            case "Service": {
                Intent i = new Intent(SucKhoe24Application.context, RemindActivity.class);
                startActivity(i);
                break;
            }
        }
        Toast.makeText(this, getString(R.string.not_remider_notify), Toast.LENGTH_LONG).show();
        this.finish();
    }

    private void bindData() {
        // Without a valid reminder nothing is bound, but the menu is still rebuilt below so the
        // edit action hides.
        if (mRemider != null && mRemider.getRemiderId() > 0) {
            int rContType = mRemider.getRemiderContentTypeId();
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            // Only type 1 gets a custom title; any other type keeps the action bar's existing
            // title.
            if (mRemider.getRemiderTypeId() == 1) {
                actionbar.setTitle(getString(R.string.detail_remider)+" "+ mRemider.getRemiderTitle().toUpperCase());
            }
            String vlTypeNoteRemider = getString(R.string.title_ut_remider);
            // Content type 1 selects the title_do_remider label; any other value keeps
            // title_ut_remider.
            if(rContType == 1){
                vlTypeNoteRemider = getString(R.string.title_do_remider);
            }
            tvTypeNoteRemider.setText(vlTypeNoteRemider);
            rmdContentType.setText(getRemiderContentTypeName(mRemider.getRemiderContentTypeId()));
            // Tick_Date is parsed with the "dd/MM/yyyy HH:mm:ss" pattern once for each view. The
            // date view shows only its day part and the time view only its hour and minute part.
            rmdDate.setText(DateTimeUtility.convertDateTimeFormat(mRemider.getTick_Date(), "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"));
            rmdTime.setText(DateTimeUtility.convertDateTimeFormat(mRemider.getTick_Date(), "dd/MM/yyyy HH:mm:ss", "HH:mm"));
            rmdRepeat.setText(getRepeatRemiderTypeName(mRemider.getRepeatRemiderTypeId()));
            rmdDesc.setText(mRemider.getRemiderDesc());
            // A status of 1 shows the first literal, and any other value shows the second; the
            // sound line below works the same way.
            rmdVibrate.setText(mRemider.getVibrateStatus()==1 ? "Có" : "Không");
            rmdSound.setText(mRemider.getSoundStatus()==1 ? "Có" : "Không");
            // Starting the detail fetch only after a valid bind guarantees RemiderId already holds
            // the bound reminder's id.
            getRemiderWork();
        }
        // Forces onCreateOptionsMenu to run again, so the edit item's visibility is recomputed
        // from the newly bound reminder.
        invalidateOptionsMenu();
    }

    private void initControlUI() {
        try {
            // Cached here for the ownership check in onCreateOptionsMenu.
            mUserResponse = Utils.getAccountFocus(this);
            rmdContentType = (TextView) findViewById(R.id.rmdContentType);
            rmdDate = (TextView) findViewById(R.id.rmdDate);
            rmdTime = (TextView) findViewById(R.id.rmdTime);
            rmdRepeat = (TextView) findViewById(R.id.rmdRepeat);
            tvTypeNoteRemider = (TextView) findViewById(R.id.tvTypeNoteRemider);
            rmdDesc = (TextView) findViewById(R.id.rmdDesc);
            btnAcceptReminder = (Button) findViewById(R.id.btnAcceptReminder);
            rmdVibrate = (TextView) findViewById(R.id.rmdVibrate);
            rmdSound = (TextView) findViewById(R.id.rmdSound);
            repeat_arrays = getResources().getStringArray(R.array.repeat_arrays_new);
            // Content type names are read by position from R.array.sound_arrays, through
            // getRemiderContentTypeName.
            content_type_arrays = getResources().getStringArray(R.array.sound_arrays);
            llRemiderWork = (LinearLayout) findViewById(R.id.llRemiderWork);
            rvRemiderWorks = (RecyclerView) findViewById(R.id.rvRemiderWorks);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvRemiderWorks.setLayoutManager(llm);

            btnAcceptReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemider();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmRemider(){
        try {
            if(!waiting){
                if(Utils.checkNetworkEnable(this)){
                    // Only the first detail row is confirmed, the same row whose status controls
                    // the button.
                    RemiderDetail rqRemiderDetail = lRemiderDetails.get(0);
                    new ConfirmRemiderTask(this, rqRemiderDetail){
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            waiting = true;
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<RemiderDetail> result) {
                            super.taskPostExcute(result);
                            // Only status 1 counts as success and hides the button; any other
                            // result leaves it visible so the user can try again.
                            if(result!=null && result.getStatus()==1){
                                Toast.makeText(RemiderDetailActivity.this,getString(R.string.success_confirm_remider),Toast.LENGTH_LONG).show();
                                btnAcceptReminder.setVisibility(View.GONE);
                            }
                            waiting = false;
                        }
                    }.execute();
                }else{
                    waiting = false;
                    Toast.makeText(this, getString(R.string.not_internet_remider_notify), Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Maps repeat type ids to positions in repeat_arrays: 7 to 0, 2 to 1, 5 to 2, 3 to 3 and 4 to
     * 4. For example, type 5 shows repeat_arrays[2]. Unknown ids, or an index the array is too
     * short for, give an empty string.
     */
    private String getRepeatRemiderTypeName(int repeatTypeId) {
        int index = -1;
        switch (repeatTypeId) {
            case 7:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 5:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = 4;
                break;
            default:
                index = -1;
        }
        if (index == -1) {
            return "";
        } else {
            try {
                return repeat_arrays[index].toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Content type 1 maps to position 0 and 2 to position 1 of content_type_arrays. Any other id,
     * or an array too short for the index, gives an empty string.
     */
    private String getRemiderContentTypeName(int contentTypeId) {
        int index = -1;
        switch (contentTypeId) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            default:
                index = -1;
        }
        if (index == -1) {
            return "";
        } else {
            try {
                return content_type_arrays[index].toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Fire-and-forget: its result is not inspected, and nothing is sent when offline.
     */
    private void changeStatus2Readed() {
        if (mUserNotificationId > 0) {
            Notification rqNotifi = new Notification();
            rqNotifi.setUserNotificationId(mUserNotificationId);
            // The account is read again here rather than taken from mUserResponse.
            rqNotifi.setUserId(Utils.getAccountFocus(this).getUserId());
            if (Utils.checkNetworkEnable(this)) {
                new ChangeNotificationStatus2ReadedTask(this, rqNotifi) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remider_edit, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.action_edit_remider) {
                if(mRemider!=null){
                    // The edit item is shown only for type 2 reminders whose UserId equals the
                    // focused account's id; a null reminder or any other combination hides it.
                    if(mRemider.getRemiderTypeId()==2 && mRemider.getUserId() == mUserResponse.getUserId())
                        menu.getItem(i).setVisible(true);
                    else
                        menu.getItem(i).setVisible(false);
                }else
                    menu.getItem(i).setVisible(false);
            }
        }
        // Returning true keeps the menu displayed even when the edit item is hidden.
        return true;
    }


}
