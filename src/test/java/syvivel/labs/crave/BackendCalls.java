package syvivel.labs.crave;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.EmailLoginRequest;
import syvivel.labs.crave.network.responses.ApiResponse2;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.presenter.BasePresenter;

/**
 * Test helpers for talking to the backend stand-in the way the app does.
 */
public final class BackendCalls {

    private BackendCalls() {
    }

    /**
     * Idles the main looper until the condition holds; fails after about 5 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Sends the request through a BasePresenter, with the signed-in user's token, and returns the reply.
     */
    public static JSONObject send(RequestBuilder request) {
        final AtomicReference<Object> reply = new AtomicReference<>();
        new BasePresenter().sendRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                reply.set(json);
            }

            @Override
            public void onError(Exception e) {
                reply.set(e);
            }
        });
        waitFor(() -> reply.get() != null);
        if (!(reply.get() instanceof JSONObject)) {
            throw new AssertionError("request failed: " + reply.get());
        }
        return (JSONObject) reply.get();
    }

    /**
     * Logs out as the settings screen does, so no session or list is left from an earlier test.
     */
    public static void logOut() {
        CraveBaseActivity activity = Robolectric.buildActivity(CraveBaseActivity.class).create().get();
        CraveApplication.onLoggedOut(activity);
        // takes the splash screen it started off the list of started activities
        Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Signs in by email as LoginFormFragment does: the reply's user goes to CraveApplication.updateUser.
     */
    public static void signIn(String email, String password) {
        if (!CraveApplication.updateUser(new ApiResponse2(send(EmailLoginRequest.create(email, password))).getUser())) {
            throw new AssertionError("sign-in refused");
        }
    }
}
