package syvivel.labs.crave.util;

import android.content.Context;
import android.media.AudioManager;

import syvivel.labs.crave.AppConfig;
import syvivel.labs.crave.CraveApplication;

/**
 * What the chat screens need of the signed-in user: the user id, the moderator flag and the
 * access token, taken from the session when the app starts with one.
 */
public class UserSession {

    private static UserSession instance;

    private String userId;
    private String accessToken;
    private boolean moderator;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public static void update(AppConfig config) {
        UserSession session = getInstance();
        session.userId = config.getUserId();
        session.accessToken = config.getToken();
        session.moderator = config.isModerator();
    }

    /**
     * Forgets the signed-in user, e.g. on logout.
     */
    public static void clear() {
        instance = null;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isModerator() {
        return moderator;
    }

    /**
     * True while the device's ringer is silent or on vibrate.
     */
    public boolean isSoundMuted() {
        AudioManager audioManager = (AudioManager) CraveApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
