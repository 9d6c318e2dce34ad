/*
 * Backs a RecyclerView of collaboration segments and draws each ColabItem by its type code as one
 * of four rows: a trimmable video row, an artist placeholder row, a fan placeholder row or an add
 * row. Rows can be reordered by dragging a handle and slid left to show action buttons. The
 * segment list is shared with the caller and changed in place by replace, remove, move and add-row
 * clicks. Position-keyed maps of bound trimmer views and progress layouts let outside code push
 * trim ranges and playback positions into visible rows. An adapter-wide trimming flag, together
 * with each video item's own flag, blocks swiping, dragging and most buttons while a video is
 * being trimmed. User actions go to a ChangeListener, trimmer gestures go to a
 * VideoTrimmerView.TrimmerListener, and the list is summarised into segment descriptors, index
 * strings and durations.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.colab.AddColabItem;
import syvivel.labs.crave.colab.CameraSegmentItem;
import syvivel.labs.crave.colab.ColabItem;
import syvivel.labs.crave.colab.ColabVideoItem;
import syvivel.labs.crave.colab.GallerySegmentItem;
import syvivel.labs.crave.colab.VideoColabSegment;
import syvivel.labs.crave.customviews.ProgressTrackingLayout;
import syvivel.labs.crave.customviews.SocialAccountImageView;
import syvivel.labs.crave.videotrimmer.VideoTrimmerView;

public class VideoColabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements DraggableItemAdapter<RecyclerView.ViewHolder>, SwipeableItemAdapter<RecyclerView.ViewHolder> {

	/**
	 * Shared Picasso instance from SocialAccountImageView, used for every profile image this
	 * adapter loads.
	 */
	private final Picasso imageLoader;
	/**
	 * Rounded-corner, non-oval transformation with a light gray border, applied to each loaded
	 * profile image.
	 */
	private final Transformation displayOptions;
	/**
	 * Held by reference rather than copied, so every insert, removal and move made here also
	 * changes the caller's list.
	 */
	private List<ColabItem> segments;
	private Context context;
	private VideoTrimmerView.TrimmerListener trimmerListener;
	/**
	 * Trimmer views keyed by the adapter position they were last bound at. Filled in
	 * bindTrimmerRow and cleared whenever positions shift, so updateTrimmerRange only reaches rows
	 * bound since the last reorder or removal.
	 */
	private HashMap<Integer, VideoTrimmerView> trimmerViews;
	/**
	 * Progress layouts keyed by position, filled by every row type except the add row and cleared
	 * together with trimmerViews.
	 */
	private HashMap<Integer, ProgressTrackingLayout> progressLayouts;
	private ChangeListener listener;
	/**
	 * True while a video row is in trim mode; set by replaceSegment and onVideoTap, cleared by the
	 * done button and clearTrimming.
	 */
	private boolean trimming;
	private HashMap<Integer, RelativeLayout> rowViews;
	/**
	 * Guards removeSegment against re-entry while it notifies the RecyclerView and calls the
	 * listener.
	 */
	private boolean removing;
	private boolean fanMode;
	/**
	 * Position of the first artist row bound while in fan mode, or -1 until one is bound; never
	 * reset once set.
	 */
	private int firstFreeIndex = -1;
	/**
	 * Index of the first video item as found by findArtistSegment, or -1 if it has never found
	 * one.
	 */
	private int artistIndex = -1;

	/**
	 * Receives row actions; the index passed is the position the row had when its click listener
	 * was installed at bind time.
	 */
	public interface ChangeListener {
		void onGalleryClicked(int index, VideoColabAdapter adapter, boolean userOnly);

		void onCameraClicked(int index, VideoColabAdapter adapter, boolean userOnly);

		void onAddClicked(int index);

		void onTrimStarted();

		void onSegmentChanged(int index, VideoColabAdapter adapter, ColabVideoItem item);

		void onTrimDone();

		void onSegmentsMoved();

		void onSegmentsRemoved();
	}

	/**
	 * Only builds the position maps and image settings; the ChangeListener is supplied later
	 * through setListener.
	 */
	public VideoColabAdapter(Context context, List<ColabItem> segments, VideoTrimmerView.TrimmerListener trimmerListener) {
		this.context = context;
		this.segments = segments;
		this.trimmerListener = trimmerListener;

		trimmerViews = new HashMap<Integer, VideoTrimmerView>();
		progressLayouts = new HashMap<Integer, ProgressTrackingLayout>();
		rowViews = new HashMap<Integer, RelativeLayout>();
		displayOptions = new com.makeramen.roundedimageview.RoundedTransformationBuilder().borderColor(context.getResources().getColor(R.color.light_gray))
				.borderWidth(context.getResources().getDimension(R.dimen.user_profile_image_stroke_width))
				.cornerRadius(context.getResources().getDimension(R.dimen.cards_header_thumbnail_size)).oval(false).build();

		imageLoader = SocialAccountImageView.getSharedImageLoader(context);
		// Stable ids come from each item's getId, so those ids must be distinct for RecyclerView
		// to track rows across notifyDataSetChanged.
		setHasStableIds(true);

	}

	/**
	 * Swaps the item at position for a new video by inserting before it and then deleting the
	 * shifted old item at position + 1; e.g. [A,B,C] at position 1 becomes [A,X,B,C] and then
	 * [A,X,C]. The new video enters trim mode at once.
	 */
	public void replaceSegment(ColabVideoItem item, int position) {
		segments.add(position, item);
		segments.remove(position + 1);
		item.setTrimming(true);
		trimming = true;
		if (listener != null) {
			listener.onSegmentChanged(position, this, item);
		}
	}

	public void removeSegment(int position) {
		if (!removing) {
			// Counts items of the same kind, with artist and video items counted as one kind, so
			// the last item of a kind is never removed; e.g. one video plus one artist item gives
			// 2, so either may go, while a lone item stays.
			int currentCount = countSegmentsOfType(segments.get(position).getType());
			if (currentCount >= 2) {
				removing = true;
				segments.remove(position);
				// A list that drops below three items gets an add row appended so the user can add
				// segments back.
				if (segments.size() < 3) {
					segments.add(new AddColabItem());
				}

				// Positions after the removed one have shifted, so the position-keyed views are
				// dropped and re-registered by the rebind that notifyDataSetChanged triggers.
				trimmerViews.clear();
				progressLayouts.clear();

				notifyDataSetChanged();
				if (listener != null) {
					listener.onSegmentsRemoved();
				}
				removing = false;
			}
		}
	}

	/**
	 * Builds one descriptor per non-add item and keeps the item's list index. Video items carry
	 * their url and trim range, fan items get code 11 and artist items code 12; an add row's index
	 * is simply absent from the result.
	 */
	public ArrayList<VideoColabSegment> getSegments() {
		ArrayList<VideoColabSegment> resultList = new ArrayList<VideoColabSegment>();
		for (int i = 0; i < segments.size(); i++) {
			ColabItem item = segments.get(i);
			if (item.getType() == 3) {
				ColabVideoItem video = (ColabVideoItem) item;
				String url = video.getVideoUrl();
				double from = video.getFrom();
				double to = video.getTo();
				resultList.add(new VideoColabSegment(i, url, from, to));
			} else if (item.getType() == 1) {
				resultList.add(VideoColabSegment.ofType(i, 11));
			} else if (item.getType() == 2) {
				resultList.add(VideoColabSegment.ofType(i, 12));
			}
		}
		return resultList;
	}

	/**
	 * Joins the indexes of all video items with commas; e.g. types [2,3,1,3] give "1,3", and no
	 * video items give an empty string. The ternary mixes a String and an int, and += turns either
	 * into text.
	 */
	public String getArtistIndexes() {
		String result = "";
		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i).getType() == 3) {
				result += !result.isEmpty() ? "," + i : i;
			}
		}
		return result;
	}

	/**
	 * Joins one duration per non-add item: a video adds to minus from, every other item a fixed 3.
	 * The values are doubles, so types [1, video trimmed 1.0 to 5.5, 4] give "3.0,4.5".
	 */
	public String getDurationsText() {
		String result = "";
		for (int i = 0; i < segments.size(); i++) {
			ColabItem item = segments.get(i);
			double value = 3;
			if (item.getType() != 4) {
				if (item.getType() == 3) {
					ColabVideoItem video = (ColabVideoItem) item;
					value = (double) (video.getTo() - video.getFrom());
				}
				result += !result.isEmpty() ? "," + value : value;
			}
		}
		return result;
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * An out-of-range position throws, as List.get does.
	 */
	public ColabItem getSegment(int position) {
		return segments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return segments.get(position).getId();
	}

	// Item type 3 (video) is shown in the trimmer row (view type 2), item type 2 in the artist row (view type 3).
	@Override
	public int getItemViewType(int position) {
		switch (segments.get(position).getType()) {
			case 1:
				return 1;
			case 2:
				return 3;
			case 3:
				return 2;
			case 4:
				return 4;
			// Any unknown item type falls back to the artist row.
			default:
				return 3;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// An unrecognised viewType leaves holder null.
		RecyclerView.ViewHolder holder = null;
		View v;
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case 1:
				v = inflater.inflate(R.layout.video_colab_fan_row, parent, false);
				holder = new FanViewHolder(v);
				break;
			case 3:
				// The layout variant is fixed when the holder is created, so holders made before
				// setFanMode keep the layout of the earlier mode.
				if (!fanMode) {
					v = inflater.inflate(R.layout.video_colab_artist_row, parent, false);
				} else {
					v = inflater.inflate(R.layout.video_colab_artist_row_fan, parent, false);
				}
				holder = new ArtistViewHolder(v);

				break;
			case 2:
				if (!fanMode) {
					v = inflater.inflate(R.layout.video_colab_trimmer_row, parent, false);
				} else {
					v = inflater.inflate(R.layout.video_colab_trimmer_row_fan, parent, false);
				}
				holder = new TrimmerViewHolder(v);
				break;
			case 4:
				v = inflater.inflate(R.layout.video_colab_add_row, parent, false);
				holder = new AddViewHolder(v);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// Dispatches on the view type that getItemViewType derived from the item type.
		switch (holder.getItemViewType()) {
			case 1:
				bindFanRow((FanViewHolder) holder, position);
				break;
			case 3:
				bindArtistRow((ArtistViewHolder) holder, position);
				break;
			case 2:
				bindTrimmerRow((TrimmerViewHolder) holder, position);
				break;
			case 4:
				bindAddRow((AddViewHolder) holder, position);
				break;
		}
	}

	private void bindAddRow(final AddViewHolder holder, final int position) {
		// The add row cannot be swiped in either direction.
		holder.setMaxLeftSwipeAmount(0);
		holder.setMaxRightSwipeAmount(0);
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Inserts a camera item and then a gallery item at the add row's position, which
				// pushes the add row down two places; e.g. [video, add] clicked at 1 becomes
				// [video, camera, gallery, add], and since the size is then at least 3 the add row
				// is removed.
				segments.add(position, new CameraSegmentItem());
				segments.add(position + 1, new GallerySegmentItem());
				notifyDataSetChanged();
				if (segments.size() > 2) {
					removeAddRow();
				}
				if (listener != null) {
					listener.onTrimDone();
				}
			}
		});
	}

	private void bindTrimmerRow(final TrimmerViewHolder holder, final int position) {
		// The cast holds because view type 2 is only given to type-3 items.
		final ColabVideoItem videoItem = (ColabVideoItem) segments.get(position);
		holder.setMaxRightSwipeAmount(0);
		if (videoItem.isLocked()) {
			holder.setMaxLeftSwipeAmount(0);
			holder.setSwipeItemHorizontalSlideAmount(0);
		} else {
			// The maximum swipe is the share of the row width taken by the button strip: a 200 px
			// strip in an 800 px row gives 0.25, so the row may slide left by a quarter of its
			// width. Both widths come from the last measure pass.
			double containerWidth = (double) holder.buttonLayout.getMeasuredWidth() * 1.0;
			double containerTotalWidth = (double) holder.container.getMeasuredWidth() * 1.0;
			float percentage = (float) (1.0 / (containerTotalWidth / containerWidth));
			holder.setMaxLeftSwipeAmount(-percentage);

			// A row marked swiped reopens on rebind unless a trim is active, in which case every
			// row is shown closed.
			if (videoItem.isSwiped() && !trimming) {

				holder.setSwipeItemHorizontalSlideAmount(-percentage);
			} else {
				holder.setSwipeItemHorizontalSlideAmount(0);
			}
		}

		rowViews.put(position, holder.container);
		holder.trimmerView.hideMarker();
		holder.trimmerView.setMinRange(1.0);
		// In trim mode the row turns dark, swaps the profile image for the done button and lets
		// the trimmer handles move.
		if (videoItem.isTrimming()) {
			holder.trimmerView.enableTrimmer();
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.dark));
			holder.profileImage.setVisibility(View.GONE);
			holder.doneButton.setVisibility(View.VISIBLE);
		} else {
			holder.trimmerView.disableTrimmer();
			holder.container.setBackgroundColor(Color.WHITE);
			holder.profileImage.setVisibility(View.VISIBLE);
			holder.doneButton.setVisibility(View.GONE);
		}
		// In fan mode the handle visibility is left as the inflated layout set it.
		if (!fanMode) {
			if (videoItem.isTrimming()) {
				holder.handler.setVisibility(View.GONE);
			} else {
				holder.handler.setVisibility(View.VISIBLE);
			}
		}
		String url = null;
		// Locked rows show the segment owner's picture; unlocked rows show the current user's.
		if (videoItem.isLocked()) {
			url = videoItem.getOwnerImageUrl();
		} else {
			url = CraveApplication.getInstance().getProfileImageUrl();
		}

		// With an empty url no load is started, so the image view keeps whatever drawable the
		// recycled view already held.
		if (!TextUtils.isEmpty(url)) {
			imageLoader.load(url).centerCrop().fit().noFade().transform(displayOptions)
					.error(R.drawable.general_male_placeholder).placeholder(R.drawable.general_male_placeholder).into(holder.profileImage);
		}

		// The remove button appears only outside fan mode and when at least two artist-or-video
		// items exist, the same count removeSegment requires.
		if (countSegmentsOfType(3) >= 2 && !fanMode) {
			holder.removeButton.setVisibility(View.VISIBLE);
		} else {
			holder.removeButton.setVisibility(View.GONE);
		}

		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click reports onAddClicked with the position captured at bind time, and only
				// outside fan mode while no trim runs.
				if (!fanMode && listener != null && !trimming) {
					listener.onAddClicked(position);
				}
			}
		});
		holder.addGalleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The slide buttons act only on an unlocked row that is swiped open while no trim
				// is running.
				if (listener != null && !videoItem.isLocked() && !trimming && videoItem.isSwiped()) {
					listener.onCameraClicked(position, VideoColabAdapter.this, true);
				}
			}
		});
		holder.addCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null && !videoItem.isLocked() && !trimming && videoItem.isSwiped()) {
					listener.onGalleryClicked(position, VideoColabAdapter.this, true);
				}
			}
		});
		holder.doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ends trim mode for this row and for the adapter, calls onTrimStarted unless the
				// row is locked, then rebinds every row so swipe state and colors refresh.
				if (videoItem.isTrimming()) {
					videoItem.setTrimming(false);
					trimming = false;
					if (listener != null && !videoItem.isLocked()) {
						listener.onTrimStarted();
					}
					notifyDataSetChanged();
				}
			}
		});
		// Each bind installs a fresh listener that forwards drag, seek and edge changes to the
		// adapter-level trimmerListener when one is set.
		holder.trimmerView.setTrimmerListener(new VideoTrimmerView.TrimmerListener() {
			@Override
			public void onDragStart() {
				if (trimmerListener != null) {
					trimmerListener.onDragStart();
				}
			}

			@Override
			public void onDragEnd() {
				if (trimmerListener != null) {
					trimmerListener.onDragEnd();
				}
			}

			@Override
			public void onLeftChanged(double value) {
				if (trimmerListener != null) {
					trimmerListener.onLeftChanged(value);
				}
			}

			@Override
			public void onRightChanged(double value) {
				if (trimmerListener != null) {
					trimmerListener.onRightChanged(value);
				}
			}

			@Override
			public void onVideoTap() {
				// A tap starts trimming only on an unlocked, closed row while no other trim is
				// active, then rebinds all rows so they show the trim state.
				if (!trimming && !videoItem.isLocked() && !videoItem.isSwiped()) {
					videoItem.setTrimming(true);
					trimming = true;
					if (listener != null) {
						listener.onSegmentChanged(position, VideoColabAdapter.this, videoItem);
					}
					notifyDataSetChanged();
				}
			}

			@Override
			public void onSeekStart() {
				if (trimmerListener != null) {
					trimmerListener.onSeekStart();
				}
			}

			@Override
			public void onRangeChanged(double from, double to) {
				// The new range is stored on the item on every change but forwarded to
				// trimmerListener only while the row is trimming. The playhead then jumps to the
				// end of the range.
				videoItem.setFrom(from);
				videoItem.setTo(to);
				if (trimmerListener != null && videoItem.isTrimming()) {
					trimmerListener.onRangeChanged(from, to);
				}
				holder.trimmerView.setCurrentPosition(to);
			}
		});

		// A recycled holder may still show another video, so the range is reapplied when the
		// view's source is empty or differs from the item's url, or when the shown range differs
		// from the item's.
		String source = holder.trimmerView.getVideoSource();
		boolean needRange = (TextUtils.isEmpty(source) || !source.equals(videoItem.getVideoUrl()));
		// The old thumbnails are released before the new source is set.
		holder.trimmerView.releaseThumbnails();
		holder.trimmerView.setVideoSource(videoItem.getVideoUrl());
		holder.trimmerView.setMaxLength(videoItem.getMaxLength());
		double from = videoItem.getFrom();
		double to = videoItem.getTo();
		if (needRange || holder.trimmerView.getFrom() != videoItem.getFrom() || holder.trimmerView.getTo() != videoItem.getTo()) {
			holder.trimmerView.setRange(from, to);
		}
		// A zero minimum length is replaced by 2 seconds on the item itself, separate from the
		// trimmer's own minimum of 1.0 set above.
		if (videoItem.getMinLength() == 0) {
			videoItem.setMinLength(2d);
		}
		trimmerViews.put(position, holder.trimmerView);
		holder.progressLayout.hideIndicator();
		holder.progressLayout.setRange(videoItem.getFrom(), videoItem.getTo());
		// Locked rows get a translucent white background on the progress layout; unlocked rows get
		// color 0, which is fully transparent.
		if (videoItem.isLocked()) {
			holder.progressLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent_white));
		} else {
			holder.progressLayout.setBackgroundColor(0);
		}
		progressLayouts.put(position, holder.progressLayout);
	}

	private void bindArtistRow(final ArtistViewHolder holder, final int position) {
		// Artist rows are not cast to a subclass, so only the shared swiped flag is read and
		// written.
		final ColabItem item = segments.get(position);
		rowViews.put(position, holder.container);
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Remove reports onAddClicked only for a row swiped open, outside fan mode and
				// while no trim runs.
				if (!fanMode && listener != null && !trimming && item.isSwiped()) {
					listener.onAddClicked(position);
				}
			}
		});
		holder.galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// These buttons pass userOnly false, while the video row's slide buttons pass
				// true.
				if (listener != null && !trimming) {
					listener.onCameraClicked(position, VideoColabAdapter.this, false);
				}
			}
		});
		holder.cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null && !trimming) {
					listener.onGalleryClicked(position, VideoColabAdapter.this, false);
				}
			}
		});
		double containerWidth = (double) holder.buttonLayout.getMeasuredWidth() * 1.0;
		double containerTotalWidth = (double) holder.container.getMeasuredWidth() * 1.0;
		float percentage = (float) (1.0 / (containerTotalWidth / containerWidth));
		holder.setMaxLeftSwipeAmount(-percentage);
		// Swiping is allowed only outside fan mode and when more than one artist-or-video item
		// exists. Otherwise the swiped flag is also cleared, so the row cannot reopen on a later
		// bind.
		if (countSegmentsOfType(2) > 1 && !fanMode) {
			holder.setMaxLeftSwipeAmount(-percentage);
		} else {
			holder.setMaxLeftSwipeAmount(0);
			item.setSwiped(false);
		}
		holder.setMaxRightSwipeAmount(0);
		if (item.isSwiped() && !trimming) {
			holder.setSwipeItemHorizontalSlideAmount(-percentage);
		}
		else {
			holder.setSwipeItemHorizontalSlideAmount(0);
		}
		if (!TextUtils.isEmpty(CraveApplication.getInstance().getProfileImageUrl())) {
			imageLoader.load(CraveApplication.getInstance().getProfileImageUrl()).centerCrop().fit().noFade().transform(displayOptions)
					.error(R.drawable.general_male_placeholder).placeholder(R.drawable.general_male_placeholder).into(holder.image);
		}

		// In fan mode this records the first artist-row position bound and keeps it from then on.
		if (fanMode && firstFreeIndex < 0) {
			firstFreeIndex = position;
		}

		holder.progressLayout.hideIndicator();
		// Placeholder rows track progress over 0 to 3 seconds, the fixed duration
		// getSegmentDuration gives them.
		holder.progressLayout.setRange(0, 3);
		progressLayouts.put(position, holder.progressLayout);
	}

	private void bindFanRow(final FanViewHolder holder, final int position) {
		final ColabItem item = segments.get(position);
		rowViews.put(position, holder.container);
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the artist row, this click does not check the trimming flag.
				if (!fanMode && listener != null && item.isSwiped()) {
					listener.onAddClicked(position);
				}
			}
		});

		double containerWidth = (double) holder.buttonLayout.getMeasuredWidth() * 1.0;
		double containerTotalWidth = (double) holder.container.getMeasuredWidth() * 1.0;
		float percentage = (float) (1.0 / (containerTotalWidth / containerWidth));
		// Fan rows may be swiped only outside fan mode and when more than one fan item exists;
		// otherwise their swiped flag is cleared.
		if (countSegmentsOfType(1) > 1 && !fanMode) {
			holder.setMaxLeftSwipeAmount(-percentage);
		} else {
			holder.setMaxLeftSwipeAmount(0);
			item.setSwiped(false);
		}
		holder.setMaxRightSwipeAmount(0);
		if (item.isSwiped() && !trimming) {
			holder.setSwipeItemHorizontalSlideAmount(-percentage);
		}
		else {
			holder.setSwipeItemHorizontalSlideAmount(0);
		}
		holder.progressLayout.hideIndicator();
		holder.progressLayout.setRange(0, 3);
		progressLayouts.put(position, holder.progressLayout);
	}

	@Override
	public int getItemCount() {
		return segments.size();
	}

	/**
	 * Applies a range pushed from outside to the bound trimmer and to the item. If no trimmer is
	 * registered at the index, for instance right after a move or removal cleared the map, nothing
	 * happens and the item keeps its old range.
	 */
	public void updateTrimmerRange(int index, double from, double to) {
		if (trimmerViews.containsKey(index)) {
			trimmerViews.get(index).setRange(from, to);
			ColabVideoItem item = (ColabVideoItem) segments.get(index);
			item.setFrom(from);
			item.setTo(to);
		}
	}

	/**
	 * Moves the playback indicator of the row bound at index, and does nothing if no layout is
	 * registered there.
	 */
	public void setTrimmerPosition(int index, double seconds) {
		if (progressLayouts.containsKey(index)) {
			progressLayouts.get(index).setCurrentPosition(seconds);
		}
	}

	/**
	 * Video rows last to minus from, add rows 0 seconds and every other row 3 seconds.
	 */
	public double getSegmentDuration(int index) {
		double duration = 0;
		if (segments.get(index).getType() == 3) {
			ColabVideoItem video = (ColabVideoItem) segments.get(index);
			duration = (double) (video.getTo() - video.getFrom());
		} else if (segments.get(index).getType() != 4) {
			duration = 3;
		}

		return duration;
	}

	/**
	 * Sums every row; e.g. a video trimmed from 2.0 to 6.5, one placeholder and an add row total
	 * 4.5 + 3 + 0 = 7.5.
	 */
	public double getTotalDuration() {
		double duration = 0;
		for (int i = 0; i < segments.size(); i++) {
			double value = getSegmentDuration(i);
			duration += value;
		}
		return duration;
	}

	@Override
	public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
		// Dragging is off in fan mode and during any trim.
		if ((fanMode || trimming)) return false;
		View handler = null;
		if (holder instanceof FanViewHolder) {
			handler = ((FanViewHolder) holder).handler;
		} else if (holder instanceof ArtistViewHolder) {
			handler = ((ArtistViewHolder) holder).handler;
		} else if (holder instanceof TrimmerViewHolder) {
			handler = ((TrimmerViewHolder) holder).handler;
		} else {
			// Add rows have no handle, so they can never be dragged.
			return false;
		}

		final int handlerLeft = handler.getLeft();
		final int handlerRight = handler.getRight();

		// A drag starts only when the touch x lies between the handle's left and right edges,
		// inclusive; y is not checked.
		return ((x >= handlerLeft) && (x <= handlerRight));
	}

	@Override
	public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
		// Returning null adds no range limit of this adapter's own.
		return null;
	}

	@Override
	public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
		return true;
	}

	@Override
	public void onItemDragStarted(int position) {
	}

	@Override
	public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
	}

	@Override
	public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
	}

	@Override
	public void onMoveItem(int fromPosition, int toPosition) {
		// A drop onto the position of an add row is ignored.
		if (fromPosition == toPosition) return;
		if (segments.get(toPosition).getType() == 4) return;

		// Remove, then insert at the target: moving from 0 to 2 in [A,B,C] gives [B,C] and then
		// [B,C,A].
		ColabItem movingItem = segments.remove(fromPosition);
		segments.add(toPosition, movingItem);
		notifyItemMoved(fromPosition, toPosition);
		if (listener != null) {
			listener.onSegmentsMoved();
		}

		// The move shifts positions, so the position-keyed views are dropped and rows re-register
		// them when next bound.
		trimmerViews.clear();
		progressLayouts.clear();
	}

	@Override
	public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
		// A left swipe opens the row. Any other result closes it, unless the row no longer has a
		// position.
		switch (result) {
			// swiped left
			case 2:
				return new MoveSwipeAction(this, position);
			default:
				if (position != RecyclerView.NO_POSITION) {
					return new RemoveSwipeAction(this, position);
				} else {
					return null;
				}
		}
	}

	@Override
	public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
		// Reaction 0 blocks swiping during any trim, on add rows and on a video row in trim mode;
		// every other row may be swiped left.
		if (trimming) return 0;
		if (segments.get(position).getType() == 4) {
			return 0;
		} else if (segments.get(position).getType() == 3) {
			ColabVideoItem item = (ColabVideoItem) segments.get(position);
			if (item.isTrimming()) return 0;
		}
		// swipe left
		return 2;
	}

	@Override
	public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {

	}

	/**
	 * Bound rows read this field each time they forward an event, so rows bound earlier also use
	 * the new listener.
	 */
	public void setTrimmerListener(VideoTrimmerView.TrimmerListener trimmerListener) {
		this.trimmerListener = trimmerListener;
	}

	/**
	 * Hides the playback indicator in every registered progress layout, such as when playback
	 * restarts from the top.
	 */
	public void resetProgress() {
		if (progressLayouts != null && !progressLayouts.isEmpty()) {
			for (ProgressTrackingLayout layout : progressLayouts.values()) {
				layout.hideIndicator();
			}
		}
	}

	// Types 2 and 3 are counted together.
	private int countSegmentsOfType(int type) {
		// e.g. for types [2,3,1], asking for type 3 or type 2 gives 2, and asking for type 1 gives
		// 1.
		int count = 0;
		for (int i = 0; i < segments.size(); i++) {
			if (type == 3 || type == 2) {
				if (segments.get(i).getType() == 3
						|| segments.get(i).getType() == 2) {
					++count;
				}
			} else {
				if (segments.get(i).getType() == type) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * Removes only the first add row found and then refreshes the whole list.
	 */
	private void removeAddRow() {
		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i).getType() == 4) {
				segments.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Result for any swipe other than left: it closes a row that was swiped open.
	 */
	private static class RemoveSwipeAction extends SwipeResultActionDefault {
		private VideoColabAdapter adapter;
		private final int position;

		RemoveSwipeAction(VideoColabAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();
			ColabItem item = adapter.getSegment(position);
			if (item.isSwiped()) {
				item.setSwiped(false);
				// The rebind lets the bind method apply a zero slide amount now that the flag is
				// clear.
				adapter.notifyItemChanged(position);
			}
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();
			// clear the references
			adapter = null;
		}
	}

	/**
	 * Result for a left swipe: it marks the row open, so later binds keep it slid out to its
	 * maximum.
	 */
	private static class MoveSwipeAction extends SwipeResultActionMoveToSwipedDirection {
		private VideoColabAdapter adapter;
		private final int position;
		private boolean moved;

		MoveSwipeAction(VideoColabAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();
			ColabItem item = adapter.getSegment(position);
			if (!item.isSwiped()) {
				item.setSwiped(true);
				adapter.notifyItemChanged(position);
				moved = true;
			}
		}

		@Override
		protected void onSlideAnimationEnd() {
			super.onSlideAnimationEnd();
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();
			// clear the references
			adapter = null;
		}
	}

	/**
	 * Holder for video rows. The container is the view the swipe library slides, and its measured
	 * width, together with the button strip's, sets the maximum swipe.
	 */
	public static class TrimmerViewHolder extends AbstractDraggableSwipeableItemViewHolder {
		VideoTrimmerView trimmerView;
		TextView maxLengthText;
		RelativeLayout handler;

		RelativeLayout container;
		ImageView profileImage;
		TextView doneButton;
		ImageView addGalleryButton;
		ImageView addCameraButton;
		ProgressTrackingLayout progressLayout;
		ImageView removeButton;
		LinearLayout buttonLayout;

		public TrimmerViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView.findViewById(R.id.layout);
			trimmerView = (VideoTrimmerView) itemView.findViewById(R.id.trimmerView);
			maxLengthText = (TextView) itemView.findViewById(R.id.maxLengthText);
			handler = (RelativeLayout) itemView.findViewById(R.id.handler);
			profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
			doneButton = (TextView) itemView.findViewById(R.id.doneBtn);
			addCameraButton = (ImageView) itemView.findViewById(R.id.slideAddCameraBtn);
			addGalleryButton = (ImageView) itemView.findViewById(R.id.slideAddGalleryBtn);
			removeButton = (ImageView) itemView.findViewById(R.id.slideRemoveBtn);
			progressLayout = (ProgressTrackingLayout) itemView.findViewById(R.id.progressTrackingLayout);
			buttonLayout = (LinearLayout) itemView.findViewById(R.id.sliderButtonLayout);
		}

		@Override
		public View getSwipeableContainerView() {
			return container;
		}
	}

	/**
	 * Holder for artist placeholder rows, with their own gallery and camera buttons.
	 */
	public static class ArtistViewHolder extends AbstractDraggableSwipeableItemViewHolder {
		View galleryButton;
		View cameraButton;
		RelativeLayout handler;
		ImageView image;
		RelativeLayout container;
		ProgressTrackingLayout progressLayout;
		ImageView removeButton;
		LinearLayout buttonLayout;

		public ArtistViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView.findViewById(R.id.layout);
			cameraButton = itemView.findViewById(R.id.cameraBtn);
			galleryButton = itemView.findViewById(R.id.galleryBtn);
			removeButton = (ImageView) itemView.findViewById(R.id.slideRemoveBtn);
			handler = (RelativeLayout) itemView.findViewById(R.id.handler);
			image = (ImageView) itemView.findViewById(R.id.image);
			progressLayout = (ProgressTrackingLayout) itemView.findViewById(R.id.progressTrackingLayout);
			buttonLayout = (LinearLayout) itemView.findViewById(R.id.sliderButtonLayout);
		}

		@Override
		public View getSwipeableContainerView() {
			return container;
		}
	}

	/**
	 * Holder for fan placeholder rows, which have only a handle, a remove button and a progress
	 * layout.
	 */
	public static class FanViewHolder extends AbstractDraggableSwipeableItemViewHolder {
		RelativeLayout handler;
		RelativeLayout container;
		ProgressTrackingLayout progressLayout;
		ImageView removeButton;
		LinearLayout buttonLayout;

		public FanViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView.findViewById(R.id.layout);
			removeButton = (ImageView) itemView.findViewById(R.id.slideRemoveBtn);
			handler = (RelativeLayout) itemView.findViewById(R.id.handler);
			progressLayout = (ProgressTrackingLayout) itemView.findViewById(R.id.progressTrackingLayout);
			buttonLayout = (LinearLayout) itemView.findViewById(R.id.sliderButtonLayout);
		}

		@Override
		public View getSwipeableContainerView() {
			return container;
		}
	}

	/**
	 * Holder for the add row, whose container takes the click that inserts new segments.
	 */
	public static class AddViewHolder extends AbstractDraggableSwipeableItemViewHolder {
		RelativeLayout container;

		public AddViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView.findViewById(R.id.layout);
		}

		@Override
		public View getSwipeableContainerView() {
			return container;
		}
	}

	/**
	 * No notify call is made here; the flag affects holders created and rows bound after it is
	 * set.
	 */
	public void setFanMode(boolean value) {
		fanMode = value;
	}

	public int getFirstFreeIndex() {
		return firstFreeIndex;
	}

	public int getArtistIndex() {
		return artistIndex;
	}

	/**
	 * Checks the item's class rather than its type code.
	 */
	public boolean hasCameraSegment() {
		boolean containsCamera = false;
		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i) instanceof CameraSegmentItem) {
				containsCamera = true;
				break;
			}
		}
		return containsCamera;
	}

	/**
	 * Stores the first video item's index in artistIndex. When there is none, artistIndex keeps
	 * its previous value.
	 */
	public boolean findArtistSegment() {
		boolean found = false;
		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i).getType() == 3) {
				artistIndex = i;
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Ends trim mode on every video item at once and rebinds the list; does nothing when no trim
	 * is active.
	 */
	public void clearTrimming() {
		if (trimming) {
			for (int i = 0; i < segments.size(); i++) {
				if (segments.get(i).getType() == 3) {
					ColabVideoItem item = (ColabVideoItem) segments.get(i);
					if (item.isTrimming()) {
						item.setTrimming(false);
					}
				}
			}
			trimming = false;
			notifyDataSetChanged();
		}

	}

}
