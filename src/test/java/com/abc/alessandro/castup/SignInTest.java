package com.abc.alessandro.castup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTestBase {

    @Test
    public void signInStoresTheUserAndOpensHomeWithTheFirstTimeDialog() throws Exception {
        Activity start = launch();
        assertTrue(start instanceof SignInActivity);
        Spanned text = (Spanned) ((TextView) start.findViewById(R.id.textView_sign_in)).getText();
        RelativeSizeSpan[] spans = text.getSpans(0, text.length(), RelativeSizeSpan.class);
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
        assertEquals(false, home.getBooleanExtra(SignInActivity.EXTRA_FIRST_TIME, true));
    }
}
