/*
 * Plays a live stream for a viewer, with a player fragment beside a viewer chat fragment. onCreate
 * loads the stream entity from EntityStore by content id and keeps its ScheduledEvent data only
 * when its type is "live". The player's ready event shows an optional pre-roll ad before playback
 * starts. Its start and end events are passed to chat, and the end also shows an optional
 * post-roll ad. AdManager also receives activity results.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import syvivel.labs.crave.entities.media.AdInfo;
import syvivel.labs.crave.entities.media.ScheduledEvent;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.fragments.LiveViewerFragment;
import syvivel.labs.crave.fragments.chat.ViewerChatFragment;
import syvivel.labs.crave.util.AdManager;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.Logger2;

public class LiveViewerActivity extends LiveBaseActivity{
    
    /**
     * Returns null for an empty content id.
     */
    public static Intent createIntent(Context context, String contentId){
        
        Intent intent = null;
        if (!TextUtils.isEmpty(contentId)){
            intent = new Intent(context, LiveViewerActivity.class);
            intent.putExtra("ContentId", contentId);
        }
        
        return intent;
        
    }

    protected StreamEntity content;
    /**
     * Set only when the entity's data type is "live"; otherwise it stays null and
     * setupMainFragment closes the screen.
     */
    protected ScheduledEvent liveContent;
    private AdManager socialManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String Id = getIntent().getStringExtra("ContentId");
        // Both fields are filled before super.onCreate, so anything that base call triggers
        // already sees them.
        content = EntityStore.getEntity(Id);

        socialManager = new AdManager();

        if (content == null) {
            finish();
        }

        if(content != null && null != content.getData() && "live".equals(content.getData().getType())){

            liveContent = (ScheduledEvent)content.getData();

        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupContentFragment() {

        String id = getIntent().getStringExtra("ContentId");

        if (TextUtils.isEmpty(id)){
            finish();
        }

        chatFragment = ViewerChatFragment.newInstance(id);
        chatFragment.setChatCallback(LiveViewerActivity.this);
    }

    @Override
    protected void setupMainFragment() {

        // Returning here keeps the fragment from being built with null content; finish alone would
        // not stop the method.
        if (content == null || liveContent == null) {
            finish();
            return;
        }

        // The player gets the content id plus the event's stream URL, start time and status.
        mainFragment = LiveViewerFragment.newInstance(content.getId(), liveContent.getStreamUrl(), liveContent.getStartTime(), liveContent.getStatus());
        ((LiveViewerFragment)mainFragment).setReadyListener(new LiveViewerFragment.ReadyListener() {
            @Override
            public void onReady() {
                // The ready event does not start playback itself. onLiveStarted decides whether an
                // ad plays first.
                onLiveStarted();
            }
        });

        ((LiveViewerFragment)mainFragment).setPlaybackListener(new LiveViewerFragment.PlaybackListener() {
            @Override
            public void onStarted() {
                ((ViewerChatFragment)chatFragment).onLiveStarted();
            }

            @Override
            public void onEnded() {
                ((ViewerChatFragment)chatFragment).onLiveEnded();
                // Chat is told the stream ended before the post-roll ad is shown.
                onLiveEnded();
            }
        });
    }

    // Shows the closing ad, if any, once the live stream has ended
    private void onLiveEnded() {
        // Any exception, such as a failed cast of the entity data, is logged and swallowed, so a
        // bad ad never crashes the viewer.
        try {
            AdInfo ad = ((ScheduledEvent)content.getData()).getPostRollAd();
            // The post-roll ad is shown only when the ad exists, ads are enabled and the manager
            // exists. Its close callback does nothing.
            if(ad != null && AdManager.areAdsEnabled() && socialManager != null) {
                socialManager.showAd(this, ad, new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        
                    }
                });
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    // Shows the opening ad, if any, before playback starts
    private void onLiveStarted() {

        try {
            AdInfo ad = ((ScheduledEvent)content.getData()).getPreRollAd();

            // Three paths lead to playback. With an ad, ads enabled and a manager, playback starts
            // when the ad closes. In every other case it starts immediately.
            if(ad != null && AdManager.areAdsEnabled()) {
                if (socialManager != null) {
                    socialManager.showAd(LiveViewerActivity.this, ad, new AdManager.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            ((LiveViewerFragment) LiveViewerActivity.this.mainFragment).startPlayback();
                        }
                    });
                }
                else {
                    ((LiveViewerFragment) mainFragment).startPlayback();
                }
            }
            else {
                ((LiveViewerFragment) mainFragment).startPlayback();
            }

        } catch (Exception ex) {
            // If this throws before startPlayback is reached, the exception is only logged and
            // playback does not start.
            Logger2.logError(ex);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so AdManager can handle activities it launched.
        if (null != socialManager){
            socialManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
