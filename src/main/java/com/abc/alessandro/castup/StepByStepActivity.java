/*
 * Plays a timed, illustrated example of a chain that links two people through movies, then hands
 * the user on to ChallengeActivity. onCreate looks up all the views and reads the "stepByStep"
 * database node once. The callback fills in images and names, starts the chronometer, and installs
 * a tick listener. The deltaT field counts ticks, and at fixed counts the listener makes groups of
 * the hidden views visible, one link of the chain at a time. The floating button passes the P1, P2
 * and challenge extras it received on to ChallengeActivity unchanged.
 */
package com.abc.alessandro.castup;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Locale;

public class StepByStepActivity extends AppCompatActivity {

    /* -------------------------------- OVERRIDE -------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_by_step);


        // deltaT counts chronometer ticks, one per second, and each reveal step in the tick
        // listener is chosen by this count.
        deltaT = 0;
        // The spinner stays until the database read returns, and then the callback hides it.
        loading = findViewById(R.id.loading);

        chronometer = findViewById(R.id.chronometer);
        imageView_personA = findViewById(R.id.imageView_personA);
        imageView_personB = findViewById(R.id.imageView_personB);
        imageView_person1 = findViewById(R.id.imageView_person1);
        imageView_person2 = findViewById(R.id.imageView_person2);
        imageView_person3 = findViewById(R.id.imageView_person3);
        imageView_person4 = findViewById(R.id.imageView_person4);
        imageView_person5 = findViewById(R.id.imageView_person5);
        imageView_person6 = findViewById(R.id.imageView_person6);
        imageView_green_border = findViewById(R.id.imageView_green_border);
        imageView_movie1 = findViewById(R.id.imageView_movie1);
        imageView_movie2 = findViewById(R.id.imageView_movie2);
        imageView_movie3 = findViewById(R.id.imageView_movie3);
        imageView_help = findViewById(R.id.imageView_help);
        imageView_line1 = findViewById(R.id.line1);
        imageView_line2 = findViewById(R.id.line2);
        imageView_line3 = findViewById(R.id.line3);
        imageView_line4 = findViewById(R.id.line4);
        imageView_line5 = findViewById(R.id.line5);
        imageView_line6 = findViewById(R.id.line6);
        imageView_line7 = findViewById(R.id.line7);
        imageView_line8 = findViewById(R.id.line8);
        imageView_line9 = findViewById(R.id.line9);
        imageView_line10 = findViewById(R.id.line10);
        textView_personA = findViewById(R.id.textView_personA);
        textView_personB = findViewById(R.id.textView_personB);
        textView_person1 = findViewById(R.id.textView_person1);
        textView_person2 = findViewById(R.id.textView_person2);
        textView_person3 = findViewById(R.id.textView_person3);
        textView_person4 = findViewById(R.id.textView_person4);
        textView_person5 = findViewById(R.id.textView_person5);
        textView_person6 = findViewById(R.id.textView_person6);
        textView_movie1 = findViewById(R.id.textView_movie1);
        textView_movie2 = findViewById(R.id.textView_movie2);
        textView_movie3 = findViewById(R.id.textView_movie3);
        textView_start = findViewById(R.id.textView_start_stepByStep);
        textView_match_these_2 = findViewById(R.id.textView_match_these_2);
        textView_finish = findViewById(R.id.textView_finish_stepByStep);

        fab = findViewById(R.id.fab);
        // The three extras are read from this activity's intent at click time and forwarded as
        // they are. The button is hidden at tick 2 and shown again at tick 13.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User me = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P1));
                User friend = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P2));
                Challenge challenge = (Challenge) getIntent().getSerializableExtra(getString(R.string.EXTRA_CHALLENGE));
                Intent intent = new Intent(StepByStepActivity.this, ChallengeActivity.class);
                intent.putExtra(getString(R.string.EXTRA_P1), me);
                intent.putExtra(getString(R.string.EXTRA_P2), friend);
                intent.putExtra(getString(R.string.EXTRA_CHALLENGE), challenge);
                startActivity(intent);
                finish();
            }
        });

        // Expected children are personA, personB, person2, person4 and movie1 to movie3. People
        // have "image" and "name", and movies have "image" plus one title per language code.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("stepByStep");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                loading.setVisibility(View.GONE);
                // The chronometer starts only once the data has loaded, so the timed reveal begins
                // with the names and images in place.
                chronometer.start();

                String imagePersonA = dataSnapshot.child("personA").child("image").getValue(String.class);
                String imagePersonB = dataSnapshot.child("personB").child("image").getValue(String.class);
                String imagePerson2 = dataSnapshot.child("person2").child("image").getValue(String.class);
                String imagePerson4 = dataSnapshot.child("person4").child("image").getValue(String.class);
                String imageMovie1 = dataSnapshot.child("movie1").child("image").getValue(String.class);
                String imageMovie2 = dataSnapshot.child("movie2").child("image").getValue(String.class);
                String imageMovie3 = dataSnapshot.child("movie3").child("image").getValue(String.class);

                // Each person is shown twice, at the end of one link and the start of the next:
                // personA fills slots A and 1, person2 fills 2 and 3, person4 fills 4 and 5, and
                // personB fills 6 and B. Only the people's images get rounded corners; the movie
                // posters do not.
                Picasso.with(StepByStepActivity.this).load(imagePersonA).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_personA);
                Picasso.with(StepByStepActivity.this).load(imagePersonB).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_personB);
                Picasso.with(StepByStepActivity.this).load(imagePersonA).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_person1);
                Picasso.with(StepByStepActivity.this).load(imagePerson2).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_person2);
                Picasso.with(StepByStepActivity.this).load(imagePerson2).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_person3);
                Picasso.with(StepByStepActivity.this).load(imagePerson4).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_person4);
                Picasso.with(StepByStepActivity.this).load(imagePerson4).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_person5);
                Picasso.with(StepByStepActivity.this).load(imagePersonB).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_person6);
                Picasso.with(StepByStepActivity.this).load(imageMovie1).placeholder(R.drawable.ic_movie).into(imageView_movie1);
                Picasso.with(StepByStepActivity.this).load(imageMovie2).placeholder(R.drawable.ic_movie).into(imageView_movie2);
                Picasso.with(StepByStepActivity.this).load(imageMovie3).placeholder(R.drawable.ic_movie).into(imageView_movie3);

                String personA = dataSnapshot.child("personA").child("name").getValue(String.class);
                String personB = dataSnapshot.child("personB").child("name").getValue(String.class);
                String person2 = dataSnapshot.child("person2").child("name").getValue(String.class);
                String person4 = dataSnapshot.child("person4").child("name").getValue(String.class);

                // The language is the saved preference, or else the device language, or "en" if
                // that code is not in language_values. For example, a device set to a language
                // missing from that list reads movie titles from movieN/en.
                String lang = PreferenceManager.getDefaultSharedPreferences(StepByStepActivity.this).getString("language", "");
                if (lang.equals("")) lang = Locale.getDefault().getLanguage();
                String[] lang_values=getResources().getStringArray(R.array.language_values);
                if(!Arrays.asList(lang_values).contains(lang)) lang="en";

                String movie1 = dataSnapshot.child("movie1").child(lang).getValue(String.class);
                String movie2 = dataSnapshot.child("movie2").child(lang).getValue(String.class);
                String movie3 = dataSnapshot.child("movie3").child(lang).getValue(String.class);


                textView_personA.setText(personA);
                textView_personB.setText(personB);
                textView_person1.setText(personA);
                textView_person2.setText(person2);
                textView_person3.setText(person2);
                textView_person4.setText(person4);
                textView_person5.setText(person4);
                textView_person6.setText(personB);
                textView_movie1.setText(movie1);
                textView_movie2.setText(movie2);
                textView_movie3.setText(movie3);

                // Each tick adds one to deltaT, and only the counts listed in the switch change
                // the screen. After 13 the count keeps rising with no further effect.
                chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        deltaT++;
                        switch (deltaT) {
                            case 2:
                                // At tick 2 the intro text and button are cleared, and the two
                                // people to be matched appear, with the help image between them.
                                textView_start.setVisibility(View.INVISIBLE);
                                textView_finish.setText("");
                                findViewById(R.id.fab).setVisibility(View.INVISIBLE);
                                textView_match_these_2.setVisibility(View.VISIBLE);
                                imageView_personA.setVisibility(View.VISIBLE);
                                textView_personA.setVisibility(View.VISIBLE);
                                imageView_line1.setVisibility(View.VISIBLE);
                                imageView_help.setVisibility(View.VISIBLE);
                                imageView_line2.setVisibility(View.VISIBLE);
                                imageView_personB.setVisibility(View.VISIBLE);
                                textView_personB.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                // At tick 5 the first link appears: personA (slot 1), movie1, then
                                // person2.
                                imageView_person1.setVisibility(View.VISIBLE);
                                textView_person1.setVisibility(View.VISIBLE);
                                imageView_line3.setVisibility(View.VISIBLE);
                                imageView_movie1.setVisibility(View.VISIBLE);
                                textView_movie1.setVisibility(View.VISIBLE);
                                imageView_line4.setVisibility(View.VISIBLE);
                                imageView_person2.setVisibility(View.VISIBLE);
                                textView_person2.setVisibility(View.VISIBLE);
                                break;
                            case 7:
                                // At tick 7 the second link appears: person2 again (slot 3),
                                // movie2, then person4.
                                imageView_line5.setVisibility(View.VISIBLE);
                                imageView_person3.setVisibility(View.VISIBLE);
                                textView_person3.setVisibility(View.VISIBLE);
                                imageView_line6.setVisibility(View.VISIBLE);
                                imageView_movie2.setVisibility(View.VISIBLE);
                                textView_movie2.setVisibility(View.VISIBLE);
                                imageView_line7.setVisibility(View.VISIBLE);
                                imageView_person4.setVisibility(View.VISIBLE);
                                textView_person4.setVisibility(View.VISIBLE);
                                break;
                            case 9:
                                // At tick 9 the last link appears: person4 (slot 5), movie3, then
                                // personB (slot 6), which closes the chain back to the second
                                // target.
                                imageView_line8.setVisibility(View.VISIBLE);
                                imageView_person5.setVisibility(View.VISIBLE);
                                textView_person5.setVisibility(View.VISIBLE);
                                imageView_line9.setVisibility(View.VISIBLE);
                                imageView_movie3.setVisibility(View.VISIBLE);
                                textView_movie3.setVisibility(View.VISIBLE);
                                imageView_line10.setVisibility(View.VISIBLE);
                                imageView_person6.setVisibility(View.VISIBLE);
                                textView_person6.setVisibility(View.VISIBLE);
                                break;
                            case 11:
                                // At tick 11 the green border marks the chain as complete.
                                imageView_green_border.setVisibility(View.VISIBLE);
                                break;
                            case 13:
                                // At tick 13 the closing text appears and the button returns, so
                                // the user can go on to the challenge.
                                textView_finish.setText(R.string.step_by_step_finish);
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read, the error screen opens but this activity is not finished, and
                // the spinner is still showing underneath.
                Intent intent = new Intent(StepByStepActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });

    }


    /*-------------------------------- VARIABLES -------------------------------------------------*/
    ProgressBar loading;
    FloatingActionButton fab;
    Chronometer chronometer;
    /**
     * Tick counter that is reset in onCreate and increased only by the tick listener.
     */
    int deltaT;
    /**
     * Text views for the intro and closing text, the two targets, the six person slots and the
     * three movies.
     */
    TextView textView_start, textView_match_these_2, textView_finish, textView_personA, textView_personB, textView_person1, textView_person2, textView_person3, textView_person4, textView_person5, textView_person6, textView_movie1, textView_movie2, textView_movie3;
    /**
     * Image views for the people, the movies, the ten connecting lines, the help image and the
     * completion border; all are revealed by the tick listener.
     */
    ImageView imageView_green_border, imageView_help, imageView_personA, imageView_personB, imageView_person1, imageView_person2, imageView_person3, imageView_person4, imageView_person5, imageView_person6, imageView_movie1, imageView_movie2, imageView_movie3, imageView_line1, imageView_line2, imageView_line3, imageView_line4, imageView_line5, imageView_line6, imageView_line7, imageView_line8, imageView_line9, imageView_line10;

}
