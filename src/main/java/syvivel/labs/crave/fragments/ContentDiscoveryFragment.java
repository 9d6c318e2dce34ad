/*
 * Builds a discovery stream on StreamFragment, using a HomeStreamPresenter and a header row
 * inflated from discovery_content_header. newInstance stores an empty item list and a null page in
 * the arguments. onViewCreated switches the adapter's header on and registers a factory that
 * creates the header's view holder.
 */
package syvivel.labs.crave.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.adapters.HeaderAdapter;
import syvivel.labs.crave.presenter.HomeStreamPresenter;
import syvivel.labs.crave.presenter.StreamPresenter;

public class ContentDiscoveryFragment  extends StreamFragment {

    private View headerView;

    @Override
    protected StreamPresenter createPresenter() {
        return new HomeStreamPresenter(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdapter2().setShowHeader(true);

        getAdapter2().setHeaderFactory(new HeaderAdapter.HeaderViewFactory() {
            @Override
            public RecyclerView.ViewHolder createViewHolder() {
                // Each call inflates a new header without a parent and keeps the latest one in
                // headerView.
                headerView = LayoutInflater.from(context).inflate(R.layout.discovery_content_header, null);
                return new HeaderAdapter.PlaceholderViewHolder(headerView);
            }
        });
    }

    @Override
    protected String getLogsTag() {
        return "ContentDiscoveryFragment";
    }

    public static ContentDiscoveryFragment newInstance() {
        ContentDiscoveryFragment fragment = new ContentDiscoveryFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("items", new ArrayList<String>());
        args.putString("page", null);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageLoaded(List<String> ids) {
        // Only passes the loaded ids on to StreamFragment.
        super.onPageLoaded(ids);
    }



}
