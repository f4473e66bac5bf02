/*
 * Tells the user that a challenge was sent and they must wait for the opponent, naming both people
 * from the EXTRA_CHALLENGE extra. The floating button returns to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing MainActivity in the task.
 */
package com.abc.alessandro.castup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class SentActivity extends AppCompatActivity {
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent);

        // The launching intent must carry a Challenge under EXTRA_CHALLENGE, because its fields
        // are read directly.
        Challenge challenge = (Challenge)getIntent().getSerializableExtra(getString(R.string.EXTRA_CHALLENGE));
        textView = findViewById(R.id.textView);
        // personA and personB fill the wait_opponent format string's two arguments, in that order.
        String text = getString(R.string.wait_opponent, challenge.personA, challenge.personB);
        textView.setText(text);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SentActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
