/*
 * Covers the sign-in flow. A first sign-in stores the user record and opens Home with the
 * first-time dialog, and a signed-in user goes straight to Home. Returning to the screen mid-login
 * must not sign in twice, and a failed profile request must end on the error screen.
 */
package com.abc.alessandro.castup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void signInStoresTheUserAndOpensHomeWithTheFirstTimeDialog() throws Exception {
        Activity start = launch();
        assertTrue(start instanceof SignInActivity);
        Spanned text = (Spanned) ((TextView) start.findViewById(R.id.textView_sign_in)).getText();
        RelativeSizeSpan[] spans = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        // Exactly one span enlarges text, and it ends where the first blank line starts, so only
        // the part before "\n\n" is larger.
        assertEquals(1, spans.length);
        assertEquals(text.toString().indexOf("\n\n"), text.getSpanEnd(spans[0]));

        start.findViewById(R.id.button_login).performClick();
        idle();
        MainActivity home = next(MainActivity.class);
        assertTrue(home.getIntent().getBooleanExtra(SignInActivity.EXTRA_FIRST_TIME, false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        DataSnapshot me = db("users/" + myId());
        assertEquals("1001", me.child("id").getValue(String.class));
        assertEquals("Mario Rossi Bianchi", me.child("nameFull").getValue(String.class));
        // The expected short name keeps the first name of nameFull and turns "Rossi Bianchi" into
        // "R. B.".
        assertEquals("Mario R. B.", me.child("name").getValue(String.class));
        assertEquals("http://localhost/pictures/1001.png", me.child("image").getValue(String.class));
        assertEquals("1.0", me.child("version").getValue(String.class));
        assertNotNull(me.child("token").getValue(String.class));
    }

    @Test
    public void aSignedInUserGoesStraightOnToHome() throws Exception {
        signIn();
        launch();
        Intent home = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The default passed is true, so this only passes when Home's intent carries the extra set
        // to false.
        assertEquals(false, home.getBooleanExtra(SignInActivity.EXTRA_FIRST_TIME, true));
    }

    @Test
    public void aLoginThatReturnsToTheScreenSignsInOnce() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.abc.alessandro.castup");
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class, start).setup();
        signIn.get().findViewById(R.id.button_login).performClick();
        // The resume that follows the tap must not begin a second sign-in, which would start a
        // second Home.
        signIn.pause().resume(); // the login screen covered this one
        idle();
        next(MainActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailedProfileRequestOpensTheErrorScreen() throws Exception {
        Date expires = new Date(System.currentTimeMillis() + 3600000);
        // The token has the "fb-token-<id>" form with id 9999 and is valid for an hour (3600000
        // ms), so the failure expected here is not down to expiry.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-9999", "0", "9999", Collections.<String>emptyList(),
                Collections.<String>emptyList(), AccessTokenSource.WEB_VIEW, expires, new Date(), expires));
        launch();
        next(ErrorActivity.class);
        // No Firebase user may remain signed in after the failure.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
