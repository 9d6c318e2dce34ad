/*
 * Shows a still image in a zoomable TouchImageView, with a camera placeholder while it loads. It
 * swaps rootLayout4's size between sizeInfo when uncentered and altSizeInfo on startTimeout,
 * resetting the zoom each time, cancels idle callbacks on entering states A and C, and disallows
 * idle D.
 */
package syvivel.labs.crave.fragments.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.TouchImageView;
import syvivel.labs.crave.entities.media.ImageEntity;
import syvivel.labs.crave.presenter.ImageLoader;

public class ImageMediaFragment extends MediaFragment {

	private RelativeLayout rootLayout4;
	protected TouchImageView imageView;
	private ImageEntity media;


	public static ImageMediaFragment newInstance(String contentId) {
        ImageMediaFragment fragment = new ImageMediaFragment();
        Bundle args = new Bundle();
        args.putString("ContentId", contentId);
        fragment.setArguments(args);
        return fragment;
    }


	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_image_media, container, false);

		rootLayout4 = (RelativeLayout) rootView.findViewById(R.id.fragment_image_media_layout_root);
		imageView = (TouchImageView) rootView.findViewById(R.id.fragment_image_media_image);

		// The cast requires an ImageEntity; onViewReady skips the viewer text and description
		// while media is null.
		media = (ImageEntity) mediaInfo;

		ImageLoader loader = new ImageLoader(getContext());
		loader.setPlaceholder(R.drawable.general_cards_camera_placeholder);
		loader.loadUrl(media.getImageUrl(), imageView);

		return rootView;
	}

	@Override
	protected void onViewReady(View rootView) {
		super.onViewReady(rootView);

		// The keyboard margin starts cleared and is then toggled as the keyboard shows and hides.
		applyKeyboardMargin(false);

		if (media != null) {
			openImageViewer(media.getText());
			setDescription(content2.getThumbnailInfo().getDescription());
		}
	}

	@Override
	protected void showStateA() {
		super.showStateA();

		cancelIdleCallbacks();
	}

	@Override
	protected void showStateC() {
		super.showStateC();

		cancelIdleCallbacks();
	}

	@Override
	protected boolean canEnterIdleD() {
		return false;
	}

	@Override
	protected int[] getCollapsedSize() {
		return new int[]{sizeInfo.width, sizeInfo.height};
	}

	@Override
	protected int[] getExpandedSize() {
		return new int[]{altSizeInfo.width, altSizeInfo.height};
	}

	@Override
	public void uncenterMedia() {
		super.uncenterMedia();

		rootLayout4.setLayoutParams(new FrameLayout.LayoutParams(sizeInfo.width, sizeInfo.height));
		// Zoom is reset whenever the image area changes size, so a zoom level from one size does
		// not carry over to the other.
		imageView.resetZoom();
	}

	@Override
	public void startTimeout() {
		super.startTimeout();

		rootLayout4.setLayoutParams(new FrameLayout.LayoutParams(altSizeInfo.width, altSizeInfo.height));
		imageView.resetZoom();
	}

	@Override
	protected void onKeyboardHidden() {
		super.onKeyboardHidden();

		applyKeyboardMargin(false);
	}

	@Override
	protected void onKeyboardShown() {
		super.onKeyboardShown();

		applyKeyboardMargin(true);
	}
}
