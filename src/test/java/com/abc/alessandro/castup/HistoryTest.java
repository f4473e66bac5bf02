/*
 * Robolectric tests of match history. Each test signs in, pushes match records under history/<my
 * id> with addMatch, opens History from Home, and checks the rows and, through a row's search
 * icon, the result screen. Dates step back one DAY per record, so list position follows insertion
 * order, newest first. The checks cover opponent names, the person pair, date format by language,
 * the 100-row cap, time formatting and the score split.
 */
package com.abc.alessandro.castup;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HistoryTest extends AppTestBase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;
    static final long MARCH_4_2021 = 1614859200000L;  // noon UTC: March 4 in every time zone
    static final String GIULIA = "giulia0000000000000000000002";

    @Test
    public void historyListsMatchesNewestFirstAndOpensTheirResult() throws Exception {
        MainActivity home = signIn();
        addMatch(MARCH_4_2021, "Tom Hanks", "Meg Ryan", GIULIA, true, 10, 30, 3725, 125);
        addMatch(MARCH_4_2021 - DAY, "Luca", "Anna", "luca000000000000000000000003", true, 1, 2, 3, 4);
        RecyclerView list = openHistory(home);

        assertEquals(2, list.getAdapter().getItemCount());
        // The stored P2 id is shown as the opponent's display name, read from their user record.
        assertEquals("Giulia V.", text(row(list, 0), R.id.textView_P2name));
        assertEquals("Tom Hanks -> Meg Ryan", text(row(list, 0), R.id.textView_AB));
        // With no language chosen, the date shows day first.
        assertEquals("04/03/2021", text(row(list, 0), R.id.textView_date));
        assertEquals("Luca N.", text(row(list, 1), R.id.textView_P2name));

        EvalActivity eval = openEval(list, 0);
        View result = eval.getWindow().getDecorView();
        assertEquals("Tom Hanks -> Meg Ryan", text(result, R.id.textView_AB));
        assertEquals("Mario R. B.", text(result, R.id.textView_P1name));
        assertEquals("Giulia V.", text(result, R.id.textView_P2name));
        // The opponent's User passed to the result screen carries the picture URL from their user
        // record.
        assertEquals("http://localhost/pictures/1002.png",
                ((User) eval.getIntent().getSerializableExtra(eval.getString(R.string.EXTRA_P2))).image);
        assertEquals("10", text(result, R.id.textView_P1degrees));
        assertEquals("30", text(result, R.id.textView_P2degrees));
        // Times are seconds shown as hours, minutes and seconds, with a zero hour dropped: 3725 =
        // 3600 + 120 + 5 gives 01h 02m 05s, while 125 gives 02m 05s.
        assertEquals("01h 02m 05s", text(result, R.id.textView_P1time));
        assertEquals("02m 05s", text(result, R.id.textView_P2time));
        assertEquals("[01, 02, 05]", enlarged(result, R.id.textView_P1time).toString());
        assertEquals("[02, 05]", enlarged(result, R.id.textView_P2time).toString());
        // The two scores always share 100 points here: 40 + 60.
        assertEquals("40 pts", text(result, R.id.textView_P1score));
        assertEquals("60 pts", text(result, R.id.textView_P2score));
    }

    @Test
    public void historyWithNoMatchesShowsTheEmptyState() throws Exception {
        View history = openHistory(signIn()).getRootView();
        // With no history written, no adapter is set, the loading view is hidden and all three
        // empty-state views show.
        assertNull(((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter());
        assertEquals(View.GONE, history.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.imageView_no_history).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.textView_no_history_short).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.textView_no_history_long).getVisibility());
    }

    @Test
    public void historyKeepsTheNewest100WithMonthFirstDatesInEnglish() throws Exception {
        MainActivity home = signIn();
        // Choosing English before opening History switches the date to month first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", "en").commit();
        // This loop writes 101 matches, for i from 0 to 100, one day apart. Only the newest 100
        // show, so A0 on March 4 is row 0, A99 is row 99 and A100 is dropped.
        for (int i = 0; i <= 100; i++) {
            addMatch(MARCH_4_2021 - i * DAY, "A" + i, "B" + i, GIULIA, true, 1, 1, 1, 1);
        }
        RecyclerView list = openHistory(home);

        assertEquals(100, list.getAdapter().getItemCount());
        assertEquals("A0 -> B0", text(row(list, 0), R.id.textView_AB));
        assertEquals("03/04/2021", text(row(list, 0), R.id.textView_date));
        assertEquals("A99 -> B99", text(row(list, 99), R.id.textView_AB));
    }

    @Test
    public void resultScoresRoundUpForTheChallengerDownForTheOtherAndSplitNoDegreesEvenly() throws Exception {
        MainActivity home = signIn();
        // Both sides of two matches: each side must come to the same result.
        addMatch(MARCH_4_2021, "A", "B", GIULIA, true, 10, 30, 10, 30);
        // This mirrors the first match: the challenger flag is flipped and both sides' degrees and
        // times are swapped, so the expected scores swap too.
        addMatch(MARCH_4_2021 - DAY, "A", "B", GIULIA, false, 30, 10, 30, 10);
        // With both degrees at zero only the times differ, and the split becomes 63/37 instead of
        // 76/24.
        addMatch(MARCH_4_2021 - 2 * DAY, "A", "B", GIULIA, true, 0, 0, 10, 30);
        addMatch(MARCH_4_2021 - 3 * DAY, "A", "B", GIULIA, false, 0, 0, 30, 10);
        RecyclerView list = openHistory(home);

        // Each match is one day older than the one before, so row i is the i-th match added.
        String[] expected = {"76 pts/24 pts", "24 pts/76 pts", "63 pts/37 pts", "37 pts/63 pts"};
        for (int i = 0; i < expected.length; i++) {
            View result = openEval(list, i).getWindow().getDecorView();
            assertEquals(expected[i], text(result, R.id.textView_P1score) + "/" + text(result, R.id.textView_P2score));
        }
    }

    private static void addMatch(long date, String a, String b, String opponent, boolean challenger,
                                 int p1degrees, int p2degrees, int p1time, int p2time) {
        FirebaseDatabase.getInstance().getReference("history/" + myId()).push().setValue(node("date", date, "personA", a,
                "personB", b, "P1degrees", p1degrees, "P1time", p1time, "P2", opponent, "P2degrees", p2degrees,
                "P2time", p2time, "isChallenger", challenger));
    }

    private static RecyclerView openHistory(MainActivity home) {
        home.findViewById(R.id.textView_history).performClick();
        return next(HistoryActivity.class).findViewById(R.id.recyclerView);
    }

    private static EvalActivity openEval(RecyclerView list, int position) {
        // The result screen opens from the row's search icon, not from a tap on the row itself.
        row(list, position).findViewById(R.id.imageView_search).performClick();
        return next(EvalActivity.class);
    }
}
