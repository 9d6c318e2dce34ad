/*
 * Shows a media title and a description whose web URLs become underlined link spans. Tapping a
 * link calls the LinkListener, and tapping elsewhere in the description toggles between two
 * collapsed lines and five scrollable expanded lines. setDescription builds the spans and installs
 * the touch handler and the toggle click handler, and collapse runs it again on the stored text.
 * Text sizes come from two styled attributes, with medium and small dimension defaults. A
 * StateListener is told of each expand and collapse.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import syvivel.labs.crave.AppAttrs;

public class MediaDetailsView extends FrameLayout {
    private TextView titleView;
    private TextView descriptionView;
    private LinkListener linkListener;
    private String description;
    private float titleSize;
    private float descriptionSize;
    private StateListener stateListener;
    public interface LinkListener {
        void onLinkClick(String link);
    }

    public interface StateListener{
        void onExpand();
        void onCollapse();
    }

    public boolean expanded;

    public MediaDetailsView(Context c, AttributeSet a) {
        super(c, a);
        // Index 0 is the title size and index 1 the description size, both in pixels. The array is
        // recycled in finally even if reading fails.
        TypedArray attrs = c.getTheme().obtainStyledAttributes(a, AppAttrs.Styleables.MediaDetailsView, 0, 0);
        try {
            titleSize = attrs.getDimension(0,
                    getContext().getResources().getDimension(R.dimen.text_size_medium));

            descriptionSize = attrs.getDimension(1,
                    getContext().getResources().getDimension(R.dimen.text_size_small));
        } finally {
            attrs.recycle();
        }
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The parent is null while the constructor runs, so the layout is inflated detached and
        // then added as a child.
        View rootView = inflater.inflate(R.layout.media_details_view, ((ViewGroup) this.getParent()), false);
        this.addView(rootView);
        titleView = (TextView) this.findViewById(R.id.media_details_title);
        descriptionView = (TextView) this.findViewById(R.id.media_details_desc);

        // Set text sizes
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);
    }

    public void setTitleMode(boolean titleMode){
        // Title mode hides the description and limits the title to one line; otherwise the title
        // gets two lines.
        if(titleMode){
            descriptionView.setVisibility(View.GONE);
            titleView.setMaxLines(1);
        }else{
            descriptionView.setVisibility(VISIBLE);
            titleView.setMaxLines(2);
        }
    }

    public void setTitle(String title){
        // An empty or null title hides the title view.
        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setDescription(final String description){
        // Kept so that collapse can rebuild the spans from the same text.
        this.description = description;
        SpannableStringBuilder ssb = new SpannableStringBuilder(description);
        // Link spans capture the LinkListener set at this moment, so setMediaDetailsViewListener
        // must come before this call for links to report taps.
        linkify(description, ssb);
        this.descriptionView.setText(ssb);
        // The touch handler consumes touches on links, so only taps outside links reach the toggle
        // click listener below.
        descriptionView.setOnTouchListener(new LinkTouchListener(ssb));
        descriptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isExpanded()){
                    collapse();
                }else{
                    expand();
                }
            }
        });
    }

    public boolean isExpanded(){
        return expanded;
    }

    public void expand() {
        // Five lines plus a scrolling movement method let a long description scroll. The listener
        // runs before expanded becomes true.
        descriptionView.setMaxLines(5);
        descriptionView.setVerticalFadingEdgeEnabled(true);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        if(stateListener != null){
            stateListener.onExpand();
        }
        expanded = true;
    }

    public void collapse() {
        descriptionView.setMaxLines(2);
        descriptionView.setMovementMethod(null);
        // Rebuilds the text and both handlers after the movement method is removed; expanded
        // becomes false before the listener runs.
        setDescription(description);
        expanded = false;
        if(stateListener != null){
            stateListener.onCollapse();
        }
    }

    private SpannableStringBuilder linkify(String s, SpannableStringBuilder b){
        List<String> links = MediaDetailsView.extractUrls(s);

        if(!links.isEmpty()){
            for(String link : links){
                // Each span is placed at the first occurrence of the matched text in the
                // description.
                int startIndex = s.indexOf(link);
                b.setSpan(new LinkSpan(getContext(), link, linkListener), startIndex, link.length() + startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return b;
    }

    /**
     * Returns every Patterns.WEB_URL match in order of appearance, or an empty list when there is
     * none.
     */
    public static List<String> extractUrls(String input)
    {
        List<String> result = new ArrayList<>();

        Matcher matcher = Patterns.WEB_URL.matcher(input);
        while (matcher.find())
        {
            result.add(input.substring(matcher.start(0),
                    matcher.end(0)));
        }

        return result;
    }

    public void setMediaDetailsViewListener(LinkListener linkListener){
        this.linkListener = linkListener;
    }

    public void setStateListener(StateListener listener){
        this.stateListener = listener;
    }

    private static class LinkSpan extends ClickableSpan {
        private LinkListener listener;
        private Context context;
        private String url;

        public LinkSpan(Context context, String url, LinkListener listener) {
            super();

            this.listener = listener;
            this.url = url;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            if(listener != null){
                listener.onLinkClick(url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(context, R.color.master));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Maps a touch to a character offset and acts on any clickable span there: DOWN selects the
     * span's range and UP runs its onClick. Returns true only when a span was hit.
     */
    private static class LinkTouchListener implements View.OnTouchListener {

        Spannable text;

        public LinkTouchListener(Spannable text) {
            this.text = text;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;

            if (v instanceof TextView){
                TextView widget = (TextView) v;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX(); int y = (int) event.getY();
                    // Converts view coordinates to layout coordinates by removing padding and
                    // adding scroll, so offsets stay right while expanded text is scrolled.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] links = text.getSpans(off, off, ClickableSpan.class);

                    if (links.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            links[0].onClick(widget);
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(text, text.getSpanStart(links[0]), text.getSpanEnd(links[0]));
                        }
                        handled = true;
                    } else {
                        // Touches outside links clear the selection and return false, so the
                        // TextView handles them as usual, including the toggle click.
                        Selection.removeSelection(text);
                    }

                }
            }
            return handled;
        }
    }
}
