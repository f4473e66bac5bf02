// Stand-in helper for the Facebook sign-in service (not reachable here): the accounts of
// /facebook.json (id, name, picture url, friend ids) and the fixed token of each account.
package com.facebook;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookAccounts {
    private static final String TOKEN_PREFIX = "fb-token-";

    private FacebookAccounts() {
    }

    /** The token of an account: always the same string for the same id. */
    public static String tokenFor(String id) {
        return TOKEN_PREFIX + id;
    }

    public static String firstId() {
        try {
            return load().getJSONObject(0).getString("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account with this id, or null. */
    static JSONObject byId(String id) {
        try {
            JSONArray accounts = load();
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (account.getString("id").equals(id)) return account;
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account this token belongs to, or null. */
    static JSONObject byToken(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) return null;
        return byId(token.substring(TOKEN_PREFIX.length()));
    }

    private static JSONArray load() throws JSONException {
        InputStream in = FacebookAccounts.class.getResourceAsStream("/facebook.json");
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return new JSONArray(text);
    }
}
