package syvivel.labs.crave;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import com.firebase.client.Firebase;

import backend.BackendServer;
import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.network.ApiClient;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.EmailLoginRequest;
import syvivel.labs.crave.network.responses.ApiResponse2;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.presenter.BasePresenter;

/**
 * The backend stand-in for a test ({@code @Rule public final BackendCalls backend = new BackendCalls();}):
 * started before each test with nobody signed in, stopped after it; and helpers for talking to it the
 * way the app does.
 */
public final class BackendCalls extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws IOException {
        server = new BackendServer(0);
        server.start();
        System.setProperty("crave.backend", server.getUrl());
        logOut();
        forgetConfig();
        forgetRealtime();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("crave.backend");
        forgetConfig();
    }

    /**
     * The realtime tree lives with the backend: a new backend starts it empty, with nobody listening.
     */
    private static void forgetRealtime() {
        try {
            Field tree = Firebase.class.getDeclaredField("TREE");
            tree.setAccessible(true);
            ((Map<?, ?>) tree.get(null)).clear();
            Field listens = Firebase.class.getDeclaredField("LISTENS");
            listens.setAccessible(true);
            ((List<?>) listens.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The configuration is built once per process: each test starts, and leaves, as a new process would.
     */
    public static void forgetConfig() {
        try {
            Field instance = ServerConfiguration.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return server.getUrl();
    }

    public String getDeviceToken(String sessionToken) {
        return server.getDeviceToken(sessionToken);
    }

    public List<Object> getAnalytics() {
        return server.getAnalytics();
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
        if (!Wait.until(() -> reply.get() != null) || !(reply.get() instanceof JSONObject)) {
            throw new AssertionError("request failed: " + reply.get());
        }
        return (JSONObject) reply.get();
    }

    /**
     * Sends the request with the given user's token, as the app sends it for that user.
     */
    public static JSONObject as(String token, RequestBuilder request) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        ApiClient.sendRequest(request.addHeader("X-USERTOKEN", token), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                reply.set(json);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        if (!Wait.until(() -> reply.get() != null)) {
            throw new AssertionError("no reply");
        }
        return reply.get();
    }

    /**
     * Logs out as the settings screen does, so no session or list is left from an earlier test.
     */
    private static void logOut() {
        CraveBaseActivity activity = Robolectric.buildActivity(CraveBaseActivity.class).create().get();
        CraveApplication.onLoggedOut(activity);
        // takes the splash screen it started off the list of started activities
        Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Signs in as the backend's seeded artist by email, as LoginFormFragment does: the reply's user
     * goes to CraveApplication.updateUser.
     */
    public static void signIn() {
        if (!CraveApplication.updateUser(new ApiResponse2(send(EmailLoginRequest.create("artist@backend.example", "artist"))).getUser())) {
            throw new AssertionError("sign-in refused");
        }
    }
}
