package syvivel.labs.crave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.jaygame.jaygame.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import syvivel.labs.crave.activities.SplashActivity;
import syvivel.labs.crave.ads.AdsManager;
import syvivel.labs.crave.billing.IapProduct;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.NetworkChangeReceiver;
import syvivel.labs.crave.presenter.AnalyticsManager;
import syvivel.labs.crave.util.AdManager;
import syvivel.labs.crave.util.BlockManager;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.FollowManager;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.util.UserSession;

/**
 * The application, and the place the screens ask for the app-wide state: the context, the
 * preferences, the signed-in session and user, the shared managers, and the flags that follow
 * from the user's record and the server configuration.
 *
 * The session (an AppConfig) and the current user (a User) are two views of one record, the
 * user's own, with the session token in it. It is kept in the preferences under "prefs:session",
 * so the session survives a restart; logging out removes it.
 */
public class CraveApplication extends Application {

    private static final String PREF_SESSION = "prefs:session";
    private static final String PREF_CONFIG = "prefs:config";

    /**
     * Set once the splash screen has started the app in this process.
     */
    public static boolean isInitialized;

    private static CraveApplication instance;
    private static Context context;
    private static AppConfig session;
    private static User currentUser;

    private static FirebaseChatManager chatManager;
    private static AdsManager adsManager;
    private static AdManager adManager;
    private static final FeatureFlags featureFlags = new FeatureFlags();
    private static final ContentState contentState = new ContentState();
    private static final ProfileName profileName = new ProfileName();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // Android delivers CONNECTIVITY_CHANGE only to receivers registered at run time.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        String saved = getPreferences().getString(PREF_SESSION, null);
        if (saved != null) {
            try {
                session = new AppConfig(new JSONObject(saved));
                currentUser = session.getProfileBadge();
            } catch (JSONException e) {
                Logger2.logError(e);
            }
        }
    }

    public static CraveApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPrefs() {
        return getPreferences();
    }

    /**
     * Sent as X-APP-ID: the app's package name.
     */
    public static String getAppId() {
        return context.getPackageName();
    }

    /**
     * Sent as X-CLIENT-VERSION.
     */
    public static String getClientVersion() {
        return context.getString(R.string.server_version);
    }

    /**
     * The media server that live broadcasts go to, from the server configuration.
     */
    public static String getServerUrl() {
        return ServerConfiguration.getInstance().getMediaUrl();
    }

    // ---- session and current user ----

    /**
     * Null while nobody is signed in.
     */
    public static AppConfig getSession() {
        return session;
    }

    public static AppConfig getAppConfig() {
        return session;
    }

    public static AppConfig getConfig() {
        return session;
    }

    public static AppConfig getCurrentProfile() {
        return session;
    }

    public static void setSession(AppConfig config) {
        saveConfig(config);
    }

    /**
     * Makes the config the session and saves it, e.g. after the profile was edited.
     */
    public static void saveConfig(AppConfig config) {
        session = config;
        currentUser = config.getProfileBadge();
        getPreferences().edit().putString(PREF_SESSION, config.toJson().toString()).commit();
    }

    /**
     * Null while nobody is signed in; a guest after the server refused the session.
     */
    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * Makes the user the current user and saves it. A user read from a profile without the token
     * keeps the session's token; a user without a record (a guest) ends the session.
     */
    public static void saveUser(User user) {
        JSONObject record = user.toJson();
        if (record == null) {
            clearSession();
            currentUser = user;
            return;
        }
        try {
            if (!record.has("token") && session != null) {
                record.put("token", session.getToken());
            }
            saveConfig(new AppConfig(new JSONObject().put("user", record)));
        } catch (JSONException e) {
            Logger2.logError(e);
        }
    }

    /**
     * Signs in with the user of a login reply.
     *
     * @return false when the user carries no token, and nothing changes then
     */
    public static boolean updateUser(User user) {
        if (user == null || user.getToken() == null) {
            return false;
        }
        saveUser(user);
        return true;
    }

    /**
     * Signs in with a session token alone; the rest of the user comes with the next
     * configuration.
     *
     * @return false for an empty token, and nothing changes then
     */
    public static boolean login(String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        try {
            saveConfig(new AppConfig(new JSONObject().put("user", new JSONObject().put("token", token))));
            return true;
        } catch (JSONException e) {
            Logger2.logError(e);
            return false;
        }
    }

    /**
     * A user that is not signed in.
     */
    public static User createGuestUser() {
        return new User(null, null, false);
    }

    public void setUser(User user) {
        saveUser(user);
    }

    public static boolean isCurrentUser(String userId) {
        return currentUser != null && currentUser.getId() != null && currentUser.getId().equals(userId);
    }

    public static boolean isCurrentUser(User user) {
        return user != null && isCurrentUser(user.getId());
    }

    public String getUsername() {
        return currentUser != null ? currentUser.getUsername() : null;
    }

    public String getProfileImageUrl() {
        return currentUser != null ? currentUser.getImageUrl() : null;
    }

    /**
     * The signed-in user's record as JSON text, handed to the upload services.
     */
    public String getUserData() {
        return session != null ? session.toJson().toString() : null;
    }

    public static UserSession getUserSession() {
        return UserSession.getInstance();
    }

    public static UserSession getUserManager() {
        return UserSession.getInstance();
    }

    public static UserSession getAccountManager() {
        return UserSession.getInstance();
    }

    /**
     * Ends the session and opens the splash screen in a new task, which leads to the sign-in
     * screen.
     */
    public static void onLoggedOut(Activity activity) {
        clearSession();
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The server refused the session: the user has to sign in again.
     */
    public static void reinitialize(Activity activity) {
        onLoggedOut(activity);
    }

    /**
     * Forgets what signing in and the lists loaded for the user set.
     */
    private static void clearSession() {
        session = null;
        currentUser = null;
        getPreferences().edit().remove(PREF_SESSION).commit();
        UserSession.clear();
        BlockManager.getInstance().clear();
        FollowManager.getInstance().clear();
        EntityStore.getSavedItems().clear();
    }

    // ---- shared managers ----

    public static synchronized FirebaseChatManager getChatManager() {
        if (chatManager == null) {
            chatManager = new FirebaseChatManager();
        }
        return chatManager;
    }

    public static synchronized AdsManager getAdsManager() {
        if (adsManager == null) {
            adsManager = new AdsManager(context);
        }
        return adsManager;
    }

    public static synchronized AdManager getAdManager() {
        if (adManager == null) {
            adManager = new AdManager();
        }
        return adManager;
    }

    public static FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public static ContentState getContentState() {
        return contentState;
    }

    public void trackScreen(String screenName) {
        AnalyticsManager.getInstance().trackEvent("open_screen", screenName, null);
    }

    /**
     * A purchase changes which posts the user may see, so the feeds are loaded again.
     */
    public void onPurchaseCompleted() {
        contentState.refreshRequired = true;
    }

    // ---- flags ----

    public static boolean isLoggedIn() {
        return session != null;
    }

    /**
     * Premium options are offered when the server configuration lists products to buy.
     */
    public static boolean isPremiumEnabled() {
        HashMap<String, IapProduct> products = ServerConfiguration.getInstance().getIntegrations();
        return products != null && !products.isEmpty();
    }

    public static boolean isSubscriptionsEnabled() {
        return isPremiumEnabled();
    }

    /**
     * Collaborations for fans and premium live broadcasts are paid, so they need premium on.
     */
    public static boolean g() {
        return isPremiumEnabled();
    }

    public static boolean isPremiumUser() {
        return currentUser != null && currentUser.isPremium();
    }

    public static boolean isArtistAccount() {
        return currentUser != null && currentUser.isArtist();
    }

    /**
     * Creators get the artist upload menu, with going live.
     */
    public static boolean e() {
        return isArtistAccount();
    }

    public static boolean isAdmin() {
        return session != null && session.isAdmin();
    }

    public static boolean isModerator() {
        return session != null && session.isModerator();
    }

    /**
     * Admins and moderators see blocked users' chat messages and may delete their posts.
     */
    public static boolean isAdminMode() {
        return isAdmin() || isModerator();
    }

    public static boolean isBlockMode() {
        return isAdminMode();
    }

    public static boolean isDistributor() {
        return session != null && session.isSettingsEnabled();
    }

    public static boolean isPrivilegedUser() {
        return isAdmin() || isArtistAccount();
    }

    public static boolean canSendNotifications() {
        return isPrivilegedUser();
    }

    /**
     * A member (the server's record of a bought membership) creates without buying again.
     */
    public static boolean isUnlocked() {
        return session != null && session.isMember();
    }

    public static boolean isViewCountEnabled() {
        return hasFeature("view_count");
    }

    public static boolean useVideoThumbnail() {
        return hasFeature("video_thumbnail");
    }

    public boolean isDirectMessagesEnabled() {
        return hasFeature("direct_messages");
    }

    /**
     * The signed-in user's name, as the chat compares it with a post's profile.
     */
    public static ProfileName getProfileName() {
        return profileName;
    }

    /**
     * Reads a flag of the "features" object of the saved server configuration; false when there
     * is none.
     */
    private static boolean hasFeature(String name) {
        try {
            return new JSONObject(getPreferences().getString(PREF_CONFIG, "")).getJSONObject("features").optBoolean(name);
        } catch (JSONException e) {
            return false;
        }
    }

    public static class FeatureFlags {

        public boolean hasNativeAds() {
            return hasFeature("native_ads");
        }
    }

    public static class ContentState {

        private volatile boolean refreshRequired;

        /**
         * True once after each change that needs the feeds loaded again.
         */
        public boolean isRefreshRequired() {
            boolean required = refreshRequired;
            refreshRequired = false;
            return required;
        }
    }

    public static class ProfileName {

        public String getUsername() {
            return session != null ? session.getUsername() : null;
        }
    }
}
