// Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in can't be had here).
package com.facebook;

import android.content.Intent;

/**
 * Hands activity results to Facebook's callbacks. No Facebook activity is ever started here, so
 * LoginManager reports sign-ins itself and no activity result is Facebook's.
 */
public class CallbackManager {

    private CallbackManager() {
    }

    /**
     * @return false: the result is not one of Facebook's
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
