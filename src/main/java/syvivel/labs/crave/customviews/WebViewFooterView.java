/*
 * Card footer for web view content whose only change from CardFooterView is the layout it
 * inflates; the constructors just pass their arguments through.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jaygame.jaygame.R;

public class WebViewFooterView extends CardFooterView {

    public WebViewFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewFooterView(Context context) {
        super(context);
    }

    /**
     * Inflates without a parent, so the layout root's own layout attributes are not applied here.
     */
    @Override
    protected View createFooterView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.webview_footer_layout, null);
    }
}
