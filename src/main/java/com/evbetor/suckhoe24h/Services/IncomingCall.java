/*
 * Tracks whether the phone has a ringing or active call. The first broadcast registers one static
 * phone-state listener built on the application context, and that listener sets inCalling true on
 * ringing or off-hook and false on idle. CommonStringee reads inCalling to reject incoming
 * Stringee calls while a phone call is under way.
 */
package com.evbetor.suckhoe24h.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingCall extends BroadcastReceiver {

    public static boolean inCalling = false;
    /**
     * Static, so later broadcasts in the same process find it set and do not register a second
     * listener.
     */
    private static MyPhoneStateListener phoneListener;
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            TelephonyManager tmgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneListener == null) {
                // Built on the application context rather than the broadcast's context.
                phoneListener = new MyPhoneStateListener(context.getApplicationContext());
                // The first broadcast registers a single listener, which keeps receiving
                // call-state changes after onReceive returns.
                tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Log.e("Phone Receive Error", " " + e);
        }
    }
    private class MyPhoneStateListener extends PhoneStateListener {
        Context pcontext;

        public MyPhoneStateListener(Context context) {
            super();
            pcontext = context;
        }

        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("MyPhoneListener", state + "   incoming no:" + incomingNumber);

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("DEBUG", "IDLE");
                    inCalling = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d("DEBUG", "OFFHOOK");
                    inCalling = true;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    inCalling = true;
                    Log.d("DEBUG", "RINGING");

                    break;

                // Any other state leaves inCalling unchanged.
                default:

                    break;
            }
        }
    }
}
