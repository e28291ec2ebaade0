/*
 * Hosts two tabs, result and holter, in a pager that cannot be swiped, and opens on the tab index
 * passed in the intent extra. The date button opens a picker, and the chosen date is posted on the
 * default EventBus under code 1005 or 1006, depending on the selected tab. Incoming events with
 * code 1003 set fragmentShow. The value "3" hides the date button and makes Back return to tab 1
 * and post code 1004. The activity registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.evbetor.suckhoe24h;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.evbetor.suckhoe24h.Adapters.TabPageAdapter;
import com.evbetor.suckhoe24h.CustormViews.CustomViewPager;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    private EventBus eventBus = EventBus.getDefault();
    private ImageButton btnBack, btnSelectDate;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private TabPageAdapter tabPageAdapter;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * These hold the last picked date, with month zero-based as in Calendar and DatePicker; year 0
     * means nothing has been picked yet.
     */
    int year=0;
    int month=0;
    int day=0;

    /**
     * This holds the data of the last code-1003 event; only the value "3" changes button
     * visibility and Back handling.
     */
    private String fragmentShow="0";
    private int selectTab=0;
    /**
     * This is the starting tab from the extra, kept at 0 when the extra is absent.
     */
    private int selectTabPut=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Intent intent = getIntent();
        if(intent.hasExtra("SelectTabResultHolter")){
            selectTabPut = intent.getIntExtra("SelectTabResultHolter",0);
        }

        // This registration is paired with the unregister in onDestroy, so events stop reaching
        // this instance once it is destroyed.
        eventBus.register(this);

        btnBack = findViewById(R.id.btnBack);
        btnSelectDate = findViewById(R.id.btnSelectDate);
        btnBack.setOnClickListener(this);
        btnSelectDate.setOnClickListener(this);

        viewPager =  findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // With paging off, pages change only through tab taps or setCurrentItem calls.
        viewPager.setPagingEnabled(false);
        tabLayout.removeAllTabs();
        tabLayout.setupWithViewPager(viewPager);

        List<MenuItem> menuList = new ArrayList<>();
        menuList.add(new MenuItem(1,getString(R.string.tab_name_result)));
        menuList.add(new MenuItem(2,getString(R.string.tab_name_holter)));
        tabPageAdapter = new TabPageAdapter(menuList, this, getSupportFragmentManager());
        viewPager.setAdapter(tabPageAdapter);
        // Posting defers the tab switch to the view's message queue, so it runs after the adapter
        // is attached.
        viewPager.post(new Runnable() {
            public void run() {
                viewPager.setCurrentItem(selectTabPut);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                 selectTab = tab.getPosition();
                 // Tab 0 always ends with the button visible; tab 1 hides it only while
                 // fragmentShow is "3", and otherwise leaves its visibility as it is.
                 if(selectTab == 0 && btnSelectDate.getVisibility() == View.GONE){
                     btnSelectDate.setVisibility(View.VISIBLE);
                 }
                 else if(selectTab == 1 &&  fragmentShow.equals("3")  && btnSelectDate.getVisibility() == View.VISIBLE){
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

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
                year = selectedYear;
                month = monthOfYear;
                day = dayOfMonth;

                // Adding one turns the zero-based month into a calendar month; for example, day 5
                // and monthOfYear 2 give "5/3/" followed by the year.
                String vlSelectDate = day+"/"+ (month+1)+"/"+year ;
                vlSelectDate= DateTimeUtility.convertDateTimeFormat(vlSelectDate,"dd/MM/yyyy","dd/MM/yyyy");

                // The date goes to code 1005 when the result tab is selected and to 1006 for any
                // other tab.
                eventBus.post(new MessageEvent(selectTab == 0?1005:1006,vlSelectDate));
            }

        };

    }

    @Override
    public void onClick(View view) {
        // Any exception from a click is only printed, so a failing handler does not crash the
        // activity.
        try{
            switch(view.getId()){
                case R.id.btnBack:
                    onBackPressed();
                    break;
                case R.id.btnSelectDate:
                    actionSelectDate();
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void actionSelectDate(){
        try {
            // The sentinel year 0 makes the first dialog open on today; later dialogs reopen on
            // the last picked date.
            if(year==0) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            // The listener writes the chosen values back into year, month and day before posting.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme ,
                    mDateSetListener,
                    year, month, day);
            datePickerDialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Request code 1003 tells which fragment is shown; the date button is hidden for fragment "3"
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        // Events with any other request code are ignored here.
        if(message.getRequestCode() == 1003) {
            fragmentShow = message.getData();
            if(fragmentShow.equals("3")){
                btnSelectDate.setVisibility(View.GONE);
            }
            else{
                btnSelectDate.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // From fragment "3", Back resets fragmentShow to "2" and moves to tab 1. It then posts
        // code 1004 with empty data and shows the button again. Any other value finishes the
        // activity normally.
        switch(fragmentShow) {
            case "3":
                fragmentShow = "2";
                tabLayout.setScrollPosition(1,0f,true);
                viewPager.setCurrentItem(1,true);
                eventBus.post(new MessageEvent(1004, ""));
                btnSelectDate.setVisibility(View.VISIBLE);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The subscriber is removed before the superclass teardown.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
