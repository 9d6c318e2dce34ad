package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.util.TextLinkMovement;

/**
 * Card of a text post: the text on the post's own colours, at one of three sizes. Taps on a web
 * link in the text go to onLinkClicked, other taps to onTextClicked.
 */
public class CardsTextMedia extends BaseCardsMedia {
    private TextView textView;
    private TextClickListener textClickListener;

    public CardsTextMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsTextMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsTextMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.post_text_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        textView = (TextView) getLayout().findViewById(R.id.cardText);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textClickListener != null) {
                    textClickListener.onTextClicked();
                }
            }
        });
    }

    /**
     * With links on, web addresses in the text become tappable.
     */
    public void setTextContent(String text, boolean linksEnabled) {
        if (linksEnabled && text != null) {
            SpannableString content = new SpannableString(text);
            Linkify.addLinks(content, Linkify.WEB_URLS);
            textView.setText(content);
            textView.setMovementMethod(new TextLinkMovement() {
                @Override
                public void onLinkClick(String link) {
                    if (textClickListener != null) {
                        textClickListener.onLinkClicked(link);
                    }
                }
            });
        } else {
            textView.setText(text);
            textView.setMovementMethod(null);
        }
        // setMovementMethod resets clickability; the text keeps taking plain taps.
        textView.setClickable(true);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * "small", "medium" or "large"; any other value keeps the current size.
     */
    public void setTextSize(String size) {
        int dimen;
        if ("small".equals(size)) {
            dimen = R.dimen.text_size_small;
        } else if ("medium".equals(size)) {
            dimen = R.dimen.text_size_medium;
        } else if ("large".equals(size)) {
            dimen = R.dimen.text_size_large;
        } else {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimen));
    }

    public void setOnTextClickListener(TextClickListener listener) {
        textClickListener = listener;
    }

    public interface TextClickListener {
        void onTextClicked();

        void onLinkClicked(String link);
    }
}
