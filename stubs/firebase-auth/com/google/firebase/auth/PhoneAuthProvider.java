// Stand-in for Firebase phone sign-in (firebase-auth is not served by any registry): verifyPhoneNumber "texts"
// a random 6-digit code, as the service does, to the number, kept here, where the phone's message inbox
// reads it.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider sInstance = new PhoneAuthProvider();
    private static final Map<String, String> sCodeByVerificationId = new ConcurrentHashMap<>();
    private static final Map<String, String> sLastCodeByNumber = new ConcurrentHashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }

    public static PhoneAuthProvider getInstance() {
        return sInstance;
    }

    /**
     * Sends a new code to an international number ("+" and 8 to 15 digits) and reports onCodeSent on
     * the main thread; any other number is reported to onVerificationFailed.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null || !phoneNumber.matches("\\+\\d{8,15}")) {
                    callbacks.onVerificationFailed(new FirebaseException("Invalid phone number: " + phoneNumber));
                    return;
                }
                String code = String.format("%06d", sRandom.nextInt(1000000));
                String verificationId = UUID.randomUUID().toString();
                sCodeByVerificationId.put(verificationId, code);
                sLastCodeByNumber.put(phoneNumber, code);
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    static boolean isCodeSent(String verificationId, String smsCode) {
        String sent = verificationId == null ? null : sCodeByVerificationId.get(verificationId);
        return sent != null && sent.equals(smsCode);
    }

    /** The last code texted to a number (as it was given to verifyPhoneNumber), or null: the SMS as it arrives. */
    public static String getLastCodeSentTo(String phoneNumber) {
        return sLastCodeByNumber.get(phoneNumber);
    }
}
