/*
 * RecyclerView adapter for the holter list: each row shows the measurement interval in minutes and
 * the start-to-finish window, reformatted for display. The owner hands in the list through
 * setlHolters, and row taps go from the view holder to the OnClickHandler given at construction,
 * together with the Holter at that row's position.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import java.util.List;

/**
 * Holter list rows (interval and time window); a tap reports the holter.
 */
public class HolterAdapter extends RecyclerView.Adapter<HolterAdapter.HolterViewHolder> {
    private final OnClickHandler mClickHandler;
    private List<Holter> lHolters;

    public HolterAdapter(OnClickHandler clickHandler) {
        mClickHandler = clickHandler;
    }

    /**
     * The list is kept by reference, and nothing is notified here, so the caller must refresh the
     * RecyclerView after setting it.
     */
    public void setlHolters(List<Holter> holters) {
        lHolters = holters;
    }

    public class HolterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView tvHolterInterval, tvHolterTime;

        public HolterViewHolder(View view) {
            super(view);
            tvHolterInterval = (TextView) view.findViewById(R.id.tvHolterInterval);
            tvHolterTime = (TextView) view.findViewById(R.id.tvHolterTime);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // While a row is being removed, getAdapterPosition returns -1; get(-1) then
                // throws, and the catch drops the tap.
                mClickHandler.onClick(lHolters.get(getAdapterPosition()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public HolterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holter, parent, false);
        return new HolterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HolterViewHolder holder, int position) {
        try {
            Holter holter = lHolters.get(position);
            // For example, an interval of 15 is shown as "Chu kỳ đo: 15 phút".
            holder.tvHolterInterval.setText("Chu kỳ đo: " + holter.getHolterInterval() + " phút");
            // Stored times carry seconds and put the date first; the display drops the seconds and
            // puts the hour and minute first, so a time of 08:30:00 appears as 08:30 ahead of its
            // date.
            holder.tvHolterTime.setText("Từ " + DateTimeUtility.convertDateTimeFormat(holter.getStartDateTime(), "dd/MM/yyyy HH:mm:ss", "HH:mm, dd/MM/yyyy")
                    + " đến " + DateTimeUtility.convertDateTimeFormat(holter.getFinishDateTime(), "dd/MM/yyyy HH:mm:ss", "HH:mm, dd/MM/yyyy"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Before setlHolters is called the list is null, which gives an empty list instead of a
        // crash.
        return lHolters == null ? 0 : lHolters.size();
    }

    public interface OnClickHandler {
        void onClick(Holter holter);
    }
}
