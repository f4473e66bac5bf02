// Stand-in for Firebase Authentication's AuthCredential (not served for this code): holds the
// Facebook access token to sign in with.
package com.google.firebase.auth;

public class AuthCredential {

    final String accessToken;

    AuthCredential(String accessToken) {
        this.accessToken = accessToken;
    }
}
