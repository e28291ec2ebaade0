/*
 * Hosts either a result fragment or a Holter fragment in one frame and switches between them with
 * two buttons. It talks to the fragments only through the default EventBus. selectTab (0 for
 * results, 1 for Holter) picks the fragment and which of the two button layouts is visible.
 * fragmentShow holds a page value that arrives with request code 1003; it controls the date
 * button's visibility and what back does. A picked date is posted with code 1005 or 1006 depending
 * on the tab. At start, on each tab switch and on leaving page "3", code 1037 is posted when the
 * network is on.
 */
package com.evbetor.suckhoe24h.Activity.Result;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.Holter.HolterFragment;
import com.evbetor.suckhoe24h.Fragments.Result.ResultFragment;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainResultActivity extends AppCompatActivity  implements View.OnClickListener {
    //Control
    private ImageButton btnBack;
    private ImageButton btnSelectDate;
    private FrameLayout viewFrame;
    private Button btnHolter;
    private Button btnResult;
    private Button btnHolterFocus;
    private Button btnResultFocus;
    private LinearLayout viewButtonStyle1;
    private LinearLayout viewButtonStyle2;

    /**
     * The shared default bus; this activity both posts to it and subscribes to it.
     */
    private EventBus eventBus = EventBus.getDefault();

    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * The last picked date. A year of 0 means nothing has been picked yet, and month is zero-based
     * as DatePicker gives it.
     */
    int year = 0;
    int month = 0;
    int day = 0;
    /**
     * The page value received with code 1003. "3" hides the date button and makes back step to "2"
     * instead of leaving.
     */
    private String fragmentShow = "0";
    private int selectTab = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_result);

        Intent intent = getIntent();
        // This extra picks the starting tab; when it is absent the result tab is shown.
        if (intent.hasExtra("SelectTabResultHolter")) {
            selectTab = intent.getIntExtra("SelectTabResultHolter", 0);
        }

        // Registered before the first fragment is committed, so a 1003 event posted while that
        // fragment starts is received.
        eventBus.register(this);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnSelectDate = (ImageButton) findViewById(R.id.btnSelectDate);
        btnBack.setOnClickListener(this);
        btnSelectDate.setOnClickListener(this);
        viewFrame = (FrameLayout) findViewById(R.id.viewFrame);

        btnResult = (Button) findViewById(R.id.btnResult);
        btnHolter = (Button) findViewById(R.id.btnHolter);
        btnResultFocus = (Button) findViewById(R.id.btnResultFocus);
        btnHolterFocus = (Button) findViewById(R.id.btnHolterFocus);

        viewButtonStyle1 = (LinearLayout) findViewById(R.id.viewButtonStyle1);
        viewButtonStyle2 = (LinearLayout) findViewById(R.id.viewButtonStyle2);

        // Only the two plain buttons get listeners. The focus variants are shown or hidden only
        // through their parent layouts.
        btnResult.setOnClickListener(this);
        btnHolter.setOnClickListener(this);

        // Khởi tạo date picker listener
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
                year = y;
                month = monthOfYear;
                day = dayOfMonth;
                // monthOfYear is zero-based, so January arrives as 0 and is written as 1 in the
                // d/M/yyyy string handed to DateTimeUtility.
                String vlSelectDate = DateTimeUtility.convertDateTimeFormat(day + "/" + (month + 1) + "/" + year, "dd/MM/yyyy", "dd/MM/yyyy");
                // The code depends on the tab that is current when the date is set: 1005 on tab 0,
                // 1006 on tab 1.
                eventBus.post(new MessageEvent(selectTab == 0 ? 1005 : 1006, vlSelectDate));
            }
        };

        selectFragment();
        // Nothing is posted when the network check fails, and no retry is scheduled here.
        callSyncData();
    }

    // Khởi tạo page
    private void selectFragment() {
        // A fresh fragment replaces whatever is in viewFrame, so switching tabs throws away the
        // previous fragment's state.
        Fragment frag;
        if (selectTab == 0){
            frag = new ResultFragment();
            viewButtonStyle1.setVisibility(View.VISIBLE);
            viewButtonStyle2.setVisibility(View.GONE);
        }else{
            frag = new HolterFragment();
            viewButtonStyle1.setVisibility(View.GONE);
            viewButtonStyle2.setVisibility(View.VISIBLE);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.viewFrame, frag, frag.getTag());
        ft.commit();

        updateView();
    }

    /**
     * Only the date button changes here. It is shown on tab 0 if it was hidden, and hidden on tab
     * 1 only while fragmentShow is "3"; in any other case it is left as it is. fragmentShow is not
     * reset on a tab switch, so an earlier "3" still hides the button when tab 1 comes back.
     */
    private void updateView() {
        if (selectTab == 0 && btnSelectDate.getVisibility() == View.GONE) {
            btnSelectDate.setVisibility(View.VISIBLE);
        } else if (selectTab == 1 && fragmentShow.equals("3") && btnSelectDate.getVisibility() == View.VISIBLE) {
            btnSelectDate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // An exception from any branch is printed and not rethrown.
        try {
            switch (view.getId()) {
                case R.id.btnBack:
                    onBackPressed();
                    break;
                case R.id.btnHolter:{
                    // Tapping the tab that is already shown is ignored, so no fragment is rebuilt
                    // and no sync is posted.
                    if (selectTab != 1){
                        selectTab = 1;
                        selectFragment();
                        callSyncData();
                    }
                    break;
                }
                case R.id.btnResult:{
                    if (selectTab != 0){
                        selectTab = 0;
                        selectFragment();
                        callSyncData();
                    }
                    break;
                }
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
            // The first time, the picker opens on today; after that it reopens on the last picked
            // date.
            if (year == 0)
            {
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
        // Only code 1003 is handled. Its data replaces fragmentShow and sets the date button
        // directly, whatever tab is current.
        if (event.getRequestCode() == 1003) {
            fragmentShow = event.getData();
            if (fragmentShow.equals("3")) {
                btnSelectDate.setVisibility(View.GONE);
            } else {
                btnSelectDate.setVisibility(View.VISIBLE);
            }
        }
    }

    // Khi nhấn back về fragment trước
    @Override
    public void onBackPressed() {
        // The layout's back button also comes here. On "3" the activity stays open: it posts 1004
        // for the fragments, shows the date button again and asks for a sync. Any other value lets
        // the default back behaviour run.
        switch (fragmentShow) {
            case "3":
                fragmentShow = "2";
                eventBus.post(new MessageEvent(1004, ""));
                btnSelectDate.setVisibility(View.VISIBLE);
                callSyncData();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    public void callSyncData(){
        // The post is skipped entirely when Utils reports no network.
        if(Utils.checkNetworkEnable(MainResultActivity.this)){
            eventBus.post(new MessageEvent(1037,""));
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
