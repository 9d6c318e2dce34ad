/*
 * Reports an IjkMediaPlayer's playback position to a listener about once a second, delivered on
 * the main thread. Once start() is called, run loops on this thread: it posts a Runnable to a
 * main-looper Handler that reads the current position only while the player is playing, then
 * sleeps 1000 ms. pause sets a flag that makes the loop block on pauseLock. shutdown stops the
 * loop, drops the player reference and wakes a blocked wait.
 */
package syvivel.labs.crave.util;

import android.os.Handler;
import android.os.Looper;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlaybackTicker extends Thread {

    public interface PositionListener
    {
        void onPosition(long position);
    }

    // keeps a reference to the ijkplayer
    private IjkMediaPlayer player;

    private boolean running;
    private boolean paused;

    private Handler handler;

    private final Object pauseLock = new Object();

    private PositionListener listener;

    public PlaybackTicker(IjkMediaPlayer player, PositionListener listener)
    {
        this.player = player;
        running = true;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        super.run();
        while (running)
        {
            if(paused == true)  {
                waitWhilePaused();
            }

            if(player == null) continue;

            if(this.listener != null) {

                // process messages in main thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on the main thread because shutdown may clear player between
                        // posting the Runnable and running it.
                        if(player != null && player.isPlaying())
                            listener.onPosition(player.getCurrentPosition());
                    }
                });
            }

            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt during the sleep ends the loop and so the thread.
                break;
            }
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            try {
                // shutdown wakes this wait, and a wait that would begin after shutdown is skipped.
                while (paused && running) {
                    pauseLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause()
    {
        paused = true;
    }

    public void shutdown()
    {
        pause();

        running = false;
        this.player = null;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }
}
