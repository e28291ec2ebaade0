/*
 * Shows a 24-hour time picker preset from the incoming "time" extra, or from the current time when
 * that extra is missing or empty. On Done it writes the picked hour and minute onto the same
 * calendar and zeroes the seconds, so the date part of the incoming time is kept. The result is
 * formatted as "dd/MM/yyyy HH:mm:ss" and delivered twice: posted on the default EventBus with the
 * caller's request code, and returned as the "timeView" result extra. The activity registers on
 * the bus in onCreate and unregisters in onDestroy.
 */
package com.evbetor.suckhoe24h.Activity.Common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopupTimePickerActivity extends Activity implements View.OnClickListener {
    private Button imgbtn_title_back, btnDoneNoteRemider;
    private TextView tv_title;
    private TimePicker tpTimeRemider;
    private EventBus eventBus = EventBus.getDefault();
    String titlePopup = "";
    String strTime = "";
    Date timeView = new Date();
    /**
     * Built in onCreate and reused by onClick, so onClick depends on onCreate having run. It
     * carries the day, month and year of the incoming time into the result.
     */
    Calendar cal;
    /**
     * Echoed in the posted MessageEvent so subscribers can tell which caller the picked time
     * belongs to. It stays 0 when there is no "requestcode" extra.
     */
    int RequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup UI
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup_time_picker);
        // Paired with unregister in onDestroy, so the bus does not keep a reference to a finished
        // activity.
        eventBus.register(this);
        // set up UI
        tpTimeRemider = (TimePicker) findViewById(R.id.tpTimeRemider);
        tpTimeRemider.setIs24HourView(true);
        imgbtn_title_back = (Button) findViewById(R.id.imgbtn_title_back);
        btnDoneNoteRemider = (Button) findViewById(R.id.btnDoneNoteRemider);
        tv_title = (TextView) findViewById(R.id.tv_title);
        imgbtn_title_back.setOnClickListener(this);
        btnDoneNoteRemider.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("requestcode"))
            RequestCode = intent.getIntExtra("requestcode", 0);
        if (intent.hasExtra("title"))
            titlePopup = intent.getStringExtra("title");
        tv_title.setText(titlePopup);
        if (intent.hasExtra("time"))
            strTime = intent.getStringExtra("time");
        // With no usable time, timeView keeps the instant the activity was created, so the picker
        // opens at the current time. A string whose time part is 14:30:00 presets hour 14 and
        // minute 30.
        if (strTime.length() > 0)
            timeView = DateTimeUtility.stringToDate(strTime, "dd/MM/yyyy HH:mm:ss");
        cal = Calendar.getInstance();
        cal.setTime(timeView);
        int Hr24 = cal.get(Calendar.HOUR_OF_DAY);
        int Min = cal.get(Calendar.MINUTE);
        // setHour/setMinute exist only from API 23. Below that the older setters are used.
        if (Build.VERSION.SDK_INT >= 23) {
            tpTimeRemider.setHour(Hr24);
            tpTimeRemider.setMinute(Min);
        } else {
            tpTimeRemider.setCurrentHour(Hr24);
            tpTimeRemider.setCurrentMinute(Min);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.btnDoneNoteRemider:
                    // Below API 23 the picker is read through the older getters.
                    if (Build.VERSION.SDK_INT >= 23) {
                        cal.set(Calendar.HOUR_OF_DAY, tpTimeRemider.getHour());
                        cal.set(Calendar.MINUTE, tpTimeRemider.getMinute());
                        // Seconds are zeroed, so picking 08:05 yields "… 08:05:00" whatever the
                        // incoming seconds were.
                        cal.set(Calendar.SECOND, 0);
                    } else {
                        cal.set(Calendar.HOUR_OF_DAY, tpTimeRemider.getCurrentHour());
                        cal.set(Calendar.MINUTE, tpTimeRemider.getCurrentMinute());
                        cal.set(Calendar.SECOND, 0);
                    }
                    // The same formatted string goes to every bus subscriber and, through the
                    // result intent, to a caller that started this screen for a result.
                    eventBus.post(new MessageEvent(RequestCode, DateTimeUtility.getDateTimeString(cal.getTime(), "dd/MM/yyyy HH:mm:ss")));
                    Intent intent = new Intent();
                    intent.putExtra("timeView", DateTimeUtility.getDateTimeString(cal.getTime(), "dd/MM/yyyy HH:mm:ss"));
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.imgbtn_title_back:
                    onBackPressed();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }
}
