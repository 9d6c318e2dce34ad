// Stand-in for the YouTube Android Player API (it needs the YouTube app, which isn't here): a
// player that keeps the state of playback without showing video.
package com.google.android.youtube.player;

/** The outcome of making a player. */
public enum YouTubeInitializationResult {
    SUCCESS, DEVELOPER_KEY_INVALID
}
