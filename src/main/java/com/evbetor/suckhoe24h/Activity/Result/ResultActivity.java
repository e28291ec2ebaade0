/*
 * Shows the result and Holter lists as two tabs of a view pager, with the date button and back key
 * coordinated with the pages through the default EventBus. The starting tab comes from an intent
 * extra, and the tab listener keeps selectTab up to date. A picked date is posted with code 1005
 * or 1006 for the current tab. fragmentShow, set by code 1003, hides the date button and turns
 * back into a return to the second tab. statusSync allows only one 1037 sync request to be posted
 * until a 1036 event clears it.
 */
package com.evbetor.suckhoe24h.Activity.Result;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.evbetor.suckhoe24h.Adapters.TabPageAdapter;
import com.evbetor.suckhoe24h.CustormViews.CustomViewPager;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.MenuItem;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private ImageButton btnSelectDate;
    private EventBus eventBus = EventBus.getDefault();
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private TabPageAdapter tabPageAdapter;

    private DatePickerDialog.OnDateSetListener mDateSetListener;
    int year = 0;
    int month = 0;
    int day = 0;
    private String fragmentShow = "0";
    private int selectTab = 0;
    /**
     * The starting tab from the intent. It is kept apart from selectTab, which follows the live
     * selection.
     */
    private int selectTabPut = 0;

    /**
     * 0 means a sync request may be posted; 1 means one was posted and no 1036 event has arrived
     * since.
     */
    private int statusSync = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Intent intent = getIntent();
        if (intent.hasExtra("SelectTabResultHolter")) {
            selectTabPut = intent.getIntExtra("SelectTabResultHolter", 0);
        }

        eventBus.register(this);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnSelectDate = (ImageButton) findViewById(R.id.btnSelectDate);
        btnBack.setOnClickListener(this);
        btnSelectDate.setOnClickListener(this);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Swiping is turned off, so tabs change only through the tab strip or from code.
        viewPager.setPagingEnabled(false);
        tabLayout.removeAllTabs();
        // The strip is bound to the pager before the adapter is set, so its tabs are filled from
        // the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        List<MenuItem> itemList= new ArrayList<>();
        // The order of these two items gives the page indexes: 0 for results and 1 for Holter. The
        // 0/1 checks on selectTab and the back handling rely on that order.
        itemList.add(new MenuItem(1, getString(R.string.tab_name_result)));
        itemList.add(new MenuItem(2, getString(R.string.tab_name_holter)));
        tabPageAdapter = new TabPageAdapter(itemList, this, getSupportFragmentManager());
        viewPager.setAdapter(tabPageAdapter);
        // The jump is posted, so it runs after onCreate, including notifyDataSetChanged, has
        // finished. The selection it causes reaches onTabSelected and updates selectTab; for index
        // 0 nothing changes and selectTab stays 0.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(selectTabPut);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // On tab 0 a hidden date button is shown. On tab 1 it is hidden only while
                // fragmentShow is "3". Otherwise it is left alone.
                selectTab = tab.getPosition();
                if (selectTab == 0 && btnSelectDate.getVisibility() == View.GONE) {
                    btnSelectDate.setVisibility(View.VISIBLE);
                } else if (selectTab == 1 && fragmentShow.equals("3") && btnSelectDate.getVisibility() == View.VISIBLE) {
                    btnSelectDate.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabPageAdapter.notifyDataSetChanged();


        // Khởi tạo date picker listener
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
                year = y;
                month = monthOfYear;
                day = dayOfMonth;
                // monthOfYear is zero-based, so January arrives as 0 and is written as 1 before
                // DateTimeUtility reformats the string.
                String vlSelectDate = DateTimeUtility.convertDateTimeFormat(day + "/" + (month + 1) + "/" + year, "dd/MM/yyyy", "dd/MM/yyyy");
                eventBus.post(new MessageEvent(selectTab == 0 ? 1005 : 1006, vlSelectDate));
            }
        };

        callSyncData();
    }


    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnBack:
                    onBackPressed();
                    break;
                case R.id.btnSelectDate:
                    actionSelectDate();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Thực hiện hiển thị DatePickerDialog
    private void actionSelectDate() {
        try {
            // The first time, the picker opens on today; later it reopens on the last picked date.
            if (year == 0) {
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, mDateSetListener, year, month, day);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Code 1003 replaces fragmentShow and sets the date button. Code 1036 clears statusSync so
        // callSyncData can post again.
        if (event.getRequestCode() == 1003) {
            fragmentShow = event.getData();
            if (fragmentShow.equals("3")) {
                btnSelectDate.setVisibility(View.GONE);
            } else {
                btnSelectDate.setVisibility(View.VISIBLE);
            }
        } else
        if (event.getRequestCode() == 1036) {
            statusSync = 0;
        }
    }

    // Khi nhấn back về fragment trước
    @Override
    public void onBackPressed() {
        // On "3", both the strip and the pager move to index 1, 1004 is posted for the pages and
        // the date button comes back; no sync is requested on this path. Any other value lets the
        // default back behaviour run.
        switch (fragmentShow) {
            case "3":
                fragmentShow = "2";
                tabLayout.setScrollPosition(1, 0f, true);
                viewPager.setCurrentItem(1, true);
                eventBus.post(new MessageEvent(1004, ""));
                btnSelectDate.setVisibility(View.VISIBLE);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    public void callSyncData() {
        if(Utils.checkNetworkEnable(ResultActivity.this)){
            // If a 1036 event never arrives, statusSync stays 1 and later calls post nothing.
            // Without network, statusSync stays 0, so a later call can still post.
            if (statusSync == 0) {
                statusSync = 1;
                eventBus.post(new MessageEvent(1037, ""));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the default bus from keeping and calling this destroyed
        // activity.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
