/*
 * Shows a popup about another user's follow request, with a follow button, a dismiss button and,
 * in one mode, a block button. show packs the user's fields and the has_intent flag into arguments
 * and sets the listener directly. onCreate rebuilds a User from the arguments, and onViewCreated
 * binds it to the image, header, body and FollowButton. Following sets the followed flag and
 * reports onFollowRequested, so a later dismiss skips onDismissed; block is only reported, and the
 * listener gets the dialog to close it.
 */
package syvivel.labs.crave.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.CustomUserImage;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.entities.User;

public class FollowDialog extends DialogFragment implements View.OnClickListener, FollowButton.OnFollowingStateChangedListener {

    private static final String TAG = DeleteConversationDialog.class.getSimpleName();

    private TextView headerText;
    private TextView bodyText;
    private FollowButton followButton;
    private Button dismissButton;
    private Button blockButton;
    private CustomUserImage profileImage;

    /**
     * Built from the arguments in onCreate, so it exists before onViewCreated reads it.
     */
    private User    user;

    /**
     * Set by onFollow and checked in onDismiss.
     */
    private boolean followed;

    /**
     * Not kept in the arguments, so a dialog re-created by the framework starts with it null and
     * each callback below is skipped by its null check.
     */
    private FollowDialogListener listener;

    public void setListener(FollowDialogListener listener) {
        this.listener = listener;
    }

    /**
     * followStatus passes unchanged to the user and then to the follow button; hasExtra is stored
     * as "has_intent" and decides the body text and whether block is shown.
     */
    public static void show(FragmentManager fm, String id, String name, boolean premium, String imageUrl,
                            int followStatus, boolean hasExtra, FollowDialogListener listener) {

        FollowDialog dialog = new FollowDialog();
        Bundle args = new Bundle();
        args.putString("user_id", id);
        args.putString("full_name", name);
        args.putBoolean("is_premium", premium);
        args.putString("image_url", imageUrl);
        args.putInt("following_status", followStatus);
        args.putBoolean("has_intent", hasExtra);
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(fm, TAG);
    }

    private void readArguments() {
        Bundle args = getArguments();

        this.user = new User(
                args.getString("user_id"),
                args.getString("full_name"),
                args.getBoolean("is_premium"));
        this.user.setImageUrl(args.getString("image_url"));
        this.user.setFollowingStatus(args.getInt("following_status"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Replaces the window's default background with a transparent one, so only the inflated
        // layout draws the popup's background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_follow_in_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Defaults to false when missing, which selects the request notification text with a
        // visible block button.
        boolean hasIntent = args.getBoolean("has_intent", false);

        this.profileImage  = (CustomUserImage)view.findViewById(R.id.popup_follow_in_conversation_image_profile);
        this.headerText    = (TextView)view.findViewById(R.id.popup_follow_in_conversation_text_header);
        this.bodyText      = (TextView)view.findViewById(R.id.popup_follow_in_conversation_text_body);
        this.followButton  = (FollowButton)view.findViewById(R.id.popup_follow_in_conversation_button_follow);
        this.dismissButton = (Button)view.findViewById(R.id.popup_follow_in_conversation_button_dismiss);
        this.blockButton   = (Button)view.findViewById(R.id.popup_follow_in_conversation_button_block);
        // The follow button gets no click listener here; its changes come back through
        // setOnFollowingStateChangedListener below.
        this.blockButton.setOnClickListener(this);
        this.dismissButton.setOnClickListener(this);

        // The premium badge appears only when the user is premium and premium is enabled in the
        // application.
        this.profileImage
                .setImageSize(CustomUserImage.ImageSize.LARGE)
                .setBorderColor(CustomUserImage.BorderColor.TRANSPARENT)
                .setPremium(this.user.isPremium() && CraveApplication.isPremiumEnabled())
                .loadImage(getContext(), this.user.getImageUrl());
        this.followButton.setUserProfile(this.user);
        this.followButton.setFollowingStatus(this.user.getFollowingStatus());
        this.followButton.setOnFollowingStateChangedListener(this);

        this.headerText.setText(this.user.getFullName());
        // Without the flag the body uses request_to_follow_notification and shows block; with it,
        // sender_request_to_follow and block is hidden. Both format strings receive the full name.
        if (!hasIntent) {
            this.bodyText.setText(String.format(getString(R.string.request_to_follow_notification),
                    this.user.getFullName()));
            this.blockButton.setVisibility(View.VISIBLE);
        } else {
            this.bodyText.setText(String.format(getString(R.string.sender_request_to_follow),
                    this.user.getFullName()));
            this.blockButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_follow_in_conversation_button_dismiss:
                this.onDismissClicked();
                break;
            case R.id.popup_follow_in_conversation_button_block:
                this.onBlockClicked();
                break;
        }
    }

    private void onDismissClicked() {
        this.dismiss();
    }

    /**
     * Does not dismiss; the listener receives this dialog and decides whether to close it.
     */
    private void onBlockClicked() {

        if (this.listener != null) {
            this.listener.onBlockRequested(this, this.user);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Following does not close the dialog either, but once followed, closing it no longer
        // reports onDismissed.
        if (!this.followed) {
            if (this.listener != null) {
                this.listener.onDismissed(this);
            }
        }
    }

    /**
     * Called by FollowButton on follow; the user it passes is forwarded, not the field.
     */
    @Override
    public void onFollow(FollowButton view, User user) {
        this.followed = true;

        if (this.listener != null) {
            this.listener.onFollowRequested(this, user);
        }
    }

    /**
     * Unfollow and status changes are ignored, so followed stays true once set.
     */
    @Override
    public void onUnfollow(FollowButton view, User user) {

    }

    @Override
    public void onStatusChanged(User user) {

    }

    public interface FollowDialogListener {
        void onDismissed(FollowDialog dialog);

        void onFollowRequested(FollowDialog dialog, User other);

        void onBlockRequested(FollowDialog dialog, User other);
    }
}
