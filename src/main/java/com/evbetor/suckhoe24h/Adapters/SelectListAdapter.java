/*
 * Single-choice list of Sector rows in which the row whose sector id equals selectedId shows a
 * check icon. A tap hands that row's Sector to the SelectListDelegate. The adapter itself never
 * changes selectedId, so the caller must call setSelectedId and refresh the list for the check to
 * move. None of the setters notify the list of a change.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Sector;

import java.util.List;

public class SelectListAdapter  extends RecyclerView.Adapter  {

    private List<Sector> lSectors;
    private Context mContext;

    public List<Sector> getlSectors() {
        return lSectors;
    }

    public void setlSectors(List<Sector> lSectors) {
        this.lSectors = lSectors;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Holds a sector id, not a list position, and is compared with each row's getSectorId.
     */
    private int selectedId;
    private SelectListDelegate delegate;

    public interface SelectListDelegate {
        public void onSelectItem(Sector sector);
    }

    public SelectListAdapter(List<Sector> lSectors, Context mContext, int selectedId, SelectListDelegate _delegate) {
        this.lSectors = lSectors;
        this.mContext = mContext;
        this.selectedId = selectedId;
        this.delegate = _delegate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_list, parent, false);
        return new SelectListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            Sector sector = this.lSectors.get(position);
            final SelectListItemHolder itemHolder = (SelectListItemHolder) holder;
            if (sector.getSectorId() == this.selectedId) {
                itemHolder.ivIconCheck.setVisibility(View.VISIBLE);
                // The check drawable is assigned again on every bind of the selected row.
                itemHolder.ivIconCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle));
            } else {
                // INVISIBLE rather than GONE keeps the icon's layout space on unselected rows.
                itemHolder.ivIconCheck.setVisibility(View.INVISIBLE);
            }
            itemHolder.tvTitle.setText(sector.getSectorName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return this.lSectors == null ? 0 : this.lSectors.size();
    }

    public class SelectListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final TextView tvTitle;
        public final ImageView ivIconCheck;
        public  final Context context;

        public SelectListItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ivIconCheck = (ImageView) itemView.findViewById(R.id.ivIconCheck);
            // The whole row takes clicks.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // Passes the sector found at the tapped position in lSectors at the moment of the tap.
            delegate.onSelectItem(lSectors.get(adapterPosition));
        }
    }

}
