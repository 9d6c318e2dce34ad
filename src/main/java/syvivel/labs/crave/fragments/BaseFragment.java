/*
 * Forwards user actions such as network requests, follow changes, block and unblock, and profile
 * or list navigation to the hosting activity, and delays content loading until the fragment is
 * shown. onAttach keeps the activity as an ActionCallback and as a Marker when it implements them,
 * and each forwarding helper checks the ActionCallback reference before calling it. Calling
 * markPending and then setUserVisibleHint(true) runs loadContent once. runWithPermission stores a
 * callback that onRequestPermissionsResult later passes to PermissionUtils with the grant results,
 * and subclasses override getLogsTag to label the lifecycle log lines.
 */
package syvivel.labs.crave.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import syvivel.labs.crave.activities.IAPActivity;
import syvivel.labs.crave.callbacks.ActionCallback;
import syvivel.labs.crave.callbacks.ChatStateListener;
import syvivel.labs.crave.callbacks2.Marker;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.util.PermissionUtils;

public class BaseFragment extends DialogFragment {

    public static final String FILTER_FOLLOWING = "following";
    /**
     * Holds the last user-visible hint; mPending is set by markPending and cleared as soon as
     * loadContent fires.
     */
    private boolean mVisible;
    private boolean mPending = false;
    // Handling permissions
    private PermissionUtils.PermissionCallback mPermissionResultListener;

    /**
     * Stays null until onAttach sees an activity that implements ActionCallback. It is
     * package-visible so subclasses in this package can call it directly.
     */
    ActionCallback mActivityServices;

    private Marker mBaseView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof ActionCallback) mActivityServices = (ActionCallback) activity;
        if(activity instanceof Marker) mBaseView = (Marker) activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisible = isVisibleToUser;

        // Content loads only on the first visible hint after markPending. For example, markPending
        // followed by a false hint does nothing, and a later true hint calls loadContent once and
        // clears the flag, so later hints don't reload.
        if (mVisible && mPending) {
            mPending = false;
            loadContent();
        }
    }

    public void markPending() {
        mPending = true;
    }

    public boolean isVisibleToUser() {
        return mVisible;
    }

    public ActionCallback getActivityServices() {
        return mActivityServices;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log(getLogsTag(), "onCreate() called");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.log(getLogsTag(), "onCreateView() called");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.log(getLogsTag(), "onPause() called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.log(getLogsTag(), "onDestroy() called");
    }

    /**
     * Hook for subclasses; the default loads nothing.
     */
    protected void loadContent() { }

    /**
     * When no ActionCallback is attached, the request is not sent and the callback's onError
     * receives a "not attached to activity" exception.
     */
    protected void send(RequestBuilder request, ResponseCallback callback) {
        if (isActivityAttached(callback)) {
            mActivityServices.sendRequest(request, callback);
        }
    }

    protected void follow(FollowButton button, User user, FollowButton.OnFollowingStateChangedListener listener) {
        if (isActivityAttached(null)) {
            mActivityServices.onUnfollowClick(button, user, listener);
        }
    }

    protected void unfollow(FollowButton button, User user, FollowButton.OnFollowingStateChangedListener listener) {
        if (isActivityAttached(null)) {
            mActivityServices.onFollowClick(button, user, listener);
        }
    }

    protected void blockUser(String activityId, String userId, ChatStateListener listener) {
        if (isActivityAttached(null)) {
            mActivityServices.confirmBlock(activityId, userId, listener);
        }
    }

    protected void unblockUser(String activityId, String userId, ChatStateListener listener) {
        if (isActivityAttached(null)) {
            mActivityServices.confirmUnblock(activityId, userId, listener);
        }
    }

    protected void showProfileActivity(String userId) {
        if (isActivityAttached(null)) {
            mActivityServices.showProfile(userId);
        }
    }

    protected void showDetailsView(String activityId) {
        if (isActivityAttached(null)) {
            mActivityServices.dismissBanner(activityId);
        }
    }

    protected void showUserListActivity(String activityId, UsersListFragment.ListType type, String userId) {
        if (isActivityAttached(null)) {
            mActivityServices.loadFollowers(activityId, type, userId);
        }
    }

    /**
     * Reports failure only through a non-null callback. The non-request helpers pass null, so
     * while detached they return without doing anything.
     */
    private boolean isActivityAttached(ResponseCallback callback) {
        if (mActivityServices == null) {
            if(callback != null) {
                callback.onError(new Exception("not attached to activity"));
            }
            return false;
        }
        return true;
    }

    /**
     * Requests are made only while the fragment is added to an activity. The listener is stored so
     * that the later result can reach it; when the fragment is detached, nothing is requested and
     * the listener is never called.
     */
    protected void runWithPermission(int requestCode, PermissionUtils.PermissionCallback listener) {
        if (isAdded() && getActivity() != null) {
            mPermissionResultListener = listener;
            PermissionUtils.requestPermissionsForFragment(this, requestCode, listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result goes to the most recently stored listener whatever the requestCode is.
        if (isAdded() && getActivity() != null) {
            PermissionUtils.handlePermissionResult(getActivity(), grantResults, mPermissionResultListener);
        }
    }

    public void onSearch(String text) {
        // do nothing
    }



    /**
     * Default title is null; subclasses may return one.
     */
    public String getTitle() {
        return null;
    }

    /**
     * True only while a context and an activity are present and the fragment is added.
     */
    public boolean isValid() {
        return getContext() != null && getActivity() != null && isAdded();
    }

    public Marker getBaseView() {
        return mBaseView;
    }

    protected String getLogsTag() {
        return "BaseFragment";
    }

    /**
     * Only positive item ids launch the purchase screen; zero or negative ids are ignored.
     */
    public void openIAPActivity(int itemId, Intent confirmIntent) {
        if (itemId > 0) {
            Intent intent = IAPActivity.newIntentWithLaunch(getActivity(), itemId, confirmIntent);
            startActivity(intent);
        }
    }
}
