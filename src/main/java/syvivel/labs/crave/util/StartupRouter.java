/*
 * Decides where the app goes at launch and where a push notification leads. initialize records the
 * stored user in logging and session state, starts loading ads and authenticates chat. The ad load
 * and the chat login each set a ready flag and call launchWhenReady, which acts once both flags
 * are set, and only once. It then either routes a notification found in the launching activity's
 * intent, or starts MainActivity and finishes the launching activity. routeNotification maps the
 * notification's category to a Navigator destination through helpers that skip the call when there
 * is no navigator or the id is empty.
 */
package syvivel.labs.crave.util;

import android.content.Intent;
import android.text.TextUtils;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.AppConfig;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.activities.MainActivity;
import syvivel.labs.crave.ads.AdsManager;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.entities.PushNotification;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.presenter.AnalyticsManager;

public class StartupRouter {
    private Navigator navigator;
    /**
     * These flags are set from the ad and chat callbacks and read in the synchronized
     * launchWhenReady, so the launch happens when whichever callback finishes last arrives.
     */
    private boolean adsReady;
    private boolean userReady;
    private boolean launched;

    /**
     * Each post-routing destination maps to one method, called by the router's helper of the same
     * name.
     */
    public interface Navigator {
        void openPost(String id);
        void openFeed();
        void openProfile(String uid);
        void openConversation(String convId);
    }

    /**
     * With this constructor there is no navigator: routeNotification still tracks the open, but
     * each helper skips its call.
     */
    public StartupRouter() {

    }

    public StartupRouter(Navigator navigator) {
        this.navigator = navigator;
    }

    public void initialize(final CraveBaseActivity activity) {
        CraveApplication.getUserManager();

        final AppConfig userCredentials = CraveApplication.getAppConfig();
        if(userCredentials != null) {
            Logger2.log("User token: <hidden>");
            Logger2.log("Username: " + userCredentials.getUsername());
            Logger2.setKey("user_username", userCredentials.getUsername());
            Logger2.setKey("user_fullname", userCredentials.getFullName());
            Logger2.setKey("user_token", "<hidden>");
            Logger2.setKey("isMember", userCredentials.isMember() ? "True" : "False");

            com.b.a.a_2.a(userCredentials.getUsername());
            com.b.a.a_2.b(userCredentials.getFullName());

            // Session state is updated only when a stored config exists; a missing config still
            // goes on to the ad load and chat login.
            UserSession.update(userCredentials);
        }

        // Ads start loading before chat authentication begins, and the two may complete in either
        // order.
        loadAds(activity);

        CraveApplication application = (CraveApplication) activity.getApplication();
        CraveApplication.getChatManager().authenticate(activity, new FirebaseChatManager.AuthCallback() {
            @Override
            public void onAuthenticated() {
                userReady = true;
                launchWhenReady(activity);
            }

            @Override
            public void onAuthFailed(Exception e) {
                // A failed chat login never sets userReady, so no launch happens; the dialog's
                // button finishes the activity instead.
                DialogUtils.showDialogFromResources(activity, R.string.error_title_oops, R.string.general_request_error,
                        R.string.error_ok, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                            @Override
                            public void onAny(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                super.onAny(dialog);
                                activity.finish();
                            }
                        });
            }
        });
    }

    private void loadAds(final CraveBaseActivity activity) {
        // With no app name in the server configuration, ads are skipped and counted as ready at
        // once.
        if (TextUtils.isEmpty(ServerConfiguration.getInstance().getAppName())) {
            adsReady = true;
            launchWhenReady(activity);
            return;
        }

        CraveApplication.getAdsManager().load(ServerConfiguration.getInstance().getAppName(), new AdsManager.LoadCallback() {
            @Override
            public void onLoaded() {
                adsReady = true;
                launchWhenReady(activity);
            }

            @Override
            public void onError(com.facebook.ads.AdError adError) {
                // An ad error still marks ads as ready, so a failed load never blocks the launch.
                adsReady = true;
                launchWhenReady(activity);
            }
        });
    }

    /**
     * Being synchronized and setting launched first makes this run its body once, even though both
     * callbacks call it.
     */
    private synchronized void launchWhenReady(CraveBaseActivity activity) {
        if(adsReady && userReady && !launched) {
            launched = true;
            Intent toNextActivity = new Intent(activity, MainActivity.class);

            PushNotification notification = null;

            // A parcelled notification under "notification", the key CraveGcmListenerService puts
            // on its tap intent, takes precedence. Otherwise any non-empty extras are handed to
            // PushNotificationParser as a raw push bundle.
            if(activity.getIntent() != null && activity.getIntent().getExtras() != null && activity.getIntent().hasExtra("notification")) {
                notification = activity.getIntent().getParcelableExtra("notification");
            } else if(activity.getIntent() != null && activity.getIntent().getExtras() != null && !activity.getIntent().getExtras().isEmpty()) {
                notification = PushNotificationParser.parse(activity.getIntent().getExtras());
            }

            if(notification != null) {
                // When routing, MainActivity is not started and the activity is not finished here;
                // the Navigator decides what opens.
                routeNotification(notification);
            } else {
                activity.startActivity(toNextActivity);
                activity.finish();
            }
        }
    }

    public void routeNotification(PushNotification notification) {
        String category = notification.getCategory();
        List<String> contentIds = notification.getContentIds();
        List<String> profiles = notification.getProfiles();

        String notificationId = notification.getNotificationId();

        // The open is tracked and flushed right away only when the notification carries an id.
        if(!TextUtils.isEmpty(notificationId)) {
            // track id
            AnalyticsManager.getInstance().trackEvent("open_push_notification", notificationId, null);
            AnalyticsManager.getInstance().flush();
        }

        if ("mixed_actions".equals(category)) {
            // Mixed actions open the feed, always
            openFeed();
        } else if ("follow".equals(category)) {
            // Exactly one profile opens that profile, and zero or several fall back to the feed.
            // For example, profiles [a] opens a, while [a, b] opens the feed.
            if (1 == profiles.size()) {
                openProfile(profiles.get(0));
            } else {
                openFeed();
            }
        } else if ("like".equals(category)) {
            if (1 == contentIds.size()) {
                openPost(contentIds.get(0));
            } else {
                openFeed();
            }
        } else if ("comment".equals(category)) {
            if (1 == contentIds.size()) {
                openPost(contentIds.get(0));
            } else {
                openFeed();
            }
        } else if ("push_live".equals(category)) {
            // push_live opens the first content id even when there are several, and does nothing
            // when there are none.
            if(!contentIds.isEmpty()) {
                openPost(contentIds.get(0));
            }
        } else if ("social_dist_failed".equals(category)) {
            if(!contentIds.isEmpty()) {
                String videoIds = contentIds.get(0);
                // In this branch, in content_ready and in the final else, the post opens only when
                // a payload is present.
                if (notification.getPayload() != null) {
                    openPost(videoIds);
                }
            }
        } else if ("content_ready".equals(category)) {
            if(!contentIds.isEmpty()) {
                String videoIds = contentIds.get(0);
                if (notification.getPayload() != null) {
                    openPost(videoIds);
                }
            }
        } else if ("purchase".equals(category)) {
            // purchase routes to the notification's uid rather than to its profiles list.
            if (!TextUtils.isEmpty(notification.getUid())) {
                openProfile(notification.getUid());
            }
        } else if ("direct_message".equals(category) || "follow_request".equals(category)) {
            // optString returns an empty string for a missing convid, which openConversation then
            // ignores.
            openConversation(notification.getPayload().optString("convid"));
        } else {
            if (!contentIds.isEmpty()){
                String cId = contentIds.get(0);
                if (notification.getPayload() != null) {
                    openPost(cId);
                }
            }
        }
    }


    /**
     * Each of the four helpers skips its call when navigator is null; openPost, openProfile and
     * openConversation also skip empty ids.
     */
    private void openPost(String id){
        if ((navigator != null) && !TextUtils.isEmpty(id)) { navigator.openPost(id); }
    }

    private void openProfile(String uid) {
        if (navigator != null && !TextUtils.isEmpty(uid)) {
            navigator.openProfile(uid);
        }
    }
    private void openFeed() {
        if (navigator != null) { navigator.openFeed(); }
    }

    private void openConversation(String conversationId) {
        if (navigator != null && !TextUtils.isEmpty(conversationId)) {
            navigator.openConversation(conversationId);
        }
    }
}
