/*
 * Draws a follow toggle whose look depends on an integer following status, and passes taps on to a
 * listener as follow or unfollow requests. setUserProfile must be called before
 * setFollowingStatus. setFollowingStatus stores the status, restyles the button through
 * applyStatus and copies the status into the User. onClick reads the stored status and calls the
 * OnFollowingStateChangedListener without changing the status, so the listener must call
 * setFollowingStatus when the request completes. setCustomOnClickListener replaces this default
 * click handling.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.AppAttrs;
import syvivel.labs.crave.entities.User;

public class FollowButton extends RelativeLayout implements View.OnClickListener {

    private User userProfile;

    /**
     * Status codes handled here: 0 means not following, 1 following, and -2 following without
     * being allowed to unfollow. -1 and any other value hide the button.
     */
    private int followingStatus;
    private AttributeSet attrs;

    private TextView label;
    private TextView plusSign;

    private OnFollowingStateChangedListener followingListener;
    private OnCustomClickListener customClickListener;

    /**
     * This constructor leaves attrs null, so no styled attributes are read and the text keeps its
     * default size.
     */
    public FollowButton(Context context) {
        super(context);
        initViews();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        initViews();
    }

    public void setOnFollowingStateChangedListener(OnFollowingStateChangedListener followingListener) {
        this.followingListener = followingListener;
    }


    // add text to this view
    private void initViews() {
        // A centered LinearLayout holds the plus sign and the label side by side, keeping both
        // together in the middle of the button.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        LinearLayout liLayout = new LinearLayout(getContext());
        liLayout.setLayoutParams(params);
        addView(liLayout);
        liLayout.setGravity(Gravity.CENTER);
        label = new TextView(getContext());
        plusSign = new TextView(getContext());
        // The plus sign gets 2 dp of right and bottom padding, converted to pixels, to separate it
        // from the label.
        plusSign.setPadding(0, 0, com.wdullaer.materialdatetimepicker.Utils.dpToPx(2f, getResources()),
                com.wdullaer.materialdatetimepicker.Utils.dpToPx(2f, getResources()));
        Typeface fonttypeface = Typeface.createFromAsset(getContext().getAssets(), getContext()
                .getResources().getString(R.string.app_font_bold));
        label.setTypeface(fonttypeface);
        plusSign.setTypeface(fonttypeface);
        plusSign.setText("+");

        liLayout.addView(plusSign);
        liLayout.addView(label);
        // customClickListener is still null during construction, so this view always starts as its
        // own click listener.
        if (customClickListener == null) {
            setOnClickListener(this);
        }

        if (!isInEditMode() && attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppAttrs.Styleables.FollowButton);
            // Index 0 of the FollowButton styleable is the text size. It defaults to 12 sp
            // converted to pixels, so the value is applied with COMPLEX_UNIT_PX to avoid scaling
            // it twice.
            float textSize = typedArray.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    getResources().getDisplayMetrics()));

            if (textSize > 0) {
                try {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    plusSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } catch (RuntimeException e) {
                    Log.e("CustomEditText", "Unable to set font size: ", e);
                }
            }
            typedArray.recycle();
        }
    }

    /**
     * Toggles the button to the "Follow" state
     */
    public void showFollow() {
        setBackground(getContext().getResources().getDrawable(R.drawable.bg_follow_btn));
        plusSign.setTextColor(getContext().getResources().getColor(R.color.follow_btn_text_color));
        plusSign.setVisibility(View.VISIBLE);
        // The plus sign is a separate view, so a leading "+ " is removed from the string to avoid
        // showing it twice.
        label.setText(getContext().getResources().getString(R.string.follow_button_follow_text).replace("+ ", ""));
        label.setTextColor(getContext().getResources().getColor(R.color.follow_btn_text_color));
    }

    /**
     * Toggles the button to the "Following" state
     */
    public void showFollowing() {
        setBackground(getContext().getResources().getDrawable(R.drawable.bg_following_btn));
        label.setText(getContext().getResources().getString(R.string.follow_button_following_text));
        label.setTextColor(getContext().getResources().getColor(R.color.following_btn_text_color));
        plusSign.setVisibility(View.GONE);
    }

    /**
     * Sets the following status shown by the button and updates the attached {@link User} when it differs.
     */
    public void setFollowingStatus(int followingStatus) {
        // Throws when no User is attached, because the status is also written into that User.
        if (userProfile == null) {
            throw new RuntimeException("FollowButton error: attachUserProfile() was not called before calling SetFollowingStatus().");
        }
        this.followingStatus = followingStatus;
        applyStatus(this.followingStatus);
        // The User is written only when its stored status differs.
        if (userProfile != null && userProfile.getFollowingStatus() != followingStatus) {
            userProfile.setFollowingStatus(followingStatus);
        }
    }

    /**
     * Returns the current following status of the button.
     *
     * @return following status.
     */
    public int getFollowingStatus() {
        return followingStatus;
    }

    @Override
    public void onClick(View v) {
        if (userProfile != null) {
            // Status 0 asks the listener to follow and 1 asks it to unfollow. -2 shows a dialog
            // explaining that unfollowing is not possible. Any other status does nothing, and so
            // does a tap with no User attached.
            switch (followingStatus) {
                case 0:
                    notifyFollow(userProfile);
                    break;
                case 1:
                    notifyUnfollow(userProfile);
                    break;
                case -2: {
                    com.afollestad.materialdialogs.MaterialDialog.Builder builder =
                            new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext());
                    builder.content(getResources().getString(R.string.profile_header_cant_unfollow));
                    builder.positiveText("OK");
                    builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                            super.onPositive(dialog);
                        }
                    });
                    builder.show();
                    break;
                }
            }
        }
    }

    public void setUserProfile(User userProfile) {
        this.userProfile = userProfile;
    }

    private void notifyFollow(User userProfile) {
        if (followingListener != null) {
            followingListener.onFollow(this, userProfile);
        }
    }

    private void notifyUnfollow(User userProfile) {
        if (followingListener != null) {
            followingListener.onUnfollow(this, userProfile);
        }
    }

    /**
     * 1 and -2 look the same; only onClick tells them apart. INVISIBLE rather than GONE keeps the
     * button's space in the layout.
     */
    private void applyStatus(int status) {
        switch (status) {
            case 0:
                setVisibility(View.VISIBLE);
                showFollow();
                break;
            case 1:
            case -2:
                setVisibility(View.VISIBLE);
                showFollowing();
                break;
            case -1:
                setVisibility(View.INVISIBLE);
                break;
            default:
                setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * This replaces the listener installed by initViews, so onClick and the follow and unfollow
     * callbacks stop running. The field is read at click time, so the listener can be swapped
     * later.
     */
    public void setCustomOnClickListener(OnCustomClickListener customClickListener) {
        this.customClickListener = customClickListener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FollowButton.this.customClickListener != null) {
                    FollowButton.this.customClickListener.onCustomClick();
                }
            }
        });
    }

    public interface OnFollowingStateChangedListener {
        void onStatusChanged(User userProfile);

        void onFollow(FollowButton followButton, User userProfile);

        void onUnfollow(FollowButton followButton, User userProfile);
    }

    public interface OnCustomClickListener {
        void onCustomClick();
    }
}
