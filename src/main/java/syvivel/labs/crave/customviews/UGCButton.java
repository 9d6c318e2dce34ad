/*
 * Builds a floating upload menu: a toggle icon that, when tapped, fades in a full-size overlay of
 * upload-type buttons that pop in one after another and pop out in the same staggered way on the
 * next tap. Tapping an upload button either calls UploadListener directly or opens a row of up to
 * three sub-options, reached by icons that fly from the tapped button to each slot. Control runs
 * from the toggle click through toggleExpanded into runExpandAnimation or runCollapseAnimation.
 * Background taps go through toggleClickListener into collapseOptions or back to the toggle.
 * isExpanded, isAnimating and iconPositions are shared between these paths. initViews must run
 * before anything else, because every other method uses the views it looks up.
 */
package syvivel.labs.crave.customviews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easing.animation.interpolator.EasingInterpolator;
import com.easing.animation.interpolator.EasingType;
import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.util.DialogUtils;

/**
 * initViews adds the overlay first and the toggle layout second, so inside this RelativeLayout the
 * toggle draws on top of the overlay.
 */
public class UGCButton extends RelativeLayout {


    //The toggle button and its layout come from upload_button_extended_layout.xml,
    //the extended layout holds the option buttons
    private ImageView toggleButton;
    /**
     * Full-size overlay that holds the upload buttons and the sub-option row. It is GONE while
     * collapsed and becomes VISIBLE from the start of an expand until a collapse animation ends or
     * is cancelled.
     */
    private RelativeLayout extendedLayout;
    /**
     * Inflated layout that holds toggleButton; it is added after extendedLayout so that it stays
     * above the overlay.
     */
    private View baseLayout;

    /*
    * Click listener for the background of the extended layout
    * */
    private OnClickListener toggleClickListener;

    /**
     * Listener for a single icon flight. It raises isAnimating at the start; at the end it hides
     * the flying icon, reveals the real view it landed on, and clears the flag.
     */
    private class TransitionListener implements Animator.AnimatorListener {

        private View hideTarget;
        private View showTarget;

        public TransitionListener(View hideTarget, View showTarget) {
            this.hideTarget = hideTarget;
            this.showTarget = showTarget;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // toggleClickListener reads this flag, so background taps are ignored while any icon
            // is in flight.
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Either target may be null; ShowButtonsListener passes no show target.
            if (hideTarget != null) {
                hideTarget.setVisibility(View.INVISIBLE);
            }
            if (showTarget != null) {
                showTarget.setVisibility(View.VISIBLE);
            }
            isAnimating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Used when icons fly back into their button: after the base class hides the icon, every
     * upload button is made VISIBLE again. Each returning icon has its own instance, so the
     * buttons are set visible once per icon; the repeated calls only set the same value again.
     */
    private class ShowButtonsListener extends TransitionListener {

        public ShowButtonsListener(View hideTarget) {
            super(hideTarget, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The base call runs first, so the icon is hidden and isAnimating cleared before the
            // buttons reappear.
            super.onAnimationEnd(animation);
            setButtonsVisibility(View.VISIBLE);
        }
    }
    /*
    * The ImageView is the icon representing the buttons and the TextView is the label for that same button
    * */


    /*
    * Upload button listener
    * */
    private UploadListener uploadListener;
    //set if the upload button is currently collapsed or expanded
    private boolean isExpanded;
    /*
    * Animation stuff
    * */
    private RotateAnimation openRotation;
    private RotateAnimation closeRotation;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Set in setupCollabButton. It decides whether the collab row goes into uploadOptions and
     * whether setButtonsVisibility touches collabButton.
     */
    private boolean collabEnabled;
    private boolean isAnimating;


    /**
     * Holds the three sub-option slots. When it is VISIBLE, a sub-option row is open, and the
     * button click handlers and runCollapseAnimation branch on that.
     */
    private ViewGroup optionsContainer;
    /**
     * Three image views in the overlay that are animated between an upload button and the
     * sub-option slots. Index i always travels to optionViews[i].
     */
    private ImageView[] animatedIcons;
    /**
     * The sub-option slots, filled by configureOption and looked up once in setupOptionViews.
     */
    private View[] optionViews;
    /**
     * Filled in the order the setup methods run, and that order is also the stagger order for
     * pop-in and pop-out. Only rows found in the inflated layout are added.
     */
    private List<UploadOption> uploadOptions;

    /**
     * List of different types of buttons that the user can use
     */
    private ImageView liveIcon;
    private LinearLayout liveButton;
    private TextView liveText;

    private LinearLayout pictureButton;
    private ImageView photoIcon;
    private TextView photoText;

    private LinearLayout gifButton;
    private ImageView gifIcon;
    private TextView gifText;

    private LinearLayout videoButton;
    private ImageView videoIcon;
    private TextView videoText;

    private LinearLayout askButton;
    private ImageView askIcon;
    private TextView askText;
    /*
    * Collab button, only used when collab is enabled
    * */
    private LinearLayout collabButton;
    private ImageView collabIcon;
    private TextView collabText;

    /**
     * Window position of the last tapped upload button, with y made relative to the overlay.
     * animateOptionsIn writes it and collapseOptions reads it to fly the icons back, then sets it
     * to null.
     */
    private int[] iconPositions;
    private LinearLayout textButton;
    private ImageView textIcon;
    private TextView textText;

    /**
     * Callbacks fired by the leaf buttons and sub-options. Every call site checks for a null
     * listener, so without one a tap only changes the menu's own views.
     */
    public interface UploadListener {
        public void onGifSelected(PickSource source);
        public void onVideoSourcePicked(PickSource source);
        public void onTextSelected();
        public void onLinkSelected();
        public void onCollabSelected();
        public void onScheduleSelected();
        public void onGoLiveSelected();
        public void onPollSelected();
        public void onQuizSelected();
        public void onGifSelected();

        /**
         * Where picked media should come from; the picture and video sub-options pass one value
         * per slot.
         */
        public enum PickSource {CAMERA, GALLERY, SEARCH}
    }

    /**
     * Both constructors call initViews, so a view inflated from XML and one built in code get the
     * same children.
     */
    public UGCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UGCButton(Context context) {
        super(context);
        initViews();
    }

    /**
     * Forwards a programmatic click to the toggle, which expands or collapses the menu. It then
     * runs the normal click handling of this view.
     */
    @Override
    public boolean performClick() {
        toggleButton.performClick();
        return super.performClick();
    }

    /**
     * Does nothing when the menu is already collapsed.
     */
    public void collapseIfExpanded(){
        if (isExpanded()){
            toggleExpanded();
        }
    }

    /**
     * The field is read when each click happens, so the listener can be set or replaced at any
     * time after construction.
     */
    public void setUploadButtonViewListeners(UploadListener listener) {
        uploadListener = listener;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * The order of steps matters. uploadOptions must exist before the setup methods add to it, the
     * rotations must exist before the toggle can be clicked, and the overlay must be inflated
     * before any button lookup.
     */
    private void initViews() {
        uploadOptions= new ArrayList<>();
        initRotations();
        // The same CraveApplication.e() result later decides whether setButtonsVisibility touches
        // liveButton, which is only looked up in the artist branch.
        if (CraveApplication.e()) {
            extendedLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.upload_button_extended_layout_artist, null);
            setupArtistOptions();
        }else{
            extendedLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.upload_button_extended_layout_user, null);
            setupUserOptions();
        }

        // MATCH_PARENT lets the overlay cover the whole view, so taps anywhere on it reach
        // toggleClickListener.
        RelativeLayout.LayoutParams waveButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        extendedLayout.setLayoutParams(waveButtonParams);
        // The overlay stays GONE until toggleExpanded opens it.
        extendedLayout.setVisibility(View.GONE);
        addView(extendedLayout);

        // These three icons must exist in both overlay layouts, because animateOptionsIn and
        // collapseOptions index them directly.
        animatedIcons = new ImageView[3];
        animatedIcons[0] = (ImageView) extendedLayout.findViewById(R.id.animated_button_left);
        animatedIcons[1] = (ImageView) extendedLayout.findViewById(R.id.animated_button_right);
        animatedIcons[2] = (ImageView) extendedLayout.findViewById(R.id.animated_button_bottom);

        //Get views for upload button
        baseLayout = LayoutInflater.from(getContext()).inflate(R.layout.upload_button_extended_layout, null);
        // Looked up in the base layout, not the overlay.
        toggleButton = (ImageView)baseLayout.findViewById(R.id.ugcBtn);
        addView(baseLayout);

        // Each tap on the toggle flips between expanded and collapsed.
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        });

        // Attached to the overlay only while expanded. toggleExpanded sets it on expand and clears
        // it on collapse.
        toggleClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during an icon flight is dropped rather than queued.
                if (!isAnimating) {
                    //If the options are currently visible, animate them back into
                    // the button they came from
                    if(optionsContainer.getVisibility() == View.VISIBLE){
                        collapseOptions();
                    }else {
                        //Collapses the whole menu
                        toggleButton.performClick();
                    }
                }
            }
        };
    }

    /**
     * The call order fixes the stagger order of the pop animations. setupOptionViews runs last,
     * but the click handlers only read optionsContainer at click time.
     */
    private void setupArtistOptions(){
        setupGifButton();
        setupCollabButton();
        setupTextButton();
        setupVideoButton();
        setupAskButton();
        setupPhotoButton();
        setupLiveButton();
        setupOptionViews();
    }

    /**
     * The user layout never looks up the live button, so liveButton stays null on this path.
     */
    private void setupUserOptions(){
        setupCollabButton();
        setupPhotoButton();
        setupGifButton();
        setupAskButton();
        setupTextButton();
        setupVideoButton();
        setupOptionViews();

    }

    /**
     * Same pattern as the other setup methods: look up the row, icon and label. If the row is
     * missing from the layout, it gets no listener and is not animated. A click closes an already
     * open sub-option row instead of opening the live one.
     */
    private void setupLiveButton() {
        liveButton = (LinearLayout)extendedLayout.findViewById(R.id.uploadLive);
        liveIcon = (ImageView)extendedLayout.findViewById(R.id.ugcImageLive);
        liveText = (TextView)extendedLayout.findViewById(R.id.ugcTextLive);
        // The icon and label may still be null here; they are only used through UploadOption when
        // the row exists.
        if (liveButton != null) {
            liveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(optionsContainer.getVisibility() == View.VISIBLE){
                        hideOptions();
                    }else {
                        showLiveOptions();
                    }
                }
            });
            uploadOptions.add(new UploadOption(liveButton, liveText, liveIcon));
        }
    }

    /**
     * A click opens the three picture sources, or closes any sub-option row that is already open.
     */
    private void setupPhotoButton() {
        pictureButton = (LinearLayout)extendedLayout.findViewById(R.id.uploadPicture);
        photoIcon = (ImageView)extendedLayout.findViewById(R.id.ugcImagePhoto);
        photoText = (TextView)extendedLayout.findViewById(R.id.ugcTextPhoto);
        if (pictureButton != null) {
            pictureButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(optionsContainer.getVisibility() == View.VISIBLE){
                        hideOptions();
                    }else {
                        showPictureOptions();
                    }
                }
            });
            uploadOptions.add(new UploadOption(pictureButton, photoText, photoIcon));
        }
    }

    /**
     * The gif row opens no sub-options; its click goes straight to the listener.
     */
    private void setupGifButton() {
        gifButton = (LinearLayout) extendedLayout.findViewById(R.id.uploadGif);
        gifIcon = (ImageView) extendedLayout.findViewById(R.id.ugcImageGif);
        gifText = (TextView) extendedLayout.findViewById(R.id.ugcTextGif);

        if (gifButton != null) {
            gifButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (uploadListener != null) {
                        uploadListener.onGifSelected();
                    }
                }
            });
            uploadOptions.add(new UploadOption(gifButton, gifText, gifIcon));
        }
    }

    /**
     * A click opens the gallery and camera video sources, or closes an open sub-option row.
     */
    private void setupVideoButton() {
        videoButton = (LinearLayout)extendedLayout.findViewById(R.id.uploadVideo);
        videoIcon = (ImageView)extendedLayout.findViewById(R.id.ugcImageVideo);
        videoText = (TextView)extendedLayout.findViewById(R.id.ugcTextVideo);
        if (videoButton != null) {
            videoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(optionsContainer.getVisibility() == View.VISIBLE){
                        hideOptions();
                    }else{
                        showVideoOptions();
                    }
                }
            });
            uploadOptions.add(new UploadOption(videoButton, videoText, videoIcon));
        }
    }

    /**
     * A click opens the poll and quiz choices, or closes an open sub-option row.
     */
    private void setupAskButton() {
        askButton = (LinearLayout)extendedLayout.findViewById(R.id.ask);
        askIcon = (ImageView)extendedLayout.findViewById(R.id.ugcImageAsk);
        askText = (TextView)extendedLayout.findViewById(R.id.ugcTextAsk);
        if (askButton != null) {
            askButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(optionsContainer.getVisibility() == View.VISIBLE){
                        hideOptions();
                    }else {
                        showPollOptions();
                    }
                }
            });
            uploadOptions.add(new UploadOption(askButton, askText, askIcon));
        }

    }

    /**
     * Collab is shown when either CraveApplication.g() or CraveApplication.e() returns true. When
     * it is off, the row is set GONE and left out of uploadOptions, so the pop animations never
     * make it visible again.
     */
    private void setupCollabButton(){
        collabEnabled = CraveApplication.g() || CraveApplication.e();
        collabButton = (LinearLayout) extendedLayout.findViewById(R.id.uploadCollab);
        collabIcon = (ImageView) extendedLayout.findViewById(R.id.ugcImageCollab);
        collabText = (TextView) extendedLayout.findViewById(R.id.ugcTextCollab);
        if (collabButton != null) {
            if (collabButton != null) {
                if(!collabEnabled){
                    collabButton.setVisibility(View.GONE);
                }else{
                    collabButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadListener != null) {
                                uploadListener.onCollabSelected();
                            }
                        }
                    });
                }
            }

            if (collabEnabled) {
                uploadOptions.add(new UploadOption(collabButton, collabText, collabIcon));
            }
        }
    }

    /**
     * A click opens the text and link choices, or closes an open sub-option row.
     */
    private void setupTextButton() {
        textButton = (LinearLayout) extendedLayout.findViewById(R.id.uploadText);
        textIcon = (ImageView) extendedLayout.findViewById(R.id.ugcImageText);
        textText = (TextView) extendedLayout.findViewById(R.id.ugcTextText);

        if (textButton != null) {
            textButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(optionsContainer.getVisibility() == View.VISIBLE){
                        hideOptions();
                    }else {
                        showTextOptions();
                    }
                }
            });
            uploadOptions.add(new UploadOption(textButton, textText, textIcon));
        }
    }


    /*
    * Finds the container and the three option views that are shown
    * when one of the buttons is selected
    * */
    private void setupOptionViews(){
        // Both overlay layouts must contain options_buttons with three slots; configureOption
        // indexes optionViews from 0 to 2.
        optionsContainer = (ViewGroup) extendedLayout.findViewById(R.id.options_buttons);
        optionViews = new View[3];
        optionViews[0] = optionsContainer.findViewById(R.id.option_1);
        optionViews[1] = optionsContainer.findViewById(R.id.option_2);
        optionViews[2] = optionsContainer.findViewById(R.id.option_3);
    }

    /**
     * Makes the button fan out or retracts it, depending on the current expanded state
     * of the button
     */
    private void toggleExpanded(){
        // Collapse path.
        if (isExpanded()){
            isExpanded=false;

            // Stop animation
            if (showAnimator != null && showAnimator.isRunning()){
                showAnimator.cancel();
            }

            //Rotate button closed
            toggleButton.startAnimation(closeRotation);
            // With the listener removed, taps on the fading overlay do nothing.
            extendedLayout.setOnClickListener(null);
            runCollapseAnimation();
        }else{  //If we want the button to expand its options
            // Expand path.
            isExpanded=true;

            // Stop animation
            if (hideAnimator != null && hideAnimator.isRunning()){
                hideAnimator.cancel();
            }

            //Make sure we hide the options because we are expanding the button
            hideOptions();

            //Hide the buttons until the expand animation shows them
            setButtonsVisibility(View.INVISIBLE);

            //Start the rotation animation to show that a menu is now active
            //Rotate button open
            toggleButton.startAnimation(openRotation);
            //Clicking the background collapses the options or the whole menu
            extendedLayout.setOnClickListener(toggleClickListener);
            // The overlay's alpha may still be 0 from the last collapse fade; runExpandAnimation
            // animates it from 0 back to 1.
            extendedLayout.setVisibility(View.VISIBLE);
            runExpandAnimation();

        }
    }

    /**
     * Fills slot index (0 to 2) with an icon, a label and a click handler, and makes the slot
     * VISIBLE. Each call replaces the listener set by the previous row shown in that slot.
     */
    private void configureOption(int index, int drawableId, int textId, OnClickListener clickListener){
        View optionView = optionViews[index];
        optionView.setVisibility(View.VISIBLE);
        ImageView option1Icon = (ImageView) optionView.findViewById(R.id.icon);
        option1Icon.setImageResource(drawableId);

        TextView option1Text = (TextView) optionView.findViewById(R.id.text);
        option1Text.setText(textId);

        optionView.setOnClickListener(clickListener);
    }

    /**
     * GONE rather than INVISIBLE, so a two-option row lays out with only two slots.
     */
    private void hideOption(int index){
        optionViews[index].setVisibility(GONE);
    }

    /**
     * Hides the visible options and shows the buttons that are actually shown to the user
     */
    private void hideOptions(){
        optionsContainer.setVisibility(GONE);
        setButtonsVisibility(VISIBLE);
    }


    /**
     * On API levels below 18 only an error dialog is shown. Otherwise slots 0 and 1 get schedule
     * and go-live, and slot 2 is removed. The container is made VISIBLE and the fly-in waits for
     * the next layout pass, so that getLocationInWindow reports the slots' laid-out positions.
     */
    private void showLiveOptions(){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            //This functionality is not supported in this device, show an error message
            DialogUtils.showDialogFromResources(getContext(), R.string.error_title_version, R.string.error_version, R.string.error_ok, null);

        }else{
            //Make all the buttons that are actually shown to the user invisible
            setButtonsVisibility(View.INVISIBLE);

            configureOption(0, R.drawable.upload_content_button_schedule_button, R.string.upload_button_schedule, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(uploadListener != null){
                        uploadListener.onScheduleSelected();
                    }
                }
            });

            configureOption(1, R.drawable.upload_content_button_go_live_button, R.string.upload_button_golive, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(uploadListener != null){
                        uploadListener.onGoLiveSelected();
                        // Choosing go-live also collapses the whole menu, after the listener has
                        // been told.
                        collapseIfExpanded();
                    }
                }
            });

            hideOption(2);

            optionsContainer.setVisibility(View.VISIBLE);
            optionsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The layout listener removes itself, so the fly-in runs once per opening and
                    // not on every later layout.
                    optionsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    animateOptionsIn(liveButton,
                            R.drawable.upload_content_button_schedule_button,
                            R.drawable.upload_content_button_go_live_button,
                            0);
                }
            });

        }
    }

    /**
     * A third drawable of 0 means two slots. For example, a button at window (40, 900) and an
     * overlay at window y 75 give a start of (40, 825). A slot at window (200, 500) is then
     * reached at (200, 425). x is used as the window value without adjustment.
     */
    private void animateOptionsIn(View shownButton, int option1Drawable, int option2Drawable, int option3Drawable) {

        int numViews = (option3Drawable == 0) ? 2 : 3;
        iconPositions = new int[2];

        // The tapped button's position is stored in the field so collapseOptions can send the
        // icons back to it.
        shownButton.getLocationInWindow(iconPositions);

        final int[] foundation = new int[2];
        extendedLayout.getLocationInWindow(foundation);

        //Adjust the y value So it is relative to the same foundation as our icon (to account for status bar)
        iconPositions[1] -= foundation[1];
        int iconX = iconPositions[0];
        int iconY = iconPositions[1];

        int[] icons = {option1Drawable, option2Drawable, option3Drawable};

        for (int i = 0; i < numViews; i++) {
            final int idx = i;
            animatedIcons[idx].setVisibility(VISIBLE);
            animatedIcons[idx].setImageResource(icons[idx]);
            animatedIcons[idx].setX(iconX);
            animatedIcons[idx].setY(iconY);

            View target = optionViews[idx];
            int[] targetOffset = new int[2];
            target.getLocationInWindow(targetOffset);
            // The real slot stays hidden during the 200 ms flight; TransitionListener reveals it
            // and hides the icon when the flight ends.
            target.setVisibility(View.INVISIBLE);
            animatedIcons[idx].animate()
                    .x(targetOffset[0])
                    .y(targetOffset[1] - foundation[1])
                    .setDuration(200)
                    .setListener(new TransitionListener(animatedIcons[idx], target))
                    .start();
        }
    }

    /**
     * Flies icons 0 and 1 from wherever they are back to the stored button position. The container
     * is hidden at once, and each ShowButtonsListener restores the upload buttons when its flight
     * ends. This is only reached while the container is VISIBLE, which means animateOptionsIn has
     * set iconPositions.
     */
    private void collapseOptions() {

        for (int i = 0; i < 2; i++) {
            animatedIcons[i].setVisibility(VISIBLE);
            animatedIcons[i].animate()
                    .x(iconPositions[0])
                    .y(iconPositions[1])
                    .setDuration(200)
                    .setListener(new ShowButtonsListener(animatedIcons[i]))
                    .start();
        }
        optionsContainer.setVisibility(View.INVISIBLE);
        iconPositions = null;
    }

    /**
     * Uses all three slots: gallery, camera and image search, each passing its PickSource to
     * onGifSelected.
     */
    private void showPictureOptions() {
        //Make all the buttons that are actually shown to the user invisible
        setButtonsVisibility(View.INVISIBLE);

        configureOption(0, R.drawable.upload_content_button_gallery_button, R.string.upload_button_import, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onGifSelected(UploadListener.PickSource.GALLERY);
                }
            }
        });
        configureOption(1, R.drawable.upload_content_button_use_camera_button, R.string.upload_button_camera, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onGifSelected(UploadListener.PickSource.CAMERA);
                }
            }
        });
        configureOption(2, R.drawable.upload_content_button_use_image_search_button, R.string.upload_button_search, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onGifSelected(UploadListener.PickSource.SEARCH);
                }
            }
        });

        optionsContainer.setVisibility(View.VISIBLE);
        optionsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                optionsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateOptionsIn(pictureButton,
                        R.drawable.upload_content_button_gallery_button,
                        R.drawable.upload_content_button_use_camera_button,
                        R.drawable.upload_content_button_use_image_search_button);
            }
        });
    }

    /**
     * Two slots, gallery and camera, reported through onVideoSourcePicked; slot 2 is removed.
     */
    private void showVideoOptions() {
        //Make all the buttons that are actually shown to the user invisible
        setButtonsVisibility(View.INVISIBLE);
        configureOption(0, R.drawable.upload_content_button_gallery_button, R.string.upload_button_import, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onVideoSourcePicked(UploadListener.PickSource.GALLERY);
                }
            }
        });
        configureOption(1, R.drawable.upload_content_button_use_video_button, R.string.upload_button_camera, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onVideoSourcePicked(UploadListener.PickSource.CAMERA);
                }
            }
        });

        hideOption(2);

        optionsContainer.setVisibility(View.VISIBLE);
        optionsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                optionsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateOptionsIn(videoButton,
                        R.drawable.upload_content_button_gallery_button,
                        R.drawable.upload_content_button_use_video_button,
                        0);
            }
        });
    }

    /**
     * Two slots that call onTextSelected and onLinkSelected; slot 2 is removed.
     */
    private void showTextOptions() {
        //Make all the buttons that are actually shown to the user invisible
        setButtonsVisibility(View.INVISIBLE);
        configureOption(0, R.drawable.upload_content_button_text_button, R.string.upload_button_text, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onTextSelected();
                }
            }
        });
        configureOption(1, R.drawable.upload_content_button_link_button, R.string.upload_button_link, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onLinkSelected();
                }
            }
        });

        hideOption(2);

        optionsContainer.setVisibility(View.VISIBLE);
        optionsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                optionsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateOptionsIn(textButton,
                        R.drawable.upload_content_button_text_button,
                        R.drawable.upload_content_button_link_button,
                        0);
            }
        });
    }

    /**
     * Two slots that call onPollSelected and onQuizSelected; slot 2 is removed.
     */
    private void showPollOptions() {
        //Make all the buttons that are actually shown to the user invisible
        setButtonsVisibility(View.INVISIBLE);
        configureOption(0, R.drawable.upload_content_button_poll_button, R.string.upload_button_poll, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onPollSelected();
                }
            }
        });
        configureOption(1, R.drawable.upload_content_button_quiz_button, R.string.upload_button_quiz, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uploadListener != null){
                    uploadListener.onQuizSelected();
                }
            }
        });

        hideOption(2);

        optionsContainer.setVisibility(View.VISIBLE);
        optionsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                optionsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateOptionsIn(askButton,
                        R.drawable.upload_content_button_poll_button,
                        R.drawable.upload_content_button_quiz_button,
                        0);
            }
        });
    }


    /**
     * The open rotation turns the toggle from 0 to 405 degrees around its center: one full turn
     * plus 45, so it ends tilted by 45. fillAfter keeps that angle after the 300 ms run. The close
     * rotation runs the same path from 405 back to 0.
     */
    private void initRotations(){
        //Rotate open
        openRotation = new RotateAnimation(0.f, 45f + 360.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        openRotation.setInterpolator(new DecelerateInterpolator());
        openRotation.setDuration(300);
        openRotation.setRepeatCount(0);
        openRotation.setFillAfter(true);

        //Rotate closed
        closeRotation = new RotateAnimation(45f + 360.f, 0.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        closeRotation.setInterpolator(new DecelerateInterpolator());
        closeRotation.setDuration(300);
        closeRotation.setRepeatCount(0);
        closeRotation.setFillAfter(true);
    }

    /**
     * Applies one visibility to every upload row. Collab is skipped when disabled, so it stays
     * GONE. Live is only touched when CraveApplication.e() is true, the only case in which
     * liveButton was looked up.
     */
    private void setButtonsVisibility(int visibility) {
        textButton.setVisibility(visibility);
        pictureButton.setVisibility(visibility);
        gifButton.setVisibility(visibility);
        videoButton.setVisibility(visibility);
        askButton.setVisibility(visibility);
        //The collab button visibility is only set if the collab button is enabled (shown to the user)
        if(collabEnabled) {
            collabButton.setVisibility(visibility);
        }
        if(CraveApplication.e()){
            liveButton.setVisibility(visibility);
        }
    }

    /**
     * If a sub-option row is open, only the overlay fades out, over 100 ms. Otherwise each option
     * pops out at a 60 ms step and the fade starts one step after the last. With six options, the
     * pop-outs start at 60, 120 and so on up to 360 ms, and the fade starts at 420 ms.
     */
    private void runCollapseAnimation(){
        hideAnimator = new AnimatorSet();

        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Buttons and overlay end GONE whether the set finishes or is cancelled, so a new
                // expand always starts from the same state.
                setButtonsVisibility(View.GONE);
                extendedLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Reset views if cancelled
                setButtonsVisibility(View.GONE);
                extendedLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        ObjectAnimator fadeBackgroundOut = ObjectAnimator.ofFloat(extendedLayout, View.ALPHA, 1, 0);
        fadeBackgroundOut.setDuration(100);

        // This check runs before anything hides the container, so it still reflects the row the
        // user had open.
        if (optionsContainer != null && optionsContainer.getVisibility()==View.VISIBLE){
            hideAnimator.play(fadeBackgroundOut);
            hideAnimator.start();
        }else {

            List<AnimatorSet> animators = new ArrayList<>();

            for (UploadOption option : uploadOptions) {
                AnimatorSet popOut = createPopOutAnimator(option.rowView, option.iconView, option.labelView);
                animators.add(popOut);
            }

            long delay = 60;
            for (int i = 0; i < animators.size(); i++) {
                hideAnimator.play(animators.get(i)).after(delay);
                delay += 60;
            }

            hideAnimator.play(fadeBackgroundOut)
                    .after(delay);
            hideAnimator.start();
        }
    }

    /**
     * The overlay fades from alpha 0 to 1 starting at 0 ms, and option i starts popping in at 60 ×
     * (i + 1) ms. With seven artist options, the last starts at 420 ms and finishes its 500 ms
     * scale at 920 ms.
     */
    private void runExpandAnimation(){
        showAnimator = new AnimatorSet();
        List<AnimatorSet> animators = new ArrayList<>();
        for (UploadOption option : uploadOptions) {
            AnimatorSet showButtonsAnimation = createPopInAnimator(option.rowView, option.iconView, option.labelView);
            animators.add(showButtonsAnimation);
        }

        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(extendedLayout, View.ALPHA, 0, 1);
        showAnimator.play(ofFloat);

        long delay = 60;
        for (int i=0; i<animators.size(); i++){
            showAnimator.play(animators.get(i)).after(delay);
            delay += 60;
        }
        showAnimator.start();
    }

    /**
     * The icon scales from 0 to 1 over 500 ms with a back-out ease, so it overshoots slightly
     * before settling. Its alpha rises in 100 ms and the label's alpha over 700 ms. The row itself
     * becomes VISIBLE when this set starts, because the buttons were set INVISIBLE before the
     * expand.
     */
    private AnimatorSet createPopInAnimator(final View rowView, View iconView, View labelView) {

        final EasingInterpolator easingInterpolator = new EasingInterpolator(EasingType.BACK_OUT);
        final ObjectAnimator popInScaleY = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 0f, 1f);
        popInScaleY.setDuration(500);
        popInScaleY.setInterpolator(easingInterpolator);

        final ObjectAnimator popInScaleX = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 0f, 1f);
        popInScaleX.setDuration(500);
        popInScaleX.setInterpolator(easingInterpolator);

        final ObjectAnimator iconFadeIn = ObjectAnimator.ofFloat(iconView, View.ALPHA, 0f, 1f);
        iconFadeIn.setDuration(100);

        final ObjectAnimator labelFadeIn = ObjectAnimator.ofFloat(labelView, View.ALPHA, 0f, 1f);
        labelFadeIn.setDuration(700);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(labelFadeIn, popInScaleX, popInScaleY, iconFadeIn);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return animatorSet;
    }

    /**
     * Reverses the pop-in: scale from 1 to 0 over 500 ms, and both fades over 100 ms. When the set
     * ends the row is INVISIBLE, and the collapse listener later sets it GONE.
     */
    private AnimatorSet createPopOutAnimator(final View rowView, View iconView, View labelView) {

        final EasingInterpolator easingInterpolator = new EasingInterpolator(EasingType.BACK_OUT);
        final ObjectAnimator popOutScaleY = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1f, 0f);
        popOutScaleY.setDuration(500);
        popOutScaleY.setInterpolator(easingInterpolator);

        final ObjectAnimator popOutScaleX = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1f, 0f);
        popOutScaleX.setDuration(500);
        popOutScaleX.setInterpolator(easingInterpolator);

        final ObjectAnimator iconFadeOut = ObjectAnimator.ofFloat(iconView, View.ALPHA, 1f, 0f);
        iconFadeOut.setDuration(100);

        final ObjectAnimator labelFadeOut = ObjectAnimator.ofFloat(labelView, View.ALPHA, 1f, 0f);
        labelFadeOut.setDuration(100);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(labelFadeOut, popOutScaleX, popOutScaleY, iconFadeOut);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                rowView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return animatorSet;
    }

    /**
     * Groups the three views of one upload row. The constructor takes (row, label, icon), while
     * createPopInAnimator and createPopOutAnimator take (row, icon, label), so callers pass the
     * fields by name.
     */
    private class UploadOption{
        View rowView;
        View labelView;
        View iconView;

        public UploadOption(View rowView, View labelView, View iconView){
            this.rowView = rowView;
            this.labelView = labelView;
            this.iconView = iconView;

        }
    }
}
