/*
 * Feeds a RecyclerView with notifications. Ordinary rows show an icon, title, description and
 * time, and entries whose type id is -100 become a footer row. getItemViewType maps each entry to
 * view type 1 or 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * only type-1 holders. The list is shared by counting, binding and clicking, and is installed
 * through setlNotifications. A tap on an ordinary row goes through NotificationViewHolder to the
 * OnClickHandler given at construction, with the entry at the holder's current adapter position.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import java.util.Date;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter {

    /**
     * Null until setlNotifications is called; while null, getItemCount reports zero, so no other
     * method indexes it.
     */
    private List<Notification> lNotifications;
    private Context mContext;

    /**
     * Read once per adapter; when binding it picks setBackgroundDrawable below JELLY_BEAN and
     * setBackground from JELLY_BEAN up.
     */
    final int sdk = android.os.Build.VERSION.SDK_INT;

    /**
     * Receives taps from ordinary rows only; footer holders register no listener.
     */
    private final OnClickHandler mClickHandler;

    /**
     * The interface that receives onClick messages
     */

    public interface OnClickHandler {
        /**
         * pos is the adapter position at the moment of the tap, not the position at bind time.
         */
        void onClick(Notification notification, int pos);
    }

    /**
     * Creates the adapter
     *
     * @param context The current context
     * @param cHandler The on-click handler for this adapter.
     */
    public NotificationsAdapter(@NonNull Context context, OnClickHandler cHandler) {
        mClickHandler = cHandler;
        this.mContext = context;
    }

    /**
     * Only swaps the reference and calls no notify method, so the RecyclerView shows the new list
     * only after the caller triggers a refresh.
     */
    public void setlNotifications(List<Notification> lNotifications) {
        this.lNotifications = lNotifications;
    }
    public List<Notification> getlNotifications() {
        return lNotifications;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 2 selects the footer layout and type 1 the notification layout; for example, an
        // entry with type id 3 yields 1.
        Notification notification = this.lNotifications.get(position);
        // notification type -100 marks the footer row
        if (notification.getNotificationTypeId() == -100) {
            return 2;
        } else
            return 1;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }


    @Override
    public int getItemCount() {
        if (null == lNotifications) return 0;
        return lNotifications.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // Type 1 pairs item_notification with NotificationViewHolder; type 2 pairs the shared
        // header/footer layout with a FooterViewHolder that binds nothing.
        if (viewType == 1) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false);

            NotificationViewHolder holder = new NotificationViewHolder(view);
            return holder;
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate( R.layout.list_item_head_footer, parent, false);

            FooterViewHolder holder = new FooterViewHolder( view);
            return holder;

        }
        else {
            // getItemViewType yields only 1 or 2, so this adapter's own types never reach this
            // branch.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Footer rows skip all binding and keep their layout as inflated.
            if (getItemViewType(position) == 1) {
                Notification notification = lNotifications.get(position);

                Resources res = mContext.getResources();
                // crDateTime is parsed day-first with seconds and later shown in the short "HH:mm
                // dd/MM" form, dropping the seconds and the year.
                Date dateT = DateTimeUtility.stringToDate(notification.getCrDateTime(), "dd/MM/yyyy HH:mm:ss");
                String notifyCate = notification.getNotificationCategory();

                // This is a separate if, outside the chain below. Id 2 matches none of that
                // chain's branches, so its icon and title are kept. Other unlisted ids keep the
                // cleared icon and title set just below.
                ((NotificationViewHolder) holder).iconNotify.setImageDrawable(null);
                ((NotificationViewHolder) holder).tvTitle.setText("");
                if (notification.getNotificationTypeId() == 2) {
                    ((NotificationViewHolder) holder).iconNotify.setImageDrawable(res.getDrawable(R.drawable.icon_canhbao_32dp));
                    ((NotificationViewHolder) holder).tvTitle.setText(res.getString(R.string.title_report_red));
                    ((NotificationViewHolder) holder).tvTitle.setTextColor(res.getColor(R.color.red_report));
                }
                // For ids 3, 7, 8 and 9 the notification's own category becomes the title, with a
                // string resource as the fallback when the category is null or empty; ids 5 and 6
                // share the reminder icon and a fixed title.
                if (notification.getNotificationTypeId() == 3) {
                    if (notifyCate == null || notifyCate.isEmpty())
                        notifyCate = res.getString(R.string.title_mail_system);
                    ((NotificationViewHolder) holder).iconNotify.setImageDrawable(res.getDrawable(R.drawable.ic_mail));
                    ((NotificationViewHolder) holder).tvTitle.setText(notifyCate);
                    ((NotificationViewHolder) holder).tvTitle.setTextColor(res.getColor(R.color.black));
                } else if (notification.getNotificationTypeId() == 5
                            || notification.getNotificationTypeId() == 6) {
                    ((NotificationViewHolder) holder).iconNotify.setImageDrawable(res.getDrawable(R.drawable.icon_remider_32dp));
                    ((NotificationViewHolder) holder).tvTitle.setText(res.getString(R.string.title_notify_remider));
                    ((NotificationViewHolder) holder).tvTitle.setTextColor(res.getColor(R.color.black));
                } else if (notification.getNotificationTypeId() == 7) {
                    if (notifyCate == null || notifyCate.isEmpty())
                        notifyCate = res.getString(R.string.title_notify_remider_loss);
                    ((NotificationViewHolder) holder).iconNotify.setImageDrawable(res.getDrawable(R.drawable.icon_canhbao_32dp));
                    ((NotificationViewHolder) holder).tvTitle.setText(notifyCate);
                    ((NotificationViewHolder) holder).tvTitle.setTextColor(res.getColor(R.color.red_report));
                } else if (notification.getNotificationTypeId() == 8) {
                    if (notifyCate == null || notifyCate.isEmpty())
                        notifyCate = res.getString(R.string.title_notify_remider_perform);
                    ((NotificationViewHolder) holder).iconNotify.setImageDrawable(res.getDrawable(R.drawable.icon_canhbao_32dp));
                    ((NotificationViewHolder) holder).tvTitle.setText(notifyCate);
                    ((NotificationViewHolder) holder).tvTitle.setTextColor(res.getColor(R.color.red_report));
                } else if (notification.getNotificationTypeId() == 9) {
                    if (notifyCate == null || notifyCate.isEmpty())
                        notifyCate = res.getString(R.string.title_notify_remider_perform_after_alert);
                    ((NotificationViewHolder) holder).iconNotify.setImageDrawable(res.getDrawable(R.drawable.icon_canhbao_32dp));
                    ((NotificationViewHolder) holder).tvTitle.setText(notifyCate);
                    ((NotificationViewHolder) holder).tvTitle.setTextColor(res.getColor(R.color.red_report));
                }
                ((NotificationViewHolder) holder).tvDesc.setText(notification.getNotificationTitle());
                ((NotificationViewHolder) holder).tvTime.setText(DateTimeUtility.getDateTimeString(dateT, "HH:mm dd/MM"));

                // status 5 means the notification has been read
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // Unread rows (any status other than 5) get selector_row_1 and read rows get
                    // selector_row_0; the two SDK branches set the same drawables through
                    // different View methods.
                    if (notification.getNotificationStatusId() != 5)
                        ((NotificationViewHolder) holder).viewItemNotification.setBackgroundDrawable( ContextCompat.getDrawable(mContext, R.drawable.selector_row_1));
                    else
                        ((NotificationViewHolder) holder).viewItemNotification.setBackgroundDrawable( ContextCompat.getDrawable(mContext, R.drawable.selector_row_0));

                } else {
                    if (notification.getNotificationStatusId() != 5)
                        ((NotificationViewHolder) holder).viewItemNotification.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_row_1));
                    else
                        ((NotificationViewHolder) holder).viewItemNotification.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_row_0));
                }

            }
    }

    /**
     * Wraps the inflated footer view and nothing more, so taps on the footer never reach the click
     * handler.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder  {


        public FooterViewHolder(View view) {

            super(view);
        }


    }

    /**
     * Cache of the children views for a notification list item.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final Context context;
        public final TextView tvTitle;
        public final TextView tvDesc;
        public final TextView tvTime;
        public final ImageView iconNotify;
        public final LinearLayout viewItemNotification;

        /**
         * Looks up the child views once per inflated row and makes the whole row its own click
         * listener; as an inner class it reads the enclosing adapter's list and handler when
         * tapped.
         */
        public NotificationViewHolder(View view) {
            super(view);
            context = view.getContext();
            viewItemNotification = view.findViewById(R.id.viewItemNotification);
            tvTitle = view.findViewById(R.id.tvTitle);
            iconNotify = view.findViewById(R.id.iconNotify);

            tvDesc = view.findViewById(R.id.tvDesc);
            tvTime = view.findViewById(R.id.tvTime);

            view.setOnClickListener(this);
        }

        /**
         * Passes the clicked notification to the click handler.
         *
         * @param v View that was clicked.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the holder is being removed or before a
            // pending data change is laid out; returning here keeps -1 out of the list lookup.
            if (position == RecyclerView.NO_POSITION) return;
            // Reads the list at tap time, so it uses whatever list setlNotifications installed
            // last.
            Notification mNotification = lNotifications.get(position);

            mClickHandler.onClick(mNotification, position);
        }

    }

}
