/*
 * Shows a link post inside the shared media fragment: a WebView loads the LinkContent URL under a
 * toolbar with title, URL, progress bar and back/forward buttons, and a thumbnail image is shown
 * while the container is shrunk. The base class drives states A, B and C. The overrides here
 * switch to inner-page variants whenever the web view has back history, so a browsed page keeps
 * only the close button. Layout changes run width, height and x animators together, and two
 * listeners toggle the thumbnail and the view order at each animation's start and end. The
 * WebViewClient feeds page loads back into the states and refreshes the toolbar on every page
 * start and finish.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Picasso;

import syvivel.labs.crave.entities.content.LinkContent;
import syvivel.labs.crave.util.DimensionUtils;

public class LinkMediaFragment extends MediaFragment
{
    /**
     * Loads the link's URL once, in createContentView. Its back history decides which variant of
     * states A and C is shown.
     */
    private WebView webView;
    /**
     * Stands in for the page while the container is at mini size. It is made visible when
     * shrinking starts and hidden again when the container grows or a timeout starts.
     */
    private ImageView thumbnailImage;

    /**
     * Driven by the chrome client's progress value (0 to 100), shown on page start and hidden on
     * page finish.
     */
    private ProgressBar progressBar;
    private View toolbarLayout;
    private View urlLayout;
    private TextView titleText;
    private TextView urlText;
    private ImageView backButton;
    private ImageView forwardButton;

    /**
     * Passed only to animateToMiniSize, so it runs while the container shrinks, despite its name.
     */
    private Animator.AnimatorListener expandListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
            // Raises the media and top views and shows the thumbnail before the shrink is visible,
            // so the small container shows the image rather than the page.
            bringMediaAndTopToFront();
            thumbnailImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            // The thumbnail is loaded only after the shrink ends, because fit() sizes the request
            // to the image view's final bounds. A missing or failing URL falls back to the
            // no-picture placeholder. The callback ignores both outcomes.
            Picasso.with(getContext()).load(content.getThumbnailUrl()).centerCrop().fit().
                    config(Bitmap.Config.ARGB_8888).placeholder(R.drawable.link_without_pic_placeholder).error(R.drawable.link_without_pic_placeholder)
                    .noFade().into(thumbnailImage, new com.squareup.picasso.Callback()
            {
                @Override
                public void onSuccess()
                {

                }

                @Override
                public void onError()
                {

                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    };

    /**
     * Passed only to animateToFullSize, so it runs while the container grows back to screen size.
     */
    private Animator.AnimatorListener collapseListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
            thumbnailImage.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            // Puts the overlays back on top once the container fills the screen again, undoing the
            // reordering done by the shrink listener.
            bringOverlaysToFront();
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    };

    /**
     * Android needs a public no-argument constructor to re-create the fragment. Use newInstance to
     * supply the content id.
     */
    public LinkMediaFragment() { }

    public static LinkMediaFragment newInstance(String contentId)
    {
        LinkMediaFragment fragment = new LinkMediaFragment();
        Bundle arguments = new Bundle();
        // Stores the id under the "ContentId" argument key. Fragment arguments survive re-creation
        // by the system, unlike constructor parameters.
        arguments.putString("ContentId", contentId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**********************************************/
    /***************** LIFECYCLE ******************/
    /**********************************************/

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(R.layout.fragment_link_media, container, false);

        webView = (WebView) view.findViewById(R.id.fragment_link_media_web_view);
        thumbnailImage = (ImageView) view.findViewById(R.id.fragment_link_media_image_thumbnail);
        toolbarLayout = view.findViewById(R.id.fragment_link_media_layout_web_view_toolbar);
        urlLayout = view.findViewById(R.id.fragment_link_media_layout_web_view_url);
        titleText = (TextView)view.findViewById(R.id.fragment_link_media_text_web_view_url_title);
        urlText = (TextView)view.findViewById(R.id.fragment_link_media_text_web_view_url);

        backButton = (ImageView) view.findViewById(R.id.fragment_link_media_button_web_view_back);
        forwardButton = (ImageView) view.findViewById(R.id.fragment_link_media_button_web_view_forward);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_link_media_progress_bar_web_view);

        // This fragment handles its own clicks in onClick, after the base class's handling.
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are turned on so that linked pages relying on them render in
        // place.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Requires the base class's content to be a LinkContent here; any other type makes this
        // cast throw a ClassCastException.
        webView.loadUrl(((LinkContent) content).getUrl());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Mirrors the page's load percentage on the toolbar progress bar.
                progressBar.setProgress(newProgress);
            }
        });

        return view;
    }

    @Override
    protected void onViewReady(View root)
    {
        super.onViewReady(root);
        // Places the media container below the top area for this fragment type.
        setMediaBelowTop(true);
    }

    /**********************************************/
    /******************* EVENTS *******************/
    /**********************************************/

    @Override
    public void onClick(View view)
    {
        // The base class handles its shared buttons first. Only the two web navigation buttons are
        // handled here.
        super.onClick(view);

        switch (view.getId())
        {
            case R.id.fragment_link_media_button_web_view_back:
                webView.goBack();
                break;
            case R.id.fragment_link_media_button_web_view_forward:
                webView.goForward();
        }
    }

    /**********************************************/
    /***************** STATE: A *******************/
    /**********************************************/

    @Override
    protected void showStateA()
    {
        // Once the user has followed a link, state A uses the inner-page variant instead, which
        // keeps only the close button.
        if(webView.canGoBack()){
            getAspectRatio();
        }else{
            Log.d("LinkMediaFragment", "State A");
            setState(1);
            uncenterMedia();
            // Skips expanding when the layout state is already 2, so the media is not animated
            // again.
            if(getLayoutState() != 2)
                expandMedia();
            AnimatorSet set = new AnimatorSet();
            // Brings in the close button, viewer count, likes and post layout together. The
            // message list and details stay hidden in this state.
            set.playTogether(
                    animateView(closeButton, true),
                    animateView(viewersText, true),
                    animateView(likesLayout, true),
                    animateView(postLayout, true));
            set.start();

            detailsView.setVisibility(View.GONE);
            topDetailsView.setVisibility(View.GONE);
            collapseButton.setVisibility(View.GONE);
            getMessageList().setVisibility(View.GONE);

            getNewMessageLabel().setVisibility(View.GONE);
        }
    }

    /**
     * Left empty, so idle A changes nothing for link posts.
     */
    @Override
    protected void showStateAIdle()
    {
    }

    /**********************************************/
    /***************** STATE: B *******************/
    /**********************************************/

    @Override
    protected void showStateB()
    {
        Log.d("LinkMediaFragment", "State B");
        // State 2 shrinks the container to mini size, which shows the thumbnail, and brings in the
        // message list in place of the post layout.
        setState(2);
        uncenterMedia();
        layoutMediaSmall();

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                animateView(closeButton, true),
                animateView(viewersText, true),
                animateView(likesLayout, true),
                animateView(getMessageList(), true));
        set.start();

        detailsView.setVisibility(View.GONE);
        topDetailsView.setVisibility(View.GONE);
        collapseButton.setVisibility(View.GONE);

        getNewMessageLabel().setVisibility(View.GONE);
    }

    /***************************************************/
    /***************** STATE: C/IDLE C *****************/
    /***************************************************/

    @Override
    protected void showStateC()
    {

        // With back history, state C becomes the inner-page variant. Otherwise the base class's
        // state C runs.
        if(webView.canGoBack()) {
            shareContent();
        }
        else {
            super.showStateC();
        }
    }

    /**
     * Inner-page state A: records state 1, expands the media every time and animates only the
     * close button, hiding every other overlay.
     */
    protected void getAspectRatio()
    {
        Log.d("LinkMediaFragment", "State A Inner Page");
        setState(1);
        uncenterMedia();
        expandMedia();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                animateView(closeButton, true));

        set.start();

        viewersText.setVisibility(View.GONE);
        likesLayout.setVisibility(View.GONE);
        postLayout.setVisibility(View.GONE);

        detailsView.setVisibility(View.GONE);
        topDetailsView.setVisibility(View.GONE);
        collapseButton.setVisibility(View.GONE);
        getMessageList().setVisibility(View.GONE);

        getNewMessageLabel().setVisibility(View.GONE);
    }

    protected void shareContent(){
        // State 2 had slid the container right to its mini position, so x is reset to 0 before
        // switching to state 3.
        if(getState() == 2){
            getMediaContainer().setX(0);
        }
        Log.d("LinkMediaFragment", "State C Inner Page");
        setState(3);
        // Pending idle callbacks are cancelled before a new timeout starts. The startTimeout
        // override also hides the thumbnail and raises the overlays.
        cancelIdleCallbacks();
        startTimeout();

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                animateView(closeButton, true));
        set.start();

        viewersText.setVisibility(View.GONE);
        likesLayout.setVisibility(View.GONE);
        postLayout.setVisibility(View.GONE);

        detailsView.setVisibility(View.GONE);
        topDetailsView.setVisibility(View.GONE);
        collapseButton.setVisibility(View.GONE);
        getMessageList().setVisibility(View.GONE);

        getNewMessageLabel().setVisibility(View.GONE);
    }


    @Override
    public boolean canShare()
    {
        // Steps back through the web view's history first; true only once there is none left
        if(webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;

    }

    /**
     * Returns false, so link posts report that they never enter idle C.
     */
    @Override
    protected boolean canEnterIdleC() {
        return false;
    }


    /******************************************************/
    /***************** MEDIA ANIMATIONS *******************/
    /******************************************************/

    @Override
    protected void onContainerTouch()
    {
        // Touches on the container reach the base class only while the media is not centered.
        if(!isCentered())
            super.onContainerTouch();
    }

    @Override
    public void uncenterMedia()
    {
        super.uncenterMedia();
        // In layout state 1 the thumbnail is shown again after uncentering.
        if(getLayoutState() == 1)
            thumbnailImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void startTimeout()
    {
        // Every timeout also puts the overlays on top and hides the thumbnail.
        super.startTimeout();
        bringOverlaysToFront();
        thumbnailImage.setVisibility(View.GONE);
    }

    /**
     * Gives the pixel target for animateToFullSize: the full screen width and height.
     */
    @Override
    protected int[] getCollapsedSize()
    {
        return new int[] {
                DimensionUtils.getScreenWidth(getContext()),
                DimensionUtils.getScreenHeight(getContext())
        };
    }

    @Override
    protected int[] getExpandedSize()
    {
        // Returns MATCH_PARENT for both sides rather than pixel sizes.
        return new int[] {
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        };
    }

    /**********************************************/
    /******************* LAYOUT *******************/
    /**********************************************/

    @Override
    public void layoutMediaSmall()
    {
        super.layoutMediaSmall();
        // Adds the size animation after the base class's layout step. Its listener shows the
        // thumbnail and loads the image.
        animateToMiniSize(expandListener);
    }

    @Override
    public void expandMedia()
    {
        super.expandMedia();
        // Adds the size animation after the base class's step, animating the container back to
        // full screen; its listener hides the thumbnail.
        animateToFullSize(collapseListener);
    }

    /**
     * Plays the width, height and x animators together with one listener. When isValid() is false
     * nothing runs, so the listener's thumbnail and ordering changes are skipped as well.
     */
    private void animateLayout(int fromWidth, int toWidth, int fromHeight, int toHeight, float fromX, float toX, Animator.AnimatorListener listener)
    {
        if(isValid())
        {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(listener);
            animatorSet.playTogether(
                    animateWidth(fromWidth, toWidth),
                    animateHeight(fromHeight, toHeight),
                    animateX(fromX, toX)
            );
            animatorSet.start();
        }
    }

    /**
     * Shrinks the container to a third of its width and a sixth of its height, aligned to the
     * right. For example, 1080 by 1920 with margin m goes to 360 by 320 at x = 1080 − 360 − m, so
     * the right edge sits m pixels inside the parent's edge.
     */
    private void animateToMiniSize(Animator.AnimatorListener listener)
    {
        animateLayout(
                getMediaContainer().getMeasuredWidth(),
                getMediaContainer().getMeasuredWidth() / 3,
                getMediaContainer().getMeasuredHeight(),
                getMediaContainer().getMeasuredHeight() / 6,
                getMediaContainer().getX(),
                getMediaContainer().getMeasuredWidth() -
                        (getMediaContainer().getWidth() / 3) -
                        getResources().getDimensionPixelSize(R.dimen.media_container_mini_right_margins),
                listener);
    }

    /**
     * Animates from the current measured size and x back to the screen size from getCollapsedSize,
     * at x = 0.
     */
    private void animateToFullSize(Animator.AnimatorListener listener)
    {
        animateLayout(
                getMediaContainer().getMeasuredWidth(),
                getCollapsedSize()[0],
                getMediaContainer().getMeasuredHeight(),
                getCollapsedSize()[1],
                getMediaContainer().getX(),
                0,
                listener
        );
    }

    /**
     * Sets enabled or disabled icons for the back and forward buttons from the web view's history.
     * It removes both buttons when there is no history either way, and shows both otherwise.
     */
    private void toggleLike()
    {
        if(isValid())
        {if (webView.canGoBack()) {
                backButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.link_post_left_back_btn_selector));
            }
            else {
                backButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.link_post_left_back_btn_disable));
            }

            if (webView.canGoForward()) {
                forwardButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.link_post_right_back_btn_selector));
            }
            else {
                forwardButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.link_post_right_back_btn_disable));
            }

            if(!webView.canGoBack() && !webView.canGoForward()) {
                hideNavButtons();
            }
            else {
                updateLikesUi();

            }
        }
    }

    /**
     * With the buttons shown, the URL block takes the small left margin so it fits beside them.
     */
    private void updateLikesUi() {
        ((RelativeLayout.LayoutParams)urlLayout.getLayoutParams()).setMargins(getResources().getDimensionPixelOffset(R.dimen.link_url_left_margins_small),0, getResources().getDimensionPixelOffset(R.dimen.link_url_left_margins),0);
        backButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
    }

    /**
     * With no buttons, the URL block uses the regular margin on both sides.
     */
    private void hideNavButtons() {
        ((RelativeLayout.LayoutParams)urlLayout.getLayoutParams()).setMargins(getResources().getDimensionPixelOffset(R.dimen.link_url_left_margins),0,getResources().getDimensionPixelOffset(R.dimen.link_url_left_margins),0);
        backButton.setVisibility(View.GONE);
        forwardButton.setVisibility(View.GONE);
    }

    /**************************************************************************/
    /*********************************** VIEW CLIENT **************************/
    /**************************************************************************/

    private class LinkWebViewClient extends WebViewClient
    {
        @Override

        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // Sets the title the web view reports when loading starts; onPageFinished sets it
            // again once the page is done.
            titleText.setText(view.getTitle());
            urlText.setText(url);
            toggleLike();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false lets the WebView load every clicked link itself instead of handing
            // it to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // A finished page while centered enters state C. Otherwise it enters state A, unless
            // the layout state is already 1.
            if (isCentered()) {
                showStateC();
            }
            else if(getLayoutState() != 1){
                showStateA();
            }

            progressBar.setVisibility(View.GONE);
            titleText.setText(view.getTitle());
            urlText.setText(url);
            // Refreshes the button icons, because the finished load may have changed the back and
            // forward history.
            toggleLike();
        }
    }
}
