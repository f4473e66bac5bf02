// Stand-in for Firebase Authentication's AuthResult (not served for this code); the app only
// checks whether the sign-in task succeeded, so it carries nothing.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
