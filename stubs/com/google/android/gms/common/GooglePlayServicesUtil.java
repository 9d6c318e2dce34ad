// Stand-in for Google Play services' availability checks (Google Play services can't be had here):
// the stand-ins of its services are always present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Checks that Google Play services can be used. */
public class GooglePlayServicesUtil {

    /** The stand-in services are part of the app, so they are always available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No code other than SUCCESS comes from this stand-in, so no error can be fixed by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** Returns a dialog that names the error. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
