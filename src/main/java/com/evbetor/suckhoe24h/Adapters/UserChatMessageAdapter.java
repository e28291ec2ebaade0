/*
 * Adapts a list of chat messages to a RecyclerView, placing messages whose sender id equals the
 * logged-in user's id in a right-hand layout and all others in a left-hand one. getItemViewType
 * picks the side, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the
 * bubble. Binding shows the sender's initial only at the start of a run from one other sender, and
 * it shows an animated indicator for typing messages. Timestamps start hidden, and tapping a row
 * makes its timestamp the single visible one, tracked in selectedItems and selectedItemPos, which
 * the adapter and its holders share.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.List;

public class UserChatMessageAdapter extends RecyclerView.Adapter<UserChatMessageAdapter.UserChatMessageAdapterViewHolder> {
    final private UserChatMessageAdapterOnClickHandler mClickHandler;
    /**
     * Held by reference; replacing it through the setter does not notify the RecyclerView, so the
     * caller has to trigger a refresh.
     */
    private List<UserChatMessage> lUserChatMessage;
    /**
     * onClick deletes the old entry before adding a new one, so this holds at most one selected
     * position, mirrored by selectedItemPos (-1 means none).
     */
    private SparseBooleanArray selectedItems;
    private int selectedItemPos = -1;
    private Context mContext;
    /**
     * Compared with each message's sender id to choose the bubble side and whether the sender icon
     * is shown.
     */
    private int UserIdLogin;
    private MyDoctor mMyDoctor;

    public UserChatMessageAdapter(Context mContext, MyDoctor mMyDoctor, int UserIdLogin, UserChatMessageAdapterOnClickHandler clickHandler) {
        mClickHandler = clickHandler;
        this.mContext = mContext;
        this.UserIdLogin = UserIdLogin;
        this.mMyDoctor = mMyDoctor;
    }

    public void setlUserChatMessage(List<UserChatMessage> lUserChatMessage) {
        this.lUserChatMessage = lUserChatMessage;
    }

    public List<UserChatMessage> getlUserChatMessage() {
        return lUserChatMessage;
    }

    public void setUserIdLogin(int UserIdLogin) {
        this.UserIdLogin = UserIdLogin;
    }

    public MyDoctor getmMyDoctor() {
        return mMyDoctor;
    }

    public void setmMyDoctor(MyDoctor mMyDoctor) {
        this.mMyDoctor = mMyDoctor;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any messages are set.
        return lUserChatMessage == null ? 0 : lUserChatMessage.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the user's own messages and 2 for anyone else's; if the lookup throws, it
        // falls back to the default type 0, which onCreateViewHolder treats as the left layout.
        try {
            UserChatMessage mUserChatMessage = lUserChatMessage.get(position);
            if (mUserChatMessage.getSendUserId() == UserIdLogin) {
                return 1;
            }
            return 2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    public UserChatMessageAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.user_chat_message_item_left;
        if (viewType == 1) {
            layoutIdForListItem = R.layout.user_chat_message_item_right;
        } else if (viewType == 2) {
            layoutIdForListItem = R.layout.user_chat_message_item_left;
        }
        LayoutInflater inflater = LayoutInflater.from(context);

        boolean shouldAttachToParentImmediately = false;
        // Passing the parent gives the row correct layout params, while false leaves attaching to
        // the RecyclerView.
        View view = inflater.inflate(layoutIdForListItem, parent, shouldAttachToParentImmediately);
        UserChatMessageAdapterViewHolder viewHolder = new UserChatMessageAdapter.UserChatMessageAdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserChatMessageAdapterViewHolder holder, int position) {
        final UserChatMessage mUserChatMessage = lUserChatMessage.get(position);
        // Groups consecutive messages from the same other sender: if positions 3 and 4 both come
        // from sender 7, row 4 gets an INVISIBLE icon that still takes space so the bubbles line
        // up, while row 3 shows the initial unless row 2 was also from sender 7.
        if (position > 0 && mUserChatMessage.getSendUserId() != UserIdLogin) {
            int position_befor = position - 1;
            UserChatMessage mUserChatMessage_befor = lUserChatMessage.get(position_befor);
            if (mUserChatMessage_befor.getSendUserId() == mUserChatMessage.getSendUserId()) {
                holder.viewIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.viewIcon.setVisibility(View.VISIBLE);
                String FristChar = Utils.getFirstCharFullnam(mUserChatMessage.getSendUserName());
                holder.tvFirstCharFullname.setText(FristChar);
            }
        } else {
            // Covers position 0 and the user's own messages, which never show an icon.
            if (mUserChatMessage.getSendUserId() == UserIdLogin) {
                holder.viewIcon.setVisibility(View.GONE);
            } else {
                holder.viewIcon.setVisibility(View.VISIBLE);
                String FristChar = Utils.getFirstCharFullnam(mUserChatMessage.getSendUserName());
                holder.tvFirstCharFullname.setText(FristChar);
            }
        }
        int viewType = getItemViewType(position);
        // Type 1 is a typing placeholder: the text is set but hidden, and the typing image's
        // background is started as an AnimationDrawable on every bind.
        if (mUserChatMessage.getChatMessageType() == 1) {
            holder.tvContentDetailMsg.setVisibility(View.GONE);
            holder.tvContentDetailMsg.setText("Đang soạn tin...");
            holder.tvContentDetailMsg.setTextColor(Color.parseColor("#00adee"));

            holder.imTyping.setVisibility(View.VISIBLE);
            holder.imTyping.setBackgroundResource(R.drawable.typing_img);
            holder.rocketAnimation =
                    (AnimationDrawable) holder.imTyping.getBackground();
            holder.rocketAnimation.start();

        } else {
            holder.tvContentDetailMsg.setVisibility(View.VISIBLE);
            // Recycled holders may come from a typing row, so the image must be hidden again here.
            holder.imTyping.setVisibility(View.GONE);
            holder.tvContentDetailMsg.setText(mUserChatMessage.getMessageContent());
            // White text for the user's own messages, black for the others.
            if (viewType == 1) {
                holder.tvContentDetailMsg.setTextColor(Color.parseColor("#ffffff"));
            } else if (viewType == 2) {
                holder.tvContentDetailMsg.setTextColor(Color.parseColor("#000000"));
            }
        }
        // Rewrites the timestamp as hour:minute followed by the date part, so a value like "D
        // 14:05:33" becomes "14:05 D"; the time part has to contain a colon.
        String DateMsg = mUserChatMessage.getCrDateTime();
        if (DateMsg.contains(" ")) {
            String[] arrDateMsg = DateMsg.split(" ");
            if (arrDateMsg.length > 1) {
                String[] arrDateMsg_Hms = arrDateMsg[1].split(":");
                DateMsg = arrDateMsg_Hms[0] + ":" + arrDateMsg_Hms[1] + " " + arrDateMsg[0];
            } else {
                // split drops trailing empty strings, so "D " gives a single element and the value
                // shrinks to "D".
                DateMsg = arrDateMsg.length > 0 ? arrDateMsg[0] : DateMsg;
            }
        }
        holder.tvCrDatetimeMsg.setText(DateMsg);
        // Every bind hides the timestamp, and onClick relies on this when it calls
        // notifyItemChanged to hide it on the previously selected row.
        holder.tvCrDatetimeMsg.setVisibility(View.GONE);

    }

    @Override
    public void onBindViewHolder(final UserChatMessageAdapterViewHolder holder, final int position, List<Object> payloads) {
        // Delegates to the base class, which calls the two-argument onBindViewHolder, so payloads
        // never cause partial updates.
        super.onBindViewHolder(holder, position, payloads);
    }

    public interface UserChatMessageAdapterOnClickHandler {
        void onClick(UserChatMessage mUserChatMessage, int pos);
    }

    public class UserChatMessageAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout viewIcon;
        public final TextView tvFirstCharFullname;
        public final TextView tvContentDetailMsg;
        public final TextView tvCrDatetimeMsg;
        public final ImageView imTyping;
        AnimationDrawable rocketAnimation;

        public UserChatMessageAdapterViewHolder(View view) {
            super(view);
            viewIcon = (LinearLayout) view.findViewById(R.id.viewIcon);
            tvFirstCharFullname = (TextView) view.findViewById(R.id.tvFirstCharFullname);
            tvContentDetailMsg = (TextView) view.findViewById(R.id.tvContentDetailMsg);
            tvCrDatetimeMsg = (TextView) view.findViewById(R.id.tvCrDatetimeMsg);
            imTyping = (ImageView) view.findViewById(R.id.imTyping);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position at tap time, which is used as the key in selectedItems.
            int pos = getAdapterPosition();

            // A second tap on the selected row clears the selection and hides its timestamp.
            if (selectedItems != null && selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
                tvCrDatetimeMsg.setVisibility(View.GONE);
                selectedItemPos = -1;
            } else {
                if (selectedItems == null)
                    selectedItems = new SparseBooleanArray();

                // Selecting another row drops the old selection and rebinds that row, and the
                // rebind hides its timestamp.
                if (selectedItemPos > -1 && selectedItemPos != pos) {
                    selectedItems.delete(selectedItemPos);
                    notifyItemChanged(selectedItemPos);
                }

                selectedItems.put(pos, true);
                selectedItemPos = pos;
                tvCrDatetimeMsg.setVisibility(View.VISIBLE);
            }

            // The handler is called on both select and deselect taps.
            UserChatMessage mUserChatMessage = lUserChatMessage.get(pos);
            mClickHandler.onClick(mUserChatMessage, pos);
        }
    }
}
