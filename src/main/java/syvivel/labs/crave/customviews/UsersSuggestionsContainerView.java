/*
 * Vertical list that shows at most three suggested users at a time, drawn from a queue the caller
 * supplies. When a row is followed or dismissed it fades out and is refilled with the next queued
 * user, or removed if the queue is empty, and the listener gets onEmpty once the last row is gone.
 * bindRow sets up each row's contents, avatar and its follow, row and remove clicks, and reports
 * them through SuggestionsListener.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.util.ConversationImageBinder;

public class UsersSuggestionsContainerView extends LinearLayout {

    private SuggestionsListener suggestionsListener;
    /**
     * Consumed with pop as rows are filled, so the caller's own list object shrinks; null leaves
     * the view empty.
     */
    private LinkedList<User> userProfiles;
    private Picasso picasso;

    public UsersSuggestionsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public UsersSuggestionsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public UsersSuggestionsContainerView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        setOrientation(LinearLayout.VERTICAL);
        // Avatars use the loader shared with SocialAccountImageView.
        picasso = SocialAccountImageView.getSharedImageLoader(getContext());
    }

    public void setUserProfiles(LinkedList<User> profiles) {
        userProfiles = profiles;
        fillRows();
    }

    /**
     * Only fills while the view has no rows, so a second setUserProfiles on a filled view just
     * replaces the queue for later refills. Pops up to three users; with two queued, two rows are
     * added.
     */
    private void fillRows() {
        //Load 3 suggestions
        if(getChildCount() <= 0) {
            for (int i = 0; i < 3; i++) {
                if (userProfiles != null && userProfiles.peek() != null) {
                    addRow(userProfiles.pop());
                }
            }
        }
    }

    private void addRow(User user) {
        if(user != null) {
            UserSuggestionView row = new UserSuggestionView(getContext());
            bindRow(row, user);

            addView(row);
        }
    }

    private void removeRow(final UserSuggestionView row) {
        // With users still queued the row fades out over 300 ms and is rebound rather than
        // removed; the queue is checked again when the fade ends because other rows may have taken
        // the last users meanwhile, and then the recursive call takes the removal branch.
        if(userProfiles.peek() != null) {
            row.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if(userProfiles.peek() == null) {
                        removeRow(row);
                    }
                    else if(row != null) {
                        User user = userProfiles.pop();
                        bindRow(row, user);
                        // Fades back in over 200 ms showing the new user.
                        row.animate().alpha(1).setDuration(200).start();
                    }

                }
            }).start();
        }
        else {
            // Nothing is left to refill, so the row goes at once, and onEmpty fires when it was
            // the last child.
            removeView(row);
            if(getChildCount() == 0 && suggestionsListener != null) {
                suggestionsListener.onEmpty();
            }
        }
    }

    private void bindRow(final UserSuggestionView row, final User user) {
        row.setFullName(user.getFullName());
        ConversationImageBinder.bind(user, row.getUserImage());
        loadAvatar(row.getUserImage().getImageView(), user.getAvatarUrl(), row.getUserImage().getImageTransformation());

        row.getFollowButton().setUserProfile(user);
        row.getFollowButton().setFollowingStatus(user.getFollowingStatus());
        // Follow taps only act when a listener is set: the button shows following, the listener is
        // told, then the row is refilled or removed.
        row.getFollowButton().setCustomOnClickListener(new FollowButton.OnCustomClickListener() {
            @Override
            public void onCustomClick() {
                if(suggestionsListener != null) {
                    row.getFollowButton().showFollowing();
                    suggestionsListener.onFollow(row, user);
                    removeRow(row);
                }
            }
        });
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(suggestionsListener != null) {
                    suggestionsListener.onRowClick(user);
                }
            }
        });
        // Dismissing refills or removes the row even without a listener; onRemove is then sent
        // with the dismissed user.
        row.getRemoveButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeRow(row);
                if(suggestionsListener != null) {
                    suggestionsListener.onRemove(user);
                }
            }
        });
    }

    /**
     * Loads nothing when the loader or transformation is missing; a null or empty URL loads the
     * placeholder resource with the same rounded transformation, so rows without avatars match the
     * others.
     */
    private void loadAvatar(ImageView imageView, String avatarUrl, Transformation imageTransformation) {
        if(picasso != null && imageTransformation != null) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                picasso
                        .load(avatarUrl)
                        .noFade()
                        .fit()
                        .centerCrop()
                        .transform(imageTransformation)
                        .error(R.drawable.general_male_placeholder)
                        .into(imageView);
            } else {
                picasso
                        .load(R.drawable.general_male_placeholder)
                        .noFade()
                        .fit()
                        .centerCrop()
                        .transform(imageTransformation)
                        .into(imageView);
            }
        }

    }

    public void setUserSuggestionsListener(SuggestionsListener listener) {
        suggestionsListener = listener;
    }

    public interface SuggestionsListener {
        void onEmpty();
        void onFollow(UserSuggestionView row, User u);
        void onRowClick(User user);
        void onRemove(User user);
    }
}
