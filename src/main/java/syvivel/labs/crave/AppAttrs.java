package syvivel.labs.crave;

import com.jaygame.jaygame.R;

/**
 * The attribute arrays the custom views read with obtainStyledAttributes, taken from the
 * declare-styleable entries of res/values/attrs.xml.
 */
public final class AppAttrs {

    private AppAttrs() {
    }

    public static final class Styleables {

        private Styleables() {
        }

        /** Read by FollowButton and BlockButton: 0 label text size. */
        public static final int[] FollowButton = R.styleable.FollowButton;

        /** 0 title, 1 description. */
        public static final int[] ErrorLayout = R.styleable.ErrorLayout;

        /** 0 thumbnail URL, 1 video URL, 2 loop, 3 sound enabled, 4 muted. */
        public static final int[] StreamPlayer = R.styleable.StreamPlayer;

        /** Read by ToggleableImageView: 0 checked drawable, 1 unchecked drawable. */
        public static final int[] ToggleableImage = R.styleable.ToggleableImage;

        /** 0 title text size, 1 description text size. */
        public static final int[] MediaDetailsView = R.styleable.MediaDetailsView;
    }
}
