// Stand-in for the Stringee SDK's connection listener (the SDK is not served by any registry).
package com.stringee.listener;

import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall;
import com.stringee.exception.StringeeError;

import org.json.JSONObject;

public interface StringeeConnectionListener {
    void onConnectionConnected(StringeeClient client, boolean isReconnecting);

    void onConnectionDisconnected(StringeeClient client, boolean isReconnecting);

    void onIncomingCall(StringeeCall call);

    void onConnectionError(StringeeClient client, StringeeError error);

    void onRequestNewToken(StringeeClient client);

    void onCustomMessage(String from, JSONObject message);

    void onTopicMessage(String from, JSONObject message);
}
