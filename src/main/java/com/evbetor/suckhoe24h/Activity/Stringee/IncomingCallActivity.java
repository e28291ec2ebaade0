/*
 * Shows an incoming voice call stored earlier in CommonStringee.mStringeeCallMap under the id
 * passed as "call_id". onCreate takes the call from the map, sets CommonStringee.isInCall and
 * makes this screen the call's listener. Signaling changes then update the status line and swap
 * the buttons on the UI thread. onDestroy hangs up, removes the call from the shared map and
 * clears isInCall, so every way out of the screen ends the call.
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
 * Incoming Stringee voice call ("call_id", kept in CommonStringee.mStringeeCallMap): answer or
 * reject; the call is hung up when the screen closes.
 */
public class IncomingCallActivity extends AppCompatActivity implements StringeeCall.StringeeCallListener, View.OnClickListener {
    private StringeeCall mStringeeCall;
    private TextView tvStatus;
    private View btnAnswer, btnReject, btnEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        mStringeeCall = CommonStringee.mStringeeCallMap.get(getIntent().getStringExtra("call_id"));
        // With a missing or unknown id the screen closes before isInCall is set; mStringeeCall
        // stays null, so onDestroy skips its cleanup.
        if (mStringeeCall == null) {
            finish();
            return;
        }
        CommonStringee.isInCall = true;
        mStringeeCall.setCallListener(this);
        ((TextView) findViewById(R.id.tvName)).setText(mStringeeCall.getFrom());
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        btnAnswer = findViewById(R.id.btnAnswer);
        btnReject = findViewById(R.id.btnReject);
        btnEnd = findViewById(R.id.btnEnd);
        btnAnswer.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAnswer:
                // Answering keeps the screen open; the button swap waits for the ANSWERED state in
                // onSignalingStateChange.
                mStringeeCall.answer();
                break;
            case R.id.btnReject:
                mStringeeCall.reject();
                finish();
                break;
            // End only closes the screen; the hangup itself happens in onDestroy.
            case R.id.btnEnd:
                finish();
                break;
        }
    }

    @Override
    public void onSignalingStateChange(StringeeCall call, final StringeeCall.SignalingState state, String reason) {
        // Views may be changed only on the UI thread, so the update is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(OutgoingCallActivity.getStatusText(state));
                if (state == StringeeCall.SignalingState.ANSWERED) {
                    btnAnswer.setVisibility(View.GONE);
                    btnReject.setVisibility(View.GONE);
                    btnEnd.setVisibility(View.VISIBLE);
                } else if (state == StringeeCall.SignalingState.BUSY || state == StringeeCall.SignalingState.ENDED) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mStringeeCall != null) {
            mStringeeCall.hangup();
            CommonStringee.mStringeeCallMap.remove(mStringeeCall.getCallId());
            CommonStringee.isInCall = false;
        }
        super.onDestroy();
    }
}
