/*
 * Robolectric tests of Options. One test signs in through the login button, reaches Options from
 * Home's menu, opens Tutorial and About, switches the language to Italian and signs out. The other
 * recreates Options and checks that no section container ends up with more than one child.
 */
package com.abc.alessandro.castup;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsTest extends AppTestBase {

    @Test
    public void optionsPickTheLanguageOpenTutorialAndAboutAndSignOut() throws Exception {
        // Here launch() returns the sign-in screen, and its login button starts Home, which is
        // then built from that started intent.
        launch().findViewById(R.id.button_login).performClick();
        idle();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        idle();
        shadowOf(home.get()).clickMenuItem(R.id.action_options);
        OptionsActivity options = next(OptionsActivity.class);

        ((ViewGroup) options.findViewById(R.id.container_tutorial)).getChildAt(0).performClick();
        next(TutorialActivity.class);
        ((ViewGroup) options.findViewById(R.id.container_about_the_game)).getChildAt(0).performClick();
        next(AboutActivity.class);

        PreferenceFragment language = (PreferenceFragment) options.getFragmentManager().findFragmentById(R.id.container_language);
        ((ListView) language.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // Italiano
        idle();
        // The choice is stored under "language", becomes the default Locale and the Options
        // resources' locale, and restarts Options with CLEAR_TOP.
        assertEquals("it", PreferenceManager.getDefaultSharedPreferences(options).getString("language", ""));
        assertEquals("it", Locale.getDefault().getLanguage());
        assertEquals("it", options.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // In Options this login button signs out. The Facebook token is cleared at once, and Home,
        // on resume, goes to sign-in and ends the Firebase session.
        options.findViewById(R.id.button_login).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        home.pause().resume();
        idle();
        next(SignInActivity.class);
        assertTrue(home.get().isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void optionsRecreatedShowEachSectionOnce() throws Exception {
        shadowOf(signIn()).clickMenuItem(R.id.action_options);
        // recreate() rebuilds Options from its saved state; each section container must still hold
        // exactly one child afterwards.
        ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().recreate();
        idle();
        for (int id : new int[]{R.id.container_language, R.id.container_tutorial, R.id.container_about_the_game, R.id.container_facebook}) {
            assertEquals(1, ((ViewGroup) options.get().findViewById(id)).getChildCount());
        }
    }
}
