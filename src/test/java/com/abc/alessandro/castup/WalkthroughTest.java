/*
 * Follows two walkthroughs. The step-by-step screen before a first match reveals its chain of
 * actors and movies second by second on the main looper's clock. The tutorial opened from the
 * first-time dialog is checked for its enlarged phrases, film names and no-network retry. The
 * step-by-step test sets a Robolectric window property, which the @After method clears.
 */
package com.abc.alessandro.castup;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalkthroughTest extends AppTestBase {

    @After
    public void windowsBackToDefault() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void firstMatchWalkthroughRevealsTheChainTickByTickThenGoesOnToTheChallenge() throws Exception {
        signIn();
        set("users/" + myId() + "/coins", 10);
        launch();
        next(MainActivity.class).findViewById(R.id.textView_challenges).performClick();
        row(next(FriendsActivity.class).<RecyclerView>findViewById(R.id.recyclerView), 0).performClick();
        // ok() confirms the challenge against the first friend; with 10 coins set above, the
        // step-by-step screen follows.
        ok();
        System.setProperty("robolectric.areWindowsMarkedVisible", "true"); // so the Chronometer runs
        StepByStepActivity step = next(StepByStepActivity.class);
        assertEquals("Bill Murray", text(step, R.id.textView_person1));
        assertEquals("Scarlett Johansson", text(step, R.id.textView_person3));
        assertEquals("The Avengers", text(step, R.id.textView_movie2));
        assertEquals("Uma Thurman", text(step, R.id.textView_person6));

        // Seconds after the pair to match shows (tick 2) at which each part shows
        int[][] shownAfterPair = {{R.id.textView_personB, 0}, {R.id.textView_movie1, 3}, {R.id.textView_person4, 5},
                {R.id.textView_movie3, 7}, {R.id.imageView_green_border, 9}};
        // pairAt stays 0 until the second at which "match these 2" first shows.
        int pairAt = 0;
        // Fourteen one-second steps reach the fab's return even in the later case: with the pair
        // at second 2, movie1 shows at 5, person4 at 7, movie3 at 9, the green border at 11 and
        // the fab at 13.
        for (int second = 1; second <= 14; second++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (pairAt == 0 && shown(step, R.id.textView_match_these_2)) pairAt = second;
            for (int[] part : shownAfterPair) {
                // Each part must be hidden until its delay after the pair has passed and shown
                // from then on, so a part a second early or late fails with that second in the
                // message.
                assertEquals("second " + second, pairAt > 0 && second - pairAt >= part[1], shown(step, part[0]));
            }
            // The fab stays visible until the pair shows, is hidden from then on, and returns 11 s
            // after the pair, two seconds after the green border.
            assertEquals("second " + second, pairAt == 0 || second - pairAt >= 11, shown(step, R.id.fab));
        }
        // Tick 2 comes 2 s after the data, or 1 s when the window shows after the data (as here) and adds a tick
        assertTrue(pairAt == 1 || pairAt == 2);
        assertEquals(step.getString(R.string.step_by_step_finish), text(step, R.id.textView_finish_stepByStep));

        // The fab goes on to ChallengeActivity with the signed-in user as player 1, Giulia V. as
        // player 2 and no stored challenge, and the walkthrough closes.
        step.findViewById(R.id.fab).performClick();
        Intent challenge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), challenge.getComponent().getClassName());
        assertEquals(myId(), ((User) challenge.getSerializableExtra(step.getString(R.string.EXTRA_P1))).firebaseId);
        assertEquals("Giulia V.", ((User) challenge.getSerializableExtra(step.getString(R.string.EXTRA_P2))).name);
        assertNull(challenge.getSerializableExtra(step.getString(R.string.EXTRA_CHALLENGE)));
        assertTrue(step.isFinishing());
    }

    @Test
    public void tutorialFromTheFirstTimeDialogShowsMarkedTextsAndTheChosenLanguage() throws Exception {
        signIn();
        // commit() writes the language synchronously, so "it" is stored before ok() opens the
        // tutorial.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("language", "it").commit();
        ok();
        TutorialActivity tutorial = next(TutorialActivity.class);

        assertEquals(Arrays.asList("two actors", "movie → actor → movie"), enlarged(tutorial.getWindow().getDecorView(), R.id.textView1));
        assertEquals(Arrays.asList("100 points", "Half of them", "fewer links", "the other half", "faster"),
                enlarged(tutorial.getWindow().getDecorView(), R.id.textView3));
        for (int id : new int[]{R.id.textView1, R.id.textView2, R.id.textView3}) {
            // The pattern is start or end followed by a digit, and (?s) lets it match across line
            // breaks, so no such marker may be left anywhere in the three texts.
            assertFalse(text(tutorial, id).matches("(?s).*(start|end)\\d.*"));
        }
        assertEquals("John Travolta", text(tutorial, R.id.textView_personA_img2));
        assertEquals("Bruce Willis", text(tutorial, R.id.textView_personAux2));
        assertEquals("Alan Rickman", text(tutorial, R.id.textView_personB_img1));
        assertEquals("Pulp Fiction", text(tutorial, R.id.textView_movie1));
        // Only movie2 is expected in its title for the chosen "it" language; the enlarged phrases
        // above stay English.
        assertEquals("Trappola di cristallo", text(tutorial, R.id.textView_movie2));
    }

    @Test
    public void tutorialWithoutNetworkShowsTheTextsOnTryAgain() throws Exception {
        signIn();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ok();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        assertEquals("", text(tutorial.get(), R.id.textView3));

        shadowOf(network).setActiveNetworkInfo(connected);
        // The second ok() is the retry; the texts then load with five enlarged phrases and the
        // actor names.
        ok();
        assertEquals(5, enlarged(tutorial.get().getWindow().getDecorView(), R.id.textView3).size());
        assertEquals("John Travolta", text(tutorial.get(), R.id.textView_personA_img1));
    }

    private static boolean shown(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
