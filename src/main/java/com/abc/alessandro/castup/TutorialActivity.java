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
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tutorial screen with three explanatory texts that have enlarged parts, plus names and pictures
 * read from the "tutorial" node of Firebase. Content is filled in only when a network connection
 * is active.
 */
public class TutorialActivity extends AppCompatActivity {

    /*************************************************************************************************
     * Declare variables
     *************************************************************************************************/

    ImageView imageView_personA_img1;
    ImageView imageView_personB_img1;
    ImageView imageView_personA_img2;
    ImageView imageView_personAux1;
    ImageView imageView_movie1;
    ImageView imageView_personAux2;
    ImageView imageView_movie2;
    ImageView imageView_personB_img2;

    TextView textView_personA_img1;
    TextView textView_personB_img1;
    TextView textView_personA_img2;
    TextView textView_personAux1;
    TextView textView_movie1;
    TextView textView_personAux2;
    TextView textView_movie2;
    TextView textView_personB_img2;

    /*************************************************************************************************
     * Overridden methods
     *************************************************************************************************/

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Assign variables
        imageView_personA_img1 = findViewById(R.id.imageView_personA_img1);
        textView_personA_img1 = findViewById(R.id.textView_personA_img1);
        imageView_personB_img1 = findViewById(R.id.imageView_personB_img1);
        textView_personB_img1 = findViewById(R.id.textView_personB_img1);

        imageView_personA_img2 = findViewById(R.id.imageView_personA_img2);
        textView_personA_img2 = findViewById(R.id.textView_personA_img2);

        imageView_movie1 = findViewById(R.id.imageView_movie1);
        textView_movie1 = findViewById(R.id.textView_movie1);

        imageView_personAux1 = findViewById(R.id.imageView_personAux1);
        textView_personAux1 = findViewById(R.id.textView_personAux1);

        imageView_personAux2 = findViewById(R.id.imageView_personAux2);
        textView_personAux2 = findViewById(R.id.textView_personAux2);

        imageView_movie2 = findViewById(R.id.imageView_movie2);
        textView_movie2 = findViewById(R.id.textView_movie2);

        imageView_personB_img2 = findViewById(R.id.imageView_personB_img2);
        textView_personB_img2 = findViewById(R.id.textView_personB_img2);

        // Add listener for errors
        final AlertDialog.Builder alertDialogue = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_no_internet)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry recreates the screen, which inflates the layout, looks up every
                        // view anew and checks the network once more.
                        recreate();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closing leaves the tutorial without showing any content.
                        finish();
                    }
                });

        // Check if there is a network
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check below.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // If there is not network show an alert dialogue
        if (networkInfo == null || !networkInfo.isConnected()) {
            // Without a connection neither texts nor images are filled in until the user retries.
            alertDialogue.show();
        }

        // If there is network proceed
        else {

            // Inflate texts - with spans
            inflateTexts();
        }
    }

    /*************************************************************************************************
     * Show content in texts and images
     *************************************************************************************************/

    public void inflateTexts() {

        // BLOCK 1
        // Get the text from strings
        String textToShow1 = getString(R.string.tutorial_1);

        // Find indexes
        int index1_1 = textToShow1.indexOf("start1");
        // Markers are located before they are removed, so this order must stay. Each of start1,
        // end1, start2 and end2 must appear in tutorial_1. A missing one gives -1, which makes
        // setSpan throw for an out-of-range position.
        int index1_2 = textToShow1.indexOf("end1");
        int index2_1 = textToShow1.indexOf("start2");
        int index2_2 = textToShow1.indexOf("end2");

        // Remove keywords around marked text
        textToShow1 = textToShow1.replace("start1", "").replace("end1", "").replace("start2", "").replace("end2", "");

        // Enlarge marked text (offsets account for the removed keywords)
        SpannableString span1 = new SpannableString(textToShow1);
        // Span positions come from indexes taken while the markers were still in the text, so any
        // change to tutorial_1 means checking these offsets.
        span1.setSpan(new RelativeSizeSpan(1.3f), index1_1, index1_2 - 6, 0);
        span1.setSpan(new RelativeSizeSpan(1.3f), index2_1 - 10, index2_2 - 16, 0);

        // Get textView where text needs to be shown
        TextView textView1 = findViewById(R.id.textView1);
        textView1.setText(span1);

        // BLOCK 2
        // Get the text from strings
        String textToShow2 = getString(R.string.tutorial_2);

        // Get textView where text needs to be shown
        TextView textView2 = findViewById(R.id.textView2);
        // The second text has no markers and is shown unstyled.
        textView2.setText(textToShow2);

        // BLOCK 3
        // Get the text from strings
        String textToShow3 = getString(R.string.tutorial_3);

        // Find indexes
        int index3_1 = textToShow3.indexOf("start1");
        // Same marker scheme as block 1 with five pairs; all ten markers must be present in
        // tutorial_3.
        int index3_2 = textToShow3.indexOf("end1");
        int index4_1 = textToShow3.indexOf("start2");
        int index4_2 = textToShow3.indexOf("end2");
        int index5_1 = textToShow3.indexOf("start3");
        int index5_2 = textToShow3.indexOf("end3");
        int index6_1 = textToShow3.indexOf("start4");
        int index6_2 = textToShow3.indexOf("end4");
        int index7_1 = textToShow3.indexOf("start5");
        int index7_2 = textToShow3.indexOf("end5");

        // Remove keywords around marked text
        textToShow3 = textToShow3.replace("start1", "").replace("end1", "").replace("start2", "").replace("end2", "").replace("start3", "").replace("end3", "").replace("start4", "").replace("end4", "").replace("start5", "").replace("end5", "");

        // Enlarge marked text (offsets account for the removed keywords)
        SpannableString span3 = new SpannableString(textToShow3);
        // Positions come from the text that still held its markers; editing tutorial_3 means
        // checking every offset here.
        span3.setSpan(new RelativeSizeSpan(1.3f), index3_1, index3_2 - 6, 0);
        span3.setSpan(new RelativeSizeSpan(1.3f), index4_1 - 10, index4_2 - 16, 0);
        span3.setSpan(new RelativeSizeSpan(1.3f), index5_1 - 20, index5_2 - 26, 0);
        span3.setSpan(new RelativeSizeSpan(1.3f), index6_1 - 30, index6_2 - 36, 0);
        span3.setSpan(new RelativeSizeSpan(1.3f), index7_1 - 40, index7_2 - 46, 0);

        // Get textView where text needs to be shown
        TextView textView3 = findViewById(R.id.textView3);
        textView3.setText(span3);

        // BLOCK 4 - images
        inflateImages();
    }

    public void inflateImages () {

        // Get instance of Firebase
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Images start loading only after all three texts are set, and only on the connected path.
        DatabaseReference databaseReference = database.getReference("tutorial");

        // Read value once
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            // Single read, so later changes under "tutorial" are not pushed to this screen.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Get string representing name of person A
                String name = dataSnapshot.child("personA").child("name").getValue(String.class);

                // Set text
                textView_personA_img1.setText(name);
                // The same name fills both places where person A appears.
                textView_personA_img2.setText(name);

                // Get url of image individually and load it
                String image_personA = dataSnapshot.child("personA").child("image").getValue(String.class);
                // Each picture is requested separately for both of its views. Person pictures get
                // rounded corners, while the movie pictures below do not.
                Picasso.with(TutorialActivity.this).load(image_personA).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_personA_img1);
                Picasso.with(TutorialActivity.this).load(image_personA).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_personA_img2);

                // Get string representing name of person Aux
                String name_aux = dataSnapshot.child("personAux").child("name").getValue(String.class);

                // Set text
                textView_personAux1.setText(name_aux);
                textView_personAux2.setText(name_aux);

                // Get url of image individually and load it
                String image_personAux = dataSnapshot.child("personAux").child("image").getValue(String.class);
                Picasso.with(TutorialActivity.this).load(image_personAux).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_personAux1);
                Picasso.with(TutorialActivity.this).load(image_personAux).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_personAux2);

                // Get string representing name of person B
                String name_b = dataSnapshot.child("personB").child("name").getValue(String.class);

                // Set text
                textView_personB_img1.setText(name_b);
                textView_personB_img2.setText(name_b);

                // Get url of image individually and load it
                String image_personB = dataSnapshot.child("personB").child("image").getValue(String.class);
                Picasso.with(TutorialActivity.this).load(image_personB).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_personB_img1);
                Picasso.with(TutorialActivity.this).load(image_personB).placeholder(R.drawable.ic_person).transform(new RoundedCornersTransform()).into(imageView_personB_img2);


                // Get default language
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TutorialActivity.this);
                // An empty string means no language has been chosen in settings.
                String lan = prefs.getString("language", "");

                // Check if there is none, then get default language from device
                if(lan.equals("")) {
                    Locale l = Locale.getDefault();
                    // Falls back to the device locale's language code.
                    lan = l.getLanguage();
                }

                // Check if the language is allowed and according to this, set language
                String[] langValues = getResources().getStringArray(R.array.language_values);
                List<String> langValuesList = Arrays.asList(langValues);
                // Any code not listed in language_values becomes "en". Movie titles are read under
                // that code in movie1 and movie2, so both nodes need at least an "en" entry.
                if(!langValuesList.contains(lan)) lan = "en";

                // Get string representing name of movie
                String movie = dataSnapshot.child("movie1").child(lan).getValue(String.class);

                // Set text
                textView_movie1.setText(movie);

                // Get url of image individually and load it
                String image_movie1 = dataSnapshot.child("movie1").child("image").getValue(String.class);
                // The movie image URL sits under "image", beside the per-language titles.
                Picasso.with(TutorialActivity.this).load(image_movie1).placeholder(R.drawable.ic_movie).into(imageView_movie1);


                // Get string representing name of movie
                String movie2 = dataSnapshot.child("movie2").child(lan).getValue(String.class);

                // Set text
                textView_movie2.setText(movie2);

                // Get url of image individually and load it
                String image_movie2 = dataSnapshot.child("movie2").child("image").getValue(String.class);
                Picasso.with(TutorialActivity.this).load(image_movie2).placeholder(R.drawable.ic_movie).into(imageView_movie2);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intent intent = new Intent(TutorialActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });

    }
}
