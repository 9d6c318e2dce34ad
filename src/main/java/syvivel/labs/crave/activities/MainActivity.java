/*
 * Hosts the home screen. It builds a row of top tabs from the server's feed list, puts a stream
 * pager fragment in the content area, and sends each choice from the expandable upload button to
 * the matching upload, live or purchase screen. onCreate sets up, in order: the tabs, the upload
 * button, a possible purchase prompt, the fragment and push-token registration, and then refreshes
 * subscriptions. The per-tab setup methods write the tab positions into static fields, and the
 * chat-badge and unread callbacks read them later. The token receiver is registered in onResume
 * and unregistered in onPause; the chat unread listener is set on resume only when a chat tab
 * exists, and is cleared on pause.
 */
package syvivel.labs.crave.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jaygame.jaygame.R;

import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.TabItem;
import syvivel.labs.crave.activities.live.LiveScheduleActivity;
import syvivel.labs.crave.activities.uploadcontent.ImageDistributorActivity;
import syvivel.labs.crave.activities.uploadcontent.UploadGifActivity;
import syvivel.labs.crave.activities.uploadcontent.UploadImageActivity;
import syvivel.labs.crave.activities.uploadcontent.UploadLinkActivity;
import syvivel.labs.crave.activities.uploadcontent.UploadPollActivity;
import syvivel.labs.crave.activities.uploadcontent.UploadQuizActivity;
import syvivel.labs.crave.activities.uploadcontent.UploadTextActivity;
import syvivel.labs.crave.activities.uploadcontent.UploadVideoActivity;
import syvivel.labs.crave.activities.uploadcontent.VideoDistributorActivity;
import syvivel.labs.crave.callbacks2.FailureCallback;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.LiveChannel;
import syvivel.labs.crave.chat2.LiveChannelCallback;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.customviews.TopTabView;
import syvivel.labs.crave.customviews.UGCButton;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.fragments.StreamPagerFragment;
import syvivel.labs.crave.presenter.EntityPresenter;
import syvivel.labs.crave.presenter.SubscriptionPresenter;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.PermissionUtils;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.util.WebPreloader;
import syvivel.labs.crave.network.request.UpdateDeviceRequest;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.gcm.RegistrationIntentService;

/**
 * Receives unread-count updates from the chat manager, menu choices from the upload button and
 * failures from entity loading.
 */
public class MainActivity extends CraveStreamActivity implements FirebaseChatManager.UnreadListener, UGCButton.UploadListener, FailureCallback{

    /**
     * Tab positions are static and are reset each time the tab bar is built. -1 means
     * that tab type is not configured.
     */
    private static int chatTabIndex = -1;
    private static int searchTabIndex = -1;
    private static int storeTabIndex = -1;
    private static int profileTabIndex = -1;
    private static int activityTabIndex = -1;

    /**
     * Expandable upload menu; a back press or a successful upload result collapses it.
     */
    private UGCButton uploadButton;
    /**
     * Set to true on resume and false on destroy; being static, every instance shares it.
     */
    private static boolean active = true;
    /**
     * Holds one view per child of the tab layout, indexed by tab position.
     */
    private TopTabView[] topTabs;
    /**
     * Created in setupPushRegistration during onCreate, so it exists before onResume registers it.
     */
    private BroadcastReceiver tokenReceiver;

    private SubscriptionPresenter sessionLoader;
    /**
     * Configured tabs in display order; setupChatTab reads its size to decide the badge side.
     */
    private List<TabItem> tabList;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lets the window dismiss a non-secure keyguard when it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Tabs are built first so that the static indices are set before onResume checks
        // chatTabIndex.
        setupTopTabs();

        uploadButton = (UGCButton) findViewById(R.id.btnUpload);
        uploadButton.setUploadButtonViewListeners(this);

        showPurchasePromptIfNeeded();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace, rather than add, leaves a single pager in the container when the activity is
        // recreated.
        transaction.replace(R.id.content_home, StreamPagerFragment.newInstance());
        transaction.commit();

        // Must run in onCreate because it creates tokenReceiver, which onResume registers.
        setupPushRegistration();

        sessionLoader = new SubscriptionPresenter(null);
        sessionLoader.refresh();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override protected void onResume() {
        super.onResume();
        active = true;
        // Listens only for the local "registrationComplete" broadcast, whose "token" extra is read
        // by the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter("registrationComplete"));

        // With no chat tab the index stays -1, so no unread listener is set and
        // onUnreadCountChanged is never called from here.
        if (chatTabIndex >= 0) {
            bindChatBadge();
        }
    }

    @Override protected void onPause() {
        // Pairs with the registration in onResume, so token broadcasts are handled only while the
        // activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);

        super.onPause();
        CraveApplication application = (CraveApplication) getApplication();
        // Clears both chat-manager listeners so that no chat callback reaches this activity while
        // it is paused.
        CraveApplication.getChatManager().setChatListener(null);

        CraveApplication applicationForUnread = (CraveApplication) getApplication();
        CraveApplication.getChatManager().setUnreadListener(null);

    }

    @Override public void onBackPressed() {
        // Back first collapses an open upload menu; only when the menu is closed does the activity
        // handle back itself.
        if (uploadButton.isExpanded()) {
            uploadButton.collapseIfExpanded();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2843 is the request code for every screen started with startActivityForResult here; a
        // successful result collapses the upload menu.
        if (requestCode == 2843 && resultCode == RESULT_OK) {
            uploadButton.collapseIfExpanded();
        }
    }

    @Override public void onTextSelected() {
        Intent intent = UploadTextActivity.newIntent(this );
        if (intent != null) {
            startActivityForResult(intent, 2843);
        }
    }

    @Override public void onLinkSelected() {
        Intent intent = UploadLinkActivity.createIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 2843);
        }
    }

    @Override public void onCollabSelected() {
        // Permission code 1 must be granted before the collab screen opens; a denial does nothing.
        requestPermission(1, new PermissionUtils.PermissionCallback() {
            @Override public void onGranted() {
                Intent intent = VideoColabActivity.createIntent(MainActivity.this, null);
                if (intent != null) {
                    // Unlocked apps and premium users go straight in; other users go through
                    // purchase type 7, which is given the prepared intent.
                    if (CraveApplication.isUnlocked() || CraveApplication.getCurrentUser().isPremium()) {
                        startActivityForResult(intent, 2843);
                    } else {
                        startPurchase(7, intent);
                    }
                }
            }
            @Override public void onDenied() {
            }
        });
    }

    @Override public void onGifSelected(final PickSource source) {
        // Camera picks request permission code 1, and every other source requests code 2; a denial
        // is ignored in both cases.
        if (PickSource.CAMERA == source) {
            requestPermission(1, new PermissionUtils.PermissionCallback() {
                @Override public void onGranted() {
                    startImageUpload(source);
                }
                @Override public void onDenied() {}
            });
        } else {
            requestPermission(2, new PermissionUtils.PermissionCallback() {
                @Override public void onGranted() {
                    startImageUpload(source);
                }
                @Override public void onDenied() {}
            });
        }
    }

    @Override public void onVideoSourcePicked(final PickSource source) {
        // Only CAMERA and GALLERY are handled here, so any other source does nothing.
        if (PickSource.CAMERA == source) {
            requestPermission(1, new PermissionUtils.PermissionCallback() {
                @Override public void onGranted() {
                    startVideoUpload(source);
                }
                @Override public void onDenied() {}
            });
        } else if (PickSource.GALLERY == source) {
            requestPermission(2, new PermissionUtils.PermissionCallback() {
                @Override public void onGranted() {
                    startVideoUpload(source);
                }
                @Override public void onDenied() {
                }
            });
        }
    }

    @Override public void onScheduleSelected() {
        requestPermission(1, new PermissionUtils.PermissionCallback() {
            @Override public void onGranted() {
                Intent intent = LiveScheduleActivity.createIntent(MainActivity.this);
                if (intent != null) {
                    startActivityForResult(intent, 2843);
                }
            }
            @Override public void onDenied() { }
        });
    }

    @Override public void onGoLiveSelected() {
        // Once permission code 3 is granted, this shows loading and creates an EntityPresenter
        // with this activity as its argument; onLoaded and onFailure below handle the loaded
        // stream entity or a failure.
        requestPermission(3, new PermissionUtils.PermissionCallback() {
            @Override public void onGranted() {
                showLoading();
                EntityPresenter p = new EntityPresenter(MainActivity.this);
                p.loadEntity();
            }
            @Override public void onDenied() {
            }
        });
    }


    @Override public void onPollSelected() {
        Intent intent = UploadPollActivity.newIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 2843);
        }
    }

    @Override public void onQuizSelected() {
        Intent intent = UploadQuizActivity.newIntent2(this);
        if (intent != null) {
            startActivityForResult(intent, 2843);
        }
    }

    /**
     * Unlike the other upload choices, this starts without a result, so returning from it does not
     * collapse the menu through onActivityResult.
     */
    @Override public void onGifSelected() {
        Intent intent = UploadGifActivity.createIntent(this, 3);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Simulates a tap on the upload button, running whatever its click listener does.
     */
    @Override public void refresh() {
        if (uploadButton != null) {
            uploadButton.performClick();
        }
    }

    /**
     * The null check covers calls made before onCreate has found the button.
     */
    public void hideUploadButton() {
        if (uploadButton != null) {
            uploadButton.setVisibility(View.GONE);
        }
    }

    public void showUploadButton() {
        if (uploadButton != null) {
            uploadButton.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Resets every index, hides every tab view, then shows and configures one view per configured
     * tab in list order, so list entry i maps to layout child i. The list must not be longer than
     * the layout's child count, because position indexes topTabs directly.
     */
    private void setupTopTabs() {
        chatTabIndex = -1;
        searchTabIndex = -1;
        storeTabIndex = -1;
        profileTabIndex = -1;
        activityTabIndex = -1;
        ViewGroup tabsLayout = (ViewGroup) findViewById(R.id.mainTopTabs);
        topTabs = new TopTabView[tabsLayout.getChildCount()];
        for (int i = 0; i < topTabs.length; i++) {
            topTabs[i] = (TopTabView) tabsLayout.getChildAt(i);
            topTabs[i].setVisibility(View.GONE);
        }

        tabList = ServerConfiguration.getInstance().getSortedFeeds();
        // A null list leaves every tab hidden and every index at -1.
        if (tabList != null) {
            int position = 0;
            for (final TabItem tab : tabList) {

                topTabs[position].setVisibility(View.VISIBLE);

                // Each setup method records its own index field; a tab type with no case here
                // stays visible but gets no icon or click handler.
                switch (tab.getTab()) {
                    case TAB_CHAT:
                         setupChatTab(position);
                         break;
                    case TAB_SEARCH:
                        setupSearchTab(position);
                        break;
                    case TAB_STORE:
                        setupStoreTab(position, tab);
                        break;
                    case TAB_PROFILE:
                        setupProfileTab(position);
                        break;
                    case TAB_ACTIVITY:
                        setupActivityTab(position);
                        break;
                    case TAB_CUSTOM:
                        setupCustomTab(position, tab);
                    default:
                        break;
                }

                position++;
            }
        }
    }

    /**
     * Stores the chat position that bindChatBadge and its channel callbacks use for the badge and
     * icon.
     */
    private void setupChatTab(int position) {
        chatTabIndex = position;
        topTabs[chatTabIndex].setImageResource(R.drawable.main_bar_chat);
        topTabs[chatTabIndex].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(AppChatActivity.createIntent(MainActivity.this));
            }
        });
        // The listener removes itself on the first layout pass and does nothing else.
        topTabs[chatTabIndex].getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        topTabs[chatTabIndex].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Example: with four tabs and chat at index 3, the counter sits on the left; with chat at
        // index 0 it sits on the right.
        if (chatTabIndex == (tabList.size() - 1)) {
            topTabs[chatTabIndex].setCounterBadgeType(TopTabView.BadgeSide.LEFT);
        } else {
            topTabs[chatTabIndex].setCounterBadgeType(TopTabView.BadgeSide.RIGHT);
        }

    }

    private void setupSearchTab(int position) {
        searchTabIndex = position;
        topTabs[searchTabIndex].setImageResource(R.drawable.main_bar_search);
        topTabs[searchTabIndex].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens search at page 3 and tab 0, the same values SearchActivity uses as
                // defaults.
                startActivity(SearchActivity.createIntent(MainActivity.this,
                        3,
                        0));
            }
        });
    }

    private void setupStoreTab(int position, final TabItem tab) {
        storeTabIndex = position;
        topTabs[storeTabIndex].setImageResource(R.drawable.main_bar_store);
        // The URL is preloaded during setup, before any tap; a tap opens it only when it is
        // non-empty, with an empty title.
        WebPreloader.preload(tab.getStoreUrl());
        topTabs[storeTabIndex].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!TextUtils.isEmpty(tab.getStoreUrl())) {
                    startActivity(WebStoreActivity.createIntent(MainActivity.this, tab.getStoreUrl(), ""));
                }
            }
        });
    }

    private void setupActivityTab(int position) {
        activityTabIndex = position;
        topTabs[activityTabIndex].setImageResource(R.drawable.main_bar_button_activity);
        topTabs[activityTabIndex].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openUserProfile();
            }
        });
    }

    private void setupProfileTab(int position) {
        profileTabIndex = position;
        topTabs[profileTabIndex].setImageResource(R.drawable.main_bar_profile);
        topTabs[profileTabIndex].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            Intent intent = UserProfileActivity.createIntent(MainActivity.this, CraveApplication.getCurrentProfile().getUsername());
            if (intent != null) {
                startActivity(intent);
            }
            }
        });
    }

    /**
     * Custom tabs also write storeTabIndex. Icons are looked up by resource name, and
     * getIdentifier returns 0 for a name it cannot find, so if either icon is missing the store
     * icon is used instead.
     */
    private void setupCustomTab(int position, final TabItem tab) {
        storeTabIndex = position;
        int iconSelected = getResources().getIdentifier(tab.getResources().getTabNormal(), "drawable", getPackageName());
        int iconPressed = getResources().getIdentifier(tab.getResources().getTabNormalHighlighted(), "drawable", getPackageName());

        if (iconSelected == 0 || iconPressed == 0) {
            topTabs[storeTabIndex].setImageResource(R.drawable.main_bar_store);
        } else {
            // The pressed state is added before the empty state set because StateListDrawable uses
            // the first matching entry, and an empty set matches every state.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] {android.R.attr.state_pressed}, ContextCompat.getDrawable(this, iconPressed));
            drawable.addState(new int[] {}, ContextCompat.getDrawable(this, iconSelected));
            topTabs[storeTabIndex].setImageDrawable(drawable);
        }

        // Follows the same preload-then-open-if-non-empty pattern as the store tab, but passes the
        // tab title.
        WebPreloader.preload(tab.getLink());
        topTabs[storeTabIndex].setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!TextUtils.isEmpty(tab.getLink())) {
                    startActivity(WebStoreActivity.createIntent(MainActivity.this, tab.getLink(), tab.getTitle()));
                }
            }
        });
    }

    /**
     * Sets this activity as the unread listener, then puts a LiveChannel for the session key into
     * the chat manager, and finally clears that key's unread count. Of the channel callbacks, only
     * onCountChanged and onJoinChanged act, and both update the chat tab. This runs on every
     * resume, so each resume puts a new channel.
     */
    private void bindChatBadge(){
        CraveApplication applicationContext = (CraveApplication) getApplicationContext();
        FirebaseChatManager chatManager = CraveApplication.getChatManager();
        chatManager.setUnreadListener(this);

        String sessionKey = ServerConfiguration.getInstance().getSessionKey();

        LiveChannel liveChannel = new LiveChannel(chatManager.getRootRef(), sessionKey, new LiveChannelCallback() {
            @Override public void onListenerAttached(FirebaseChannel channel) {

            }

            @Override public void onListenerDetached(FirebaseChannel channel) {

            }

            @Override public void onItemAdded(FirebaseChannel channel, Message2 data) {

            }

            @Override public void onItemChanged(FirebaseChannel channel, Message2 data) {

            }

            @Override public void onItemRemoved(FirebaseChannel channel, Message2 data) {

            }

            @Override public void onUserAdded(FirebaseChannel channel, String id) {

            }

            @Override public void onUserRemoved(FirebaseChannel channel, String id) {

            }

            @Override public void onCountChanged(int count) {
                // Zero hides the badge and resets its text. Counts above 1000 are shown in
                // thousands using integer division: 2500 becomes "2K", while 1000 stays "1000".
                if (count == 0) {
                    topTabs[chatTabIndex].setCounterVisible(false);
                    topTabs[chatTabIndex].setCounterBadgeText("0");
                } else {
                    topTabs[chatTabIndex].setCounterVisible(true);
                    String notifCount = String.valueOf(count);
                    if (count > 1000) {
                        notifCount = (count/1000) + "K";
                    }
                    topTabs[chatTabIndex].setCounterBadgeText(notifCount);
                }
            }

            @Override public void onLikesChanged(int count) {

            }

            @Override public void onCommentCountChanged(int count) {

            }

            @Override public void onVotersChanged(int[] choices) {

            }

            @Override public void onLikeCountChanged(int count) {

            }

            @Override public void onJoinChanged(boolean joined) {

                // When joined, the chat icon switches to the starred variant; otherwise it
                // switches back to the plain one.
                if (joined) {
                    topTabs[chatTabIndex].setImageResource(R.drawable.main_bar_chat_star);
                }else {
                    topTabs[chatTabIndex].setImageResource(R.drawable.main_bar_chat);
                }
            }

        });
        liveChannel.setLabel("MainActivity LiveContent");

        chatManager.putRoom(liveChannel);
        chatManager.clearUnread(sessionKey);
    }

    /**
     * Maps the pick source to the type code given to the upload screen: GALLERY is 2, CAMERA is 1,
     * SEARCH is 3, and anything else is -1. Distributors get the distributor screen instead of the
     * normal one.
     */
    private void startImageUpload(PickSource source) {
        int typeCode = -1;
        switch (source) {
            case GALLERY:
                typeCode = 2;
                break;
            case CAMERA:
                typeCode = 1;
                break;
            case SEARCH:
                typeCode = 3;
                break;
        }
        Intent intent;
        if (CraveApplication.isDistributor()) {
            intent = ImageDistributorActivity.newIntent(this, typeCode);
        } else {
            intent = UploadImageActivity.createIntent(this, typeCode);
        }
        if (intent != null) {
            startActivityForResult(intent, 2843);
        }
    }

    /**
     * Uses the same codes as startImageUpload except that SEARCH is absent, so any source other
     * than GALLERY or CAMERA yields -1.
     */
    private void startVideoUpload(PickSource source) {
        int typeCode = -1;
        switch (source) {
            case GALLERY:
                typeCode = 2;
                break;
            case CAMERA:
                typeCode = 1;
                break;
            default:
                break;
        }
        Intent intent;
        if (CraveApplication.isDistributor()) {
            intent = VideoDistributorActivity.createIntent(this, typeCode);
        } else {
            intent = UploadVideoActivity.newIntent(this, typeCode);
        }
        if (intent != null) {
            startActivityForResult(intent, 2843);
        }
    }

    /**
     * Creates the token receiver, then starts the registration service only when Play Services is
     * available; once registered in onResume, the receiver forwards any non-empty token to
     * sendPushToken.
     */
    private void setupPushRegistration() {
        tokenReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String token = intent.getStringExtra("token");
                if (!TextUtils.isEmpty(token)) {
                    sendPushToken(token);
                }
            }
        };
        if (checkPlayServices()) {
            Intent intentService = new Intent(this, RegistrationIntentService.class);
            startService(intentService);
        }
    }

    private void sendPushToken(String token) {
        // The device update pairs ANDROID_ID with the token and the language string resource; both
        // the success and the error response are ignored.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UpdateDeviceRequest updateDeviceRequest = UpdateDeviceRequest.create(androidId,
                token, getString(R.string.language));
        sendRequest(updateDeviceRequest, new ResponseCallback() {
            @Override public void onError(Exception ex) { }
            @Override public void onSuccess(JSONObject response) { }
        });
    }

    /**
     * Returns true only for SUCCESS. A user-recoverable problem shows the Play Services error
     * dialog with request code 9000, and anything else is only logged; in both cases the
     * registration service is not started.
     */
    private boolean checkPlayServices() {
        boolean verified = true;
        int resultCode =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            verified = false;
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(
                        resultCode,
                        this,
                        9000).show();
            } else {
                Logger2.log("This device is not supported.");
            }
        }
        return verified;
    }

    /**
     * Does nothing when there is no current user; otherwise opens UserActivity for the current
     * profile's username.
     */
    private void openUserProfile() {
        if (CraveApplication.getCurrentUser() != null) {
            Intent intent = UserActivity.createIntent(this, CraveApplication.getCurrentProfile().getUsername());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Saves the entity before starting the broadcast with its stream id and false.
     */
    @Override public void onLoaded(StreamEntity entity) {
        EntityStore.save(entity);
        startBroadcast(entity.getStreamId(), false);
    }

    /**
     * Hides the loading indicator shown in onGoLiveSelected and reports the failure in a short
     * toast.
     */
    @Override public void onFailure(Exception ex) {
        hideLoading();
        Toast.makeText(this, "failed to create live session", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires an account and an enabled configuration. The sign of getPageSize picks the prompt:
     * negative opens IAP type 8, positive opens type 10, and zero opens nothing.
     */
    private void showPurchasePromptIfNeeded() {
        if (CraveApplication.getCurrentUser().getAccount() != null) {
            if (ServerConfiguration.getInstance().isEnabled()) {
                int iapType = ServerConfiguration.getInstance().getPageSize();
                if (iapType < 0) {
                    startActivity(IAPActivity.newIntent(this, 8));
                } else if (iapType > 0) {
                    startActivity(IAPActivity.newIntent(this, 10));
                }
            }
        }
    }

    /**
     * Ignored when no profile tab exists; any positive count shows the profile tab's new-messages
     * mark, and zero or less hides it.
     */
    @Override public void onUnreadCountChanged(int count) {
        if (profileTabIndex < 0) {
            return;
        }
        if (count > 0) {
            topTabs[profileTabIndex].setNewMessagesVisible(true);
        } else {
            topTabs[profileTabIndex].setNewMessagesVisible(false);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        active = false;
    }
}
