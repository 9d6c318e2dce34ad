/*
 * Routes an incoming push notification to the matching screen. onCreate reads the parcelable
 * "notification" extra and hands it to a StartupRouter, passing this activity as its Navigator.
 * Each open method checks the static CraveApplication.isInitialized flag. If the app is ready, it
 * opens the target directly. If not, it goes to the splash screen and forwards the same
 * notification there.
 */
package syvivel.labs.crave.activities;

import android.content.Intent;
import android.os.Bundle;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.entities.PushNotification;
import syvivel.labs.crave.util.StartupRouter;

public class LandingActivity extends CraveBaseActivity implements StartupRouter.Navigator {

    private PushNotification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final StartupRouter router = new StartupRouter(this);

        // With no intent, no extras, or empty extras there is nothing to route, so the activity
        // just closes.
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {
            finish();
        } else {
            // Kept in a field so goToSplash can forward the same notification later.
            notification = getIntent().getExtras().getParcelable("notification");
            if (notification != null) {
                router.routeNotification(notification);
            } else {
                finish();
            }
        }
    }

    @Override
    public void openProfile(String userId) {
        if (isReady()) {
            final Intent intent = UserProfileActivity.createIntent(this, userId);
            // Finishing before starting the target removes this pass-through screen from the back
            // stack, so Back does not return to it.
            finish();
            startActivity(intent);
        } else {
            goToSplash();
        }
    }

    @Override
    public void openPost(String id) {
        // A post is not opened here; the notification goes to the splash screen instead.
        goToSplash();
    }

    @Override
    public void openConversation(String conversationId) {
        if (isReady()) {
            final Intent intent = ConversationActivity.createIntent(this, conversationId, null, false);
            finish();
            startActivity(intent);
        } else {
            goToSplash();
        }
    }

    @Override
    public void openFeed() {
        if (isReady()) {
            // Opens the signed-in user's own screen, using the username from the application
            // session.
            final Intent intent = UserActivity.createIntent(this, CraveApplication.getSession().getUsername());
            finish();
            startActivity(intent);
        } else {
            goToSplash();
        }
    }

    // Falls back to the splash screen, forwarding the notification
    private void goToSplash(){
        final Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("notification", notification);
        finish();
        startActivity(intent);
    }

    /**
     * Reads a static application flag. While it is false, every destination goes through
     * SplashActivity.
     */
    private boolean isReady() {
        return CraveApplication.isInitialized;
    }
}
