// Stand-in for the Stringee SDK call (the SDK is not served by any registry): a call between two
// connected StringeeClients of this process; both ends' listeners hear its states; there is no media.
package com.stringee.call;

import com.stringee.StringeeClient;

import java.util.concurrent.atomic.AtomicInteger;

public class StringeeCall {
    /** CALLING, then RINGING at both ends, ANSWERED; BUSY when rejected or the callee is away; ENDED on hang-up. */
    public enum SignalingState { CALLING, RINGING, ANSWERED, BUSY, ENDED }

    public interface StringeeCallListener {
        void onSignalingStateChange(StringeeCall call, SignalingState state, String reason);
    }

    private static final AtomicInteger sLastCallId = new AtomicInteger();

    private final StringeeClient mClient;
    private final String mFrom;
    private final String mTo;
    private String mCallId = "";
    private StringeeCall mPeer;
    private boolean mIncoming = false;
    private StringeeCallListener mListener;
    private SignalingState mState;

    public StringeeCall(StringeeClient client, String from, String to) {
        mClient = client;
        mFrom = from;
        mTo = to;
    }

    public void setCallListener(StringeeCallListener listener) {
        mListener = listener;
    }

    public String getCallId() {
        return mCallId;
    }

    public String getFrom() {
        return mFrom;
    }

    /** The current state's name, "" before makeCall. */
    public String getCallStatus() {
        return mState == null ? "" : mState.name();
    }

    /** Calls the user "to": rings at that user's connected client, else ends BUSY. */
    public void makeCall() {
        if (mState != null) return;
        mCallId = "call-" + sLastCallId.incrementAndGet();
        change(SignalingState.CALLING, "");
        final StringeeClient callee = StringeeClient.getConnectedClient(mTo);
        if (!mClient.isConnected() || callee == null || callee == mClient || callee.getConnectionListener() == null) {
            change(SignalingState.BUSY, "Callee not reachable");
            return;
        }
        final StringeeCall incoming = new StringeeCall(callee, mFrom, mTo);
        incoming.mCallId = mCallId;
        incoming.mPeer = this;
        incoming.mIncoming = true;
        mPeer = incoming;
        StringeeClient.post(new Runnable() {
            @Override
            public void run() {
                callee.getConnectionListener().onIncomingCall(incoming);
            }
        });
        change(SignalingState.RINGING, "");
    }

    /** Callee's end only. */
    public void answer() {
        if (mState == SignalingState.RINGING && mIncoming) change(SignalingState.ANSWERED, "");
    }

    /** Callee's end only: the caller hears BUSY. */
    public void reject() {
        if (mState == SignalingState.RINGING && mIncoming) change(SignalingState.BUSY, "Rejected");
    }

    public void hangup() {
        if (mState != null && mState != SignalingState.BUSY && mState != SignalingState.ENDED) {
            change(SignalingState.ENDED, "Hang up");
        }
    }

    /** Sets the state at both ends and tells each end's listener, on the main thread. */
    private void change(final SignalingState state, final String reason) {
        for (final StringeeCall end : new StringeeCall[]{this, mPeer}) {
            if (end == null) continue;
            end.mState = state;
            StringeeClient.post(new Runnable() {
                @Override
                public void run() {
                    if (end.mListener != null) end.mListener.onSignalingStateChange(end, state, reason);
                }
            });
        }
    }
}
