/*
 * Shows the signed-in user's reminders in a list, with a second list for reminders of type 1. It
 * lets the user switch reminders on or off, enter a delete mode to remove checked items, and open
 * items to edit or view them. Lists are fetched from the server when the network is up and userId
 * > 0, cached in SQLite, and read back from SQLite when offline or when the server returns
 * nothing. Whenever a list changes, the adapters are rebuilt around the new list objects and
 * reminder alarms are rescheduled or cancelled. Static helpers let other components refresh or
 * cancel the alarm of a single reminder by id.
 */
package com.evbetor.suckhoe24h;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.suckhoe24h.Adapters.RemiderListAdapter;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemidersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.evbetor.suckhoe24lib.tasks.ChangeNotificationStatus2ReadedTask;
import com.evbetor.suckhoe24lib.tasks.DeleteReminderListTask;
import com.evbetor.suckhoe24lib.tasks.GetRemiderTask;
import com.evbetor.suckhoe24lib.tasks.GetRemidersListByUserTask;
import com.evbetor.suckhoe24lib.tasks.UpdateRemiderTask;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for its buttons and receives switch toggles from both
 * adapters through the RemiderListAdapter callback interface.
 */
public class RemindActivity  extends Activity implements View.OnClickListener, RemiderListAdapter.RemiderListAdapterSwitchCompatOnCheckedChanged {

    private String TAG = "RemindActivity";
    private ListView listViewDoctor;
    private ListView listView;
    private TextView delete_remind;
    private Button add_remind;
    private FloatingActionButton add_remind2;
    private RemiderListAdapter remiderDoctorListAdapter;
    private RemiderListAdapter remiderListAdapter;
    /**
     * Rows of type 1, shown in listViewDoctor; the field is replaced wholesale when new data
     * arrives, not edited in place.
     */
    private List<Remider> lRemiderDoctors;
    /**
     * Rows loaded with type 0, shown in listView; delete mode, select-all, switch toggles and item
     * clicks all index into this list by position.
     */
    private List<Remider> lRemiders;
    private TextView personal_txt;
    private TextView doctor_txt;
    private LinearLayout personal_under;
    private LinearLayout doctor_under;
    private ImageView lich_img;
    private ImageView delete_remind_enable;
    private TextView lich_txt;
    private TextView tv_title;
    private RelativeLayout noti_btn;
    private ImageView select_all_btn;
    /**
     * True while the personal list is in delete mode; the add buttons then delete checked items
     * instead of opening AddRemindActivity.
     */
    private boolean delete_status = false;
    /**
     * Tracks whether the select-all icon is currently checked, so the next tap on it unchecks
     * everything instead of checking it.
     */
    private boolean select_all_status = false;
    private TextView select_all;
    private LinearLayout personal;
    private LinearLayout doctor;
    private TextView tv_counter;
    private ImageButton back_btn;
    private ProgressDialog pd;
    private UserResponse fUserResponse;
    /**
     * Holds only the reminder whose switch was last toggled, so that its alarm alone is
     * rescheduled.
     */
    private List<Remider> lRemiderChange = new ArrayList<>();
    /**
     * Stays 0 unless the launching intent carries "UserNotificationId"; only a positive value
     * triggers the mark-as-read request.
     */
    private int mUserNotificationId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remind_layout);

        // The focused account supplies the userId used for every server request and SQLite query
        // in this screen.
        fUserResponse = Utils.getAccountFocus(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        back_btn = (ImageButton) findViewById(R.id.imgbtn_title_back);
        lich_img = (ImageView) findViewById(R.id.lich_img);
        pd = new ProgressDialog(this);
        tv_counter = (TextView) findViewById(R.id.tvNotifyNewTopCount);
        lich_txt = (TextView) findViewById(R.id.lich_txt);
        noti_btn = (RelativeLayout) findViewById(R.id.noti_btn);
        delete_remind_enable = (ImageView) findViewById(R.id.delete_remind_enable);
        add_remind = (Button) findViewById(R.id.add_remind);
        add_remind2 = (FloatingActionButton) findViewById(R.id.add_remind2);
        delete_remind = (TextView) findViewById(R.id.delete_remind);
        listViewDoctor = (ListView) findViewById(R.id.listViewDoctor);
        listView = (ListView) findViewById(R.id.listView);
        select_all = (TextView) findViewById(R.id.select_all);
        select_all_btn = (ImageView) findViewById(R.id.select_all_btn);
        back_btn.setVisibility(View.VISIBLE);

        add_remind.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        add_remind2.setOnClickListener(this);
        delete_remind.setOnClickListener(this);
        noti_btn.setOnClickListener(this);
        select_all_btn.setOnClickListener(this);

        // Both lists must be non-null before the adapters are built, because each adapter is
        // constructed around the list object it will display.
        if(lRemiderDoctors == null){
            lRemiderDoctors = new ArrayList<>();
        }
        remiderDoctorListAdapter = new RemiderListAdapter(RemindActivity.this, lRemiderDoctors,this);
        listViewDoctor.setAdapter(remiderDoctorListAdapter);


        if(lRemiders == null){
            lRemiders = new ArrayList<>();
        }
        remiderListAdapter = new RemiderListAdapter(RemindActivity.this, lRemiders,this);
        listView.setAdapter(remiderListAdapter);

        Intent intent = getIntent();
        if(intent.hasExtra("UserNotificationId")){
            mUserNotificationId = intent.getIntExtra("UserNotificationId",0);
        }

        // Runs once per creation; data loading happens in onResume instead, so the lists reload
        // each time the screen returns to the foreground.
        changeStatus2Readed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_title_back:
                finish();
                break;
            case R.id.noti_btn:
                // The notification-area button toggles delete mode on and off through delProcess.
                delProcess();
                break;
            case R.id.add_remind:
            case R.id.add_remind2:
                if(delete_status){
                    // If delete mode is still on after deleteRemind, delProcess switches it off.
                    // That happens when nothing was checked, or while a server delete is still
                    // running.
                    deleteRemind();
                    if(delete_status) delProcess();
                }else{
                    Intent addRemindIntent = new Intent(this, AddRemindActivity.class);
                    startActivity(addRemindIntent);
                }
                break;
            case R.id.delete_remind:
                deleteRemind();
                break;
            case R.id.select_all_btn:
                selectAll();
                break;
        }
    }

    /**
     * Switch toggled: update status, sync it and restart the alarm of the item
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, Remider itemOnclick, int pos) {
        try {
            if(lRemiders.get(pos) != null){
                if(isChecked){
                    lRemiders.get(pos).setStatusId(1);
                }else{
                    lRemiders.get(pos).setStatusId(0);
                }
                updateRemiderServer(lRemiders.get(pos));


                lRemiderChange = new ArrayList<Remider>();
                lRemiderChange.add(itemOnclick);
                //set Alarm
                Utils.startRemiderAlarm(RemindActivity.this,lRemiderChange);

                remiderListAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onResume activity update listview/view
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFromPersonal();
    }

    /**
     * Get from server by remidertype
     * fall back to Local DB & Setup data to ListView
     */
    private void getRemidersFormServer(final int remiderTypeId) {
        // Negative type ids are ignored. With the network up but a userId of 0 or less, no request
        // is made and there is no SQLite fallback, so the lists keep their current contents.
        if (remiderTypeId > -1) {
            try {
                if(Utils.checkNetworkEnable(this)){
                    GetRemidersList mGetRemidersList = new GetRemidersList();
                    mGetRemidersList.setUserId(fUserResponse.getUserId());
                    mGetRemidersList.setPageIndex(0);
                    mGetRemidersList.setRemiderTypeId(remiderTypeId);

                    if (mGetRemidersList.getUserId() > 0) {
                        new GetRemidersListByUserTask(this, mGetRemidersList) {
                            @Override
                            protected void taskPreExcute() {
                                //async taskPreExcute
                                pd.setMessage(getString(R.string.loading));
                            }

                            @Override
                            protected void taskPostExcute(APIResponse<List<Remider>> data) {
                                // data.getData() is read before any null check, so a null response
                                // throws inside the callback.
                                List<Remider> result = data.getData();

                                if (pd.isShowing()) pd.dismiss();

                                // Only a non-empty server result replaces the list and is cached.
                                // For example, an empty list for type 0 leaves lRemiders untouched
                                // and reloads it from SQLite instead.
                                if (result != null && result.size() > 0) {
                                    if (remiderTypeId == 1) {
                                        lRemiderDoctors = result;
                                    } else {
                                        lRemiders = result;
                                    }

                                    refreshView(remiderTypeId);
                                    RemiderSql.saveToSqlite(RemindActivity.this, result);
                                }else{
                                    //Load data sqlite
                                    getRemidersFormSqlite(remiderTypeId);
                                }
                            }
                        }.execute();
                    }
                }else{
                    getRemidersFormSqlite(remiderTypeId);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * getRemidersFormSqlite by remidertype
     */
    private void getRemidersFormSqlite(int remiderTypeId){
        try{
            if (remiderTypeId == 1) {
                // The adapter notified here still wraps the previous list; refreshView below
                // builds a new adapter around the freshly loaded one.
                lRemiderDoctors = RemiderSql.getRemiderFormSqlite(this,fUserResponse.getUserId(), remiderTypeId);
                remiderDoctorListAdapter.notifyDataSetChanged();
            } else {
                lRemiders = RemiderSql.getRemiderFormSqlite(this, fUserResponse.getUserId(), remiderTypeId);
                remiderListAdapter.notifyDataSetChanged();
            }
            refreshView(remiderTypeId);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Load personal remiders and set up item clicks
     */
    private void getFromPersonal() {
        // Starts the type 0 load asynchronously, then sets the click handler. The handler reads
        // lRemiders at click time, so it sees whichever list the load last stored.
        try {
            getRemidersFormServer(0);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
                    Remider itemOnclick = lRemiders.get(pos);

                    // In delete mode a tap flips the row's check flag for deletion instead of
                    // opening it.
                    if (delete_status) {
                        if (itemOnclick != null) itemOnclick.setCheck(!itemOnclick.getCheck());

                        remiderListAdapter.notifyDataSetChanged();

                    } else {
                        // Type 2 reminders open in AddRemindActivity with the item passed for
                        // editing. Any other type opens the read-only detail screen, which is told
                        // it was launched from here.
                        if (itemOnclick.getRemiderTypeId() == 2) {
                            Intent addRemindIntent = new Intent(RemindActivity.this, AddRemindActivity.class);
                            //Bundle to edit
                            addRemindIntent.putExtra("Remind", itemOnclick);
                            startActivity(addRemindIntent);
                        } else {
                            Intent addRemindIntent = new Intent(RemindActivity.this, RemiderDetailActivity.class);
                            addRemindIntent.putExtra("ShowFrom", "RemindActivity");
                            addRemindIntent.putExtra("Remider", itemOnclick);
                            startActivity(addRemindIntent);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Setup data to view remidertype
     */
    private void refreshView(int remiderTypeId) {
        // Type 1 fills the doctor list and hides all personal controls, including delete mode and
        // select-all. Any other type, such as the 0 used on load or the 2 used after a delete,
        // fills the personal list. Both paths replace the adapter because the list fields may now
        // point to new objects.
        try {
            if (remiderTypeId == 1) {
                if(lRemiderDoctors == null){
                    lRemiderDoctors = new ArrayList<>();
                }
                remiderDoctorListAdapter = new RemiderListAdapter(RemindActivity.this, lRemiderDoctors,this);
                listViewDoctor.setAdapter(remiderDoctorListAdapter);
                delete_status = false;
                select_all_status = false;
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.nocheck));
                select_all.setVisibility(View.GONE);
                select_all_btn.setVisibility(View.INVISIBLE);
                //Hide button
                noti_btn.setVisibility(View.INVISIBLE);
                lich_img.setVisibility(View.GONE);
                add_remind.setVisibility(View.GONE);
                lich_txt.setVisibility(View.GONE);
                delete_remind.setVisibility(View.GONE);
                add_remind2.hide();
                //Set visible listview
                listView.setVisibility(View.GONE);
                listViewDoctor.setVisibility(View.VISIBLE);
                //set underline tab
                personal_txt.setTextColor(getResources().getColor(R.color.text_color));
                doctor_txt.setTextColor(getResources().getColor(R.color.colorPrimary));
                personal_under.setVisibility(View.INVISIBLE);
                doctor_under.setVisibility(View.VISIBLE);
            } else {
                if(lRemiders == null){
                    lRemiders = new ArrayList<>();
                }
                remiderListAdapter = new RemiderListAdapter(RemindActivity.this, lRemiders,this);
                listView.setAdapter(remiderListAdapter);

                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.nocheck));
                listViewDoctor.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                add_remind2.show();

                // A non-empty personal list shows the list, the floating add button and the delete
                // toggle. An empty list instead shows the illustration, the text and the inline
                // add button.
                if (lRemiders != null && lRemiders.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    add_remind2.show();
                    lich_img.setVisibility(View.GONE);
                    add_remind.setVisibility(View.GONE);
                    lich_txt.setVisibility(View.GONE);
                    tv_title.setText(getResources().getString(R.string.title_remind));
                    noti_btn.setVisibility(View.VISIBLE);
                } else {
                    noti_btn.setVisibility(View.INVISIBLE);
                    lich_img.setVisibility(View.VISIBLE);
                    add_remind.setVisibility(View.VISIBLE);
                    lich_txt.setVisibility(View.VISIBLE);
                    tv_title.setText(getResources().getString(R.string.title_remind));
                    listView.setVisibility(View.GONE);
                    add_remind2.hide();
                    lich_txt.setText(getString(R.string.personal_remind_txt));
                }

            }
            //set Alarm
            startRemiderAlarm(lRemiders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Quick update switch remider to server
     * save To server & saveToLocal
     */
    private void updateRemiderServer(final Remider remider) {
        try {
            // Rows with remiderId 0 exist only locally, so they go straight to the SQLite branch.
            // There, statusUpdate 1 records that the server has not received the new status.
            if(Utils.checkNetworkEnable(this) && remider.getRemiderId() > 0){
                new UpdateRemiderTask(this, remider) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }
                    @Override
                    protected void taskPostExcute(APIResponse<Remider> result) {
                        super.taskPostExcute(result);
                        // A non-zero API status counts as success and clears the pending flag
                        // (statusUpdate 0). Any other outcome, including a null result, keeps it
                        // at 1.
                        if (result != null && result.getStatus() != 0) {
                            //Update server true
                            List<Remider> lRemidersUpdate = new ArrayList<Remider>();
                            remider.setStatusUpdate(0);
                            lRemidersUpdate.add(remider);
                            RemiderSql.updateByListToSqlite(RemindActivity.this, lRemidersUpdate, Remider.TypeUpdateRemider.STATUSID);
                        } else {
                            //Update server false
                            List<Remider> lRemidersUpdate = new ArrayList<Remider>();
                            remider.setStatusUpdate(1);
                            lRemidersUpdate.add(remider);
                            RemiderSql.updateByListToSqlite(RemindActivity.this, lRemidersUpdate, Remider.TypeUpdateRemider.STATUSID);
                        }
                    }
                }.execute();
            }else{
                //Offline
                List<Remider> lRemidersUpdate = new ArrayList<Remider>();
                remider.setStatusUpdate(1);
                lRemidersUpdate.add(remider);
                RemiderSql.updateByListToSqlite(RemindActivity.this, lRemidersUpdate, Remider.TypeUpdateRemider.STATUSID);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Start alarm
     *
     * @param l_Remider
     */
    private void startRemiderAlarm(List<Remider> l_Remider) {
        // Any exception from scheduling is only printed, so a failed alarm setup never breaks the
        // list refresh that called this.
        try {
            Utils.startRemiderAlarm(this,l_Remider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    /**
     * Toggle delete mode of the listview
     */
    private void delProcess() {
        try {
            // Entering delete mode puts the adapter into edit mode and turns the floating button
            // into a delete button. Leaving it restores the add button and hides the delete and
            // select-all controls.
            if (!delete_status) {

                delete_remind_enable.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_forever_black_24dp));
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.nocheck));
                remiderListAdapter.setEdit(true);
                remiderListAdapter.notifyDataSetChanged();
                delete_status = true;
                //Change btnAdd btnDelete FloatingButton
                add_remind2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF1400")));
                add_remind2.setImageResource(R.drawable.ic_delete_black_24dp);

            } else {

                delete_remind_enable.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_black_24dp));

                delete_remind.setVisibility(View.GONE);
                select_all.setVisibility(View.GONE);
                select_all_btn.setVisibility(View.GONE);


                remiderListAdapter.setEdit(false);
                remiderListAdapter.notifyDataSetChanged();
                delete_status = false;
                //Change btnAdd btnDelete
                add_remind2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#21A2B0")));
                add_remind2.setImageResource(R.drawable.ic_add_black_32dp);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Delete checked remiders
     * id > 0 -> Server Delete, id == 0 -> Local Delete
     */
    private void deleteRemind() {
        try {

            //Server
            List<Remider> remiderListDelete = new ArrayList<>();
            //Local
            List<Remider> remiderListDeleteLocal = new ArrayList<>();

            //check item > 0
            if (lRemiders != null && lRemiders.size() > 0) {
                // Checked rows are split by id. For example, checked ids 5, 0 and 7 give a server
                // list [5, 7] and a local list [0]. A checked row with a negative id lands in
                // neither list.
                for (int i = 0; i < lRemiders.size(); i++) {
                    if (lRemiders.get(i).getCheck() && lRemiders.get(i).getRemiderId() > 0) {
                        //FILL
                        remiderListDelete.add(lRemiders.get(i));
                    } else if (lRemiders.get(i).getCheck() && lRemiders.get(i).getRemiderId() == 0) {
                        //FILL LOCAL
                        remiderListDeleteLocal.add(lRemiders.get(i));
                    }
                }
            }


            // Both lists empty means nothing was checked, so the user only gets a warning toast
            // and delete mode stays on.
            if (remiderListDelete.size() == 0 && remiderListDeleteLocal.size() == 0) {
                Toast.makeText(this, "Bạn chưa chọn lịch nhắc nhở", Toast.LENGTH_LONG).show();
            } else if (remiderListDelete.size() > 0) {
                if(Utils.checkNetworkEnable(this)){
                    //Delete server
                    new DeleteReminderListTask(this, remiderListDelete) {
                        @Override
                        protected void taskPreExcute() {
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<List<Remider>> result) {
                            // Local-only rows are removed only after the server confirms its part.
                            // On failure, neither list is removed and the screen stays in delete
                            // mode.
                            if (result != null && result.getStatus() != 0) {
                                //Delete local
                                RemiderSql.deleteRemiderByListToSqlite(RemindActivity.this, remiderListDelete);
                                if (remiderListDeleteLocal.size() > 0) {
                                    RemiderSql.deleteRemiderByListToSqlite(RemindActivity.this, remiderListDeleteLocal);
                                    removeRemiderList(remiderListDeleteLocal);
                                }

                                removeRemiderList(remiderListDelete);

                                updateListViewAfterDeleteDone();
                            } else {
                                Toast.makeText(RemindActivity.this, "Xoá nhắc nhở không thành công.", Toast.LENGTH_LONG).show();
                                //Delete on server failed, mark for later delete
                                RemiderSql.updateByListToSqlite(RemindActivity.this, remiderListDelete, Remider.TypeUpdateRemider.STATUSDELETE);
                            }

                        }
                    }.execute();
                }else{
                    //Offline: mark for later delete on server
                    RemiderSql.updateByListToSqlite(RemindActivity.this, remiderListDelete, Remider.TypeUpdateRemider.STATUSDELETE);
                    removeRemiderList(remiderListDelete);
                    if (remiderListDeleteLocal.size() > 0) {
                        RemiderSql.deleteRemiderByListToSqlite(RemindActivity.this, remiderListDeleteLocal);
                        removeRemiderList(remiderListDeleteLocal);
                    }
                    //Doing update listview
                    updateListViewAfterDeleteDone();
                }
            } else if (remiderListDeleteLocal.size() > 0) {
                //Delete local
                RemiderSql.deleteRemiderByListToSqlite(RemindActivity.this, remiderListDeleteLocal);
                removeRemiderList(remiderListDeleteLocal);
                updateListViewAfterDeleteDone();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Delete alarm
     *
     * @param l_Remider
     */
    private void removeRemiderList(List<Remider> l_Remider) {
        try {
            // Each row's alarm is cancelled by its remiderId. Local-only rows therefore target
            // request code 0.
            for (int i = 0; i < l_Remider.size(); i++) {
                removeRemiderAlarmById(l_Remider.get(i).getRemiderId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeRemiderAlarmById(int remiderId) {
        try {
            removeRemiderAlarm(this, remiderId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Update ListView Remider Doneall or doneSome
     */
    private void updateListViewAfterDeleteDone() {
        try {
            Toast.makeText(this, "Xoá lịch thành công!", Toast.LENGTH_LONG).show();
            //remove checked items
            for (Remider remiderDelete : new ArrayList<Remider>(lRemiders)) {
                if (remiderDelete.getCheck()) {
                    lRemiders.remove(remiderDelete);
                }
            }

            remiderListAdapter.setEdit(false);
            remiderListAdapter.notifyDataSetChanged();
            delete_remind_enable.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_black_24dp));
            delete_remind.setVisibility(View.GONE);
            select_all.setVisibility(View.GONE);
            select_all_btn.setVisibility(View.GONE);
            remiderListAdapter.setEdit(false);
            remiderListAdapter.notifyDataSetChanged();
            delete_status = false;
            // Passing 2, which is not 1, rebuilds the personal list and its empty or non-empty
            // layout, then reschedules alarms for the remaining rows.
            refreshView(2);      //Update view


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches one reminder by id from the server, caches it in SQLite and schedules its alarm.
     * Nothing happens offline, or when the server returns no reminder or one with an id of 0 or
     * less.
     */
    public static void updateRemiderAlarm(final Context context, final int remiderId) {
        try {
            //Set Alarm
            if (Utils.checkNetworkEnable(context)) {
                Remider rqRemider = new Remider();
                rqRemider.setRemiderId(remiderId);
                new GetRemiderTask(context, rqRemider) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }
                    @Override
                    protected void taskPostExcute(APIResponse<Remider> data) {
                        super.taskPostExcute(data);
                        Remider result = data.getData();
                        if (result != null && result.getRemiderId() > 0) {
                            //Update local
                            List<Remider> remiderList = new ArrayList<Remider>();
                            remiderList.add(result);
                            RemiderSql.saveToSqlite(context, remiderList);

                            //Start alarm
                            Utils.startRemiderAlarm(context, remiderList);
                        }
                    }
                }.execute();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void removeRemiderAlarm(Context context, int remiderId) {
        try {
            SucKhoe24Application.getContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent("com.evbetor.suckhoe24h.Notifications.RemiderAlarmBR");
            alarmIntent.putExtra("RemiderId", remiderId);
            // The request code is the remiderId, so each reminder's alarm has its own
            // PendingIntent. FLAG_NO_CREATE returns null instead of creating one when no matching
            // alarm exists, which makes cancelling an unscheduled reminder a no-op.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(SucKhoe24Application.getContext(), remiderId, alarmIntent, PendingIntent.FLAG_NO_CREATE);
            if (mPendingIntent != null) {
                // Both the AlarmManager entry and the PendingIntent itself are cancelled, so a
                // later FLAG_NO_CREATE lookup for this id also returns null.
                alarmManager.cancel(mPendingIntent);
                mPendingIntent.cancel();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only type 2 rows are checked or unchecked; rows of other types keep their current flag. The
     * select-all icon and select_all_status flip together on each tap.
     */
    private void selectAll() {
        try {
            if (select_all_status) {
                //uncheck
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.nocheck));
                for (int i = 0; i < lRemiders.size(); i++) {
                    Remider itemOnclick = lRemiders.get(i);
                    if (itemOnclick != null && itemOnclick.getRemiderTypeId() == 2)
                        itemOnclick.setCheck(false);
                    remiderListAdapter.notifyDataSetChanged();
                }
                select_all_status = false;
            } else {
                //check
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.check_icon));
                for (int i = 0; i < lRemiders.size(); i++) {
                    Remider itemOnclick = lRemiders.get(i);
                    if (itemOnclick != null && itemOnclick.getRemiderTypeId() == 2) itemOnclick.setCheck(true);
                    remiderListAdapter.notifyDataSetChanged();
                }

                select_all_status = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void changeStatus2Readed(){


        // The request is only attempted when a positive id came with the intent and the network is
        // up. Offline, the notification is not marked as read and no retry is queued here.
        if(mUserNotificationId > 0){
            Notification request = new Notification();
            request.setUserNotificationId(mUserNotificationId);
            request.setUserId(Utils.getAccountFocus(this).getUserId());

            if(Utils.checkNetworkEnable(this)) {
                new ChangeNotificationStatus2ReadedTask(this, request) {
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
