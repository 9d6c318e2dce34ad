// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in can't be had here).
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Signs in with Facebook. There is no Facebook app or account here, so a sign-in is reported as
 * cancelled; deliver() reports any other outcome to the registered callback.
 */
public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The latest registered callback receives every outcome.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        deliver(null);
    }

    /**
     * Reports a sign-in outcome: a null result is a cancelled sign-in.
     */
    public void deliver(LoginResult result) {
        if (callback == null) {
            return;
        }
        if (result == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(result);
        }
    }
}
