/*
 * Lists account actions as rows with an icon and a title, and reports the tapped item to
 * ActionAccountHandler. The item list is given to the constructor and kept as given. Each row is
 * bound from the item at its position.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.CustormViews.ActionAccountItem;
import com.evbetor.suckhoe24h.R;

import java.util.List;

public class ActionAccountAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final ActionAccountHandler mClickHandler;
    /**
     * The adapter keeps the caller's list itself, and both the item count and binding read it
     * directly each time.
     */
    private List<ActionAccountItem> lActionAccountItems;

    public class RowActionAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView iconAction;
        public final TextView titleAction;
        public RowActionAccountViewHolder(View view) {
            super(view);
            iconAction = (ImageView) view.findViewById(R.id.iconAction);
            titleAction = (TextView) view.findViewById(R.id.titleAction);

            // The whole row view is the click target, not only the icon or the title.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // During layout changes the position is NO_POSITION (-1), which makes get throw.
                // The catch drops such a tap instead of reporting a wrong item.
                int pos = getAdapterPosition();

                mClickHandler.onClick(lActionAccountItems.get(pos));
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public ActionAccountAdapter(Context context, final ActionAccountHandler clickHandler, final List<ActionAccountItem> mActionAccountList) {
        this.mContext = context;
        this.mClickHandler = clickHandler;
        this.lActionAccountItems = mActionAccountList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_action_account, viewGroup, false);
        return new RowActionAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            ActionAccountItem actionAccountItem = lActionAccountItems.get(position);

            ((RowActionAccountViewHolder) viewHolder).iconAction.setImageDrawable(mContext.getResources().getDrawable(actionAccountItem.getImageName()));
            ((RowActionAccountViewHolder) viewHolder).titleAction.setText(actionAccountItem.getTitle());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lActionAccountItems == null ? 0 : lActionAccountItems.size();
    }


    public interface ActionAccountHandler {
        void onClick(ActionAccountItem actionAccountItem);
    }
}
