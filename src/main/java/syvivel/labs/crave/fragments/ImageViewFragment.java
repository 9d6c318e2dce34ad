/*
 * Shows one image full screen, loading it with Picasso from a network URL or from a local file
 * path. When an entity id is given, the entity is looked up in EntityStore and its counts fill a
 * footer with share and user-list actions; without one, the footer is hidden. The back button and
 * a swipe both close the viewer through the CloseListener. Touches reach the gesture layout only
 * while the image is not zoomed in.
 */
package syvivel.labs.crave.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

import java.io.File;

import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.customviews.ActionFooterView;
import syvivel.labs.crave.customviews.AnimationImageView;
import syvivel.labs.crave.customviews.CardMediaFooterView;
import syvivel.labs.crave.customviews.GesturesRelativeLayout;
import syvivel.labs.crave.customviews.TouchImageView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.presenter.LikePresenter;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;

public class ImageViewFragment extends BaseFragment implements ItemListeners.ItemActionListener, ActionFooterView.FooterListener {

    /**
     * Stays null when the single-argument newInstance was used or the store has no entity for the
     * id.
     */
    private StreamEntity entity;
    private LikePresenter presenter;
    private AnimationImageView likeAnimation;
    private CardMediaFooterView footerView;
    private GesturesRelativeLayout gesturesLayout;

    @Override
    public void onItemRemoved(int position, ActivityItem item) {

    }

    @Override
    public void onItemAdded(int position, ActivityItem item) {

    }


    public interface CloseListener {
        public void onClose();
    }

    /**
     * May be null; then the back button and swipe do nothing.
     */
    private CloseListener closeListener;

    public static ImageViewFragment newInstance(String entityId, String imageUrl) {
        if (TextUtils.isEmpty(entityId) || TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        // The key is spelled "entitiy_id" here and in onCreateView, and both must match.
        args.putString("entitiy_id", entityId);
        args.putString("image_url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static ImageViewFragment newInstance(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_imageview, null);
        presenter = new LikePresenter(this);
        likeAnimation = (AnimationImageView) view.findViewById(R.id.likeAnimation);

        if (getArguments().containsKey("entitiy_id")) {
            entity = EntityStore.getEntity(getArguments().getString("entitiy_id"));
        }

        final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imgImage);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // At zoom 1 or less, the gesture layout decides whether the event is consumed,
                // which is how a swipe can close the viewer. When zoomed in, returning false
                // leaves the event to the image view itself. gesturesLayout is assigned later in
                // this method, before any touch can arrive.
                return  imageView.getCurrentZoom() <= 1 ? gesturesLayout.onTouchEvent(event) : false;
            }
        });

        String imgUrl = getArguments().getString("image_url");
        if (!TextUtils.isEmpty(imgUrl)) {
            // Any string that is not a network URL is treated as a local file path.
            if (!URLUtil.isNetworkUrl(imgUrl)) {
                com.squareup.picasso.Picasso.with(getActivity())
                        .load(Uri.fromFile(new File(imgUrl)))
                        .into(imageView);
            } else {
                com.squareup.picasso.Picasso.with(getActivity())
                        .load(imgUrl)
                        .into(imageView);
            }
        }

        ImageView btnBack = (ImageView) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        footerView = (CardMediaFooterView) view.findViewById(R.id.mediaFooterView);

        // without an entity there is nothing to show in the footer
        if (entity == null) {
            footerView.setVisibility(View.GONE);
        } else {
            // The footer listener is set only when an entity exists, so onShareClick and
            // onUsersClick can use entity without a null check.
            footerView.setFooterClickListener(this);
            bindFooter();
        }

        gesturesLayout = (GesturesRelativeLayout) view.findViewById(R.id.rootLayout);
        gesturesLayout.setGesturesRelativeLayoutListener(new GesturesRelativeLayout.OnGestureListener() {
            @Override
            public void onSwipe() {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }

            @Override
            public void onSingleTap() {

            }
        });



        return view;
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    @Override
    protected String getLogsTag() {
        return "ImageViewFragment";
    }

    @Override
    public void onLikeToggle(boolean isLiked) {

    }

    @Override
    public void onRepostToggle(boolean isReposted) {

    }

    @Override
    public void onChatClick() {

    }

    @Override
    public void onShareClick() {
        DimensionUtils.share(getActivity(), entity.getId());
    }

    @Override
    public void onUsersClick(UsersListFragment.ListType type) {
        showUserListActivity(entity.getPostId(), type, null);
    }

    private void bindFooter() {
        // The counts and states are copied once, when the view is created.
        footerView.setLikesCount(entity.getLikesCount());
        footerView.setRepostsCount(entity.getRepostsCount());
        footerView.setCommentsCount(entity.getCommentsCount());
        footerView.setLiked(entity.isLiked());
        footerView.setReposted(entity.isReposted());
    }
}
