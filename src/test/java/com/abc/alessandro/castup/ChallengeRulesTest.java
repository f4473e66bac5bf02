/*
 * Checks the parts of ChallengeActivity and NetworkUtils that need no running screen. Each
 * activity is made with new and never goes through its lifecycle, so only its fields and plain
 * methods are used. The checks cover evalScores on a hand-built Challenge and validate against
 * suggestion lists. They also cover the private parseHtml and its finder methods, reached by
 * reflection, plus fixAscii. The last test points the castup.search property at a local HTTP
 * server and records the raw query of every getData request, which shows how language and mode
 * choose the search parameters.
 */
package com.abc.alessandro.castup;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChallengeRulesTest extends AppTestBase {

    @Test
    public void scoresRoundUpForTheChallengerDownForTheOtherAndSplitNoDegreesEvenly() {
        // The first two cases are the same match seen from each side: the challenger expects 38
        // and the other player expects 12, and 38 plus 12 is 50. With no degrees on either side
        // and equal times, the third case expects 25 for both scores.
        assertScores(true, 10, 30, 10, 30, 38, 38);
        assertScores(false, 30, 10, 30, 10, 12, 12);
        assertScores(false, 0, 0, 20, 20, 25, 25);
    }

    @Test
    public void validateFindsATypedNameIgnoringCaseOnlyAmongTheSuggestions() {
        ArrayList<QueryItem> suggestions = new ArrayList<>(Arrays.asList(
                new QueryItem("Grease", "1978", "noImage"), new QueryItem("Face/Off", "1997", "noImage")));
        ChallengeActivity challenge = new ChallengeActivity();
        // validate returns the index of the suggestion whose name matches, ignoring case, so
        // "face/off" gives 1. "Face Off" without the slash gives -1, and so does any name checked
        // against an empty list.
        assertEquals(1, challenge.validate("face/off", suggestions));
        assertEquals(-1, challenge.validate("Face Off", suggestions));
        assertEquals(-1, challenge.validate("Grease", new ArrayList<QueryItem>()));
    }

    @Test
    public void searchPagesAreParsedIntoMoviesArtistsAndAPicture() throws Exception {
        ChallengeActivity challenge = new ChallengeActivity();
        // Two heading divs go in: only the one whose title ends in a parenthesised year becomes a
        // movie, with the year split off into date.
        List<QueryItem> movies = parse(challenge, "findMovies", "movies",
                "<div title=\"Alien (1979)\" role=\"heading\">\n<div title=\"No year\" role=\"heading\">");
        assertEquals(1, movies.size());
        assertEquals("Alien", movies.get(0).name);
        assertEquals("1979", movies.get(0).date);
        // The artist's name comes from the link's aria-label.
        List<QueryItem> artists = parse(challenge, "findArtists", "artists", "<a aria-label=\"Sigourney Weaver\" href=\"/search?lr=lang_en\">");
        assertEquals("Sigourney Weaver", artists.get(0).name);

        StringBuilder page = new StringBuilder();
        // Ten thumbnail addresses, picture0 to picture9, each with the same long tail, make
        // findImage return "noImage".
        for (int i = 0; i < 10; i++) page.append("\"https://encrypted-tbn0.gstatic.com/images?q=tbn:picture").append(i).append("0123456789012345678901234567890123456789012345\",\n");
        assertEquals("noImage", parse(challenge, "findImage", "image", page.toString()));
        // An eleventh address makes findImage return a picture, and the regex accepts only
        // picture0 to picture3, so the result must be one of the first four.
        page.append("\"https://encrypted-tbn0.gstatic.com/images?q=tbn:picture10012345678901234567890123456789012345678901234\",\n");
        String picture = parse(challenge, "findImage", "image", page.toString());
        assertTrue(picture, picture.matches("https://encrypted-tbn0.gstatic.com/images\\?q=tbn:picture[0-3]0123.*45"));
    }

    @Test
    public void fixAsciiRestoresEscapedAndMisreadCharacters() {
        assertEquals("Tom & Jerry <b>Š</b> é ž", NetworkUtils.fixAscii("Tom &amp; Jerry \\x3cb\\x3e\\u0160\\x3c/b\\x3e \u00c3\u00a9 \\u017e"));
    }

    @Test
    public void getDataAsksTheSettingsAddressForWebAndImageSearches() throws Exception {
        final List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/search", exchange -> {
            // Stores the raw query, so the expected list compares the encoded form, with %20 for
            // spaces and %3A for the colon.
            asked.add(exchange.getRequestURI().getRawQuery());
            byte[] page = "found".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        System.setProperty("castup.search", "http://localhost:" + server.getAddress().getPort() + "/search?");
        try {
            // The page comes back as "found" followed by a newline.
            assertEquals("found\n", NetworkUtils.getData("movies Tom Hanks", "en", 0));
            // With mode 0, "en" and "es" become lr=lang_<code> but "it" becomes hl=it. With mode
            // 1, the language is left out and tbm=isch is sent, with tbs iar:t for "Big (1988)"
            // and iar:s for "Tom Hanks".
            NetworkUtils.getData("movies Tom Hanks", "es", 0);
            NetworkUtils.getData("movies Tom Hanks", "it", 0);
            NetworkUtils.getData("Big (1988)", "it", 1);
            NetworkUtils.getData("Tom Hanks", "it", 1);
        } finally {
            server.stop(0);
        }
        assertEquals(Arrays.asList("lr=lang_en&q=movies%20Tom%20Hanks", "lr=lang_es&q=movies%20Tom%20Hanks",
                "hl=it&q=movies%20Tom%20Hanks", "tbm=isch&tbs=iar%3At&q=Big%20(1988)", "tbm=isch&tbs=iar%3As&q=Tom%20Hanks"), asked);
    }

    private static void assertScores(boolean isChallenger, int p1degrees, int p2degrees, int p1time, int p2time,
                                     int scoreDegrees, int scoreTime) {
        // Builds a Challenge with the given degrees and times for both players, runs evalScores
        // and checks only P1's two scores.
        ChallengeActivity challenge = new ChallengeActivity();
        challenge.challenge = new Challenge(isChallenger, "A", "B", null, true);
        challenge.challenge.setP1degrees(p1degrees);
        challenge.challenge.setP2degrees(p2degrees);
        challenge.challenge.setP1time(p1time);
        challenge.challenge.setP2time(p2time);
        challenge.evalScores();
        assertEquals(scoreDegrees, challenge.challenge.P1ScoreDegrees);
        assertEquals(scoreTime, challenge.challenge.P1ScoreTime);
    }

    /** Runs the page through parseHtml for the target, then through the given finder. */
    @SuppressWarnings("unchecked")
    private static <T> T parse(ChallengeActivity challenge, String finder, String target, String page) throws Exception {
        // parseHtml and the finders are private, so both are fetched by reflection. parseHtml's
        // result is passed straight in as the finder's ArrayList argument, and the return value is
        // cast unchecked to whatever type the caller expects.
        Method parseHtml = ChallengeActivity.class.getDeclaredMethod("parseHtml", String.class, String.class);
        Method find = ChallengeActivity.class.getDeclaredMethod(finder, ArrayList.class);
        parseHtml.setAccessible(true);
        find.setAccessible(true);
        return (T) find.invoke(challenge, parseHtml.invoke(challenge, page, target));
    }
}
