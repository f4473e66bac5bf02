/*
 * Lists the signed-in user's past challenges, newest first. On each resume it checks for a network
 * connection. If the list is still empty, it reads up to the latest 100 history entries by date,
 * then the whole users node to fill in each opponent's name and image. Each entry becomes a
 * History made of the player from this Activity's intent, the opponent and a Challenge whose score
 * shares are computed here. The list is then sorted and handed to HistoryAdapter. Without a
 * connection a dialog offers to retry or close, and database errors open ErrorActivity.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity {

    String myId;
    RecyclerView recyclerView;
    /**
     * Filled once by readHistory; whether it is empty decides if onResume reads again and if a
     * late answer is ignored.
     */
    ArrayList<History> history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        myId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        history = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The retry button calls onResume again, which rechecks connectivity and reads only if
        // nothing has been loaded yet.
        final AlertDialog.Builder noInternetDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_no_internet)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onResume();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoCon = manager.getActiveNetworkInfo();

        if (infoCon != null && infoCon.isConnected()) {
            // Only a resume that finds the list empty starts a read; coming back after the list is
            // filled keeps it without a new query.
            if (history.size() == 0) {
                readHistory();
            }
        } else {
            noInternetDialog.show();
        }
    }

    void readHistory() {

        // orderByChild on date with limitToLast(100) keeps the 100 entries with the latest dates,
        // and they arrive oldest first, which is why the list is sorted below.
        FirebaseDatabase.getInstance().getReference("history/" + myId)
                .orderByChild("date")
                .limitToLast(100)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot historySnapshot) {

                        // The users node is read whole, once per load, so each opponent id can be
                        // looked up locally inside the loop.
                        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot usersSnapshot) {
                                // A read started again on a return before the first one answered
                                // is not added a second time.
                                if (history.size() > 0) return;

                                findViewById(R.id.loading).setVisibility(View.GONE);

                                for (DataSnapshot child : historySnapshot.getChildren()) {

                                    // The same player from this Activity's intent is used as P1
                                    // for every entry.
                                    User P1 = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P1));

                                    String P2Id = child.child("P2").getValue(String.class);
                                    String P2image = usersSnapshot.child(P2Id).child("image").getValue(String.class);
                                    String P2name = usersSnapshot.child(P2Id).child("name").getValue(String.class);
                                    // P2 carries only image and name; every other User field is
                                    // null or zero.
                                    User P2 = new User(null, null, P2image, P2name, 0, 0, 0, 0, 0, 0);

                                    boolean isChallenger = child.child("isChallenger").getValue(boolean.class);
                                    String personA = child.child("personA").getValue(String.class);
                                    String personB = child.child("personB").getValue(String.class);
                                    Challenge challenge = new Challenge(isChallenger, personA, personB, null, true);
                                    challenge.setP1degrees(child.child("P1degrees").getValue(Integer.class));
                                    challenge.setP2degrees(child.child("P2degrees").getValue(Integer.class));
                                    challenge.setP1time(child.child("P1time").getValue(Integer.class));
                                    challenge.setP2time(child.child("P2time").getValue(Integer.class));

                                    int P1ScoreDegrees, P1ScoreTime;

                                    // P1's share of 50 points grows with P2's value relative to
                                    // the total. Example: P1degrees 10 and P2degrees 30 give
                                    // 50*30/40 = 37.5, which is rounded up to 38 for the
                                    // challenger and down to 37 otherwise.
                                    if (challenge.isChallenger) {
                                        if (challenge.P1degrees == 0 && challenge.P2degrees == 0) {
                                            // When both degrees are zero the formula would divide
                                            // 0 by 0, so an even 25 is used instead.
                                            P1ScoreDegrees = 25;
                                        } else
                                            P1ScoreDegrees = (int) Math.ceil((50 * (double) challenge.P2degrees) / (challenge.P1degrees + challenge.P2degrees));
                                        // Time has no such case: if both times are 0, the double
                                        // division yields NaN and the int cast turns it into 0.
                                        P1ScoreTime = (int) Math.ceil((50 * (double) challenge.P2time) / (challenge.P1time + challenge.P2time));
                                    } else {
                                        if (challenge.P1degrees == 0 && challenge.P2degrees == 0) {
                                            P1ScoreDegrees = 25;
                                        } else
                                            P1ScoreDegrees = (int) Math.floor((50 * (double) challenge.P2degrees) / (challenge.P1degrees + challenge.P2degrees));
                                        P1ScoreTime = (int) Math.floor((50 * (double) challenge.P2time) / (challenge.P1time + challenge.P2time));
                                    }

                                    challenge.setP1ScoreDegrees(P1ScoreDegrees);
                                    challenge.setP1ScoreTime(P1ScoreTime);

                                    // The entry's date is kept as a long, the value the sort below
                                    // compares.
                                    long date = child.child("date").getValue(long.class);

                                    history.add(new History(P1, P2, challenge, date));
                                }

                                // An empty result shows the three no-history views and sets no
                                // adapter.
                                if (history.size() == 0) {
                                    findViewById(R.id.imageView_no_history).setVisibility(View.VISIBLE);
                                    findViewById(R.id.textView_no_history_long).setVisibility(View.VISIBLE);
                                    findViewById(R.id.textView_no_history_short).setVisibility(View.VISIBLE);
                                } else {
                                    //sorting by date, newest first
                                    for (int i = 0; i < history.size() - 1; i++) {
                                        // Selection sort by date, descending: each pass finds the
                                        // latest remaining entry and swaps it into position i.
                                        // Example: dates 5, 9, 7 become 9, 5, 7 and then 9, 7, 5.
                                        int imax = i;
                                        long max = history.get(i).date;
                                        for (int j = i; j < history.size() - 1; j++) {
                                            if (history.get(j + 1).date > max) {
                                                imax = j + 1;
                                                max = history.get(j + 1).date;
                                            }
                                        }
                                        History h = history.get(i);
                                        history.set(i, history.get(imax));
                                        history.set(imax, h);
                                    }

                                    // The adapter receives this same list, so rows appear in the
                                    // order just sorted.
                                    recyclerView.setAdapter(new HistoryAdapter(HistoryActivity.this, history));
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed users read opens ErrorActivity with the error text, and
                                // this Activity stays open behind it.
                                Intent intent = new Intent(HistoryActivity.this, ErrorActivity.class);
                                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed history read is handled the same way, and the users read is
                        // never started.
                        Intent intent = new Intent(HistoryActivity.this, ErrorActivity.class);
                        intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                        startActivity(intent);
                    }
                });
    }
}
