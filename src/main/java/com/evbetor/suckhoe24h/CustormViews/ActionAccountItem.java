package com.evbetor.suckhoe24h.CustormViews;

import android.content.Intent;

/**
 * One row of the account tab: an icon (drawable resource id), a title and the screen it opens.
 */
public class ActionAccountItem {
    private int mImageName;
    private String mTitle;
    private Intent mIntent;

    public ActionAccountItem(int imageName, String title, Intent intent) {
        mImageName = imageName;
        mTitle = title;
        mIntent = intent;
    }

    public int getImageName() {
        return mImageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
