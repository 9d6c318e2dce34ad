/*
 * Starts the purchase activity with the given result code and callback intent, and does nothing
 * when the context is null or the code is not positive.
 */
package syvivel.labs.crave.billing;

import android.content.Context;
import android.content.Intent;

import syvivel.labs.crave.activities.IAPActivity;

public class IapLauncher {

    public static void launch(Context context, int resultCallBack, Intent callbackIntent) {
        if(context != null && resultCallBack > 0) {
            Intent i = IAPActivity.newIntentWithLaunch(context, resultCallBack, callbackIntent);
            context.startActivity(i);
        }
    }

}
