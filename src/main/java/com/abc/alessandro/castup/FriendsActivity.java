/*
 * Shows a leaderboard of the current player's friends, built through a chain of asynchronous
 * lookups where each callback starts the next one. Once a connection is confirmed on resume, the
 * Facebook Graph friends list is fetched. Then come the keys of this player's challenge entries,
 * and then every user record, keeping those that match either id list. Each kept user gets a slot
 * in a parallel challenges list, which a second read of the same challenges node fills in. The
 * player from the launching intent is appended, and four tappable frames reorder both lists
 * together and rebuild the adapter with the chosen metric highlighted.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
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

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends AppCompatActivity {

    /**
     * sortMode holds the key of the active ordering and starts empty, so the first click on any
     * frame always sorts; myId is the signed-in Firebase uid that names this player's challenges
     * node.
     */
    String sortMode, myId;
    ImageView imageView_frame_score, imageView_frame_matches, imageView_frame_degrees, imageView_frame_time,
            imageView_icon_score, imageView_icon_matches, imageView_icon_degrees, imageView_icon_time;
    TextView textView_score, textView_matches, textView_degrees, textView_time;
    /**
     * facebookIds holds Graph friend ids and also marks whether friends were already loaded;
     * firebaseIds holds the keys of challenge entries, so players with a challenge are kept even
     * when they are not Facebook friends.
     */
    ArrayList<String> facebookIds, firebaseIds;
    /**
     * users and challenges are parallel lists: the challenge at index i belongs to the user at
     * index i, or is null when there is none, so every add, swap and reversal must touch both.
     */
    ArrayList<User> users;
    ArrayList<Challenge> challenges;
    /**
     * The current player, read from the launching intent; it is added to users only after friends
     * are found, so the player is ranked among them.
     */
    User P1;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        // Assumes a signed-in user, since getCurrentUser returns null otherwise and the call
        // chains straight on it.
        myId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        facebookIds = new ArrayList<>();
        firebaseIds = new ArrayList<>();
        users = new ArrayList<>();
        challenges = new ArrayList<>();

        P1 = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P1));

        sortMode = "";

        imageView_icon_score = findViewById(R.id.imageView_icon_score);
        imageView_icon_matches = findViewById(R.id.imageView_icon_matches);
        imageView_icon_degrees = findViewById(R.id.imageView_icon_degrees);
        imageView_icon_time = findViewById(R.id.imageView_icon_time);

        textView_score = findViewById(R.id.textView_score);
        textView_matches = findViewById(R.id.textView_matches);
        textView_degrees = findViewById(R.id.textView_degrees);
        textView_time = findViewById(R.id.textView_time);

        imageView_frame_score = findViewById(R.id.imageView_frame_score);
        // Each frame listener follows the same pattern: ignore a tap on the ordering already
        // active, sort, then show the chosen icon and label fully opaque (255 and 1f) and dim the
        // other three (80 and 0.6).
        imageView_frame_score.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!sortMode.equals("score"))
                {
                    sortMode = "score";

                    sort(sortMode);

                    imageView_icon_score.setImageAlpha(255);
                    textView_score.setAlpha(1f);

                    imageView_icon_matches.setImageAlpha(80);
                    textView_matches.setAlpha(6f/10);

                    imageView_icon_degrees.setImageAlpha(80);
                    textView_degrees.setAlpha(6f/10);

                    imageView_icon_time.setImageAlpha(80);
                    textView_time.setAlpha(6f/10);
                }
            }
        });

        imageView_frame_matches = findViewById(R.id.imageView_frame_matches);
        imageView_frame_matches.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!sortMode.equals("matches"))
                {
                    sortMode = "matches";

                    sort(sortMode);

                    imageView_icon_score.setImageAlpha(80);
                    textView_score.setAlpha(6f/10);

                    imageView_icon_matches.setImageAlpha(255);
                    textView_matches.setAlpha(1f);

                    imageView_icon_degrees.setImageAlpha(80);
                    textView_degrees.setAlpha(6f/10);

                    imageView_icon_time.setImageAlpha(80);
                    textView_time.setAlpha(6f/10);
                }
            }
        });

        imageView_frame_degrees = findViewById(R.id.imageView_frame_degrees);
        imageView_frame_degrees.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!sortMode.equals("avgDegrees"))
                {
                    sortMode = "avgDegrees";

                    sort(sortMode);

                    // Sort always orders from highest to lowest, so reversing both lists
                    // afterwards puts the lowest average degrees first; this runs after sort has
                    // already handed these same list objects to the new adapter.
                    Collections.reverse(users);
                    Collections.reverse(challenges);

                    imageView_icon_score.setImageAlpha(80);
                    textView_score.setAlpha(6f/10);

                    imageView_icon_matches.setImageAlpha(80);
                    textView_matches.setAlpha(6f/10);

                    imageView_icon_degrees.setImageAlpha(255);
                    textView_degrees.setAlpha(1f);

                    imageView_icon_time.setImageAlpha(80);
                    textView_time.setAlpha(6f/10);
                }
            }
        });

        imageView_frame_time = findViewById(R.id.imageView_frame_time);
        imageView_frame_time.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!sortMode.equals("avgTime"))
                {
                    sortMode = "avgTime";

                    sort(sortMode);

                    // Same reversal as for degrees: the lowest average time ends up first, and
                    // both lists are reversed so each user keeps its challenge.
                    Collections.reverse(users);
                    Collections.reverse(challenges);

                    imageView_icon_score.setImageAlpha(80);
                    textView_score.setAlpha(6f/10);

                    imageView_icon_matches.setImageAlpha(80);
                    textView_matches.setAlpha(6f/10);

                    imageView_icon_degrees.setImageAlpha(80);
                    textView_degrees.setAlpha(6f/10);

                    imageView_icon_time.setImageAlpha(255);
                    textView_time.setAlpha(1f);
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The dialog is built on every resume but shown only without a connection; Try again calls
        // onResume again to recheck, and Close ends the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(FriendsActivity.this)
                .setMessage(R.string.dialog_no_internet)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onResume();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FriendsActivity.this.finish();
                    }
                });

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here just like a network that is not connected.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
            builder.show(); // no internet connection

        else
        {
            // If you're paused then you're gonna request for the friends only the first time
            if (facebookIds.size() == 0)
                getFacebookFriends(P1.facebookId);
        }
    }

    /**
     * Asks the Graph API for the friends of the given Facebook id with the current access token
     * and runs asynchronously; the callback either continues the chain or shows the empty state.
     */
    public void getFacebookFriends(String id)
    {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id + "/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback()
                {
                    public void onCompleted(GraphResponse response)
                    {
                        try {
                            // A request made again on a resume while the first was running is not
                            // added a second time.
                            if (facebookIds.size() > 0) return;
                            // Each element of the data array is a friend object whose id is
                            // collected; a response without a data array throws JSONException and
                            // opens ErrorActivity.
                            JSONArray data = response.getJSONObject().getJSONArray("data");

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);

                                facebookIds.add(object.getString("id"));
                            }

                            // With no Facebook friends the chain stops here and the empty state
                            // replaces the spinner; since facebookIds stays empty, the next resume
                            // requests the friends again.
                            if (facebookIds.size() == 0)
                            {
                                // no friends on Facebook
                                findViewById(R.id.loading).setVisibility(View.GONE);
                                findViewById(R.id.imageView_no_friends).setVisibility(View.VISIBLE);
                                findViewById(R.id.textView_no_friends_long).setVisibility(View.VISIBLE);
                                findViewById(R.id.textView_no_friends_short).setVisibility(View.VISIBLE);
                            }

                            else
                                getOngoingChallenges();
                        }

                        catch (JSONException e)
                        {
                            // The exception text becomes the error extra; this activity is not
                            // finished, so it stays underneath the error screen.
                            Intent intent = new Intent(FriendsActivity.this, ErrorActivity.class);
                            intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", e));
                            startActivity(intent);
                        }
                    }
                });

        request.executeAsync();
    }

    /**
     * Reads this player's challenges node once and keeps only the child keys, which getChallenges
     * later matches against user uids; here they widen the friend filter in getUsersData.
     */
    void getOngoingChallenges()
    {
        String path = "challenges/" + myId;

        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener()
        {
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                for (DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String id = snapshot.getKey();

                    firebaseIds.add(id);
                }

                // Called even when the node has no children, so a player with no challenges still
                // goes on to load Facebook friends.
                getUsersData();
            }

            public void onCancelled(DatabaseError databaseError)
            {
                Intent intent = new Intent(FriendsActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });
    }

    void getUsersData()
    {
        // Loads the whole users node in one read and filters on the device, so the work grows with
        // the number of registered users, not with the number of friends.
        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(new ValueEventListener()
        {
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                for (DataSnapshot uidSnapshot : dataSnapshot.getChildren())
                {
                    String facebookId = uidSnapshot.child("id").getValue(String.class);
                    String firebaseId = uidSnapshot.getKey();

                    // A user is kept if its stored Facebook id is a Graph friend or its uid has a
                    // challenge entry; either match alone is enough, and each check is a linear
                    // indexOf search.
                    boolean isFacebookFriend = facebookIds.indexOf(facebookId) > -1;
                    boolean isFirebaseFriend = firebaseIds.indexOf(firebaseId) > -1;

                    if (isFacebookFriend || isFirebaseFriend)
                    {
                        String image, name;

                        int score, matches;

                        float velocity, avgDegrees, avgTime;

                        image = uidSnapshot.child("image").getValue(String.class);
                        name = uidSnapshot.child("name").getValue(String.class);

                        // Each kept record must hold score, matches, velocity, avgDegrees and
                        // avgTime, since the values are unboxed into primitives.
                        score = uidSnapshot.child("score").getValue(Integer.class);
                        matches = uidSnapshot.child("matches").getValue(Integer.class);

                        velocity = uidSnapshot.child("velocity").getValue(float.class);
                        avgDegrees = uidSnapshot.child("avgDegrees").getValue(float.class);
                        avgTime = uidSnapshot.child("avgTime").getValue(float.class);

                        User friend = new User(firebaseId, facebookId, image, name, 0, score, matches,
                                velocity, avgDegrees, avgTime);

                        users.add(friend);
                        // Adding null alongside each user keeps the two lists the same length, so
                        // getChallenges can set entries by index.
                        challenges.add(null); // this placeholder will be filled in later
                    }
                }

                getChallenges();
            }

            public void onCancelled(DatabaseError databaseError)
            {
                Intent intent = new Intent(FriendsActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the same challenges node a second time, now that users is filled, and attaches each
     * challenge to its opponent by matching the entry key against user uids.
     */
    void getChallenges()
    {
        String path = "challenges/" + myId;

        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener()
        {
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                for (DataSnapshot challengeSnapshot : dataSnapshot.getChildren())
                {
                    String friendId = challengeSnapshot.getKey();
                    int index = -1;

                    // Linear search for the user whose uid equals the entry key; index stays -1
                    // when no user matches, and that entry is skipped.
                    for (int i = 0; i < users.size(); i++)
                    {
                        User user = users.get(i);

                        if (user.firebaseId.equals(friendId))
                        {
                            index = i;
                            break;
                        }
                    }

                    if (index > -1)
                    {
                        boolean isChallenger = challengeSnapshot.child("isChallenger").getValue(boolean.class);
                        String personA = challengeSnapshot.child("personA").getValue(String.class);
                        String personB = challengeSnapshot.child("personB").getValue(String.class);

                        ArrayList<QueryItem> queryItems = new ArrayList<>();

                        // progress is optional; without it the challenge gets an empty item list,
                        // and a progress item without a date gets an empty string.
                        if (challengeSnapshot.child("progress").exists())
                        {
                            for (DataSnapshot querySnapshot : challengeSnapshot.child("progress").getChildren())
                            {
                                String name = querySnapshot.child("name").getValue(String.class);
                                String image = querySnapshot.child("image").getValue(String.class);
                                String date = "";

                                if (querySnapshot.child("date").exists())
                                    date = querySnapshot.child("date").getValue(String.class);

                                QueryItem queryItem = new QueryItem(name, date, image);
                                queryItems.add(queryItem);
                            }
                        }

                        // A challenge counts as finished only when a timeFinish child is present;
                        // its value is never read.
                        boolean isChallengeFinished = challengeSnapshot.child("timeFinish").exists();

                        Challenge challenge = new Challenge(isChallenger, personA, personB, queryItems, isChallengeFinished);

                        challenges.set(index, challenge);
                    }
                }

                if (users.size() == 0) // none of your friends use the app
                {
                    // no friends on the app
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    findViewById(R.id.imageView_no_friends).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView_no_friends_long).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView_no_friends_short).setVisibility(View.VISIBLE);
                }

                else // if at least one user has been found
                {
                    // The player is appended with a null challenge only when at least one friend
                    // was found, which keeps both lists aligned.
                    users.add(P1);
                    challenges.add(null);
                }

                // Clicking the score frame runs the same path as a tap, so the first load sorts by
                // score and sets the adapter; with no friends it still hides the spinner and sets
                // an adapter over empty lists. If sortMode is already score, the click does
                // nothing.
                imageView_frame_score.callOnClick(); // load up leaderboard ordered by score
            }

            public void onCancelled(DatabaseError databaseError)
            {
                Intent intent = new Intent(FriendsActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });
    }

    /**
     * Selection sort from highest to lowest on the metric named by sortMode, swapping users and
     * challenges at the same indices so pairs stay together. For scores 3, 7, 5: at i = 0 the
     * maximum 7 sits at index 1 and is swapped to the front, giving 7, 3, 5; at i = 1 the maximum
     * 5 moves up, giving 7, 5, 3. An unknown key leaves index equal to i, so every swap changes
     * nothing.
     */
    void sort(String sortMode)
    {
        // The outer loop stops before the last element, which is already in place once all the
        // others are; lists with zero or one user skip it entirely.
        for (int i = 0; i < users.size() - 1; i++)
        {
            int index = i;

            switch (sortMode)
            {
                case "score":
                {
                    int maxScore = users.get(i).score;

                    for (int j = i; j < users.size() - 1; j++)
                    {
                        // Strict greater-than keeps the earliest of equal values as the pick, so
                        // an equal value further on never replaces it.
                        if (users.get(j + 1).score > maxScore)
                        {
                            maxScore = users.get(j + 1).score;
                            index = j + 1;
                        }
                    }

                    break;
                }

                case "matches":
                {
                    int maxMatches = users.get(i).matches;

                    for (int j = i; j < users.size() - 1; j++)
                    {
                        if (users.get(j + 1).matches > maxMatches)
                        {
                            maxMatches = users.get(j + 1).matches;
                            index = j + 1;
                        }
                    }

                    break;
                }

                case "avgDegrees":
                {
                    float maxAvgDegrees = users.get(i).avgDegrees;

                    for (int j = i; j < users.size() - 1; j++)
                    {
                        if (users.get(j +1).avgDegrees > maxAvgDegrees)
                        {
                            maxAvgDegrees = users.get(j + 1).avgDegrees;
                            index = j + 1;
                        }
                    }

                    break;
                }

                case "avgTime":
                {
                    float maxAvgTime = users.get(i).avgTime;

                    for (int j = i; j < users.size() - 1; j++)
                    {
                        if (users.get(j + 1).avgTime > maxAvgTime)
                        {
                            maxAvgTime = users.get(j + 1).avgTime;
                            index = j + 1;
                        }
                    }

                    break;
                }
            }

            // When no larger value was found, index equals i and the swap leaves both lists
            // unchanged.
            User user = users.get(i);

            users.set(i, users.get(index));
            users.set(index, user);

            Challenge challenge = challenges.get(i);

            challenges.set(i, challenges.get(index));
            challenges.set(index, challenge);
        }

        // The spinner is hidden and a fresh adapter is built on every sort, receiving the live
        // lists and the sortMode string.
        findViewById(R.id.loading).setVisibility(View.GONE);

        recyclerView.setAdapter(new FriendsAdapter(this, users, challenges, sortMode));
    }
}
