/*
 * Plays the challenge flow end to end. It goes from Home through the friends list to
 * ChallengeActivity, types names into its box, then checks which screen starts next and what lies
 * under challenges/, history/ and users/. Helpers seed the database before a screen reads it: home
 * sets coins and matches, saveChain stores a match three links in, and openNew stores a fresh
 * challenge from Giulia. Because loaders answer from background threads, every step waits through
 * awaitInput on loadingStatus and the state of the box. Several tests cut the network, redirect
 * castup.search or pause the screen while it loads, to check retry dialogs, resuming and a
 * language change.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import websearch.SearchServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChallengeTest extends AppTestBase {

    /**
     * The tests expect the row named "Giulia V." to lead to the challenge nodes keyed by this uid,
     * on both her side and mine.
     */
    static final String GIULIA = "giulia0000000000000000000002";

    @Test
    public void aNewChallengeIsPlayedFromFriendsToTheEnd() throws Exception {
        // Seeds two starters; the test checks only that personA and personB differ and that
        // personA becomes the first link.
        FirebaseDatabase.getInstance().getReference("starters").setValue(node("0", "John Travolta", "1", "Bruce Willis"));
        // Starts with 10 coins; the check further down expects 7 once the new challenge exists, so
        // creating one costs 3 coins here.
        MainActivity home = home(10, 1);

        home.findViewById(R.id.textView_challenges).performClick();
        FriendsActivity friends = next(FriendsActivity.class);
        row(friends, "Giulia V.").performClick();
        idle();
        // Confirms the dialog that tapping the row shows; without it, no ChallengeActivity is
        // started.
        ok();
        final ChallengeActivity challenge = next(ChallengeActivity.class);
        awaitInput(challenge);

        String personA = challenge.personA, personB = challenge.personB;
        assertNotEquals(personA, personB);
        assertEquals(personA, challenge.progress.get(0).name);
        assertEquals(personA, text(challenge, R.id.textView_personA));
        assertTrue(challenge.helpB.startsWith(challenge.getString(R.string.help_movies_from, personB)));
        // Creating the match writes both sides: my node with isChallenger true, personA and
        // timeStart, and Giulia's node with isChallenger false.
        DataSnapshot mine = db("challenges/" + myId() + "/" + GIULIA);
        assertEquals(true, mine.child("isChallenger").getValue(Boolean.class));
        assertEquals(personA, mine.child("personA").getValue(String.class));
        assertTrue(mine.child("timeStart").exists());
        assertEquals(false, db("challenges/" + GIULIA + "/" + myId()).child("isChallenger").getValue(Boolean.class));
        assertEquals(7, (int) db("users/" + myId() + "/coins").getValue(Integer.class));

        // Typing a movie and then personB closes the chain; with that one movie between them, the
        // stored degrees is 0.
        type(challenge, "Pulp Fiction");
        type(challenge, personB);
        // Advances the main looper's clock by 3 seconds, so work posted with a delay runs before
        // the next started activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        SentActivity sent = next(SentActivity.class);
        assertEquals(0, (int) db("challenges/" + myId() + "/" + GIULIA + "/degrees").getValue(Integer.class));
        assertTrue(db("challenges/" + myId() + "/" + GIULIA + "/timeFinish").exists());
    }

    @Test
    public void anAcceptedChallengeStartsFromAAndEndsInBothHistories() throws Exception {
        // Zero coins, and the check after opening expects zero still, so accepting a challenge
        // costs nothing.
        MainActivity home = home(0, 1);
        set("challenges/" + myId() + "/" + GIULIA, node("isChallenger", false, "personA", "John Travolta", "personB", "Bruce Willis"));
        set("challenges/" + GIULIA + "/" + myId(), node("isChallenger", true, "personA", "John Travolta", "personB", "Bruce Willis",
                "timeStart", 1000L, "timeFinish", 61000L, "degrees", 1));
        // My node has no timeStart, so Giulia's row shows "New challenge for you!"; Giulia's side
        // is already finished with 1 degree, 60 s apart from start to finish.
        ChallengeActivity challenge = openFromFriends(home, "New challenge for you!");

        assertEquals("John Travolta", challenge.progress.get(0).name);
        assertEquals("John Travolta", text(challenge, R.id.textView_personA));
        assertEquals("Bruce Willis", text(challenge, R.id.textView_personB));
        assertTrue(challenge.helpB.startsWith(challenge.getString(R.string.help_movies_from, "Bruce Willis")));
        DataSnapshot mine = db("challenges/" + myId() + "/" + GIULIA);
        assertEquals(false, mine.child("isChallenger").getValue(Boolean.class));
        assertTrue(mine.child("timeStart").exists());
        assertEquals(true, db("challenges/" + GIULIA + "/" + myId() + "/isChallenger").getValue(Boolean.class));
        assertEquals(0, (int) db("users/" + myId() + "/coins").getValue(Integer.class));

        type(challenge, "Pulp Fiction");
        type(challenge, "Bruce Willis");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Giulia has already played, so finishing opens EvalActivity here, not SentActivity as in
        // the first test.
        EvalActivity eval = next(EvalActivity.class);
        assertEquals("John Travolta -> Bruce Willis", text(eval, R.id.textView_AB));
        // Both histories use the same entry key: mine is the first child of history/<me>, and hers
        // is looked up by that key. P2 names the other player on each side, and both challenge
        // nodes are removed.
        DataSnapshot mineDone = db("history/" + myId()).getChildren().iterator().next();
        DataSnapshot theirs = db("history/" + GIULIA).child(mineDone.getKey());
        assertEquals(GIULIA, mineDone.child("P2").getValue(String.class));
        assertEquals(0, (int) mineDone.child("P1degrees").getValue(Integer.class));
        assertEquals(1, (int) mineDone.child("P2degrees").getValue(Integer.class));
        assertEquals(myId(), theirs.child("P2").getValue(String.class));
        assertEquals(true, theirs.child("isChallenger").getValue(Boolean.class));
        assertEquals(0, (int) theirs.child("P2degrees").getValue(Integer.class));
        assertFalse(db("challenges/" + myId() + "/" + GIULIA).exists());
        assertFalse(db("challenges/" + GIULIA + "/" + myId()).exists());
    }

    @Test
    public void aSavedChainIsRebuiltWithItsClockAndItsMovesCanBeEdited() throws Exception {
        MainActivity home = home(0, 1);
        // timeStart lies 90 s in the past, so a chronometer base at least 90000 ms before
        // elapsedRealtime shows the clock resumes from the stored start.
        saveChain(System.currentTimeMillis() - 90000);
        ChallengeActivity challenge = openFromFriends(home, "Challenge in progress");

        // Links 0 to 2 load into progress as three entries, while entry 3, Kate Winslet, is shown
        // as personB rather than as a row.
        assertEquals(3, challenge.progress.size());
        assertEquals("John Travolta", challenge.progress.get(2).name);
        assertEquals("Kate Winslet", text(challenge, R.id.textView_personB));
        assertTrue(SystemClock.elapsedRealtime() - challenge.chronometer.getBase() >= 90000);
        // The help icon on the last link, John Travolta, shows a toast that lists Grease on a line
        // of its own.
        lastRow(challenge).findViewById(R.id.imageView_help).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\nGrease\n"));
        // personB's picture shows the date field saved under entry 3 as its toast.
        challenge.findViewById(R.id.imageView_personB).performClick();
        assertEquals("hint for B", ShadowToast.getTextOfLatestToast());

        // Deleting the last link leaves two, and the suggestions reload for Pulp Fiction, so "uma
        // thurman" now validates.
        lastRow(challenge).findViewById(R.id.imageView_delete).performClick();
        awaitInput(challenge);
        assertEquals(2, challenge.progress.size());
        assertTrue(challenge.validate("uma thurman", challenge.queries) > -1);

        // A name missing from the suggestions is stored in progress with the not_in_results
        // suffix; its row shows the plain name, and the box stays disabled.
        type(challenge, "Nobody Known");
        assertEquals("Nobody Knownnot_in_results", challenge.progress.get(2).name);
        assertFalse(challenge.autoComplete.isEnabled());
        assertEquals("Nobody Known", text(lastRow(challenge), R.id.textView_name));
    }

    @Test
    public void challengeMenuSurrenderRemovesBothNodes() throws Exception {
        MainActivity home = home(0, 1);
        saveChain(System.currentTimeMillis());
        set("challenges/" + GIULIA + "/" + myId(), node("isChallenger", false, "personA", "Bruce Willis", "personB", "Kate Winslet"));
        ChallengeActivity challenge = openFromFriends(home, "Challenge in progress");

        // Surrender asks for confirmation. After OK, the screen finishes and both nodes are gone,
        // including Giulia's node seeded just before.
        shadowOf(challenge).clickMenuItem(R.id.action_surrender);
        ok();
        assertTrue(challenge.isFinishing());
        assertFalse(db("challenges/" + myId() + "/" + GIULIA).exists());
        assertFalse(db("challenges/" + GIULIA + "/" + myId()).exists());
    }

    @Test
    public void challengeMenuOpensTutorialSwitchesLanguageAndBackSavesTheChain() throws Exception {
        MainActivity home = home(0, 1);
        saveChain(System.currentTimeMillis());
        ChallengeActivity challenge = openFromFriends(home, "Challenge in progress");

        // The tutorial opens TutorialActivity. The language dialog's item 3, confirmed, stores
        // "it" and reloads the suggestions, after which Face/Off validates.
        shadowOf(challenge).clickMenuItem(R.id.action_tutorial);
        next(TutorialActivity.class);
        shadowOf(challenge).clickMenuItem(R.id.action_language);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(3);
        ok();
        assertEquals("it", PreferenceManager.getDefaultSharedPreferences(challenge).getString("language", ""));
        awaitInput(challenge);
        assertTrue(challenge.validate("Face/Off", challenge.queries) > -1);

        // Back asks for confirmation and returns to Home. The progress is saved by index: dates
        // stay with their links, and personB sits at 3 with its hint text as date.
        challenge.onBackPressed();
        ok();
        next(MainActivity.class);
        DataSnapshot saved = db("challenges/" + myId() + "/" + GIULIA + "/progress");
        assertEquals("Pulp Fiction", saved.child("1/name").getValue(String.class));
        assertEquals("1994", saved.child("1/date").getValue(String.class));
        assertEquals("Kate Winslet", saved.child("3/name").getValue(String.class));
        assertEquals("hint for B", saved.child("3/date").getValue(String.class));
    }

    @Test
    public void aMatchGoesOnAfterTheMenusTutorialAndBackSavesTheNewLink() throws Exception {
        MainActivity home = home(0, 1);
        saveChain(System.currentTimeMillis());
        home.findViewById(R.id.textView_challenges).performClick();
        row(next(FriendsActivity.class), "Giulia V.").performClick();
        idle();
        // The controller is built by hand so the test can pause, stop, restart and resume the
        // screen around the tutorial, as leaving and coming back would.
        ActivityController<ChallengeActivity> match = Robolectric.buildActivity(ChallengeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ChallengeActivity challenge = match.get();
        awaitInput(challenge);

        shadowOf(challenge).clickMenuItem(R.id.action_tutorial);
        match.pause().stop();
        next(TutorialActivity.class);
        match.restart().resume();
        awaitInput(challenge);
        // After the return, typing Grease adds a fourth link. The box is enabled again, the next
        // suggestions hold Olivia Newton-John, and the save moves Kate Winslet to index 4.
        type(challenge, "Grease");
        assertEquals(4, challenge.progress.size());
        assertTrue(challenge.autoComplete.isEnabled());
        assertTrue(challenge.validate("Olivia Newton-John", challenge.queries) > -1);

        challenge.onBackPressed();
        ok();
        next(MainActivity.class);
        DataSnapshot saved = db("challenges/" + myId() + "/" + GIULIA + "/progress");
        assertEquals("Grease", saved.child("3/name").getValue(String.class));
        assertEquals("Kate Winslet", saved.child("4/name").getValue(String.class));
    }

    @Test
    public void aSearchWithNoResultsIsRetriedWithoutTheYearElseMarked() throws Exception {
        MainActivity home = home(0, 1);
        saveChain(System.currentTimeMillis());
        set("challenges/" + myId() + "/" + GIULIA + "/progress/1/date", "1995");
        set("challenges/" + myId() + "/" + GIULIA + "/progress/2", null);
        // With the saved year of Pulp Fiction changed to 1995 and the third link removed, the
        // match opens with two links, and John Travolta is among the suggestions.
        ChallengeActivity challenge = openFromFriends(home, "Challenge in progress");
        assertEquals(2, challenge.progress.size());
        assertTrue(challenge.validate("John Travolta", challenge.queries) > -1);

        saveChain(System.currentTimeMillis());
        set("challenges/" + myId() + "/" + GIULIA + "/progress/2/name", "Nobody Known");
        challenge = openFromFriends(home, "Challenge in progress");
        // An unknown artist as the last link is stored with the no_results suffix, and the row
        // shows the no_results_artist instruction.
        assertEquals("Nobody Knownno_results", challenge.progress.get(2).name);
        assertEquals(challenge.getString(R.string.no_results_artist),
                text(lastRow(challenge), R.id.textView_whatToDo));
    }

    @Test
    public void aMatchGoesOnOnTryAgainOnceTheNetworkIsBack() throws Exception {
        MainActivity home = home(0, 1);
        // openNew returns a controller that has not been created, so the network can be cut before
        // setup runs.
        ActivityController<ChallengeActivity> match = openNew(home);
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        match.setup();
        shadowOf(network).setActiveNetworkInfo(connected);
        // Setup offline leaves a dialog up; the network is restored before OK, so the retry can
        // load Tom Hanks as the first link.
        ok();
        awaitInput(match.get());
        assertEquals("Tom Hanks", match.get().progress.get(0).name);

        shadowOf(network).setActiveNetworkInfo(null);
        // A name entered while offline disables the box; after the network returns and OK is
        // tapped, loading goes on and Meg Ryan validates.
        match.get().autoComplete.setText("Sleepless in Seattle");
        match.get().autoComplete.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(match.get().autoComplete.isEnabled());
        shadowOf(network).setActiveNetworkInfo(connected);
        ok();
        awaitInput(match.get());
        assertTrue(match.get().validate("Meg Ryan", match.get().queries) > -1);
    }

    @Test
    public void aMatchLeftAfterAsPictureAndBeforeAsMoviesIsSetUpOnReturn() throws Exception {
        ActivityController<ChallengeActivity> match = openNew(home(0, 1));
        final CountDownLatch moviesOfA = new CountDownLatch(1);
        HttpServer search = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        search.createContext("/search", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Holds the "movies Tom Hanks" request until the latch is counted down;
                    // getQuery is the decoded query, hence the plain spaces.
                    if (exchange.getRequestURI().getQuery().contains("q=movies Tom Hanks")) moviesOfA.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Every request, held or not, is redirected with 307 to the shared search server
                // at the same raw query.
                exchange.getResponseHeaders().set("Location", SearchServer.start() + exchange.getRequestURI().getRawQuery());
                exchange.sendResponseHeaders(307, -1);
                exchange.close();
            }
        });
        // A cached pool gives each exchange its own thread, so the held request does not block the
        // picture requests.
        search.setExecutor(Executors.newCachedThreadPool());
        search.start();
        System.setProperty("castup.search", "http://localhost:" + search.getAddress().getPort() + "/search?");
        final ChallengeActivity challenge = match.create().start().resume().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return challenge.imageA != null;
            }
        });
        // Once imageA has arrived, loadingStatus is 1 while the movies of A are still held.
        assertEquals(1, challenge.loadingStatus);

        match.pause().stop();
        // After the stop and restart, the test waits until the dump of loader 1 no longer shows an
        // mTask entry, and only then releases the held request.
        match.restart().resume();
        await(new Callable<Boolean>() {
            public Boolean call() {
                StringWriter dump = new StringWriter();
                challenge.getSupportLoaderManager().getLoader(1).dump("", null, new PrintWriter(dump), null);
                return !dump.toString().contains("mTask=");
            }
        });
        moviesOfA.countDown();
        awaitInput(challenge);
        assertEquals("Tom Hanks", challenge.progress.get(0).name);
        assertEquals("Uma Thurman", text(challenge, R.id.textView_personB));
        type(challenge, "Sleepless in Seattle");
        assertTrue(challenge.validate("Meg Ryan", challenge.queries) > -1);
        search.stop(0);
    }

    @Test
    public void theLanguageCanBeSwitchedWhileTheMatchIsLoading() throws Exception {
        // The language is switched right after resume, without waiting for the load, yet the match
        // still ends up with Tom Hanks as its first link.
        ChallengeActivity challenge = openNew(home(0, 1)).create().start().resume().get();
        shadowOf(challenge).clickMenuItem(R.id.action_language);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ok();
        assertEquals("it", PreferenceManager.getDefaultSharedPreferences(challenge).getString("language", ""));
        awaitInput(challenge);
        assertEquals("Tom Hanks", challenge.progress.get(0).name);
    }

    @Test
    public void aStarterWithoutMoviesIsRedrawnWithTheNewPictures() throws Exception {
        MainActivity home = home(0, 1);
        set("challenges/" + myId() + "/" + GIULIA, node("isChallenger", false, "personA", "Nobody Known", "personB", "Kate Winslet"));
        home.findViewById(R.id.textView_challenges).performClick();
        row(next(FriendsActivity.class), "Giulia V.").performClick();
        idle();
        ChallengeActivity challenge = next(ChallengeActivity.class);
        set("challenges/" + myId() + "/" + GIULIA + "/personA", "Tom Hanks");

        awaitInput(challenge);
        assertEquals("Tom Hanks", challenge.progress.get(0).name);
        // getData with mode 1 and an empty language fetches the same picture page for each name,
        // and imageA and imageB must both appear in those pages.
        assertTrue(NetworkUtils.getData("Tom Hanks", "", 1).contains(challenge.imageA));
        assertTrue(NetworkUtils.getData("Kate Winslet", "", 1).contains(challenge.imageB));
    }

    /** Home for me after signing in, with these coins and matches read as Home opens. */
    static MainActivity home(int coins, int matches) throws Exception {
        // Signs in first so myId exists, sets coins and matches, then launches again so that the
        // Home opened here reads them; the Home from signIn is not used.
        signIn();
        set("users/" + myId() + "/coins", coins);
        set("users/" + myId() + "/matches", matches);
        launch();
        return next(MainActivity.class);
    }

    /** My match with Giulia, Bruce Willis to Kate Winslet, saved three links in, as onPause stores it. */
    static void saveChain(long timeStart) {
        set("challenges/" + myId() + "/" + GIULIA, node("isChallenger", true, "personA", "Bruce Willis", "personB", "Kate Winslet",
                "timeStart", timeStart, "progress", node(
                        "0", node("name", "Bruce Willis", "image", "a"),
                        "1", node("name", "Pulp Fiction", "date", "1994", "image", "m"),
                        "2", node("name", "John Travolta", "image", "t"),
                        "3", node("name", "Kate Winslet", "image", "b", "date", "hint for B"))));
    }

    /** Opens the match with Giulia from Home's friends list, checking the status her row shows. */
    static ChallengeActivity openFromFriends(MainActivity home, String status) throws Exception {
        home.findViewById(R.id.textView_challenges).performClick();
        // Checks the status text on Giulia's row before tapping it, then waits until the challenge
        // screen accepts input.
        View row = row(next(FriendsActivity.class), "Giulia V.");
        assertEquals(status, text(row, R.id.textView_status));
        row.performClick();
        idle();
        ChallengeActivity challenge = next(ChallengeActivity.class);
        awaitInput(challenge);
        return challenge;
    }

    /** Giulia's new challenge for me, Tom Hanks to Uma Thurman, as Friends opens it, not yet created. */
    static ActivityController<ChallengeActivity> openNew(MainActivity home) throws Exception {
        // Stores a challenge from Giulia with no timeStart, Tom Hanks to Uma Thurman, and taps her
        // row; the started intent is returned as a controller, not yet created.
        challenge(GIULIA, null, null);
        home.findViewById(R.id.textView_challenges).performClick();
        row(next(FriendsActivity.class), "Giulia V.").performClick();
        idle();
        return Robolectric.buildActivity(ChallengeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static View lastRow(ChallengeActivity challenge) {
        // The row of the last link in progress, scrolled to and laid out.
        return row(challenge.recyclerView, challenge.progress.size() - 1);
    }

    static View row(FriendsActivity friends, String name) throws Exception {
        final RecyclerView list = friends.findViewById(R.id.recyclerView);
        // The friends list fills asynchronously, so the test waits for at least one row before
        // scanning the rows by name.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), R.id.textView_name).equals(name)) return row(list, i);
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Types a name into the box and presses Done, then waits for the next suggestions. */
    static void type(ChallengeActivity challenge, String name) throws Exception {
        challenge.autoComplete.setText(name);
        challenge.autoComplete.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitInput(challenge);
    }

    static void awaitInput(final ChallengeActivity challenge) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Stops waiting when loadingStatus is below 0, when it is 2 and the box is
                // enabled, or when the box's hint shows the error string, so both ready and failed
                // loads end the wait.
                return challenge.loadingStatus < 0 || challenge.loadingStatus == 2 && challenge.autoComplete.isEnabled()
                        || challenge.autoComplete.getHint() != null && challenge.autoComplete.getHint().toString().equals(challenge.getString(R.string.error));
            }
        });
    }
}
