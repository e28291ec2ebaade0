/*
 * Places a voice call from the "from" id to the "to" id through the shared
 * CommonStringee.mStringeeClient and shows the callee's "name" with a status line. getStatusText,
 * which IncomingCallActivity also uses, turns each signaling state into the status text. A BUSY or
 * ENDED state, the End button or a failure to start the call each finish the screen, and onDestroy
 * then hangs up and clears CommonStringee.isInCall.
 */
package com.evbetor.suckhoe24h.Activity.Stringee;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Services.CommonStringee;
import com.stringee.call.StringeeCall;

/**
 * Voice call from this user ("from") to a doctor ("to", shown as "name") over the connected
 * Stringee client. The call is hung up when the screen closes.
 */
public class OutgoingCallActivity extends AppCompatActivity implements StringeeCall.StringeeCallListener {
    private StringeeCall mStringeeCall;
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing_call);
        ((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("name"));
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        findViewById(R.id.btnEnd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // isInCall is set before the call is built, so it is true even if building or dialing
            // throws; onDestroy resets it in every case.
            CommonStringee.isInCall = true;
            mStringeeCall = new StringeeCall(CommonStringee.mStringeeClient, getIntent().getStringExtra("from"), getIntent().getStringExtra("to"));
            mStringeeCall.setCallListener(this);
            mStringeeCall.makeCall();
        } catch (Exception ex) {
            ex.printStackTrace();
            // After a failed start, mStringeeCall may be null, which onDestroy checks before
            // hanging up.
            finish();
        }
    }

    @Override
    public void onSignalingStateChange(StringeeCall call, final StringeeCall.SignalingState state, String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(getStatusText(state));
                if (state == StringeeCall.SignalingState.BUSY || state == StringeeCall.SignalingState.ENDED) {
                    finish();
                }
            }
        });
    }

    /** The text shown for a call state, on both call screens. */
    static String getStatusText(StringeeCall.SignalingState state) {
        switch (state) {
            case CALLING:
                return "Đang gọi...";
            case RINGING:
                return "Đang đổ chuông...";
            case ANSWERED:
                return "Đang trong cuộc gọi";
            case BUSY:
                return "Máy bận";
            // Every state without its own case, ENDED included, shows the call-ended text.
            default:
                return "Cuộc gọi đã kết thúc";
        }
    }

    @Override
    protected void onDestroy() {
        // No map entry is removed here, because this screen never puts its call in
        // CommonStringee.mStringeeCallMap.
        if (mStringeeCall != null) mStringeeCall.hangup();
        CommonStringee.isInCall = false;
        super.onDestroy();
    }
}
