/*
 * Wraps an inflated user-suggestion row (name, avatar, follow button and remove button) in a
 * FrameLayout. It exposes those parts so callers can bind data and attach click handlers.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class UserSuggestionView extends FrameLayout {
    private TextView userNameView;
    private UserImage userImage;
    private FollowButton followButton;
    private ImageView removeButton;

    public UserSuggestionView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The row is inflated without a parent, so the root's layout attributes are dropped.
        // addView then gives it the FrameLayout's default params.
        View convertView = LayoutInflater.from(getContext()).
                                inflate(R.layout.user_suggestion_view, null);

        followButton = (FollowButton) convertView.findViewById(R.id.followBtn);
        userNameView = (TextView) convertView.findViewById(R.id.userName);
        userImage = (UserImage) convertView.findViewById(R.id.userImage);
        removeButton = (ImageView) convertView.findViewById(R.id.removeButton);

        addView(convertView);
    }

    public void setFullName(String fullName) {
        // A null or empty name leaves the current text in place rather than clearing it.
        if (userNameView != null && !TextUtils.isEmpty(fullName))
            userNameView.setText(fullName);
    }

    public UserImage getUserImage() {
        return userImage;
    }

    public FollowButton getFollowButton() {
        return followButton;
    }

    public ImageView getRemoveButton() {
        return removeButton;
    }
}
