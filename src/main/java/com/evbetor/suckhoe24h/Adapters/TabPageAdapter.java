/*
 * Pager adapter that turns a list of MenuItem entries into tabs. Each page's fragment is chosen by
 * the menu id, and its title comes from the menu title. As a FragmentStatePagerAdapter, it asks
 * getItem for a fragment when a page is needed, and it may save and destroy fragments for pages
 * that are off-screen.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evbetor.suckhoe24h.Fragments.Holter.HolterFragment;
import com.evbetor.suckhoe24h.Fragments.Result.ResultFragment;
import com.evbetor.suckhoe24lib.utils.MenuItem;

import java.util.List;

public class TabPageAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<MenuItem> lMenusViews;

    public TabPageAdapter(List<MenuItem> menuItems, Context context, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        lMenusViews = menuItems;
        mContext = context;
    }

    @Override
    public Fragment getItem(int i) {
        // Menu id 1 gives a ResultFragment and id 2 a HolterFragment; any other id, a null entry
        // or a failed lookup returns null.
        Fragment frag = null;
        try {
            if (lMenusViews != null && lMenusViews.size() > 0) {
                MenuItem menusView = lMenusViews.get(i);
                if(menusView != null) {
                    switch(menusView.getMenuId()){
                        case 1:
                            frag = new ResultFragment();
                            break;
                        case 2:
                            frag = new HolterFragment();
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return frag;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            MenuItem menusView = lMenusViews.get(position);
            return  menusView.getMenuTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the lookup throws, for example with a null list or a null entry; the
        // base implementation returns null.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return lMenusViews == null ? 0 : lMenusViews.size();
    }
}
