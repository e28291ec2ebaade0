/*
 * Builds rows for a list of reminders. Each row shows a time, a repeat summary, the title, the
 * creator and an on/off switch, and edit mode replaces the switch with delete icons. getView
 * inflates a new row on every call, fills a ViewHolder from the Remider at that position, then
 * calls updateByStatus to set the switch and text colours. Each ViewHolder is its own switch
 * listener and forwards toggles, together with its reminder and position, to the callback passed
 * to the constructor. setEdit only stores the mode, so rows show it the next time getView runs.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemiderListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null: getCount reads its size with no check.
     */
    private List<Remider> listData;
    private LayoutInflater layoutInflater;
    /**
     * Read by getView; false shows the switch and true shows the edit layout.
     */
    private boolean isEdit = false;
    /**
     * Receives every switch toggle from every row through the ViewHolders.
     */
    private final RemiderListAdapterSwitchCompatOnCheckedChanged mSwitchCompatOnCheckedChanged;

    /**
     * Stored on each ViewHolder: reminder type 2 gives PERSONAL and type 1 gives DOCTOR; any other
     * type leaves the field null.
     */
    public enum ViewRemiderType {
        PERSONAL,
        DOCTOR
    }


    /**
     * Constructor to init all param and data object
     *
     * @param aContext: context according to view
     * @param listData: remiders' list to show on view
     */
    public RemiderListAdapter(Context aContext, List<Remider> listData,
                              RemiderListAdapterSwitchCompatOnCheckedChanged switchCompatOnCheckedChanged) {
        this.context = aContext;
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(aContext);
        this.mSwitchCompatOnCheckedChanged = switchCompatOnCheckedChanged;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the reminder.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Any exception while building the row is caught, and the method returns an empty view
        // for that row.
        try {
            Remider remider = this.listData.get(position);

            // contentView is ignored and a fresh row is inflated on each call, so each row gets
            // its own new ViewHolder and no row is recycled.
            View v = layoutInflater.inflate(R.layout.remind_item_layout, null);

            ViewHolder holder = new ViewHolder();

            holder.remind_time = (TextView) v.findViewById(R.id.remind_time);
            holder.remind_repeat_desc = (TextView) v.findViewById(R.id.remind_repeat_desc);
            holder.remind_title = (TextView) v.findViewById(R.id.remind_title);
            holder.remind_user_create = (TextView) v.findViewById(R.id.remind_user_create);
            holder.remind_repeat_desc1 = (TextView) v.findViewById(R.id.remind_repeat_desc1);
            holder.remind_repeat_desc2 = (TextView) v.findViewById(R.id.remind_repeat_desc2);
            // Both extra description lines start hidden; only repeat type 5 below sets any text on
            // them.
            holder.remind_repeat_desc1.setVisibility(View.GONE);
            holder.remind_repeat_desc2.setVisibility(View.GONE);

            holder.onStatus = (SwitchCompat) v.findViewById(R.id.on_off);
            holder.del = (ImageView) v.findViewById(R.id.delete);
            holder.no_delelte = (ImageView) v.findViewById(R.id.no_delelte);
            holder.no_delelte_disable = (ImageView) v.findViewById(R.id.no_delelte_disable);
            holder.edit_layout = (LinearLayout) v.findViewById(R.id.edit_layout);

            remider.getTick_Date();

            // The tick date supplies the hour, minute, weekday and day of month used by every
            // summary below.
            Date dfrs = DateTimeUtility.stringToDate(remider.getTick_Date(), "dd/MM/yyyy HH:mm:ss");

            // type 1 is a reminder created by a doctor
            if (remider.getRemiderTypeId() == 1)
            {
                // For doctor reminders, the stored tick hour and minute replace the time of day
                // and keep the date; the Date setters work in the local time zone.
                dfrs.setHours(remider.getTick_Hour());
                dfrs.setMinutes(remider.getTick_Minute());
            }

            // Default time label, which the hourly case replaces; each case ends by assigning a
            // short label to remindAuto, and that label is what the row shows.
            String txtTime = DateTimeUtility.getDateTimeString(dfrs, "HH:mm");
            String remindAuto = "";

            // Repeat types 1 to 5 and 7 each have a case; any other id leaves the summary empty
            // and keeps the default time label.
            int intoRepeatRemiderTypeId = remider.getRepeatRemiderTypeId();
            switch (intoRepeatRemiderTypeId) {
                case 1:
                    Date br = DateTimeUtility.stringToDate(remider.getBeginDateTime(),
                            "dd/MM/yyyy HH:mm:ss");
                    Date fr = DateTimeUtility.stringToDate(remider.getFinishDateTime(),
                            "dd/MM/yyyy HH:mm:ss");

                    remindAuto = "Lúc phút " + DateTimeUtility.getDateTimeString(dfrs, "mm")
                            + " mỗi giờ từ " + DateTimeUtility.getDateTimeString(br, "HH:mm") + " đến "
                            + DateTimeUtility.getDateTimeString(fr, "HH:mm");
                    // Only the minute is meaningful for this type, so a tick at 14:25 shows as
                    // "--:25".
                    txtTime = "--:" + DateTimeUtility.getDateTimeString(dfrs, "mm");
                    remindAuto = "Hàng giờ";
                    break;
                case 2:
                    remindAuto = "Lúc " + DateTimeUtility.getDateTimeString(dfrs, "HH:mm")
                            + " hàng ngày";
                    remindAuto = "Hàng ngày";
                    break;
                case 3:
                    String dateCal = "";
                    // getDay returns 0 for Sunday up to 6 for Saturday, so Monday (1) becomes "Thứ
                    // 2" and Saturday (6) becomes "Thứ 7".
                    if (dfrs.getDay() == 0)
                        dateCal = "Chủ nhật";
                    else
                        dateCal = "Thứ " + (dfrs.getDay() + 1);

                    remindAuto = "Lúc " + DateTimeUtility.getDateTimeString(dfrs, "HH:mm") + " " + dateCal
                            + " hàng tuần";
                    remindAuto = dateCal + " hàng tuần";
                    break;
                case 4:
                    remindAuto = "Lúc " + DateTimeUtility.getDateTimeString(dfrs, "HH:mm")
                            + " ngày " + DateTimeUtility.getDateTimeString(dfrs, "dd") + " hàng tháng";
                    remindAuto = "Ngày " + DateTimeUtility.getDateTimeString(dfrs, "dd") + " hàng tháng";
                    break;
                case 5:
                    // today_text is the tick (start) date and today_now is the current local date,
                    // both in day-first form.
                    String today_text = DateTimeUtility.getDateTimeString(dfrs, "dd/MM/yyyy");
                    String today_now = DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy");
                    String hour_text = DateTimeUtility.getDateTimeString(dfrs, "HH:mm");
                    remindAuto = "Lúc " + hour_text + " 2 ngày 1 lần, bắt đầu từ ngày "
                            + today_text;
                    remindAuto = " 2 ngày 1 lần";
                    holder.remind_repeat_desc1.setVisibility(View.GONE);
                    holder.remind_repeat_desc1.setText("Bắt đầu từ ngày " + today_text);
                    String info2day = "";
                    // The next-occurrence text is worked out only for reminders with status 1, the
                    // state updateByStatus shows as switched on.
                    if (remider.getStatusId() == 1) {
                        // Reparsing the day-only strings drops the time of day, so the difference
                        // counts whole days; a ParseException here ends in getView's catch.
                        SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy");

                        Date date1 = dates.parse(today_text);
                        Date date2 = dates.parse(today_now);
                        // A start date later than today skips the calculation and leaves info2day
                        // empty.
                        if (date2.getTime() >= date1.getTime()) {
                            long diff = date2.getTime() - date1.getTime();

                            diff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            if (diff >= 0) {
                                // Parity of the days since the start: with a start on the 10th,
                                // the 12th gives 0 (a due day) and the 13th gives 1.
                                long daysInterval = diff % 2;

                                Calendar todayCal = Calendar.getInstance();

                                if (daysInterval == 0) {
                                    // Today at the reminder's hour and minute is compared with
                                    // now; if that time has not passed yet, or equals now, the
                                    // reminder is due today.
                                    Date todayRemider = DateTimeUtility
                                            .stringToDate(today_now + " " + hour_text + ":00",
                                                    "dd/MM/yyyy HH:mm:ss");
                                    if (todayRemider.getTime() >= todayCal.getTime().getTime())
                                        info2day = "Diễn ra hôm nay";
                                }

                                // Reached when today is not a due day or today's time has already
                                // passed: parity 0 points two days ahead and parity 1 points to
                                // tomorrow.
                                if (info2day.isEmpty())
                                    info2day = "Diễn ra lần tiếp theo "
                                            + (daysInterval == 0 ? "vào ngày kia" : "vào ngày mai");
                            }
                        }

                        if (!info2day.isEmpty()) {
                            holder.remind_repeat_desc2.setVisibility(View.GONE);
                            holder.remind_repeat_desc2.setText(info2day);
                        }
                    }
                    break;
                case 7:
                    remindAuto = "Lúc " + DateTimeUtility.getDateTimeString(dfrs, "HH:mm") + " ngày "
                            + DateTimeUtility.getDateTimeString(dfrs, "dd/MM/yyyy");
                    remindAuto = "Ngày " + DateTimeUtility.getDateTimeString(dfrs, "dd/MM/yyyy");
                    break;
                default:
                    break;
            }

            holder.remind_time.setText(txtTime);
            holder.remind_repeat_desc.setText(remindAuto);
            holder.remiderData = remider;
            // Label for reminders that are not doctor type; doctor reminders add crUserName when
            // it is not null.
            String user_cr = "Tạo bởi: Chính tôi";
            if (remider.getRemiderTypeId() == 2) {
                holder.viewRemiderType = ViewRemiderType.PERSONAL;
            } else if (remider.getRemiderTypeId() == 1) {
                holder.viewRemiderType = ViewRemiderType.DOCTOR;
                if (remider.getCrUserName() != null)
                    user_cr = "Tạo bởi: Bác sỹ " + remider.getCrUserName();
                else
                    user_cr = "Tạo bởi: Bác sỹ";
            }

            holder.remind_title.setText(remider.getRemiderTitle());
            holder.remind_user_create.setText(user_cr);
            // Kept with remiderData so that a switch toggle reports the row it came from.
            holder.pos = position;

            updateByStatus(position, parent, holder, remider);

            // In edit mode, doctor reminders show only the disabled-delete icon, and other
            // reminders show del or no_delelte depending on getCheck; outside edit mode the switch
            // and no_delelte show and del hides.
            if (isEdit) {
                holder.edit_layout.setVisibility(View.VISIBLE);
                if (remider.getRemiderTypeId() == 1) {
                    holder.no_delelte.setVisibility(View.GONE);
                    holder.del.setVisibility(View.GONE);
                    holder.no_delelte_disable.setVisibility(View.VISIBLE);
                } else {
                    holder.no_delelte_disable.setVisibility(View.GONE);
                    if (remider.getCheck() == true) {
                        holder.no_delelte.setVisibility(View.GONE);
                        holder.del.setVisibility(View.VISIBLE);
                    } else {
                        holder.no_delelte.setVisibility(View.VISIBLE);
                        holder.del.setVisibility(View.GONE);
                    }
                }
                holder.onStatus.setVisibility(View.GONE);
            } else {
                holder.edit_layout.setVisibility(View.GONE);
                holder.onStatus.setVisibility(View.VISIBLE);
                holder.no_delelte.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.GONE);
            }

            return v;

        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the row comes back as an empty plain View, so the list still gets one
            // view per position.
            return new View(context);
        }
    }

    private void updateByStatus(int position, ViewGroup parent,
                                RemiderListAdapter.ViewHolder holder, Remider remider) {
        try {
            // The listener is detached before setChecked so that setting the row's own status does
            // not fire the callback; it is attached again at the end.
            holder.onStatus.setOnCheckedChangeListener(null);
            if (remider.getStatusId() == 1)
                holder.onStatus.setChecked(true);
            else
                holder.onStatus.setChecked(false);

            // The same colours apply whatever the status, so only the switch state marks a
            // reminder as off.
            holder.remind_title.setTextColor(context.getResources()
                    .getColor(R.color.text_color_remind));
            holder.remind_repeat_desc.setTextColor(context.getResources()
                    .getColor(R.color.text_color_remind));
            holder.remind_user_create.setTextColor(context.getResources()
                    .getColor(R.color.text_color_remind));
            holder.remind_time.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            holder.onStatus.setOnCheckedChangeListener(holder);
        } catch (Exception ex) {
            // If the failure happens before the last step, the switch is left without a listener
            // and that row's toggles reach no callback.
            ex.printStackTrace();
        }
    }

    /**
     * Called with the reminder and the row position stored on the ViewHolder, not a position
     * looked up again from the list.
     */
    public interface RemiderListAdapterSwitchCompatOnCheckedChanged {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, Remider remider, int pos);
    }

    /**
     * Inner class so it can reach the adapter's callback; it holds the child views and the
     * reminder and position from its last bind.
     */
    public class ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView remind_time, remind_repeat_desc, remind_title, remind_user_create, remind_repeat_desc1, remind_repeat_desc2;
        LinearLayout edit_layout;
        SwitchCompat onStatus;
        ImageView del, no_delelte, no_delelte_disable;
        ViewRemiderType viewRemiderType;

        Remider remiderData;
        int pos;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Forwards every toggle, including state changes made in code once the listener is
            // attached again.
            mSwitchCompatOnCheckedChanged.onCheckedChanged(buttonView, isChecked, remiderData, pos);
        }
    }
}
