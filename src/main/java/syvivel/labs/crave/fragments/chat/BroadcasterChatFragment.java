/*
 * Drives the broadcaster's controls on top of the live chat: a record button that runs a countdown
 * before going live or asks to stop, and a settings panel with mute, flash, camera flip and a
 * premium (monetized) toggle. Outcomes are reported to the owner through BroadcasterListener, and
 * goLive, stopStream and setEncoder are the public entry points that feed state back in. The
 * streaming flag set by goLive and stopStream decides what the record button does and whether the
 * premium icon is refreshed. Flash and flip actions go to the CameraEncoder, which must be set
 * before they are used.
 */
package syvivel.labs.crave.fragments.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

import io.kickflip.sdk.av.CameraEncoder;

import java.util.Date;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.LiveCounter;

public class BroadcasterChatFragment extends LiveChatFragment {
	private static final String TAG = BroadcasterChatFragment.class.getSimpleName();

	/**
	 * Stores the id and the boolean under "ScheduledLive", which ChatFragment and
	 * updatePremiumIcon read later. setRetainInstance keeps this instance across configuration
	 * changes, so the muted, streaming and monetized flags survive while onViewCreated finds the
	 * views again.
	 */
	public static BroadcasterChatFragment newInstance(String id, boolean isLiveStream) {
		Bundle args = new Bundle();
		args.putString("ContentId", id);
		args.putBoolean("ScheduledLive", isLiveStream);

		BroadcasterChatFragment fragment = new BroadcasterChatFragment();
		fragment.setArguments(args);
		fragment.setRetainInstance(true);
		return fragment;
	}

	private BroadcasterListener listener;

	/**
	 * Mirrors only the mute this fragment applied, not the system microphone state.
	 */
	private boolean muted;
	private boolean streaming;
	private boolean monetized;

	private ImageView recordButton;
	private ImageView settingsButton;
	private ImageView muteButton;
	private ImageView flipButton;
	private ImageView flashButton;
	private ImageView premiumButton;

	private View settingsOptions;

	private RelativeLayout counterLayout;
	private LiveCounter liveCounter;

	private Drawable volumeDrawable;
	private Drawable volumeSelectedDrawable;
	private Drawable flashDrawable;
	private Drawable flashSelectedDrawable;
	private Drawable switchDrawable;
	private Drawable switchSelectedDrawable;
	private Drawable premiumDrawable;
	private Drawable premiumSelectedDrawable;

	/**
	 * Null until setEncoder is called. The icon updates check for null, but the flash and flip
	 * actions and isFrontCamera call it directly.
	 */
	private CameraEncoder cameraEncoder;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live_broadcaster_chat, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recordButton = (ImageView) view.findViewById(R.id.app_chat_fragment_button_record);
		settingsOptions = view.findViewById(R.id.app_chat_fragment_layout_settings_options);
		settingsButton = (ImageView) view.findViewById(R.id.app_chat_fragment_button_settings);

		muteButton = (ImageView) view.findViewById(R.id.app_chat_fragment_button_mute);
		flashButton = (ImageView) view.findViewById(R.id.app_chat_fragment_button_flash);
		flipButton = (ImageView) view.findViewById(R.id.app_chat_fragment_button_flip_camera);

		premiumButton = (ImageView) view.findViewById(R.id.app_chat_fragment_button_premium);
		liveCounter = (LiveCounter) view.findViewById(R.id.liveCounter);
		counterLayout = (RelativeLayout) view.findViewById(R.id.app_chat_fragment_layout_live_counter);
		// The countdown overlay and the settings panel start hidden; startCountdown and
		// toggleSettings show them.
		counterLayout.setVisibility(View.GONE);

		settingsOptions.setVisibility(View.GONE);

		recordButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		// shareButton was found by LiveChatFragment.onViewCreated, which has already run through
		// super.
		shareButton.setOnClickListener(this);

		muteButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		flipButton.setOnClickListener(this);
		premiumButton.setOnClickListener(this);

		volumeDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.live_view_camera_volume_button_selector);
		volumeSelectedDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.live_view_camera_volume_button_selected_selector);
		flashDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.live_view_camera_flash_button_selector);
		flashSelectedDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.live_view_camera_flash_button_selected_selector);
		switchDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.live_view_camera_switch_button_selector);
		switchSelectedDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.live_view_camera_switch_button_selected_selector);
		premiumDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.monoetization_live_stream_button);
		premiumSelectedDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.monoetization_live_stream_button_selected);

		// The timer and live badge stay hidden until goLive calls startTimer.
		hideTimer();
	}

	public void setBroadcasterListener(BroadcasterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The parent handles the like and share ids first; any id it does not know falls through
		// to this switch.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.app_chat_fragment_button_record:
				toggleRecording();
				break;
			case R.id.app_chat_fragment_button_settings:
				toggleSettings();
				break;
			case R.id.app_chat_fragment_button_mute:
				toggleMute();
				break;
			case R.id.app_chat_fragment_button_flash:
				toggleFlash();
				break;
			case R.id.app_chat_fragment_button_flip_camera:
				switchCamera();
				break;
			case R.id.app_chat_fragment_button_premium:
				togglePremium();
				break;
		}
	}

	public void startCountdown() {
		counterLayout.setVisibility(View.VISIBLE);
		// Each count below 4 turns the digits green, and a count of zero or below cancels the
		// ticks, hides the overlay and calls onGoLive. For counts 3, 2, 1, 0, the digits 3 to 1
		// are green and 0 goes live.
		liveCounter.startCountdown(1000L, new LiveCounter.CountListener() {
			@Override
			public void onCount(int count) {
				if (count < 4) {
					liveCounter.setTextColor(getResources().getColor(R.color.live_counter_green));
				}

				if (count <= 0) {
					liveCounter.cancelTicks();
					counterLayout.setVisibility(View.GONE);
					onGoLive();
				}
			}
		});
	}

	/**
	 * Hides the premium toggle as the countdown ends, then notifies the listener.
	 */
	private void onGoLive() {
		premiumButton.setVisibility(View.GONE);
		if (listener != null)
			listener.onCountdownComplete();
	}

	private void onStopRequested() {
		if (listener != null)
			listener.onStopRequested();
	}

	/**
	 * streaming changes only in goLive and stopStream, so until goLive is called a second tap
	 * starts another countdown instead of requesting a stop.
	 */
	public void toggleRecording() {
		if (streaming)
			onStopRequested();
		else
			startCountdown();
	}

	/**
	 * Opening the panel refreshes all four icons, so each shows the current state from muted, the
	 * encoder and monetized.
	 */
	public void toggleSettings() {
		if (settingsOptions.getVisibility() == View.VISIBLE) {
			settingsOptions.setVisibility(View.GONE);
		} else {
			settingsOptions.setVisibility(View.VISIBLE);
			updateMuteIcon();
			updateFlashIcon();
			updateCameraIcon();
			updatePremiumIcon();
		}
	}

	/**
	 * Each settings action applies its change, refreshes only its own icon and closes the panel.
	 */
	private void toggleMute() {
		toggleMicrophone();
		updateMuteIcon();

		settingsOptions.setVisibility(View.GONE);
	}

	private void toggleFlash() {
		applyFlashMode();
		updateFlashIcon();

		settingsOptions.setVisibility(View.GONE);
	}

	private void switchCamera() {
		switchCameraDevice();
		updateCameraIcon();

		settingsOptions.setVisibility(View.GONE);
	}

	private void togglePremium() {
		togglePremiumState();
		updatePremiumIcon();

		settingsOptions.setVisibility(View.GONE);
	}

	public void toggleMicrophone() {
		AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		if (muted) {
			muted = false;
			audio.setMicrophoneMute(false);
		} else {
			muted = true;
			audio.setMicrophoneMute(true);
		}
	}

	private void applyFlashMode() {
		cameraEncoder.toggleFlashMode();
	}

	private void switchCameraDevice() {
		// A device reporting exactly one camera has nothing to switch to.
		if (Camera.getNumberOfCameras() != 1) {
			cameraEncoder.requestOtherCamera();
		}
	}

	/**
	 * Flips monetized before notifying, so the listener receives the value after the change.
	 */
	private void togglePremiumState() {
		if (monetized) {
			monetized = false;
		} else {
			monetized = true;
		}

		if (listener != null)
			listener.onMonetizedChanged(monetized);
	}

	/**
	 * While muted the plain volume drawable is shown; with the microphone on, the selected one.
	 */
	private void updateMuteIcon() {
		if (muted)
			muteButton.setImageDrawable(volumeDrawable);
		else
			muteButton.setImageDrawable(volumeSelectedDrawable);
	}

	private void updateFlashIcon() {
		// The flash button shows only for a non-front camera whose flash mode is torch (selected
		// icon) or off (plain icon); with no encoder, a front camera or any other mode it is
		// hidden. The null check comes first because isFrontCamera dereferences the encoder.
		if (cameraEncoder != null && !isFrontCamera() && cameraEncoder.getFlashMode().matches(Camera.Parameters.FLASH_MODE_TORCH)) {
			flashButton.setVisibility(View.VISIBLE);
			flashButton.setImageDrawable(flashSelectedDrawable);
		} else if (cameraEncoder != null && !isFrontCamera() && cameraEncoder.getFlashMode().matches(Camera.Parameters.FLASH_MODE_OFF)) {
			flashButton.setVisibility(View.VISIBLE);
			flashButton.setImageDrawable(flashDrawable);
		} else {
			flashButton.setVisibility(View.GONE);
		}
	}

	private void updateCameraIcon() {
		// The flip button is hidden without an encoder or with exactly one camera; otherwise the
		// selected icon marks the front camera.
		if (cameraEncoder != null && Camera.getNumberOfCameras() != 1) {
			if (isFrontCamera()) {
				flipButton.setVisibility(View.VISIBLE);
				flipButton.setImageDrawable(switchSelectedDrawable);
			} else {
				flipButton.setVisibility(View.VISIBLE);
				flipButton.setImageDrawable(switchDrawable);
			}
		} else {
			flipButton.setVisibility(View.GONE);
		}
	}

	private void updatePremiumIcon() {
		// Nothing changes while streaming, so the button keeps whatever visibility it had. Before
		// that, it is hidden when the "ScheduledLive" argument is true or when the g() check
		// fails, and otherwise shows the selected icon only when monetized.
		if (!streaming) {
			if (getArguments().getBoolean("ScheduledLive", false)) {
				premiumButton.setVisibility(View.GONE);
			} else if (!CraveApplication.g()){
				premiumButton.setVisibility(View.GONE);
			} else if (monetized) {
				premiumButton.setImageDrawable(premiumSelectedDrawable);
				premiumButton.setVisibility(View.VISIBLE);
			} else {
				premiumButton.setVisibility(View.VISIBLE);
				premiumButton.setImageDrawable(premiumDrawable);
			}
		}
	}

	private boolean isFrontCamera() {
		// Looks up the facing of the encoder's current camera id through the platform camera info;
		// requires a non-null encoder.
		int cameraId = cameraEncoder.getCurrentCamera();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

	}

	/**
	 * Switches the record button to its stop icon, hides the close button while live and starts
	 * the elapsed timer from now.
	 */
	public void goLive() {
		streaming = true;

		recordButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.live_view_stream_stop_selector));

		closeButton.setVisibility(View.GONE);

		startTimer(new Date());
	}

	/**
	 * Reverses goLive; stopTimer expects goLive to have created the timer first.
	 */
	public void stopStream() {
		this.streaming = false;
		recordButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.live_view_stream_start_selector));

		closeButton.setVisibility(View.VISIBLE);

		stopTimer();
	}

	public void setEncoder(CameraEncoder encoder) {
		this.cameraEncoder = encoder;
	}

	@Override
	public void onDestroy() {
		// The microphone mute is system wide, so it is lifted when this screen ends.
		if (muted)
			toggleMicrophone();
		super.onDestroy();
	}

	@Override
	protected void onKeyboardHidden() {
		super.onKeyboardHidden();
		// The record button is hidden while the keyboard is up and shown again once it closes,
		// with the margin switched to match.
		applyKeyboardMargin(false);
		this.recordButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onKeyboardShown() {
		super.onKeyboardShown();
		applyKeyboardMargin(true);
		this.recordButton.setVisibility(View.GONE);
	}

	/**
	 * Callbacks to the owner: countdown finished, stop tapped while streaming, and each premium
	 * toggle with its new value.
	 */
	public interface BroadcasterListener {
		void onCountdownComplete();
		void onStopRequested();
		void onMonetizedChanged(boolean monetized);
	}
}
