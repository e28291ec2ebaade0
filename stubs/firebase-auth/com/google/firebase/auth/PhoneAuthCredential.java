// Stand-in for Firebase's phone credential (firebase-auth is not served by any registry): the verification
// id and the code the user typed for it.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String mVerificationId;
    final String mSmsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        mVerificationId = verificationId;
        mSmsCode = smsCode;
    }
}
