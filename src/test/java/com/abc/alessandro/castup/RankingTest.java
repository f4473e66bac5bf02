/*
 * Drives the Ranking screen under Robolectric through the AppTestBase helpers. It covers row order
 * and action text, what a tapped row opens, tab re-sorting, the no-network retry, and which of two
 * overlapping loads wins. Each test signs in, sets values under users/ paths, opens
 * RankingActivity from Home and compares the rows() text with the expected ranking.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RankingTest extends AppTestBase {

    /** Opens the app on Home, which reads my data again, and taps its Ranking button. */
    private static RankingActivity ranking() throws Exception {
        launch();
        next(MainActivity.class).findViewById(R.id.textView_ranking).performClick();
        return next(RankingActivity.class);
    }

    private static RecyclerView list(RankingActivity ranking) {
        return ranking.findViewById(R.id.recyclerView);
    }

    @Test
    public void rankingListsUsersByScoreWithMeInPlaceAndResumesAnOpenChallenge() throws Exception {
        signIn();
        set("users/" + myId() + "/score", 500);
        set("users/" + myId() + "/matches", 1);
        // The action text of a row follows the open challenge with that user: Anna's, in state
        // timeFinish, gives "Waiting for this player", and Luca's, in state progress, gives
        // "Challenge in progress".
        challenge("anna000000000000000000000004", "timeFinish", 2);
        challenge("luca000000000000000000000003", "progress", progress());
        RankingActivity ranking = ranking();
        // Rows go by score, highest first; the signed-in user, given 500 points above, sits at
        // that rank with an empty action text.
        assertEquals("#1 Anna B. 920 pts: Waiting for this player\n"
                + "#2 Giulia V. 640 pts: Challenge this player\n"
                + "#3 Mario R. B. 500 pts: \n"
                + "#4 Luca N. 310 pts: Challenge in progress\n", rows(list(ranking)));

        // Anna's challenge is waiting on her, so tapping her row must start no activity.
        row(list(ranking), 0).performClick();
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Luca's challenge is in progress, so tapping his row resumes it in ChallengeActivity with
        // Luca as player 2 and the stored challenge, and the ranking closes.
        row(list(ranking), 3).performClick();
        ChallengeActivity challenge = next(ChallengeActivity.class);
        assertEquals("Luca N.", ((User) challenge.getIntent().getSerializableExtra(ranking.getString(R.string.EXTRA_P2))).name);
        Challenge open = (Challenge) challenge.getIntent().getSerializableExtra(ranking.getString(R.string.EXTRA_CHALLENGE));
        assertEquals("Tom Hanks", open.progress.get(0).name);
        assertTrue(ranking.isFinishing());
    }

    @Test
    public void rankingNewChallengeNeedsMoreThanFiveCoinsElseOffersAds() throws Exception {
        signIn();
        set("users/" + myId() + "/coins", 5);
        RankingActivity ranking = ranking();
        // Row 0 is Anna, the top score; with exactly 5 coins the tap gives the not-enough-coins
        // dialog, so a new challenge needs more than five.
        row(list(ranking), 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ranking.getString(R.string.dialog_not_enough_coins), shadowOf(dialog).getMessage().toString());
        ok();
        next(AdsActivity.class);

        set("users/" + myId() + "/coins", 6);
        ranking = ranking();
        row(list(ranking), 0).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ranking.getString(R.string.dialog_confirm_challenge_player), shadowOf(dialog).getMessage().toString());
        ok();
        // A new challenge opens the step-by-step screen with Anna as player 2 and no challenge
        // extra, while resuming one goes straight to ChallengeActivity.
        StepByStepActivity challenge = next(StepByStepActivity.class);
        assertEquals("Anna B.", ((User) challenge.getIntent().getSerializableExtra(ranking.getString(R.string.EXTRA_P2))).name);
        assertNull(challenge.getIntent().getSerializableExtra(ranking.getString(R.string.EXTRA_CHALLENGE)));
    }

    @Test
    public void rankingTabsOrderUsersAndListMeLastWhenNotAmongTheUsersRead() throws Exception {
        signIn();
        set("users/luca000000000000000000000003/matches", 2);
        // Luca's matches were set to 2 above, so on the matches tab he falls below Giulia's 8; the
        // last test shows his 5 left as it is.
        RankingActivity ranking = ranking();
        ranking.findViewById(R.id.imageView_frame_matches).performClick();
        idle();
        assertEquals("#1 Anna B. 12 matches: Challenge this player\n"
                + "#2 Giulia V. 8 matches: Challenge this player\n"
                + "#3 Luca N. 2 matches: Challenge this player\n"
                + "#4 Mario R. B. 0 matches: \n", rows(list(ranking)));
        ranking.findViewById(R.id.imageView_frame_degrees).performClick();
        idle();
        // Degrees and time sort lowest first, yet the signed-in user's 0.00 and 00m 00s come last
        // and Luca has no row: the signed-in user is appended when not among the users read.
        assertEquals("#1 Anna B. 0.90 degrees: Challenge this player\n"
                + "#2 Giulia V. 1.25 degrees: Challenge this player\n"
                + "#3 Mario R. B. 0.00 degrees: \n", rows(list(ranking)));
        ranking.findViewById(R.id.imageView_frame_time).performClick();
        idle();
        assertEquals("#1 Anna B. 01m 02s: Challenge this player\n"
                + "#2 Giulia V. 01m 24s: Challenge this player\n"
                + "#3 Mario R. B. 00m 00s: \n", rows(list(ranking)));

        for (int i = 0; i < 100; i++) {
            set("users/u" + i + "/name", "P" + i);
            set("users/u" + i + "/score", 1000 + i);
        }
        ranking = ranking();
        // With u0 to u99 scoring 1000 to 1099 there are 104 users, yet the list holds 101 rows:
        // the 100 best scores, P99 first, then the signed-in user appended as row 100.
        assertEquals(101, ((RecyclerView) ranking.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(rows(list(ranking)).startsWith("#1 P99 1099 pts: Challenge this player\n"));
        assertEquals("Mario R. B.", text(row(list(ranking), 100), R.id.textView_name));
    }

    @Test
    public void rankingWithoutNetworkLoadsOnTryAgain() throws Exception {
        MainActivity home = signIn();
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        home.findViewById(R.id.textView_ranking).performClick();
        RankingActivity ranking = next(RankingActivity.class);
        assertNull(list(ranking).getAdapter());

        shadowOf(network).setActiveNetworkInfo(connected);
        // ok() is the retry; with the network back, all four users load.
        ok();
        assertEquals(4, list(ranking).getAdapter().getItemCount());
    }

    @Test
    public void rankingShowsOnlyTheLastSortTappedBeforeTheFirstAnswers() throws Exception {
        signIn();
        launch();
        next(MainActivity.class).findViewById(R.id.textView_ranking).performClick();
        // The started intent is taken and the activity built by hand, so the matches tab is tapped
        // before any idle() lets the score list answer.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).create().start().resume().get();
        ranking.findViewById(R.id.imageView_frame_matches).performClick();
        idle();
        // After idle() only the matches order may show, with Luca's 5 matches: the score load
        // started first must not overwrite it.
        assertEquals("#1 Anna B. 12 matches: Challenge this player\n"
                + "#2 Giulia V. 8 matches: Challenge this player\n"
                + "#3 Luca N. 5 matches: Challenge this player\n"
                + "#4 Mario R. B. 0 matches: \n", rows(list(ranking)));
    }
}
