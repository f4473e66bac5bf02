// Stand-in for the outside web search the app reads pages from: a local HTTP server that answers
// "movies <actor>", "cast <movie> (<year>)" and image searches from the movie list in /movies.json,
// with pages holding just the lines the app's parsers look for.
package websearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class SearchServer {

    private static String address;

    /** Starts the server once and returns the address for the "castup.search" setting. */
    public static synchronized String start() throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/search", SearchServer::answer);
            server.start();
            address = "http://localhost:" + server.getAddress().getPort() + "/search?";
        }
        return address;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String q = params.containsKey("q") ? params.get("q") : "";

        StringBuilder page = new StringBuilder("<!doctype html>\n<html><body>\n");
        try {
            if ("isch".equals(params.get("tbm"))) {
                images(q, page);
            } else if (q.startsWith("movies ")) {
                movies(q.substring("movies ".length()), page);
            } else if (q.startsWith("cast ")) {
                cast(q.substring("cast ".length()), page);
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        page.append("</body></html>\n");

        byte[] body = page.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        // Every request gets status 200, including one with no q or with a query that no branch
        // handles; those get only the bare html shell, where a real search would still show
        // results.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** One heading line per movie of the actor. */
    private static void movies(String actor, StringBuilder page) throws JSONException {
        JSONArray movies = movies();
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            JSONArray cast = movie.getJSONArray("cast");
            for (int j = 0; j < cast.length(); j++) {
                // Unlike a real web search, which also finds near matches, a name counts only when
                // it equals a cast entry exactly, ignoring case, so a misspelt or partial actor
                // name gives a page with no headings.
                if (cast.getString(j).equalsIgnoreCase(actor)) {
                    page.append("<div title=\"").append(movie.getString("title")).append(" (")
                            .append(movie.getString("year")).append(")\" role=\"heading\"></div>\n");
                }
            }
        }
    }

    /** One link line per cast member of the movie, named by title alone or by title and year. */
    private static void cast(String name, StringBuilder page) throws JSONException {
        JSONArray movies = movies();
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            String title = movie.getString("title");
            if (name.equalsIgnoreCase(title) || name.equalsIgnoreCase(title + " (" + movie.getString("year") + ")")) {
                JSONArray cast = movie.getJSONArray("cast");
                for (int j = 0; j < cast.length(); j++) {
                    page.append("<a aria-label=\"").append(cast.getString(j))
                            .append("\" href=\"/search?lr=\"></a>\n");
                }
            }
        }
    }

    /** Twelve image addresses, each made from a hash of the query and its position. */
    private static void images(String q, StringBuilder page) throws NoSuchAlgorithmException, IOException {
        for (int i = 0; i < 12; i++) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((i + " " + q).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            page.append("\"https://encrypted-tbn0.gstatic.com/images?q=tbn:").append(hex).append("\",\n");
        }
    }

    private static JSONArray movies() throws JSONException {
        InputStream in = SearchServer.class.getResourceAsStream("/movies.json");
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.next();
        scanner.close();
        return new JSONArray(text);
    }
}
