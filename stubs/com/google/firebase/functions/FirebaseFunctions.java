// Stand-in for Firebase Cloud Functions (not served for this code): the app only obtains the
// instance and calls no function.
package com.google.firebase.functions;

public class FirebaseFunctions {

    private static final FirebaseFunctions instance = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return instance;
    }
}
