/*
 * Checks two single screens: the text and home button of the challenge-sent screen, and the error
 * screen reached when the Firebase sign-in rejects the Facebook token.
 */
package com.abc.alessandro.castup;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppTestBase {

    @Test
    public void sentShowsTheWaitingTextAndGoesBackHome() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SentActivity.class);
        // The two names are the linked pair that the sent text quotes back.
        Challenge challenge = new Challenge(true, "Tom Hanks", "Meg Ryan", null, false);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.EXTRA_CHALLENGE), challenge);
        Activity sent = Robolectric.buildActivity(SentActivity.class, intent).setup().get();

        assertEquals("Challenge sent! You linked Tom Hanks to Meg Ryan. Now your opponent has to do the same:"
                        + " the result shows up in your history.",
                text(sent, R.id.textView));
        sent.findViewById(R.id.fab).performClick();
        MainActivity home = next(MainActivity.class);
        // Home must come back with FLAG_ACTIVITY_CLEAR_TOP set; other flags are masked off so they
        // don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aFailedFirebaseSignInShowsTheErrorScreenWithItsCause() throws Exception {
        // The token runs a day (86400000 ms) past now, so it is not expired, and the failure the
        // error screen reports comes from the empty token string.
        AccessToken.setCurrentAccessToken(new AccessToken("", "app", "1001", null, null, null,
                new Date(System.currentTimeMillis() + 86400000L), null, null));
        Activity start = launch();
        Activity error = next(ErrorActivity.class);

        assertEquals("Something went wrong: java.lang.IllegalArgumentException: The Facebook access token is empty.",
                text(error, R.id.textView_error));
        // The launch screen finishes once it hands over to the error screen.
        assertTrue(start.isFinishing());
    }
}
