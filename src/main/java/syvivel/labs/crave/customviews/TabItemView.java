/*
 * A horizontal tab made of a centred title with an optional icon to its right. When the tab is
 * selected the title switches from the regular asset font to the bold one. setOn switches the icon
 * between the on and off resources, using whichever of them has been set. The tab ID is a tag
 * assigned by the caller.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class TabItemView extends LinearLayout {
    private int tabId;
    protected TextView textView;
    protected ImageView imageView;
    private boolean selected = false;
    /**
     * setOn keeps this flag in step with the icon, but writing the field directly does not change
     * the image.
     */
    public boolean on = false;

    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private int onImageResource;
    private int offImageResource;

    public TabItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Both typefaces are created once here from asset file names held in string resources, so
     * setSelected only swaps references.
     */
    protected void initViews() {
        String fontFile = getContext().getString(R.string.app_font_regular);
        regularTypeface = Typeface.createFromAsset(getContext().getAssets(), fontFile);

        fontFile = getContext().getString(R.string.app_font_bold);
        boldTypeface  = Typeface.createFromAsset(getContext().getAssets(), fontFile);

        setOrientation(HORIZONTAL);
        textView = new TextView(getContext());

        LayoutParams params = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);

        // The title fills the row while there is no icon. The image setters below shrink it to
        // wrap content so the icon fits beside it.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setLayoutParams(params);

        imageView = new ImageView(getContext());

        params = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The gap between title and icon is 10 raw pixels, not dp.
        params.setMargins(10, 0, 0, 0);  

        imageView.setLayoutParams(params);

        addView(textView);
        addView(imageView);

        // The icon stays hidden until one of the image setters is called.
        imageView.setVisibility(GONE);
    }

    public void setTitle(String title) {
        textView.setText(title);
    }

    public void setOnImageResource(int resource) {
        onImageResource = resource;
        // Only a positive resource ID narrows the title. With zero the title stays full width, yet
        // the image view is still made visible.
        if (onImageResource > 0) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
            
            textView.setLayoutParams(params);
        }

        imageView.setImageResource(onImageResource);
        imageView.setVisibility(VISIBLE);
    }

    public void setOffImageResource(int resource) {
        if (resource > 0) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

            textView.setLayoutParams(params);
        }

        offImageResource = resource;
        imageView.setImageResource(offImageResource);
        imageView.setVisibility(VISIBLE);
    }

    @Override
    public void setSelected(boolean val) {
        selected = val;

        if (selected) {
            applyBoldTypeface();
        } else {
            applyRegularTypeface();
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    protected void applyBoldTypeface() {
        textView.setTypeface(boldTypeface);
    }

    protected void applyRegularTypeface() {
        textView.setTypeface(regularTypeface);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public int getTabId() {
        return tabId;
    }

    /**
     * A zero resource for the requested state leaves the current image as it is. For example,
     * setOn(true) with only an off image set keeps showing the off image.
     */
    public void setOn(boolean on) {
        this.on = on;
        if (this.on) {
            if (onImageResource != 0)
                imageView.setImageResource(onImageResource);
        } else {
            if (offImageResource != 0)
                imageView.setImageResource(offImageResource);
        }
    }

    public void setTabId(int id) {
        tabId = id;
    }
}
