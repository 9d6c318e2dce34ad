/*
 * Builds a stream screen whose presenter fetches videos for a single content id: newInstance
 * stores that id in the arguments, along with an empty item list and no page, and createPresenter
 * reads it back.
 */
package syvivel.labs.crave.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import syvivel.labs.crave.presenter.StreamPresenter;
import syvivel.labs.crave.presenter.VideoFetchPresenter;

public class CollaborationsFragment extends StreamFragment {
    @Override
    protected StreamPresenter createPresenter() {
        // Needs the arguments set by newInstance, because the id is read from them here.
        String contentId = getArguments().getString("content_id");
        return new VideoFetchPresenter(this, contentId);
    }

    public static CollaborationsFragment newInstance(String contentId) {
        CollaborationsFragment fragment = new CollaborationsFragment();
        Bundle args = new Bundle();
        args.putString("content_id", contentId);
        args.putStringArrayList("items", new ArrayList<String>());
        args.putString("page", null);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isVisibleToUser() {
        return true;
    }

    @Override
    protected String getLogsTag() {
        return "VideooCollaborationsFragment";
    }
}
