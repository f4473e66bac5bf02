/*
 * Shows the result of a challenge: the Challenge and the two Users come from intent extras whose
 * keys are string resources, and each player's picture, name, degrees, time and score are filled
 * in. Player one's score is P1ScoreDegrees plus P1ScoreTime, and player two's is 100 minus that,
 * so the two shown scores always add up to 100. In each score the number is drawn twice as large
 * as the unit.
 */
package com.abc.alessandro.castup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class EvalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval);

        // All three extras must be present and of these types, or the casts or later field reads
        // fail.
        Challenge challenge = (Challenge) getIntent().getSerializableExtra(getString(R.string.EXTRA_CHALLENGE));
        User P1 = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P1));
        User P2 = (User) getIntent().getSerializableExtra(getString(R.string.EXTRA_P2));

        TextView textView_AB = findViewById(R.id.textView_AB);
        ImageView imageView_P1 = findViewById(R.id.imageView_P1);
        ImageView imageView_P2 = findViewById(R.id.imageView_P2);
        TextView textView_P1name = findViewById(R.id.textView_P1name);
        TextView textView_P2name = findViewById(R.id.textView_P2name);
        TextView textView_P1degrees = findViewById(R.id.textView_P1degrees);
        TextView textView_P2degrees = findViewById(R.id.textView_P2degrees);
        TextView textView_P1time = findViewById(R.id.textView_P1time);
        TextView textView_P2time = findViewById(R.id.textView_P2time);
        TextView textView_P1score = findViewById(R.id.textView_P1score);
        TextView textView_P2score = findViewById(R.id.textView_P2score);

        // Header shows the two ends of the chain as "personA -> personB".
        textView_AB.setText(String.format("%s -> %s", challenge.personA, challenge.personB));

        Picasso
                .with(this)
                .load(P1.image)
                .transform(new RoundedCornersTransform())
                .placeholder(R.drawable.ic_person)
                .into(imageView_P1);
        textView_P1name.setText(P1.name);
        textView_P1degrees.setText(String.format("%s", challenge.P1degrees));
        textView_P1time.setText(TimeInterval.format(this,challenge.P1time,2f));
        String scoreP1 = String.format("%s %s",(challenge.P1ScoreDegrees+challenge.P1ScoreTime),getString(R.string.param_score_unit));
        SpannableString ssP1 = new SpannableString(scoreP1);
        // The span runs up to the first space, so only the number is enlarged; e.g. "70 <unit>"
        // enlarges "70".
        ssP1.setSpan(new RelativeSizeSpan(2f), 0,scoreP1.indexOf(" "), 0);
        textView_P1score.setText(ssP1);

        Picasso
                .with(this)
                .load(P2.image)
                .transform(new RoundedCornersTransform())
                .placeholder(R.drawable.ic_person)
                .into(imageView_P2);
        textView_P2name.setText(P2.name);
        textView_P2degrees.setText(String.format("%s", challenge.P2degrees));
        textView_P2time.setText(TimeInterval.format(this,challenge.P2time,2f));
        // Derived from player one's parts, e.g. 30 + 40 = 70 for player one leaves 30 for player
        // two.
        String scoreP2 = String.format("%s %s",(100-(challenge.P1ScoreDegrees+challenge.P1ScoreTime)),getString(R.string.param_score_unit));
        SpannableString ssP2 = new SpannableString(scoreP2);
        ssP2.setSpan(new RelativeSizeSpan(2f), 0,scoreP2.indexOf(" "), 0);
        textView_P2score.setText(ssP2);
    }
}
