/*
 * Adds no members to BasePresenter; AudioUploadPresenter extends it.
 */
package syvivel.labs.crave.presenter;

public class UploadBasePresenter extends BasePresenter {
}
