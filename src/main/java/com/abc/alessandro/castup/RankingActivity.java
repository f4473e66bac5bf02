/*
 * Shows a leaderboard of up to 100 users, sorted by one of four fields that the user picks by
 * tapping a frame. A tap records the new sort key in the shared sortMode field, dims the other
 * three options and calls readRanking. readRanking checks connectivity, queries the users node,
 * and then reads the current user's challenges node. It pairs each user with a Challenge, or with
 * null when none exists, in two index-aligned lists, which go to a fresh RankingAdapter. Both
 * callbacks compare their captured sort key with the field, so an answer that arrives after the
 * user switches sorts is dropped. A cancelled read opens ErrorActivity, and having no network
 * shows a retry dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class RankingActivity extends AppCompatActivity {

    /**
     * Each sort option has an icon, a label and a clickable frame; the frame's listener sets the
     * opacity of all four icons and labels.
     */
    ImageView imageView_icon_score, imageView_icon_matches, imageView_icon_degrees, imageView_icon_time, imageView_frame_score, imageView_frame_matches, imageView_frame_degrees, imageView_frame_time;
    TextView textView_score, textView_matches, textView_degrees, textView_time;
    RecyclerView recyclerView;
    /**
     * Row i of users is shown with challenges.get(i), so the two lists must always have the same
     * length and order; readRanking replaces both on every load.
     */
    ArrayList<User> users;
    ArrayList<Challenge> challenges;
    AlertDialog.Builder noNetworkDialog;
    /**
     * Set during a load when the signed-in user turns up in the query results, and reset at the
     * start of each load.
     */
    boolean isP1here;
    /**
     * sortMode starts as "" so that the score frame's first click differs from it and triggers the
     * initial load.
     */
    String myId, sortMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // A signed-in user is required here, because getUid is called directly on the current
        // user.
        myId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        users = new ArrayList<>();
        challenges = new ArrayList<>();
        sortMode = "";

        // "Try again" reloads with whatever sort is current when it is pressed, and "close"
        // finishes the activity.
        noNetworkDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_no_internet)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readRanking(sortMode);
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        imageView_icon_score = findViewById(R.id.imageView_icon_score);
        imageView_icon_matches = findViewById(R.id.imageView_icon_matches);
        imageView_icon_degrees = findViewById(R.id.imageView_icon_degrees);
        imageView_icon_time = findViewById(R.id.imageView_icon_time);
        textView_score = findViewById(R.id.textView_score);
        textView_matches = findViewById(R.id.textView_matches);
        textView_degrees = findViewById(R.id.textView_degrees);
        textView_time = findViewById(R.id.textView_time);
        imageView_frame_score = findViewById(R.id.imageView_frame_score);
        imageView_frame_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check skips a reload when the already-selected option is tapped again.
                // sortMode is set before readRanking so that the load's callbacks match it.
                if (!sortMode.equals("score")) {
                    sortMode = "score";
                    readRanking(sortMode);
                    // The selected option is fully opaque (image alpha 255, view alpha 1), and the
                    // others are dimmed to image alpha 80 and view alpha 0.6.
                    imageView_icon_score.setImageAlpha(255);
                    textView_score.setAlpha(1);
                    imageView_icon_matches.setImageAlpha(80);
                    textView_matches.setAlpha(0.6f);
                    imageView_icon_degrees.setImageAlpha(80);
                    textView_degrees.setAlpha(0.6f);
                    imageView_icon_time.setImageAlpha(80);
                    textView_time.setAlpha(0.6f);
                }
            }
        });
        imageView_frame_matches = findViewById(R.id.imageView_frame_matches);
        imageView_frame_matches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the score frame, but it sorts by the users' "matches" child.
                if (!sortMode.equals("matches")) {
                    sortMode = "matches";
                    readRanking(sortMode);
                    imageView_icon_score.setImageAlpha(80);
                    textView_score.setAlpha(0.6f);
                    imageView_icon_matches.setImageAlpha(255);
                    textView_matches.setAlpha(1);
                    imageView_icon_degrees.setImageAlpha(80);
                    textView_degrees.setAlpha(0.6f);
                    imageView_icon_time.setImageAlpha(80);
                    textView_time.setAlpha(0.6f);
                }
            }
        });
        imageView_frame_degrees = findViewById(R.id.imageView_frame_degrees);
        imageView_frame_degrees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "avgDegrees" contains "avg", which makes readRanking take the lowest 100 values,
                // filter out users with few matches and insert the current user at the other end.
                if (!sortMode.equals("avgDegrees")) {
                    sortMode = "avgDegrees";
                    readRanking(sortMode);
                    imageView_icon_score.setImageAlpha(80);
                    textView_score.setAlpha(0.6f);
                    imageView_icon_matches.setImageAlpha(80);
                    textView_matches.setAlpha(0.6f);
                    imageView_icon_degrees.setImageAlpha(255);
                    textView_degrees.setAlpha(1);
                    imageView_icon_time.setImageAlpha(80);
                    textView_time.setAlpha(0.6f);
                }
            }
        });
        imageView_frame_time = findViewById(R.id.imageView_frame_time);
        imageView_frame_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like avgDegrees, this is an "avg" key, so lower average times rank first.
                if (!sortMode.equals("avgTime")) {
                    sortMode = "avgTime";
                    readRanking(sortMode);
                    imageView_icon_score.setImageAlpha(80);
                    textView_score.setAlpha(0.6f);
                    imageView_icon_matches.setImageAlpha(80);
                    textView_matches.setAlpha(0.6f);
                    imageView_icon_degrees.setImageAlpha(80);
                    textView_degrees.setAlpha(0.6f);
                    imageView_icon_time.setImageAlpha(255);
                    textView_time.setAlpha(1);
                }
            }
        });

        // The RecyclerView and its layout manager must exist before the click below, because
        // readRanking sets an adapter on it right away.
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Triggers the first load sorted by score, because sortMode is still "" at this point.
        imageView_frame_score.callOnClick();
    }

    /**
     * The parameter shadows the field of the same name. The callbacks keep this value and compare
     * it with the field to tell whether their answer is still wanted.
     */
    void readRanking(final String sortMode){

        // The loading view is shown even when there is no network, and in that case it stays
        // visible behind the retry dialog.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active connected network, no query is made and only noNetworkDialog is shown.
        if (activeNetwork != null && activeNetwork.isConnected()) {

            // Fresh lists are created on each load. Older callbacks read the fields, not copies,
            // which is why their sort-key guard matters.
            users = new ArrayList<>();
            challenges = new ArrayList<>();
            isP1here = false;
            // An adapter over the empty lists clears the previous ranking while the new data
            // loads.
            recyclerView.setAdapter(new RankingAdapter(RankingActivity.this, users, challenges, sortMode));
            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("users");
            // Firebase returns ordered children in ascending order. For "avg" keys,
            // limitToFirst(100) takes the 100 lowest values; for score and matches,
            // limitToLast(100) takes the 100 highest.
            Query query = sortMode.contains("avg") ? userRef.orderByChild(sortMode).limitToFirst(100) : userRef.orderByChild(sortMode).limitToLast(100);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An answer for a sort that is no longer selected would add to the new lists.
                    if (!sortMode.equals(RankingActivity.this.sortMode)) return;
                    // Each user node must carry coins, score and matches as numbers, plus the
                    // three float fields. The values are unboxed straight into primitives.
                    for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                        String firebaseId = userSnapshot.getKey();
                        String image = userSnapshot.child("image").getValue(String.class);
                        String name = userSnapshot.child("name").getValue(String.class);
                        int coins = userSnapshot.child("coins").getValue(Integer.class);
                        int score = userSnapshot.child("score").getValue(Integer.class);
                        int matches = userSnapshot.child("matches").getValue(Integer.class);
                        float velocity = userSnapshot.child("velocity").getValue(float.class);
                        float avgDegrees = userSnapshot.child("avgDegrees").getValue(float.class);
                        float avgTime = userSnapshot.child("avgTime").getValue(float.class);
                        // In "avg" modes, a user needs at least 3 matches to be listed: matches 2
                        // is skipped and matches 3 is kept. Score and matches modes keep everyone
                        // returned.
                        if (!sortMode.contains("avg") || matches > 2) {
                            users.add(new User(firebaseId, "", image, name, coins, score, matches, velocity, avgDegrees, avgTime));
                            // A null placeholder keeps challenges aligned with users until
                            // getChallenges fills in real entries.
                            challenges.add(null);
                            if (firebaseId.equals(myId))
                                isP1here = true;
                        }
                    }
                    // If the current user is not among the results, a row is added from the P1
                    // extra so they always appear, placed so that the reversals below leave it
                    // last. The query path sets facebookId to "", so only this row carries the
                    // real one.
                    if (!isP1here) {
                        // The P1 extra must be present in the launching intent whenever the
                        // current user is missing from the results.
                        User P1 = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P1));
                        // Non-"avg" modes insert at index 0 and "avg" modes append, so after the
                        // reversals the row is last in both modes.
                        users.add(sortMode.contains("avg") ? users.size() : 0, new User(myId, P1.facebookId, P1.image, P1.name, P1.coins, P1.score, P1.matches, P1.velocity, P1.avgDegrees, P1.avgTime));
                        challenges.add(null);
                    }
                    // Only "avg" modes are reversed here. At this point every challenge entry is
                    // null, so reversing users alone does not break the alignment.
                    if (sortMode.contains("avg"))
                        Collections.reverse(users);
                    getChallenges();
                }

                // Reads the current user's challenges node once. Each child key is taken to be an
                // opponent's user id and is looked up linearly among the loaded users.
                void getChallenges() {

                    DatabaseReference challengesRef = FirebaseDatabase.getInstance().getReference("challenges/" + myId);
                    challengesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The same stale-sort guard as in the outer callback, since this read
                            // can also finish after a sort change.
                            if (!sortMode.equals(RankingActivity.this.sortMode)) return;

                            for (DataSnapshot challengeSnapshot : dataSnapshot.getChildren()) {
                                String key = challengeSnapshot.getKey();
                                int index = -1;
                                for (int i = 0; i < users.size(); i++) {
                                    if (users.get(i).firebaseId.equals(key)) {
                                        index = i;
                                        break;
                                    }
                                }
                                // A challenge whose opponent is not in the loaded ranking is
                                // skipped.
                                if (index > -1) {
                                    // isChallenger must exist, because it is unboxed into a
                                    // primitive boolean.
                                    boolean isChallenger = challengeSnapshot.child("isChallenger").getValue(boolean.class);
                                    String personA = challengeSnapshot.child("personA").getValue(String.class);
                                    String personB = challengeSnapshot.child("personB").getValue(String.class);
                                    ArrayList<QueryItem> queryItems = new ArrayList<>();
                                    // Each progress child becomes a QueryItem. A missing date
                                    // becomes "", and a challenge with no progress node gets an
                                    // empty list.
                                    if (challengeSnapshot.child("progress").exists()) {
                                        for (DataSnapshot queryItemSnapshot : challengeSnapshot.child("progress").getChildren()) {
                                            String name = queryItemSnapshot.child("name").getValue(String.class);
                                            String image = queryItemSnapshot.child("image").getValue(String.class);
                                            String date = "";
                                            if (queryItemSnapshot.child("date").exists())
                                                date = queryItemSnapshot.child("date").getValue(String.class);
                                            queryItems.add(new QueryItem(name, date, image));
                                        }
                                    }
                                    // A challenge counts as finished exactly when a timeFinish
                                    // child exists; its value is not read.
                                    boolean isFinished = challengeSnapshot.child("timeFinish").exists();
                                    Challenge challenge = new Challenge(isChallenger, personA, personB, queryItems, isFinished);
                                    // Replaces the null placeholder at the matched user's index,
                                    // so the pair stays aligned.
                                    challenges.set(index, challenge);
                                }
                            }

                            // Reversing both lists together keeps them aligned. For score, the
                            // query's ascending order becomes highest-first, with the inserted
                            // user moved from index 0 to last. For "avg" modes, the earlier
                            // reversal is undone, giving lowest-first with the appended user last.
                            Collections.reverse(users);
                            Collections.reverse(challenges);

                            // The loading view is hidden only here. If either read is cancelled,
                            // the error screen opens instead.
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            // A new adapter is built over the filled lists rather than notifying
                            // the one set at the start of the load.
                            recyclerView.setAdapter(new RankingAdapter(RankingActivity.this, users, challenges, sortMode));
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // The error text is the DatabaseError's string form, passed to
                            // ErrorActivity through its EXTRA_ERROR key.
                            Intent intent = new Intent(RankingActivity.this, ErrorActivity.class);
                            intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Failure of the users query itself is reported the same way as a failure of
                    // the challenges read.
                    Intent intent = new Intent(RankingActivity.this, ErrorActivity.class);
                    intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                    startActivity(intent);
                }
            });
        } else
            noNetworkDialog.show();
    }
}
