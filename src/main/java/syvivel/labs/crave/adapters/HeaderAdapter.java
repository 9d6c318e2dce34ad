/*
 * StreamAdapter with an optional header at position 0. The header takes up a real slot in the item
 * list as the string "mock:header", and while showHeader is set it gets view type -3. Its view
 * holder comes from the HeaderViewFactory, and binding skips it. The placeholder is only inserted
 * when addItems runs on an empty adapter, so setShowHeader(true) and setHeaderFactory must be
 * called before the first load.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import syvivel.labs.crave.callbacks.ItemListeners.ItemActionListener;
import syvivel.labs.crave.listeners.EventListeners.Listener;

/**
 * Shows an optional first item that will be uniquely rendered.
 */
public class HeaderAdapter extends StreamAdapter {
	private HeaderViewFactory headerFactory;
	private boolean showHeader;

	public HeaderAdapter(Context context, Listener scrollListener, ItemActionListener listener) {
		super(context, scrollListener, listener);
	}

	public void setHeaderFactory(HeaderViewFactory factory) {
		headerFactory = factory;
	}

	public void setShowHeader(boolean show) {
		showHeader = show;
	}

	/**
	 * This assumes index 0 holds the header placeholder, which is true only if addItems inserted
	 * it.
	 */
	public void removeHeader() {
		if (showHeader) {
			getItems().remove(0);
			notifyDataSetChanged();

			showHeader = false;
		}
	}

	@Override
	public void addItems(List<String> newItems) {
		// Insert header if items are empty
		if (showHeader && getItemCount() == 0) {
			// The placeholder string takes index 0, so the real items start at position 1.
			insertItem("mock:header", 0);
		}

		super.addItems(newItems);
	}

	@Override
	public int getItemViewType(int position) {
		// -3 is the header's view type
		if (showHeader && position == 0) {
			return -3;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header rows are never bound, so the factory's holder must already be complete when it is
		// created.
		if (getItemViewType(position) != -3) {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;

		if (showHeader && viewType == -3) {
			// headerFactory must be set whenever showHeader is true, or this call fails.
			viewHolder = headerFactory.createViewHolder();
		} else {
			viewHolder = super.onCreateViewHolder(parent, viewType);
		}

		return viewHolder;
	}

	public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
		public PlaceholderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public interface HeaderViewFactory {
		RecyclerView.ViewHolder createViewHolder();
	}
}
