/*
 * Sends HTTP requests through one shared OkHttpClient and delivers their results on the main
 * thread. A static initializer builds the client once, with a device-specific User-Agent added by
 * UserAgentInterceptor and 60-second connect and read timeouts. sendRequest turns a RequestBuilder
 * into an OkHttp Request, may redirect it, and passes it to enqueueCall. enqueueCall runs the call
 * asynchronously and posts either the parsed JSON body or the error to the ResponseCallback
 * through a main-looper Handler.
 */
package syvivel.labs.crave.network;

import android.os.Build;
import android.os.Handler;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.Logger2;

/**
 * Houses the shared HTTP client and dispatches its responses on the main thread.
 */

public class ApiClient {
    private static OkHttpClient client;

    static {

        // Reading the Build fields is wrapped so that any failure still leaves a fixed fallback
        // User-Agent rather than a null header value.
        String ua = null;
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            ua = "Crave 2.5.15 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + manufacturer + " " + model + ")";
        } catch (Exception e) {
            e.printStackTrace();
            ua = "Crave Android";
        }

        client = new OkHttpClient();
        // Applied to every call made through this client. header() replaces any existing value, so
        // this User-Agent overrides one set by a RequestBuilder.
        client.interceptors().add(new UserAgentInterceptor(ua));
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
    }

    public interface RequestCallback {

    }

    public static void sendRequest(RequestBuilder builder, ResponseCallback callback) {

        RequestBuilder.BuiltRequest builtRequest = builder.build();

        Request req = builtRequest.toRequest();

        // With the system property crave.backend set (a base URL such as http://127.0.0.1:8080),
        // requests to the two backend hosts go to that base instead, keeping path and query.
        String backend = System.getProperty("crave.backend");
        String url = req.urlString();
        if (backend != null && url.matches("https://(backend|api\\.server)\\.example/.*")) {
            req = req.newBuilder().url(backend + url.substring(url.indexOf('/', "https://".length()))).build();
        }

        Call call = client.newCall(req);

        enqueueCall(call, callback);
    }

    public static void enqueueCall(Call call, final ResponseCallback callback) {

        // OkHttp calls Callback on its own worker threads. Binding the Handler to the
        // application's main looper makes every ResponseCallback method run on the UI thread.
        final Handler handler = new Handler(CraveApplication.getContext().getMainLooper());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                // A null callback makes the request fire-and-forget: failures are dropped
                // silently.
                if (callback != null) handler.post(new Runnable()  {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // With a non-null callback, each branch posts exactly one onSuccess or onError.
                // With a null callback the response body is closed unread.
                if (response == null) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new Exception("invalid response"));
                            }
                        });
                    }
                } else if (callback != null) {
                    try {
                        if(response.body() != null) {
                            // string() reads the whole body and closes it. The body must be a
                            // single JSON object; an array or non-JSON text ends in the
                            // JSONException branch.
                            final JSONObject jsonObject = new JSONObject(response.body().string());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(jsonObject);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new Exception("Response.body() is null."));
                                }
                            });
                        }
                    } catch (final JSONException e) {
                        Logger2.log("response: " + response);
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    } catch (final IOException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } else if (response.body() != null) {
                    // Closing the unread body releases the connection back to OkHttp's pool.
                    response.body().close();
                }
            }
        });
    }

    public static class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", userAgent)
                    .build());
        }
    }
}
