package syvivel.labs.crave.fragments.chat;

import static syvivel.labs.crave.customviews.MediaToolbarView.ButtonType.CAMERA;
import static syvivel.labs.crave.customviews.MediaToolbarView.ButtonType.GALLERY;
import static syvivel.labs.crave.customviews.MediaToolbarView.ButtonType.GIF;
import static syvivel.labs.crave.customviews.MediaToolbarView.ButtonType.SEARCH;
import static syvivel.labs.crave.customviews.MediaToolbarView.ButtonType.TEXT;
import static syvivel.labs.crave.customviews.MediaToolbarView.ButtonType.VIDEO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.io.File;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.FullScreenPlayerActivity;
import syvivel.labs.crave.activities.ImageViewActivity;
import syvivel.labs.crave.adapters.BaseChatAdapter;
import syvivel.labs.crave.adapters.ChatLinearLayoutManager;
import syvivel.labs.crave.callbacks.ChatStateListener;
import syvivel.labs.crave.callbacks2.LiveView;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.customviews.AttachmentContainerView;
import syvivel.labs.crave.customviews.CustomEditText;
import syvivel.labs.crave.customviews.MediaToolbarView;
import syvivel.labs.crave.entities.media.ChatEvent;
import syvivel.labs.crave.fragments.BaseFragment;
import syvivel.labs.crave.fragments.ChatMenuDialogFragment;
import syvivel.labs.crave.presenter.ContentPresenter;
import syvivel.labs.crave.util.BlockManager;
import syvivel.labs.crave.util.CameraUtils;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.FileUtils2;
import syvivel.labs.crave.util.PermissionUtils;
import syvivel.labs.crave.util.SimpleTextWatcher;

public abstract class AbstractChatFragment extends BaseFragment
		implements BaseChatAdapter.ChatListener, ChatStateListener, MediaToolbarView.MediaToolbarListener, LiveView, ChatMenuDialogFragment.ChatMenuListener {
	private static final String TAG = AppChatFragment.class.getSimpleName();

	private static int REQUEST_PICK_GALLERY = 1;
	private static int REQUEST_TAKE_PHOTO = 2;
	private static int REQUEST_CAPTURE_FILE = 3;
	private static int REQUEST_GIF_PICK = 4;
	private static int REQUEST_VIDEO_CAPTURE = 5;

	protected String contentId;
	protected long chatId;

	protected boolean keyboardOpen;
	protected boolean isChatActive;
	protected boolean isWaitingForResult;

	protected ContentPresenter presenter;
	private BaseChatAdapter adapter;
	private int unreadMessageCount;
	private ChatLinearLayoutManager layoutManager;

	private RecyclerView messageList;
	private TextView newMessageLabel;
	private MediaToolbarView mediaToolbar;
	private CustomEditText messageInput;
	private Button sendButton;
	private ViewIds viewIds;
	private ChatCallback chatCallback;

	private CameraUtils intentHelper;
	private ViewGroup previewContainer;
	private AttachmentContainerView mediaPreview;
	private GestureDetectorCompat gestureDetector;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = createPresenter();
		this.intentHelper = new CameraUtils(getContext());
	}

	protected abstract String getContentId();

	protected ContentPresenter getPresenter() {
		return presenter;
	}

	protected RecyclerView getMessageList() {
		return messageList;
	}

	protected BaseChatAdapter getAdapter() {
		return adapter;
	}

	protected MediaToolbarView getMediaToolbar() {
		return mediaToolbar;
	}

	protected ChatCallback getChatCallback() {
		return chatCallback;
	}

	protected EditText getMessageInput() {
		return messageInput;
	}

	protected TextView getNewMessageLabel() {
		return newMessageLabel;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must come first: every findViewById below uses these ids, and the views are used without
		// null checks.
		viewIds = onEmptyStream();

		newMessageLabel = (TextView) view.findViewById(viewIds.newMessageLabelId);
		newMessageLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageList != null && adapter != null) {
					// Clears the count but leaves the label up. onScrolled hides it once a
					// downward scroll reaches the bottom.
					messageList.smoothScrollToPosition(adapter.getItemCount());
					unreadMessageCount = 0;
				}
			}
		});

		messageList = (RecyclerView) view.findViewById(viewIds.recyclerViewId);
		previewContainer = (ViewGroup) view.findViewById(viewIds.previewContainerId);

		sendButton = (Button) view.findViewById(viewIds.sendButtonId);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		mediaToolbar = (MediaToolbarView) view.findViewById(viewIds.mediaToolbarId);

		mediaToolbar.setToolbarButtons(TEXT, CAMERA, GALLERY, GIF, VIDEO, SEARCH);
		mediaToolbar.setOnMediaUploadToolbarListener(this);
		mediaToolbar.hide();

		messageInput = (CustomEditText) view.findViewById(viewIds.inputId);
		messageInput.setOnKeyboardHiddenListener(new CustomEditText.KeyboardHiddenListener() {
			@Override
			public boolean onHidden() {
				onKeyboardHidden();
				return false;
			}
		});
		messageInput.requestFocus();

		messageInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false lets the EditText still handle the touch for cursor and
				// keyboard.
				onKeyboardShown();
				return false;
			}
		});
		messageInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextUpdated(final String text) {
				if (previewContainer.getVisibility() != View.VISIBLE) {
					// Skipped while an attachment preview is visible, so typing does not change
					// the button the attachment flow set.
					setSendButtonVisible(!presenter.canSendMessage(text));
				}
			}
		});

		setupRecyclerView();

	}

	@Override
	public void onSyncStarted() {

	}

	protected void onKeyboardHidden() {
		// The keyboardOpen guard makes hide and show act only on a real change, so refresh runs
		// once per opening.
		if (keyboardOpen) {
			keyboardOpen = false;
			mediaToolbar.hide();
		}
	}

	protected void onKeyboardShown() {
		if (!keyboardOpen) {
			keyboardOpen = true;
			mediaToolbar.show();
			mediaToolbar.selectTextButton();
		}
	}

	private FirebaseChannel chatThread;

	@Override
	public void onThreadLoaded(FirebaseChannel thread) {
		chatThread = thread;
		setupAdapter(chatThread);
		// loadMore runs after setupAdapter, so the first page lands in the new adapter.
		this.presenter.loadMore();
	}

	@Override
	public void onThreadUpdated(FirebaseChannel thread) {

	}

	@Override
	public void onMessagesLoaded(List<? extends Message2> messages) {
		if (this.adapter != null && messages != null) {
			this.adapter.addMessages(messages);
		}
		// Runs even when nothing was added. While item 0 is still visible after a page arrives,
		// another page is requested, so short pages chain until the list fills past the top.
		loadOlderIfAtTop();
	}

	@Override
	public void onDismissed(Message2 message) {
		if (adapter != null) {
			// Type 6 is added only through playMagicEffect. When sound is muted, or the message is
			// older than the adapter's minimum timestamp, it is not added at all.
			if (message.hasSystem() && message.getType() == 6) {
				this.playMagicEffect(message);
			} else if (message.hasSystem() && message.getType() == 7) {
				// Type 7 messages are dropped when the session user id matches the message's user
				// id. String.matches reads the message's id as a regular expression.
				this.addUnlessFiltered(message);
			} else {
				adapter.addMessage(message);
			}
			// When scrolled up, the list stays put and the unread count grows. Otherwise the count
			// resets and the list jumps to the last item.
			if (onRefresh2()) {
				unreadMessageCount++;
				updateNewMessageLabel();
			} else {
				unreadMessageCount = 0;
				updateNewMessageLabel();
				messageList.scrollToPosition(adapter.getItemCount() - 1);
			}
		}
	}

	@Override
	public void onDismissedAppend(Message2 message) {
		if (adapter != null) {
			adapter.addLocalMessage(message);
			if (adapter.getItemCount() > 0) {
				messageList.scrollToPosition(adapter.getItemCount() - 1);
			}
		}
	}

	@Override
	public void onUpdated(Message2 message) {
		if (adapter != null) {
			adapter.removeMessage(message);
		}
	}

	@Override
	public void onUploadProgress(int progress) {

	}

	@Override
	public void onUploadError(int message) {

	}

	@Override
	public void onConnectionChanged(boolean isConnected) {

	}

	@Override
	public void onIdsChanged(int[] ids) {

	}

	@Override
	public void onChatEvent(ChatEvent chatEvent) {

	}

	@Override
	public void onChatCleared() {

	}

	@Override
	public void onThreadRefreshed(FirebaseChannel thread, String message) {
		if (adapter != null) {
			adapter.refresh();
		}
	}

	@Override
	public void onThreadStatusChanged(FirebaseChannel thread, String message) {
		if (adapter != null) {
			adapter.refresh();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (this.adapter != null) {
			this.adapter.setLoadingEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.presenter.release();
	}


	protected FirebaseChannel getChatThread() {
		return chatThread;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Photo results come from the path intentHelper remembered when it built the camera
		// intent, not from data. GIF results go through attachPhoto, which skips the MIME check.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_GALLERY && data != null) {
			this.attachImage(intentHelper.resolveFileFromIntent(data));
		} else if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_TAKE_PHOTO && !TextUtils.isEmpty(intentHelper.getLastImagePath())){
			this.attachImage(new File(intentHelper.getLastImagePath()));
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAPTURE_FILE && !TextUtils.isEmpty(intentHelper.getImageSearchResult(data))) {
			this.attachImage(new File(intentHelper.getImageSearchResult(data)));
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GIF_PICK && !TextUtils.isEmpty(intentHelper.getGifSearchResult(data))) {
			this.attachPhoto(new File(intentHelper.getGifSearchResult(data)));
		} else if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_VIDEO_CAPTURE) {
			this.attachVideo(intentHelper.resolveFileFromIntent(data));
		}

		// Runs for every result, including cancelled ones.
		this.hideKeyboard();
	}

	public void setChatCallback(ChatCallback chatCallback) {
		this.chatCallback = chatCallback;
	}

	protected void updateNewMessageLabel() {
		// The label shows only when the list is scrolled up, visible and has unread messages. A
		// count of 1 uses the singular string; 3 formats new_messages_in_chat with 3.
		if (onRefresh2() && unreadMessageCount > 0 && messageList.getVisibility() == View.VISIBLE) {
			newMessageLabel.setVisibility(View.VISIBLE);
			if (unreadMessageCount == 1) {
				newMessageLabel.setText(getString(R.string.one_new_message_in_chat));
			} else {
				newMessageLabel.setText(String.format(getString(R.string.new_messages_in_chat), unreadMessageCount));
			}
		}
		else {
			newMessageLabel.setVisibility(View.GONE);
		}
	}

	// True when the list is scrolled up away from the newest messages.
	private boolean onRefresh2() {
		// Being within the last two items still counts as at the bottom. With 10 items, last
		// visible 7 gives 7 < 8, so scrolled up; last visible 8 or 9 gives false. A result of -1,
		// with nothing laid out, also gives false. layoutManager must already be set by
		// setupRecyclerView.
		int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		return adapter != null && lastVisiblePosition >= 0 && lastVisiblePosition < (adapter.getItemCount() - 2);
	}

	@Override
	public void setMessageAnimationEnabled(boolean animationEnabled) {
		if (adapter != null) {
			if (animationEnabled) {
				adapter.addPlaceholder();
			} else {
				adapter.removePlaceholder();
			}
		}
	}

	@Override
	public void onMessageChanged(Message2 message) {
		this.onUpdated(message);
	}

	@Override
	public void showDeleteError() {
		if(this.isAdded() && this.getContext() != null) {
			DialogUtils.showDialogFromResources(this.getContext(), R.string.error_title_oops, R.string.error_delete, R.string.error_ok, null);
		}
	}

	@Override
	public void onDeleteSucceeded() {

	}

	@Override
	public void showReportError() {
		if(this.isAdded() && this.getContext() != null) {
			DialogUtils.showDialogFromResources(this.getContext(), R.string.error_title_oops, R.string.report_post_fail, R.string.error_ok, null);
		}
	}

	@Override
	public void onReportSucceeded() {

	}

	@Override
	public void onBlockChanged() {

	}

	@Override
	public void onUnblockChanged() {

	}

	@Override
	public void onMuteChanged() {

	}

	private void setupRecyclerView() {
		layoutManager = new ChatLinearLayoutManager(this.getActivity());
		// Stacking from the end keeps the newest messages against the bottom edge.
		layoutManager.setStackFromEnd(true);
		// Removals from removeMessage and removeMessagesFrom then happen without animation.
		messageList.getItemAnimator().setRemoveDuration(0);

		gestureDetector = new GestureDetectorCompat(this.getContext(), new GestureTapListener(new GestureTapListener.TapCallback() {
			@Override
			public void onTap() {
				onSingleTap();
			}
		}));

		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning false leaves scrolling to the RecyclerView; the detector only observes
				// touches.
				return false;
			}
		});

		messageList.setLayoutManager(layoutManager);
		messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// A negative dy is an upward scroll toward older messages. A positive dy that ends
				// at the bottom clears the unread count.
				if (dy < 0) {
					loadOlderIfAtTop();
				}
				if (dy > 0 && !onRefresh2()) {
					unreadMessageCount = 0;
					updateNewMessageLabel();
				}
			}
		});
	}

	private void loadOlderIfAtTop() {
		// An empty list never triggers paging from here.
		if (layoutManager.findFirstVisibleItemPosition() == 0 && adapter.getItemCount() > 0) {
			this.presenter.loadMore();
		}
	}

	private void setupAdapter(FirebaseChannel thread) {
		if (this.isValid()) {
			adapter = this.createAdapter(thread);
			// Loading stays off until the next onStart enables it. A fragment that receives its
			// thread while already started keeps it off.
			adapter.setLoadingEnabled(false);
			if (messageList != null) {
				messageList.setAdapter(adapter);
				// The subclass hook runs only when the list view exists to receive the adapter.
				onAdapterCreated(adapter);
			}
		}
	}

	protected void onAdapterCreated(BaseChatAdapter adapter) {

	}

	private void attachImage(File photoFile) {
		if(photoFile != null) {
			// Images without a resolvable MIME type are silently ignored.
			if (FileUtils2.getMimeType(photoFile) != null) {
				previewContainer.setVisibility(View.VISIBLE);
				mediaPreview = new AttachmentContainerView(getContext());
				mediaPreview.setCloseButtonImage(R.drawable.chat_comment_cancel_media_selector);
				mediaPreview.getMediaUploadContainer().setPhoto(photoFile);

				// Only one preview exists at a time; mediaPreview always refers to the latest one.
				previewContainer.removeAllViews();
				previewContainer.addView(mediaPreview);

				this.setPreviewCloseListener(mediaPreview);
				presenter.uploadPhoto(photoFile);
			}
		}
	}

	private void attachPhoto(File gifFile) {
		if(gifFile != null) {
			previewContainer.setVisibility(View.VISIBLE);
			mediaPreview = new AttachmentContainerView(getContext());
			mediaPreview.setCloseButtonImage(R.drawable.chat_comment_cancel_media_selector);
			mediaPreview.getMediaUploadContainer().setPhoto(gifFile);

			previewContainer.removeAllViews();
			previewContainer.addView(mediaPreview);

			this.setPreviewCloseListener(mediaPreview);
			presenter.uploadGif(gifFile);
		}
	}

	private void attachVideo(File videoFile) {
		if(videoFile != null) {
			previewContainer.setVisibility(View.VISIBLE);
			mediaPreview = new AttachmentContainerView(getContext());
			mediaPreview.setCloseButtonImage(R.drawable.chat_comment_cancel_media_selector);
			mediaPreview.getMediaUploadContainer().setVideo(videoFile);

			previewContainer.removeAllViews();
			previewContainer.addView(mediaPreview);

			setPreviewCloseListener(mediaPreview);
			presenter.uploadVideo(videoFile);
		}
	}

	private void setPreviewCloseListener(final AttachmentContainerView container) {
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the preview resets the presenter and recomputes the send button from the
				// current text.
				previewContainer.removeView(container);
				presenter.reset();
				setSendButtonVisible(!presenter.canSendMessage(messageInput.getText().toString()));
				previewContainer.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onInputStateChanged(boolean hasFocus) {
		setPreviewLoading(false);
		// With focus and a visible preview, the button is forced on. Any other change resets the
		// presenter, discarding its pending attachment state.
		if (hasFocus && previewContainer.getVisibility() == View.VISIBLE) {
			setSendButtonVisible(true);
		} else {
			presenter.reset();
			setSendButtonVisible(!presenter.canSendMessage(messageInput.getText().toString()));
		}
	}

	@Override
	public void setSendButtonVisible(boolean show) {
		this.sendButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void reloadMessages() {
		if (adapter != null) {
			// A minimum timestamp of 0 lets playMagicEffect accept messages of any age again.
			adapter.setMinTimestamp(0);
		}
		this.presenter.closeRoom();
	}

	protected void sendMessage() {
		// The text is read before the input is cleared.
		this.presenter.sendMessage(this.messageInput.getText().toString());
		messageInput.setText("");
		previewContainer.removeAllViews();
		previewContainer.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
	}

	protected void playMagicEffect(Message2 message) {
		if (adapter != null && message.getTime() >= adapter.getMinTimestamp()) {
			if (!CraveApplication.getUserSession().isSoundMuted()) {
				if (adapter.addMessage(message)) {
					// Sound plays only when addMessage reports the message was added.
					MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.magic);
					if (mp != null) {
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
					}
				}
			}
		}
	}

	private void addUnlessFiltered(Message2 delChatin) {
		if(!CraveApplication.getUserSession().getUserId().matches(delChatin.getUserId())) {
			adapter.addMessage(delChatin);
		}
	}

	private void openImageViewer(String mediaUrl) {
		// Set before leaving the fragment, so the flag is already true when the activity starts.
		isWaitingForResult = true;
		startActivity(ImageViewActivity.createIntent(getContext(), mediaUrl));
	}

	private void openFullScreenPlayer(String videoUrl, String thumbnailUrl) {
		isWaitingForResult = true;
		Intent intent = FullScreenPlayerActivity.createIntent(getActivity(), videoUrl, thumbnailUrl);
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void setPreviewLoading(boolean loading) {
		if (mediaPreview != null) {
			mediaPreview.setProgressVisible(loading);
		}
	}


	@Override
	public void onMessageLongPressed(JoinMessage message) {
		ChatMenuDialogFragment.show2(message, this.getFragmentManager(), this);
	}

	@Override
	public void onUserClicked(String userId) {
		hideKeyboard();
		this.isWaitingForResult = true;
		if(this.chatCallback != null) {
			this.chatCallback.onContentSelected(userId);
		}
	}

	@Override
	public void onImageClicked(String mediaUrl) {
		hideKeyboard();
		this.openImageViewer(mediaUrl);
	}

	@Override
	public void onVideoClicked(String videoUrl, String thumbnailUrl) {
		hideKeyboard();
		this.openFullScreenPlayer(videoUrl, thumbnailUrl);
	}

	@Override
	public void onDelete(final JoinMessage message) {
		if(this.isAdded() && this.getContext() != null) {
			DialogUtils.createDialogBuilder(this.getContext())
					.content(this.getContext().getString(R.string.menu_delete_content_message_chat))
					.positiveText(R.string.menu_yes)
					.negativeText(R.string.menu_no)
					.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
							super.onPositive(dialog);
							presenter.deleteMessage(message);
						}

						@Override
						public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
							super.onNegative(dialog);
						}
					})
					.show();
		}
	}

	@Override
	public void onBlock(JoinMessage comment) {
		String blockedId = comment.getUserId();
		// Toggles: a blocked user is unblocked, anyone else is blocked.
		if(BlockManager.getInstance().isBlocked(blockedId)) {
			this.unblockUser(blockedId, comment.getFullName(), this);
		} else {
			this.blockUser(comment.getUserId(), comment.getFullName(), this);
		}
	}

	@Override
	public void onReport(JoinMessage comment) {
		String userId = this.getContentId();
		this.presenter.blockUser(userId, comment.getContentId());
	}


	@Override
	public void setChatState(String userId, String status, boolean showAvatar) {
		if(!CraveApplication.isAdminMode()) {
			// Outside admin mode, every message from this user is removed from the list.
			adapter.removeMessagesFrom(userId);
		}
	}

	@Override
	public void notifyChange(String oldId, String userId) {

	}

	@Override
	public void onBlockRequestFailed() {

	}

	@Override
	public void onTextSelected() {

	}

	@Override
	public void onCameraSelected() {
		// The media pickers do nothing while an upload is in progress.
		if(!presenter.isUploading()) {
			this.runWithPermission(1, new PermissionUtils.PermissionCallback() {
				@Override
				public void onGranted() {
					isWaitingForResult = true;
					Intent takePhotoIntent = intentHelper.createCameraIntent();
					if (takePhotoIntent != null) {
						startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
					}
				}

				@Override
				public void onDenied() {

				}
			});
		}
	}

	@Override
	public void onGallerySelected() {
		if(!presenter.isUploading()) {
			this.runWithPermission(2, new PermissionUtils.PermissionCallback() {
				@Override
				public void onGranted() {
					isWaitingForResult = true;
					Intent getPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(getPhotoIntent, REQUEST_PICK_GALLERY);
				}

				@Override
				public void onDenied() {

				}
			});
		}
	}

	@Override
	public void onGifSelected() {
		if(!presenter.isUploading()) {
			final Intent gifIntent = intentHelper.createGifSearchIntent();
			if (gifIntent != null) {
				isWaitingForResult = true;
				startActivityForResult(gifIntent, REQUEST_GIF_PICK);
			}
		}
	}

	@Override
	public void onVideoSelected() {
		if(!presenter.isUploading()) {
			this.runWithPermission(3, new PermissionUtils.PermissionCallback() {
				@Override
				public void onGranted() {
					isWaitingForResult = true;
					Intent videoCaptureintent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					if (videoCaptureintent != null) {
						startActivityForResult(videoCaptureintent, REQUEST_VIDEO_CAPTURE);
					}
				}

				@Override
				public void onDenied() {

				}
			});
		}
	}

	@Override
	public void onSearchSelected() {
		if(!presenter.isUploading()) {
			final Intent searchIntent = intentHelper.createImageSearchIntent();
			if (searchIntent != null) {
				isWaitingForResult = true;
				startActivityForResult(searchIntent, REQUEST_CAPTURE_FILE);
			}
		}
	}

	protected void hideKeyboard() {
		if(getContext() != null && this.isAdded()) {
			this.onKeyboardHidden();

			// onKeyboardHidden runs first, so the toolbar hides even when no view holds focus.
			View view = getActivity().getCurrentFocus();
			if(view != null) {

				InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// HIDE_NOT_ALWAYS leaves a keyboard that was explicitly forced open.
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	protected abstract BaseChatAdapter createAdapter(FirebaseChannel thread);

	protected abstract ContentPresenter createPresenter();

	protected abstract ViewIds onEmptyStream();

	public void setWaitingForResult(boolean waitingForResult2) {
		this.isWaitingForResult = waitingForResult2;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public interface ChatCallback {
		void onContentSelected(String username);
		void onPanelShown();
		void onPanelHidden();
	}

	/**
	 * Builder filled in by onEmptyStream. Every id read in onViewCreated has to be set.
	 */
	public static class ViewIds {

		int recyclerViewId;
		int mediaToolbarId;
		int previewContainerId;
		int sendButtonId;
		int inputId;
		private int newMessageLabelId;

		public ViewIds withRecyclerViewId(int recyclerViewId) {
			this.recyclerViewId = recyclerViewId;
			return this;
		}

		public ViewIds withMediaToolbarId(int mediaToolbarId) {
			this.mediaToolbarId = mediaToolbarId;
			return this;
		}

		public ViewIds withPreviewContainerId(int previewContainerId) {
			this.previewContainerId = previewContainerId;
			return this;
		}

		public ViewIds withSendButtonId(int sendButtonId) {
			this.sendButtonId = sendButtonId;
			return this;
		}

		public ViewIds withInputId(int inputId) {
			this.inputId = inputId;
			return this;
		}

		public ViewIds withNewMessageLabelId(int newMessageLabelId) {
			this.newMessageLabelId = newMessageLabelId;
			return this;
		}

	}

	@SuppressWarnings("WeakerAccess")
	private static class GestureTapListener extends GestureDetector.SimpleOnGestureListener {

		TapCallback callback;

		public GestureTapListener(TapCallback callback) {
			this.callback = callback;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (callback != null) {
				callback.onTap();
			}
			return super.onSingleTapConfirmed(e);
		}

		public interface TapCallback {
			void onTap();
		}
	}

	protected void onSingleTap() {

	}

	protected void applyKeyboardMargin(boolean isKeyboardOpen) {
		if (isValid()) {
			// The cast requires the list to sit in a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageList.getLayoutParams();

			int bottomMargin = params.bottomMargin;
			int leftMargin = params.leftMargin;
			int rightMargin = params.rightMargin;

			// Only the top margin changes; left, right and bottom are kept.
			params.setMargins(
					leftMargin,
					isKeyboardOpen ?
							getResources().getDimensionPixelSize(R.dimen.live_chat_top_margin_keyboard_open) :
							getKeyboardClosedMargin(),
					rightMargin,
					bottomMargin);
			messageList.setLayoutParams(params);
		}
	}

	/**
	 * Subclasses can override the margin used while the keyboard is closed.
	 */
	protected int getKeyboardClosedMargin() {
		return getResources().getDimensionPixelSize(R.dimen.chat_top_margin_keyboard_closed);
	}
}
