/*
 * Spinner adapter that shows each Sector's name in a plain one-line text view, with a fixed text
 * size and black text. The list is kept by reference and must not be null, since getCount reads
 * its size directly. Because getDropDownView is not overridden, BaseAdapter routes the dropdown
 * rows through the same getView.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Sector;

import java.util.List;

public class SectorSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private final List<Sector> lObjDatas;

    public SectorSpinnerAdapter(List<Sector> data) {
        lObjDatas = data;
    }

    @Override
    public int getCount() {
        return lObjDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return lObjDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TextView txt;

        // A recycled view is assumed to be the TextView inflated in the branch below.
        if (view != null) {
            txt = (TextView) view;
        } else {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            txt = (TextView) inflater.inflate( android.R.layout.simple_dropdown_item_1line, viewGroup, false);
        }

        // getDimension already returns pixels, so the PX unit keeps the size from being scaled
        // twice.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewGroup.getContext().getResources().getDimension(R.dimen.textSizeSpinnerSector));
        txt.setTextColor(Color.BLACK);
        Sector sector = (Sector) lObjDatas.get(i);
        txt.setText(sector.getSectorName());

        return txt;
    }
}
