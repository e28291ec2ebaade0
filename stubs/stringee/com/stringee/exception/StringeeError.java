// Stand-in for the Stringee SDK's error (the SDK is not served by any registry).
package com.stringee.exception;

public class StringeeError {
    private final String mMessage;

    public StringeeError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
