/*
 * A card footer from the media layout that adds a comment button. A tap on it reports onChatClick
 * to the listener when one is set.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

public class CardMediaFooterView extends CardFooterView {

    private ImageView commentButton;

    public CardMediaFooterView(Context context) {
        super(context);
    }

    public CardMediaFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMediaFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createFooterView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.media_footer_layout, null);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Must follow super.setupViews, which sets footerLayout.
        commentButton = (ImageView) footerLayout.findViewById(R.id.btnComment);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Relies on setupViews having run first; otherwise commentButton is null here and this
        // call throws.
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after binding is still
                // used.
                if (getListener() != null) {
                    getListener().onChatClick();
                }
            }
        });
    }
}
