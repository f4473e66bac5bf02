// Stand-in for the Facebook SDK callback of a login (the Facebook sign-in service cannot be reached here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
