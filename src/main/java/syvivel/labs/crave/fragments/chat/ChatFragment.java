/*
 * Base chat screen for one piece of content: it resolves the StreamEntity from the ContentId
 * argument, wires the close, collapse and background taps to the chat callback, and supplies the
 * adapter, presenter and view ids its parent asks for. Collapse state is kept only in the collapse
 * button's drawable. The pause and resume handlers coordinate three things through
 * isWaitingForResult: reloading messages and reopening the room, a one-minute fallback that stops
 * waiting, and measuring a live session for analytics.
 */
package syvivel.labs.crave.fragments.chat;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.adapters.BaseChatAdapter;
import syvivel.labs.crave.adapters.ChatMessageAdapter;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.presenter.AnalyticsManager;
import syvivel.labs.crave.presenter.ContentPresenter;
import syvivel.labs.crave.presenter.LiveContentPresenter;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.Logger2;

public class ChatFragment extends AbstractChatFragment {
	/**
	 * Loaded once in onCreate and shared with subclasses, which read and save its liked state.
	 */
	protected StreamEntity content;

	protected TextView viewersText;

	protected View postLayout;
	protected ImageView closeButton;
	protected ImageView collapseButton;
	protected RelativeLayout rootLayout;
	private Handler handler;
	/**
	 * Start of the current live session in milliseconds, or 0 when none is being measured.
	 */
	private long liveStartTime;

	@Override
	protected BaseChatAdapter createAdapter(FirebaseChannel channelRef) {
		return setupAdapter(channelRef);
	}

	@Override
	protected ContentPresenter createPresenter() {
		return createLivePresenter();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentId = getArguments().getString("ContentId");
		this.content = EntityStore.getEntity(contentId);
	}

	@Override
	public void onLiveStateChanged() {

	}

	@Override
	public void onSyncStarted() {
		super.onSyncStarted();

		// The dialog is skipped when the fragment is detached, since it needs a context.
		if (isAdded() && getContext() != null)
			DialogUtils.showDialogFromResources(getContext(), R.string.error_title, R.string.error_post_live, R.string.error_ok, null);
	}

	@Override
	protected String getContentId() {
		return getArguments().getString("ContentId");
	}

	@Override
	protected void onAdapterCreated(BaseChatAdapter adapter) {
		super.onAdapterCreated(adapter);

		// The join message is added only when the profile name JoinMessage takes from the content
		// differs from the signed-in username.
		String profileName = JoinMessage.profileOf(content).getUserName();
		// isChatActive turns true in the first onPause, so an adapter created after a pause does not
		// add a second join message.
		if (!profileName.equals(CraveApplication.getProfileName().getUsername()) && !isChatActive)
			adapter.addLocalMessage(JoinMessage.create(getChatThread().getName(), content));
	}

	protected LiveContentPresenter createLivePresenter() {
		return new LiveContentPresenter(getContext(), this);
	}

	protected ChatMessageAdapter setupAdapter(FirebaseChannel channelRef) {
		return new ChatMessageAdapter(getContext(), channelRef, this);
	}

	@Override
	protected ViewIds onEmptyStream() {
		ViewIds ids = new ViewIds();
		ids.withRecyclerViewId(R.id.recycler_view_messages)
				.withPreviewContainerId(R.id.app_chat_fragment_layout_upload_attachments)
				.withMediaToolbarId(R.id.app_chat_fragment_layout_media_upload_toolbar)
				.withInputId(R.id.editNewPost)
				.withNewMessageLabelId(R.id.app_chat_new_messages_indicator)
				.withSendButtonId(R.id.app_chat_fragment_button_post);

		return ids;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		viewersText = (TextView) view.findViewById(R.id.app_chat_fragment_text_viewers);
		postLayout = view.findViewById(R.id.app_chat_fragment_layout_post);

		closeButton = (ImageView) view.findViewById(R.id.app_chat_fragment_button_close_chat);
		// The close button hides the chat panel through the callback; a tap on the background
		// hides the keyboard and shows the panel.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh2();
			}
		});

		collapseButton = (ImageButton) view.findViewById(R.id.app_chat_fragment_button_collapse);
		collapseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCollapse();
			}
		});

		rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (getChatCallback() != null)
					getChatCallback().onPanelShown();
			}
		});
	}

	@Override
	public void onUploadProgress(int progress) { viewersText.setText(String.valueOf(progress)); }

	private void onRefresh2() {
		if (getChatCallback() != null) {
			getChatCallback().onPanelHidden();
		}
	}

	protected void toggleCollapse() {
		if (isCollapsed()) {
			expandChat();
		} else {
			collapseChat();
		}
	}

	// The collapse button shows the "open" icon while the chat is collapsed.
	protected boolean isCollapsed() {
		// Drawables loaded from the same resource share a ConstantState, which is what lets this
		// comparison recognise the open icon; anything else that sets this drawable changes what
		// toggleCollapse does.
		return collapseButton.getDrawable().getConstantState().equals(ContextCompat.getDrawable(getContext(), R.drawable.minimize_open_chat_btn).getConstantState());
	}

	/**
	 * Collapsing hides the list, input, new-message label and media toolbar; expanding restores
	 * the list and input, focuses the input and lets updateNewMessageLabel decide the label.
	 */
	protected void collapseChat() {
		hideKeyboard();
		collapseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.minimize_open_chat_btn));
		getMessageList().setVisibility(View.GONE);
		postLayout.setVisibility(View.GONE);
		getNewMessageLabel().setVisibility(View.GONE);
		getMediaToolbar().hide();
	}

	protected void expandChat() {
		collapseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.minimize_close_chat_btn));
		getMessageList().setVisibility(View.VISIBLE);
		postLayout.setVisibility(View.VISIBLE);
		getMessageInput().requestFocus();
		updateNewMessageLabel();
	}

	/**
	 * Hooks for a like received on the content and for the end of an animation; media pages
	 * override them.
	 */
	protected void onLikeReceived() {
	}

	protected void onAnimationComplete() {
	}

	/**
	 * Cancels any pending timeout runnable and drops the handler; with none pending it does
	 * nothing.
	 */
	protected void setupRecyclerView() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Replaces any earlier timeout with a new one. After 60 seconds, if the fragment is still
	 * valid, it stops waiting for the result and reloads messages as onPause would have.
	 */
	private void startTimeout() {
		setupRecyclerView();
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isValid()) {
					isWaitingForResult = false;
					reloadMessages();
					setupRecyclerView();
				}
			}
		}, 60 * 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		isChatActive = true;
		// While a result is pending, the reload is deferred to the timeout, or dropped if onResume
		// comes first.
		if(!isWaitingForResult){
			reloadMessages();
		}
		else{
			startTimeout();
		}

		// Logging is skipped while waiting, so liveStartTime survives the round trip and the next
		// ordinary pause reports the whole session; zeroing it keeps a second pause from logging
		// again. Started at 10,000 ms and paused at 95,500 ms gives 85,500 ms, logged as 85 sec
		// since the division truncates.
		if (!isWaitingForResult && liveStartTime > 0) {
			long duration = System.currentTimeMillis() - liveStartTime;
			liveStartTime = 0;
			Logger2.log("Live Session ended. duration: " + duration/1000 + " sec");
			AnalyticsManager.getInstance().trackLiveSession((int)(duration/1000), content);
			AnalyticsManager.getInstance().flush();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A resume from a pending result keeps the earlier start time; only an ordinary resume
		// starts a new session.
		if (!isWaitingForResult) {
			Logger2.log("Live Session started");
			liveStartTime = System.currentTimeMillis();
		}

		// Returning from a result cancels the fallback timeout and does not reopen the room;
		// otherwise paging restarts when an adapter exists and the room is opened again.
		if (isWaitingForResult) {
			isWaitingForResult = false;
			setupRecyclerView();
		} else {
			if (presenter != null && (getAdapter() != null)) {
				presenter.resetPaging();
			}

			getPresenter().openRoom(getContentId());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels a pending timeout so its runnable does not run after destruction.
		setupRecyclerView();
	}
}
