// Stand-in for the Facebook SDK's FacebookCallback (Facebook sign-in can't be had here).
package com.facebook;

/**
 * Outcome of a Facebook operation: exactly one of these is called.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
