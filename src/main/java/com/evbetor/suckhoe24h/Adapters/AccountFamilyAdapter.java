/*
 * Shows the family accounts as a list. Each row has an initial, a full name, a phone number and a
 * trailing button that is hidden, shows a disabled tick, or offers removal. The login account and
 * the focused account are read once from Utils in the constructor. They are compared by user id
 * both when a row is bound and when its clicks are handled, so the same rules decide what is drawn
 * and what is reported. The list arrives through setlUserResponses. Taps go out through
 * AccountFamilyHandler: a row tap reports a switch to that account, and the button reports a
 * removal.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.List;

public class AccountFamilyAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final AccountFamilyHandler mAccountHandler;
    private List<UserResponse> lUserResponses;
    /**
     * Account that is currently focused. Its row shows the tick, and neither a row tap nor the
     * button reports it. It is read once at construction, so a later focus change is not seen by
     * this adapter.
     */
    private UserResponse fUserResponse;
    /**
     * Account that is logged in. Its row hides the button, and it is never reported for removal.
     */
    private UserResponse loginUserResponse;

    public class RowAccountFamilyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView tvFirstCharFullname;
        public final TextView tvFullname;
        public final TextView tvMobile;
        private final LinearLayout viewAccount;
        private final ImageButton btnRemove;
        private int type = 1;
        public RowAccountFamilyViewHolder(View view) {
            super(view);
            viewAccount = (LinearLayout) view.findViewById(R.id.viewAccount);
            tvFirstCharFullname = (TextView) view.findViewById(R.id.tvFirstCharFullname);
            tvFullname = (TextView) view.findViewById(R.id.tvFullname);
            tvMobile = (TextView) view.findViewById(R.id.tvMobile);
            btnRemove = (ImageButton) view.findViewById(R.id.btnRemove);

            viewAccount.setOnClickListener(this);
            btnRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or is
                // not yet laid out. get(-1) then throws, and the catch below drops the tap.
                int pos = getAdapterPosition();
                UserResponse cUserResponse = lUserResponses.get(pos);

                switch (view.getId()) {
                    case R.id.viewAccount:
                        // Tapping the account that is already focused reports nothing, so only a
                        // switch to a different account reaches the handler.
                        if(cUserResponse.getUserId() != fUserResponse.getUserId())
                            mAccountHandler.onClick(cUserResponse);
                        break;
                    case R.id.btnRemove:
                        // Repeats the binding rules here: the button must be visible, and the row
                        // must be neither the focused nor the logged-in account. A disabled tick
                        // row or a hidden button therefore never reports a removal.
                        if(view.getVisibility() == View.VISIBLE && cUserResponse.getUserId() != fUserResponse.getUserId() && cUserResponse.getUserId() != loginUserResponse.getUserId())
                            mAccountHandler.onRemove(cUserResponse);
                        break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public AccountFamilyAdapter(Context context,final AccountFamilyHandler accountHandler) {
        this.mContext = context;
        this.mAccountHandler = accountHandler;
        this.loginUserResponse = Utils.getAccountLogin(context);
        this.fUserResponse = Utils.getAccountFocus(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_account_family, viewGroup, false);
        return new RowAccountFamilyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            UserResponse userResponse = lUserResponses.get(position);

            RowAccountFamilyViewHolder rowAccount = (RowAccountFamilyViewHolder) viewHolder;
            // Placeholders shown when the entry is null or lacks a name or phone. An empty name
            // keeps both the placeholder name and the '#' initial.
            String strFullname = "Người dùng mới";
            String strFirstFullname = "#";
            String strMobile = "SĐT:";
            if(userResponse != null) {
                if (userResponse.getFullname() != null && userResponse.getFullname().length() > 0) {
                    strFullname = userResponse.getFullname();

                    strFirstFullname = Utils.getFirstCharFullnam(strFullname);
                }
                if (userResponse.getMobile() != null) {
                    strMobile = "SĐT: " + userResponse.getMobile();
                }
            }
            rowAccount.tvFirstCharFullname.setText(strFirstFullname);
            rowAccount.tvFullname.setText(strFullname);
            rowAccount.tvMobile.setText(strMobile);

            // Recycled holders keep the previous row's button state, so each branch sets
            // visibility and the later two also set enabled and the icon. A null entry or the
            // logged-in account hides the button. This check runs first, so if the logged-in
            // account is also the focused one, its row shows no tick.
            if (userResponse == null || userResponse.getUserId() == loginUserResponse.getUserId()) {
                rowAccount.btnRemove.setVisibility(View.GONE);
            } else if (userResponse.getUserId() == fUserResponse.getUserId()) {
                rowAccount.btnRemove.setVisibility(View.VISIBLE);
                rowAccount.btnRemove.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_account_tick));
                rowAccount.btnRemove.setEnabled(false);
            } else {
                rowAccount.btnRemove.setEnabled(true);
                rowAccount.btnRemove.setVisibility(View.VISIBLE);
                rowAccount.btnRemove.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_remove_account));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lUserResponses == null ? 0 : lUserResponses.size();
    }

    /**
     * Only swaps the reference and does not notify RecyclerView, so the caller must trigger a
     * refresh for the rows to change.
     */
    public void setlUserResponses(List<UserResponse> userResponses){
        this.lUserResponses = userResponses;
    }

    public List<UserResponse> getlUserResponses(){
        return this.lUserResponses;
    }

    public interface AccountFamilyHandler {
        void onClick(UserResponse userResponse);
        void onRemove(UserResponse userResponse);
    }
}
