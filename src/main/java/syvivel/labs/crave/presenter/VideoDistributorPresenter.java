/*
 * Prepares a video share: it wraps accounts into trimmer configs and builds a warning dialog when
 * the title is too long for a connected platform. Creating it clears the trim ranges saved under
 * "saved_trimming_status", the key DistributorPresenter restores from, so a later
 * DistributorPresenter finds no saved ranges.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.MediaCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.videotrimmer.TrimmerConfig;

public class VideoDistributorPresenter extends DistributorPresenter2 {

    public VideoDistributorPresenter(Context context, MediaCallback
            listener) {
        super(context, listener, "video");
        collectInstagramItems();
    }

    /**
     * One TrimmerConfig per account, in the same order as the input list.
     */
    public List<TrimmerConfig> toTrimmerViews(List<Account2>
                                                              connectedAccounts) {
        List<TrimmerConfig> containerList = new ArrayList<>();
        for (int iteration = 0; iteration < connectedAccounts.size();
             iteration++) {
            Account2 acc = connectedAccounts.get(iteration);
            TrimmerConfig connection = new TrimmerConfig(acc);
            containerList.add(connection);
        }
        return containerList;
    }

    /**
     * Returns null when no platform limit is exceeded; otherwise returns a builder that the caller
     * still has to show.
     */
    public MaterialDialog.Builder buildCharLimitDialog(Context context,
                                                       String title,
                                                       String
                                                               description, List<Account2> connections) {
        int titleLen = title.length();
        int descLen = description.length();
        String videoDistributorCharLimitTitle = context.getResources()
                .getString(R.string
                .video_distributor_char_limit_title);
        String videoDistributorCharLimit = context.getResources().getString(R
                .string.video_distributor_char_limit_message) + " ";

        boolean twitterFlag = false;
        boolean youtubeFlag = false;
        boolean facebookFlag = false;

        int charLimitCounter = 0;

        // Only the title length is checked: the limits are 70 characters for youtube, 90 for
        // facebook and 116 for twitter, each platform is flagged at most once however many
        // accounts it has, and app targets are ignored. A 100-character title with youtube and
        // twitter accounts flags youtube only, since 100 is within twitter's 116.
        for (int iteration = 0; iteration < connections.size(); iteration++) {
            Account2 acc = connections.get(iteration);
            if (!acc.isAppTarget()) {
                // The else-if chain lets one account set at most one flag.
                if (acc.getPlatform().equals("youtube") && !youtubeFlag && (titleLen > 70)) {
                    youtubeFlag = true;
                    charLimitCounter += 1;
                } else if (acc.getPlatform().equals("facebook") && !facebookFlag && titleLen > 90) {
                    facebookFlag = true;
                    charLimitCounter += 1;
                } else if (acc.getPlatform().equals("twitter") && !twitterFlag && titleLen > 116) {
                    twitterFlag = true;
                    charLimitCounter += 1;
                }
            }
        }
        // Platform names are joined in the order YouTube, Facebook, Twitter. With all three the
        // message reads "… youtube, facebook & twitter closure". With YouTube and Twitter it reads
        // "… youtube & twitter closure".
        if (youtubeFlag) {
            videoDistributorCharLimit = videoDistributorCharLimit + " " +
                    context.getString(R.string
                            .video_distributor_char_limit_youtube);
        }

        if (facebookFlag) {
            // A comma is used only when facebook sits between the other two, because twitter then
            // adds the final " & ".
            if (youtubeFlag && twitterFlag) {
                videoDistributorCharLimit = videoDistributorCharLimit + ", ";
            } else if (youtubeFlag) {
                videoDistributorCharLimit = videoDistributorCharLimit + " & ";
            } else {
                videoDistributorCharLimit = videoDistributorCharLimit + " ";
            }
            videoDistributorCharLimit = videoDistributorCharLimit + context
                    .getString(R.string
                            .video_distributor_char_limit_facebook);
        }

        if (twitterFlag) {
            if (youtubeFlag && facebookFlag) {
                // Both branches add " & ", so twitter always follows an earlier name with an
                // ampersand.
                videoDistributorCharLimit = videoDistributorCharLimit + " & ";
            } else if (youtubeFlag || facebookFlag) {
                videoDistributorCharLimit = videoDistributorCharLimit + " & ";
            } else {
                videoDistributorCharLimit = videoDistributorCharLimit + " ";
            }
            videoDistributorCharLimit = videoDistributorCharLimit + context
                    .getString(R.string
                            .video_distributor_char_limit_twitter);
        }
        String videoDistributorCharLimitClosure = " " + context.getString(R
                .string.video_distributor_char_limit_message_closure);
        videoDistributorCharLimit = videoDistributorCharLimit +
                videoDistributorCharLimitClosure;

        // The message is built first but dropped here when nothing was flagged.
        if (!twitterFlag && !facebookFlag && !youtubeFlag) {
            return null;
        }

        return new MaterialDialog.Builder(context)
                .title(videoDistributorCharLimitTitle)
                .content(videoDistributorCharLimit)
                .positiveText(R.string.error_continue)
                .negativeText(R.string.cancel_button)
                .positiveColor(context.getResources().getColor(R.color
                        .feed_pager_tab_background));
    }

    private void collectInstagramItems() {
        // commit writes at once, so the key is gone before the constructor returns.
        if (CraveApplication.getPreferences().contains("saved_trimming_status")) {
            CraveApplication.getPreferences().edit()
                    .remove("saved_trimming_status").commit();
        }
    }


}
