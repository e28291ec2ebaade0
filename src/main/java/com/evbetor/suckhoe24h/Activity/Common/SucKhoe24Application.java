/*
 * Holds process-wide static state: the application context, pressure results and sectors loaded
 * through Utils at startup, and foreground/background flags kept current by observing the process
 * lifecycle. syncData runs the same chain as the splash screen, starting with the holter sync:
 * codes 2000–2003 trigger the measurement-result sync and 2005 triggers the reminder sync. It uses
 * fresh sync objects and one anonymous callback, and forwards only the final 2004 event to the
 * caller.
 */
package com.evbetor.suckhoe24h.Activity.Common;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.CustormViews.syncCallBack;
import com.evbetor.suckhoe24h.CustormViews.syncHolter;
import com.evbetor.suckhoe24h.CustormViews.syncMeasurementResult;
import com.evbetor.suckhoe24h.CustormViews.syncReminder;
import com.evbetor.suckhoe24lib.objects.apiobjects.PressureResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.Sector;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SucKhoe24Application extends Application implements LifecycleObserver {
    /**
     * Set in onCreate; static readers such as syncData and getPressureResults need onCreate to
     * have run first.
     */
    public static Context context;

    private IntentFilter intentFilter;
    private String body = "";
    private String message = "";

    public static boolean isFirst=true;

    /**
     * Both flags start false and are flipped together by the lifecycle handlers below.
     * ProcessLifecycleOwner reports ON_START for the first started activity, and ON_STOP shortly
     * after the last one stops.
     */
    public static boolean inBackground = false;
    public static boolean inForeground = false;

    public static List<Sector> lSectors = new ArrayList<>();

    public static synchronized Context getContext(){
        return context;
    }

    public static List<PressureResult> lPressureResults = new ArrayList<>();

    /**
     * A null or empty list is reloaded from file on each call, so a source that yields no results
     * is re-read every time.
     */
    public static synchronized List<PressureResult> getPressureResults() {
        if(lPressureResults == null || lPressureResults.size() == 0 ) {
            lPressureResults = Utils.getPressureResultByFile(context, Utils.getActivity(context));
        }
        return lPressureResults;
    }

    public static synchronized List<Sector> getSectors(){return lSectors;}

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the two loads below, which receive this context.
        context = getApplicationContext();
        lPressureResults = Utils.getPressureResultByFile(context, Utils.getActivity(context));
        lSectors = Utils.getSectors(context);

        // LifecycleObserver
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        inBackground = true;
        inForeground = false;
        Log.e("App", "onAppBackgrounded");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // App in foreground
        inForeground = true;
        inBackground = false;
        Log.e("App", "onAppForegrounded");
    }

    /**
     * Each call builds new sync objects, so overlapping calls run independent chains. A null
     * _callBack means completion is not reported to anyone.
     */
    public static void syncData(syncCallBack _callBack) {
        try {
            Log.e("APP syncData","syncData");
            final syncHolter mSyncHolter = new syncHolter();
            final syncMeasurementResult mSyncMeasurementResult = new syncMeasurementResult();
            final syncReminder mSyncReminder = new syncReminder();

            // One callback is shared by all three sync objects, so it advances the chain by
            // request code alone, whichever object reported.
            syncCallBack mSyncCallBack = new syncCallBack() {
                @Override
                public void syncComplete(Object data) {
                    try {
                        if (data instanceof MessageEvent) {
                            MessageEvent dataComplete = (MessageEvent) data;
                            switch (dataComplete.getRequestCode()) {
                                // earlier sync steps done: sync measurement results next
                                case 2000:
                                case 2001:
                                case 2002:
                                case 2003:

                                    mSyncMeasurementResult.doSomething(SucKhoe24Application.context);

                                    break;
                                // whole sync chain finished
                                case 2004:
                                    if (_callBack != null) {
                                        Log.e("APP syncData","_callBack");
                                        // The caller receives the 2004 MessageEvent itself, not a
                                        // copy.
                                        _callBack.syncComplete(dataComplete);
                                    }
                                    break;
                                case 2005:
                                    mSyncReminder.doSomething(SucKhoe24Application.context);
                                    break;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mSyncHolter.registerCallback((syncCallBack) mSyncCallBack);
            mSyncMeasurementResult.registerCallback((syncCallBack) mSyncCallBack);
            mSyncReminder.registerCallback((syncCallBack) mSyncCallBack);
            // Only the holter step is started directly. The later steps run from the callback
            // above as codes arrive.
            mSyncHolter.doSomething(SucKhoe24Application.context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
