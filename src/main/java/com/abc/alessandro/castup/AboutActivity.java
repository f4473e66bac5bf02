package com.abc.alessandro.castup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * About the game, opened from the options screen.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
