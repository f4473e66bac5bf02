/*
 * Home screen of the signed-in player. On every resume it applies the saved language and checks
 * that both the Facebook token and the Firebase user are valid; if either is not, it hands over to
 * SignInActivity and closes. Otherwise it checks the network and reads the player's record at
 * users/<uid> once. That read fills the header views and stores the player in P1, which the
 * friends, history and ranking buttons pass on; until it arrives those buttons do nothing. A
 * failed read opens ErrorActivity, and no network shows a dialog that retries or closes the
 * screen.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    FirebaseAuth mAuth;
    /**
     * Firebase uid read once in onCreate; it stays null if nobody was signed in then, and getData
     * builds the database path from it.
     */
    String myId;
    FloatingActionButton fab;
    ImageView imageView_user;
    TextView textView_name, textView_challenges, textView_ranking, textView_history, textView_coins;
    AlertDialog.Builder noNetworkDialog, firstTimeDialog;
    /**
     * Player built by getData; null until the first read succeeds, so the navigation handlers
     * check it before sending it as an intent extra.
     */
    User P1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Built once here and shown by checkNetwork. The retry button calls onResume directly, so
        // the locale, sign-in and network checks all run again, not only the network test.
        noNetworkDialog = new AlertDialog.Builder(this)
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

        // Shown only when SignInActivity passes EXTRA_FIRST_TIME as true; its positive button
        // opens the tutorial on top of this screen.
        firstTimeDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_first_time)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(MainActivity.this, TutorialActivity.class));
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {            }
                });

        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is null when nobody is signed in to Firebase, as when a notification
        // opens this screen after a sign-out; onResume then sends the user to sign in.
        if (mAuth.getCurrentUser() != null) myId = mAuth.getCurrentUser().getUid();

        imageView_user = findViewById(R.id.imageView_user);
        textView_name = findViewById(R.id.textView_name);
        textView_challenges = findViewById(R.id.textView_challenges);
        textView_ranking = findViewById(R.id.textView_ranking);
        textView_history = findViewById(R.id.textView_history);
        textView_coins = findViewById(R.id.textView_coins);

        // The extra defaults to false, so a launch without it, such as the notification intent
        // built by MyFirebaseMessagingService, skips the dialog.
        if (getIntent().getBooleanExtra(SignInActivity.EXTRA_FIRST_TIME, false))
            firstTimeDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.appbar_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the options item is handled here; any other id goes to the superclass.
        switch (item.getItemId()){
            case R.id.action_options:
                startActivity(new Intent(this, OptionsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to this screen and from the retry button, so the locale, the sign-in
     * state and the player data are refreshed each time.
     */
    protected void onResume() {
        super.onResume();

        // With readAgain false, the defaults from the language XML are written only if they have
        // never been applied, so a choice the user made is kept.
        PreferenceManager.setDefaultValues(this, R.xml.fragment_language, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty value, also the fallback when the key is absent, means the device language is
        // used; any other value goes to LocaleManager as given.
        String language = prefs.getString("language", "");
        if (language.equals(""))
            LocaleManager.setNewLocale(this, Locale.getDefault().getLanguage());
        else
            LocaleManager.setNewLocale(this, language);

        // A missing or expired Facebook token also signs out of Firebase, so both sign-in states
        // agree before SignInActivity opens; finish keeps back navigation from returning here.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedInWithFB = accessToken != null && !accessToken.isExpired();
        if (!isLoggedInWithFB) {
            mAuth.signOut();
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }
        else if (mAuth.getCurrentUser() == null) {
            // A valid Facebook token without a Firebase user also needs a fresh sign-in.
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }
        else {
            checkNetwork();
        }
    }

    /**
     * Looks only at the active network; with none, or one that is not connected, the dialog is
     * shown and no request is made.
     */
    void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            getData(myId);
        }
        else {
            noNetworkDialog.show();
        }
    }

    void getData(final String myId) {
        // A single-value listener reads the record once and detaches, so later changes reach the
        // screen only on the next onResume. Firebase runs both callbacks on the main thread, which
        // lets them touch views directly.
        FirebaseDatabase.getInstance().getReference("users/"+myId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String id = dataSnapshot.getKey();
                String facebookId = dataSnapshot.child("id").getValue(String.class);
                String image = dataSnapshot.child("image").getValue(String.class);
                String name = dataSnapshot.child("name").getValue(String.class);
                // Numbers are read only when the child exists: getValue returns null for a missing
                // child, and unboxing that into int or float would throw, so absent fields stay 0.
                int coins = 0;
                if (dataSnapshot.child("coins").exists())
                    coins = dataSnapshot.child("coins").getValue(Integer.class);
                int score = 0;
                if (dataSnapshot.child("score").exists())
                    score = dataSnapshot.child("score").getValue(Integer.class);
                int matches = 0;
                if (dataSnapshot.child("matches").exists())
                    matches = dataSnapshot.child("matches").getValue(Integer.class);
                float velocity = 0;
                if (dataSnapshot.child("velocity").exists())
                    velocity = dataSnapshot.child("velocity").getValue(float.class);
                float avgDegrees = 0;
                if (dataSnapshot.child("avgDegrees").exists())
                    avgDegrees = dataSnapshot.child("avgDegrees").getValue(float.class);
                float avgTime = 0;
                if (dataSnapshot.child("avgTime").exists())
                    avgTime = dataSnapshot.child("avgTime").getValue(float.class);
                // P1 is set before the views are filled, so the navigation buttons work from here
                // on.
                P1 = new User(id, facebookId, image, name, coins, score, matches, velocity, avgDegrees, avgTime);

                // The progress view stays visible if the read fails or never returns.
                findViewById(R.id.loading).setVisibility(View.GONE);
                // Shows the person icon while the profile picture loads, then the picture through
                // RoundedCornersTransform.
                Picasso.with(MainActivity.this.getApplicationContext()).load(image).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_user);
                textView_name.setText(name);
                textView_challenges.setText(getString(R.string.challenges));
                textView_ranking.setText(getString(R.string.ranking));
                textView_history.setText(R.string.history);
                // For 25 coins the text is "x 25"; the span starts one past the first space, at
                // index 2, and ends at 4, so only "25" is drawn at twice the size.
                String text = String.format("x %s", coins);
                SpannableString ss1 = new SpannableString(text);
                ss1.setSpan(new RelativeSizeSpan(2f), text.indexOf(" ") + 1, text.length(), 0);
                textView_coins.setText(ss1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The database error goes over as its string form; this screen is not finished, so
                // returning from ErrorActivity shows it with the loading view still up.
                Intent intent = new Intent(MainActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });
    }

    /**
     * friends, history and ranking do nothing until P1 is loaded; each then sends it under the key
     * from R.string.EXTRA_P1.
     */
    public void friends(View view) {
        if (P1 != null) {
            Intent intent = new Intent(this, FriendsActivity.class);
            intent.putExtra(getString(R.string.EXTRA_P1), P1);
            startActivity(intent);
        }
    }

    public void history(View view) {
        if (P1 != null) {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra(getString(R.string.EXTRA_P1), P1);
            startActivity(intent);
        }
    }

    public void ranking(View view) {
        if (P1 != null) {
            Intent intent = new Intent(this, RankingActivity.class);
            intent.putExtra(getString(R.string.EXTRA_P1), P1);
            startActivity(intent);
        }
    }

    /**
     * Unlike the other handlers this one needs no loaded player and always opens AdsActivity.
     */
    public void ads(View view) {
        startActivity(new Intent(this, AdsActivity.class));
    }
}
