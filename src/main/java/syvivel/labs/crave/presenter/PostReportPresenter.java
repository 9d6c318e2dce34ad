/*
 * Sends a report for one post and splits the server's reply into two lists of accounts for a
 * ListCallback. reportPost checks the id and sends the request through the inherited sendRequest.
 * A reply without an API error passes its data object to handleReportResult, which turns the
 * "success" array into accounts for onReported and the "failed" array into accounts for
 * onRejected. An empty id, a transport error, an API error and a JSON parsing error all end in
 * onError(0).
 */
package syvivel.labs.crave.presenter;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.ListCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.network.request.ReportRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;

public class PostReportPresenter extends BasePresenter
{
    private ListCallback view;

    public PostReportPresenter(ListCallback view)
    {
        this.view = view;
    }

    public void reportPost(String post_id)
    {
        // TextUtils.isEmpty treats null and "" alike, so either one fails at once with onError(0)
        // and no request is sent.
        if(TextUtils.isEmpty(post_id))
        {
            view.onError(0);
        }
        else
        {
            ResponseCallback callback = new ResponseCallback()
            {
                @Override
                public void onError(Exception error)
                {
                    view.onError(0);
                }

                @Override
                public void onSuccess(JSONObject object)
                {
                    ApiResponse response = new ApiResponse(object);

                    if (!response.hasError())
                    {
                        handleReportResult(response.getData());
                    }
                    else
                    {
                        view.onError(0);
                    }
                }
            };
            
            sendRequest(ReportRequest.create(post_id), callback);
        }
    }

    /**
     * A missing key leaves its list empty, and entries for which Account2.fromJson returns null
     * are dropped, so the lists can be shorter than the arrays.
     */
    public void handleReportResult(JSONObject object)
    {
        try
        {
            List<Account2> trolls = new ArrayList<Account2>();
            List<Account2> saints = new ArrayList<Account2>();

            if(object.has("success"))
            {
                JSONArray arr = object.getJSONArray("success");

                for (int i = 0; i < arr.length(); i++)
                {
                    Account2 account = Account2.fromJson(arr.getJSONObject(i));
                    if (account != null)
                    {
                        saints.add(account);
                    }
                }
            }

            if(object.has("failed"))
            {
                JSONArray arr = object.getJSONArray("failed");

                for (int i = 0; i < arr.length(); i++)
                {
                    Account2 account = Account2.fromJson(arr.getJSONObject(i));
                    if (account != null)
                    {
                        trolls.add(account);
                    }
                }
            }

            // onRejected always runs before onReported, and either list may be empty; a
            // JSONException thrown while parsing skips both calls and reports onError(0) instead.
            view.onRejected(trolls);
            view.onReported(saints);
        }
        catch(JSONException ex)
        {
            Log.e("PostReportPresenter", "Error: " + ex);
            view.onError(0);
        }
    }
}
