/*
 * Shows a dismissible error box with a title, a description and a close button; the box starts
 * hidden. showMessage fills the texts, records an id for the error and makes the view visible. The
 * close button and hide() set it back to GONE.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class FloatingErrorMessage extends RelativeLayout {

    private ImageView closeButton;
    private TextView title;
    private TextView description;
    private int errorId; // id used to identify the error being displayed

    private View root;

    public FloatingErrorMessage(Context context) {
        super(context);
        initViews();
    }

    public FloatingErrorMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FloatingErrorMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        root = LayoutInflater.from(getContext()).inflate(R.layout.floating_error_layout, null);
        title = (TextView) root.findViewById(R.id.title);
        description = (TextView) root.findViewById(R.id.description);
        closeButton = (ImageView) root.findViewById(R.id.closeBtn);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        addView(root);
        setVisibility(View.GONE);
    }

    public void showMessage(String sTitle, String sDescription, int errorId) {
        // If either text view is missing from the inflated layout, nothing changes, errorId
        // included.
        if (title != null && description != null) {
            this.errorId = errorId;
            title.setText(sTitle);
            description.setText(sDescription);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps returning the last shown id after hide(); pair it with isShowing to know whether that
     * error is still on screen.
     */
    public int getErrorId() {
        return errorId;
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
