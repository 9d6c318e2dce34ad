package syvivel.labs.crave.util;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.UserImage;
import syvivel.labs.crave.entities.User;

/**
 * Styles an avatar frame for its user before the picture is loaded into it: artists get the
 * artist border, premium fans the premium border and badge, everyone else the default.
 */
public class ConversationImageBinder {

    public static void bind(User user, UserImage image) {
        if (user.isArtist()) {
            image.setArtistStyle();
        } else if (user.isPremium() && CraveApplication.isPremiumEnabled()) {
            image.setPremiumStyle();
        } else {
            image.setDefaultStyle();
        }
    }
}
