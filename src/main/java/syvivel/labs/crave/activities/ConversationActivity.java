/*
 * Hosts a ConversationFragment for one conversation, built from the "convid", "recipients" and
 * "has_intent" extras that createIntent puts on the Intent. The static conversationId holds the
 * current Intent's convid while this activity is resumed: onResume sets it and onPause clears it,
 * so getConversationId returns null after a pause until the next resume, unless setConversationId
 * writes it first.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.fragments.ConversationFragment;

/**
 * ConversationActivity class is the activity that contains the functionality for
 * the listing of the messages in a certain conversation. 
 */
public class ConversationActivity extends CraveBaseActivity {

//-------------------------------------------------------------------------------------------
// Members
//-------------------------------------------------------------------------------------------

    private static String conversationId;

//-------------------------------------------------------------------------------------------
// Lifecycle Events
//-------------------------------------------------------------------------------------------

    /**
     * Creates and initializes this class's Intent.
     *
     * @param context The calling activity
     * @return The Intent that is used to launch this activity
     */
    public static Intent createIntent(Context context, String convId, String recipients, boolean hasIntent) {
        // Returns null when convId and recipients are both empty, so callers must check the result
        // before starting it; for example, ("", "a,b") still builds an Intent, with an empty
        // convid.
        Intent intent = null;

        if (!TextUtils.isEmpty(convId) || !TextUtils.isEmpty(recipients)) {
            intent = new Intent(context, ConversationActivity.class);
            intent.putExtra("convid", convId);
            intent.putExtra("recipients", recipients);
            intent.putExtra("has_intent", hasIntent);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation);

        String convId = getIntent().getStringExtra("convid");
        String recipients = getIntent().getStringExtra("recipients");
        // has_intent falls back to false when the extra is absent.
        boolean hasIntent = getIntent().getBooleanExtra("has_intent",false);

        if (TextUtils.isEmpty(convId) && TextUtils.isEmpty(recipients)) {
            finish();
        }

        ConversationFragment conversationFragment = ConversationFragment.newInstance(convId,recipients,hasIntent);

        // The fragment is placed in chat_container only when newInstance returns a non-null
        // fragment.
        if (conversationFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_container, conversationFragment)
                    .commit();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reading the convid from the Intent on each resume restores the value that onPause
        // cleared.
        conversationId = getIntent().getStringExtra("convid");
    }

    @Override
    protected void onPause () {
        super.onPause();
        // Cleared so that the static value names a conversation only while this activity is in the
        // foreground.
        conversationId = null;
    }

//-------------------------------------------------------------------------------------------
// Accessors
//-------------------------------------------------------------------------------------------

    public static void setConversationId(String conversationId) {
        // Overwrites the shared static value; the next onResume replaces it with the Intent's
        // convid.
        ConversationActivity.conversationId = conversationId;
    }

    public static String getConversationId() {
        return conversationId;
    }
}
