/*
 * Renders a flat list of ListCell items as three kinds of rows: section headers with a count,
 * measurement rows and a loading footer. setListCells replaces the list and refreshes it. Each
 * measurement row is tinted with the color and title of the pressure result whose id matches.
 * Those results are read once in the constructor. Rows alternate background colors, a row matching
 * the selected measurement gets a highlight instead, and taps on a measurement row pass its
 * ListCell to the click handler given at construction.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.CustormViews.ListCell;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.PressureResult;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter {

    /**
     * View type values returned by getItemViewType and matched in onCreateViewHolder to choose the
     * layout and holder.
     */
    public static final int CATEGORY_VIEW_TYPE = 0;
    public static final int RESULT_VIEW_TYPE = 1;
    public static final int FOOTER_VIEW_TYPE = 2;

    private Context mContext;

    // Member variable to handle item clicks
    private final MeasureResultAdapterOnClickHandler mClickHandler;

    /**
     * Pressure result definitions loaded in the constructor and searched by id on every
     * measurement bind.
     */
    private  List<PressureResult> lPressureResults;

    /**
     * Rows in display order; null is treated as an empty list by getItemCount and getListCells.
     */
    private List<ListCell> listCells;

    /**
     * Compared with each bound measurement to choose the highlight; setting it does not notify, so
     * the highlight only shows on rows bound afterwards.
     */
    private MeasurementResultStore measurementResultStoreSelect;

    public void setMeasurementResultStoreSelect(MeasurementResultStore measurementResultStoreSelect) {
        this.measurementResultStoreSelect = measurementResultStoreSelect;
    }

    final int sdk = Build.VERSION.SDK_INT;

    public ResultAdapter(Context context,
                         Activity activity,
                         MeasureResultAdapterOnClickHandler mClickHandler) {
        this.mClickHandler = mClickHandler;
        mContext = context;
        lPressureResults = Utils.getPressureResultByFile(context,activity);
    }

    public void setListCells(List<ListCell>_listCells) {
        this.listCells = _listCells;
        // Full refresh, because the new list may differ from the old one in length and in row
        // types.
        notifyDataSetChanged();
    }

    public List<ListCell> getListCells() {
        // A null list yields a fresh empty list, so changes made to that returned list do not
        // reach the adapter.
        return (this.listCells == null)?new ArrayList<>():this.listCells;
    }

    @Override
    public int getItemViewType(int position) {
        // Header cells become CATEGORY rows unless their count is -100, which makes them the
        // footer row; every other cell is a RESULT row.
        if(this.listCells.get(position).isSectionHeader()) {
            if(this.listCells.get(position).getNumberCount() == -100) {
                return FOOTER_VIEW_TYPE;
            }
            return  CATEGORY_VIEW_TYPE;
        }
        return RESULT_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == CATEGORY_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_result_recents_section, parent, false);
            return new CategoryViewHolder(view);
        }
        else if (viewType == RESULT_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_result_recents, parent, false);
            return new MeasureResultViewHolder(view);
        }
        else if(viewType == FOOTER_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_footer_loading, parent, false);
            return new FooterViewHolder(view);
        }
        return  null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListCell  listCell = listCells.get(position);
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder)holder;
            // The footer's progress bar is made visible on every bind.
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }
        else if(holder instanceof  CategoryViewHolder) {
            CategoryViewHolder viewHolder = (CategoryViewHolder)holder;
            // Header text is the category followed by its count in parentheses, e.g. category "A"
            // with count 3 shows "A (3)".
            viewHolder.tvCategoryName.setText(listCell.getCategory() + " (" + listCell.getNumberCount()  + ")");
        }
        else if(holder instanceof  MeasureResultViewHolder) {
            MeasureResultViewHolder viewHolder = (MeasureResultViewHolder)holder;

            viewHolder.setupView(listCell.getmMeasurementResultStore(), position);
        }

    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base adapter, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return (this.listCells == null)?0:this.listCells.size();
    }

    public class MeasureResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final LinearLayout line, viewResult;
        public final TextView tvMeasureTime ,tvBPSystolic, tvBPDiastolic, tvPulseRate, tvNote;
        /**
         * Text colors as inflated, captured once so that a recycled row tinted by a pressure
         * result can be reset to them.
         */
        private final ColorStateList[] defaultTextColors;

        public MeasureResultViewHolder(View view) {
            super(view);
            line = view.findViewById(R.id.line);
            viewResult = view.findViewById(R.id.viewResult);
            tvMeasureTime = view.findViewById(R.id.tvMeasureTime);
            tvBPSystolic = view.findViewById(R.id.tvBPSystolic);
            tvBPDiastolic = view.findViewById(R.id.tvBPDiastolic);
            tvPulseRate = view.findViewById(R.id.tvPulseRate);
            tvNote = view.findViewById(R.id.tvNote);
            defaultTextColors = new ColorStateList[]{tvMeasureTime.getTextColors(), tvBPSystolic.getTextColors(),
                    tvBPDiastolic.getTextColors(), tvPulseRate.getTextColors(), tvNote.getTextColors()};
            // Only the result area takes clicks, not the whole item view.
            viewResult.setOnClickListener(this);

            // The separator is hidden once here and this adapter never shows it again.
            line.setVisibility(View.GONE);

        }

        private void setupView(MeasurementResultStore measurementResultStore,int pos) {
            // A null measurement leaves the recycled row showing its previous content.
            if(measurementResultStore != null) {
                try {
                    // Striping by adapter position: positions 0, 2 and 4 are white, and 1, 3 and 5
                    // use diary_row_le.
                    if (pos % 2 == 0) {
                        viewResult.setBackgroundColor(Color.WHITE);
                    }
                    else {
                        viewResult.setBackgroundColor(mContext.getResources().getColor(R.color.diary_row_le));
                    }

                    // Without a matching result of positive id, the text colors keep the layout
                    // defaults and the note stays empty.
                    tvMeasureTime.setTextColor(defaultTextColors[0]);
                    tvBPSystolic.setTextColor(defaultTextColors[1]);
                    tvBPDiastolic.setTextColor(defaultTextColors[2]);
                    tvPulseRate.setTextColor(defaultTextColors[3]);
                    tvNote.setTextColor(defaultTextColors[4]);
                    int vlColor = 0;
                    String resultName = "";
                    // Finds the pressure result for the stored id; no match, or a match whose own
                    // id is not positive, keeps the default colors and an empty note.
                    PressureResult pressureResult = Utils.getPressureResultById(lPressureResults, measurementResultStore.getPressureResultId());
                    if(pressureResult != null && pressureResult.getPressureResultId() > 0) {
                        // A display color string that Color.parseColor cannot read throws into the
                        // catch below, so the texts that follow are not set in that bind.
                        vlColor = Color.parseColor(pressureResult.getDisplayColor());
                        resultName = pressureResult.getPressureResultTitle();
                        tvMeasureTime.setTextColor(vlColor);
                        tvBPSystolic.setTextColor(vlColor);
                        tvBPDiastolic.setTextColor(vlColor);
                        tvPulseRate.setTextColor(vlColor);
                        tvNote.setTextColor(vlColor);
                    }

                    // set time and measured values
                    String timeMeasure = DateTimeUtility.convertDateTimeFormat(measurementResultStore.getMeasureTime(),"dd/MM/yyyy HH:mm:ss","HH:mm:ss");
                    tvMeasureTime.setText(timeMeasure);
                    // Concatenating with "" turns each numeric reading into text.
                    tvBPSystolic.setText( "" + measurementResultStore.getBPSystolic());
                    tvBPDiastolic.setText( "" + measurementResultStore.getBPDiastolic());
                    tvPulseRate.setText( "" + measurementResultStore.getPulseRate());
                    tvNote.setText(resultName);

                    // Rows match when both share the same positive measurement id, or else when
                    // the measure time and all three readings are equal, so rows whose id is 0 can
                    // still match on their values.
                    if(measurementResultStoreSelect != null &&
                            (
                            (measurementResultStoreSelect.getMeasurementResultId() > 0 && measurementResultStore.getMeasurementResultId() == measurementResultStoreSelect.getMeasurementResultId())
                                    ||
                                    (
                                            TextUtils.equals(measurementResultStoreSelect.getMeasureTime(), measurementResultStore.getMeasureTime()) &&
                                                    measurementResultStoreSelect.getBPSystolic() == measurementResultStore.getBPSystolic()&&
                                                    measurementResultStoreSelect.getBPDiastolic() == measurementResultStore.getBPDiastolic()&&
                                                    measurementResultStoreSelect.getPulseRate() == measurementResultStore.getPulseRate()
                                    )
                            )
                    ) {
                        // Set after the striping, so the highlight replaces the alternating
                        // background.
                        viewResult.setBackgroundColor(mContext.getResources().getColor(R.color.diary_row_selected));
                    }

                } catch (Exception ex) {
                    // A failure while binding is printed, and the row keeps whatever was set
                    // before the error.
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // The position is NO_POSITION while the item is being removed or before layout catches
            // up; returning here avoids indexing the list with it.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ListCell  listCell = listCells.get(adapterPosition);
            // Hands the whole ListCell, not just its measurement, to the handler.
            mClickHandler.onClick(listCell);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;

        public FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvCategoryName;

        public CategoryViewHolder(View view) {
            super(view);
            tvCategoryName = (TextView) view.findViewById(R.id.tvCategoryName);
        }
    }

    /**
     * Callback for taps on measurement rows; header and footer rows have no click listener.
     */
    public interface MeasureResultAdapterOnClickHandler {
        void onClick(ListCell listCell);
    }




}
