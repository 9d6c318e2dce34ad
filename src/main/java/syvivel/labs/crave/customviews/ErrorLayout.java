/*
 * Shows an error title and message from an inflated layout. The texts come either from the
 * constructor arguments or from XML attributes. initViews reads the attributes when present and
 * fills both text views, and the setters change the texts afterwards.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.AppAttrs;

public class ErrorLayout extends RelativeLayout {

    TextView titleView;
    TextView messageView;
    private AttributeSet attrs;
    private View layout;
    private String title;
    private String description;

    public ErrorLayout(Context context, String title, String description) {
        super(context);
        this.title = title;
        this.description = description;
        initViews();
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        initViews();
    }

    public ErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        initViews();
    }

    private void initViews() {
        // Styled attributes are skipped in the layout editor and when the view is built from code.
        // Index 0 holds the title and index 1 the description. The description is only taken when
        // a title is present, so a description attribute on its own is ignored.
        if (!isInEditMode() && attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppAttrs.Styleables.ErrorLayout);
            String title = typedArray.getString(0);
            String description = typedArray.getString(1);
            if (title != null) {
                this.title = title;
                this.description = description;
            }
            typedArray.recycle();
        }

        layout = LayoutInflater.from(getContext()).inflate(R.layout.error_layout, null);
        titleView = (TextView) layout.findViewById(R.id.txtHeader);
        messageView = (TextView) layout.findViewById(R.id.txtMessage);
        titleView.setText(title);
        messageView.setText(description);
        addView(layout);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        messageView.setText(description);
    }

    public void setDescription(int resId) {
        messageView.setText(resId);
    }

    /**
     * Clicks go to both text views instead of this layout, so taps outside the texts do nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        messageView.setOnClickListener(l);
        titleView.setOnClickListener(l);
    }
}
