/*
 * Fetches the server configuration and reports to an ErrorCallback view through onDone or onError.
 * A successful reply is saved as raw JSON in shared preferences under "prefs:config", and
 * ServerConfiguration must then report feeds for the load to count as done; a user object in the
 * reply is merged into the current user and saved. On a network error the presenter falls back to
 * what ServerConfiguration already holds, finishing with onDone if it has feeds.
 */
package syvivel.labs.crave.presenter;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.ErrorCallback;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.network.request.CraveServerConfigurationRequest;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.ServerConfigResponse;

public class ConfigPresenter extends BasePresenter {
    /**
     * May be null; each callback checks it before reporting.
     */
    private ErrorCallback view;

    public ConfigPresenter(ErrorCallback view) {
        super();
        this.view = view;
    }

    public void loadConfig() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                // A failed request is not an error for the view when a usable configuration is
                // already held.
                boolean hasFlags = ServerConfiguration.getInstance().hasFeeds();

                if (!hasFlags) {
                    if (view != null) {
                        view.onError(new Exception("Configuration no valid."));
                    }
                } else {
                    if (view != null) {
                        view.onDone();
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                ServerConfigResponse response = new ServerConfigResponse(data);

                // An error response reaches the view's onError.
                if (!response.isError()) {
                    // commit writes synchronously and returns false when the write fails, which is
                    // reported as an error.
                    boolean saved = CraveApplication.getPreferences().edit().putString("prefs:config", data.toString()).commit();

                    if (!saved) {
                        if (view != null) {
                            view.onError(new Exception("Could not save configuration."));
                        }
                    } else {
                        boolean hasFlags = ServerConfiguration.getInstance().hasFeeds();

                        if (!hasFlags) {
                            if (view != null) {
                                view.onError(new Exception("Configuration no valid."));
                            }
                        } else {
                            // The user is merged only into an existing current user; with none,
                            // the response user is ignored.
                            if (response.getUser() != null) {
                                if (CraveApplication.getCurrentUser() != null) {
                                    CraveApplication.getCurrentUser().copyFrom(response.getUser());
                                    CraveApplication.saveUser(CraveApplication.getCurrentUser());
                                }
                            }

                            if (view != null) {
                                view.onDone();
                            }
                        }
                    }
                } else if (view != null) {
                    view.onError(new Exception(response.getError().getMessage()));
                }
            }
        };
        CraveServerConfigurationRequest request = CraveServerConfigurationRequest.create();
        sendRequest(request, callback);
    }
}
