/*
 * Turns a list of RowHomeItem rows into the cards of a RecyclerView home screen, where each row
 * carries an int type, a title string and an untyped data object. getItemViewType reads the row's
 * type, onCreateViewHolder picks the layout and holder class for that type, and onBindViewHolder
 * casts the row's data to the object that type expects and fills in the views. Taps inside the
 * holders go back to the owner through the single HomeHandler callback, tagged with an OnClickType
 * and, where one applies, the row's data or the current UserResponse. The row list and the account
 * are shared state read by both binding and click handling. The list must be set before any row is
 * bound, and the setters only replace references, so refreshing the view is left to the caller.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Fragments.HomeFragment;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.PressureResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each row's getType value must be one of the nine int constants below, and for some types the
 * row's data and title must also follow the rule that type expects, because onBindViewHolder and
 * the click handlers cast the data to match.
 */
public class HomeAdapter extends RecyclerView.Adapter{
    /**
     * View type ids for the measurement part of the screen: account header, quick actions, latest
     * blood pressure card, the recent-results header, recent result rows and the "more" button.
     */
    public static final int Account = 1;
    public static final int Action = 2;
    public static final int BloobPressureStatus = 3;
    public static final int ResultRecentHead = 4;
    public static final int ResultRecents = 5;
    public static final int More = 6;

    /**
     * View type ids for the reminder, holter and notification sections: a section header, one
     * entry row, and an add button shown in place of entries.
     */
    public static final int HeadRow = 7;
    public static final int ItemNotifyReminder = 8;
    public static final int AddReminder = 9;

    /**
     * Keys that tie rows to their payload. For ItemNotifyReminder rows the title holds one of
     * these to say which class the data is. For AddReminder rows the data itself is the key
     * string, and it is passed back unchanged with AddItem clicks.
     */
    public static final String Data_Remider = "Remider";
    public static final String Data_Holter = "Holter";
    public static final String Data_Notification = "Notification";
    public static final String Data_MeasurementResultStore = "MeasurementResultStore";

    private HomeHandler mHomeHandler;
    private Context mContext;
    /**
     * May be null with the first constructor. getItemCount then reports 0, so RecyclerView never
     * asks to bind a row.
     */
    private List<RowHomeItem> lRowHomeItems;
    /**
     * Account read once at construction from Utils.getAccountFocus. It feeds the Account row and
     * is handed to the handler on call and chat doctor clicks, and can be replaced through
     * setmUserResponse.
     */
    private UserResponse mUserResponse;

    /**
     * With this constructor no rows exist until setlRowHomeItems is called. The activity argument
     * is not stored.
     */
    public HomeAdapter(Context context, Activity activity, HomeHandler homeHandler){
        this.mContext = context;
        this.mHomeHandler = homeHandler;
        this.mUserResponse = Utils.getAccountFocus(context);
    }

    /**
     * The list reference is kept as given, so later changes the caller makes to that same list are
     * what the adapter reads on the next bind or click.
     */
    public HomeAdapter(Context context, Activity activity, HomeHandler homeHandler, List<RowHomeItem> rowHomeItems){
        this.mContext = context;
        this.mHomeHandler = homeHandler;
        this.lRowHomeItems = rowHomeItems;
        this.mUserResponse = Utils.getAccountFocus(context);
    }

    /**
     * Each of the nine type constants maps to exactly one layout and one holder class. Listeners
     * are wired in the holder constructors, so binding only sets content.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case Account:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_account, viewGroup, false);
                viewHolder = new HomeAccountViewHolder(view);
                break;
            case Action:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_action_home, viewGroup, false);
                viewHolder = new HomeActionViewHolder(view);
                break;
            case BloobPressureStatus:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_tinhtranghuyetap, viewGroup, false);
                viewHolder = new HomeBloodStatusViewHolder(view);
                break;
            case ResultRecentHead:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_result_recents_head, viewGroup, false);
                viewHolder = new HomeHeadResultRecentViewHolder(view);
                break;
            case ResultRecents:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_result_recents, viewGroup, false);
                viewHolder = new HomeResultRecentViewHolder(view);
                break;
            case More:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_btn_more, viewGroup, false);
                viewHolder = new HomeMoreViewHolder(view);
                break;
            case HeadRow:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_notify_home_head, viewGroup, false);
                viewHolder = new HomeHeadOtherViewHolder(view);
                break;
            case ItemNotifyReminder:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_reminder_home, viewGroup, false);
                viewHolder = new HomeInforOtherViewHolder(view);
                break;
            case AddReminder:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_btn_add_reminder_home, viewGroup, false);
                viewHolder = new HomeAddInforOtherViewHolder(view);
                break;
        }

        return viewHolder;
    }

    /**
     * The type is taken through getItemViewType for the same position, so it matches the holder
     * class onCreateViewHolder built and the casts below line up. The outer try logs any failure,
     * and the row then keeps whatever content its recycled views last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            int viewType = getItemViewType(position);
            RowHomeItem mRowHomeItem = lRowHomeItems.get(position);

            switch (viewType){
                case Account:
                    HomeAccountViewHolder homeAccountViewHolder = (HomeAccountViewHolder) viewHolder;
                    // Fixed fallbacks used when there is no account or its full name is null or
                    // empty: a placeholder name and "#" as the avatar character.
                    String fullName = "Người dùng mới";
                    String firstCharOfFullname = "#";
                    if (mUserResponse != null && mUserResponse.getFullname() != null &&
                            mUserResponse.getFullname().length() > 0) {
                        fullName = mUserResponse.getFullname();
                        // The avatar character comes from Utils.getFirstCharFullnam and is only
                        // computed for a non-empty name.
                        firstCharOfFullname = Utils.getFirstCharFullnam(fullName);
                    }

                    homeAccountViewHolder.tvFirstCharFullname.setText(firstCharOfFullname);
                    homeAccountViewHolder.tvFullname.setText(fullName);
                    break;
                // Action, ResultRecentHead and More rows have static layouts, so binding does
                // nothing. Their clicks are handled entirely in their holders.
                case Action:
                    HomeActionViewHolder homeActionViewHolder = (HomeActionViewHolder) viewHolder;

                    break;
                case BloobPressureStatus:
                    HomeBloodStatusViewHolder homeBloodStatusViewHolder = (HomeBloodStatusViewHolder) viewHolder;
                    try {
                        // A row with null data shows the empty-state block and hides the result
                        // block. Any other data must be a MeasurementResultStore.
                        if (mRowHomeItem.getData() == null){
                            homeBloodStatusViewHolder.viewNullResult.setVisibility(View.VISIBLE);
                            homeBloodStatusViewHolder.viewResult.setVisibility(View.GONE);
                        } else {
                            homeBloodStatusViewHolder.viewNullResult.setVisibility(View.GONE);
                            homeBloodStatusViewHolder.viewResult.setVisibility(View.VISIBLE);
                            homeBloodStatusViewHolder.setupView((MeasurementResultStore) mRowHomeItem.getData());
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    break;
                case ResultRecentHead:
                    HomeHeadResultRecentViewHolder homeHeadResultRecentViewHolder = (HomeHeadResultRecentViewHolder) viewHolder;

                    break;
                case ResultRecents:
                    HomeResultRecentViewHolder homeResultRecentViewHolder = (HomeResultRecentViewHolder) viewHolder;
                    try {
                        // ResultRecents rows must carry a MeasurementResultStore. setupView
                        // ignores null, leaving the recycled views unchanged.
                        homeResultRecentViewHolder.setupView((MeasurementResultStore) mRowHomeItem.getData());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    break;
                case More:
                    HomeMoreViewHolder homeMoreViewHolder = (HomeMoreViewHolder) viewHolder;

                    break;
                case HeadRow:
                    HomeHeadOtherViewHolder homeHeadOtherViewHolder = (HomeHeadOtherViewHolder) viewHolder;
                    try{
                        // HeadRow data is a String message shown under the title. An empty string
                        // hides that line. For example, "" gives GONE, while a non-empty text is
                        // made VISIBLE and set.
                        String title = mRowHomeItem.getTitle();
                        String strContentNull = (String) mRowHomeItem.getData();
                        homeHeadOtherViewHolder.tvTitle.setText(title);

                        if(strContentNull.length() == 0){
                            homeHeadOtherViewHolder.tvDataNull.setVisibility(View.GONE);
                        }else {
                            homeHeadOtherViewHolder.tvDataNull.setVisibility(View.VISIBLE);
                            homeHeadOtherViewHolder.tvDataNull.setText(strContentNull);
                        }

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                case ItemNotifyReminder:
                    HomeInforOtherViewHolder homeInforOtherViewHolder = (HomeInforOtherViewHolder) viewHolder;
                    try{
                        // All three texts start empty, so a title matching none of the keys clears
                        // the row instead of keeping text from the row the holder was last used
                        // for.
                        String header ="";
                        String desc = "";
                        String time = "";
                        // The title selects how data is cast: Holter, Notification or Remider. A
                        // switch on a String throws NullPointerException for a null title, which
                        // the catch below logs.
                        switch (mRowHomeItem.getTitle()){
                            case Data_Holter:
                                Holter holter = (Holter) mRowHomeItem.getData();
                                // Both holter bounds arrive as "dd/MM/yyyy HH:mm:ss" and are shown
                                // as "HH:mm, dd/MM/yyyy", so the time moves in front of the date.
                                String startDateTime = DateTimeUtility.convertDateTimeFormat(holter.getStartDateTime(),
                                        "dd/MM/yyyy HH:mm:ss", "HH:mm, dd/MM/yyyy");
                                String finishDateTime = DateTimeUtility.convertDateTimeFormat(holter.getFinishDateTime(),
                                        "dd/MM/yyyy HH:mm:ss", "HH:mm, dd/MM/yyyy");

                                // The interval is shown as a number of minutes, so an interval of
                                // 15 reads as "15 phút" after the fixed prefix.
                                header = "Chu kỳ đo: " + holter.getHolterInterval() + " phút";
                                desc = "Từ " + startDateTime + " đến " + finishDateTime;

                                // A status label is produced only when the status id is 1. For
                                // every other status the time text stays empty.
                                if(holter.getHolterStatusId() == 1){
                                    String strFinishDateTime = holter.getFinishDateTime();
                                    Date checkFinishDateTime = DateTimeUtility.stringToDate(strFinishDateTime, "dd/MM/yyyy HH:mm:ss");

                                    Calendar mCalendarCurrent = Calendar.getInstance();
                                    // The current time is compared with the finish time first,
                                    // then with the start time. Both comparisons are strict, so a
                                    // moment equal to the finish still counts as not ended, and a
                                    // moment equal to the start counts as upcoming.
                                    if(mCalendarCurrent.getTime().compareTo(checkFinishDateTime) > 0){
                                        // Each status label is wrapped in a font color tag so that
                                        // HtmlCompat.fromHtml renders it in that color when it is
                                        // set on tvTime below.
                                        time = "<font color=\"#C6CBD5\">Kết thúc</font>";
                                    } else {
                                        String strStartDateTime = holter.getStartDateTime();
                                        Date checkStartDateTime = DateTimeUtility.stringToDate(strStartDateTime, "dd/MM/yyyy HH:mm:ss");
                                        // Check whether it has already started
                                        if(mCalendarCurrent.getTime().compareTo(checkStartDateTime) > 0){
                                            //Start now
                                            time = "<font color=\"#21A2B0\">Đang diễn ra</font>";
                                        } else {
                                            //Will start
                                            time = "<font color=\"#C6CBD5\">Sắp diễn ra</font>";
                                        }
                                    }
                                }
                                break;
                            case Data_Notification:
                                // The header starts as the notification's category text. Type ids
                                // 2, 5 and 6 always replace it with a fixed string resource. Ids
                                // 7, 8 and 9 use their resource only when the category is null or
                                // empty. Any other id keeps the category.
                                Notification notification = (Notification) mRowHomeItem.getData();
                                header = notification.getNotificationCategory();
                                if(notification.getNotificationTypeId() == 2){
                                    header = mContext.getResources().getString(R.string.text_nty_warning);
                                }
                                else if(notification.getNotificationTypeId() == 6){
                                    header = mContext.getResources().getString(R.string.text_nty_reminder);
                                }
                                else if(notification.getNotificationTypeId() == 5){
                                    header = mContext.getResources().getString(R.string.text_nty_reminder);
                                }
                                else if(notification.getNotificationTypeId() == 7){
                                    if(header == null || header.isEmpty()){
                                        header = mContext.getResources().getString(R.string.title_notify_remider_loss);
                                    }
                                }
                                else if(notification.getNotificationTypeId() == 8){
                                    if(header == null || header.isEmpty()){
                                        header = mContext.getResources().getString(R.string.title_notify_remider_perform);
                                    }
                                }
                                else if(notification.getNotificationTypeId() == 9){
                                    if(header == null || header.isEmpty()){
                                        header = mContext.getResources().getString(R.string.title_notify_remider_perform_after_alert);
                                    }
                                }

                                // The creation time is converted only when present, to "HH:mm
                                // dd/MM", which drops the year. Otherwise the time text stays
                                // empty.
                                if(notification.getCrDateTime() != null){
                                    time = DateTimeUtility.convertDateTimeFormat(notification.getCrDateTime(), "dd/MM/yyyy HH:mm:ss", "HH:mm dd/MM");
                                }
                                // The notification title becomes the body text and is passed
                                // through HtmlCompat below, so any markup in it is rendered rather
                                // than shown as raw text.
                                desc = notification.getNotificationTitle();
                                break;
                            case Data_Remider:
                                // Reminder rows show the reminder title, its tick date in "HH:mm
                                // dd/MM" form, and a repeat label chosen by repeat type id.
                                Remider remider = (Remider) mRowHomeItem.getData();

                                header = remider.getRemiderTitle();
                                time = DateTimeUtility.convertDateTimeFormat(remider.getTick_Date(),
                                        "dd/MM/yyyy HH:mm:ss", "HH:mm dd/MM");
                                // Ids 1 to 5 and 7 have labels. Id 6 or any other value leaves the
                                // description empty.
                                switch (remider.getRepeatRemiderTypeId()){
                                    case 1:
                                        desc = "Hằng giờ";
                                        break;
                                    case 2:
                                        desc = "Hằng ngày";
                                        break;
                                    case 3:
                                        desc = "1 tuần 1 lần";
                                        break;
                                    case 4:
                                        desc = "1 tháng 1 lần";
                                        break;
                                    case 5:
                                        desc = "2 ngày 1 lần";
                                        break;
                                    case 7:
                                        desc = "Nhắc một lần";
                                        break;
                                }
                                break;
                        }
                        // All three views are written only after the switch, with the description
                        // and time parsed in legacy HTML mode so the font tags built above are
                        // applied.
                        homeInforOtherViewHolder.tvTitle.setText(header);
                        homeInforOtherViewHolder.tvDesc.setText(HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        homeInforOtherViewHolder.tvTime.setText(HtmlCompat.fromHtml(time, HtmlCompat.FROM_HTML_MODE_LEGACY));

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }


                    break;
                case AddReminder:
                    // AddReminder rows show their title as the empty-section message, and their
                    // String data picks the button caption. A data value other than the two keys
                    // leaves the caption the layout or a previous bind set.
                    HomeAddInforOtherViewHolder homeAddInforOtherViewHolder = (HomeAddInforOtherViewHolder) viewHolder;
                    homeAddInforOtherViewHolder.tvDataNull.setText(mRowHomeItem.getTitle());

                    if(((String)mRowHomeItem.getData()).equals(Data_Remider)){
                        homeAddInforOtherViewHolder.btnAdd.setText(mContext.getResources().getString(R.string.text_btn_add_reminder_home));
                    }
                    else if(((String)mRowHomeItem.getData()).equals(Data_Holter)){
                        homeAddInforOtherViewHolder.btnAdd.setText(mContext.getResources().getString(R.string.text_btn_add_holter_home));
                    }
                    break;

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * The row list must already be set here, because this is called for every visible position and
     * again inside onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return lRowHomeItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps RecyclerView from calling the bind and type
        // methods before setlRowHomeItems.
        return lRowHomeItems == null ? 0 : lRowHomeItems.size();
    }

    /**
     * Holds the avatar character and name. Tapping the change-user area reports ChangeUser with no
     * data.
     */
    public class HomeAccountViewHolder extends RecyclerView.ViewHolder{
        public final TextView tvFirstCharFullname, tvFullname;
        public final RelativeLayout viewChangeUser;

        public HomeAccountViewHolder(View view){
            super(view);
            tvFirstCharFullname = view.findViewById(R.id.tvFirstCharFullname);
            tvFullname = view.findViewById(R.id.tvFullname);
            viewChangeUser = view.findViewById(R.id.viewChangeUser);
            viewChangeUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHomeHandler.onClick(HomeFragment.OnClickType.ChangeUser, null);
                }
            });

        }
    }

    /**
     * One listener serves the four shortcut areas and maps the tapped view's id to an OnClickType.
     * Every shortcut passes null data.
     */
    public class HomeActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final LinearLayout viewActionMeasure, viewActionReminder, viewActionHolter, viewActionMeasureResult;
        public HomeActionViewHolder(View view){
            super(view);
            viewActionMeasure = view.findViewById(R.id.viewActionMeasure);
            viewActionReminder = view.findViewById(R.id.viewActionReminder);
            viewActionHolter = view.findViewById(R.id.viewActionHolter);
            viewActionMeasureResult = view.findViewById(R.id.viewActionMeasureResult);

            viewActionMeasure.setOnClickListener(this);
            viewActionReminder.setOnClickListener(this);
            viewActionHolter.setOnClickListener(this);
            viewActionMeasureResult.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
                switch (v.getId()){
                    case R.id.viewActionMeasure:
                        mHomeHandler.onClick(HomeFragment.OnClickType.Measure, null);
                        break;
                    case R.id.viewActionReminder:
                        mHomeHandler.onClick(HomeFragment.OnClickType.Reminder, null);
                        break;
                    case R.id.viewActionHolter:
                        mHomeHandler.onClick(HomeFragment.OnClickType.Holter, null);
                        break;
                    case R.id.viewActionMeasureResult:
                        mHomeHandler.onClick(HomeFragment.OnClickType.ResultMain, null);
                        break;

                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Card for the latest measurement. It binds values through setupView, and its three buttons
     * report Measure, CallDoctor or ChatDoctor.
     */
    public class HomeBloodStatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final LinearLayout viewNullResult, viewResult;
        public final TextView tvBPSystolic, tvBPDiastolic, tvPulseRate, tvNote;
        public final Button btnMeasure, btnChatDoctor, btnCallDoctor;
        public HomeBloodStatusViewHolder(View view){
            super(view);
            viewNullResult = view.findViewById(R.id.viewNullResult);
            viewResult = view.findViewById(R.id.viewResult);
            tvBPSystolic = view.findViewById(R.id.tvBPSystolic);
            tvBPDiastolic = view.findViewById(R.id.tvBPDiastolic);
            tvPulseRate = view.findViewById(R.id.tvPulseRate);
            tvNote = view.findViewById(R.id.tvNote);
            btnMeasure = view.findViewById(R.id.btnMeasure);
            btnChatDoctor = view.findViewById(R.id.btnChatDoctor);
            btnCallDoctor = view.findViewById(R.id.btnCallDoctor);
            btnMeasure.setOnClickListener(this);
            btnChatDoctor.setOnClickListener(this);
            btnCallDoctor.setOnClickListener(this);
        }

        /**
         * Uses the PressureResult attached to the store and falls back to looking it up by id in
         * the application-wide list from SucKhoe24Application. Its name, advice text and display
         * color come from that result. If neither source yields one, the name and advice stay
         * empty and the text colors are left unchanged.
         */
        private void setupView(MeasurementResultStore measurementResultStore){

            if(measurementResultStore != null){
                String displayName = "";
                String displayResultConsultant = "";
                try{
                    PressureResult mPressureResult = measurementResultStore.getPressureResult();
                    if(mPressureResult == null){
                        mPressureResult = Utils.getPressureResultById(SucKhoe24Application.getPressureResults(),
                                measurementResultStore.getPressureResultId());
                    }

                    if(mPressureResult != null){
                        displayName = mPressureResult.getPressureResultName();
                        displayResultConsultant = mPressureResult.getPressureResultContent();

                        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
                        // IllegalArgumentException otherwise. Because it runs before the setText
                        // calls, that exception reaches the catch below before any value is
                        // written.
                        int displayColor = Color.parseColor(mPressureResult.getDisplayColor());
                        tvBPSystolic.setTextColor(displayColor);
                        tvBPDiastolic.setTextColor(displayColor);
                        tvPulseRate.setTextColor(displayColor);
                    }

                    String measureTime = measurementResultStore.getMeasureTime();
                    // Appending "" turns the numbers into strings. TextView.setText with a plain
                    // int would instead be read as a string resource id.
                    tvBPSystolic.setText(measurementResultStore.getBPSystolic() + "");
                    tvBPDiastolic.setText(measurementResultStore.getBPDiastolic() + "");
                    tvPulseRate.setText(measurementResultStore.getPulseRate() + "");
                    // The note is built as HTML: the measure time after a fixed prefix, a line
                    // break, the result name in bold, another break, then the advice text.
                    tvNote.setText(HtmlCompat.fromHtml("Đo lúc " + measureTime + "<br/><b>" + displayName + "</b><br/>" +
                            displayResultConsultant, HtmlCompat.FROM_HTML_MODE_LEGACY));

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }

        /**
         * Measure carries no data. Call and chat doctor pass the adapter's current account, which
         * is null when Utils.getAccountFocus found none and no setter replaced it.
         */
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btnMeasure:
                        mHomeHandler.onClick(HomeFragment.OnClickType.Measure, null);
                        break;
                    case R.id.btnCallDoctor:
                        mHomeHandler.onClick(HomeFragment.OnClickType.CallDoctor, mUserResponse);
                        break;
                    case R.id.btnChatDoctor:
                        mHomeHandler.onClick(HomeFragment.OnClickType.ChatDoctor, mUserResponse);
                        break;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public class HomeHeadResultRecentViewHolder extends RecyclerView.ViewHolder{

        public HomeHeadResultRecentViewHolder(View view){
            super(view);
        }
    }

    /**
     * Row for one recent measurement. Tapping the result area reports ResultItem with that row's
     * data.
     */
    public class HomeResultRecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView tvMeasureTime, tvBPSystolic, tvBPDiastolic, tvPulseRate, tvNote;
        public final LinearLayout viewResult;
        public HomeResultRecentViewHolder(View view){
            super(view);
            viewResult = view.findViewById(R.id.viewResult);
            tvMeasureTime = view.findViewById(R.id.tvMeasureTime);
            tvBPSystolic = view.findViewById(R.id.tvBPSystolic);
            tvBPDiastolic = view.findViewById(R.id.tvBPDiastolic);
            tvPulseRate = view.findViewById(R.id.tvPulseRate);
            tvNote = view.findViewById(R.id.tvNote);
            viewResult.setOnClickListener(this);
        }

        /**
         * Resolves the PressureResult the same way as the blood pressure card, but colors all five
         * texts, including time and note, and shows only the result name. The time is reformatted
         * from "dd/MM/yyyy HH:mm:ss" to "HH:mm, dd/MM", so the year is not shown.
         */
        private void setupView(MeasurementResultStore measurementResultStore){
            if(measurementResultStore != null){
                String displayName = "";
                try{
                    PressureResult mPressureResult = measurementResultStore.getPressureResult();
                    if(mPressureResult == null){
                        mPressureResult = Utils.getPressureResultById(SucKhoe24Application.getPressureResults(),
                                measurementResultStore.getPressureResultId());
                    }

                    if(mPressureResult != null){
                        displayName = mPressureResult.getPressureResultName();
                        int displayColor = Color.parseColor(mPressureResult.getDisplayColor());
                        tvMeasureTime.setTextColor(displayColor);
                        tvBPSystolic.setTextColor(displayColor);
                        tvBPDiastolic.setTextColor(displayColor);
                        tvPulseRate.setTextColor(displayColor);
                        tvNote.setTextColor(displayColor);

                    }

                    String mesureTime = DateTimeUtility.convertDateTimeFormat(measurementResultStore.getMeasureTime(), "dd/MM/yyyy HH:mm:ss", "HH:mm, dd/MM");
                    tvMeasureTime.setText(mesureTime);
                    tvBPSystolic.setText(measurementResultStore.getBPSystolic() + "");
                    tvBPDiastolic.setText(measurementResultStore.getBPDiastolic() + "");
                    tvPulseRate.setText(measurementResultStore.getPulseRate() + "");
                    tvNote.setText(displayName);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, while the holder
            // is detached or the adapter is being updated. The range check drops such taps instead
            // of indexing the list with -1 or a stale index.
            int position = getAdapterPosition();
            if (position >= 0 && position < lRowHomeItems.size())
                mHomeHandler.onClick(HomeFragment.OnClickType.ResultItem, lRowHomeItems.get(position).getData());
        }
    }

    public class HomeMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final Button btnMore;
        public HomeMoreViewHolder(View view){
            super(view);
            btnMore = view.findViewById(R.id.btnMore);
            btnMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The More row's data is passed to the handler as it is, whatever object the caller
            // stored in it.
            int position = getAdapterPosition();
            if (position >= 0 && position < lRowHomeItems.size()){
                mHomeHandler.onClick(HomeFragment.OnClickType.More, lRowHomeItems.get(position).getData());
            }
        }
    }

    /**
     * Header for the reminder, holter and notification sections. It has no click behavior.
     */
    public class HomeHeadOtherViewHolder extends RecyclerView.ViewHolder{
        public final TextView tvTitle, tvDataNull;
        public HomeHeadOtherViewHolder(View view){
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDataNull = view.findViewById(R.id.tvDataNull);
        }
    }

    /**
     * The whole item view is clickable, and the row's title key picks whether the tap reports a
     * holter, reminder or notification item.
     */
    public class HomeInforOtherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView tvTitle, tvTime, tvDesc;
        public HomeInforOtherViewHolder(View view){
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTime = view.findViewById(R.id.tvTime);
            tvDesc = view.findViewById(R.id.tvDesc);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0 && position < lRowHomeItems.size()){
                // The null check guards the String switch, which would throw on a null title. A
                // title matching none of the three keys ignores the tap.
                if (lRowHomeItems.get(position).getTitle() != null){
                    switch (lRowHomeItems.get(position).getTitle()){
                        case Data_Holter:
                            mHomeHandler.onClick(HomeFragment.OnClickType.HolterItem, lRowHomeItems.get(position).getData());
                            break;
                        case Data_Remider:
                            mHomeHandler.onClick(HomeFragment.OnClickType.ReminderItem, lRowHomeItems.get(position).getData());
                            break;
                        case Data_Notification:
                            mHomeHandler.onClick(HomeFragment.OnClickType.NotificationItem, lRowHomeItems.get(position).getData());
                            break;

                    }
                }


            }
        }
    }

    /**
     * Button row that invites the user to add a reminder or holter when a section is empty.
     */
    public class HomeAddInforOtherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView tvDataNull;
        public final Button btnAdd;
        public HomeAddInforOtherViewHolder(View view){
            super(view);
            tvDataNull = view.findViewById(R.id.tvDataNull);
            btnAdd = view.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Data is checked for null before the String cast and switch. Both keys report the
            // same AddItem type, and the key string itself tells the handler which kind to add.
            // Any other string ignores the tap.
            if (position >= 0 && position < lRowHomeItems.size() && lRowHomeItems.get(position).getData() != null){
                String data = (String) lRowHomeItems.get(position).getData();
                switch (data){
                    case Data_Remider:
                        mHomeHandler.onClick(HomeFragment.OnClickType.AddItem, data);
                        break;
                    case Data_Holter:
                        mHomeHandler.onClick(HomeFragment.OnClickType.AddItem, data);
                        break;
                }

            }
        }
    }

    public List<RowHomeItem> getlRowHomeItems() {
        return lRowHomeItems;
    }

    /**
     * Only swaps the reference. Nothing here notifies the RecyclerView, so the caller must trigger
     * the refresh after replacing the list.
     */
    public void setlRowHomeItems(List<RowHomeItem> lRowHomeItems) {
        this.lRowHomeItems = lRowHomeItems;
    }

    public UserResponse getmUserResponse() {
        return mUserResponse;
    }

    /**
     * The new account is used the next time an Account row is bound and on the next call or chat
     * doctor click. Rows already on screen keep the old name until they are rebound.
     */
    public void setmUserResponse(UserResponse mUserResponse) {
        this.mUserResponse = mUserResponse;
    }

    /**
     * Single callback for every tap in the adapter. The data's runtime class depends on the type:
     * null for ChangeUser, Measure, Reminder, Holter and ResultMain; the UserResponse for
     * CallDoctor and ChatDoctor; the row's payload for ResultItem, More, HolterItem, ReminderItem
     * and NotificationItem; and the key String for AddItem.
     */
    public interface HomeHandler {
        void onClick(HomeFragment.OnClickType onClickType, Object data);
    }
}
