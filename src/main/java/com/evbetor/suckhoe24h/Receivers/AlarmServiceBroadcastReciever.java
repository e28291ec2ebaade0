/*
 * Receives a broadcast and only stores the delivered Context in a public field; it posts nothing
 * and schedules nothing.
 */
package com.evbetor.suckhoe24h.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

    public Context context;
    public String TAG = "AlarmServiceBroadcastReciever";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
    }
}
