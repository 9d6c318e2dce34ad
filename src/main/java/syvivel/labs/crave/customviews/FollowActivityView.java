/*
 * Activity row for a follow event: it inflates a thumbnail, header text and follow button, and
 * binds the button to a user only while following is enabled. setFollowVisible sets that flag,
 * while hideFollow only hides the button for the moment.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.entities.User;

public class FollowActivityView extends ActivityItemView {

    private FollowButton followButton;
    private boolean followEnabled = true;

    public FollowActivityView(Context context) {
        super(context);
        setup();
    }

    @Override
    protected void setup() {
        super.setup();

        View mainLayout = LayoutInflater.from(getContext()).inflate(R.layout.row_activity_follow, null);
        userImage = (UserImage) mainLayout.findViewById(R.id.imgThumbnail);
        headerText = (LinkableTextView) mainLayout.findViewById(R.id.txtText);
        followButton = (FollowButton) mainLayout.findViewById(R.id.btnFollow);

        addView(mainLayout);
    }

    public void setFollowVisible(boolean visible) {
        if(visible) {
            followButton.setVisibility(View.VISIBLE);
        }
        else {
            followButton.setVisibility(View.GONE);
        }
        // Remembered so that later bindFollow calls keep the button hidden after
        // setFollowVisible(false).
        followEnabled = visible;
    }

    /**
     * Leaves followEnabled untouched, so the next bindFollow shows the button again.
     */
    public void hideFollow() {
        followButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing while disabled; otherwise it shows the button again and sets its user, current
     * following status and state listener.
     */
    public void bindFollow(FollowButton.OnFollowingStateChangedListener listener, User user) {
        if(followEnabled) {
            followButton.setVisibility(VISIBLE);
            followButton.setUserProfile(user);
            followButton.setFollowingStatus(user.getFollowingStatus());
            followButton.setOnFollowingStateChangedListener(listener);
        }
    }
}
