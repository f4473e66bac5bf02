// Stand-in for the Firebase Realtime Database's ValueEventListener (not served for this code).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /** Never called by the stand-in: its reads are not cancelled. */
    void onCancelled(DatabaseError databaseError);
}
