/*
 * Lists doctors or patients as MyDoctor rows in one of two layouts, chosen by the constructor. The
 * contact layout shows an initial, a name and a phone number; the chat layout shows an initial, a
 * name, the last message and its time. The chosen TypeView applies to every row.
 * onCreateViewHolder therefore ignores the view type it receives, and onBindViewHolder casts the
 * holder by the same flag. In chat mode, vUserResponse identifies the viewer: their own messages
 * get a prefix, and other messages are highlighted according to their status. Taps on either row
 * type report the item and its adapter position through MyDoctorPatientHandler.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.List;

public class DoctorPatientAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final MyDoctorPatientHandler mClickHandler;
    private List<MyDoctor> lMyDoctor;
    /**
     * 1 selects the contact layout; any other value selects the chat layout for all rows.
     */
    private int TypeView = 1;
    /**
     * The viewer's account, set only by the four-argument constructor. The two-argument
     * constructor leaves it null, so with that constructor only contact mode binds fully.
     */
    private UserResponse vUserResponse;

    public class RowDoctorPatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView tvFirstCharFullname;
        public final TextView tvFullname;
        public final TextView tvMobile;

        public RowDoctorPatientViewHolder(View view) {
            super(view);
            tvFirstCharFullname = (TextView) view.findViewById(R.id.tvFirstCharFullname);
            tvFullname = (TextView) view.findViewById(R.id.tvFullname);
            tvMobile = (TextView) view.findViewById(R.id.tvMobile);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                int pos = getAdapterPosition();

                // The position is passed along so the handler can refer back to the row. While the
                // row is in transit the position is -1, which makes get throw, and the catch drops
                // the tap.
                mClickHandler.onClick(lMyDoctor.get(pos), pos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class RowDoctorPatientChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final TextView tvFirstCharFullname;
        public final TextView tvFullname;
        public final TextView tvMessage;
        public final TextView tvTime;
        private final LinearLayout viewDoctorChat;

        public RowDoctorPatientChatViewHolder(View view) {
            super(view);
            viewDoctorChat = (LinearLayout) view.findViewById(R.id.viewDoctorChat);
            tvFirstCharFullname = (TextView) view.findViewById(R.id.tvFirstCharFullname);
            tvFullname = (TextView) view.findViewById(R.id.tvFullname);
            tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvTime = (TextView) view.findViewById(R.id.tvTime);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                int pos = getAdapterPosition();

                mClickHandler.onClick(lMyDoctor.get(pos), pos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Contact mode, with no viewer account.
     */
    public DoctorPatientAdapter(Context context, final MyDoctorPatientHandler clickHandler) {
        this.mContext = context;
        this.mClickHandler = clickHandler;
    }

    public DoctorPatientAdapter(Context context, final MyDoctorPatientHandler clickHandler, int TypeView, UserResponse vUserResponse) {
        this.mContext = context;
        this.mClickHandler = clickHandler;
        this.TypeView = TypeView;
        this.vUserResponse = vUserResponse;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (TypeView == 1) {
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_doctor_patient, viewGroup, false);
            return new RowDoctorPatientViewHolder(view);
        } else {
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_doctor_patient_chat, viewGroup, false);
            return new RowDoctorPatientChatViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            MyDoctor myDoctor = lMyDoctor.get(position);

            if (TypeView == 1) {
                ((RowDoctorPatientViewHolder) viewHolder).tvFirstCharFullname.setText(Utils.getFirstCharFullnam(myDoctor.getFullname()));
                ((RowDoctorPatientViewHolder) viewHolder).tvFullname.setText(myDoctor.getFullname());
                String mobile = myDoctor.getMobile();if(mobile==null) mobile = "";
                // When getCallRoleId is zero or less, the last four digits are masked: '123456789'
                // becomes '12345xxxx'. A number of four or fewer digits is blanked, leaving only
                // the 'SĐT: ' prefix.
                if(myDoctor.getCallRoleId() <= 0) {
                    if(mobile.length() > 4)
                        mobile = mobile.substring(0,mobile.length() - 4)+"xxxx";
                    else
                        mobile = "";
                }
                ((RowDoctorPatientViewHolder) viewHolder).tvMobile.setText("SĐT: " + mobile);
            } else {
                String mess = "", time = "";
                // Starts as read. It turns false only for a message that did not get the viewer's
                // prefix and whose status id is not 3. That switches the row to bold text on a
                // tinted background.
                boolean isView = true;
                RowDoctorPatientChatViewHolder rowChat = (RowDoctorPatientChatViewHolder) viewHolder;
                rowChat.tvFirstCharFullname.setText(Utils.getFirstCharFullnam(myDoctor.getFullname()));
                rowChat.tvFullname.setText(myDoctor.getFullname());
                UserChatMessage userChatMessage = myDoctor.getLastChatMessage();
                // An id of zero or less means there is no last message. The message and time stay
                // empty, and the row is drawn as read.
                if (userChatMessage != null && userChatMessage.getChatMessageId() > 0) {
                    if(userChatMessage.getMessageContent() != null) mess = myDoctor.getLastChatMessage().getMessageContent();
                    // An empty message sent by the viewer gets no prefix and falls through to the
                    // status check, so it can still be drawn as unread.
                    if(userChatMessage.getSendUserId() == vUserResponse.getUserId() && mess.length()>0) {
                        mess = "Bạn: " + mess;
                    }
                    else if(userChatMessage.getUserChatMessageStatusId() != 3) {
                        isView = false;
                    }

                    // Expects day/month/year and hour:minute:second separated by a space, so
                    // 'A/B/C D:E:F' becomes 'D:E A/B'. A string without a space leaves the time
                    // empty. If the date part lacks '/' or the time part lacks ':', an index
                    // exception is thrown; the catch absorbs it before the message and time views
                    // are set.
                    String DateMsg = userChatMessage.getCrDateTime();
                    if(DateMsg.contains(" ")) {
                        String[] arrDateMsg = DateMsg.split(" ");
                        if(arrDateMsg.length > 1) {
                            String[] arrDateMsg_dMy = arrDateMsg[0].split("/");
                            String[] arrDateMsg_Hms = arrDateMsg[1].split(":");
                            time = arrDateMsg_Hms[0] + ":" + arrDateMsg_Hms[1] + " " + arrDateMsg_dMy[0] + "/" + arrDateMsg_dMy[1];
                        } else {
                            // split drops trailing empty strings, so input such as 'X ' yields one
                            // element, and the time is shown as the trimmed string.
                            time = DateMsg.trim();
                        }

                    }
                }

                rowChat.tvMessage.setText(mess);
                rowChat.tvTime.setText(time);

                // Both branches set the background and typefaces, since recycled holders would
                // otherwise keep the previous row's style.
                if(isView) {
                    rowChat.viewDoctorChat.setBackgroundColor(Color.WHITE);
                    rowChat.tvTime.setTypeface(Typeface.DEFAULT);
                    rowChat.tvMessage.setTypeface(Typeface.DEFAULT);
                } else {
                    rowChat.viewDoctorChat.setBackgroundColor(mContext.getResources().getColor(R.color.diary_row_le));
                    rowChat.tvTime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    rowChat.tvMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lMyDoctor == null ? 0 : lMyDoctor.size();
    }

    /**
     * Swaps the reference only, so the caller must refresh the RecyclerView afterwards.
     */
    public void setlMyDoctor(List<MyDoctor> lMyDoctor) {
        this.lMyDoctor = lMyDoctor;
    }

    public List<MyDoctor> getlMyDoctor(){
        return this.lMyDoctor;
    }


    public interface MyDoctorPatientHandler {
        void onClick(MyDoctor myDoctor, int position);
    }
}
