/*
 * Feeds a RecyclerView laid out by StaggeredGridLayoutManager with Author entries. Each entry
 * becomes a header row or an image tile, and a footer showing the search query is appended.
 * getItemCount and getItemViewType share one rule: the footer exists only after two or more
 * entries. The bind step relies on the inflated views carrying staggered-grid layout params. Image
 * tiles load through Picasso and report clicks to an optional listener.
 */
package syvivel.labs.crave.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.entities.Author;

/**
 * Staggered grid adapter for image search results, with full-width header rows
 * and a full-width footer after the last item.
 */

public class SearchImageAdapter extends RecyclerView.Adapter {
    /**
     * Each entry is one grid cell. Once there are two or more entries, a footer slot follows them.
     */
    private List<Author> entities;
    /**
     * A Picasso instance obtained once from the constructor's context and reused for every tile.
     */
    private com.squareup.picasso.Picasso imageLoader;
    private Context context;
    private OnEntityClickListener clickListener;
    /**
     * Shown in the footer text. A null value is replaced with the trending title the first time
     * the footer binds.
     */
    private String searchQuery = "";

    public SearchImageAdapter(Context pContext, List<Author> pEntities, String pSearchQuery,
                              OnEntityClickListener pClickListener) {
        // The caller's list is kept by reference, so addEntities appends to it.
        entities = pEntities;
        imageLoader = com.squareup.picasso.Picasso.with(pContext);
        context = pContext;
        searchQuery = pSearchQuery;
        clickListener = pClickListener;
    }

    public void addEntities(List<Author> pEntities) {
        entities.addAll(pEntities);
        // A full refresh also moves the footer, since its position equals the entry count.
        notifyDataSetChanged();
    }

    public void clearEntities() {
        // Only swaps in a new empty list. The caller's list keeps its entries, and later additions
        // go to this new list.
        entities = new ArrayList<Author>();
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        View v = null;

        // Unrecognised view types fall through to the default image tile, the same as
        // IMAGE_TILE_SUMMARY_VIEW.
        switch (viewType) {
            case FOOTER_VIEW:
                // Inflating against the parent without attaching gives the view the grid's layout
                // params, which bindViewHolder then casts.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_image_result_footer, parent, false);
                viewHolder = new FooterViewHolder(v);
                break;
            case IMAGE_TILE_SUMMARY_VIEW:
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_image_result_item, parent, false);
                viewHolder = new ImageViewHolder(v);
                break;
            case HEADER_VIEW:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gif_search_adapter_header, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;

        }

        return viewHolder;
    }

    @SuppressLint("StringFormatInvalid")
    public void bindViewHolder(BaseViewHolder holder, int position) {
        if (FOOTER_VIEW == getItemViewType(position)) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // The footer is the last item and spans the full width.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            // Writes the trending title into the field itself, so it stays in place for later
            // binds.
            if (searchQuery == null) {
                searchQuery = context.getString(R.string.trending_gifs_title);
            }

            // The query is inserted into the loading template with String.format.
            footerViewHolder.searchingForText.setText(String.format(context.getString(R.string.search_loading_header), searchQuery));

        } else if (HEADER_VIEW == getItemViewType(position)) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            // Header rows are entries themselves, so the position indexes the list directly.
            Author headerItem = entities.get(position);
            headerViewHolder.headerText.setText(headerItem.getTitle());


            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);

        } else {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            ImageView imageView = imageViewHolder.imageView;

            Author author = entities.get(position);

            // An empty or null URL clears the bitmap, so a recycled tile does not keep another
            // author's image.
            if (!TextUtils.isEmpty(author.getImageUrl())) {
                imageLoader.load(author.getImageUrl())
                        .placeholder(R.drawable.image_search_photo_placeholder)
                        .into(imageView);

            } else {
                imageView.setImageBitmap(null);
            }
            // The author is read back from the tag at click time, so each click reports the entry
            // most recently bound to this view.
            imageView.setTag(author);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Author author = (Author) v.getTag();
                    if (clickListener != null) {
                        clickListener.onEntityClick(author);
                    }
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public void releaseViewHolder(BaseViewHolder holder) {

    }

    public void attachViewHolder(BaseViewHolder holder) {
        // Calls the superclass directly; calling onViewAttachedToWindow here would reenter the
        // override below and recurse.
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachViewHolder((BaseViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        releaseViewHolder((BaseViewHolder) holder);
    }


    /**
     * With zero or one entries there is no footer. With two or more, the footer follows the last
     * entry.
     */
    @Override
    public int getItemViewType(int pPosition) {
        // show footer after the last item
        if (entities.size() > 1 && pPosition == entities.size()) {
            return FOOTER_VIEW;

        } else {
            // Every other position is an entry index. A cell type of CELL_TYPE_HEADER (2) gives
            // HEADER_VIEW (3), and anything else gives an image tile.
            Author author = entities.get(pPosition);
            switch (author.getCellType()) {

                case CELL_TYPE_HEADER:
                    return HEADER_VIEW;

                default:
                    return IMAGE_TILE_SUMMARY_VIEW;

            }

        }
    }

    @Override
    public int getItemCount() {
        // Example: five entries give six items, with the footer at position 5, while one entry
        // gives one item and no footer.
        return entities.size() > 1 ? entities.size() + 1 : entities.size();
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.gif_search_adapter_header_text);

        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        private TextView searchingForText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            searchingForText = (TextView) itemView.findViewById(R.id.searching_for);
        }

    }

    public class ImageViewHolder extends BaseViewHolder {

        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) this.itemView.findViewById(R.id.image);
        }

    }


    /**
     * View-type ids returned by getItemViewType. CELL_TYPE_HEADER is instead compared against an
     * entry's cell type.
     */
    public static final int FOOTER_VIEW = 1;
    public static final int IMAGE_TILE_SUMMARY_VIEW = 0;
    public static final int HEADER_VIEW = 3;
    public static final int CELL_TYPE_HEADER = 2;


    /**
     * Receives the author of a tapped image tile.
     */
    public interface OnEntityClickListener {
        public void onEntityClick(Author post);

    }


}
