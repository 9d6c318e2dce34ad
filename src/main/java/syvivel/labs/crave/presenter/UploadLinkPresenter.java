/*
 * Publishes a link to the server, builds link preview cards and reads links from the clipboard,
 * reporting each result through a LinkCallback. uploadLink turns loading on, sends a
 * PublishLinkRequest and, on success, builds a card from the returned title through showLinkCard.
 * pasteLink checks the clipboard for a web URL before handing the text on.
 */
package syvivel.labs.crave.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.util.regex.Matcher;

import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.LinkCallback;
import syvivel.labs.crave.customviews.mediaviews.CardsLinkMedia;
import syvivel.labs.crave.entities.link.LinkPreview;
import syvivel.labs.crave.network.request.PublishLinkRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.Logger2;

public class UploadLinkPresenter extends BasePresenter {

    private LinkCallback listener;
    private Context context;

    public UploadLinkPresenter(Context context, LinkCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    public void uploadLink(String link) {
        if (listener != null) {
            listener.setLoading(true);
        }
        PublishLinkRequest request = PublishLinkRequest.create(link);
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                Log.e("UploadLinkActivity", "Error: ", e);
                if (listener != null) {
                    listener.setLoading(false);
                    listener.onFailure();
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                ApiResponse publishResponse = new ApiResponse(object);
                // Only the title is set on the preview; its other fields are whatever a new
                // LinkPreview holds.
                if (!publishResponse.isError()) {
                    LinkPreview previewProvider = new LinkPreview();
                    previewProvider.setTitle(publishResponse.getLinkTitle());
                    showLinkCard(previewProvider);
                }
                // Loading is cleared for both error and success responses; an error response
                // produces no card and no onFailure.
                if (listener != null) {
                    listener.setLoading(false);
                }
            }
        });
    }

    public String extractUrl(String input) {
        try {
            // Patterns.WEB_URL also matches host-like text without a scheme; only the first match
            // is returned, because the loop returns on its first pass.
            Matcher matcher = Patterns.WEB_URL.matcher(input);
            while (matcher.find()) {
                Logger2.log("UploadLinkPresenter", "Found url: " +
                        matcher.group());
                return matcher.group();
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
        // Null when the input has no match or matching throws, as it does on null input.
        return null;
    }

    public void pasteLink() {
        if (getClipboardText() != null) {
            if (extractUrl(getClipboardText()) != null) {
                if (listener != null) {
                    // The whole clipboard text is passed on, not just the URL found inside it.
                    listener.onUrlFound(getClipboardText());
                }
            }
        }
    }

    private String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(
                        Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            // Only the first item of the primary clip is read; null comes back when there is no
            // clip or its text is empty.
            ClipData.Item item = clipboard.getPrimaryClip()
                    .getItemAt(0);
            if (item != null) {
                if (!TextUtils.isEmpty(item.getText())) {
                    return item.getText().toString();
                }
            }
        }
        return null;
    }

    public void showLinkCard(LinkPreview provider) {
        CardsLinkMedia linkMedia = new CardsLinkMedia(context);
        linkMedia.setExclusive(false);
        linkMedia.setPrivate(false);
        linkMedia.setImageUrl(provider.getImageUrl());
        linkMedia.setTitle(provider.getTitle());
        linkMedia.setUrl(provider.getUrl());
        String description = provider.getDescription();
        // With no description, the URL fills the description area on one line; a real description
        // gets two lines.
        if (TextUtils.isEmpty(description)) {
            linkMedia.getDescriptionTextView().setMaxLines(1);
            linkMedia.setDescription(provider.getUrl());
        } else {
            linkMedia.getDescriptionTextView().setMaxLines(2);
            linkMedia.setDescription(description);
        }
        if (listener != null) {
            listener.setLinkMedia(linkMedia);
        }
    }
}
