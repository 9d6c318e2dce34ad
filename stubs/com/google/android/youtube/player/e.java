// Stand-in for the YouTube Android Player API's support-library player fragment (it needs the
// YouTube app, which isn't here), under the shrunken name the app's code uses.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that shows a player. Its players keep the state of playback by the clock; they show
 * no video.
 */
public class e extends Fragment implements YouTubePlayer.Provider {

    /** Returns a new player fragment. */
    public static e a() {
        return new e();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    /** Makes a new player; an empty developer key is refused. */
    @Override
    public void a(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(e.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(e.this, new Player(), false);
                }
            }
        });
    }

    /** A player whose position advances with the clock while it plays. */
    private static class Player implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener listener;
        private PlayerStyle style = PlayerStyle.DEFAULT;
        private boolean fullscreen;
        private boolean released;
        private boolean playing;
        /** Position when playback last started, paused or sought. */
        private int position;
        /** Clock time when playback last started or sought. */
        private long startedAt;

        @Override
        public void a(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void a(final String videoId) {
            if (released) {
                return;
            }
            playing = false;
            position = 0;
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.a();
                        listener.onLoaded(videoId);
                    }
                    c();
                    if (listener != null) {
                        listener.c();
                    }
                }
            });
        }

        @Override
        public void a(int millis) {
            position = Math.max(0, millis);
            startedAt = SystemClock.uptimeMillis();
        }

        @Override
        public void a() {
            b();
            released = true;
            listener = null;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void b() {
            position = e();
            playing = false;
        }

        @Override
        public void c() {
            if (!released && !playing) {
                playing = true;
                startedAt = SystemClock.uptimeMillis();
            }
        }

        @Override
        public boolean d() {
            return playing;
        }

        @Override
        public int e() {
            return playing ? position + (int) (SystemClock.uptimeMillis() - startedAt) : position;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            if (!released) {
                this.listener = listener;
            }
        }
    }
}
