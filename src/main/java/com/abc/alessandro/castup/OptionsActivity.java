package com.abc.alessandro.castup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class OptionsActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_options);

        // The language screen is a framework PreferenceFragment and needs the framework manager.
        // The others are support fragments. A recreated screen gets them back from its saved state.
        if (savedInstanceState != null) return;
        getFragmentManager().beginTransaction().add(R.id.container_language, new OptionsFragmentLanguage()).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.container_tutorial, new OptionsFragmentTutorial()).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.container_about_the_game, new OptionsFragmentAbout()).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.container_facebook, new OptionsFragmentSignOut()).commit();
    }

    /**
     * Takes a View so it can serve as a click handler for the tutorial entry.
     */
    public void tutorial(View view) {
        startActivity(new Intent(this, TutorialActivity.class));
    }

    public void about(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }
}
