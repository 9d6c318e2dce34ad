/*
 * Shows a long "No network connection." toast whenever a broadcast arrives while NetworkUtil
 * reports status 0; any other status shows nothing.
 */
package syvivel.labs.crave.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 means there is no active connection
        if (NetworkUtil.getConnectivityStatus(context) == 0)
        {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_LONG).show();
        }
    }
}
