/*
 * Shows RemiderDetail entries as rows, each with its notify date and a status label picked from
 * the status id. The list is held by reference, and setlRemiderDetails swaps it without notifying,
 * so the caller must trigger a refresh. Each row hides its separator line when it is the last
 * item.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.RemiderDetail;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import java.util.List;

public class RemiderWorkAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<RemiderDetail> lRemiderDetails;
    private Context mContext;

    public void setlRemiderDetails(List<RemiderDetail> lRemiderDetails) {
        this.lRemiderDetails = lRemiderDetails;
    }

    public RemiderWorkAdapter(Context context, List<RemiderDetail> lRemiderDetails) {
        this.mContext = context;
        this.lRemiderDetails = lRemiderDetails;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_remider_work, parent, false);
        return new RemiderWorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as a failed cast or an index outside the list, is
        // printed and the row keeps its previous content.
        try {
            RemiderWorkViewHolder viewHolder = (RemiderWorkViewHolder) holder;
            viewHolder.setupView(lRemiderDetails.get(position), position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lRemiderDetails == null ? 0 : lRemiderDetails.size();
    }

    public class RemiderWorkViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvTime, tvStatus;
        public final LinearLayout line;

        public RemiderWorkViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            line = itemView.findViewById(R.id.line);

        }

        public void setupView(RemiderDetail remiderDetail, int pos) {
            // The status id selects one of four fixed labels below; ids outside 1 to 4 set no
            // text.
            int rdStatusId = remiderDetail.getRemiderDetailStatusId();

            // Reformats the notify time from day, month, year and clock time to day, month and
            // year only.
            tvTime.setText(
                    DateTimeUtility.convertDateTimeFormat(remiderDetail.getNotifyTime(), "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy")
            );

            switch (rdStatusId) {
                case 1:
                    tvStatus.setText("Chưa thực hiện");
                    break;

                case 2:
                    tvStatus.setText("Đã thực hiện");
                    break;

                case 3:
                    tvStatus.setText("Đã nhắc lại");
                    break;

                case 4:
                    tvStatus.setText("Đã thực hiện sau khi được nhắc");
                    break;
            }

            // Alignment and typeface are set to the same constants on every bind, so a recycled
            // row looks the same whichever item it showed before.
            tvTime.setGravity(Gravity.LEFT);
            tvStatus.setGravity(Gravity.LEFT);
            tvTime.setTypeface(Typeface.DEFAULT);
            tvStatus.setTypeface(Typeface.DEFAULT);
            // config visible line
            line.setVisibility( pos == getItemCount() - 1 ? View.GONE : View.VISIBLE  );

        }
    }
}
