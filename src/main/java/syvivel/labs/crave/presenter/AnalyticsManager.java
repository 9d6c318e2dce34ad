/*
 * Collects analytics events as JSON objects in one shared static buffer and uploads them in
 * batches. Both track methods build an entry from an action_type key, an optional content_ident
 * key and any extra pairs, then append it and send the batch once it reaches bulkSize entries. The
 * typed helpers only assemble extras and call trackEvent. flush sends whatever is buffered.
 * Sending hands the current array to an AnalyticsRequest and swaps in a fresh one first, so events
 * added afterwards start the next batch.
 */
package syvivel.labs.crave.presenter;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.TrackableItem;
import syvivel.labs.crave.network.request.AnalyticsRequest;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.Logger2;

public class AnalyticsManager extends BasePresenter {
    /**
     * Created lazily by getInstance on first use.
     */
    private static AnalyticsManager instance;
    /**
     * Static buffer shared by all callers; assigned in the constructor and replaced with an empty
     * array by sendBulk after each send.
     */
    private static JSONArray pendingEvents;

    /**
     * Batch threshold: the 20th buffered event triggers a send, so between calls the buffer holds
     * at most 19 entries.
     */
    final private int bulkSize = 20;

    final private String actionTypeKey = "action_type";
    final private String contentIdentKey = "content_ident";

    private AnalyticsManager() {
        pendingEvents = new JSONArray();
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * A null item or an empty name drops the entry without logging. Extras are put after the two
     * fixed keys, so an extra named action_type or content_ident overwrites them. Synchronized so
     * the append and the threshold check happen together.
     */
    public synchronized void trackEntity(TrackableItem item) {
        if (item != null && !TextUtils.isEmpty(item.getName())) {
            JSONObject entry = new JSONObject();
            try {
                entry.put(actionTypeKey, item);
                if (item.getContentIdent() != null) {
                    entry.put(contentIdentKey, item.getContentIdent());
                }
                if (item.getExtras() != null) {
                    for (String key : item.getExtras().keySet()) {
                        entry.put(key, item.getExtras().get(key));
                    }
                }
                pendingEvents.put(entry);
                Logger2.log("Added " + item.getName() + " Analytics bulk size: " + pendingEvents.length());
                if (pendingEvents.length() >= bulkSize) {
                    sendBulk();
                }
            } catch (JSONException e) {
                Logger2.log(e);
            }
        }
    }

    /**
     * Same flow as trackEntity with a plain name: name "session" with extras {duration: "30"}
     * becomes {"action_type":"session","duration":"30"}. An empty or null name drops the event,
     * and a JSONException only logs, leaving the entry unappended.
     */
    public synchronized void trackEvent(String name, String contentIdent, HashMap<String, Object> extras) {
        if (!TextUtils.isEmpty(name)) {
            JSONObject entry = new JSONObject();
            try {
                entry.put(actionTypeKey, name);
                if (contentIdent != null) {
                    entry.put(contentIdentKey, contentIdent);
                }
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        entry.put(key, extras.get(key));
                    }
                }

                pendingEvents.put(entry);

                Logger2.log("Added " + name + " Analytics bulk size: " + pendingEvents.length());
                if (pendingEvents.length() >= bulkSize) {
                    sendBulk();
                }
            } catch (JSONException e) {
                Logger2.log(e);
            }
        }
    }

    public void trackVideoPlay(String contentId, String screen, int playedDuration, int totalDuration, boolean videoSoundOn, String contentType, boolean isOfficial, boolean isExclusive) {
        // Plays of zero or negative duration are not recorded.
        if (playedDuration > 0) {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("played_duration", String.valueOf(playedDuration));
            // A fraction, not a percentage: 15 played of 60 total gives "0.25".
            extras.put("played_percentage", String.valueOf((double) playedDuration / (double) totalDuration));
            extras.put("sound", String.valueOf(videoSoundOn));
            extras.put("screen", screen);
            extras.put("media_type", contentType);
            extras.put("official", String.valueOf(isOfficial));
            extras.put("exclusive", String.valueOf(isExclusive));

            trackEvent("video_play", contentId, extras);
        }
    }

    public void trackContentClicked(final StreamEntity entity) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("media_type", entity.getEvent().getType());
        trackEvent("content_clicked", entity.getId(), extras);
    }

    public void trackExternalShare(final StreamEntity entity) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("media_type", entity.getEvent().getType());
        trackEvent("external_share", entity.getId(), extras);
    }

    public void trackSession(int duration) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("duration", String.valueOf(duration));

        // A null content id makes trackEvent skip the content_ident key.
        trackEvent("session", null, extras);
    }

    public void trackLiveSession(int duration, StreamEntity entity) {
        // Returns before building extras when the entity or its event is missing, because
        // media_type is read from the event.
        if (entity == null || entity.getEvent() == null) {
            return;
        }

        HashMap<String, Object> extras = new HashMap<>();
        extras.put("duration", String.valueOf(duration));
        extras.put("media_type", entity.getEvent().getType());

        trackEvent("live_content_session", entity.getId(), extras);
    }

    /**
     * Sends the buffered events even below bulkSize; does nothing when the buffer is empty.
     */
    public synchronized void flush() {
        sendBulk();
    }

    /**
     * Called only from synchronized methods, so swapping pendingEvents is serialized with appends.
     */
    private void sendBulk() {
        if (pendingEvents != null && pendingEvents.length() > 0) {
            final AnalyticsRequest request = AnalyticsRequest.create(pendingEvents);
            // Replaced before sendRequest so the request keeps its own array; neither callback
            // puts the sent events back into the buffer.
            pendingEvents = new JSONArray();
            sendRequest(request, new ResponseCallback() {
                @Override
                public void onError(Exception ex) {
                    ex.toString();
                }

                @Override
                public void onSuccess(JSONObject json) {
                    Logger2.log("Send completed.");
                }
            });
        }
    }
}
