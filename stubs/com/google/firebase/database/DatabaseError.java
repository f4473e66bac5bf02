// Stand-in for the Firebase Realtime Database's DatabaseError (not served for this code); the
// stand-in never reports errors, so it carries nothing.
package com.google.firebase.database;

public class DatabaseError {
}
