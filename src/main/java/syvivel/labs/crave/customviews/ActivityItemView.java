/*
 * Base row for an activity feed item that shows a user's avatar and header text and reports taps
 * on the avatar or content through an ActivityItemListener. Subclasses inflate their layout in
 * setup and assign userImage and headerText, which setUserThumbnail then fills.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Picasso;

import syvivel.labs.crave.callbacks.ActivityItemListener;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.util.ConversationImageBinder;

public abstract class ActivityItemView extends RelativeLayout {

    protected ActivityItemListener contentClickListener;

    UserImage userImage;
    LinkableTextView headerText;

    public ActivityItemView(Context context) {
        super(context);
    }

    public LinkableTextView getHeaderText() {
        return headerText;
    }

    /**
     * Passes the user to ConversationImageBinder, then loads the avatar with Picasso only for a
     * non-empty URL, with the same placeholder for loading and errors; each call replaces the
     * avatar click handler with one bound to this user's id.
     */
    public void setUserThumbnail(final User u) {
        ConversationImageBinder.bind(u, userImage);

        if (u.getAvatarUrl() != null && !"".equals(u.getAvatarUrl())) {
            Picasso.with(getContext()).load(u.getAvatarUrl()).centerCrop().fit().noFade()
                    .transform(userImage.getImageTransformation())
                    .error(R.drawable.general_male_placeholder).placeholder(R.drawable.general_male_placeholder)
                    .into(userImage.getImageView());
        }
        userImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentClickListener != null) {
                    contentClickListener.onUserClick(u.getUserId());
                }
            }
        });
    }

    /**
     * Empty hook; subclass constructors call their override after super, so it runs once per
     * instance.
     */
    protected void setup() {

    }

    public void setNotificationContentClickListener(ActivityItemListener l) {
        contentClickListener = l;
    }
}
