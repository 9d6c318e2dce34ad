/*
 * Pages through a content stream for a PagingCallback view, with the presenter itself as the
 * response callback. loadNextPage sends the subclass's page request unless one is running or the
 * cursor marks the end. Each reply stores entities in EntityStore, advances the cursor and passes
 * the ids to the view. When native ads are enabled and setRefreshing(true) was called, ad
 * placeholder ids are spliced into the page; ad content goes to a LiveContentManager created by
 * initAds.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.LiveContentManager;
import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.responses.MainStreamResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.EntityStore;

public abstract class StreamPresenter extends BasePresenter implements ResponseCallback {
    /**
     * null before the first page, "" once the server returns no next cursor, otherwise the next
     * page's cursor.
     */
    protected String cursor;

    private LiveContentManager nativeAdLoader;
    /**
     * Set while a page request is in flight; onSuccess and onLoadFailed clear it.
     */
    private boolean loading = false;
    private boolean reloadOnLoad;

    private String tag = "BaseStreamPresenter";

    private PagingCallback view;

    /**
     * Copied from ServerConfiguration's getPollInterval and getTimeout when the presenter is
     * built, so later configuration changes are not seen.
     */
    private int adFirstPosition;
    private int adInterval;

    public StreamPresenter(PagingCallback view) {
        this.view = view;
        this.adFirstPosition = ServerConfiguration.getInstance().getPollInterval();
        this.adInterval = ServerConfiguration.getInstance().getTimeout();
    }

    protected PagingCallback getView() {
        return view;
    }

    protected abstract RequestBuilder buildPageRequest();

    public void initAds(Context context, LiveContentManager.ContentEventListener listener) {
        nativeAdLoader = new LiveContentManager(context);
        nativeAdLoader.setListener(listener);
    }

    /**
     * Ignored before initAds or when the content has an empty id.
     */
    public void addAd(LiveContentManager.ContentKey content) {
        if (nativeAdLoader != null &&
                !TextUtils.isEmpty(content.getId())) {
            nativeAdLoader.trackContent(content);
        }
    }

    public void addAds(List<LiveContentManager.ContentKey> adContent) {
        if (nativeAdLoader != null &&
                adContent != null &&
                !adContent.isEmpty()) {
            nativeAdLoader.trackContents(adContent);
        }
    }

    public void loadNextPage() {
        RequestBuilder request = buildPageRequest();

        // A null request, a cursor of "" or a running request stops here without telling the view.
        if (request == null ||
                "".equals(cursor) ||
                loading) {
            return;
        }

        loading = true;
        // onLoadStarted receives null for the first page.
        view.onLoadStarted(cursor);

        sendRequest(request, this);
    }

    @Override
    public void onError(Exception ex) {
        onLoadFailed();
    }

    @Override
    public void onSuccess(JSONObject data) {
        loading = false;
        handleStreamResponse(data);
    }

    public void setRefreshing(boolean refreshing) {
        // Ads are inserted only into pages handled while this is true.
        this.reloadOnLoad = refreshing;
    }

    protected void handleStreamResponse(JSONObject data) {
        MainStreamResponse response = new MainStreamResponse(data);
        if (!response.isError()) {
            List<String> ids = response.getContents().getItems();

            if (CraveApplication.getFeatureFlags().hasNativeAds() && this.reloadOnLoad) {
                insertAds(ids);
            }

            this.cursor = response.getNextCursor();
            if (this.cursor == null) {
                this.cursor = "";
            }

            EntityStore.store(response.getContents());

            if (view != null) {
                view.onPageLoaded(ids);

                // Pages under five ids trigger the next request at once; the chain stops once the
                // cursor is "".
                if (ids.size() < 5) {
                    this.loadNextPage();
                }
            }
        } else {
            onLoadFailed();
        }
    }

    // Inserts native ad placeholders at the configured first position and interval.
    private void insertAds(List<String> ids) {
        if ((ids == null) ||
                (ids != null && ids.isEmpty()) ||
                (adFirstPosition <= 0) ||
                (adInterval <= 0)) {
            return;
        }

        int currentItemCount = view.getResultCount();

        List<Integer> adIndexToAddList = new ArrayList<>();

        // Positions count on from the items the view already has. With 10 items, adFirstPosition 3
        // and adInterval 5, slots 10 to 14 are checked for 4 new ids; only 13 gives (13 - 3) % 5
        // == 0, so an ad id goes at index 3. The loop runs to ids.size(), so an ad can land after
        // the last id.
        int remainingCount = currentItemCount;
        for (int x = 0; x <= ids.size(); x++) {
            if (remainingCount >= adFirstPosition) {
                if ((remainingCount - adFirstPosition) % adInterval == 0) {
                    adIndexToAddList.add(x);
                }
            }
            remainingCount++;
        }

        for (Integer index : adIndexToAddList) {
            ids.add(index, "id:fb_native_ad");
        }
    }

    public String getCursor() {
        return cursor;
    }

    public void refresh() {
        // Clearing the cursor lets loadNextPage run even after the end was reached; a running
        // request still blocks it.
        this.cursor = null;
        loadNextPage();
    }

    protected void onLoadFailed() {
        loading = false;

        if (view != null) {
            // 1 when the first page failed, 2 when a later page failed
            if (TextUtils.isEmpty(cursor)) {
                view.showState(1);
            } else {
                view.showState(2);
            }
        }
    }

    /**
     * Stops tracking all ad content; no effect before initAds.
     */
    public void cancelAds() {
        if (nativeAdLoader != null) {
            nativeAdLoader.stopTrackingAll();
        }
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
