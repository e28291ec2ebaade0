// Stand-in for the Stringee SDK client (the SDK is not served by any registry): clients of one process
// reach each other through an in-memory switchboard; an access token "stringee:<userId>" names the user.
package com.stringee;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.listener.StringeeConnectionListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StringeeClient {
    private static final String TOKEN_PREFIX = "stringee:";
    private static final Map<String, StringeeClient> sConnected = new ConcurrentHashMap<>();

    private StringeeConnectionListener mListener;
    private String mUserId = "";
    private boolean mConnected = false;

    public StringeeClient(Context context) {
    }

    public void setConnectionListener(StringeeConnectionListener listener) {
        mListener = listener;
    }

    public StringeeConnectionListener getConnectionListener() {
        return mListener;
    }

    /**
     * Connects as the user the token names; the listener hears onConnectionConnected, or
     * onConnectionError for a token of another form.
     */
    public void connect(final String token) {
        post(new Runnable() {
            @Override
            public void run() {
                if (token != null && token.startsWith(TOKEN_PREFIX) && token.length() > TOKEN_PREFIX.length()) {
                    mUserId = token.substring(TOKEN_PREFIX.length());
                    mConnected = true;
                    sConnected.put(mUserId, StringeeClient.this);
                    if (mListener != null) mListener.onConnectionConnected(StringeeClient.this, false);
                } else if (mListener != null) {
                    mListener.onConnectionError(StringeeClient.this, new StringeeError("Invalid access token"));
                }
            }
        });
    }

    /** Ends the connection: calls to this user no longer ring here. */
    public void disconnect() {
        if (mConnected) {
            mConnected = false;
            sConnected.remove(mUserId, this);
            if (mListener != null) mListener.onConnectionDisconnected(this, false);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public String getUserId() {
        return mUserId;
    }

    /** Accepted while connected (no push is ever sent here); fails otherwise. */
    public void registerPushToken(final String token, final StatusListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    if (listener != null) listener.onError(new StringeeError("Not connected"));
                    return;
                }
                if (listener != null) listener.onSuccess();
            }
        });
    }

    /** The connected client of a user, or null: where a call to that user rings. */
    public static StringeeClient getConnectedClient(String userId) {
        return sConnected.get(userId);
    }

    /** Runs on the main thread, after the caller returns, as the SDK's callbacks do. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
