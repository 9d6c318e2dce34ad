/*
 * Shows a user's profile header with name, images, counts, bio, and follow and message controls.
 * Which controls appear depends on whether the profile belongs to the signed-in user and on a
 * regular or mini type read from the fragment arguments. On each resume it resets the views to
 * placeholders and sends the user name to a ChatPresenter that was built with this fragment as its
 * callback; the User passed to showUser fills the views and picks one of six layouts. Taps open
 * other activities or notify a ProfileListener, and a slide-up/slide-down pair toggles the host
 * container for a given user name. The presenter's chat subscription is dropped in onPause.
 */
package syvivel.labs.crave.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.ConversationActivity;
import syvivel.labs.crave.activities.DirectMessagesListActivity;
import syvivel.labs.crave.activities.EditProfileActivity;
import syvivel.labs.crave.activities.UserActivity;
import syvivel.labs.crave.activities.UserProfileActivity;
import syvivel.labs.crave.activities.UsersListActivity;
import syvivel.labs.crave.callbacks.ChatStateListener;
import syvivel.labs.crave.callbacks2.ItemCountCallback;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.ProfileMenuView;
import syvivel.labs.crave.customviews.ProfileUserImage;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.presenter.ChatPresenter;
import syvivel.labs.crave.util.AccountImageTransformation;
import syvivel.labs.crave.util.ConversationImageBinder;

/**
 * Acts as its own click handler, follow-button listener, profile-menu listener and presenter
 * callback, so every event from these sources lands in this one instance.
 */
public class UserProfileFragment2 extends BaseFragment implements View.OnClickListener,
        FollowButton.OnFollowingStateChangedListener, ProfileMenuView.ProfileViewListener,
        ItemCountCallback {

    public static final String TAG = UserProfileFragment2.class.getSimpleName();

    /**
     * Compared in onViewCreated and showUser. Any other value gets the regular height but matches
     * none of the layout branches in showUser and never loads a cover image.
     */
    public static int TYPE_REGULAR = 1;
    public static int TYPE_MINI = 2;

    /**
     * Keys shared by newInstance, which writes the arguments, and loadArguments, which reads them
     * back.
     */
    private static String BUNDLE_TYPE_KEY = "bundle_type";
    private static String BUNDLE_USER_NAME_KEY = "bundle_user_name";

    /**
     * Stays null until showUser runs, which is why the open* methods check it before building an
     * intent.
     */
    private User user;

    private ImageView closeButton;
    private ImageView settingsButton;
    private ImageView messagesButton;
    private TextView newMessagesText;
    private View bottomSeparator;
    private ProfileUserImage userImage;
    private ImageView coverImage;
    private TextView userNameText;
    private ImageView verifiedIcon;
    private FollowButton followButton;
    private TextView oneLineText;
    private View followersLayout;
    private TextView followersText;
    private View followingLayout;
    private TextView followingText;
    private View activitiesLayout;
    private TextView activitiesText;
    private Button sendMessageButton;

    private ProfileMenuView menuView;

    // Last user name requested from the presenter
    private String pendingUserName;

    /**
     * Last count given to setNewMessagesCount. It starts at 0, which keeps the badge hidden.
     */
    private int newMessagesCount;

    /**
     * Created in onViewCreated, so it is still null if onPause runs before a view exists.
     */
    private ChatPresenter presenter;
    /**
     * Set from the host activity in onAttach or later through setProfileListener. It is null if
     * neither supplied one, and every use checks for that.
     */
    private ProfileListener listener;
    /**
     * Passed to blockUser and unblockUser. It is null when the host activity does not implement
     * ChatStateListener.
     */
    private ChatStateListener actionHandler;

    /**
     * Blocks only the followers, following, activities and profile taps. Close, settings, messages
     * and send-message still work.
     */
    private boolean actionsDisabled;

    /**
     * Both are reloaded from the arguments on every refresh, so they always match what newInstance
     * stored.
     */
    private int type;
    private String userName;

    /**
     * Holds the parent container given to onCreateView, not the inflated layout. The height
     * change, visibility toggling and slide animations therefore all act on that container.
     */
    private View rootView;

    /**
     * Stores the type and user name in the argument bundle so they survive the fragment being
     * recreated.
     */
    public static UserProfileFragment2 newInstance(int type, String userName) {
        UserProfileFragment2 fragment = new UserProfileFragment2();
        Bundle arguments = new Bundle();
        arguments.putInt(BUNDLE_TYPE_KEY, type);
        arguments.putString(BUNDLE_USER_NAME_KEY, userName);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Requires the arguments set by newInstance. If the type key is missing, getInt yields 0,
     * which matches neither type constant.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        type = arguments.getInt(BUNDLE_TYPE_KEY);
        userName = arguments.getString(BUNDLE_USER_NAME_KEY);
    }

    /**
     * Takes the host activity as listener and as chat-state handler when it implements those
     * interfaces.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is caught and printed, which leaves the field null. setProfileListener can
        // still supply a listener afterwards.
        try {
            listener = (ProfileListener) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            actionHandler = (ChatStateListener) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The container is kept so the fragment can resize, show and hide the area it is placed
        // in.
        rootView = container;
        return inflater.inflate(R.layout.fragment_chat_user_profile, container, false);
    }

    /**
     * Arguments are loaded first because the height choice at the end depends on type.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
        presenter = new ChatPresenter(getActivity(), this);

        closeButton = (ImageView) view.findViewById(R.id.fragment_user_profile_header_button_close);
        menuView = (ProfileMenuView) view.findViewById(R.id.fragment_user_profile_header_menu_dots);
        settingsButton = (ImageView) view.findViewById(R.id.fragment_user_profile_header_button_settings);
        messagesButton = (ImageView) view.findViewById(R.id.fragment_user_profile_header_button_messages);
        bottomSeparator = view.findViewById(R.id.fragment_user_profile_header_layout_bottom_sep);
        userImage = (ProfileUserImage) view.findViewById(R.id.fragment_user_profile_header_image_user);
        coverImage = (ImageView) view.findViewById(R.id.fragment_user_profile_header_image_cover);
        userNameText = (TextView) view.findViewById(R.id.fragment_user_profile_header_text_user_name);
        oneLineText = (TextView) view.findViewById(R.id.fragment_user_profile_header_text_one_line);
        verifiedIcon = (ImageView) view.findViewById(R.id.fragment_user_profile_header_image_icon);
        followersLayout = view.findViewById(R.id.fragment_user_profile_header_layout_followers);
        followingLayout = view.findViewById(R.id.fragment_user_profile_header_layout_following);
        activitiesLayout = view.findViewById(R.id.fragment_user_profile_header_layout_activities);
        followersText = (TextView) view.findViewById(R.id.fragment_user_profile_header_text_followers);
        followingText = (TextView) view.findViewById(R.id.fragment_user_profile_header_text_following);
        activitiesText = (TextView) view.findViewById(R.id.fragment_user_profile_header_text_activities);
        followButton = (FollowButton) view.findViewById(R.id.fragment_user_profile_header_button_follow);
        sendMessageButton = (Button) view.findViewById(R.id.fragment_user_profile_header_button_send_message);
        newMessagesText = (TextView) view.findViewById(R.id.fragment_user_profile_header_text_new_messages);

        closeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        messagesButton.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        userImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        followersLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        activitiesLayout.setOnClickListener(this);

        // Mini profiles get the smaller height and a different back icon. Every other type gets
        // the regular height.
        if (type == TYPE_MINI) {
            rootView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.user_profile_fragment_type_mini);
            closeButton.setImageResource(R.drawable.x_chat_back_button_selector);
        } else {
            rootView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.user_profile_fragment_type_regular);
            closeButton.setImageResource(R.drawable.general_back_button);
        }
    }

    /**
     * Refreshes on every return to the foreground, so profile data is refetched after leaving for
     * another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * The user image and the name text share one case, so both open the full profile.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_user_profile_header_button_close:
                closeProfile();
                break;
            case R.id.fragment_user_profile_header_button_messages:
                openMessages();
                break;
            case R.id.fragment_user_profile_header_button_settings:
                openSettings();
                break;
            case R.id.fragment_user_profile_header_image_user:
            case R.id.fragment_user_profile_header_text_user_name:
                openUserProfile();
                break;
            case R.id.fragment_user_profile_header_layout_followers:
                openFollowers();
                break;
            case R.id.fragment_user_profile_header_layout_following:
                openFollowing();
                break;
            case R.id.fragment_user_profile_header_layout_activities:
                openActivities();
                break;
            case R.id.fragment_user_profile_header_button_send_message:
                openConversation();
                break;
        }
    }

    /**
     * Closing is left entirely to the listener; with no listener the tap does nothing.
     */
    private void closeProfile() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Starts the editor with request code 10. It does not check user for null or honour
     * actionsDisabled.
     */
    private void openSettings() {
        Intent intent = EditProfileActivity.createIntent(getActivity(), user);
        if (intent != null) {
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Opens the direct-message list and needs no user.
     */
    private void openMessages() {
        Intent intent = DirectMessagesListActivity.createIntent(getActivity());
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Needs a loaded user, but it neither honours actionsDisabled nor notifies the listener before
     * leaving.
     */
    private void openConversation() {
        if (user != null) {
            String userName = user.getUserName();
            Intent intent = ConversationActivity.createIntent(getActivity(), null, userName, true);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Notifies the listener before starting the activity so the host can react first, for example
     * by closing this panel.
     */
    private void openFollowers() {
        if (user != null && !actionsDisabled) {
            Intent intent = UsersListActivity.createIntent(getActivity(),
                    user.getUserName(),
                    UsersListFragment.ListType.FOLLOWERS,
                    null);

            if (intent != null) {
                if (listener != null) {
                    listener.onOpenNewScreen();
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Same flow as openFollowers but for the FOLLOWING list type.
     */
    private void openFollowing() {
        if (user != null && !actionsDisabled) {
            Intent intent = UsersListActivity.createIntent(getActivity(),
                    user.getUserName(),
                    UsersListFragment.ListType.FOLLOWING,
                    null);

            if (intent != null) {
                if (listener != null) {
                    listener.onOpenNewScreen();
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Same gate and listener notification as the user-list screens, but it opens the user's
     * activities screen.
     */
    private void openActivities() {
        if (user != null && !actionsDisabled) {
            Intent intent = UserActivity.createIntent(getActivity(), user.getUserName());

            if (intent != null) {
                if (listener != null) {
                    listener.onOpenNewScreen();
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the standalone profile screen for the loaded user, with the same gate and listener
     * notification as the list screens.
     */
    private void openUserProfile() {
        if (user != null && !actionsDisabled) {
            Intent intent = UserProfileActivity.createIntent(getActivity(), user.getUserName());
            if (intent != null) {
                if (listener != null) {
                    listener.onOpenNewScreen();
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Only changes the flag; views already on screen are not redrawn.
     */
    public void setActionsDisabled(boolean disabled) {
        actionsDisabled = disabled;
    }

    /**
     * The argument name wins over the last requested one. For example, if the arguments hold no
     * name but showUserAnimated loaded "sam", a resume resets the views and requests "sam" again.
     */
    private void refresh() {
        loadArguments();
        resetViews();
        if (userName != null) {
            loadUser(userName);
        } else if (pendingUserName != null) {
            loadUser(pendingUserName);
        }
    }

    /**
     * Puts every field back to placeholders and hides all conditional controls so a previous
     * user's data never shows while a new one loads. The bio text is not touched here.
     */
    private void resetViews() {
        userNameText.setText("--");
        followersText.setText("--");
        followingText.setText("--");
        activitiesText.setText("--");
        followButton.setVisibility(View.GONE);
        sendMessageButton.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        messagesButton.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        newMessagesText.setVisibility(View.GONE);
        verifiedIcon.setVisibility(View.GONE);
        userImage.getImageView().setImageResource(R.drawable.general_male_placeholder);
        coverImage.setImageResource(R.drawable.profile_default_cover_bg_black);
    }

    /**
     * Resends the last requested name without resetting the views. If nothing was loaded yet, that
     * name is null.
     */
    public void reloadUser() {
        presenter.sendMessage(pendingUserName);
    }

    /**
     * Records the name before sending it so that refresh and showUserAnimated can compare against
     * it.
     */
    private void loadUser(String userName) {
        pendingUserName = userName;
        presenter.sendMessage(userName);
    }

    public void setProfileListener(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    //************************* ItemCountCallback ************************************************//

    @Override
    public void showUser(User user) {
        // Stores the user first because every helper below reads this field.
        this.user = user;
        loadProfileImage();
        updateVerifiedIcon();
        userNameText.setText(user.getDisplayName());
        followersText.setText(user.getFollowers());
        followingText.setText(user.getFollowing());
        activitiesText.setText(String.valueOf(user.getActivitiesCount()));

        // Only regular profiles fetch a cover. Mini ones keep the default cover set by resetViews.
        if (type == TYPE_REGULAR) {
            loadCoverImage();
        }
        // The signed-in user is checked first, so isVerified affects only other users. For
        // example, another verified user at TYPE_MINI reaches applyBlockedMiniLayout, while the
        // signed-in user at TYPE_REGULAR reaches applyOwnProfileLayout whatever the flag says.
        if (CraveApplication.isCurrentUser(user) && type == TYPE_MINI) {
            applyOwnProfileMiniLayout();
        } else if (CraveApplication.isCurrentUser(user) && type == TYPE_REGULAR) {
            applyOwnProfileLayout();
        } else if (!CraveApplication.isCurrentUser(user) && type == TYPE_MINI && !user.isVerified()) {
            applyOtherUserMiniLayout();
        } else if (!CraveApplication.isCurrentUser(user) && type == TYPE_REGULAR && !user.isVerified()) {
            applyOtherUserLayout();
        } else if (!CraveApplication.isCurrentUser(user) && type == TYPE_MINI && user.isVerified()) {
            applyBlockedMiniLayout();
        } else if (!CraveApplication.isCurrentUser(user) && type == TYPE_REGULAR && user.isVerified()) {
            applyBlockedLayout();
        }
    }

    /**
     * The messages button is made visible before the badge update because updateMessagesBadge
     * reads that button's visibility.
     */
    private void applyOwnProfileLayout() {
        settingsButton.setVisibility(View.VISIBLE);
        messagesButton.setVisibility(View.VISIBLE);
        updateMessagesBadge(View.VISIBLE);
        updateMenuVisibility(View.GONE);
        updateBioVisibility(View.VISIBLE);
        updateFollowButton(View.GONE);
        sendMessageButton.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
    }

    /**
     * Like the own-profile layout, but without settings or bio so it fits the smaller height.
     */
    private void applyOwnProfileMiniLayout() {
        settingsButton.setVisibility(View.GONE);
        messagesButton.setVisibility(View.VISIBLE);
        updateMessagesBadge(View.VISIBLE);
        updateMenuVisibility(View.GONE);
        updateBioVisibility(View.GONE);
        updateFollowButton(View.GONE);
        sendMessageButton.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
    }

    /**
     * The separator is hidden and then shown again, so it ends visible beside the send-message
     * button.
     */
    private void applyOtherUserLayout() {
        settingsButton.setVisibility(View.GONE);
        messagesButton.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        updateMessagesBadge(View.GONE);
        updateMenuVisibility(View.VISIBLE);
        updateBioVisibility(View.VISIBLE);
        updateFollowButton(View.VISIBLE);
        sendMessageButton.setVisibility(View.VISIBLE);
        bottomSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Same controls as the other-user layout except the bio, which is hidden.
     */
    private void applyOtherUserMiniLayout() {
        settingsButton.setVisibility(View.GONE);
        messagesButton.setVisibility(View.GONE);
        updateMessagesBadge(View.GONE);
        updateMenuVisibility(View.VISIBLE);
        updateBioVisibility(View.GONE);
        updateFollowButton(View.VISIBLE);
        sendMessageButton.setVisibility(View.VISIBLE);
        bottomSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the menu but keeps the follow button. Send-message and its separator depend on the
     * application-wide direct-messages flag.
     */
    private void applyBlockedLayout() {
        settingsButton.setVisibility(View.GONE);
        messagesButton.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        updateMessagesBadge(View.GONE);
        updateMenuVisibility(View.GONE);
        updateBioVisibility(View.VISIBLE);
        updateFollowButton(View.VISIBLE);

        if (CraveApplication.getInstance().isDirectMessagesEnabled()) {
            sendMessageButton.setVisibility(View.VISIBLE);
            bottomSeparator.setVisibility(View.VISIBLE);
        } else {
            bottomSeparator.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mini version of the blocked layout without the bio. The same direct-messages flag decides
     * the send-message button.
     */
    private void applyBlockedMiniLayout() {
        settingsButton.setVisibility(View.GONE);
        messagesButton.setVisibility(View.GONE);
        updateMessagesBadge(View.GONE);
        updateMenuVisibility(View.GONE);
        updateBioVisibility(View.GONE);
        updateFollowButton(View.VISIBLE);

        if (CraveApplication.getInstance().isDirectMessagesEnabled()) {
            sendMessageButton.setVisibility(View.VISIBLE);
            bottomSeparator.setVisibility(View.VISIBLE);
        } else {
            bottomSeparator.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Messages from the presenter are ignored here.
     */
    @Override
    public void showMessage(String message) {
    }

    /**
     * May arrive before or after showUser. For example, a count of 3 while the messages button is
     * visible shows "3", and the same count while the button is hidden keeps the badge gone.
     */
    @Override
    public void setNewMessagesCount(int count) {
        newMessagesCount = count;
        updateMessagesBadge(View.VISIBLE);
    }

    /**
     * Even when asked to show, the badge appears only for a non-zero count on a visible messages
     * button, so other users' profiles never show it.
     */
    private void updateMessagesBadge(int visibility) {
        if (visibility != View.VISIBLE) {
            newMessagesText.setVisibility(View.GONE);
        } else {
            if (newMessagesCount != 0 && messagesButton.getVisibility() == View.VISIBLE) {
                newMessagesText.setVisibility(View.VISIBLE);
                newMessagesText.setText("" + newMessagesCount);
            } else {
                newMessagesText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads user, so it must only run after showUser has stored one. An empty or null bio clears
     * the text but leaves the view's visibility as it was.
     */
    private void updateBioVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            oneLineText.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(user.getBio())) {
                oneLineText.setVisibility(View.VISIBLE);
                oneLineText.setText(user.getBio());
            } else {
                oneLineText.setText("");
            }
        }
    }

    /**
     * Binds the current user and status and then re-registers this fragment, so follow taps arrive
     * in onFollow and onUnfollow.
     */
    private void updateFollowButton(int visibility) {
        if (visibility != View.VISIBLE) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setUserProfile(user);
            followButton.setFollowingStatus(user.getFollowingStatus());
            followButton.setOnFollowingStateChangedListener(this);
        }
    }

    /**
     * The user is bound before the menu is shown so that selected actions carry the right profile.
     */
    private void updateMenuVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            menuView.setVisibility(View.GONE);
        } else {
            menuView.setUserProfile(user);
            menuView.setVisibility(View.VISIBLE);
            menuView.setProfileViewListener(this);
        }
    }

    /**
     * Verified users get the verification icon. Other users get the second icon only if they are
     * artists, and it is hidden otherwise.
     */
    private void updateVerifiedIcon() {
        boolean isVerified = user.isVerified();
        boolean isArtist = user.isArtist();

        if (isVerified) {
            verifiedIcon.setImageResource(R.drawable.profile_verafication_icon);
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setImageResource(R.drawable.general_post_source_indicators_side_menu_block);
            verifiedIcon.setVisibility(isArtist
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * The Picasso cache entry for the normalized URL is invalidated before loading, so a changed
     * image at the same address is fetched again. An empty URL leaves the placeholder from
     * resetViews.
     */
    private void loadProfileImage() {
        String profileImageUrl = user.getImageUrl();
        if (!TextUtils.isEmpty(profileImageUrl)) {
            com.squareup.picasso.Picasso.with(getContext())
                    .invalidate(AccountImageTransformation.normalizeUrl(profileImageUrl));

            ConversationImageBinder.bind(user, userImage);

            com.squareup.picasso.Picasso.with(getContext())
                    .load(profileImageUrl)
                    .centerCrop()
                    .fit()
                    .noFade()
                    .transform(userImage.getImageTransformation())
                    .placeholder(R.drawable.general_male_placeholder)
                    .error(R.drawable.general_male_placeholder)
                    .into(userImage.getImageView());
        }
    }

    /**
     * Invalidates the cached cover before reloading it, like the profile image.
     */
    private void loadCoverImage() {
        String coverImageUrl = user.getCoverImageUrl();
        if (!TextUtils.isEmpty(coverImageUrl)) {
            com.squareup.picasso.Picasso.with(getContext())
                    .invalidate(AccountImageTransformation.normalizeUrl(coverImageUrl));

            com.squareup.picasso.Picasso.with(getContext())
                    .load(coverImageUrl)
                    .centerCrop()
                    .fit()
                    .noFade()
                    .placeholder(R.drawable.profile_default_cover_bg)
                    .error(R.drawable.profile_default_cover_bg)
                    .into(coverImage);
        } else {
            // With no cover URL, the default drawable is loaded through Picasso into the same
            // view.
            com.squareup.picasso.Picasso.with(getContext())
                    .load(R.drawable.profile_default_cover_bg)
                    .centerCrop()
                    .fit()
                    .noFade()
                    .placeholder(R.drawable.profile_default_cover_bg)
                    .error(R.drawable.profile_default_cover_bg)
                    .into(coverImage);
        }
    }

    //************************* OnFollowingStateChangedListener **********************************//

    @Override
    public void onFollow(FollowButton view, User user) {
        // Hands off to the inherited follow, passing this fragment as the callback.
        follow(view, user, this);
    }

    @Override
    public void onUnfollow(FollowButton view, User user) {
        // Hands off to the inherited unfollow, passing this fragment as the callback.
        unfollow(view, user, this);
    }

    /**
     * Updates only the button's status text; the stored user and the counts are not refreshed.
     */
    @Override
    public void onStatusChanged(User user) {
        if (followButton != null) {
            followButton.setFollowingStatus(user.getFollowingStatus());
        }
    }

    //************************* ProfileViewListener **********************************************//

    @Override
    public void onMenuShown() {
        // Do nothing
    }

    /**
     * Block and unblock pass the host handler, which may be null. Any other menu action is
     * ignored.
     */
    @Override
    public void onActionSelected(ProfileMenuView.ProfileViewListener.MenuAction action, User user) {
        switch (action) {
            case BLOCK:
                blockUser(user.getUserName(), user.getDisplayName(), actionHandler);
                break;
            case UNBLOCK:
                unblockUser(user.getUserName(), user.getDisplayName(), actionHandler);
                break;
        }
    }

    @Override
    public void onMenuDismissed() {
        // Do nothing
    }

    //************************* Animations *******************************************************//

    public void showUserAnimated(final String userName) {
        // Toggles on the same name and switches without animation on a different one. For example,
        // if "sam" is shown, showing "sam" hides the panel and showing "kim" loads kim in place. A
        // shown panel with no recorded name falls through to the slide-up branch.
        if (isUserShown() && pendingUserName != null && pendingUserName.equals(userName)) {
            hideUserAnimated();
        } else if (isUserShown() && pendingUserName != null && !pendingUserName.equals(userName)) {
            loadUser(userName);
        } else {
            // Views are cleared when the slide starts and the user is requested only when it ends,
            // so data never arrives mid-slide.
            Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_animation);
            slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Reset views
                    resetViews();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Load the user
                    loadUser(userName);
                }
            });
            // The container must be visible before the animation starts, or the slide would not be
            // seen.
            rootView.setVisibility(View.VISIBLE);
            rootView.startAnimation(slideUpAnimation);
        }
    }

    /**
     * Visibility becomes GONE only when the slide ends, so isUserShown still reports true while
     * the panel moves down.
     */
    public void hideUserAnimated() {
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_animation);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
            }
        });
        rootView.startAnimation(slideDownAnimation);
    }

    /**
     * Shown means the host container is VISIBLE, including while a hide animation is still
     * running.
     */
    public boolean isUserShown() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    //************************* LifeCycle ********************************************************//

    @Override
    public void onPause() {
        // The presenter is null if no view was ever created, hence the check before unsubscribing.
        super.onPause();
        if (presenter != null) {
            presenter.unsubscribeChat();
        }
    }

    /**
     * Implemented by the host to learn when the panel is closed and when another screen is about
     * to open from it.
     */
    public interface ProfileListener {

        void onOpenNewScreen();

        void onClose();
    }
}
