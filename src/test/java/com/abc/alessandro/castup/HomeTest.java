/*
 * Robolectric test of Home. After sign-in it checks my name and coin count and that each menu item
 * and button starts its matching screen. It also checks that resuming Home without a Facebook
 * token signs out and returns to sign-in.
 */
package com.abc.alessandro.castup;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    private static String started() {
        // Robolectric removes the intent it returns from its queue, so each call reports the
        // latest launch not yet checked. It throws if nothing was started.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void homeShowsMeAndOpensEachScreenAndSignsOutWithoutFacebookToken() throws Exception {
        signIn();
        FirebaseDatabase.getInstance().getReference("users/" + myId() + "/coins").setValue(150);
        // The coins are set after sign-in, so Home is launched again and built from the started
        // intent, and it reads 150.
        launch();
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        MainActivity home = controller.get();

        assertEquals("Mario R. B.", text(home, R.id.textView_name));
        assertEquals("x 150", text(home, R.id.textView_coins));

        shadowOf(home).clickMenuItem(R.id.action_options);
        assertEquals(".OptionsActivity", started());
        home.findViewById(R.id.textView_challenges).performClick();
        assertEquals(".FriendsActivity", started());
        home.findViewById(R.id.textView_history).performClick();
        assertEquals(".HistoryActivity", started());
        home.findViewById(R.id.textView_ranking).performClick();
        assertEquals(".RankingActivity", started());
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.textView_ranking).getParent();
        // The ads button is the last child of the container that holds the ranking button.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertEquals(".AdsActivity", started());

        // Clearing the token and then pausing and resuming Home is enough: on resume, Home goes to
        // sign-in, finishes itself and ends the Firebase session.
        AccessToken.setCurrentAccessToken(null);
        controller.pause().resume();
        idle();
        assertEquals(".SignInActivity", started());
        assertTrue(home.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
