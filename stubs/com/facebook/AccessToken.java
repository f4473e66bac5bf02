// Stand-in for the Facebook SDK access token (the Facebook sign-in service cannot be reached here):
// a token string with an expiration date, and one process-wide current token (null means logged out).
package com.facebook;

import java.util.Collection;
import java.util.Date;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final Date expirationTime;

    // Same shape as the SDK's constructor; only the token string and the expiration date are kept.
    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource accessTokenSource,
                       Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.expirationTime = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return expirationTime.before(new Date());
    }

    public String getToken() {
        return token;
    }
}
