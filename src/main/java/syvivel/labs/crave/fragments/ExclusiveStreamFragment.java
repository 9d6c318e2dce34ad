/*
 * A StreamFragment under the stream name "exclusive" that is driven by a ShowPresenter.
 * createPresenter builds the presenter and keeps it, so getPresenter returns that same instance.
 */
package syvivel.labs.crave.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import syvivel.labs.crave.presenter.ShowPresenter;
import syvivel.labs.crave.presenter.StreamPresenter;

public class ExclusiveStreamFragment extends StreamFragment {

    private ShowPresenter streamPresenter;

    @Override
    protected String getStreamName() {
        return "exclusive";
    }

    /**
     * Arguments start with an empty item list, a null page and stream id 0.
     */
    public static ExclusiveStreamFragment newInstance(String title) {
        ExclusiveStreamFragment fragment = new ExclusiveStreamFragment();
        Bundle args = new Bundle();
        args.putString("stream_title", title);
        args.putStringArrayList("items", new ArrayList<String>());
        args.putString("page", null);
        args.putInt("stream_id", 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected StreamPresenter createPresenter() {
        streamPresenter = new ShowPresenter(this);
        return streamPresenter;
    }

    @Override
    public StreamPresenter getPresenter() {
        return streamPresenter;
    }
}
