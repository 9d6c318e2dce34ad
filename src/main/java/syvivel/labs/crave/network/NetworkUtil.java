/*
 * Reports whether the device is online as one of two int codes, asking the system
 * ConnectivityManager for the active network on each call.
 */
package syvivel.labs.crave.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_CONNECTED = 1;

    /**
     * TYPE_NOT_CONNECTED when the device has no active connection, TYPE_CONNECTED otherwise.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected() ? TYPE_CONNECTED : TYPE_NOT_CONNECTED;
    }
}
