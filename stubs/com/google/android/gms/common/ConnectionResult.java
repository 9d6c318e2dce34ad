// Stand-in for Google Play services' ConnectionResult (Google Play services can't be had here).
package com.google.android.gms.common;

/** Result codes of Google Play services checks. */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
