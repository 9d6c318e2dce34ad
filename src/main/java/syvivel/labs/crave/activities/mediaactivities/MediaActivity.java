/*
 * Shows a swipeable pager of media pages next to a small profile overlay, opened for one content
 * id. onCreate builds the pager adapter over the list from MediaPresenter.getItems(), adds the
 * profile fragment, and then asks the presenter to load the requested id. The presenter reports
 * back through onContentReady, setLoading, showShareDialog and onNoUnconsumedProducts. The profile
 * overlay is shared state that many callbacks close: landscape, panel changes, chat-state changes
 * and back presses. Back only leaves the screen when an ad is showing or the current page's
 * canShare() returns true.
 */
package syvivel.labs.crave.activities.mediaactivities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.adapters.FragmentListPagerAdapter;
import syvivel.labs.crave.callbacks.ChatStateListener;
import syvivel.labs.crave.callbacks2.PostCallback;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.AdInfo;
import syvivel.labs.crave.fragments.UserProfileFragment2;
import syvivel.labs.crave.fragments.chat.AbstractChatFragment;
import syvivel.labs.crave.fragments.media.MediaFragment;
import syvivel.labs.crave.presenter.MediaPresenter;
import syvivel.labs.crave.util.AdManager;

public class MediaActivity extends CraveBaseActivity implements ViewPager.OnPageChangeListener,
                                                                ChatStateListener,
                                                                PostCallback,
                                                                AbstractChatFragment.ChatCallback,
                                                                UserProfileFragment2.ProfileListener {

    private FragmentListPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private MediaPresenter presenter;

    private UserProfileFragment2 playerFragment;
    private boolean fullscreen;
    private ProgressWheel progressWheel;


    /**
     * Null until showShareDialog first runs; onBackPressed and onActivityResult read it, so it
     * holds whichever AdManager was created last.
     */
    private AdManager shareDialog;

    /**
     * Returns null for a null or empty id, so callers must check the result before starting it.
     */
    public static Intent newIntent(Context context, String contentId) {
        if (!TextUtils.isEmpty(contentId)) {
            Intent intent = new Intent(context, MediaActivity.class);
            intent.putExtra("extra:content_id", contentId);
            return intent;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        presenter = new MediaPresenter(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        // playerFragment is still null here, so enableFullscreen only sets the flag and skips
        // hiding the overlay.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enableFullscreen();
        } else {
            disableFullscreen();
        }

        List<String> ids = new ArrayList<>();
        ids.add(getIntent().getStringExtra("extra:content_id"));

        // The pager only shows new items once onContentReady calls notifyDataSetChanged on this
        // adapter.
        pagerAdapter = new FragmentListPagerAdapter(this, getSupportFragmentManager(), presenter.getItems());
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        playerFragment = UserProfileFragment2.newInstance(UserProfileFragment2.TYPE_MINI, null);
        playerFragment.setProfileListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_media_container_user_profile, playerFragment)
                .commit();
        // Runs last so that the adapter and the profile fragment already exist when the
        // presenter's callbacks arrive. The list passed in holds the single id from the intent
        // extra.
        presenter.loadContent(ids, this);
    }

    @Override
    public void onContentReady(StreamEntity entity, MediaFragment fragment) {
        // A refresh of the whole adapter, not just the given fragment; the entity and fragment
        // arguments are not used.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLoading(boolean enabled) {
        progressWheel.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNoUnconsumedProducts() {
        finish();
    }

    @Override
    public void showShareDialog(final StreamEntity entity, AdInfo ad) {
        // Each call replaces the stored AdManager. Closing the ad makes the presenter remove the
        // entity that was shared.
        shareDialog = new AdManager();
        shareDialog.showAd(this, ad, new AdManager.AdCallback() {
            @Override
            public void onAdClosed() {
                presenter.removeEntity(entity);
            }
        });
    }

    /**
     * Entering fullscreen also closes the profile overlay if it is open.
     */
    protected void enableFullscreen() {
        fullscreen = true;
        if (playerFragment != null && playerFragment.isUserShown()) {
            playerFragment.hideUserAnimated();
        }
    }

    protected void disableFullscreen() {
        fullscreen = false;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the flag as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enableFullscreen();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            disableFullscreen();
        }
    }

    private void loadMore() {
        Log.d("MediaActivity", "loadMore: ");

    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Exactly one page is expanded and every other page is collapsed. For example, with 3
        // pages and position 1, pages 0 and 2 are collapsed and page 1 is expanded.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final MediaFragment fragment = pagerAdapter.getFragment(i);
            if (i != position) {
                fragment.onMediaCollapsed();
            } else {
                fragment.onMediaExpanded();
            }
        }
        if (presenter != null && presenter.getItems() != null) {
            Log.d("MediaActivity", "onPageSelected: " + position + "/" + presenter.getItems().size());
            // Fires on the second-to-last item. For example, with 5 items, selecting position 3
            // gives 3 + 2 == 5.
            if (position + 2 == presenter.getItems().size()) {
                loadMore();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onBackPressed() {
        // While an ad is showing, back takes its default path. Otherwise back first closes the
        // overlay, and the screen is left only if the current page allows sharing; in any other
        // case the press is consumed. playerFragment is used without a null check, relying on
        // onCreate having set it.
        if (shareDialog != null && shareDialog.isShowingAd()) {
            super.onBackPressed();
        } else {
            if (playerFragment.isUserShown()) {
                playerFragment.hideUserAnimated();
            }
            if (pagerAdapter.getFragment(viewPager.getCurrentItem()).canShare()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onPanelShown() {
        if (playerFragment != null && playerFragment.isUserShown()) {
            playerFragment.hideUserAnimated();
        }
    }

    @Override
    public void onPanelHidden() {
        // A first hidden-panel event closes the overlay. If the overlay is not shown, the activity
        // finishes.
        if (playerFragment != null && playerFragment.isUserShown()) {
            playerFragment.hideUserAnimated();
        } else {
            finish();
        }
    }

    @Override
    public void onContentSelected(final String contentId) {
        if (playerFragment != null) {
            playerFragment.showUserAnimated(contentId);
        }
    }

    @Override
    public void setChatState(final String chatId, final String chatType, final boolean enabled) {
        if (playerFragment != null && playerFragment.isUserShown()) {
            playerFragment.hideUserAnimated();
        }
        // After closing the overlay, the chat state goes only to the page that is currently shown.
        pagerAdapter.getFragment(viewPager.getCurrentItem()).setChatState(chatId, chatType, enabled);
    }

    @Override
    public void onBlockRequestFailed() {

    }

    @Override
    public void onClose() {
        if (playerFragment != null) {
            playerFragment.hideUserAnimated();
        }
    }

    @Override
    public void notifyChange(final String chatId, final String chatType) {
        if (playerFragment.isUserShown()) {
            playerFragment.hideUserAnimated();
        }
    }

    @Override
    public void onOpenNewScreen() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the ad manager only after showShareDialog has created one.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
