// Stand-in for Firebase sign-in (firebase-auth is not served by any registry): a phone credential signs in
// when its code is the one texted for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.isCodeSent(credential.mVerificationId, credential.mSmsCode)) {
            return Tasks.forResult((AuthResult) new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseException("The sms verification code is invalid."));
    }
}
