/*
 * Builds the account tab's menu: seven ActionAccountItem rows, each pairing a system icon and a
 * string with a ready-made Intent, shown through ActionAccountAdapter in a vertical RecyclerView.
 * The adapter reports taps back through onClick, which just starts the row's stored Intent. The
 * context captured in onAttach builds every Intent and the layout manager; the fragment lifecycle
 * runs onAttach before onCreateView, so it is set by then.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.Activity.Account.AccountFamilyActivity;
import com.evbetor.suckhoe24h.Activity.Account.AccountProfileActivity;
import com.evbetor.suckhoe24h.Activity.Account.ChangePassActivity;
import com.evbetor.suckhoe24h.Activity.Account.GuideAppActivity;
import com.evbetor.suckhoe24h.Activity.Account.Setting;
import com.evbetor.suckhoe24h.Activity.Doctor.DoctorPatientActivity;
import com.evbetor.suckhoe24h.Adapters.ActionAccountAdapter;
import com.evbetor.suckhoe24h.CustormViews.ActionAccountItem;
import com.evbetor.suckhoe24h.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Account tab of MainHomeActivity: one row for each account screen.
 */
public class AccountFragment extends Fragment implements ActionAccountAdapter.ActionAccountHandler {
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        try {
            // Items are added in on-screen order; because onClick has no per-row logic, a new
            // account screen needs only a new item here.
            List<ActionAccountItem> lItems = new ArrayList<>();
            lItems.add(new ActionAccountItem(android.R.drawable.ic_menu_myplaces, getString(R.string.nav_account_infor),
                    new Intent(mContext, AccountProfileActivity.class)));
            // The family screen gets From set to "Account" as its caller tag.
            lItems.add(new ActionAccountItem(android.R.drawable.ic_menu_agenda, getString(R.string.title_view_account_family),
                    new Intent(mContext, AccountFamilyActivity.class).putExtra("From", "Account")));
            lItems.add(new ActionAccountItem(android.R.drawable.ic_menu_call, getString(R.string.nav_account_doctor),
                    new Intent(mContext, DoctorPatientActivity.class)));
            lItems.add(new ActionAccountItem(android.R.drawable.ic_lock_lock, getString(R.string.nav_account_change_pass),
                    new Intent(mContext, ChangePassActivity.class)));
            lItems.add(new ActionAccountItem(android.R.drawable.ic_menu_preferences, getString(R.string.txt_caidat),
                    new Intent(mContext, Setting.class)));
            // The guide and the terms share GuideAppActivity and are told apart by TypeView 1 or
            // 2, the same values MainActivity sends; unlike MainActivity, no From extra is added.
            lItems.add(new ActionAccountItem(android.R.drawable.ic_menu_help, getString(R.string.nav_account_guide),
                    new Intent(mContext, GuideAppActivity.class).putExtra("TypeView", 1)));
            lItems.add(new ActionAccountItem(android.R.drawable.ic_menu_info_details, getString(R.string.nav_account_termofuse),
                    new Intent(mContext, GuideAppActivity.class).putExtra("TypeView", 2)));

            RecyclerView rvActionAccount = (RecyclerView) view.findViewById(R.id.rvActionAccount);
            rvActionAccount.setLayoutManager(new LinearLayoutManager(mContext));
            rvActionAccount.setAdapter(new ActionAccountAdapter(mContext, this, lItems));
        } catch (Exception ex) {
            // If building the list throws, the error is printed and the tab is shown without its
            // rows.
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(ActionAccountItem actionAccountItem) {
        // Each Intent was built once in onCreateView, so a row opens the same screen with the same
        // extras every time.
        startActivity(actionAccountItem.getIntent());
    }
}
