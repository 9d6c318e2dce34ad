package syvivel.labs.crave.activities;

import android.content.Intent;
import android.text.TextUtils;

import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.fragments.ChatBackgroundFragment;
import syvivel.labs.crave.fragments.chat.AppChatFragment;

/**
 * AppChatActivity class is the activity that contains the functionality for
 * the chat screen of the app.
 */
public class AppChatActivity extends ChatBaseActivity {

    /**
     * Creates and initializes this class's Intent.
     *
     * @param context The calling activity
     * @return The Intent that is used to launch this activity
     */
    public static Intent createIntent(CraveBaseActivity context) {
        return new Intent(context, AppChatActivity.class);
    }
    
    @Override
    protected void initFragment() {
        // The session key is read from the shared server configuration when the fragment is built,
        // so the chat always uses whatever key is current at that moment.
        String sessionKey = ServerConfiguration.getInstance().getSessionKey();

        // finish() only schedules the activity to close; the lines below still run and build the
        // fragment with the same key.
        if (TextUtils.isEmpty(sessionKey)) {
            finish();
        }

        chatFragment = AppChatFragment.newInstance(sessionKey);
        chatFragment.setChatCallback(this);
    }

    @Override
    protected void initHeaderFragment() {
        headerFragment = ChatBackgroundFragment.newInstance();
    }

}
