/*
 * Shows an error screen: the generic unknown-error text followed by the detail passed in
 * EXTRA_ERROR.
 */
package com.abc.alessandro.castup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ErrorActivity extends AppCompatActivity {
    /**
     * Key under which other activities pass the detail text.
     */
    public static final String EXTRA_ERROR = "com.abc.alessandro.castup.ERROR";
    TextView textView_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        String errorDetail = getIntent().getStringExtra(EXTRA_ERROR);

        textView_error = findViewById(R.id.textView_error);
        // With no extra the detail is formatted as "null".
        textView_error.setText(String.format("%s %s", getString(R.string.error_unknown), errorDetail));
    }
}
