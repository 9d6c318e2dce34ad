package syvivel.labs.crave.util;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import syvivel.labs.crave.chat2.JoinMessage;

/**
 * Paces the incoming messages of a live chat: a busy room delivers them in bursts, and they are
 * handed on one at a time so the list stays readable. A message deleted while it still waits is
 * dropped; a recommended one moves to the front.
 */
public class ChatHelper {

    /** Delay in milliseconds between two messages handed on. */
    private static final long INTERVAL = 300;

    public interface MessageListener {
        void onMessageAdded(JoinMessage message);
    }

    private final MessageListener listener;
    private final LinkedList<JoinMessage> waiting = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scheduled;

    private final Runnable handOn = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (!waiting.isEmpty()) {
                listener.onMessageAdded(waiting.removeFirst());
                schedule();
            }
        }
    };

    public ChatHelper(MessageListener listener) {
        this.listener = listener;
    }

    public void addItem(JoinMessage message) {
        waiting.addLast(message);
        schedule();
    }

    public void markRecommended(String id) {
        JoinMessage message = find(id);
        if (message != null) {
            waiting.remove(message);
            waiting.addFirst(message);
        }
    }

    public void removeItem(String id) {
        waiting.remove(find(id));
    }

    private JoinMessage find(String id) {
        for (JoinMessage message : waiting) {
            if (message.getContentId().equals(id)) {
                return message;
            }
        }
        return null;
    }

    private void schedule() {
        if (!scheduled && !waiting.isEmpty()) {
            scheduled = true;
            handler.postDelayed(handOn, INTERVAL);
        }
    }
}
