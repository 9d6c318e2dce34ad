/*
 * Shows a direct-message screen for one conversation, identified by a conversation id, a
 * recipients string, or both. onResume asks the SocialPresenter to load the profile, and its
 * callbacks then do one of two things. onConversationLoaded fills the header, and
 * onConversationActive opens the chat session through the ChatSessionPresenter and ends the
 * loading state. onConversationInactive instead offers a FollowDialog, whose follow and block
 * choices go back to the SocialPresenter as subscribe or unsubscribe. The view enters the loading
 * state in onViewCreated, and setLoading relies on views bound there, so it must not run earlier.
 */
package syvivel.labs.crave.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import syvivel.labs.crave.activities.ConversationActivity;
import syvivel.labs.crave.activities.UserProfileActivity;
import syvivel.labs.crave.adapters.BaseChatAdapter;
import syvivel.labs.crave.adapters.DirectMessageAdapter;
import syvivel.labs.crave.callbacks2.EntityCallback;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.customviews.UserImage;
import syvivel.labs.crave.dialogs.FollowDialog;
import syvivel.labs.crave.entities.Conversation;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.fragments.chat.AbstractChatFragment;
import syvivel.labs.crave.presenter.ChatSessionPresenter;
import syvivel.labs.crave.presenter.ContentPresenter;
import syvivel.labs.crave.presenter.SocialPresenter;
import syvivel.labs.crave.util.ConversationImageBinder;
import syvivel.labs.crave.util.DialogUtils;

public class ConversationFragment extends AbstractChatFragment implements FollowDialog.FollowDialogListener, EntityCallback {

    /**
     * Null until onConversationLoaded delivers one; while it is null, getContentId falls back to
     * the convId argument.
     */
    private Conversation conversation;

    private SocialPresenter conversationPresenter;
    /**
     * Read from the arguments in onCreate and passed unchanged to both loadProfile and the chat
     * session's open call.
     */
    private String recipients;
    /**
     * Only forwarded to FollowDialog.show.
     */
    private boolean isFromIntent;

    private ProgressWheel progressWheel;

    /**
     * Returns null when both the id and the recipients are empty, so callers must check the
     * result; either value alone is enough, e.g. a null id with a non-empty recipients string
     * still builds a fragment.
     */
    public static ConversationFragment newInstance(String conversationId, String recipients, boolean isFromIntent) {
        if (!TextUtils.isEmpty(conversationId) || !TextUtils.isEmpty(recipients)) {
            Bundle args = new Bundle();
            args.putString("convId", conversationId);
            args.putString("recipients", recipients);
            args.putBoolean("has_intent", isFromIntent);
            ConversationFragment fragment = new ConversationFragment();
            fragment.setArguments(args);
            return fragment;
        }

        return null;
    }

    @Override
    protected String getContentId() {
        // Prefers the id of the loaded conversation, so a fragment started with recipients only
        // uses the loaded id once onConversationLoaded has run.
        return conversation != null ? conversation.getConversationId() : getArguments().getString("convId");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationPresenter = new SocialPresenter(this);
        recipients = getArguments().getString("recipients");
        isFromIntent = getArguments().getBoolean("has_intent");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the request when neither an id nor recipients is known; because it is in onResume,
        // the profile check repeats each time the fragment returns to the foreground.
        if (!TextUtils.isEmpty(getContentId()) || !TextUtils.isEmpty(recipients)) {
            conversationPresenter.loadProfile(getContentId(), recipients);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        reloadMessages();
    }


    @Override
    protected ContentPresenter createPresenter() {
        // onConversationActive casts getPresenter() to ChatSessionPresenter, so this must keep
        // returning that type.
        return new ChatSessionPresenter(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setLoading dereferences this field, which is why the first setLoading call comes at the
        // end of this method.
        progressWheel = (ProgressWheel) getView().findViewById(R.id.fragment_conversation_progress_wheel);

        ImageView btnBack = (ImageView) getView().findViewById(R.id.fragment_conversation_backButton);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    getActivity().finish();
                }
            }
        });

        //Custom color for media upload bar
        getMediaToolbar().setBackgroundColorRes(ContextCompat.getColor(getActivity(), R.color.dm_media_toolbar));

        // Starts in the loading state: the list is hidden and input is disabled until onConversationActive
        // opens the session.
        setLoading(true);
    }

    @Override
    protected BaseChatAdapter createAdapter(FirebaseChannel channel) {
        return new DirectMessageAdapter(getContext(), channel, this);
    }

    @Override
    protected ViewIds onEmptyStream() {
        // Gives the base chat fragment this layout's ids for the message list, attachment preview,
        // media toolbar, input, new-message label and send button.
        ViewIds viewIds = new ViewIds();
        viewIds.withRecyclerViewId(R.id.fragment_conversation_recycler_view_messages)
                .withPreviewContainerId(R.id.fragment_conversation_layout_upload_attachments)
                .withMediaToolbarId(R.id.fragment_conversation_layout_media_upload_toolbar)
                .withInputId(R.id.editNewPost)
                .withNewMessageLabelId(R.id.fragment_conversation_new_messages_indicator)
                .withSendButtonId(R.id.fragment_conversation_button_post);
        return viewIds;
    }

    /**
     * Does nothing for a null user or when isValid fails; otherwise binds the avatar and name and
     * makes the avatar open that user's profile.
     */
    private void showUserHeader(final User user) {
        if (user == null || !isValid()) {
            return;
        }

        UserImage userImage = (UserImage) getView().findViewById(R.id.fragment_conversation_userImage);
        ConversationImageBinder.bind(user, userImage);
        // The same placeholder is shown while the avatar loads and when loading fails.
        com.squareup.picasso.Picasso.with(getContext())
                .load(user.getAvatarUrl())
                .centerCrop()
                .fit()
                .noFade()
                .transform(userImage.getImageTransformation())
                .error(R.drawable.general_male_placeholder)
                .placeholder(R.drawable.general_male_placeholder)
                .into(userImage.getImageView());

        TextView tvUserName = (TextView) getView().findViewById(R.id.fragment_conversation_userName);
        tvUserName.setText(user.getName());

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11 is the one onActivityResult checks; if the profile intent is
                // null, the tap does nothing.
                Intent intent = UserProfileActivity.createIntent(getActivity(), user.getId());
                if (intent != null)
                    startActivityForResult(intent, 11);
            }
        });
    }


    @Override
    public void onDismissed(FollowDialog dialog) {
        if (isValid()) {
            getActivity().finish();
        }
    }

    @Override
    public void onConversationLoaded(final Conversation conversation, final User user) {
        // Stored before the header is drawn, so getContentId switches to this id even when the
        // user is null and no header appears.
        this.conversation = conversation;
        showUserHeader(user);

        if (isValid() && conversation != null) {
            if (getActivity() instanceof ConversationActivity) {
                // The id is handed to ConversationActivity only when that activity is the host.
                ConversationActivity.setConversationId(conversation.getConversationId());
            }
        }
    }

    @Override
    public void onConversationActive() {
        if (isValid()) {
            // Opens the session with getContentId, meaning the loaded conversation's id if
            // onConversationLoaded ran first, else the argument, and then ends the loading state.
            ChatSessionPresenter chatSessionPresenter2 = (ChatSessionPresenter) getPresenter();
            chatSessionPresenter2.open(getContentId(), recipients);
            setLoading(false);
        }
    }

    @Override
    public void onConversationInactive(Conversation conversation, final User user) {
        if (isValid()) {
            // This fragment is passed as the dialog's listener, so follow, block and dismiss
            // results come back to onFollowRequested, onBlockRequested and onDismissed.
            FollowDialog.show(getChildFragmentManager(), user.getId(), user.getName(), user.isVerified(), user.getAvatarUrl(), user.getFollowingStatus(), isFromIntent, this);
        }
    }

    @Override
    public void onFollowRequested(FollowDialog dialog, final User user) {
        if (isValid()) {
            // Enters the loading state and closes the dialog before asking the SocialPresenter to
            // subscribe to the user.
            setLoading(true);
            dialog.dismiss();
            conversationPresenter.subscribe(user);
        }
    }

    @Override
    public void onBlockRequested(FollowDialog dialog, final User user) {
        if (isValid()) {
            setLoading(true);
            // Only the positive button calls unsubscribe. The user's name is put into the message
            // by plain string replacement, not String.format, so every %s in the resource becomes
            // the name.
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(getActivity());
            builder.title(R.string.menu_block_title)
                    .positiveText(R.string.menu_confirm)
                    .negativeText(R.string.menu_cancel)
                    .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                            super.onPositive(dialog);
                            conversationPresenter.unsubscribe(user);
                        }

                        @Override
                        public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                            super.onNegative(dialog);

                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    })
                    .content(getActivity().getString(R.string.menu_block_message).replace("%s", user.getName()))
                    .show();
        }
    }

    @Override
    public void onUnsubscribed(final User user) {
        if (isValid()) {
            // Runs after a block succeeds; however the confirmation dialog is dismissed, the
            // dismiss listener finishes the activity.
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(getActivity());
            builder.content(getActivity().getString(R.string.block_message_success).replace("%s", user.getName()))
                    .title(R.string.block_title_success)
                    .positiveText(R.string.menu_ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onLiveStateChanged() {
        // The dialog is shown only while the fragment is attached and has a context.
        if (isAdded() && getContext() != null) {
            DialogUtils.showDialogFromResources(getContext(), R.string.error_title, R.string.error_messages_screen,
                    R.string.error_ok, null);
        }
    }

    /**
     * true shows the progress wheel, hides the message list and disables input; false does the
     * reverse.
     */
    public void setLoading(boolean value) {
        progressWheel.setVisibility(value ? View.VISIBLE : View.GONE);
        getMessageList().setVisibility(!value ? View.VISIBLE : View.GONE);
        getMessageInput().setEnabled(!value);
    }

    @Override
    public void onSyncStarted() {
        // The base handling runs first, then the error dialog is shown if the fragment is still
        // attached.
        super.onSyncStarted();

        if (isAdded() && getContext() != null) {
            DialogUtils.showDialogFromResources(getContext(), R.string.error_title, R.string.error_sending_message,
                    R.string.error_ok, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the user profile screen reports a deleted conversation with result 992
        if (requestCode == 11) {
            if (resultCode == 992 && isValid()) {
                getActivity().finish();
            }
        }
    }
}
