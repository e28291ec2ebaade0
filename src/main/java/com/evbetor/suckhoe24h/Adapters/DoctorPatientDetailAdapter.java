/*
 * Shows one account's details as a fixed list of five rows: four label-and-value rows, then a note
 * row holding chat and call buttons. getItemViewType marks position 4 as type 2 and all others as
 * type 1. onCreateViewHolder inflates a layout by that type, and onBindViewHolder picks the label
 * and field by position. The rows are drawn from the account given to setdUserResponse; with none
 * set, the list is empty. Both buttons report that same account to MyDoctorDetailHandler, along
 * with an action code.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;

public class DoctorPatientDetailAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private MyDoctorDetailHandler mClickHandler;
    /**
     * Null until setdUserResponse is called, which keeps getItemCount at 0. Setting it does not
     * notify, so the caller refreshes the list.
     */
    private UserResponse dUserResponse;

    public class RowDoctorDetailViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleRow;
        public final TextView descRow;

        public RowDoctorDetailViewHolder(View view) {
            super(view);
            titleRow = (TextView) view.findViewById(R.id.titleRow);
            descRow = (TextView) view.findViewById(R.id.descRow);
        }
    }

    public class RowDoctorDetailNoteActionViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvNote;
        private Button btnChatDoctor;
        private Button btnCallDoctor;

        public RowDoctorDetailNoteActionViewHolder(View view) {
            super(view);

            tvNote = (TextView) view.findViewById(R.id.tvNote);
            btnChatDoctor = (Button) view.findViewById(R.id.btnChatDoctor);
            btnCallDoctor = (Button) view.findViewById(R.id.btnCallDoctor);


            btnChatDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Action code 1 comes from the chat button and 2 from the call button. The
                    // account is read at tap time, so it is the one set most recently.
                    mClickHandler.onClick(dUserResponse, 1);
                }
            });

            btnCallDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mClickHandler.onClick(dUserResponse, 2);
                }
            });
        }
    }

    public DoctorPatientDetailAdapter(Context context, final MyDoctorDetailHandler action) {
        this.mContext = context;
        this.mClickHandler = action;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Receives the view type from getItemViewType, not a position: 1 inflates a detail row,
        // and any other value inflates the note row.
        if (i == 1) {
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_doctor_detail_row, viewGroup, false);
            return new RowDoctorDetailViewHolder(view);
        } else {
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_doctor_note_action, viewGroup, false);
            return new RowDoctorDetailNoteActionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        try {
            if (getItemViewType(i) == 1) {
                RowDoctorDetailViewHolder row = (RowDoctorDetailViewHolder) viewHolder;
                // Positions 0 to 3 show the mobile, birthday, getDegree and getCollaborateHistory
                // values under their matching string resources. Position 4 never reaches this
                // switch because it is type 2.
                switch (i) {
                    case 0:
                        row.titleRow.setText(mContext.getResources().getString(R.string.text_up_mobile));
                        row.descRow.setText(dUserResponse.getMobile());
                        break;
                    case 1:
                        row.titleRow.setText(mContext.getResources().getString(R.string.text_up_birthday));
                        row.descRow.setText(dUserResponse.getBirthday());
                        break;
                    case 2:
                        row.titleRow.setText(mContext.getResources().getString(R.string.title_up_chuyennganh));
                        row.descRow.setText(dUserResponse.getDegree());
                        break;
                    case 3:
                        row.titleRow.setText(mContext.getResources().getString(R.string.title_up_congtac));
                        row.descRow.setText(dUserResponse.getCollaborateHistory());
                        break;
                }
            } else {
                RowDoctorDetailNoteActionViewHolder note = (RowDoctorDetailNoteActionViewHolder) viewHolder;
                // A null or empty comment hides the note text but keeps the buttons. Otherwise the
                // comment is parsed as HTML in legacy mode under a bold 'Ghi chú' heading, so any
                // tags inside it are rendered.
                if (dUserResponse.getComments() != null && dUserResponse.getComments().length() != 0) {
                    note.tvNote.setVisibility(View.VISIBLE);
                    note.tvNote.setText(HtmlCompat.fromHtml("<b>Ghi chú</b><br/>" + dUserResponse.getComments(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else note.tvNote.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 4 is the last of the five rows counted by getItemCount, so the note and buttons
        // come after the four detail rows.
        if (position == 4) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return dUserResponse == null ? 0 : 5;
    }

    public void setdUserResponse(UserResponse dUserResponse) {
        this.dUserResponse = dUserResponse;
    }


    public interface MyDoctorDetailHandler {
        void onClick(final UserResponse userResponse, final int typeAction);
    }


}
