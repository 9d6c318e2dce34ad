/*
 * Adapter that shows gif search results in a RecyclerView laid out by a
 * StaggeredGridLayoutManager, with three row kinds: section headers, gif tiles and a trailing
 * footer. The items list drives everything. Once the list holds more than one item, getItemCount
 * and getItemViewType add one extra footer position after it. onBindViewHolder works out the view
 * type again and hands off to one bind method per kind. Headers and the footer are stretched
 * across every grid column. Gif tiles are sized from their preview media, load that preview
 * through the GifLoader, and report the original media to the listener when tapped.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.customviews.FixedSizeGifImageView;
import syvivel.labs.crave.entities.GifItem;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.GifLoader;

/**
 * Shows gifs in search results, with section headers and a footer
 */
public class GifSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View types: the position after the last item is the footer, section headers come from item
	 * type 2, and everything else is a gif.
	 */
	private static final int TYPE_FOOTER = 1;
	private static final int TYPE_GIF = 2;
	private static final int TYPE_HEADER = 3;

	/**
	 * The list is stored as given, not copied, so clear and addItems change the caller's list too.
	 */
	private List<GifItem> items;
	private GifLoader imageLoader;
	private Context context;
	private GifSelectListener listener;

	public GifSearchAdapter(Context context, GifLoader imageLoader, List<GifItem> items,
							GifSelectListener listener) {

		this.items = items;
		this.imageLoader = imageLoader;
		this.context = context;
		this.listener = listener;

		// Stable ids come from getItemId, which uses each GifItem's own id, so RecyclerView can
		// match rows across notifyDataSetChanged calls.
		setHasStableIds(true);
	}

	/**
	 * Empties the list without notifying RecyclerView, so the caller must trigger a refresh for
	 * the change to show.
	 */
	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public long getItemId(int position) {
		// The footer slot at index items.size() has no item behind it, so it gets NO_ID. With 5
		// items, position 5 returns NO_ID and positions 0 to 4 return item ids.
		return position == items.size() ? RecyclerView.NO_ID : items.get(position).getId();
	}

	/**
	 * Appends to the end of the list and redraws everything. Unlike clear, this needs items to be
	 * non-null.
	 */
	public void addItems(List<GifItem> newItems) {
		this.items.addAll(newItems);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;

		// With more than one item, a footer slot follows the last item. Example: 5 items give 5
		// data rows and a footer. A single item never gets a footer.
		if (items.size() > 1 && position == items.size()) {
			viewType = TYPE_FOOTER;
		} else {
			switch (items.get(position).getType()) {
				// item type 2 marks a section header
				case 2:
					viewType = TYPE_HEADER;
					break;

				default:
					viewType = TYPE_GIF;
			}
		}

		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder holder;

		switch (viewType) {
			case TYPE_FOOTER:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.search_gif_result_footer, parent, false);

				holder = new FooterViewHolder(view);

				break;

			case TYPE_HEADER:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.gif_search_adapter_header, parent, false);

				holder = new HeaderViewHolder(view);

				break;

			case TYPE_GIF:
			default:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.gif_search_adapter_row, parent, false);

				holder = new GifViewHolder(view);

				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The type is worked out again from the position, so each bind method casts the holder to
		// the class that onCreateViewHolder made for that type.
		switch (getItemViewType(position)) {
			case TYPE_FOOTER:
				bindFooter(holder);
				break;

			case TYPE_HEADER:
				bindHeader(holder, position);
				break;

			case TYPE_GIF:
				bindGif(holder, position);
				break;
		}
	}

	private void bindHeader(RecyclerView.ViewHolder holder, int position) {
		HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
		GifItem item = items.get(position);

		headerViewHolder.titleText.setText(item.getTitle());

		StaggeredGridLayoutManager.LayoutParams args =
				(StaggeredGridLayoutManager.LayoutParams) headerViewHolder.itemView.getLayoutParams();

		// Full span makes the header cover all grid columns. The cast only works under a
		// StaggeredGridLayoutManager.
		args.setFullSpan(true);
	}

	private void bindGif(RecyclerView.ViewHolder holder, int position) {
		GifViewHolder gifViewHolder = (GifViewHolder) holder;
		final GifItem item = items.get(position);
		final GifItem.GifMedia media = item.getPreviewMedia();

		// Preview dimensions go through DimensionUtils.dpToPx and are truncated to int before
		// being used as the tile's fixed size.
		int width = (int) DimensionUtils.dpToPx(media.getWidth(), context);
		int height = (int) DimensionUtils.dpToPx(media.getHeight(), context);

		// The height is passed first, then the width.
		gifViewHolder.gifView.setSize(height, width);
		gifViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// A tap sends the original media, not the preview that is shown. If an item
					// has no original media, the tap does nothing.
					GifItem.GifMedia selectedMedia = item.getOriginalMedia();

					if (selectedMedia != null) {
						listener.onGifSelected(selectedMedia);
					}
				}
			}
		});

		// The preview URL is loaded straight into the recycled view, so the new image replaces
		// whatever the holder showed before.
		imageLoader.load(media.getUrl(), gifViewHolder.gifView, null);
	}

	private void bindFooter(RecyclerView.ViewHolder holder) {
		FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

		StaggeredGridLayoutManager.LayoutParams args =
				(StaggeredGridLayoutManager.LayoutParams) footerViewHolder.itemView.getLayoutParams();

		args.setFullSpan(true);
	}

	@Override
	public int getItemCount() {
		// An empty list gives 0 rows and one item gives 1 row with no footer. Five items give 6
		// rows, where the sixth is the footer.
		return items.size() > 1 ? items.size() + 1 : items.size();
	}

	public interface GifSelectListener {
		void onGifSelected(GifItem.GifMedia gif);
	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		public TextView titleText;

		public HeaderViewHolder(View itemView) {
			super(itemView);

			titleText = (TextView) itemView.findViewById(R.id.gif_search_adapter_header_text);
		}
	}

	public class GifViewHolder extends RecyclerView.ViewHolder {
		public FixedSizeGifImageView gifView;

		public GifViewHolder(View itemView) {
			super(itemView);

			gifView = (FixedSizeGifImageView) itemView.findViewById(R.id.gifImageView);
		}
	}
}
