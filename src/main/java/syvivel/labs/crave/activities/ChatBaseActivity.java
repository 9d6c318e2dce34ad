package syvivel.labs.crave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.fragments.chat.AbstractChatFragment;

/**
 * Full screen chat: a header fragment fills the background and the chat fragment lies on top.
 * Subclasses build both fragments; this class places them and answers the chat's callbacks.
 */
public abstract class ChatBaseActivity extends CraveBaseActivity implements AbstractChatFragment.ChatCallback {

    protected AbstractChatFragment chatFragment;
    protected Fragment headerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_base);

        initHeaderFragment();
        initFragment();

        // initFragment may already have finished the screen, for example without a chat room.
        if (isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (headerFragment != null) {
            transaction.replace(R.id.chat_header_container, headerFragment);
        }
        if (chatFragment != null) {
            transaction.replace(R.id.chat_container, chatFragment);
        }
        transaction.commit();
    }

    /**
     * Builds chatFragment and sets this activity as its callback.
     */
    protected abstract void initFragment();

    protected abstract void initHeaderFragment();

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
     * The close button of the chat.
     */
    @Override
    public void onPanelHidden() {
        finish();
    }

    @Override
    protected String getScreenName() {
        return "ChatBaseActivity";
    }
}
