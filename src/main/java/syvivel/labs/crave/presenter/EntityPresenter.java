/*
 * Loads one entity through an authenticated EntityTask whose request has an empty path and query.
 * It then hands the result to the FailureCallback: onLoaded when the request carries an entity,
 * otherwise onFailure.
 */
package syvivel.labs.crave.presenter;

import syvivel.labs.crave.callbacks2.FailureCallback;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.transfer.models.EntityRequest;
import syvivel.labs.crave.network.transfer.models.RequestParams;
import syvivel.labs.crave.network.transfer.tasks.EntityTask;

public class EntityPresenter extends BasePresenter {

  private FailureCallback view;

  public EntityPresenter(FailureCallback callback) {
    view = callback;
  }

  public void loadEntity() {
    final EntityRequest request = new EntityRequest();
    request.params = new RequestParams();
    request.path = "";
    request.query = "";
    request.authenticated = true;
    EntityTask call = new EntityTask(request);
    // The listener reads entity from the same final request object after the task reports success.
    // Progress updates are ignored.
    call.execute(new Uploader.Listener() {
      @Override public void onProgress(double progress) { }

      @Override public void onSuccess() {
        if (request.entity != null) {
          if (view != null) {
            view.onLoaded(request.entity);
          }
        } else {
          if (view != null) {
            view.onFailure(new Exception("Entity is null."));
          }
        }
      }

      // A failure at the task level calls onFailure with a null exception, so the view must accept
      // null here.
      @Override public void onFailure() {
        if (view != null) {
          view.onFailure(null);
        }
      }
    });
  }
}
