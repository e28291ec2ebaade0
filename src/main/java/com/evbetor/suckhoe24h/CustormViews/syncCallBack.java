/*
 * Listener that the sync classes call with a MessageEvent when their chain ends.
 */
package com.evbetor.suckhoe24h.CustormViews;

public interface syncCallBack {
    void syncComplete(Object rs);
}
