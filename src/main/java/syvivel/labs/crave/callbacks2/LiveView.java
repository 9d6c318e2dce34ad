/*
 * Declares the callbacks a live chat screen receives: message updates and dismissals, report and
 * delete outcomes, sync start and loaded message lists, chat events, thread loads, refreshes and
 * status changes, upload progress and errors, connection changes, block, unblock and mute changes,
 * a cleared chat, an id array, and toggles for input, the send button, preview loading and message
 * animation.
 */
package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.entities.media.ChatEvent;

public interface LiveView {

    void onUpdated(Message2 message);

    void onDismissedAppend(Message2 message2);

    void showReportError();

    void onReportSucceeded();

    void onLiveStateChanged();

    void showDeleteError();

    void onDeleteSucceeded();

    void onSyncStarted();

    void onMessagesLoaded(List<? extends Message2> items);

    void onChatEvent(ChatEvent event);

    void onThreadUpdated(FirebaseChannel thread);

    void onThreadLoaded(FirebaseChannel first);

    void onUploadError(int resId);

    void onDismissed(Message2 message);

    void onConnectionChanged(boolean isConnected);

    void onBlockChanged();

    void onMuteChanged();

    void onUnblockChanged();

    void onIdsChanged(int[] ids);

    void onChatCleared();

    void onThreadRefreshed(FirebaseChannel thread, String content_id);

    void onMessageChanged(Message2 message2);

    void onInputStateChanged(boolean enabled);

    void onThreadStatusChanged(FirebaseChannel thread, String status);

    void onUploadProgress(int progress);

    void setMessageAnimationEnabled(boolean enabled);

    void setPreviewLoading(boolean b);

    void setSendButtonVisible(boolean show);
}
