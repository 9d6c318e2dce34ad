/*
 * Keeps per-account video trim ranges and turns them into a multi-target share: a background
 * service for connected accounts, then one dialog per app target. The ranges live in a map that is
 * restored once from shared preferences at construction and written back by saveRanges under the
 * same key. shareVideo starts DistributorVideoService with the ranges read from the trimmer views.
 * If any non-crave app targets exist, it then walks them one at a time through shareNext, where
 * each dialog button advances currentIndex and opens the next dialog. The LoadCallback gets
 * onComplete when the walk ends, or onError.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.LoadCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.entities.AppTarget;
import syvivel.labs.crave.services.DistributorVideoService;
import syvivel.labs.crave.util.FrameExtractor;
import syvivel.labs.crave.util.ShareRecorder;
import syvivel.labs.crave.videotrimmer.TrimmerContainer;

public class DistributorPresenter extends BasePresenter {

    private LoadCallback listener;
    /**
     * Position in the app-target list being offered; shareVideo resets it to 0 and each dialog
     * button in shareNext advances it.
     */
    private int currentIndex;
    /**
     * Maps a key to a two-element array {from, to}; hasUnsetTrim looks entries up by the account
     * entity's name.
     */
    private HashMap<String, Double[]> trimmedRanges;

    public DistributorPresenter(LoadCallback listener) {
        this.listener = listener;
        // loadSavedRanges returns null when nothing was saved, so an empty map is substituted and
        // the map is non-null from here on.
        trimmedRanges = loadSavedRanges();
        if (trimmedRanges == null) {
            trimmedRanges = new HashMap<>();
        }
    }

    /**
     * Overwrites any earlier range stored under the same key.
     */
    public void putRange(String key, double from, double to) {
        if (trimmedRanges != null) {
            Double[] bounds = new Double[2];
            bounds[0] = from;
            bounds[1] = to;
            trimmedRanges.put(key, bounds);
        }
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes the map's entry;
     * returns null when the key is absent.
     */
    public Double[] getRange(String key) {
        if (trimmedRanges != null) {
            if (trimmedRanges.containsKey(key)) {
                return trimmedRanges.get(key);
            }
        }
        return null;
    }

    private HashMap<String, Double[]> loadSavedRanges() {
        HashMap<String, Double[]> result = null;
        if (CraveApplication.getPreferences().contains("saved_trimming_status")) {
            // Get the JSON string
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String json = CraveApplication
                    .getPreferences().getString("saved_trimming_status", "");
            // The saved entry is removed as soon as it is read, so ranges survive only one restore
            // unless saveRanges runs again.
            CraveApplication.getPreferences().edit()
                    .remove("saved_trimming_status").commit();
            if (!TextUtils.isEmpty(json)) {
                // Json into hashMap
                java.lang.reflect.Type type =
                        new com.google.gson.reflect.TypeToken<HashMap<String,
                                Double[]>>() {}.getType();
                result = (HashMap<String, Double[]>) gson.fromJson(json, type);
            }
        }
        return result;
    }

    public void saveRanges() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Gson writes an empty map as "{}", which is not empty text, so even an empty map is
        // persisted.
        String json = gson.toJson(trimmedRanges);
        if (!TextUtils.isEmpty(json)) {
            CraveApplication.getPreferences().edit()
                    .putString("saved_trimming_status", json)
                    .commit();
        }
    }

    public boolean hasUnsetTrim(List<TrimmerContainer> containers,
                                double duration) {
        if (containers != null && trimmedRanges != null) {
            for (TrimmerContainer container : containers) {
                // A container counts as unset when no range is stored under its account name and
                // its configured start lies before the video end; with duration 30 and start 0
                // this returns true, while a start of 30 or more is passed over.
                if (!trimmedRanges.containsKey(container
                        .getConfiguration().getEntity().getName())) {
                    //Check if trimmer configuration wasn't set manually
                    if (duration > container.getConfiguration().getStart()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void shareVideo(Context context, String videoPath,
                           List<TrimmerContainer> containers, String title,
                           String description, String tags, boolean
                                   isExclusive, boolean isPrivate) {
        JSONArray trimRangeArr = new JSONArray();
        // -1 marks that no crave account was among the containers; the service receives these
        // values as they are.
        double craveStart = -1, craveEnd = -1;
        for (TrimmerContainer container : containers) {
            double startTime = container.getTrimmerView().getFrom();
            double endTime = container.getTrimmerView().getTo();
            Account2 connection = container.getConfiguration().getEntity();
            // The crave account's range goes to the service as separate start and end values
            // instead of into the JSON array.
            if (connection.getPlatform().equals("crave")) {
                craveStart = startTime;
                craveEnd = endTime;
            } else {
                try {
                    // App targets are left out of the array because they are shared later through
                    // the dialogs.
                    if (!connection.isAppTarget()) {
                        JSONObject trimRange = new JSONObject();
                        trimRange.put("account_id", connection.getAccountId());
                        trimRange.put("member_id", connection.getMemberId());
                        trimRange.put("from_sec", startTime);
                        trimRange.put("to_sec", endTime);
                        trimRangeArr.put(trimRange);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        }
        Intent intent = DistributorVideoService
                .createIntent(CraveApplication.getAppContext(),
                        new File(videoPath), title, description, tags,
                        isExclusive, isPrivate, trimRangeArr.toString(),
                        craveStart, craveEnd);
        if (intent != null) {
            CraveApplication.getAppContext().startService(intent);
            List<Account2> connectedAccounts = new ArrayList<>();
            List<AppTarget> appConnections = new ArrayList<>();
            for (TrimmerContainer container : containers) {
                Account2 connection = container.getConfiguration().getEntity();
                // Non-crave app targets are queued for dialogs; any account that is not an app
                // target, a crave one included, counts as connected, which decides the dialog
                // wording.
                if (connection.isAppTarget()) {
                    if (!connection.getPlatform().equals("crave")) {
                        appConnections.add((AppTarget) connection);
                    }
                } else {
                    connectedAccounts.add(connection);
                }
            }
            // With no app targets to ask about, the share ends here once the service has been
            // started.
            if (appConnections.isEmpty()) {
                listener.onComplete();
                return;
            }
            // Start from the first app target for this share.
            currentIndex = 0;
            shareNext(context, new File(videoPath), containers,
                    connectedAccounts,
                    appConnections);
        } else {
            // A null intent from createIntent ends the share with onError and no dialogs.
            listener.onError();
        }
    }

    /**
     * The argument is handled as a count of seconds: 3725 gives hours 1, minutes 62 - 60 = 2 and
     * seconds 3725 - 3720 = 5, so "01:02:05"; hours are not wrapped, so 360000 gives "100:00:00".
     */
    public String formatTime(int timeMsec) {
        int totalSecs = timeMsec;
        int hours = totalSecs / 3600;
        int minutes = (totalSecs / 60) - (hours * 60);
        int seconds = totalSecs - ((totalSecs / 60) * 60);
        String hour = Integer.toString(hours);
        String minute = Integer.toString(minutes);
        String second = Integer.toString(seconds);
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        if (second.length() < 2) {
            second = "0" + second;
        }
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        return hour + ":" + minute + ":" + second;
    }

    private void shareNext(final Context context, final File outputFile,
                           final List<TrimmerContainer> containers,
                           final List<Account2> connectedAccounts, final
                           List<AppTarget> appConnections) {
        // Ends the walk once every app target has been offered.
        if (currentIndex >= appConnections.size()) {
            listener.onComplete();
            return;
        }

        final AppTarget connection = appConnections.get(currentIndex);
        String distributorSharingPopupTitle;
        String distributorSharingPopupContent;
        Resources res = context.getResources();

        // The wording depends on whether any connected accounts were part of this share; with
        // none, the only_instagram strings are used.
        if (connectedAccounts.size() > 0) {
            distributorSharingPopupTitle = context.getResources()
                    .getString(R.string.distributor_sharing_popup_title);
            distributorSharingPopupContent = context.getResources()
                    .getString(R.string
                            .distributor_sharing_video_popup_message);
        } else {
            distributorSharingPopupTitle = context.getResources()
                    .getString(R.string
                            .distributor_sharing_popup_title_only_instagram);
            distributorSharingPopupContent = context.getResources()
                    .getString(R.string
                            .distributor_sharing_video_popup_message_only_instagram);
        }
        String
                distributorSharingPopupOpen = res.getString(R.string
                .distributor_sharing_popup_open)
                + " " + connection.getName();
        String
                distributorSharingPopupSkip = res.getString(R.string
                .distributor_sharing_popup_skip) + " " + connection.getName();

        // Ask whether to open the app for sharing or skip it
        new MaterialDialog.Builder(context)
                .title(distributorSharingPopupTitle)
                .content(distributorSharingPopupContent)
                .positiveText(distributorSharingPopupOpen)
                .negativeText(distributorSharingPopupSkip)
                .positiveColor(context.getResources()
                        .getColor(R.color.feed_pager_tab_background))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The index moves on before any trimming, so the next dialog targets the
                        // following app whatever happens below.
                        currentIndex += 1;

                        // Make sure appropriate trimmer view was found for
                        // currently retrieved app
                        double startTime = -1, endTime = -1;
                        for (TrimmerContainer currentApp : containers) {
                                // Reference comparison: the container must hold this very
                                // AppTarget object, which holds because appConnections was filled
                                // from the same containers.
                                if (connection == currentApp.getConfiguration()
                                        .getEntity()) {
                                    startTime = currentApp.getTrimmerView()
                                            .getFrom();
                                    endTime = currentApp.getTrimmerView()
                                            .getTo();
                                    break;
                                }
                            }
                        File file = outputFile;
                        // Without a matching container both bounds stay -1 and the untrimmed video
                        // is recorded; each trim starts from the original outputFile, not from an
                        // earlier app's trimmed copy.
                        if (startTime >= 0 && endTime >= 0) {
                            try {
                                String path = FrameExtractor.trimVideo(
                                        outputFile.getPath(), startTime,
                                        endTime);
                                file = new File(path);
                            } catch (Exception e) {
                                // On a trim failure onError is reported, but the untrimmed file is
                                // still recorded and the walk goes on.
                                listener.onError();
                            }
                        }
                        ShareRecorder.record(context, file, connection);
                        // With three app targets, Open on index 0 moves to 1 and shows the next
                        // dialog; after the third answer the index reaches 3 and onComplete fires.
                        if (currentIndex < appConnections.size()) {
                            shareNext(context, outputFile, containers,
                                    connectedAccounts,
                                    appConnections);
                        } else {
                            listener.onComplete();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Skip advances without trimming or recording anything for this app.
                        if (currentIndex < appConnections.size()) {
                            currentIndex += 1;
                            if (currentIndex < appConnections.size()) {
                                shareNext(context, outputFile, containers,
                                        connectedAccounts,
                                        appConnections);
                            } else {
                                listener.onComplete();
                            }
                        }
                        dialog.dismiss();
                    }
                }).show();
    }
}
