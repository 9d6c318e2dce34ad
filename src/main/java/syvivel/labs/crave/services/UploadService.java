/*
 * Base service that shows uploads as system notifications. onStart gives each started upload a
 * fresh notification id and builds the manager, builder, UploadPresenter and Handler; the
 * CountCallback methods then map upload events to notifications: onStart shows the uploading
 * state, onProgress schedules progress updates, and onComplete or onError replace the progress
 * notification with a result at notificationId + 1. The finished flag and clearing the Handler
 * queue keep late progress updates from overwriting the result.
 */
package syvivel.labs.crave.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.activities.mediaactivities.MediaActivity;
import syvivel.labs.crave.callbacks2.CountCallback;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.presenter.UploadPresenter;

public class UploadService extends IntentService implements CountCallback {

    /**
     * The last id handed out, shared by every instance. Each upload keeps its own notificationId
     * for progress and notificationId + 1 for the final result.
     */
    private static int lastNotificationId;
    protected int notificationId;
    protected NotificationManager notificationManager;
    protected NotificationCompat.Builder notificationBuilder;
    protected UploadPresenter uploader;
    protected Handler handler;

    /**
     * Last progress value scheduled; a repeated value posts nothing.
     */
    protected int lastProgress;
    /**
     * Set once a result notification is shown; pending progress runnables check it and then do
     * nothing.
     */
    protected boolean finished = false;

    public UploadService() {
        super("uploadService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Steps of 10 keep one upload's id and id + 1 apart from the next upload's: the first
        // start uses 10 and 11, the next 20 and 21.
        lastNotificationId += 10;
        notificationId = lastNotificationId;
        // The callbacks below use these fields, so this must run before an upload reports
        // anything.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        uploader = new UploadPresenter(this, this);
        handler = new Handler();
        finished = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    protected void showUploadingNotification() {
        notificationBuilder
                .setSmallIcon(R.drawable.upload_animation)
                .setContentTitle(getResources().getString(R.string.notification_upload_uploading));
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    protected void showCompletedNotification(StreamEntity entity) {
        // A null entity does nothing, leaving the progress notification in place.
        if (entity!= null) {
            finished = true;
            String title;
            String subtitle;
            if (entity.isFile()) {
                title = getResources().getString(R.string.notification_upload_file_completed);
                subtitle = getResources().getString(R.string.notification_upload_completed_notify);
            } else {
                title = getResources().getString(R.string.notification_upload_completed);
                subtitle = getResources().getString(R.string.notification_upload_completed_view);
            }

            // Request code notificationId + 1 keeps this PendingIntent apart from other uploads';
            // FLAG_UPDATE_CURRENT replaces the extras of a matching one.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    notificationId + 1,
                    MediaActivity.newIntent(this, entity.getId()),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // A fresh builder, so no progress bar carries over from the uploading notification.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder
                    .setSmallIcon(R.drawable.notification_uploaded_v_icon)
                    .setColor(getResources().getColor(R.color.master))
                    .setContentTitle(title)
                    .setContentText(subtitle);

            // Only non-file entities open MediaActivity on tap.
            if (!entity.isFile()) {
                notificationBuilder.setContentIntent(pendingIntent);
            }

            // Pending progress updates are dropped and the progress notification cancelled before
            // the result is posted under its own id.
            handler.removeCallbacksAndMessages(null);
            notificationManager.cancel(notificationId);
            notificationManager.notify(notificationId + 1, notificationBuilder.build());
        }
    }

    protected void updateProgress(int progress) {
        if (progress != lastProgress) {
            lastProgress = progress;
            // Each change is posted 1500 ms later, so the notification trails actual progress;
            // progress is shown against a maximum of 100.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        notificationBuilder.setProgress(100, progress, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                }
            }, 1500);
        }
    }

    private void showFailedNotification() {
        // Reuses the progress builder, so setProgress(0, 0, false) is needed to hide its bar.
        notificationBuilder
                .setSmallIcon(R.drawable.notification_star_icon)
                .setColor(getResources().getColor(R.color.master))
                .setProgress(0, 0, false)
                .setContentTitle(getResources().getString(R.string.notification_upload_failed));
        finished = true;
        handler.removeCallbacksAndMessages(null);
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId + 1, notificationBuilder.build());
    }

    @Override
    public void onStart() {
        showUploadingNotification();
    }

    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
    }

    @Override
    public void onComplete(StreamEntity entity) {
        showCompletedNotification(entity);
    }

    @Override
    public void onError(Exception e) {
        showFailedNotification();
    }
}
