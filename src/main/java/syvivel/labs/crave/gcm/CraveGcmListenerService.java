/*
 * Turns incoming GCM push messages into system notifications. onMessageReceived parses the message
 * bundle with PushNotificationParser, and showNotification builds a high-priority notification
 * whose tap opens LandingActivity with the parsed notification as the "notification" extra. Only
 * the four categories accepted by isSpecialType are posted. A direct message is also dropped when
 * its conversation is the one ConversationActivity reports as open. getSoundUri picks the sound
 * from the notification's source id, and the static notificationId counter supplies each posted
 * notification's id and request code.
 */
package syvivel.labs.crave.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import io.kickflip.sdk.R;

import org.json.JSONException;

import syvivel.labs.crave.activities.ConversationActivity;
import syvivel.labs.crave.activities.LandingActivity;
import syvivel.labs.crave.entities.PushNotification;
import syvivel.labs.crave.util.PushNotificationParser;

public class CraveGcmListenerService extends GcmListenerService {

    /**
     * Static counter so each posted notification gets a new id instead of replacing the last one,
     * and its own PendingIntent (the id is its request code). It restarts at 1 with the process.
     */
    private static int notificationId = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // When the parser returns null nothing is shown; otherwise the app name becomes the title
        // of the notification.
        PushNotification notification = PushNotificationParser.parse(data);
        if(notification != null)
            showNotification(getString(R.string.app_name), notification);
    }

    /**
     * This will show a push notification on the device.
     *
     * @param caption
     * @param notification
     */
    private void showNotification(String caption, PushNotification notification) {
        // FLAG_ACTIVITY_CLEAR_TOP reuses a running LandingActivity and closes activities above it
        // instead of stacking a new one. The parsed notification rides along so the activity can
        // read it back under the key "notification".
        Intent intent = new Intent(this, LandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", notification);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                com.jaygame.jaygame.R.drawable.app_icon);

        // The subject serves both as the collapsed text and as the BigTextStyle expanded text, so
        // a long subject can be read in full. Auto-cancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(com.jaygame.jaygame.R.drawable.notification_star_icon).setContentTitle(caption)
                .setLargeIcon(icon).setContentText(notification.getSubject())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getSubject()))
                .setAutoCancel(true).setSound(getSoundUri(notification.getSourceId()))
                .setPriority(Notification.PRIORITY_HIGH);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Categories rejected by isSpecialType fall through here, and no notification is posted
        // for them at all.
        if(isSpecialType(notification)){
            switch (notification.getCategory()) {
                case "direct_message":
                    try {
                        //to check if conversation is already open
                        String chatId = notification.getPayload().getString("convid");
                        // Skipped when this conversation matches the id returned by
                        // ConversationActivity.getConversationId(). A missing "convid" throws
                        // JSONException, and nothing is shown.
                        String currentChatId = ConversationActivity.getConversationId();
                        if (!chatId.equals(currentChatId)) {
                            // A distinct request code per notification keeps each PendingIntent
                            // separate, so an older notification still opens with its own extras.
                            mNotificationManager.notify(notificationId, mBuilder.setContentIntent(PendingIntent.getActivity(
                                    this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build());
                            // Incremented only after a post, so messages that are skipped do not
                            // use up an id.
                            notificationId++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    mNotificationManager.notify(notificationId, mBuilder.setContentIntent(PendingIntent.getActivity(
                            this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build());
                    notificationId++;
                    break;
            }
        }
    }

    /**
     * Returns true for exactly social_dist_failed, content_ready, purchase and direct_message. The
     * comparison is case-sensitive, and a null category throws from the equals call.
     */
    private boolean isSpecialType(PushNotification notification) {
        if(notification.getCategory().equals("social_dist_failed")
                || notification.getCategory().equals("content_ready")
                || notification.getCategory().equals("purchase")
                || notification.getCategory().equals("direct_message")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty source gives the default notification sound. The two known names map to
     * android.resource URIs in this package, addressed by numeric resource id, and any other value
     * falls back to the default sound.
     */
    private Uri getSoundUri(String sourcePath){
        Uri soundUri = null;
        if(TextUtils.isEmpty(sourcePath)){
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            return  soundUri;
        }
        switch (sourcePath){
            case "notification1.mp3":
                soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131165186");
                break;
            case "magic":
                soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131165185");
                break;
            default:
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
        }
        return soundUri;
    }
}
