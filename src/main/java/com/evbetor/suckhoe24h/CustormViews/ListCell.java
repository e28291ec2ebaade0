/*
 * Wraps one stored measurement result as a list row with a category, a section-header flag and a
 * count, and orders rows by the result's measure time. The constructor starts every row as a
 * non-header, and setSectionHeader is the only way to change that. compareTo reads each cell's
 * time through measureDate and sorts the newest results first.
 */
package com.evbetor.suckhoe24h.CustormViews;

import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import java.util.Date;

public class ListCell implements Comparable<ListCell> {
    private MeasurementResultStore mMeasurementResultStore;
    private String Category;
    private boolean isSectionHeader;
    private int NumberCount;

    public ListCell(MeasurementResultStore p_MeasurementResultStore, String category, int mNumberCount){
        this.mMeasurementResultStore = p_MeasurementResultStore;
        this.Category = category;
        this.isSectionHeader = false;
        this.NumberCount = mNumberCount;
    }

    public MeasurementResultStore getmMeasurementResultStore() {
        return mMeasurementResultStore;
    }

    public void setmMeasurementResultStore(MeasurementResultStore mMeasurementResultStore) {
        this.mMeasurementResultStore = mMeasurementResultStore;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    public void setSectionHeader(boolean sectionHeader) {
        isSectionHeader = sectionHeader;
    }

    public int getNumberCount() {
        return NumberCount;
    }

    public void setNumberCount(int numberCount) {
        NumberCount = numberCount;
    }

    @Override
    public int compareTo(ListCell another) {
        // dateA comes from the other cell and dateB from this one, so the subtraction is other
        // minus this. If this cell was measured at 10:00 and the other at 11:00, rs is 3,600,000,
        // the sign is 1 and this cell sorts after the other.
        Date dateA = measureDate(another);
        Date dateB = measureDate(this);
        // A cell with no store, or whose time fails to parse, sorts before a dated cell; two
        // such cells compare equal.
        if(dateA == null || dateB == null) {
            return dateB == null ? (dateA == null ? 0 : -1) : 1;
        }
        long rs = (dateA.getTime() - dateB.getTime());
        // Newest first; use the sign only so large gaps don't overflow an int
        return Long.signum(rs);
    }

    /**
     * Returns null instead of throwing when the cell has no store or its time string fails the
     * dd/MM/yyyy HH:mm:ss pattern, and compareTo treats that cell as undated.
     */
    private static Date measureDate(ListCell cell) {
        MeasurementResultStore store = cell.getmMeasurementResultStore();
        if(store == null) {
            return null;
        }
        try {
            return DateTimeUtility.stringToDate(store.getMeasureTime(), "dd/MM/yyyy HH:mm:ss");
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
}
