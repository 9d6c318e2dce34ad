package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.customviews.mediaviews.CardsLinkMedia;

/**
 * Reports link loading state, loaded URL or card, and link clearing.
 */
public interface LinkCallback {

    void onLoadingChanged(boolean loading);

    void onLinkLoaded(String url);

    void onCardLoaded(CardsLinkMedia ca);

    void onLinkCleared();
}
