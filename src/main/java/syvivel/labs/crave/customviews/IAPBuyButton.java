/*
 * Inflates a purchase button layout holding a main text and a short text inside a content layout,
 * with setters for both texts and the content background. Subclasses can swap the layout by
 * overriding getLayoutRes, provided the new layout uses the same view ids.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class IAPBuyButton extends RelativeLayout {

    protected View view;

    private TextView mainTextView;
    private TextView shortTextView;

    private RelativeLayout contentLayout;

    public IAPBuyButton(Context context) {
        super(context);
        initViews();
    }

    public IAPBuyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IAPBuyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        // initViews runs from the constructor, so an overridden getLayoutRes must not rely on
        // subclass fields, which are not yet assigned.
        view = LayoutInflater.from(getContext()).inflate(getLayoutRes(), null);
        mainTextView = (TextView) view.findViewById(R.id.mainText);
        shortTextView = (TextView) view.findViewById(R.id.shortText);
        contentLayout = (RelativeLayout) view.findViewById(R.id.layout);

        addView(view);
    }

    public void setMainText(String text){
        if(mainTextView != null) {
            mainTextView.setText(text);
        }
    }

    public void setShortText(String text){
        if(shortTextView != null) {
            shortTextView.setText(text);
        }
    }

    protected int getLayoutRes(){
        return R.layout.iap_buy_button;
    }

    @Override
    public void setBackground(Drawable background) {
        // The background goes to the inner content layout rather than this view. Calls made before
        // initViews has run, including any from the superclass constructor, are ignored.
        if(contentLayout != null){
            contentLayout.setBackground(background);
        }
    }
}
