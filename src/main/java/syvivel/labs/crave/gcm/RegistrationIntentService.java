/*
 * Fetches a GCM registration token on the IntentService worker thread and hands it to listeners in
 * the same process. onHandleIntent asks InstanceID for a token scoped to the configured sender id.
 * broadcastToken then sends it through LocalBroadcastManager under the action
 * "registrationComplete", with the token in the "token" extra. Any exception is logged, and in
 * that case no broadcast is sent.
 */
package syvivel.labs.crave.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.jaygame.jaygame.R;

import syvivel.labs.crave.util.Logger2;

public class RegistrationIntentService  extends IntentService {

      public RegistrationIntentService() {
          super("RegistrationIntentService");
      }

      @Override
      protected void onHandleIntent(Intent intent) {

          try {
              InstanceID instanceID = InstanceID.getInstance(this);
              // getToken blocks on network I/O, which is why this runs in onHandleIntent off the
              // main thread.
              String token = instanceID.getToken(getString(R.string.gcm_sender_id),
                      "GCM", null);

              Logger2.log("GCM Registration Token received");

              // Broadcast token to all listeners
              broadcastToken(token);

          } catch (Exception e) {
              Logger2.logException(e);
          }
      }

      private void broadcastToken(String token) {
          Intent registrationComplete = new Intent("registrationComplete");
          registrationComplete.putExtra("token", token);
          LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
      }

}
