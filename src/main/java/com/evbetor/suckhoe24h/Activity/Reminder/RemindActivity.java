/*
 * Shows the user's personal reminders in a list, lets the user switch them on or off, open or
 * delete them, and keeps the alarms in line with what is shown. Each time the screen resumes,
 * getFromPersonal asks the server for type 0 reminders when the network is up; a non-empty answer
 * replaces lRemiders and is cached in SQLite, while offline or on an empty answer the cache is
 * read instead. Either way refreshView binds the current list to a fresh adapter and reschedules
 * alarms through AlarmUtils. The lRemiders list and the delete_status flag are shared by the row
 * taps, the toggle callback, select-all and the delete flow. Changes that cannot reach the server
 * are written to SQLite with a pending marker, and two static helpers let other code refresh or
 * cancel one reminder's alarm.
 */
package com.evbetor.suckhoe24h.Activity.Reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Adapters.RemiderListAdapter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24h.Receivers.RemiderAlarmBR;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetRemidersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.evbetor.suckhoe24lib.sqlite.ReminderNotifySql;
import com.evbetor.suckhoe24lib.tasks.ChangeNotificationStatus2ReadedTask;
import com.evbetor.suckhoe24lib.tasks.DeleteReminderListTask;
import com.evbetor.suckhoe24lib.tasks.GetRemiderTask;
import com.evbetor.suckhoe24lib.tasks.GetRemidersListByUserTask;
import com.evbetor.suckhoe24lib.tasks.UpdateRemiderTask;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends Activity implements View.OnClickListener, RemiderListAdapter.RemiderListAdapterSwitchCompatOnCheckedChanged {
    private String TAG = RemindActivity.class.getSimpleName();

    private TextView tv_title, tv_counter, lich_txt, select_all, delete_remind, doctor_txt, personal_txt;
    private ImageButton back_btn;
    private Button add_remind;
    private FloatingActionButton add_remind2;
    private ImageView lich_img, delete_remind_enable, select_all_btn;
    private RelativeLayout noti_btn;
    /**
     * Both lists are replaced outright when data loads rather than filled in place, which is why
     * refreshView builds a new adapter instead of only notifying the old one; lRemiders backs
     * listView, lRemiderDoctors backs listViewDoctor.
     */
    private List<Remider> lRemiders, lRemiderDoctors;
    private ListView listView;
    private RemiderListAdapter remiderListAdapter, remiderDoctorListAdapter;

    private ProgressDialog pd;
    private UserResponse fUserResponse;
    private ListView listViewDoctor;
    /**
     * While true the screen is in delete mode: a row tap flips that reminder's check flag instead
     * of opening its detail, and the add buttons delete the checked items.
     */
    private boolean delete_status = false;
    /**
     * Remembers whether the last selectAll call checked or unchecked the rows, so the next call
     * does the opposite; refreshView(1) resets it to false.
     */
    private boolean select_all_status = false;
    /**
     * Holds just the one reminder whose switch changed, so AlarmUtils reschedules only that alarm;
     * a new list is made on each toggle.
     */
    private List<Remider> lRemiderChange = new ArrayList<>();


    private LinearLayout doctor, doctor_under, personal, personal_under;

    /**
     * Zero means the screen was not opened from a notification, and changeStatus2Readed then does
     * nothing.
     */
    private int mUserNotificationId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_layout);

        // The focused account's user id scopes every server request and SQLite query on this
        // screen.
        fUserResponse = Utils.getAccountFocus(this);

        tv_title = findViewById(R.id.tv_title);
        back_btn = findViewById(R.id.imgbtn_title_back);
        lich_img = findViewById(R.id.lich_img);
        pd = new ProgressDialog(this);
        tv_counter = findViewById(R.id.tvNotifyNewTopCount);
        lich_txt = findViewById(R.id.lich_txt);
        noti_btn = findViewById(R.id.noti_btn);
        delete_remind_enable = findViewById(R.id.delete_remind_enable);
        add_remind = findViewById(R.id.add_remind);
        add_remind2 = findViewById(R.id.add_remind2);
        delete_remind = findViewById(R.id.delete_remind);
        listViewDoctor = findViewById(R.id.listViewDoctor);
        listView = findViewById(R.id.listView);
        select_all = findViewById(R.id.select_all);
        select_all_btn = findViewById(R.id.select_all_btn);

        back_btn.setVisibility(View.VISIBLE);
        add_remind.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        add_remind2.setOnClickListener(this);
        delete_remind.setOnClickListener(this);
        noti_btn.setOnClickListener(this);
        select_all_btn.setOnClickListener(this);

        // The lists are still null on first create; starting with empty lists lets both adapters
        // be attached before any data arrives.
        if (lRemiderDoctors == null) {
            lRemiderDoctors = new ArrayList<>();
        }
        remiderDoctorListAdapter = new RemiderListAdapter(this, lRemiderDoctors, this);
        listViewDoctor.setAdapter(remiderDoctorListAdapter);

        if (lRemiders == null) {
            lRemiders = new ArrayList<>();
        }

        remiderListAdapter = new RemiderListAdapter(this, lRemiders, this);
        listView.setAdapter(remiderListAdapter);

        // The extra must be read before changeStatus2Readed runs, because that method decides from
        // mUserNotificationId alone whether to call the server.
        Intent intent = getIntent();
        if (intent.hasExtra("UserNotificationId")) {
            mUserNotificationId = intent.getIntExtra("UserNotificationId", 0);
        }
        changeStatus2Readed();

        // Reads every stored reminder notification from SQLite; the result is not kept here.
        ReminderNotifySql.getRemiderNotifyAll(this);
        Log.e("ReminderNotify", "xx");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_remind:
            case R.id.add_remind2: {
                // delete_status decides what the add buttons do. In delete mode they delete the
                // checked items, then leave delete mode through delProcess unless the delete
                // already left it.
                if (delete_status) {
                    deleteRemind();
                    if (delete_status) {
                        delProcess();
                    }
                } else {
                    Intent intent = new Intent(this, AddRemindActivity.class);
                    startActivity(intent);
                }

                break;
            }
            case R.id.select_all_btn: {
                selectAll();
                break;
            }
            // Deletes the checked items but does not toggle delete mode itself;
            // updateListViewAfterDeleteDone turns it off when a delete completes.
            case R.id.delete_remind: {
                deleteRemind();
                break;
            }
            case R.id.imgbtn_title_back: {
                finish();
                break;
            }
            // The top-bar button toggles delete mode on and off through delProcess.
            case R.id.noti_btn: {
                delProcess();
                break;
            }

            default:
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, Remider remider, int position) {
        try {
            if (lRemiders.get(position) != null) {
                if (isChecked) {
                    lRemiders.get(position).setStatusId(1);
                } else {
                    lRemiders.get(position).setStatusId(0);
                }

                updateRemiderServer(lRemiders.get(position));
                lRemiderChange = new ArrayList<>();
                lRemiderChange.add(remider);
                AlarmUtils.startRemiderAlarm(RemindActivity.this, lRemiderChange);
                remiderListAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloading on every resume makes reminders added in AddRemindActivity or edited in
     * RemiderDetailActivity appear when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFromPersonal();

    }

    /**
     * A type below 0 does nothing. Online with a user id above 0, the list task runs; online with
     * id 0, nothing is loaded at all; offline, the SQLite cache is read straight away.
     */
    private void getRemidersFormServer(int remiderTypeId) {
        if (remiderTypeId > -1) {
            try {
                if (Utils.checkNetworkEnable(this)) {
                    GetRemidersList mGetRemidersList = new GetRemidersList();
                    mGetRemidersList.setUserId(fUserResponse.getUserId());
                    mGetRemidersList.setPageIndex(0);
                    mGetRemidersList.setRemiderTypeId(remiderTypeId);

                    if (mGetRemidersList.getUserId() > 0) {
                        new GetRemidersListByUserTask(this, mGetRemidersList) {

                            // This hook only sets the dialog text; the dismiss below runs only if
                            // something else has shown the dialog.
                            @Override
                            protected void taskPreExcute() {
                                pd.setMessage(getString(R.string.loading));
                            }

                            @Override
                            protected void taskPostExcute(APIResponse<List<Remider>> data) {
                                // A non-empty result replaces the list for its type, redraws, then
                                // is cached to SQLite. A null or empty result loads the cached
                                // rows instead, so the screen shows the last saved copy rather
                                // than nothing.
                                List<Remider> result = data.getData();
                                if (pd.isShowing())
                                    pd.dismiss();
                                if (result != null && result.size() > 0) {
                                    // Type 1 fills the doctor list; every other type fills the
                                    // personal list.
                                    if (remiderTypeId == 1) {
                                        lRemiderDoctors = result;
                                    } else {
                                        lRemiders = result;
                                    }

                                    RemindActivity.this.refreshView(remiderTypeId);

                                    RemiderSql.saveToSqlite(RemindActivity.this, result);
                                } else {
                                    getRemidersFormSqlite(remiderTypeId);
                                }
                            }
                        }.execute();
                    }
                } else {
                    getRemidersFormSqlite(remiderTypeId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the current user's cached rows of one type. The notify calls reach the old adapter,
     * which still holds the old list; refreshView then binds the newly read list to a new adapter.
     */
    private void getRemidersFormSqlite(int remiderTypeId) {
        try {
            if (remiderTypeId == 1) {
                lRemiderDoctors = RemiderSql.getRemiderFormSqlite(this, fUserResponse.getUserId(), remiderTypeId);
                remiderDoctorListAdapter.notifyDataSetChanged();
            } else {
                lRemiders = RemiderSql.getRemiderFormSqlite(this, fUserResponse.getUserId(), remiderTypeId);
                remiderListAdapter.notifyDataSetChanged();
            }

            refreshView(remiderTypeId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The load starts first, and the click listener is then set again on each resume. It reads
     * lRemiders at tap time, so it always uses whichever list is current.
     */
    private void getFromPersonal() {
        try {
            getRemidersFormServer(0);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In delete mode the tap flips the check flag that deleteRemind and selectAll
                    // work with. Otherwise the Remider goes to the detail screen as an intent
                    // extra, so it must be Serializable or Parcelable.
                    Remider remider = lRemiders.get(position);
                    if (delete_status == true) {
                        if (remider != null) {
                            remider.setCheck(!remider.getCheck());
                        }
                        remiderListAdapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(RemindActivity.this, RemiderDetailActivity.class);
                        intent.putExtra("ShowFrom", "RemindActivity");
                        intent.putExtra("Remider", remider);
                        startActivity(intent);
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Type 1 shows the doctor list and forces delete mode and select-all off. Any other type shows
     * the personal list, swapping to the empty-state image, text and add button when that list is
     * empty. Both branches end by rescheduling the personal alarms.
     */
    private void refreshView(int remiderTypeId) {
        try {
            if (remiderTypeId == 1) {
                // lIST VIEW DOCTOR


                if (lRemiderDoctors == null) {
                    lRemiderDoctors = new ArrayList<>();
                }
                remiderDoctorListAdapter = new RemiderListAdapter(this, lRemiderDoctors, this);
                listViewDoctor.setAdapter(remiderDoctorListAdapter);
                // Delete mode is cleared together with hiding its controls, so the add buttons and
                // row taps go back to their normal behaviour.
                delete_status = false;
                select_all_status = false;
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.nocheck));
                select_all.setVisibility(View.GONE);
                select_all_btn.setVisibility(View.INVISIBLE);
                noti_btn.setVisibility(View.INVISIBLE);
                lich_img.setVisibility(View.GONE);
                add_remind.setVisibility(View.GONE);
                lich_txt.setVisibility(View.GONE);
                delete_remind.setVisibility(View.GONE);
                add_remind2.hide();
                listView.setVisibility(View.GONE);
                listViewDoctor.setVisibility(View.VISIBLE);
                personal_txt.setTextColor(getResources().getColor(R.color.text_color));
                doctor_txt.setTextColor(getResources().getColor(R.color.colorPrimary));
                personal_under.setVisibility(View.INVISIBLE);
                doctor_under.setVisibility(View.VISIBLE);
            } else {
                //LIST VIEW PERSONAL
                if (lRemiders == null) {
                    lRemiders = new ArrayList<>();
                }
                // A new adapter is needed because lRemiders may now be a different list instance
                // from the one the old adapter holds.
                remiderListAdapter = new RemiderListAdapter(this, lRemiders, this);
                listView.setAdapter(remiderListAdapter);
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.nocheck));
                listViewDoctor.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                add_remind2.show();
                // With, say, two reminders the list, floating add button and delete toggle show;
                // with zero they are hidden and the calendar image, text and large add button
                // appear instead.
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
            // AlarmUtils receives the whole personal list on every refresh, whichever branch ran.
            startRemiderAlarm(lRemiders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * statusUpdate is set to 1 whenever the status change has not reached the server and to 0 once
     * the server accepts it; both cases write the STATUSID field to SQLite. A reminder that is
     * offline or has an id of 0 or below is stored locally with 1 and no request is made.
     */
    private void updateRemiderServer(final Remider remider) {
        try {
            if (!Utils.checkNetworkEnable(this) || remider.getRemiderId() <= 0) {
                List<Remider> lRemidersUpdate = new ArrayList<>();
                remider.setStatusUpdate(1);
                lRemidersUpdate.add(remider);
                RemiderSql.updateByListToSqlite(this, lRemidersUpdate, Remider.TypeUpdateRemider.STATUSID);
                return;
            }
            new UpdateRemiderTask(this, remider) {
                @Override
                protected void taskPreExcute() {
                    super.taskPreExcute();
                }

                @Override
                protected void taskPostExcute(APIResponse<Remider> result) {
                    super.taskPostExcute(result);

                    // A non-null result with a non-zero status counts as success; a null result or
                    // status 0 leaves the change marked with 1.
                    if (result != null && result.getStatus() != 0) {
                        List<Remider> lRemidersUpdate = new ArrayList<>();
                        remider.setStatusUpdate(0);
                        lRemidersUpdate.add(remider);
                        RemiderSql.updateByListToSqlite(RemindActivity.this, lRemidersUpdate, Remider.TypeUpdateRemider.STATUSID);
                    } else {
                        List<Remider> lRemidersUpdate = new ArrayList<>();
                        remider.setStatusUpdate(1);
                        lRemidersUpdate.add(remider);
                        RemiderSql.updateByListToSqlite(RemindActivity.this, lRemidersUpdate, Remider.TypeUpdateRemider.STATUSID);
                    }
                }

            }.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions from scheduling are caught here, so refreshView is not cut short by them.
     */
    private void startRemiderAlarm(List<Remider> l_Remider) {
        try {
            AlarmUtils.startRemiderAlarm(this, l_Remider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entering delete mode sets the adapter's edit mode and turns the floating button red with a
     * delete icon. Leaving hides the delete controls, ends edit mode and restores the teal add
     * icon. The flag is flipped at the end of each branch.
     */
    private void delProcess() {
        try {
            if (delete_status == false) {
                delete_remind_enable.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_forever_black_24dp));
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.nocheck));
                remiderListAdapter.setEdit(true);
                remiderListAdapter.notifyDataSetChanged();
                delete_status = true;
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
                add_remind2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#21A2B0")));
                add_remind2.setImageResource(R.drawable.ic_add_black_32dp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checked personal reminders are split by id: above 0 means the server knows them, exactly 0
     * means local only. A checked item with a negative id lands in neither list. For example,
     * checked ids 12, 0 and 7 give a server list of 12 and 7 and a local list holding the 0 item.
     */
    private void deleteRemind() {
        try {
            final List<Remider> remiderListDelete = new ArrayList<>();
            final List<Remider> remiderListDeleteLocal = new ArrayList<>();
            if (lRemiders != null && lRemiders.size() > 0) {
                for (int i = 0; i < lRemiders.size(); i++) {

                    if (lRemiders.get(i).getCheck() && lRemiders.get(i).getRemiderId() > 0) {
                        remiderListDelete.add(lRemiders.get(i));
                    }
                    else if(lRemiders.get(i).getCheck() && lRemiders.get(i).getRemiderId() == 0){
                        remiderListDeleteLocal.add(lRemiders.get(i));
                    }
                }
            }

            // These branches are exclusive. Local-only reminders are deleted from SQLite together
            // with the server-side ones, or alone when no server-side reminder is checked.
            if (remiderListDelete.size() == 0 && remiderListDeleteLocal.size() == 0) {
                Toast.makeText(this, "Bạn chưa chọn lịch nhắc nhở", Toast.LENGTH_LONG).show();
            } else if (remiderListDelete.size() > 0) {
                // Offline, the server-known items are marked STATUSDELETE in SQLite so the delete
                // stays pending, the local-only items are removed outright, and the list updates
                // as if the delete were done.
                if (!Utils.checkNetworkEnable(this)) {
                    RemiderSql.updateByListToSqlite(this, remiderListDelete, Remider.TypeUpdateRemider.STATUSDELETE);
                    if (remiderListDeleteLocal.size() > 0) {
                        RemiderSql.deleteRemiderByListToSqlite(this, remiderListDeleteLocal);
                    }
                    updateListViewAfterDeleteDone();
                } else {
                    new DeleteReminderListTask(this, remiderListDelete) {
                        @Override
                        protected void taskPreExcute() {

                        }

                        @Override
                        protected void taskPostExcute(APIResponse<List<Remider>> result) {
                            // On failure the items stay in SQLite marked for deletion, stay on
                            // screen, and delete mode stays on; local-only items are left as they
                            // are on this path.
                            if (result == null || result.getStatus() == 0) {
                                Toast.makeText(RemindActivity.this, "Xoá nhắc nhở không thành công.", Toast.LENGTH_LONG).show();
                                RemiderSql.updateByListToSqlite(RemindActivity.this, remiderListDelete, Remider.TypeUpdateRemider.STATUSDELETE);
                            } else {
                                // On success the rows are removed from SQLite, the alarms for the
                                // server-known ids are cancelled, and the checked items leave the
                                // list.
                                RemiderSql.deleteRemiderByListToSqlite(RemindActivity.this, remiderListDelete);
                                if (remiderListDeleteLocal.size() > 0) {
                                    RemiderSql.deleteRemiderByListToSqlite(RemindActivity.this, remiderListDeleteLocal);
                                }
                                removeRemiderList(remiderListDelete);
                                updateListViewAfterDeleteDone();
                            }
                        }

                    }.execute();
                }
            }
            else if(remiderListDeleteLocal.size() > 0){
                RemiderSql.deleteRemiderByListToSqlite(RemindActivity.this, remiderListDeleteLocal);
                updateListViewAfterDeleteDone();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Cancels one alarm per reminder id in order; the try wraps the whole loop, so an exception
     * stops the items after it.
     */
    private void removeRemiderList(List<Remider> l_Remider) {
        try {
            for (int i = 0; i < l_Remider.size(); i++) {
                removeRemiderAlarmById(l_Remider.get(i).getRemiderId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeRemiderAlarmById(int remiderId) {
        try {
            RemindActivity.removeRemiderAlarm(this, remiderId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The loop walks a copy because removing from lRemiders while iterating it directly would
     * throw ConcurrentModificationException. Every item still checked is removed, whether its
     * server delete ran or not.
     */
    private void updateListViewAfterDeleteDone() {
        try {
            Toast.makeText(this, "Xoá lịch thành công!", Toast.LENGTH_LONG).show();
            List<Remider> lRemidersAfter = new ArrayList<>(lRemiders);
            for (Remider remider : lRemidersAfter) {
                if (remider.getCheck()) {
                    lRemiders.remove(remider);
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

            // Any type other than 1 takes refreshView's personal branch, which rebinds the
            // shortened list, shows the empty state if it is now empty and reschedules the
            // remaining alarms.
            refreshView(2);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Static so callers without this activity can refresh one alarm by id. Online, it fetches the
     * reminder, caches it and schedules its alarm when the returned id is above 0; offline it does
     * nothing.
     */
    public static void updateRemiderAlarm(final Context context, int remiderId) {
        try {
            if (Utils.checkNetworkEnable(context)) {
                Remider rqRemider = new Remider();
                rqRemider.setRemiderId(remiderId);

                GetRemiderTask getRemiderTask = new GetRemiderTask(context, rqRemider) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<Remider> data) {
                        super.taskPostExcute(data);
                        Remider result = data.getData();
                        if (result != null && result.getRemiderId() > 0) {
                            List<Remider> remiderList = new ArrayList<>();
                            remiderList.add(result);
                            RemiderSql.saveToSqlite(context, remiderList);
                            AlarmUtils.startRemiderAlarm(context, remiderList);
                        }
                    }
                };

                getRemiderTask.execute();


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the alarm for one reminder: the intent and request code match those of
     * AlarmUtils.startRemiderAlarm (extras are not compared).
     */
    public static void removeRemiderAlarm(Context context, int remiderId) {
        try {
            // The PendingIntent is looked up with the application context, while the intent's
            // component comes from the given context. Because the request code is remiderId, each
            // reminder has its own slot. FLAG_NO_CREATE returns null when nothing matches, so a
            // reminder that was never scheduled is simply skipped.
            Context mContext = SucKhoe24Application.getContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, RemiderAlarmBR.class);
            alarmIntent.putExtra("RemiderId", remiderId);
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(
                    mContext, remiderId, alarmIntent, PendingIntent.FLAG_NO_CREATE);

            if (mPendingIntent != null) {
                // Cancelling the PendingIntent as well as the alarm removes it, so a later lookup
                // with FLAG_NO_CREATE no longer finds it.
                alarmManager.cancel(mPendingIntent);
                mPendingIntent.cancel();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only reminders with type id 2 are checked or unchecked, and all others keep their flag. For
     * types 2, 1 and 2 in that order, the first and third rows change. The adapter is notified
     * once for each item inside the loop.
     */
    private void selectAll() {
        try {
            if (select_all_status) {
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.nocheck));
                for (int i = 0; i < lRemiders.size(); i++) {
                    Remider remider = lRemiders.get(i);
                    if (remider != null && remider.getRemiderTypeId() == 2) {
                        remider.setCheck(false);
                    }
                    remiderListAdapter.notifyDataSetChanged();
                }
                select_all_status = false;
            } else {
                select_all_btn.setImageDrawable(getResources().getDrawable(R.mipmap.check_icon));
                for (int i = 0; i < lRemiders.size(); i++) {
                    Remider remider = lRemiders.get(i);
                    if (remider != null && remider.getRemiderTypeId() == 2) {
                        remider.setCheck(true);
                    }
                    remiderListAdapter.notifyDataSetChanged();
                }
                select_all_status = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs only when a notification id above 0 was passed and the network is up; offline it is not
     * retried, and the task's result is not used.
     */
    private void changeStatus2Readed() {
        if (mUserNotificationId > 0) {
            Notification notification = new Notification();
            notification.setUserNotificationId(mUserNotificationId);
            // The user id is read again from the focused account rather than from fUserResponse.
            notification.setUserId(Utils.getAccountFocus(this).getUserId());

            if (Utils.checkNetworkEnable(this)) {
                new ChangeNotificationStatus2ReadedTask(this, notification) {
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
