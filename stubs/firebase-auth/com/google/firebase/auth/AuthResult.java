// Stand-in for Firebase's sign-in result (firebase-auth is not served by any registry).
package com.google.firebase.auth;

public interface AuthResult {
}
