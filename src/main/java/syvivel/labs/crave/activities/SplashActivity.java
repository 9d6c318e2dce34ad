/*
 * Shows the launch screen, starts the configuration load through a ConfigPresenter, and once
 * onDone is called either hands a signed-in user to StartupRouter or opens the login screen.
 * StartupRouter gets this activity as its Navigator, and the Navigator methods here close the
 * splash and build a back stack with MainActivity at the bottom before they open a profile, a
 * post, a conversation or the user's activity screen. A post is fetched by its meta string, stored
 * in EntityStore and read back from it. When DimensionUtils reports that the post needs a
 * purchase, the purchase screen opens first. Cancelling login closes the splash, and cancelling
 * the purchase screen falls back to MainActivity.
 */
package syvivel.labs.crave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;

import com.jaygame.jaygame.R;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.mediaactivities.MediaActivity;
import syvivel.labs.crave.callbacks2.ErrorCallback;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.SingleContentRequest;
import syvivel.labs.crave.network.responses.MainStreamResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.presenter.ConfigPresenter;
import syvivel.labs.crave.util.AppSetup;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.StartupRouter;
import syvivel.labs.crave.util.StartupTasks;

/**
 * Presents the user with a splash screen on application launch. It also handles
 * the loading of necessary information to start the app.
 *
 */
public class SplashActivity extends CraveBaseActivity implements ErrorCallback, StartupRouter.Navigator {

    private ConfigPresenter loader;
	/**
	 * onStop drops every pending callback and message on this handler, so none of them runs after
	 * the screen stops.
	 */
	private Handler handler3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loader = new ConfigPresenter(this);

		handler3 = new Handler();

		// App setup runs before the configuration load is requested, and StartupTasks runs after
		// that request.
		AppSetup.initialize();

		startLoader();

		StartupTasks.run();
	}

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
	protected void onStop() {
		super.onStop();
		handler3.removeCallbacksAndMessages(null);
	}

	/**
	 * Determines whether a user profile is available in memory
	 * to decide whether a user should login again or not.
	 */
	private void checkSession() {
		// A profile already in memory keeps the session, and StartupRouter decides where to go.
		// Otherwise login opens with request code 1, and a cancel result for that code is handled
		// in onActivityResult.
		if (CraveApplication.getInstance().getCurrentProfile() != null) {
            new StartupRouter(this).initialize(this);
		} else {
			Intent intent = LoginActivity.createIntent(this);
			// If createIntent returns null, nothing is started and the splash stays on screen.
			if (intent != null) {
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Starts loading all necessary information to start the app.
	 */
	private void startLoader() {
        if (loader != null) {
            loader.loadConfig();
        }
	}

	@Override
	protected String getScreenName() {
		return "SplashActivity";
	}

	@Override
	public void onDone() {
		checkSession();
	}


	@Override
	public void onError(Exception e) {
		// A failed configuration load closes the splash without routing anywhere.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login screen from checkSession, and code 2 is the purchase screen
		// from onItemClick. A cancel on login closes the splash, a cancel on purchase opens
		// MainActivity instead, and any other result is ignored here.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
		} else if (requestCode == 2 && resultCode == RESULT_CANCELED) {
			finishToMain();
		}
	}

	@Override
	public void openProfile(String userName) {
		Intent userProfileIntent = UserProfileActivity.createIntent(this, userName);
		// MainActivity sits under the profile, so Back from the profile returns to the main
		// screen. The splash is finished before the new activities start.
		Intent[] intents = TaskStackBuilder.create(this)
				.addNextIntent(new Intent(this, MainActivity.class))
				.addNextIntentWithParentStack(userProfileIntent)
				.getIntents();
		finish();
		// createIntent returns null for an empty user name; in that case the splash finishes and
		// nothing else opens.
		if (userProfileIntent != null) {
			startActivities(intents);
		}
	}

	@Override
	public void openPost(final String meta) {
		showLoading();
		// Both callbacks hide the loading indicator first. A network error or an error response
		// falls back to MainActivity. On success the contents are saved, and the post is looked up
		// again by the same meta; if nothing is stored under that key, onItemClick falls back to
		// MainActivity.
		sendRequest(SingleContentRequest.create(meta), new ResponseCallback() {
			@Override
			public void onError(Exception e) {
				hideLoading();
				finishToMain();
			}

			@Override
			public void onSuccess(JSONObject json) {
				hideLoading();
				MainStreamResponse response = new MainStreamResponse(json);
				if (!response.hasError()) {
					EntityStore.save(response.getContents());
					StreamEntity streamEntity = EntityStore.get(meta);
					onItemClick(streamEntity);
				} else {
					finishToMain();
				}
			}
		});
	}

    @Override
    public void openConversation(String conversationId) {
        Intent chatIntent = ConversationActivity.createIntent(this, conversationId, null, false);
        // Back from the conversation passes through the direct messages list and then reaches
        // MainActivity.
        Intent[] intents = TaskStackBuilder.create(this)
                .addNextIntent(new Intent(this, MainActivity.class))
                .addNextIntent(DirectMessagesListActivity.createIntent(this))

                .addNextIntentWithParentStack(chatIntent)
                .getIntents();
        finish();
        if (chatIntent != null) {
            startActivities(intents);
        }
    }

	@Override
	public void openFeed() {
		// With no current profile nothing happens, and the splash stays open.
		if (CraveApplication.getCurrentProfile() != null) {
			Intent userIntent = UserActivity.createIntent(this, CraveApplication.getCurrentProfile().getUsername());
			Intent[] parentStack = TaskStackBuilder.create(this)
					.addNextIntent(new Intent(this, MainActivity.class))
					.addNextIntentWithParentStack(userIntent)
					.getIntents();
			finish();
			if (userIntent != null) {
				startActivities(parentStack);
			}
		}
	}

	/**
	 * Opens the given stream item, going through the purchase screen first
	 * when the item requires a purchase.
	 */
	private void onItemClick(StreamEntity streamEntity) {
		// Without the post, falls back to the main screen.
		if (streamEntity == null || streamEntity.getContent() == null) {
			finishToMain();
			return;
		}

		String type = streamEntity.getContent().getType();

		boolean requiresPurchase = DimensionUtils.requiresPurchase(streamEntity);

		Intent contentIntent;
		// Only the type "live" opens LiveViewerActivity. Every other type, unknown ones included,
		// opens MediaActivity.
		if (type.equals("live")) {
			contentIntent = LiveViewerActivity.createIntent(this, streamEntity.getId());
		} else {
			contentIntent = MediaActivity.newIntent(this, streamEntity.getId());
		}

		// Example: a "quiz" post that needs a purchase gets 4 and opens IAPActivity. A "video" or
		// "video_collab_completed" post keeps the starting 3. An unlisted type is opened at once,
		// and its 0 skips the purchase screen.
		if (requiresPurchase) {
			// product type asked for on the purchase screen; 0 means none
			int requiredProductType = 3;
			switch (type) {
				case "live":
					requiredProductType = 1;
					break;
				case "video_collab":
					requiredProductType = 2;
					break;
				case "video_collab_completed":
				case "video":
					break;
				case "quiz":
					requiredProductType = 4;
					break;
				case "poll":
					requiredProductType = 5;
					break;
				default:
					startMainWithStack(contentIntent);
					requiredProductType = 0;
					break;
			}
			if (requiredProductType > 0) {
				// The splash is not finished here, so it is still alive to receive request code 2
				// in onActivityResult. The content intent goes along to IAPActivity.
				startActivityForResult(IAPActivity.newIntentWithLaunchStack(this,
						requiredProductType, contentIntent, true), 2);
			}
		} else {
			startMainWithStack(contentIntent);
		}
	}

	/**
	 * Used where fetching, finding or buying a post fails or is cancelled, so the user lands on
	 * the main screen.
	 */
	private void finishToMain() {
		finish();
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
	}

	/**
	 * Unlike the other launchers, this one has no null check, so contentIntent must not be null.
	 */
	private void startMainWithStack(Intent contentIntent) {
		Intent[] intents = TaskStackBuilder.create(this)
				.addNextIntent(new Intent(this, MainActivity.class))
				.addNextIntentWithParentStack(contentIntent)
				.getIntents();
		finish();
		startActivities(intents);
	}

}
