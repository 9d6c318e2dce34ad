package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.fragments.BaseFragment;
import syvivel.labs.crave.fragments.chat.AbstractChatFragment;
import syvivel.labs.crave.fragments.chat.LiveChatFragment;

/**
 * Screen of a live session: the main fragment (player or camera) fills the screen and the live
 * chat lies on top. Subclasses build both fragments before they are placed.
 */
public abstract class LiveBaseActivity extends CraveBaseActivity implements AbstractChatFragment.ChatCallback {

    protected BaseFragment mainFragment;
    protected LiveChatFragment chatFragment;
    protected ScreenWakeHelper screenWakeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_base);

        screenWakeHelper = new ScreenWakeHelper(this);

        // A subclass that found nothing to show has already finished the screen.
        if (isFinishing()) {
            return;
        }

        setupMainFragment();
        setupContentFragment();

        if (isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mainFragment != null) {
            transaction.replace(R.id.live_main_container, mainFragment);
        }
        if (chatFragment != null) {
            transaction.replace(R.id.live_chat_container, chatFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        if (screenWakeHelper != null) {
            screenWakeHelper.setActive(false);
        }
        super.onDestroy();
    }

    /**
     * Builds chatFragment and sets this activity as its callback.
     */
    protected abstract void setupContentFragment();

    /**
     * Builds mainFragment.
     */
    protected abstract void setupMainFragment();

    /**
     * Tells the user that the stream runs well.
     */
    protected void showStatus(int duration) {
        Toast.makeText(this, R.string.live_status_ok, duration).show();
    }

    protected void showWarning(String title, String description, int duration) {
        Toast.makeText(this, title + "\n" + description, duration).show();
    }

    /**
     * The user confirmed the end of the session; the device may sleep again.
     */
    protected void onStopConfirmed() {
        screenWakeHelper.setActive(false);
    }

    /**
     * A user picked in the chat opens that user's profile.
     */
    @Override
    public void onContentSelected(String username) {
        Intent intent = UserProfileActivity.createIntent(this, username);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * A tap outside the messages.
     */
    @Override
    public void onPanelShown() {
        hideKeyboard();
    }

    /**
     * The close button of the chat leaves like back does, so a running broadcast asks first.
     */
    @Override
    public void onPanelHidden() {
        onBackPressed();
    }

    @Override
    protected String getScreenName() {
        return "LiveBaseActivity";
    }

    /**
     * Holds a wake lock while active, so the device does not sleep during a live session.
     */
    protected static class ScreenWakeHelper {

        private PowerManager.WakeLock wakeLock;

        ScreenWakeHelper(Context context) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "crave:live");
        }

        public void setActive(boolean active) {
            if (active && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!active && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
