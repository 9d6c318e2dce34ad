/*
 * Shows an artist collaboration item as a thumbnail photo with a collab text label, inside the
 * layout and state handling it inherits from MediaFragment. createContentView inflates the views,
 * starts the photo load and casts mediaInfo to Artist, and onViewReady later reads that Artist's
 * text for the image viewer. The base layout transitions (layoutMediaSmall, expandMedia,
 * startTimeout) are extended so the collab text's size and width follow the container: a third of
 * full size in the mini layout, full size otherwise. A touch on the container opens the video
 * screen behind a permission check, except when the media is not centered and the layout state is
 * 1, where the base handling runs.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.activities.VideoColabActivity;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.Artist;
import syvivel.labs.crave.presenter.ImageLoader;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.PermissionUtils;

public class CollabMediaFragment extends MediaFragment implements ImageLoader.StateListener {

    private ImageView photoView;
    private TextView collabText;

    private Artist media;


    /**
     * The id travels in the arguments bundle under the key "ContentId", so it is still there when
     * the framework re-creates the fragment.
     */
    public static CollabMediaFragment newInstance(String contentId) {
        CollabMediaFragment fragment = new CollabMediaFragment();
        Bundle args = new Bundle();
        args.putString("ContentId", contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onRefresh2() {
        super.onRefresh2();

        // Media takes the full screen width and half the screen height; the multiply happens
        // before the integer divide, so a 1919 px screen gives 1919*50/100 = 959.
        mediaInfo.setWidth(DimensionUtils.getScreenWidth(getContext()));
        mediaInfo.setHeight(DimensionUtils.getScreenHeight(getContext()) * 50/100);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_collab_media, container, false);

        photoView = (ImageView) rootView.findViewById(R.id.fragment_collab_image_photo);
        collabText = (TextView) rootView.findViewById(R.id.fragment_collab_text_collab);

        // Passing this as the StateListener makes onSuccess switch the photo to center-crop once
        // the image arrives; a failed load keeps the layout's scale type.
        new ImageLoader(getContext(), this).loadUrl(mediaInfo.getThumbnailUrl(), photoView);

        // The cast fails with ClassCastException if mediaInfo is not an Artist; onViewReady
        // dereferences media, so it relies on this assignment.
        media = (Artist) mediaInfo;

        return rootView;
    }

    @Override
    protected void onViewReady(View rootView) {
        super.onViewReady(rootView);

        // The offset is turned off while the keyboard is shown and back on when it hides.
        setRecyclerTopOffset(true);
        openImageViewer(media.getText());
        setDescription(content2.getThumbnailInfo().getDescription());
        setNoResultVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onContainerTouch can lock the activity to portrait before opening the video, so
        // returning to this fragment lets the sensor drive orientation again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected int[] getCollapsedSize() {
        // animateToFull targets this collapsed size, taken from sizeInfo, while the expanded size
        // comes from altSizeInfo.
        return new int[]{sizeInfo.width, sizeInfo.height};
    }

    @Override
    protected int[] getExpandedSize() {
        return new int[]{altSizeInfo.width, altSizeInfo.height};
    }

    private int collabTextSize() {
        return getResources().getDimensionPixelSize(R.dimen.text_size_collab);
    }

    /**
     * Integer division by 3, so a 100 px dimension gives a 33 px mini text size.
     */
    private int collabTextSizeMini() {
        return getResources().getDimensionPixelSize(R.dimen.text_size_collab)/3;
    }

    private int collabTextWidth() {
        return getResources().getDimensionPixelSize(R.dimen.text_width_collab);
    }

    private int collabTextWidthMini() {
        return getResources().getDimensionPixelSize(R.dimen.text_width_collab) / 3;
    }

    @Override
    protected void showStateC() {
        super.showStateC();

        // After the base state C setup the container is pinned to the top edge.
        getMediaContainer().setY(0);
    }

    @Override
    public void uncenterMedia() {
        super.uncenterMedia();
    }

    @Override
    public void startTimeout() {
        super.startTimeout();

        bringOverlaysToFront();
        // The text jumps straight to full width and size here with no animation; pixel units keep
        // the dimension from being scaled a second time.
        collabText.getLayoutParams().width = collabTextWidth();
        collabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, collabTextSize());
    }

    @Override
    public void layoutMediaSmall() {
        super.layoutMediaSmall();

        // The shrink animation is started before the z-order change, and the media and top bar are
        // then raised above the overlays.
        animateToMini();
        bringMediaAndTopToFront();
    }

    @Override
    public void expandMedia() {
        super.expandMedia();

        animateToFull();
        bringOverlaysToFront();
    }


    @Override
    protected void onKeyboardShown() {
        super.onKeyboardShown();

        setRecyclerTopOffset(false);
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();

        setRecyclerTopOffset(true);
    }

    @Override
    protected void onContainerTouch() {
        // Centered media locks portrait before opening the video; otherwise the video opens unless
        // the layout state is 1, and only that last case falls back to the base touch handling.
        if (isCentered()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            openVideo(content2);
        } else if (getLayoutState() != 1) {
            openVideo(content2);
        } else {
            super.onContainerTouch();
        }
    }


    /**
     * Runs the base container animators for width, height, x and y alongside the collab text size
     * and width animators in one AnimatorSet so they move in step; it does nothing when isValid()
     * is false.
     */
    private void animateLayout(int widthFrom, int widthTo, int heightFrom, int heightTo,
                               float xFrom, float xTo, float yFrom, float yTo,
                               float collabSizeFrom, float collabSizeTo, int collabWidthFrom, int collabWidthTo) {
        if (!isValid()) {
            return;
        }

        ValueAnimator collabSizeAnim = ValueAnimator.ofFloat(collabSizeFrom, collabSizeTo);
        collabSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                collabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        });

        ValueAnimator collabWidthAnim = ValueAnimator.ofInt(collabWidthFrom, collabWidthTo);
        collabWidthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Each frame writes the animated width straight into the text view's existing
                // layout params.
                collabText.getLayoutParams().width = value;
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animateWidth(widthFrom, widthTo),
                animateHeight(heightFrom, heightTo),
                animateX(xFrom, xTo),
                animateY(yFrom, yTo),
                collabWidthAnim,
                collabSizeAnim
        );
        animatorSet.start();
    }

    private void animateToMini() {
        // Targets a third of the container's size, parked against the right and top margins: with
        // a 1080 px container and a 32 px right margin, x goes to 1080 - 360 - 32 = 688.
        animateLayout(getMediaContainer().getMeasuredWidth(), getMediaContainer().getMeasuredWidth()/3,
                getMediaContainer().getMeasuredHeight(), getMediaContainer().getMeasuredHeight()/3,
                getMediaContainer().getX(), getMediaContainer().getMeasuredWidth() - getMediaContainer().getWidth()/3 - getResources().getDimensionPixelSize(R.dimen.media_container_mini_right_margins),
                getMediaContainer().getY(), getResources().getDimensionPixelSize(R.dimen.media_container_mini_top_margins),
                collabText.getTextSize(), collabTextSizeMini(),
                collabText.getWidth(), collabTextWidthMini()
        );
    }

    private void animateToFull() {
        // Animates from the current bounds back to the collapsed size at the origin, and the text
        // back to its full size and width.
        animateLayout(getMediaContainer().getMeasuredWidth(), getCollapsedSize()[0],
                getMediaContainer().getMeasuredHeight(), getCollapsedSize()[1],
                getMediaContainer().getX(), 0,
                getMediaContainer().getY(), 0,
                collabText.getTextSize(), collabTextSize(),
                collabText.getWidth(), collabTextWidth()
        );
    }

    /**
     * Asks for permission 1 first; on grant it builds the video intent and, when DimensionUtils
     * says the stream needs a purchase, routes it through openIAPActivity with code 2 instead of
     * starting it directly. A null intent or a denial does nothing.
     */
    private void openVideo(final StreamEntity stream) {
        runWithPermission(1, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = VideoColabActivity.createIntent(getActivity(), stream.getId());
                if (intent != null) {
                    if (DimensionUtils.requiresPurchase(stream)) {
                        openIAPActivity(2, intent);
                    } else {
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Override
    public void onStart() {
        // This is also Fragment.onStart, so it must call through.
        super.onStart();
    }

    @Override
    public void onSuccess() {
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onError() {

    }
}
