/*
 * Plays one match of building a chain from a starter person to a target person, alternating movies
 * and artists, against another player. The activity picks or resumes the two starters, then
 * fetches result pages through ChallengeLoader and cuts movie, cast and image entries out of them
 * with regular expressions. Control runs from createChallenge or getChallenge into newLoader;
 * results come back in onLoadFinished, and each accepted entry goes through newItem. Reaching
 * personB leads to animateEndgame and then send. progress, queries, the image and hint fields and
 * loadingStatus are shared by all of these, along with the mirrored nodes challenges/<me>/<P2> and
 * challenges/<P2>/<me>.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one match between this player and P2. progress is the chain on screen: index 0 is the
 * starter personA, odd indices are movies and even indices are artists, so the parity of
 * progress.size() tells which kind of item comes next. loadingStatus tracks setup: 0 waits for
 * personB's movies, 1 waits for personA's movies, 2 means the match is playing. After the end it is
 * -2, and loader results are ignored.
 */
public class ChallengeActivity  extends AppCompatActivity implements LoaderManager.LoaderCallbacks<String>{

    /**
     * Starts at the int default 0, so setup begins in the waiting-for-personB state. onPause saves
     * to the database only when this is above 1.
     */
    int loadingStatus;
    /**
     * queries holds the parsed results of the latest text load and is replaced by each one. A
     * typed name counts only if validate finds it here, case-insensitively. Several callers add
     * the last progress item back into it so that newItem accepts that item and loads its results
     * again.
     */
    ArrayList<QueryItem> queries, progress;
    ChallengeAdapter adapter;
    /**
     * lastQuery is the string of the most recent newLoader call of either kind. onLoadFinished
     * looks for "(" in it to decide whether to retry a cast search without the year. imageA and
     * imageB stay null until their image results arrive, and helpB holds personB's hint text.
     */
    String P2id, myId, lastQuery, language, personA, personB, imageA, imageB, helpB;
    /**
     * dbChallengesP1 points at challenges/<myId>/<P2id>, this player's side of the match.
     * dbChallengesP2 points at the mirrored node under the opponent's id.
     */
    DatabaseReference dbChallengesP1, dbChallengesP2;
    FloatingActionButton fab;
    ProgressBar loading;
    /**
     * The builders are made once in onCreate and shown on demand, from the menu, from newLoader
     * when offline, and from the surrender item.
     */
    AlertDialog.Builder languageDialog, surrenderDialog, noNetworkDialog;
    /**
     * Comes from the intent extra, or is built in createChallenge. It carries isChallenger, the
     * degrees and times of both players and, after evalScores, the scores handed on to
     * EvalActivity or SentActivity.
     */
    Challenge challenge;
    FirebaseFunctions mFunctions;
    Chronometer chronometer;
    TextView textView_personA, textView_personB, textView_match_these_2;
    User P1, P2;
    ImageView imageView_personA, imageView_personB;
    AutoCompleteTextView autoComplete;
    RecyclerView recyclerView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appbar_challenge, menu);
        return true;
    }

    /**
     * Each handled item returns true to consume the event; any other id falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_surrender:
                surrenderDialog.show();
                return true;

            case R.id.action_tutorial:
                Intent intentTutorial = new Intent(ChallengeActivity.this, TutorialActivity.class);
                startActivity(intentTutorial);
                return true;

            case R.id.action_language:
                languageDialog.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * The three dialogs are built before anything can show them. Then the views and input handlers
     * are wired and the players and challenge are read from the intent. Only when a network is
     * active does the match get resumed or created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Expects a signed-in user; the uid is the first or second key of both challenge paths.
        myId = mAuth.getCurrentUser().getUid();
        mFunctions = FirebaseFunctions.getInstance();
        queries = new ArrayList<>();
        progress = new ArrayList<>();

        // Shown by onCreate and by each newLoader call made while there is no active network.
        noNetworkDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_no_internet)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Mid-match the last item is loaded again; before anything is loaded the
                        // screen is recreated, which checks the network once more.
                        if (progress.size() > 0){
                            queries.add(progress.get(progress.size()-1));
                            newItem(autoComplete);
                        }
                        else{
                            ChallengeActivity.this.recreate();
                        }
                    }})
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ChallengeActivity.this.finish();
                    }});

        // The entries array labels the choices. The language_values array is read with the same
        // index to get the code that is stored.
        final String[] languages = getResources().getStringArray(R.array.language_entries);
        languageDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.options_language)
                .setSingleChoiceItems(languages, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String[] values = getResources().getStringArray(R.array.language_values);
                        // Only remembers the selection; nothing is applied until OK is pressed.
                        language = values[which];
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (language != null){
                            LocaleManager.setNewLocale(ChallengeActivity.this, language);
                            // Persisted under "language" in the default shared preferences. The
                            // views already on screen (the adapter rows, the title text and the
                            // surrender message) are then set again from resources.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .edit().putString("language", language).apply();
                            adapter.notifyDataSetChanged();
                            textView_match_these_2.setText(R.string.match_these_2);
                            surrenderDialog.setMessage(R.string.dialog_surrender);
                            // Re-adding the last item to queries lets newItem accept it and reload
                            // its results in the new language. During setup progress is still
                            // empty, and the setup's own loads go on.
                            if (progress.size() > 0){
                                queries.add(progress.get(progress.size()-1));
                                newItem(autoComplete);
                            }
                        }
                    }})
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }});

        surrenderDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_surrender)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The surrender value is 98% of P1's score, floored: a score of 1000
                        // writes 980, and a score of 51 writes 49 because 49.98 floors to 49.
                        double surrenderFactor = 0.98;
                        dbChallengesP1.child("surrender").setValue((int) Math.floor(P1.score * surrenderFactor));

                        // finish() is followed by onPause while loadingStatus is still 2. Emptying
                        // progress and nulling the personB fields means that save writes only the
                        // slot-0 entries, all null, and null values in updateChildren delete
                        // rather than store.
                        progress = new ArrayList<>();
                        personB = null;
                        imageA = null;
                        imageB = null;
                        helpB = null;

                        // Both mirrored match nodes are deleted before the activity closes.
                        dbChallengesP2.removeValue();
                        dbChallengesP1.removeValue();
                        ChallengeActivity.this.finish();
                    }})
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }});

        loading = findViewById(R.id.loading);
        chronometer = findViewById(R.id.chronometer);
        textView_personA = findViewById(R.id.textView_personA);
        textView_personB = findViewById(R.id.textView_personB);
        textView_match_these_2 = findViewById(R.id.textView_match_these_2);
        imageView_personA = findViewById(R.id.imageView_personA);
        imageView_personB = findViewById(R.id.imageView_personB);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Methods that change progress call notifyDataSetChanged afterwards to redraw the list.
        adapter = new ChallengeAdapter(this, progress);
        recyclerView.setAdapter(adapter);

        autoComplete = findViewById(R.id.autoComplete);
        // Runs on the keyboard's Done action, and when the fab forwards Done. Any non-blank entry
        // is appended to progress, and newItem then judges it.
        autoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String typed = autoComplete.getText().toString().trim();

                    if (!typed.isEmpty()){
                        // x is the index of the typed name within the current results, or -1 when
                        // it is not among them.
                        int x = validate(typed, queries);

                        //                      We either find the suggested element in the list
                        if (x > -1){
                            // The matching result is used so the entry keeps its date, which
                            // newItem needs to build a year-qualified cast query.
                            progress.add(queries.get(x));
                            adapter.notifyDataSetChanged();
                        }
                        //                      Or we add the typed text as it is, without date or image
                        else{
                            // "noDate" and "noImage" are the markers used throughout for an entry
                            // with no date or image. newItem checks for "noDate" to search the
                            // cast without a year.
                            progress.add(new QueryItem(typed, "noDate", "noImage"));
                            adapter.notifyDataSetChanged();
                        }
                        // v is the field itself. newItem starts the next loads, or ends the match
                        // if the entry is personB.
                        newItem(v);
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        autoComplete.setText("");
                        // A non-blank Done is consumed. A blank entry, or any other action,
                        // returns false so the default handling runs.
                        return true;
                    }
                }
                return false;
            }
        });

        fab = findViewById(R.id.fab);
        // With text present the fab submits exactly as Done would. With an empty field it focuses
        // the field and forces the keyboard open instead.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String edit = autoComplete.getText().toString();
                if (edit.length() > 0){
                    // TextView.onEditorAction calls the listener set above with this action id.
                    autoComplete.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                else{
                    autoComplete.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        // The players and the challenge arrive as Serializable extras keyed by string resources.
        // P2 must be present, since its firebaseId is part of both database paths.
        P1 = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P1));
        P2 = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P2));
        challenge = (Challenge) getIntent().getSerializableExtra(getString(R.string.EXTRA_CHALLENGE));
        P2id = P2.firebaseId;
        dbChallengesP1 = FirebaseDatabase.getInstance().getReference("challenges/" + myId + "/" + P2id);
        dbChallengesP2 = FirebaseDatabase.getInstance().getReference("challenges/" + P2id + "/" + myId);

//        We check for connectivity before starting
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()){
            noNetworkDialog.show();
        }
        else{
//            resume an existing challenge, or create a new one when none was passed
            try {
                // A challenge extra that names personA is resumed directly. When no challenge was
                // passed, reading challenge.personA throws NullPointerException, and the catch
                // starts createChallenge.
                if (challenge.personA != null){
                    getChallenge(challenge);
                }
            } catch (NullPointerException e) {
                createChallenge();
            }
        }
    }

    /**
     * The super call is skipped, so Back never closes the screen directly. With nothing in
     * progress the press does nothing; otherwise a confirmation offers to go to MainActivity.
     */
    @Override
    public void onBackPressed(){
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_exit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // onPause is invoked by hand so the running chain is written to the
                        // database before the switch.
                        ChallengeActivity.this.onPause();
                        Intent intentMain = new Intent(ChallengeActivity.this, MainActivity.class);
                        // CLEAR_TOP brings back an existing MainActivity in the task and finishes
                        // the activities above it, this one included.
                        intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentMain);
                    }})
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }});
        if (progress.size()>0){
            exitDialog.show();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Only a running match (status 2) is saved; the setup states 0 and 1 and the end (-2) write
        // nothing.
        if (loadingStatus > 1 && dbChallengesP1 != null){
//            this will be our archive when we later join this partial match
            dbChallengesP1.child("progress").removeValue();
            // Index i stores the name and image of chain item i, plus the date for odd (movie)
            // indices only. Example: the chain [personA, movie, artist] writes slots 0 to 2, and
            // slot 3 then holds personB, imageB and helpB, with helpB stored as the date.
            HashMap<String,Object> updateVal = new HashMap<>();
            for (int i=0;i<progress.size();i++){
                updateVal.put(String.format("/progress/%s/name", i), progress.get(i).name);
                updateVal.put(String.format("/progress/%s/image", i), progress.get(i).image);
                if (i%2 == 1){
                    updateVal.put(String.format("/progress/%s/date", i), progress.get(i).date);
                }
            }
//                            so we don't lose track of personB's icon and help hint, we store them as well
            updateVal.put(String.format("/progress/%s/name", progress.size()), personB);
            updateVal.put(String.format("/progress/%s/image", progress.size()), imageB);
            updateVal.put(String.format("/progress/%s/date", progress.size()), helpB);
            dbChallengesP1.updateChildren(updateVal);
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    /**
     * Reads this player's challenge node once. If the node exists, its stored starters are resumed
     * through getChallenge; if not, two starters are drawn from the starters list and setup
     * begins.
     */
    private void createChallenge(){
        dbChallengesP1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
//                    we read the existing game, as it is now for both players
                    personA = dataSnapshot.child("personA").getValue(String.class);
                    personB = dataSnapshot.child("personB").getValue(String.class);
                    // Only the two starters are read from the node. The Challenge is given this
                    // activity's progress, which is still empty while setup runs, so getChallenge
                    // takes its setup branch.
                    challenge = new Challenge(false, personA, personB, progress, false);
                    getChallenge(challenge);
                } else {
//                    it is a new match, we will reference starters
                    FirebaseDatabase.getInstance().getReference("starters").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            //                          We choose two random, distinct starters
                            int max = (int) dataSnapshot.getChildrenCount();
                            int startA = new Random().nextInt(max);
                            int startB = new Random().nextInt(max);
                            while (startA == startB) {
                                startA = new Random().nextInt(max);
                                startB = new Random().nextInt(max);
                            }

                            // Starters are looked up by their index as a string, so the node is
                            // expected to hold keys "0" to max-1.
                            personA = dataSnapshot.child(String.format("%s", startA)).getValue(String.class);
                            personB = dataSnapshot.child(String.format("%s", startB)).getValue(String.class);

                            challenge = new Challenge(true, personA, personB, progress, false);
                            Log.d("1234", "Creating challenge: " + personA + " -> " + personB);

//                           we run the loaders to get the other person's movies and icon
                            loadingStatus = 0;
                            // The text loader (id 0) fetches personB's movies, which are used only
                            // to build helpB. The image loader (id 1) fills imageB, and its
                            // arrival then requests personA's image.
                            newLoader(String.format("movies %s", personB), true);
                            newLoader(personB, false);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Intent intent = new Intent(ChallengeActivity.this, ErrorActivity.class);
                            intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                            startActivity(intent);
                        }
                    });
                }
            }
                @Override
            public void onCancelled(DatabaseError databaseError) {
                Intent intent = new Intent(ChallengeActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });
    }

    /**
     * An empty chain goes through the same setup a new match does. A stored chain is rebuilt, its
     * timing is restored from the server clock, and results are loaded for its last item.
     */
    private void getChallenge(Challenge challenge){
        personA = challenge.personA;
        personB = challenge.personB;

        // With no stored moves the match is set up as a new one is: personB's movies and image
        // first, then personA's (statuses 0 and 1 in onLoadFinished).
        if (challenge.progress.size() == 0){
            loadingStatus = 0;
            newLoader(String.format("movies %s", personB), true);
            newLoader(personB, false);
        }
        else{
            // The server time is written into "now" and read back in the listener below.
            // Subtracting timeStart from it gives the elapsed time measured by the server.
            dbChallengesP1.child("now").setValue(ServerValue.TIMESTAMP);
            // The last stored element is the personB slot that onPause writes, so the loop stops
            // one short and that slot is read separately for imageB and helpB. Example: a stored
            // list of 4 rebuilds chain items 0 to 2.
            for (int i=0;i<challenge.progress.size()-1;i++){
                // Even (artist) entries, the starter included, get an empty date.
                String date ="";

                String name = challenge.progress.get(i).name;
                String image = challenge.progress.get(i).image;
                if (i%2==1){
//                    we only store the date of the used movies, not of the artists
                    date = challenge.progress.get(i).date;
                }
                progress.add(new QueryItem(name, date, image));
                adapter.notifyDataSetChanged();
            }

            imageA = progress.get(0).image;
            Picasso.with(this).load(imageA).placeholder(R.drawable.ic_person).into(imageView_personA);
            textView_personA.setText(personA);

            imageB = challenge.progress.get(challenge.progress.size()-1).image;
            Picasso.with(this).load(imageB).placeholder(R.drawable.ic_person).into(imageView_personB);
            textView_personB.setText(personB);

            helpB = challenge.progress.get(challenge.progress.size()-1).date;

            dbChallengesP1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Both values are milliseconds cut to int. The low 32 bits still give the
                    // right difference as long as the real gap fits in an int.
                    int now = dataSnapshot.child("now").getValue(long.class).intValue();
                    int then = dataSnapshot.child("timeStart").getValue(long.class).intValue();

                    int delta = now-then;
                    // Moving the base back by delta makes the chronometer resume at the elapsed
                    // time: a start 90,000 ms ago shows 1:30.
                    chronometer.setBase(SystemClock.elapsedRealtime() - delta);
                    chronometer.start();

//                    we fill the queries by launching a new item for the last stored one
                    loadingStatus =2;
                    queries.add(progress.get(progress.size()-1));
                    newItem(autoComplete);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Intent intent = new Intent(ChallengeActivity.this, ErrorActivity.class);
                    intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Judges the last chain entry against queries, the results it was chosen from. A valid entry
     * equal to personB ends the match. Any other valid entry starts the image and text loads for
     * the next step and locks input until they return. An entry not found locks input and marks
     * the entry.
     */
    public void newItem(View v){
        recyclerView.smoothScrollToPosition(progress.size() - 1);
        String lastName = progress.get(progress.size()-1).name;

        if (validate(lastName, queries) > -1){
            // The comparison ignores case, just as validate does.
            if (lastName.equalsIgnoreCase(personB)){
                HashMap<String,Object> updateVal = new HashMap<>();
                double factor = 0.5;
                // Degrees are size*0.5 - 1.5, truncated. A chain of personA, a movie and personB
                // (size 3) gives 0. Adding one more artist and movie (size 5) gives 1, so this
                // counts the artists between the two starters.
                challenge.setP1degrees((int) ((progress.size()*factor) - 1.5));
                updateVal.put("/degrees", challenge.P1degrees);

                // The server's finish time; send subtracts timeStart from it.
                updateVal.put("/timeFinish", ServerValue.TIMESTAMP);
                dbChallengesP1.updateChildren(updateVal);
//                                    and the chronometer stops
                chronometer.stop();
                animateEndgame();
            }
            else{
                String query;
                // An odd size means the last entry is at an even index, an artist or the starter,
                // so that person's movies come next. An even size means a movie, so its cast comes
                // next.
                if (progress.size()%2 == 1){
                    query = "movies " + lastName;
                    newLoader(lastName, false);
                }
                else{
                    String date = progress.get(progress.size()-1).date;

                    if (date.equals("noDate")){
                        query = String.format("cast %s", lastName);
                        newLoader(lastName, false);
                    }
                    else{
                        // A dated movie is searched with its year, for example "cast Some Film
                        // (2001)". The image search also uses the name with the year.
                        query = String.format("cast %s (%s)", lastName, date);
                        newLoader(String.format("%s (%s)", lastName, date), false);
                    }
                }
                // The text loader is started last, so lastQuery ends as the text query, which
                // onLoadFinished checks for a year.
                newLoader(query, true);

                // Input stays locked until a text result arrives; the normal branch of
                // onLoadFinished unlocks it.
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                autoComplete.setEnabled(false);
                autoComplete.setHint("");
                fab.setEnabled(false);
                fab.setClickable(false);
            }
        }
        else{
            // Emptying queries makes every later entry fail too. The match can go on only through
            // delete, which adds the previous item back.
            queries = new ArrayList<>();
            autoComplete.setEnabled(false);
            autoComplete.setHint(getString(R.string.error));
            fab.setEnabled(false);
            fab.setClickable(false);

//              the last item is not among the results, so it gets marked as such (unless it is the starter)
            if (!progress.get(progress.size()-1).name.equals(personA)){
                progress.set(progress.size()-1, new QueryItem(lastName+"not_in_results", "noDate", "noImage"));
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A linear, case-insensitive search by name that returns the first index found, so a duplicate
     * name resolves to its earliest copy. Example: "alien" against [Aliens, Alien] returns 1.
     */
    int validate(String checkedString, ArrayList<QueryItem> array){
        if (array.size()>0){
//            We loop the array until we find the checkedString in the name of an item
            for (int i=0;i<array.size();i++){
                if (checkedString.equalsIgnoreCase(array.get(i).name)){
                    return i;
                }
            }
        }
//      in case of an empty array OR NOT FINDING the checked string, we return an invalid value
        return -1;
    }

    /**
     * Offline, no load starts and the no-network dialog is shown; its retry adds the last item
     * back and calls newItem. Online, restartLoader replaces any pending load with the same id, so
     * only the newest request of each kind reports back. type true uses id 0 for text, false uses
     * id 1 for images.
     */
    void newLoader(String queryString, boolean type){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()){
            noNetworkDialog.show();
        }
        else {
            lastQuery = queryString;
            Bundle queryBundle = new Bundle();
            queryBundle.putString("queryString", queryString);

//            launching the Loader passing the queryString
            if (type) {
//                true means we need to return the text results, id 0
                getSupportLoaderManager().restartLoader(0, queryBundle, this);
                Log.d("1234", "Starting loader for text: " + queryString);
            } else {
//                false means we need to return an image, id 1
                getSupportLoaderManager().restartLoader(1, queryBundle, this);
                Log.d("1234", "Starting loader for image: " + queryString);
            }
        }
    }

    /**
     * The spinner is shown here and hidden in onLoadFinished. The loader id is passed on to
     * ChallengeLoader along with the query.
     */
    @Override
    public
    @NonNull
    Loader<String>
    onCreateLoader(int id, @Nullable Bundle args) {

        loading.setVisibility(View.VISIBLE);
        return new ChallengeLoader(this, args.getString("queryString"), id);
    }

    /**
     * Image results (id 1) fill imageB, then imageA, and after that the last chain item's image.
     * Text results (id 0) replace queries. Next, either an empty result is handled, or
     * loadingStatus chooses between the setup steps and a plain refresh of the suggestions.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, String page) {
        // Results arriving after the match ended (-2) are dropped.
        if (loadingStatus > -1){
            loading.setVisibility(View.GONE);

            final int loaderId = loader.getId();
            if (loaderId == 1){
                ArrayList<String> inputList;
                inputList = parseHtml(page, "image");
                String result = findImage(inputList);

                // Setup requests personB's image first, so the first image to arrive fills imageB
                // and then asks for personA's image.
                if (imageB == null){
                    imageB = result;
                    Log.d("1234", String.format("imageB: %s", imageB));

                    //                  We call the image loader for personA
                    newLoader(personA, false);
                }
                else if (imageA == null){
                    imageA = result;
                    Log.d("1234", String.format("imageA: %s", imageA));
                }
//                otherwise the image belongs to the last item in progress
                else{
                    // Once both starter images are set, every image result is applied to whatever
                    // is last in progress at the time it arrives, keeping that entry's name and
                    // date.
                    String lastName = progress.get(progress.size()-1).name;
                    String lastDate = progress.get(progress.size()-1).date;
                    QueryItem lastItem = new QueryItem(lastName, lastDate, result);
                    progress.set(progress.size()-1, lastItem);
                    adapter.notifyDataSetChanged();
                    Log.d("1234", String.format("imageProgress: %s", result));
                }
            }

            else{
                ArrayList<String> inputList;
                // Size 0 is setup, where a starter's movies are loaded. Otherwise the parity
                // follows newItem: an odd size expects movies, an even size expects cast.
                if (progress.size()==0 || progress.size()%2==1){
                    inputList = parseHtml(page, "movies");
                    queries = findMovies(inputList);
                }
                else{
                    inputList = parseHtml(page, "artists");
                    queries = findArtists(inputList);
                }

                if (queries.size() < 1){
                    Log.d("1234","Parse went wrong; zero matches");
                    ArrayList<String> errorString = new ArrayList<>();
                    autoComplete.setAdapter(new ArrayAdapter<String>(this,
                            R.layout.list_item_autocomplete, errorString));
                    autoComplete.setEnabled(false);

                    // Zero results during setup (status 0 or 1) restart createChallenge, which
                    // resumes the stored match or draws new starters. Both images are cleared and
                    // a pending image result is dropped, so the new starters' images fill them.
                    if (loadingStatus <= 1){
                        imageA = null;
                        imageB = null;
                        getSupportLoaderManager().destroyLoader(1);
                        createChallenge();
                        Log.d("1234", "Impossible error, with: " + challenge.personA + " and " + challenge.personB);
                    }
//                    the search for the last item gave no results
                    else{
                        String lastName = progress.get(progress.size()-1).name;

//                        if we were looking for a specific year, we retry without it
                        if (lastQuery.contains("(")){
                            newLoader((String.format("cast %s", lastName)), true);
                            newLoader(lastName, false);
                        }
                        else{
                            autoComplete.setHint(getString(R.string.error));
                            // The entry gets the suffix but keeps its date and image. The starter
                            // is exempt.
                            if (!progress.get(progress.size()-1).name.equals(personA)){
                                progress.set(progress.size()-1, new QueryItem(progress.get(progress.size()-1).name + "no_results", progress.get(progress.size()-1).date, progress.get(progress.size()-1).image));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Every zero-result case ends with the fab locked; only a later non-empty text
                    // result turns it back on.
                    fab.setEnabled(false);
                    fab.setClickable(false);
                }
                else{
//                    now we look for "\" and report the found name in firebase
                    for (int i=0;i<queries.size();i++){
                        Matcher m = Pattern.compile("[\\\\]").matcher(queries.get(i).name);
                        while (m.find()){
                            final DatabaseReference dbCodeFix = FirebaseDatabase.getInstance().getReference("codeFix/");
                            String push = dbCodeFix.push().getKey();
                            HashMap<String,Object> update = new HashMap<>();
                            if (progress.size()==0){
                                update.put(push, queries.get(i).name);
                            }
                            else{
                                update.put(push, queries.get(i).name + " @ " + progress.get(progress.size()-1).name);
                            }
                            dbCodeFix.updateChildren(update);
                        }
                    }

//                    now we can handle what was found
                    switch (loadingStatus){

//                       when we receive the results of personB's movies, we build its help hint
                        case 0:
                            // The next text result belongs to personA, so the status moves on
                            // before that load is requested.
                            loadingStatus = 1;

                            // The hint lists up to the first five of personB's movies, one per
                            // line, and always ends with "...". Fewer results are all listed.
                            helpB = getString(R.string.help_movies_from, personB);
                            for (int i=0;i<5 && i<queries.size();i++){
                                helpB = helpB + "\n" + queries.get(i).name;
                            }
                            helpB = helpB + "\n...";

//                            next we want personA's movies
                            String query = String.format("movies %s", personA);
                            newLoader(query, true);
                            break;

//                        with personA's movies we can start the game and store it in firebase
                        case 1:
                            // From here on, results go to the default branch, and onPause saves
                            // the chain.
                            loadingStatus = 2;

                            textView_personA.setText(personA);
                            Picasso.with(this).load(imageA).placeholder(R.drawable.ic_person).into(imageView_personA);
                            textView_personB.setText(personB);
                            Picasso.with(this).load(imageB).placeholder(R.drawable.ic_person).into(imageView_personB);

                            // The starter becomes chain index 0 with an empty date, which
                            // getChallenge and onPause also use for the starter.
                            progress.add(new QueryItem(personA, "", imageA));
                            adapter.notifyDataSetChanged();

                            // One map is used for both nodes. For the challenger it first writes
                            // isChallenger false and the starters to the opponent's node, then
                            // isChallenger true for this player's node, which also receives the
                            // starters.
                            HashMap<String,Object> updateVal = new HashMap<>();

                            // Both nodes, their isChallenger flags and the charge belong to the
                            // challenger's new match; the other player only starts their own clock.
                            if (challenge.isChallenger){
                                updateVal.put("/isChallenger", false);
                                updateVal.put("/personA", personA);
                                updateVal.put("/personB", personB);
                                dbChallengesP2.updateChildren(updateVal);

                                updateVal.put("/isChallenger", true);
                            }
                            // timeStart is the base that both send and getChallenge subtract from.
                            if (progress.size() <= 1){
//                                we also store the start time, and the game costs 3 coins
                                updateVal.put("/timeStart", ServerValue.TIMESTAMP);

                                // The challenger's charge is written as P1.coins minus 3, using
                                // the coins value that came with the intent.
                                if (challenge.isChallenger)
                                    FirebaseDatabase.getInstance().getReference("users/" + myId).child("coins").setValue(P1.coins - 3);
                            }
                            dbChallengesP1.updateChildren(updateVal);

                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.start();

                            // The suggestion list shows result names in the order they were
                            // parsed.
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int i=0;i<queries.size();i++){
                                arrayList.add(queries.get(i).name);
                            }

                            autoComplete.setAdapter(new ArrayAdapter<String>(this,
                                    R.layout.list_item_autocomplete, arrayList));
                            autoComplete.setEnabled(true);
                            autoComplete.setHint(getString(R.string.add_movie));
                            fab.setEnabled(true);
                            fab.setClickable(true);

                            break;

//                            all the times when we get usual query results, we refresh the autoComplete to turn it back on
                        default:
                            // Every non-empty result after setup refreshes the suggestions and
                            // unlocks input, which newItem locked.
                            ArrayList<String> new_arrayList = new ArrayList<>();
                            for (int i=0;i<queries.size();i++){
                                new_arrayList.add(queries.get(i).name);
                            }

                            autoComplete.setAdapter(new ArrayAdapter<String>(this,
                                    R.layout.list_item_autocomplete, new_arrayList));
                            autoComplete.setEnabled(true);
                            autoComplete.setHint(getString(R.string.add_movie));
                            fab.setEnabled(true);
                            fab.setClickable(true);
                    }
                }
            }
        }
    }

    /**
     * Status -2 makes onLoadFinished ignore late results, and input is locked. The list shrinks
     * away while a plane image fades in and then moves right. The listeners chain these steps, and
     * the end of the last animation calls send.
     */
    public void animateEndgame(){
        final Animation shrink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink);
        final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        final Animation go = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.go_right);

        loadingStatus = -2;
        autoComplete.setEnabled(false);
        fab.setEnabled(false);
        fab.setClickable(false);
        recyclerView.startAnimation(shrink);

        final ImageView imageView_plane = findViewById(R.id.imageView_plane);
        imageView_plane.startAnimation(fadeIn);
        imageView_plane.setVisibility(View.VISIBLE);

        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list, the field and the fab are hidden only once the shrink animation has
                // finished.
                recyclerView.setVisibility(View.GONE);
                autoComplete.setVisibility(View.GONE);
                findViewById(R.id.fab).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        imageView_plane.startAnimation(go);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                        go.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imageView_plane.setVisibility(View.GONE);
                                send();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
    }

    /**
     * Reads this player's node and then the opponent's. If the opponent has both degrees and
     * timeFinish, both players' histories get a record, both challenge nodes are deleted, the
     * scores are computed and EvalActivity opens. Otherwise SentActivity opens with only this
     * player's result.
     */
    public void send(){
        loading.setVisibility(View.VISIBLE);

//        we read P1's time, then check whether P2 has already finished
        dbChallengesP1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot P1dataSnapshot) {
                // The time is in whole seconds through integer division: a finish 83,450 ms after
                // the start gives 83.
                challenge.setP1time((P1dataSnapshot.child("timeFinish").getValue(long.class).intValue() - P1dataSnapshot.child("timeStart").getValue(long.class).intValue())/1000);

                dbChallengesP2.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot P2dataSnapshot) {
                        loading.setVisibility(View.GONE);
                        if (P2dataSnapshot.child("degrees").exists() && P2dataSnapshot.child("timeFinish").exists()){
                            challenge.setP2degrees(P2dataSnapshot.child("degrees").getValue(Integer.class));
                            challenge.setP2time((P2dataSnapshot.child("timeFinish").getValue(long.class).intValue() - P2dataSnapshot.child("timeStart").getValue(long.class).intValue())/1000);

//                    we write the game (challenge) in the history child of both players
                            final DatabaseReference dbHistory = FirebaseDatabase.getInstance().getReference("history/" + myId);
                            // The push key is made under this player's history and reused under
                            // the opponent's, so both records share one id.
                            String push = dbHistory.push().getKey();
                            HashMap<String,Object> updateVal = new HashMap<>();

                            updateVal.put("/"+push+"/date", ServerValue.TIMESTAMP);
                            updateVal.put("/"+push+"/personA", personA);
                            updateVal.put("/"+push+"/personB", personB);
                            updateVal.put("/"+push+"/P1degrees", challenge.P1degrees);
                            updateVal.put("/"+push+"/P1time", challenge.P1time);
                            updateVal.put("/"+push+"/P2", P2id);
                            updateVal.put("/"+push+"/P2degrees", challenge.P2degrees);
                            updateVal.put("/"+push+"/P2time", challenge.P2time);
                            updateVal.put("/"+push+"/isChallenger", challenge.isChallenger);

                            dbHistory.updateChildren(updateVal);

                            DatabaseReference dbHistoryP2 = FirebaseDatabase.getInstance().getReference("history/" + P2id);
                            HashMap<String, Object> updateValP2 = new HashMap<>();

                            updateValP2.put("/"+push+"/date", ServerValue.TIMESTAMP);
                            updateValP2.put("/"+push+"/personA", personA);
                            updateValP2.put("/"+push+"/personB", personB);
                            // The opponent's record swaps the sides. Its P1 fields hold the
                            // opponent's own degrees and time, its P2 is this player, and
                            // isChallenger is inverted.
                            updateValP2.put("/"+push+"/P1degrees", challenge.P2degrees);
                            updateValP2.put("/"+push+"/P1time", challenge.P2time);
                            updateValP2.put("/"+push+"/P2", myId);
                            updateValP2.put("/"+push+"/P2degrees", challenge.P1degrees);
                            updateValP2.put("/"+push+"/P2time", challenge.P1time);
                            updateValP2.put("/"+push+"/isChallenger", !challenge.isChallenger);

                            dbHistoryP2.updateChildren(updateValP2);

//                    finally, we remove the match from the  challenges/ child
                            dbChallengesP1.removeValue();
                            dbChallengesP2.removeValue();

                            // Scores are computed before the challenge is put into the intent, so
                            // they travel with it to EvalActivity.
                            evalScores();
                            Intent intentEval = new Intent(ChallengeActivity.this, EvalActivity.class);
                            intentEval.putExtra(getString(R.string.EXTRA_CHALLENGE), challenge);
                            intentEval.putExtra(getString(R.string.EXTRA_P1), P1);
                            intentEval.putExtra(getString(R.string.EXTRA_P2), P2);

                            startActivity(intentEval);
                            ChallengeActivity.this.finish();
                        }
                        else{
                            Intent intentSent = new Intent(ChallengeActivity.this, SentActivity.class);
                            intentSent.putExtra(getString(R.string.EXTRA_CHALLENGE), challenge);
                            startActivity(intentSent);
                            ChallengeActivity.this.finish();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Intent intent = new Intent(ChallengeActivity.this, ErrorActivity.class);
                        intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intent intent = new Intent(ChallengeActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });
    }

    /**
     * Removes the last entry unless it is the starter, then reloads results for the new last
     * entry. Example: a chain of size 3 becomes size 2, and since the new last entry is a movie,
     * its cast is loaded again.
     */
    public void delete (View v){
//        the starter cannot be deleted
        if (progress.size() > 1){
            progress.remove(progress.size()-1);
            adapter.notifyDataSetChanged();

//        re-adding the previous item to the queries, so newItem accepts it and reloads its results
            queries.add(progress.get(progress.size()-1));
            newItem(autoComplete);
        }
    }

    /**
     * Needs at least three current results. The title names movies of the last entry for an odd
     * chain size, or its cast for an even size, followed by up to five result names and "...".
     */
    public void help (View v){
        if (queries.size()>2){
            String helpHint;
            if (progress.size()%2 == 1){
                helpHint = getString(R.string.help_movies_from, progress.get(progress.size()-1).name);
            }
            else{
                helpHint = getString(R.string.help_cast_from, progress.get(progress.size()-1).name);
            }
            for (int i=0;i<5 && i<queries.size();i++){
                helpHint = helpHint + "\n" + queries.get(i).name;
            }

            Toast.makeText(this, helpHint +"\n...", Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(this, getString(R.string.help_null), Toast.LENGTH_SHORT).show();
        }
    }

    public void helpB (View v){
        // helpB stays null until setup has received personB's movies.
        Toast.makeText(this, helpB, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs one regex over the whole page and collects every match. Any target other than "artists"
     * or "movies", such as "image", gets the image-URL pattern. The matches are raw fragments;
     * findMovies, findArtists and findImage cut the names or URLs out of them.
     */
    private ArrayList<String> parseHtml(String body, String target){
//        matches are kept in the order of the page
        ArrayList<String> found = new ArrayList<>();

        String pattern;
        switch (target){
            case "artists":
                pattern = "aria-label.{1,50}href=\"/search...=";
                break;
            case "movies":
                pattern = "title.{1,100}role";
                break;
            default:
                pattern = "https://encrypted-tbn0.gstatic.com/images[?]q=tbn.{50,70}\",";
        }
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(body);

        while (m.find()){
            found.add(m.group());
        }

        return found;
    }

    private ArrayList<QueryItem> findMovies(ArrayList<String> found){
        ArrayList<QueryItem> namesWithDates = new ArrayList<>();

        // Each fragment is expected to start with title=" and to contain "Name (date)". Example:
        // title="Some Film (2001)" role gives the name Some Film and the date 2001.
        int beginName = "title=\"".length();
        int beginDate, endName,endDate;

        for (int i=0;i<found.size();i++){
            String x  = found.get(i);
            endName = x.indexOf("(") - 1;
            beginDate = x.indexOf("(") + 1;
            endDate = x.indexOf(")");

//            the name comes before " (", the date between the parentheses
            if (endName > beginName && endDate > beginDate){
                String name = x.substring(beginName,endName);
                String date = x.substring(beginDate,endDate);

                namesWithDates.add(new QueryItem(name, date, "noImage"));
                Log.d("1234", String.format("%s: Name: %s        Date: %s", namesWithDates.size(), name, date));
            }
        }
        return namesWithDates;
    }

    private ArrayList<QueryItem> findArtists(ArrayList<String> found){
        ArrayList<QueryItem> artists = new ArrayList<>();

        // Each fragment is cut by a fixed prefix length and a fixed tail length, and there is no
        // skip check. Example: aria-label="Some Actor" href="/search?lr= drops 12 leading and 19
        // trailing characters, leaving Some Actor.
        int beginName = "aria-label=\"".length();
        int endName;
        int tailLength = "\" href=\"/search?lr=".length();

        for (int i=0; i<found.size(); i++){
            String x  = found.get(i);
            endName = x.length()-tailLength;

            String name = x.substring(beginName,endName);

            artists.add(new QueryItem(name, "noDate", "noImage"));
            Log.d("1234", String.format("%s: Name: %s", artists.size(), name));
        }
        return artists;
    }

    private String findImage(ArrayList<String> found){
        String result;

        ArrayList<String> images = new ArrayList<>();
        // The trailing two characters matched by the image pattern are cut from each URL.
        int tailLength = "\",".length();

        for (int i=0;i<found.size();i++){
            String x  = found.get(i);
            int endImg = x.length() - tailLength;
            String image = x.substring(0,endImg);
            images.add(image);
            if (i<10){
                Log.d("1234", String.format("%s: Image: %s", images.size(), image));
            }
        }
        // More than ten URLs are needed; then one of the first four is chosen at random. With ten
        // or fewer the result is the "noImage" marker. Example: 11 matches pick index 0 to 3,
        // while 10 give "noImage".
        if (images.size() > 10){
//            pick one of the first four results
            result = images.get(new Random().nextInt(4));
        }
        else{
            result = "noImage";
        }
        Log.d("1234", String.format("Image result: %s", result));

        return result;
    }

    /**
     * Each category splits 50 points in proportion to the opponent's value, so fewer degrees or
     * less time than the opponent earns more than 25. When both players have 0 degrees, the degree
     * score stays at 25.
     */
    void evalScores(){
        int match_degrees = 25;
        int match_time = match_degrees;

        if (challenge.isChallenger){
            if (!(challenge.P1degrees == 0 && challenge.P2degrees == 0)){
                // The challenger rounds up. Example: 1 degree against the opponent's 2 gives
                // ceil(100/3) = 34.
                match_degrees = (int) Math.ceil((challenge.P2degrees*50.0) / (challenge.P1degrees + challenge.P2degrees));
            }
            match_time = (int) Math.ceil((challenge.P2time*50.0) / (challenge.P1time + challenge.P2time));
        }
        else{
            if (!(challenge.P1degrees == 0 && challenge.P2degrees == 0)){
                // Here the division is between ints and already truncates, so the other player
                // rounds down. The same 1 against 2 gives 33.
                match_degrees = (int) Math.floor((challenge.P2degrees*50) / (challenge.P1degrees + challenge.P2degrees));
            }
            match_time = (int) Math.floor((challenge.P2time*50) / (challenge.P1time + challenge.P2time));
        }
        challenge.setP1ScoreDegrees(match_degrees);
        challenge.setP1ScoreTime(match_time);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

}
