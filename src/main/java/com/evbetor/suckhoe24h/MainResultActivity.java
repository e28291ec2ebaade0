/*
 * Hosts two tabs, results and holter, swapping the matching fragment into a frame and showing the
 * matching button row. The starting tab comes from an int intent extra, and button clicks switch
 * it. A date picker posts the chosen date on the default EventBus with code 1005 or 1006,
 * depending on the tab. Events with code 1003 set a state string that hides the date button when
 * it is "3". Back from that state posts code 1004 instead of leaving. The bus registration made in
 * onCreate is undone in onDestroy.
 */
package com.evbetor.suckhoe24h;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.HolterFragment;
import com.evbetor.suckhoe24h.Fragments.ResultFragment;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainResultActivity extends AppCompatActivity implements View.OnClickListener {

    private EventBus eventBus = EventBus.getDefault();
    private ImageButton btnBack, btnSelectDate;
    private FrameLayout viewFrame;
    private Button btnResult, btnHolter, btnResultFocus, btnHolterFocus;
    private LinearLayout viewButtonStyle1, viewButtonStyle2;

    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * A year of zero means no date has been picked yet, so actionSelectDate seeds today. month is
     * zero-based, as DatePicker gives it.
     */
    int year = 0, month = 0, day = 0;
    /**
     * Last state string received with code 1003; "3" is the state where back posts 1004 and the
     * date button is hidden.
     */
    private String fragmentShow = "0";

    /**
     * 0 shows the result fragment; any other value shows the holter fragment.
     */
    private int selectTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_result);
        Intent intent = getIntent();
        if (intent.hasExtra("SelectTabResultHolter")) {
            selectTab = intent.getIntExtra("SelectTabResultHolter", 0);
        }
        // Paired with unregister in onDestroy; events with code 1003 reach onMessageEvent.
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
        btnResult.setOnClickListener(this);
        btnHolter.setOnClickListener(this);
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
                year = y;
                month = monthOfYear;
                day = dayOfMonth;
                // The month is shifted by one because monthOfYear is zero-based, so a picked index
                // of 2 becomes 3 in the d/M/yyyy string, which is passed through with pattern
                // dd/MM/yyyy on both sides.
                String vlSelectDate = DateTimeUtility.convertDateTimeFormat(day + "/" + (month + 1) + "/" + year, "dd/MM/yyyy", "dd/MM/yyyy");
                // Code 1005 goes out while the result tab is selected, 1006 for any other tab.
                eventBus.post(new MessageEvent((selectTab == 0 ? 1005 : 1006), vlSelectDate));
            }
        };
        selectFragment();
    }


    /**
     * Builds a new fragment on each call and replaces the frame's content; clicks call this only
     * when the tab actually changes.
     */
    private void selectFragment() {
        Fragment frag = null;
        if (selectTab == 0) {
            frag = new ResultFragment();
            viewButtonStyle1.setVisibility(View.VISIBLE);
            viewButtonStyle2.setVisibility(View.GONE);
        } else {
            frag = new HolterFragment();
            viewButtonStyle1.setVisibility(View.GONE);
            viewButtonStyle2.setVisibility(View.VISIBLE);
        }
        if (frag != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // getTag() is null for a fragment not yet added, so the replacement carries no tag.
            ft.replace(R.id.viewFrame, frag, frag.getTag());
            ft.commit();
        }
        updateView();
    }

    /**
     * Changes visibility only when it disagrees: on the result tab a hidden date button is shown;
     * on the holter tab a visible one is hidden only while fragmentShow is "3". Other cases are
     * left as they are.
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
        // Any exception while handling a click is printed and swallowed.
        try {
            switch (view.getId()) {
                case R.id.btnBack:
                    onBackPressed();
                    break;
                case R.id.btnResult:
                    if (selectTab != 0) {
                        selectTab = 0;
                        selectFragment();
                    }
                    break;
                case R.id.btnHolter:
                    if (selectTab != 1) {
                        selectTab = 1;
                        selectFragment();
                    }
                    break;
                case R.id.btnSelectDate:
                    actionSelectDate();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void actionSelectDate() {
        try {
            // The first open uses today's date; later opens reuse the last picked date.
            if (year == 0) {
                final Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog dialog = new DatePickerDialog(this, R.style.DialogTheme,
                    mDateSetListener, year, month, day);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getRequestCode() == 1003) {
            fragmentShow = event.getData();
            if (fragmentShow.equals("3")) {
                btnSelectDate.setVisibility(View.GONE);
            } else {
                btnSelectDate.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        switch (fragmentShow) {
            case "3": {
                // Steps back from state "3" to "2" and notifies subscribers with code 1004 instead
                // of finishing the activity.
                fragmentShow = "2";
                eventBus.post(new MessageEvent(1004, ""));
                btnSelectDate.setVisibility(View.VISIBLE);
            }
            break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the bus from keeping and calling the destroyed activity.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
