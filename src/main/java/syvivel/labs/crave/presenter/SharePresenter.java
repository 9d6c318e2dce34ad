/*
 * Prepares the list of selected accounts for sharing a photo and walks the user through a chain of
 * app targets, with one dialog per target. The index field persists across dialogs: each answer
 * advances it. When index reaches the end of targets, the inherited callback's
 * onNoUnconsumedProducts is called.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.MediaCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.entities.AppTarget;
import syvivel.labs.crave.util.ShareRecorder;

public class SharePresenter extends DistributorPresenter2 {

  private int index = 0;
  private boolean hasTwitter = false;

  public SharePresenter(Context context, MediaCallback view) {
    super(context, view, "photo");
  }

  /**
   * Builds a JSON array of account_id and member_id pairs for accounts that are selected, not
   * skipped and have an id, recomputing hasTwitter along the way. On a JSONException it returns
   * null, and hasTwitter may then reflect only the accounts seen so far.
   */
  public String buildAccountsJson(List<Account2> accounts) {
    JSONArray contents = new JSONArray();
    hasTwitter = false;
    try {
      for (int i = 0; i < accounts.size(); i++) {
        Account2 acct = accounts.get(i);
        if (acct.isSkipped() || !acct.isSelected() || TextUtils.isEmpty(acct.getAccountId())) {
          continue;
        }
        JSONObject account = new JSONObject();
        account.put("account_id", acct.getAccountId());
        account.put("member_id", acct.getMemberId());
        if(acct.getNetwork().equals("twitter")) {
          hasTwitter = true;
        }
        contents.put(account);
      }
    } catch (JSONException e) {
      Log.e("DistributorScreen", "Error: " + e);
      return null;
    }

    return contents.toString();
  }

  public boolean hasTwitter() {
    return hasTwitter;
  }

  public void promptShare(final Context context, final File imageFile,
      final List<Account2> accounts,
      final List<AppTarget> targets) {

    // This method does not reset index, so a call resumes at the stored position. When no target
    // is left, the flow ends at once.
    if (index >= targets.size()) {
      callback.onNoUnconsumedProducts();
      return;
    }

    final AppTarget target = targets.get(index);

    Resources res = context.getResources();
    String title, body;
    // The title and body depend on whether any accounts were passed, whether selected or not.
    if (accounts.size() > 0) {
      title = context.getResources().getString(R.string.distributor_sharing_popup_title);
      body = context.getResources().getString(R.string.distributor_sharing_image_popup_message);
    } else {
      title = context.getResources().getString(R.string.distributor_sharing_popup_title_only_instagram);
      body = context.getResources().getString(R.string.distributor_sharing_image_popup_message_only_instagram);
    }
    String openButtonText = res.getString(R.string.distributor_sharing_popup_open) + " " + target.getName();
    String skipButtonText = res.getString(R.string.distributor_sharing_popup_skip) + " " + target.getName();

    new MaterialDialog.Builder(context)
        .title(title)
        .content(body)
        .positiveText(openButtonText)
        .negativeText(skipButtonText)
        .positiveColor(context.getResources().getColor(R.color.feed_pager_tab_background))
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            // Opening advances index, records the share, and then shows the next target or ends
            // the flow. For example, with two targets, opening the first moves index to 1 and
            // prompts the second; opening that one moves index to 2 and calls
            // onNoUnconsumedProducts.
            index++;
            ShareRecorder.share(context, imageFile, target);
            if (index < targets.size()) {
              promptShare(context, imageFile, accounts, targets);
            } else {
              callback.onNoUnconsumedProducts();
            }
            dialog.dismiss();
          }

          @Override
          public void onNegative(MaterialDialog dialog) {
            super.onNegative(dialog);
            // Skipping advances index the same way but records no share.
            if (index < targets.size()) {
              index++;
              if (index < targets.size()) {
                promptShare(context, imageFile, accounts, targets);
              } else {
                callback.onNoUnconsumedProducts();
              }
            }
            dialog.dismiss();
          }
        }).show();
  }
}
