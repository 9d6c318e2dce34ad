package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.presenter.ImageLoader;

/**
 * Link preview card: image, title and a description line. The URL is only kept for callers; the
 * card does not show it unless it is passed as the description.
 */
public class CardsLinkMedia extends BaseCardsMedia {
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageLoader imageLoader;
    private String url;

    public CardsLinkMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsLinkMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsLinkMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.post_link_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        imageView = (ImageView) getLayout().findViewById(R.id.linkImage);
        titleView = (TextView) getLayout().findViewById(R.id.linkTitle);
        descriptionView = (TextView) getLayout().findViewById(R.id.linkDescription);

        imageLoader = new ImageLoader(getContext());
        imageLoader.setPlaceholder(R.drawable.link_without_pic_placeholder);
        imageLoader.setCenterCrop(true);
        imageLoader.setFit(true);
    }

    /**
     * A link without an image keeps the placeholder.
     */
    public void setImageUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.link_without_pic_placeholder);
        } else {
            imageLoader.loadUrl(imageUrl, imageView);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    /**
     * Callers set the line count: one for a bare URL, two for a description.
     */
    public TextView getDescriptionTextView() {
        return descriptionView;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
