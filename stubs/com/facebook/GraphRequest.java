// Stand-in for the Facebook Graph API (not reachable here): answers "/me" and "/<id>/friends" from
// the accounts in /facebook.json, on the main thread. An unknown token or id gets a response with
// no JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    // Parameters and method are accepted but not used: every answer holds all its fields.
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Does nothing in this stub, unlike the Facebook SDK, where the parameters choose what the
     * request asks for.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        JSONObject me = accessToken == null ? null : FacebookAccounts.byToken(accessToken.getToken());
        // An unknown token gives a null object and no error, where the SDK's response would carry
        // an error; this stub's GraphResponse has no way to hold one.
        if (me == null) return null;
        try {
            if (graphPath.equals("/me")) {
                JSONObject data = new JSONObject().put("url", me.getString("picture"));
                return new JSONObject()
                        .put("id", me.getString("id"))
                        .put("name", me.getString("name"))
                        .put("picture", new JSONObject().put("data", data));
            }
            String[] parts = graphPath.split("/");  // "", "<id>", "friends"
            if (parts.length == 3 && parts[2].equals("friends")) {
                JSONObject account = FacebookAccounts.byId(parts[1]);
                if (account == null) return null;
                JSONArray friendIds = account.getJSONArray("friends");
                JSONArray data = new JSONArray();
                for (int i = 0; i < friendIds.length(); i++) {
                    JSONObject friend = FacebookAccounts.byId(friendIds.getString(i));
                    if (friend != null) {
                        data.put(new JSONObject().put("id", friend.getString("id")).put("name", friend.getString("name")));
                    }
                }
                return new JSONObject().put("data", data);
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
