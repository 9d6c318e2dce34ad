/*
 * Viewer side of the live chat: the timer counts from the event's scheduled start when that is
 * already past, or from the moment onLiveStarted is called, and stops at onLiveEnded. After the
 * end, magic effects are no longer played, and the likes row hides while the keyboard is up.
 */
package syvivel.labs.crave.fragments.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaygame.jaygame.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.entities.media.ScheduledEvent;

public class ViewerChatFragment extends LiveChatFragment {
	private static final String TAG = ViewerChatFragment.class.getSimpleName();

	public static ViewerChatFragment newInstance(String id) {
		Bundle args = new Bundle();
		args.putString("ContentId", id);

		ViewerChatFragment fragment = new ViewerChatFragment();
		fragment.setArguments(args);
		fragment.setRetainInstance(true);
		return fragment;
	}

	private boolean streamEnded;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live_viewer_chat, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initTimer();
	}

	private void initTimer() {
		String dateString = ((ScheduledEvent)content.getEvent()).getStartTime();
		// Z in the pattern expects a numeric zone offset such as +0100; a string that fails to
		// parse hides the timer through the catch.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		try {
			Date initDate = sdf.parse(dateString);
			// A past start shows the time elapsed since it; a future start hides the timer until
			// onLiveStarted.
			if (initDate.getTime() < System.currentTimeMillis()) {
				startTimer(initDate);
			} else {
				hideTimer();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			hideTimer();
		}
	}

	public void onLiveStarted() {
		// From here on playMagicEffect is allowed.
		streamEnded = false;

		// A timer already running from the scheduled start is not restarted from now.
		if (!isTimerVisible())
			startTimer(new Date());
	}

	public void onLiveEnded() {
		streamEnded = true;
		stopTimer();
	}

	@Override
	protected void playMagicEffect(Message2 cellMessage) {
		if (!streamEnded)
			super.playMagicEffect(cellMessage);
	}

	@Override
	protected void onKeyboardHidden() {
		super.onKeyboardHidden();
		applyKeyboardMargin(false);
		// The likes row is hidden while the keyboard is up and shown again once it closes.
		this.likesLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onKeyboardShown() {
		super.onKeyboardShown();
		applyKeyboardMargin(true);
		this.likesLayout.setVisibility(View.GONE);
	}
}
