// Stand-in for the Facebook SDK login button (the Facebook sign-in service cannot be reached here):
// a tap when logged out logs in as the first account of /facebook.json at once; a tap when logged
// in logs out.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccounts;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class LoginButton extends Button {
    private static final String LOG_IN_TEXT = "Log in with Facebook";
    private static final String LOG_OUT_TEXT = "Log out";
    private static final String APPLICATION_ID = "0";
    private static final long VALIDITY_MILLIS = 60L * 24 * 60 * 60 * 1000;  // 60 days

    private List<String> readPermissions = Collections.emptyList();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    /**
     * The CallbackManager is ignored in this stub; in the Facebook SDK, the result reaches the
     * callback only after the activity passes it to CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshText();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTap();
            }
        });
        refreshText();
    }

    private void onTap() {
        if (isLoggedIn()) {
            AccessToken.setCurrentAccessToken(null);
            refreshText();
            return;
        }
        // This stub logs in at once, with no login screen. The Facebook SDK opens its login flow
        // instead and may report a cancel or an error.
        String id = FacebookAccounts.firstId();
        Date now = new Date();
        Date expires = new Date(now.getTime() + VALIDITY_MILLIS);
        AccessToken token = new AccessToken(FacebookAccounts.tokenFor(id), APPLICATION_ID, id, readPermissions,
                new ArrayList<String>(), AccessTokenSource.WEB_VIEW, expires, now, expires);
        AccessToken.setCurrentAccessToken(token);
        refreshText();
        if (callback != null) {
            callback.onSuccess(new LoginResult(token, new HashSet<>(readPermissions), new HashSet<String>()));
        }
    }

    private static boolean isLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    private void refreshText() {
        setText(isLoggedIn() ? LOG_OUT_TEXT : LOG_IN_TEXT);
    }
}
