package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.customviews.mediaviews.CardsLinkMedia;

/**
 * Reports link loading state, a URL found on the clipboard, the loaded card, and failure.
 */
public interface LinkCallback {

    void setLoading(boolean loading);

    void onUrlFound(String url);

    void setLinkMedia(CardsLinkMedia media);

    void onFailure();
}
