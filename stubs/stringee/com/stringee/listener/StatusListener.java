// Stand-in for the Stringee SDK's request callback (the SDK is not served by any registry).
package com.stringee.listener;

import com.stringee.exception.StringeeError;

public abstract class StatusListener {
    public abstract void onSuccess();

    public void onError(StringeeError error) {
    }
}
