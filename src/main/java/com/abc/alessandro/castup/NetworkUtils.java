/*
 * Fetches a search results page as text and rewrites escaped characters in it. getData builds
 * either a web query with a language parameter or an image query, sends a GET with a desktop
 * browser user agent, reads the whole body and passes it to fixAscii. A failed request, a missing
 * stream or an empty body all end as null, because fixAscii maps null to null, so callers must
 * handle a null page.
 */
package com.abc.alessandro.castup;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NetworkUtils {

    /**
     * Parameter names for the search URL; Uri.Builder percent-encodes the values appended under
     * them.
     */
    private static final String QUERY_PARAM = "q";
    private static final String LANG_PARAM = "hl";
    private static final String TBM_PARAM = "tbm";
    private static final String TBS_PARAM = "tbs";

    /**
     * type 0 asks for a web page and any other value for an image search; lang is used only for
     * the web page.
     */
    static String getData(String query, String lang, int type) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        // The castup.search system property can replace the base search URL; without it the
        // default is used.
        String searchUrl = System.getProperty("castup.search", "https://www.google.com/search?");
        String page = null;

        try {
            Uri uri;
            if (type == 0) {
                // For web queries containing "cast", the given lang is replaced by one of six
                // languages picked at random with equal chance, so repeated calls can ask for
                // different pages.
                if (query.contains("cast")) {
                    Random random = new Random();
                    switch (random.nextInt(6)) {
                        case 0:
                            lang = "en";
                            break;
                        case 1:
                            lang = "pt";
                            break;
                        case 2:
                            lang = "es";
                            break;
                        case 3:
                            lang = "it";
                            break;
                        case 4:
                            lang = "fr";
                            break;
                        case 5:
                            lang = "de";
                            break;
                    }
                }
                // For example, query "abc" with lang "it" gives the base URL plus hl=it&q=abc.
                uri = Uri.parse(searchUrl).buildUpon()
                        .appendQueryParameter(LANG_PARAM, lang)
                        .appendQueryParameter(QUERY_PARAM, query)
                        .build();
            }
            else {
                // A query containing "(" gets tbs value iar:t; any other gets iar:s.
                String tbs = query.contains("(") ? "iar:t" : "iar:s";
                uri = Uri.parse(searchUrl).buildUpon()
                        .appendQueryParameter(TBM_PARAM, "isch")
                        .appendQueryParameter(TBS_PARAM, tbs)
                        .appendQueryParameter(QUERY_PARAM, query)
                        .build();
            }

            // Only hl=en and hl=es are rewritten, to lr=lang_en and lr=lang_es; other languages
            // keep hl, and image URLs carry no hl at all.
            URL requestURL = new URL(uri.toString().replace("hl=en", "lr=lang_en").replace("hl=es", "lr=lang_es"));
            Log.d("1234", "URL: "+requestURL.toString());
            urlConnection = (HttpURLConnection) requestURL.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:47.0) Gecko/20100101 Firefox/47.0");
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            // A null stream or, below, an empty body returns null through fixAscii.
            if (inputStream == null) {
                return fixAscii(null);
            }
            // ISO-8859-1 maps each byte to one char, so UTF-8 letters of several bytes arrive as
            // several chars; the last group of replacements in fixAscii turns those back into
            // single letters.
            reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so each line gets "\n" back and the result always
                // ends with a newline.
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                return fixAscii(null);
            }
            page = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early returns, so the connection and reader are
            // released on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fixAscii(page);
    }

    /**
     * Null in gives null out. Order matters: every ";" is dropped first, so "&amp;" becomes "&amp"
     * and then "&". Literal escapes follow, e.g. "\x3cb\x3e" becomes "<b>". Last come the byte
     * pairs left by the ISO-8859-1 read.
     */
    static String fixAscii(String string) {
        if (string == null) {
            return null;
        }
        String res = string;

        // Each replacement works on the output of the one before. Dropping ";" removes every
        // semicolon in the page, not only those in entities. "\x26amp" must come before "\x26", or
        // "amp" would be left behind. ", ou" is deleted, and "images?qtbn" gets "=" inserted after
        // the q.
        res = res.replace(";", "")
                .replace("&amp", "&").replace("&#8211", "-").replace("&#8217", "'")
                .replace("\\x22", "\"").replace("\\x26amp", "&").replace("\\x26", "&").replace("\\x27", "'")
                .replace("\\x3c", "<").replace("\\x3d", "=").replace("\\x3e", ">")
                .replace("\\xa1", "¡").replace("\\xaa", "ª").replace("\\xb0", "°").replace("\\xb3", "³")
                .replace("\\xb4", "´").replace("\\xb7", "·").replace("\\xba", "°").replace("\\xbd", "½")
                .replace("\\xbf", "¿").replace("\\xc0", "À").replace("\\xc1", "Á").replace("\\xc2", "Â")
                .replace("\\xc3", "Ã").replace("\\xc4", "Ä").replace("\\xc5", "Å").replace("\\xc6", "Æ")
                .replace("\\xc7", "Ç").replace("\\xc8", "È").replace("\\xc9", "É").replace("\\xca", "Ê")
                .replace("\\xcb", "Ë").replace("\\xcc", "Ì").replace("\\xcd", "Í").replace("\\xce", "Î")
                .replace("\\xcf", "Ï").replace("\\xd3", "Ó").replace("\\xd6", "Ö").replace("\\xda", "Ú")
                .replace("\\xdc", "Ü").replace("\\xde", "Þ").replace("\\xdf", "ß").replace("\\xe0", "à")
                .replace("\\xe1", "á").replace("\\xe2", "â").replace("\\xe3", "ã").replace("\\xe4", "ä")
                .replace("\\xe5", "å").replace("\\xe6", "æ").replace("\\xe7", "ç").replace("\\xe8", "è")
                .replace("\\xe9", "é").replace("\\xea", "ê").replace("\\xeb", "ë").replace("\\xec", "ì")
                .replace("\\xed", "í").replace("\\xee", "î").replace("\\xef", "ï").replace("\\xf0", "ð")
                .replace("\\xf1", "ñ").replace("\\xf2", "ò").replace("\\xf3", "ó").replace("\\xf4", "ô")
                .replace("\\xf5", "õ").replace("\\xf6", "ö").replace("\\xf8", "ø").replace("\\xf9", "ù")
                .replace("\\xfa", "ú").replace("\\xfb", "û").replace("\\xfc", "ü").replace("\\xfd", "ý")
                .replace("\\u017e", "ž")
                .replace("\\u0026", "&").replace("\\u003d", "=")
                .replace("\\u0106", "Ć").replace("\\u0107", "ć").replace("\\u010c", "Č").replace("\\u010d", "č")
                .replace("\\u010f", "ď").replace("\\u0103", "ă").replace("\\u0105", "ą").replace("\\u0117", "ė")
                .replace("\\u0119", "ę").replace("\\u011b", "ě").replace("\\u0142", "ł").replace("\\u0144", "ń")
                .replace("\\u014c", "Ō").replace("\\u014d", "ō").replace("\\u0150", "Ő").replace("\\u0153", "œ")
                .replace("\\u0159", "ř").replace("\\u0160", "Š").replace("\\u0161", "š").replace("\\u016b", "ū")
                .replace("\\u016e", "Ů").replace("\\u016f", "ů").replace("\\u0219", "ș").replace("\\u0394", "Δ")
                .replace("\\u2013", "-").replace("\\u2014", "-").replace("\\u2019", "'").replace("\\u2026", "...")
                .replace(", ou", "").replace("images?qtbn", "images?q=tbn")
                .replace("â\u0080\u0093", "-").replace("â\u0080\u0094", "-").replace("â\u0080\u0099", "'")
                .replace("Ã\u0080", "À").replace("Ã\u0081", "Á").replace("Ã\u0082", "Â")
                .replace("Ã\u008D", "Í").replace("Ã\u0086", "Æ").replace("Ä\u0087", "ć").replace("Ã\u0093", "Ó")
                .replace("Ã\u009A", "Ú").replace("Ã\u00AD", "í")
                .replace("Ã\u00A3", "ã").replace("Ã\u00A1", "á").replace("Ã\u00A0", "à").replace("Ã\u00A2", "â")
                .replace("Ã\u00A5", "å").replace("Ã\u00A4", "ä").replace("Ã\u00A9", "é").replace("Ã\u00AA", "ê")
                .replace("Ã\u00AB", "ë").replace("Ã\u00A8", "è").replace("Ã\u0089", "É").replace("Ã-", "í").replace("Ã ", "Í")
                .replace("Ã\u00B5", "õ").replace("Ã\u00B3", "ó").replace("Ã\u00B4", "ô").replace("Ã\u00B6", "ö")
                .replace("Ã\u00BA", "ú").replace("Ã\u00BC", "ü").replace("Ã\u00A7", "ç").replace("Â\u00BA", "°")
                .replace("Ã\u00A6", "æ").replace("Å\u00A1", "š").replace("Ã\u00B1", "ñ")
        ;

        return res;
    }
}
