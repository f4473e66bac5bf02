// Stand-in for the Facebook SDK's list of where an access token came from.
package com.facebook;

public enum AccessTokenSource {
    WEB_VIEW,
    TEST_USER
}
