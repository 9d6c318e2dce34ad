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
 * Card of a scheduled live show: its image with either the start date or, once started, the live
 * label. A tap anywhere on the card goes to the LiveMediaListener.
 */
public class CardsLiveMedia extends BaseCardsMedia {
    private ImageView imageView;
    private TextView liveNowText;
    private TextView dateText;
    private ImageLoader imageLoader;
    private LiveMediaListener liveMediaListener;

    public CardsLiveMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsLiveMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsLiveMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.post_live_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        imageView = (ImageView) getLayout().findViewById(R.id.liveImage);
        liveNowText = (TextView) getLayout().findViewById(R.id.liveNowText);
        dateText = (TextView) getLayout().findViewById(R.id.liveDateText);

        imageLoader = new ImageLoader(getContext());
        imageLoader.setPlaceholder(R.drawable.live_post_default_image);
        imageLoader.setCenterCrop(true);
        imageLoader.setFit(true);

        // The listener field is read at click time, so one set later is still used.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveMediaListener != null) {
                    liveMediaListener.onLiveClicked();
                }
            }
        });
    }

    public void setImageUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.live_post_default_image);
        } else {
            imageLoader.loadUrl(imageUrl, imageView);
        }
    }

    public void setDate(String date) {
        dateText.setText(date);
    }

    /**
     * A started show swaps the date for the live label.
     */
    public void setStarted(boolean started) {
        liveNowText.setVisibility(started ? VISIBLE : GONE);
        dateText.setVisibility(started ? GONE : VISIBLE);
    }

    public void setLiveMediaListener(LiveMediaListener listener) {
        liveMediaListener = listener;
    }

    public interface LiveMediaListener {
        void onLiveClicked();
    }
}
