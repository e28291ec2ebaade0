/*
 * Sends one message to the error log under the Stringee tag and to a short toast; an Exception
 * from either step is printed rather than passed to the caller.
 */
package com.evbetor.suckhoe24lib.utils.stringee;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class StringeeUtils {
    /**
     * Logs the message and shows it to the user.
     */
    public static void reportMessage(Context context, String message) {
        try {
            Log.e("Stringee", message);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
