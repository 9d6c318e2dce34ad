/*
 * Hosts a UserProfileFragment for the name in the "user_name" extra, placed in the stream
 * container. Of the listener callbacks, onClose finishes the screen, and any chat state change
 * sets result code 992 for the calling activity. The other callbacks do nothing.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.callbacks.ChatStateListener;
import syvivel.labs.crave.fragments.UserProfileFragment;
import syvivel.labs.crave.fragments.UserProfileFragment2;

/**
 * Activity hosting a {@link UserProfileFragment} for the given user name.
 */
public class UserProfileActivity extends CraveStreamActivity implements ChatStateListener, UserProfileFragment2.ProfileListener {

    private View streamContainer;
    private String userName;

    /**
     * Returns null for an empty name; the splash screen checks for that before starting it.
     */
    public static Intent createIntent(Context context, String userName) {
        Intent intent = null;
        if (!TextUtils.isEmpty(userName)) {
            intent = new Intent(context, UserProfileActivity.class);
            intent.putExtra("user_name", userName);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        streamContainer = findViewById(R.id.activity_user_profile_layout_stream_container);
        // getExtras() is read without a null check, so the activity must be started with extras,
        // as createIntent supplies.
        userName = getIntent().getExtras().getString("user_name");

        UserProfileFragment userProfileFragment = UserProfileFragment.newInstance(userName);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_user_profile_layout_stream_container, userProfileFragment)
                .commit();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onOpenNewScreen() {

    }

    @Override
    public void setChatState(String conversationId, String state, boolean isGroup) {
        // The conversation id, state and group flag are not used; only the result code is set.
        setResult(992);
    }

    @Override
    public void notifyChange(String id, String searchText) {

    }

    @Override
    public void onBlockRequestFailed() {

    }
}
