// Stand-in for the YouTube Android Player API (it needs the YouTube app, which isn't here): a
// player that keeps the state of playback without showing video. Members keep the shrunken names
// the app's code calls.
package com.google.android.youtube.player;

/** A player of YouTube videos. Callbacks come on the main thread. */
public interface YouTubePlayer {

    /** Sets whether the player fills the screen. */
    void a(boolean fullscreen);

    /** Loads a video by id and plays it from the start. */
    void a(String videoId);

    /** Moves to the given millisecond of the video. */
    void a(int millis);

    /** Releases the player; it does nothing afterwards. */
    void a();

    /** Pauses. */
    void b();

    /** Plays. */
    void c();

    /** Returns whether the video is playing. */
    boolean d();

    /** Returns the position in milliseconds. */
    int e();

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** Something that can make a player. */
    interface Provider {
        /** Makes a player with the given developer key and hands it to the listener. */
        void a(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** Hears of a video's life, in this order: loading, loaded, ad, started, ended. */
    interface PlayerStateChangeListener {
        /** The video is loading. */
        void a();

        void onLoaded(String videoId);

        /** An ad started. */
        void b();

        /** The video started. */
        void c();

        /** The video ended. */
        void d();

        void onError(ErrorReason reason);
    }

    enum PlayerStyle {
        DEFAULT, CHROMELESS
    }

    /** Why a video failed; the stand-in plays nothing remote, so it never fails. */
    enum ErrorReason {
    }
}
