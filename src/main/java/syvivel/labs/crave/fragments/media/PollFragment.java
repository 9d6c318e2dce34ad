/*
 * Drives a two-option poll card. createContentView binds the views, loads one or two images, and
 * sets the question and answer texts, then resets the charts and stores the vote counts. The
 * selection field (0 none, 1 left, 2 right) is the shared state that gates everything: updateVotes
 * draws the percentage charts only once it is non-zero, and the button, chart and cover colours
 * all follow it. A tap goes through onClick to onLeftChosen or onRightChosen, which adjust the
 * local counts through selectOption and send the vote through submitAnswer, locking further
 * answers until a chat event or clear arrives. layoutMediaSmall and expandMedia animate the
 * container between a shrunk corner view and the full view.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Picasso;

import syvivel.labs.crave.customviews.PollChartView;
import syvivel.labs.crave.entities.media.ChatEvent;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.LayoutUtils;

/**
 * Fragment showing a poll with two options and its vote results.
 */
public class PollFragment extends MediaFragment implements Animation.AnimationListener {
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView questionText;
    private View buttonsLayout;
    private View orLayout;
    private Button leftButton;
    private Button rightButton;
    private PollChartView leftChart;
    private PollChartView rightChart;
    private TextView rightPercentText;
    private TextView leftPercentText;
    private ImageView singleImage;
    protected View questionLayout;
    /**
     * When false, a voter cannot move an existing vote to the other option; onLeftChosen,
     * onRightChosen and showDialogIfAnswered read it.
     */
    private boolean answerChangeable = true;
    protected TextView orText;
    /**
     * Set in createContentView: true when only the first image URL is set, false when both are;
     * with an empty first URL it keeps its earlier value.
     */
    private boolean singleImageMode = true;
    /**
     * 0 means nothing is chosen, 1 the left option, 2 the right; the cover and colour logic here
     * and in subclasses switches on it.
     */
    protected int selection;
    /**
     * Set by submitAnswer and cleared by onChatEvent and onChatCleared, so only one vote is sent
     * until one of those arrives.
     */
    private boolean answerLocked;
    /**
     * Kept as floats so the percentage division in updateVotes is not integer division.
     */
    private float leftVotes;
    private float rightVotes;
    private float totalVotes;
    /**
     * The percentage text size from the layout, read once at creation; the full layout and
     * animateToFull return to it.
     */
    private float normalTextSize;
    /**
     * Written on every frame of the text-size animation, so applyMiniLayout reapplies the last
     * animated size.
     */
    private float miniTextSize;
    /**
     * Tinted overlays shown only in the mini layout and coloured by updateCoverColors.
     */
    protected View leftCover;
    protected View rightCover;

    /**
     * Root of the inflated layout; uncenterMedia and startTimeout resize it.
     */
    private View rootLayout5;

    /**
     * Stores the given text under the "ContentId" argument key; nothing in this class reads it
     * back.
     */
    public static PollFragment newInstance(String feedText) {
        PollFragment sfragment = new PollFragment();

        Bundle args = new Bundle();
        args.putString("ContentId", feedText);

        sfragment.setArguments(args);
        return sfragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // ================================================= Super class methods =============================================
    @Override
    protected void showStateC() {
        // Pins the media container back to the top edge after the parent's state change.
        super.showStateC();
        getMediaContainer().setY(0);
    }


    /**
     * Binds every view before any setter runs, because setQuestion, openFullScreenPlayer and the
     * image setters read these fields. Expects mediaInfo to be a ChatEvent whose vote array holds
     * at least two entries.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        //Create the layout
        View view = inflater.inflate(R.layout.fragment_poll_media, container, false);
        rootLayout5 = view.findViewById(R.id.fragment_poll_media_layout_root);
        singleImage = (ImageView) view.findViewById(R.id.fragment_poll_media_image_single);
        leftImage = (ImageView) view.findViewById(R.id.fragment_poll_media_image_left_image);
        rightImage = (ImageView) view.findViewById(R.id.fragment_poll_media_image_right_image);
        questionLayout = view.findViewById(R.id.fragment_poll_media_layout_question);
        questionText = (TextView) view.findViewById(R.id.fragment_poll_media_text_question);
        buttonsLayout = view.findViewById(R.id.fragment_poll_media_layout_buttons);
        leftButton = (Button) view.findViewById(R.id.fragment_poll_media_button_left);
        rightButton = (Button) view.findViewById(R.id.fragment_poll_media_button_right);
        leftCover = view.findViewById(R.id.fragment_poll_media_layout_cover_left);
        rightCover = view.findViewById(R.id.fragment_poll_media_layout_cover_right);
        leftChart = (PollChartView) view.findViewById(R.id.fragment_poll_media_chart_left_image );
        rightChart = (PollChartView) view.findViewById(R.id.fragment_poll_media_chart_right_image);
        rightPercentText = (TextView) view.findViewById(R.id.fragment_poll_media_text_percentage_right_image);
        leftPercentText = (TextView) view.findViewById(R.id.fragment_poll_media_text_percentage_left_image);
        orLayout = view.findViewById(R.id.fragment_poll_media_layout_or);
        orText = (TextView) view.findViewById(R.id.fragment_poll_media_text_or);
        // Captured before any size animation runs, so it holds the layout's own size.
        normalTextSize = leftPercentText.getTextSize();

        // The button and the chart on each side share one handler; onClick maps both ids of a side
        // to the same choice.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftChart.setOnClickListener(this);
        rightChart.setOnClickListener(this);
        // Each chart reports its percentage as it changes; for example, 42 becomes the text "42%".
        leftChart.setOnChartUpadteListener(new PollChartView.OnChartUpdateListener() {
            @Override
            public void onChartUpdate(int percent) {
                leftPercentText.setText(percent + "%");
            }
        });
        rightChart.setOnChartUpadteListener(new PollChartView.OnChartUpdateListener() {
            @Override
            public void onChartUpdate(int percent) {
                rightPercentText.setText(percent + "%");
            }
        });

        final ChatEvent chatEvent = (ChatEvent) mediaInfo;
        // getAspectRatio below sets selection back to 0, so this choice is undone before any votes
        // are drawn.
        applySelection(chatEvent.getSelectedOption());
        setQuestion(chatEvent.getQuestion());

        // One image is shown when only the first URL is set, two when both are; with an empty
        // first URL, no image is loaded.
        if (TextUtils.isEmpty(chatEvent.getSecondImageUrl()) && !TextUtils.isEmpty(chatEvent.getFirstImageUrl())) {
            singleImageMode = true;
            setSingleImage(chatEvent.getFirstImageUrl());
        } else if (!TextUtils.isEmpty(chatEvent.getSecondImageUrl()) && !TextUtils.isEmpty(chatEvent.getFirstImageUrl())) {
            singleImageMode = false;
            setImages(chatEvent.getFirstImageUrl(), chatEvent.getSecondImageUrl());
        }

        // Puts the two answer texts on the left and right buttons.
        openFullScreenPlayer(chatEvent.getFirstAnswer(), chatEvent.getSecondAnswer());
        // Clears the charts, texts, counts and selection, so in the else branch below updateVotes
        // only stores the counts.
        getAspectRatio();
        //Update votes.
        final int [] votes= chatEvent.getVotes();

        // Results are drawn only after the container has a size. applySelection must come before
        // updateVotes here, because updateVotes draws nothing while selection is 0.
        if(chatEvent.hasVoted()) {
            // Once the container has a size, the listener restores the saved choice and then draws
            // the results.
            LayoutUtils.addSizeChangeListener(getMediaContainer(), new LayoutUtils.SizeChangeListener() {
                @Override
                public void onSizeChanged(int width, int height) {
                    applySelection(chatEvent.getSelectedOption());
                    updateVotes(votes[0], votes[1], false);
                }
            });
        } else {
            // Selection is 0 here, so this only stores the counts that later taps adjust.
            updateVotes(votes[0], votes[1], false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        // Passed true here and again when the full animation starts, and false when the mini
        // animation starts.
        setRecyclerTopOffset(true);
    }

    /**
     * Hides the full-size parts as the shrink begins and switches to the mini layout only when it
     * ends, so the final animated text size is the one applied.
     */
    private Animator.AnimatorListener miniAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            bringMediaAndTopToFront();
            updateLikesUi();
            setRecyclerTopOffset(false);

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            applyMiniLayout();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Restores the full layout at the start of the grow animation, so the question, images and
     * buttons are visible while the container enlarges.
     */
    private Animator.AnimatorListener fullAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            applyFullLayout();
            bringOverlaysToFront();
            setRecyclerTopOffset(true);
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
    };


    /**
     * Full screen width by half the screen height, in integer math; a 1080×1920 screen gives
     * {1080, 960}. animateToFull and startTimeout also use this size.
     */
    @Override
    protected int[] getCollapsedSize() {
        return new int[]{DimensionUtils.getScreenWidth(getContext()), DimensionUtils.getScreenHeight(getContext()) * 50 / 100};
    }

    /**
     * Both entries are MATCH_PARENT rather than pixel sizes.
     */
    @Override
    protected int[] getExpandedSize() {
        return new int[]{ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first; ids other than the four below fall through with no poll
        // action.
        switch (v.getId()) {
            case R.id.fragment_poll_media_chart_left_image:
            case R.id.fragment_poll_media_button_left:
                onLeftChosen();
                break;
            case R.id.fragment_poll_media_chart_right_image:
            case R.id.fragment_poll_media_button_right:
                onRightChosen();
                break;
        }
    }

    @Override
    public void onIdsChanged(int[] arrayVotes) {
        // Counts arrive as an array of at least two entries and are redrawn with animation only
        // when either one differs from the stored counts.
        if (arrayVotes[0] != leftVotes || arrayVotes[1] != rightVotes) {
            updateVotes(arrayVotes[0], arrayVotes[1], true);
        }
    }

    /**
     * Any chat event unlocks answering; the event itself is not read.
     */
    @Override
    public void onChatEvent(ChatEvent chat) {
        answerLocked = false;
    }

    @Override
    public void onChatCleared() {
        answerLocked = false;
    }

    /**
     * Returns false in every case for this fragment.
     */
    @Override
    protected boolean canEnterIdleC() {
        return false;
    }

    @Override
    public void uncenterMedia() {
        super.uncenterMedia();
        // -1 is MATCH_PARENT, so the root fills its parent in both directions.
        rootLayout5.getLayoutParams().width = -1;
        rootLayout5.getLayoutParams().height = -1;
        // When the layout state is 1, the mini look is reapplied directly, without animation.
        if (getLayoutState() == 1) {
            updateLikesUi();
            applyMiniLayout();
        }
    }

    @Override
    public void startTimeout() {
        super.startTimeout();
        bringOverlaysToFront();
        // The width becomes the collapsed width (for example, 1080 on a 1080-pixel-wide screen),
        // while the height fills the parent.
        rootLayout5.getLayoutParams().width = getCollapsedSize()[0];
        rootLayout5.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (getLayoutState() == 1) {
            applyFullLayout();
        }
        // After a vote, the charts are redrawn once after the next layout pass so they match the
        // new size; the listener removes itself on its first call.
        if(selection != 0) {
            getMediaContainer().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getMediaContainer().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateVotes((int) leftVotes, (int) rightVotes, false);
                }
            });
        }
    }

    /**
     * The parent's handling runs first; miniAnimationListener then swaps the layouts at the start
     * and end of the shrink.
     */
    @Override
    public void layoutMediaSmall() {
        super.layoutMediaSmall();
            animateToMini(miniAnimationListener);

    }

    /**
     * The parent's handling runs first; fullAnimationListener restores the full layout as the grow
     * begins.
     */
    @Override
    public void expandMedia() {
        super.expandMedia();
            animateToFull(fullAnimationListener);
    }

    // ================================================= Private Methods =================================================

    private void updateLikesUi(){
        // Hides the question and images; the buttons are hidden only after a vote, so an
        // unanswered poll keeps its buttons in the mini view.
        questionLayout.setVisibility(View.GONE);
        if (singleImageMode) {
            singleImage.setVisibility(View.GONE);
        } else {
            leftImage.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
        }
        if(selection!=0){
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mini look: rounded corners, child clicks cancelled by the container, covers shown, button
     * texts emptied, and percentages centred and drawn at miniTextSize.
     */
    private void applyMiniLayout() {
        getMediaContainer().setRoundedCorners(true);
        getMediaContainer().setCancelChildClick(true);
        updateCoverColors(true);
        openFullScreenPlayer("","");
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftPercentText.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightPercentText.getLayoutParams();
        // Passing 0 removes the rule, so the bottom alignment from the full layout does not
        // compete with centring.
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        leftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftPercentText.setLayoutParams(leftParams);
        rightPercentText.setLayoutParams(rightParams);
        leftPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, miniTextSize);
        rightPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, miniTextSize);

    }

    /**
     * Reverses applyMiniLayout and takes the answer texts from the ChatEvent again; the buttons
     * are always shown here, whether or not a vote exists.
     */
    private void applyFullLayout() {
        getMediaContainer().setRoundedCorners(false);
        getMediaContainer().setCancelChildClick(false);
        updateCoverColors(false);
        openFullScreenPlayer(((ChatEvent)mediaInfo).getFirstAnswer(), ((ChatEvent)mediaInfo).getSecondAnswer());
        if (singleImageMode) {
            singleImage.setVisibility(View.VISIBLE);
        } else {
            leftImage.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.VISIBLE);
        }
        buttonsLayout.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftPercentText.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightPercentText.getLayoutParams();
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        rightParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        leftPercentText.setLayoutParams(leftParams);
        rightPercentText.setLayoutParams(rightParams);
        leftPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        rightPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
    }

    /**
     * With isOn and selection 1 or 2, the chosen side gets the selected colour and the other side
     * the unselected one; with selection 0, the covers appear with whatever colour they already
     * had.
     */
    protected void updateCoverColors(boolean isOn) {
        if (isOn) {
            leftCover.setVisibility(View.VISIBLE);
            rightCover.setVisibility(View.VISIBLE);
            switch (selection) {
                case 1:
                    leftCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.poll_selected));
                    rightCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.poll_not_selected));
                    break;
                case 2:
                    leftCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.poll_not_selected));
                    rightCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.poll_selected));
                    break;
            }
        } else {
            leftCover.setVisibility(View.GONE);
            rightCover.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the width, height, position and text-size animators as one set, so the listener sees a
     * single start and end. When isValid() is false, nothing runs and the listener is never
     * called.
     */
    private void runSizeAnimation(int fromWidth, int toWidth, int fromHeight, int toHeight, float fromX, float toX, float fromY, float toY, float fromTextsize, float toTextsize, Animator.AnimatorListener animationListener) {
        if (isValid()) {
            ValueAnimator textsizeAnimation = ValueAnimator.ofFloat(fromTextsize, toTextsize);
            textsizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Tracks the current size so that a later applyMiniLayout ends at this value.
                    miniTextSize = value;
                    rightPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                    leftPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.addListener(animationListener);
            set.playTogether(animateWidth(fromWidth, toWidth), animateHeight(fromHeight, toHeight), animateX(fromX, toX),
                    animateY(fromY, toY), textsizeAnimation);

            set.start();
        }

    }

    /**
     * Shrinks the container to a third of its width and an eighth of its height, moves it to the
     * top right inside the margins, and halves the text. For example, a 1080×960 container becomes
     * 360×120 at x = 1080 − 360 − right margin, and 48px text becomes 24px.
     */
    private void animateToMini(Animator.AnimatorListener listener) {
        runSizeAnimation(getMediaContainer().getMeasuredWidth(), getMediaContainer().getMeasuredWidth() / 3,
                getMediaContainer().getMeasuredHeight(), getMediaContainer().getMeasuredHeight() / 8,
                getMediaContainer().getX(), getMediaContainer().getMeasuredWidth() - getMediaContainer().getWidth() / 3
                        - getResources().getDimensionPixelSize(R.dimen.media_container_mini_right_margins),
                getMediaContainer().getY(), getResources().getDimensionPixelSize(R.dimen.media_container_mini_top_margins),
                rightPercentText.getTextSize(), rightPercentText.getTextSize() / 2, listener);
    }

    /**
     * Grows the container back to the collapsed size at (0, 0), for example 1080×960 on a
     * 1080×1920 screen, with the text returning to normalTextSize.
     */
    private void animateToFull(Animator.AnimatorListener listener) {
        runSizeAnimation(getMediaContainer().getMeasuredWidth(), getCollapsedSize()[0],
                getMediaContainer().getMeasuredHeight(), getCollapsedSize()[1], getMediaContainer().getX(), 0,
                getMediaContainer().getY(), 0, rightPercentText.getTextSize(), normalTextSize, listener);

    }


    private void onLeftChosen() {
        showDialogIfAnswered();
        // The vote is taken only if answering is unlocked and either nothing is chosen yet, or
        // changes are allowed and the left side is not already chosen. For example, selection 2
        // with answerChangeable true moves the vote to the left.
        if (!answerLocked &&
                (selection == 0 || (answerChangeable && selection != 1))) {
            selectOption(1);
            submitAnswer(1);
        }
    }

    /**
     * Mirror of onLeftChosen for option 2.
     */
    private void onRightChosen() {
        showDialogIfAnswered();
        if (!answerLocked &&
                (selection == 0 || (answerChangeable && selection != 2))) {
            selectOption(2);
            submitAnswer(2);
        }
    }

    /**
     * Resets the charts, percentage texts, selection and vote counts.
     */
    public void  getAspectRatio() {

        leftChart.reset();
        rightChart.reset();
        rightPercentText.setText("");
        leftPercentText.setText("");
        totalVotes = 0;
        // Zeroing selection before applySelection(0) gives both sides the unselected colours and
        // the unchosen icon.
        selection = 0;
        applySelection(0);
        leftVotes = 0;
        rightVotes = 0;

    }

    /**
     * Update votes, use to init to correct values, and to update.
     */
    public void updateVotes(int leftV, int rightV, boolean animate){
        // While nothing is selected the counts are only stored, so results are never shown
        // before a vote.
        leftVotes = leftV;
        rightVotes = rightV;
        if(selection != 0) {
            totalVotes = leftVotes + rightVotes;

            // Each percentage is rounded on its own: 1 and 2 votes give 33.3 and 66.7, drawn as 33
            // and 67. With both counts at 0, the division yields NaN and Math.round gives 0 for
            // each.
            float p1 = leftVotes / totalVotes * 100.0f;
            float p2 = rightVotes / totalVotes * 100.0f;

            // Registers this fragment as the right chart's listener; its Animation callbacks here
            // are empty.
            rightChart.setAnimationListener(this);

            rightChart.setPercent(Math.round(p2), animate);
            leftChart.setPercent(Math.round(p1), animate);
        }
    }
    /**
     * Select and apply option to layouts
     * @param option 1 or 2
     */
    public void selectOption(int option){
        // Choosing the current option again does nothing. Otherwise the earlier vote is removed
        // locally and the new one added; for example, counts 5/3 with selection 2 become 6/2 after
        // choosing 1.
        if( option != selection) {

            if (selection == 2) {
                rightVotes -= 1;
            } else if (selection == 1){
                leftVotes -= 1;
            }

            if (option == 1) {
                leftVotes +=1;
            } else if (option == 2) {
                rightVotes +=1;
            } else {
                return;
            }

            // Applying the selection first makes it non-zero, so updateVotes draws the charts,
            // with animation.
            applySelection(option);
            updateVotes((int)leftVotes, (int)rightVotes, true);

        }
    }

    /**
     * Locks answering, then passes the option to presenter.vote with content2.
     */
    public void submitAnswer(int option) {
        answerLocked = true;
        presenter.vote(content2, option);
    }


    /**
     * Stores the index, then picks the button, chart and icon resources: the chosen side gets the
     * selected colours, and any index other than 1 or 2 colours both sides as unselected.
     */
    public void applySelection(int index) {
        selection = index;
        switch (index) {
            case 1:
                applyColors(R.color.poll_selected, R.color.poll_not_selected, R.color.poll_selected_chart, R.color.poll_not_selected_chart, R.drawable.upload_poll_chosen_or_icon);
                break;
            case 2:
                applyColors(R.color.poll_not_selected, R.color.poll_selected, R.color.poll_not_selected_chart, R.color.poll_selected_chart, R.drawable.upload_poll_chosen_or_icon);
                break;
            default:
                applyColors(R.color.poll_not_selected, R.color.poll_not_selected, R.color.poll_not_selected_chart, R.color.poll_not_selected_chart, R.drawable.upload_poll_unchosen_or_icon);
        }
    }

    /**
     * The arguments are colour and drawable resource ids, resolved against the current context.
     */
    protected void applyColors(int leftButtonColor, int rightButtonColor, int leftChartColor, int rightChartColor, int orIcon) {
        leftButton.setBackgroundColor(ContextCompat.getColor(getContext(), leftButtonColor));
        rightButton.setBackgroundColor(ContextCompat.getColor(getContext(), rightButtonColor));

        leftChart.setColor(ContextCompat.getColor(getContext(), leftChartColor));
        rightChart.setColor(ContextCompat.getColor(getContext(), rightChartColor));
        orLayout.setBackground(ContextCompat.getDrawable(getContext(), orIcon));
    }



    /**
     * The null check makes this a no-op until createContentView has bound the view.
     */
    public void setQuestion(String question) {
        if (questionText != null) {
            questionText.setText(question);
        }
    }

    /**
     * Sets text1 on the left button and text2 on the right; applyMiniLayout passes empty strings
     * to clear both.
     */
    public void openFullScreenPlayer(String text1, String text2) {
        if (rightButton != null && leftButton != null) {
            leftButton.setText(text1);
            rightButton.setText(text2);
        }
    }

    /**
     * Shows both side images and hides the single one.
     */
    public void setImages(String url1, String url2) {
        // load with picasso helper

        loadImage(leftImage, url1);
        loadImage(rightImage, url2);
        if (singleImage != null) singleImage.setVisibility(View.GONE);
    }

    /**
     * Shows the single image and hides both side images.
     */
    public void setSingleImage(String url) {
        loadImage(singleImage, url);
        if (leftImage != null) leftImage.setVisibility(View.GONE);
        if (rightImage != null) rightImage.setVisibility(View.GONE);
    }

    /**
     * A null view is skipped. Picasso shows the placeholder while loading and skips its fade-in.
     */
    private void loadImage(final ImageView imageView, String url) {
        if (imageView != null) {
            // CENTER until the callback's onSuccess() switches the view to CENTER_CROP.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.general_cards_camera_placeholder)
                    .noFade()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * After a vote, the dialog appears only when answers cannot be changed; the tap handlers then
     * still refuse the new vote.
     */
    protected void showDialogIfAnswered() {
        if (selection != 0) {
            if (!toggleLike()) {
                DialogUtils.showDialogFromResources(getContext(), R.string.quiz_answer_again_title, R.string.quiz_answer_again_text, R.string.error_ok, null);
            }
        }
    }

    /**
     * QuizFragment sets this to false in its createContentView.
     */
    public void setAnswerChangeable(boolean enabled) {
        answerChangeable = enabled;
    }

    /**
     * Returns whether answers may be changed; showDialogIfAnswered reads it.
     */
    public boolean toggleLike() {
        return answerChangeable;
    }

}
