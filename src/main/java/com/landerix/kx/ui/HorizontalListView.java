/*
 * A horizontal strip of selectable items, each inflated from itemLayout into the
 * llfiltersContainer layout and keyed by position in a SparseArray. Items show a local image
 * resource or an image loaded by GalleryImageFetcher. A click calls selectPositionAndNotify, which
 * lets the listener veto or accept the choice, moves the selected frame and scrolls the item into
 * view. The container is looked up in onFinishInflate, so items can only be added after inflation.
 */
package com.landerix.kx.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landerix.kx.ui.RotateImageView;
import com.landerix.kx.gallery.GalleryImageFetcher;
import com.landerix.kx.R;

public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout container;
	private SparseArray<ListItem> itemViews;
	private ListItem selectedItem;

	/**
	 * Stays -1 until a listener accepts a selection.
	 */
	private int selectedPosition = -1;
	private OnSelectListener listener;
	/**
	 * When true, the listener hears a tap on the already selected item again.
	 */
	private boolean allowReselect = false;

	int itemLayout = R.layout.camera_filter_list_item;

	private LayoutInflater inflater;
	
	/**
	 * When false, every click selects, fast or not.
	 */
	private boolean debounceEnabled =false;

	/** Time of the last click that was not debounced, shared by all items */
	private long lastClickTime;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		itemViews = new SparseArray<HorizontalListView.ListItem>();
	}

	/**
	 * Enables or disables every item view as well; selectPositionAndNotify also refuses while
	 * disabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		for (int i = 0; i < itemViews.size(); i++) {
			itemViews.valueAt(i).getView().setEnabled(enabled);
		}

		super.setEnabled(enabled);
	}

	public final void setItemLayout(int resId) {
		itemLayout = resId;
	}

	public final void setAllowReselect(boolean allow) {
		allowReselect = allow;
	}

	@Override
	protected void onFinishInflate() {
		container = (LinearLayout) findViewById(R.id.llfiltersContainer);
	}

	/**
	 * Removes views and entries but leaves selectedItem and selectedPosition as they were.
	 */
	public final void clearItems() {
		container.removeAllViews();
		itemViews.clear();
	}

	/**
	 * Reuses an item already at this position and only swaps its image; a new item's view is
	 * appended to the container, so on-screen order is the order of first adds, not of positions.
	 */
	public final void addItem(int position, int imgRes, String caption) {
		ListItem item = itemViews.get(position);
		if (item==null) {
			item = new ListItem(position, imgRes);
			itemViews.put(position, item);

		} else {
			item.setImageResource(imgRes);
		}
		item.setCaption(caption);
	}

	public final void addRemoteItem(int position, GalleryImageFetcher fetcher,
			String url, String caption) {
		ListItem item = itemViews.get(position);
		if (item== null) {
			item = new ListItem(position, fetcher, url);
			itemViews.put(position, item);
		}
		item.setRemoteImage(fetcher, url);

		item.setCaption(caption);
	}

	/**
	 * Selects with callback false; the listener is still consulted.
	 */
	public final void selectPosition(int position) {
		selectPositionAndNotify(position, false);
	}

	/**
	 * A listener that returns true from interceptSelect stops the whole selection, leaving frame
	 * and scroll as they were. Without a listener, or on a repeat tap with reselect off, the frame
	 * still moves but selectedPosition is not updated.
	 */
	public final void selectPositionAndNotify(int position, boolean callback) {
		ListItem item = itemViews.get(position);
		if (item == null || !isEnabled()) {
			return;
		}

		boolean sameSelection = false;
		if (selectedItem != null) {
			if (selectedItem.getPosition() == position) {
				sameSelection = true;
			}
		}

		if (listener != null && (!sameSelection || allowReselect)) {
			boolean override = listener
					.interceptSelect(callback);
			if (override) {
				return;
			}
			selectedPosition = position;
			listener.onSelected(
					position,
					callback);
		}

		if (selectedItem != null)
			selectedItem.setSelectedFrameVisible(false);

		item.setSelectedFrameVisible(true);
		selectedItem = item;

		// Scrolls only if the item is off screen: an item left of the viewport gets its left edge
		// at the start, and one to the right gets its right edge at the end. In a 1000-wide view
		// at scrollX 0, an item at 1200..1400 gives right = 400 and a scroll to 400.
		int scrollX = getScrollX();
		int left = item.getLeft()-container.getPaddingLeft();
		int right = item.getRight() - getWidth() + container.getPaddingRight();

		if (left < scrollX) {
			this.smoothScrollTo(left, getScrollY());
		} else if (right > scrollX) {
			this.smoothScrollTo(right, getScrollY());
		}
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}
	
	public final String getSelectedCaption() {
		ListItem item = itemViews.get(selectedPosition);
		if (item!=null) {
			return item.getCaption();
		}
		// An empty string when nothing is selected or the position has no item.
		return "";
	}
	
	/**
	 * interceptSelect returning true vetoes the selection; callback is true for user clicks and
	 * false for selectPosition.
	 */
	public interface OnSelectListener {
		boolean interceptSelect(boolean callback);

		void onSelected(int position, boolean callback);
	}

	public final void setListener(OnSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * One strip entry; each constructor inflates the view, appends it to container and wires a
	 * debounced click listener.
	 */
	private final class ListItem {
		private View itemView;
		private RotateImageView image;
		private ImageView selectedFrame;
		private TextView caption;

		private int position;

		public ListItem(final int position,int imgRes) {
			itemView = inflater.inflate(itemLayout, null);

			container.addView(itemView);

			this.position = position;
			this.image = (RotateImageView) itemView
					.findViewById(R.id.ivItemImage);
			this.selectedFrame = (ImageView) itemView
					.findViewById(R.id.ivSelectedFrame);
			this.caption = (TextView) itemView.findViewById(R.id.tvItemCaption);

			image.setImageResource(imgRes);
			
			itemView.setClickable(true);
			
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks between 0 and 1500 ms after the last accepted click count as fast, on
					// any item, since lastClickTime is shared. A fast click does not move
					// lastClickTime, so the window runs from the last accepted click; a delta of 0
					// or less counts as slow.
					long clickTime = System.currentTimeMillis();
					
					long delta =  clickTime - lastClickTime;
					
					boolean fastClick = 1500 > delta && delta> 0;
					
					if (!fastClick) {
						lastClickTime = clickTime;
					}
					
					if (!fastClick || !debounceEnabled) {
						selectPositionAndNotify(ListItem.this.getPosition(), true);	
					}
					
				}
			});
		}

		@SuppressLint("NewApi")
		public ListItem(final int position, GalleryImageFetcher fetcher,
				String url) {
			itemView = inflater.inflate(itemLayout, null);

			container.addView(itemView);

			this.position = position;
			this.image = (RotateImageView) itemView
					.findViewById(R.id.ivItemImage);
			this.selectedFrame = (ImageView) itemView
					.findViewById(R.id.ivSelectedFrame);
			this.caption = (TextView) itemView.findViewById(R.id.tvItemCaption);

			// options is a field initialised before this body runs, so it is already set here.
			this.options.inSampleSize = 2;
			this.options.inJustDecodeBounds = false;

			fetcher.loadImage(url, image);
			
			itemView.setClickable(true);
			
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long clickTime = System.currentTimeMillis();
					
					long delta =  clickTime - lastClickTime;
					
					boolean fastClick =  1500 > delta && delta> 0;
					
					if (!fastClick) {
						lastClickTime = clickTime;
					}
					
					if (!fastClick || !debounceEnabled) {
						selectPositionAndNotify(ListItem.this.getPosition(), true);	
					}
				}
			});
		}

		public final void setImageResource(int imgId) {
			image.setImageResource(imgId);
		}

		public final void setCaption(String caption) {
			if (this.caption != null) {
				this.caption.setText(caption);
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();

		/**
		 * INVISIBLE rather than GONE keeps the frame's space in the layout.
		 */
		public final void setSelectedFrameVisible(boolean visiable) {
			selectedFrame.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		}

		public final void setRemoteImage(GalleryImageFetcher fetcher, String url) {
			fetcher.loadImage(url, image);
		}

		public final int getPosition() {
			return position;
		}

		public final int getLeft() {
			return itemView.getLeft();
		}

		public final int getRight() {
			return itemView.getRight();
		}
		
		public final View getView() {
			return itemView;
		}

		public final String getCaption() {
			return caption!=null? caption.getText().toString() : "";
		}
	}

	/**
	 * With two or more pointers the strip takes the gesture from its items; single-pointer events
	 * use the normal scroll handling.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() <= 1) {
			return super.onInterceptTouchEvent(ev);
		}

		return true;
	}
}
