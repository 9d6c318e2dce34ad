package syvivel.labs.crave.fragments.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaygame.jaygame.R;

public class AppChatFragment extends ChatFragment {

	/**
	 * Stores the thread id under "ContentId" and retains the instance, so the fragment survives
	 * configuration changes instead of being recreated.
	 */
	public static AppChatFragment newInstance(String threadId) {
		Bundle args = new Bundle();
		args.putString("ContentId", threadId);
		AppChatFragment instance = new AppChatFragment();
		instance.setArguments(args);
		instance.setRetainInstance(true);
		return instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_app_chat, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated, so this overrides any visibility set for collapseButton
		// there.
		collapseButton.setVisibility(View.GONE);
	}
}
