package com.evbetor.suckhoe24h.Adapters;

/**
 * One row of the home list: a HomeAdapter view type, a title and the object the row shows.
 */
public class RowHomeItem {
    private int mType;
    private String mTitle;
    private Object mData;

    public RowHomeItem(int type, String title, Object data) {
        mType = type;
        mTitle = title;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public Object getData() {
        return mData;
    }
}
