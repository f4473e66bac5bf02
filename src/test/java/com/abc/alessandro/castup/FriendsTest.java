/*
 * Robolectric tests of the Friends screen. Each test signs in, writes user and challenge records
 * into Firebase Realtime Database, opens Friends from Home, and reads the rendered rows. friends()
 * relaunches the app, so it must run after the data is written; Home then picks up the changes
 * before the tap. The assertions cover row text and order under each sort tab, where a row tap
 * leads depending on challenge state and coins, the empty state, and the offline dialog with its
 * retry.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {

    /**
     * Ids of three other players, used both as paths under users/ in the database and as the
     * opponent when a challenge is written.
     */
    private static final String ANNA = "anna000000000000000000000004", GIULIA = "giulia0000000000000000000002",
            LUCA = "luca000000000000000000000003";

    /** Opens the app on Home, which reads my data again, and taps its Friends button. */
    private static FriendsActivity friends() throws Exception {
        launch();
        next(MainActivity.class).findViewById(R.id.textView_challenges).performClick();
        return next(FriendsActivity.class);
    }

    /**
     * The friend rows live in this RecyclerView; its adapter stays null until data loads, as the
     * offline test checks.
     */
    private static RecyclerView list(FriendsActivity friends) {
        return friends.findViewById(R.id.recyclerView);
    }

    @Test
    public void friendsListsFriendsChallengersAndMeByScoreAndResumesAChallenge() throws Exception {
        signIn();
        set("users/" + myId() + "/score", 500);
        // Anna's challenge has no state and shows as new, Giulia's carries progress and shows as
        // in progress, and Luca has none, so his row invites a challenge.
        challenge(ANNA, null, null);
        challenge(GIULIA, "progress", progress());
        FriendsActivity friends = friends();
        // The default order is by score, highest first: 920, 640, my 500, then 310; my own row has
        // an empty status.
        assertEquals("Anna B. 920 pts: New challenge for you!\n"
                + "Giulia V. 640 pts: Challenge in progress\n"
                + "Mario R. B. 500 pts: \n"
                + "Luca N. 310 pts: Challenge your friend\n", rows(list(friends)));

        // Row 0 is Anna's new challenge, so the tap resumes it in the step-by-step screen with her
        // as opponent and empty progress, and Friends finishes itself.
        row(list(friends), 0).performClick();
        StepByStepActivity challenge = next(StepByStepActivity.class);
        assertEquals("Anna B.", ((User) challenge.getIntent().getSerializableExtra(friends.getString(R.string.EXTRA_P2))).name);
        Challenge open = (Challenge) challenge.getIntent().getSerializableExtra(friends.getString(R.string.EXTRA_CHALLENGE));
        assertTrue(open.progress.isEmpty());
        assertTrue(friends.isFinishing());
    }

    @Test
    public void friendsSortTabsOrderHighestOrLowestFirstKeepingEachChallengeWithItsUser() throws Exception {
        signIn();
        // Writing all four stats in one update gives my row a known value under every tab.
        FirebaseDatabase.getInstance().getReference("users/" + myId()).updateChildren(
                node("score", 700, "matches", 6, "avgDegrees", 1.0, "avgTime", 200));
        challenge(ANNA, null, null);
        challenge(GIULIA, "progress", progress());
        // A challenge with timeFinish set shows as waiting for the friend.
        challenge(LUCA, "timeFinish", 2);
        FriendsActivity friends = friends();
        // Matches sort highest first: 12, 8, my 6, 5.
        friends.findViewById(R.id.imageView_frame_matches).performClick();
        assertEquals("Anna B. 12 matches: New challenge for you!\n"
                + "Giulia V. 8 matches: Challenge in progress\n"
                + "Mario R. B. 6 matches: \n"
                + "Luca N. 5 matches: Waiting for your friend\n", rows(list(friends)));
        // Degrees sort lowest first: 0.90, my 1.00, 1.25, 2.20. My row moves from third to second,
        // while each status stays beside its own user.
        friends.findViewById(R.id.imageView_frame_degrees).performClick();
        assertEquals("Anna B. 0.90 degrees: New challenge for you!\n"
                + "Mario R. B. 1.00 degrees: \n"
                + "Giulia V. 1.25 degrees: Challenge in progress\n"
                + "Luca N. 2.20 degrees: Waiting for your friend\n", rows(list(friends)));
        // Time sorts lowest first and shows as minutes and seconds. My avgTime of 200 becomes 03m
        // 20s and lands last, after 62, 84 and 131 seconds.
        friends.findViewById(R.id.imageView_frame_time).performClick();
        assertEquals("Anna B. 01m 02s: New challenge for you!\n"
                + "Giulia V. 01m 24s: Challenge in progress\n"
                + "Luca N. 02m 11s: Waiting for your friend\n"
                + "Mario R. B. 03m 20s: \n", rows(list(friends)));
    }

    @Test
    public void friendsNewChallengeNeedsMoreThanTwoCoinsElseOffersAds() throws Exception {
        signIn();
        set("users/" + myId() + "/coins", 2);
        set("users/" + myId() + "/matches", 1);
        FriendsActivity friends = friends();
        // With 2 coins the tap shows the not-enough-coins dialog, and OK leads to the ads screen.
        // With 3 coins the same tap passes, so 3 is the smallest amount accepted.
        row(list(friends), 1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(friends.getString(R.string.dialog_not_enough_coins), shadowOf(dialog).getMessage().toString());
        ok();
        next(AdsActivity.class);

        set("users/" + myId() + "/coins", 3);
        // Relaunching makes Home reread the new coin count before Friends opens again.
        friends = friends();
        row(list(friends), 1).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(friends.getString(R.string.dialog_confirm_challenge_friend), shadowOf(dialog).getMessage().toString());
        ok();
        // Confirming starts a fresh challenge against Luca, the second row here, and passes no
        // existing challenge.
        ChallengeActivity challenge = next(ChallengeActivity.class);
        assertEquals("Luca N.", ((User) challenge.getIntent().getSerializableExtra(friends.getString(R.string.EXTRA_P2))).name);
        assertNull(challenge.getIntent().getSerializableExtra(friends.getString(R.string.EXTRA_CHALLENGE)));
    }

    @Test
    public void friendsShowsNoFriendsWhenNoneOfMyFriendsUseTheApp() throws Exception {
        signIn();
        set("users/" + GIULIA, null);
        set("users/" + LUCA, null);
        FriendsActivity friends = friends();
        assertEquals(0, list(friends).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, friends.findViewById(R.id.textView_no_friends_short).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void friendsWithoutNetworkShowsNoInternetAndTryAgainLoads() throws Exception {
        MainActivity home = signIn();
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        // The connected network info is saved so it can be restored before the retry.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network as Friends opens, it shows the no-internet dialog and never sets
        // an adapter.
        shadowOf(network).setActiveNetworkInfo(null);
        home.findViewById(R.id.textView_challenges).performClick();
        FriendsActivity friends = next(FriendsActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(friends.getString(R.string.dialog_no_internet), shadowOf(dialog).getMessage().toString());
        assertNull(list(friends).getAdapter());

        // Connectivity comes back before OK, so the reload that the dialog triggers loads 3 rows.
        shadowOf(network).setActiveNetworkInfo(connected);
        ok();
        assertEquals(3, list(friends).getAdapter().getItemCount());
    }
}
