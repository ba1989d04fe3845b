/*
 * Editing screen for a list of moments, each holding a caption and a grid of photo or video items,
 * loaded from the launching intent. Each list row gets its own grid adapter over that moment's
 * item list, so drags, moves and drops inside or between grids, and captions typed in a row, write
 * straight into the shared moments list. The trailing add tile opens a picker, and tapping an item
 * opens a crop or trim screen. Both return through onActivityResult, which uses pendingMomentIndex
 * or selectedMomentIndex/selectedElementIndex, set just before launch, to find the target.
 * Confirming drops empty moments and returns the list only when the modified flag is set.
 */
package com.landerix.kx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.image.cache.ImageCache;
import com.rd.image.ImageLoader;
import com.landerix.kx.model.Moment.MediaItem;
import com.landerix.kx.model.Moment;
import com.rd.lib.ui.ExtButton;
import com.rd.ui.ExtEditText;
import com.landerix.kx.ui.RotateImageView;
import com.landerix.kx.ui.dragview.DragController;
import com.landerix.kx.ui.dragview.DragSortListView;
import com.landerix.kx.ui.dragview.DragSource;
import com.landerix.kx.ui.dragview.DraggableGridView;
import com.landerix.kx.ui.dragview.DraggableView;
import com.rd.dialog.Dialogs;
import com.landerix.kx.device.AppHelper;
import com.rd.dialog.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MomentEditActivity extends BaseActivity {

    /**
     * Row adapter over the activity's moments list. Each row binds a caption editor and a fresh
     * element grid, and the adapter also receives the list's reorder, remove, text and focus
     * callbacks.
     */
    final class MomentListAdapter extends BaseAdapter implements View.OnFocusChangeListener, ExtEditText.TextChangeListener, DragSortListView.DragDropListener, DragSortListView.RemoveListener, DragController.DragListener {
        private Context context;

        public MomentListAdapter(Context context) {
            this.context = context;
        }

        /**
         * The five lists are indexed in parallel, so each must hold at least paths.size() entries.
         * Every item is appended to the moment at pendingMomentIndex, which openPhotoPicker sets
         * before the picker is launched.
         */
        public final void addPhotos(ArrayList<String> paths, ArrayList<Integer> rotates, ArrayList<Integer> isVideos, ArrayList<String> whs, ArrayList<Integer> durations) {
            if (paths == null || paths.size() == 0) {
                return;
            }

            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                int rotate = rotates.get(i);
                // The Integer flag is handed to MediaItem as its string form, e.g. 1 becomes "1".
                String isVideo = String.valueOf(isVideos.get(i));
                // size and duration are read but not used
                whs.get(i);
                durations.get(i).intValue();
                MediaItem element = new MediaItem(path, rotate, isVideo);
                moments.get(pendingMomentIndex).getMediaElements().add(element);

            }

            notifyDataSetChanged();

        }

        @Override
        public final int getCount() {
            // Moments stays null when the screen opens without a photo bundle, until the add
            // button creates the list, so the list shows no rows until then.
            return moments != null ? moments.size() : 0;
        }

        @Override
        public final Object getItem(int index) {
            return moments.get(index);
        }

        @Override
        public final long getItemId(int index) {
            return 0;
        }

        @Override
        public final View getView(int index, View convertView, ViewGroup parent) {
            Moment moment = moments.get(index);

            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.otto_timeline_moment, null);
            }

            ExtEditText editText = (ExtEditText) convertView.findViewById(R.id.otto_timeline_moment_text);
            // Rows are recycled, so the moment is re-tagged on every bind; onTextChanged reads
            // this tag to know which caption to update.
            editText.setTag(moment);
            editText.setText(moment.getCaption());
            editText.setTextChangeListener(this);
            editText.setOnFocusChangeListener(this);

            DraggableGridView elementsGrid = (DraggableGridView) convertView.findViewById(R.id.otto_timeline_moment_elements);
            // A new element adapter is built on each bind, so grid state never carries over
            // between recycled rows.
            bindElementsGrid(elementsGrid, moment, index);
            return convertView;
        }

        @Override
        public final void drop(int from, int to) {
            // Moves the moment within the list, e.g. from 0 to 2 on [A,B,C]: removing A gives
            // [B,C], and inserting at 2 gives [B,C,A].
            if (from != to) {
                Moment moment = moments.remove(from);
                moments.add(to, moment);

                notifyDataSetChanged();

                markModified();
                logEditEvent();
            }
        }

        @Override
        public final void remove(int index) {
            // The model entry is removed at once. onDragEnd is posted so its rescan for another
            // empty moment runs only after this removal has finished.
            DragSortListView listView = getListView();

            moments.remove(index);
            listView.post(new Runnable() {

                @Override
                public final void run() {
                    onDragEnd();
                }
            });


            notifyDataSetChanged();
        }

        @Override
        public final void onTextChanged(View editText, CharSequence text) {
            // The tag set in getView links the view back to its moment; an untagged view is
            // ignored.
            Moment moment = (Moment) editText.getTag();
            if (moment != null) {
                moment.setCaption(text.toString());
                markModified();
            }
        }

        @Override
        public void onDragStart(DragSource view, Object source, int index) {
            // Clearing focus ends any caption edit before the drag. The dragging flag stops
            // element views from being forced visible in the middle of the drag.
            View focusedChild = getListView().findFocus();
            if (focusedChild != null) {
                focusedChild.clearFocus();
            }
            dragging = true;
        }

        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void onDragEnd() {
            DragSortListView listView = getListView();
            // Only the first empty moment is removed per call, because the removal shifts the
            // later indices. The break avoids walking a list that has just changed.
            for (int i = 0; i < moments.size(); i++) {
                if (moments.get(i).getMediaElements().size() == 0) {
                    listView.removeItem(i);
                    break;
                }
            }

            // needsRefresh is set by a grid whose item count crossed the 3-item height threshold.
            // A full refresh rebinds every row so bindElementsGrid can recompute the row heights.
            if (needsRefresh) {
                needsRefresh = false;
                listView.post(new Runnable() {

                    @Override
                    public final void run() {
                        notifyDataSetChanged();
                    }
                });
            }

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Logs an analytics event only when a caption editor gains focus.
            if (hasFocus) {
                recordEvent("\u81ea\u7531\u7f16\u8f91-\u6587\u5b57\u7f16\u8f91");
            }
        }


    }

    /**
     * Grid adapter for one moment. sourceElements is the moment's own item list, and elements is a
     * working copy the grid shows. Moves are applied to both lists, while items dragged in from or
     * out to another grid change only the copy until the drag commits without animation. One extra
     * trailing cell acts as the add tile.
     */
    private final class MomentElementsAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DraggableGridView.DragAdapter {
        private int momentIndex;
        private List<MediaItem> sourceElements;

        private List<MediaItem> elements;

        private long lastClickTime;

        public MomentElementsAdapter(List<MediaItem> elements, int momentIndex) {
            this.momentIndex = momentIndex;
            sourceElements = elements;

            this.elements = new ArrayList<MediaItem>();
            // The copy lets an animated cross-grid drag change what the grid shows without
            // touching the model yet.
            for (MediaItem element : sourceElements) {
                this.elements.add(element);
            }
        }

        @Override
        public final boolean equals(Object obj) {
            boolean result = false;
            // Two adapters count as equal when they serve the same moment index. Any other object
            // is compared by identity.
            if ((obj != null) && (obj instanceof MomentElementsAdapter)) {
                MomentElementsAdapter target = (MomentElementsAdapter) obj;
                result = (target.momentIndex == momentIndex);
            } else {
                result = super.equals(obj);
            }
            return result;
        }


        @Override
        public final int getCount() {
            // One more than the item count, for the add tile; e.g. 4 items give 5 cells, and
            // position 4 is the add tile.
            return elements != null ? (elements.size() + 1) : -1;
        }

        @Override
        public final Object getItem(int position) {
            return elements != null ? elements.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            DraggableView view = (DraggableView) convertView;
            if (view == null) {
                view = (DraggableView) LayoutInflater.from(MomentEditActivity.this).inflate(R.layout.otto_timeline_moment_element, null);
            }

            // Only media cells get the drag controller; the add tile at position elements.size()
            // never does.
            if (position != elements.size()) {
                view.setDragController(getListView().getDragController());
            }

            RotateImageView imageView = (RotateImageView) view.findViewById(R.id.otto_timeline_moment_element_thumb);
            TextView tv_video_duration = (TextView) view.findViewById(R.id.otto_timeline_moment_element_video_duration_txt);
            // The duration label is reset on every bind because views are recycled, and is shown
            // again below only for videos.
            tv_video_duration.setVisibility(View.GONE);
            if (position == elements.size()) {
                // Copied to a final local so the anonymous listener can capture it.
                final int fi_momentIndex = momentIndex;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        openPhotoPicker(fi_momentIndex);
                    }
                });
                imageView.setImageDrawable(null);
            } else {
                MediaItem element = elements.get(position);
                thumbnailLoader.loadImage(element, imageView);
                if (elements.get(position).isVideo()) {
                    tv_video_duration.setVisibility(View.VISIBLE);
                    int duration = elements.get(position).getVideoDuration();
                    tv_video_duration.setText(TimeUtil.formatDuration(duration));
                }
                // Media cells are made non-clickable so their taps reach the grid's onItemClick
                // instead.
                view.setOnClickListener(null);
                view.setClickable(false);
            }

            // The draggable flag also picks the frames: the add tile shows the normal frame, while
            // media cells show the selected frame and the delete icon.
            view.setDraggable(position != elements.size());
            view.findViewById(R.id.otto_timeline_moment_element_frame_normal).setVisibility(view.isDraggable() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.otto_timeline_moment_element_frame_selected_delete).setVisibility(view.isDraggable() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.otto_timeline_moment_element_frame_selected).setVisibility(view.isDraggable() ? View.VISIBLE : View.GONE);

            // A cell just added by an animated addItemFrom is hidden once, and animatingIndex is
            // reset so the next bind shows it. Otherwise a hidden view is made visible again, but
            // not while a drag is running.
            if (animatingIndex == position) {
                view.setVisibility(View.INVISIBLE);
                animatingIndex = -1;
            } else if (!dragging) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            View deleteIcon = view.findViewById(R.id.otto_timeline_moment_element_frame_selected_delete);
            // The position tag tells onClick which item the delete icon removes.
            deleteIcon.setTag(position);
            deleteIcon.setOnClickListener(this);
            return view;
        }

        protected final void openPhotoPicker(int index) {
            if (isDoubleTap()) {
                return;
            }

            boolean isExceedMaxCount = false;
            // The cap counts items across all moments, not just this one, so at 25 in total no
            // moment can add more.
            if (countElements() >= MAX_IMAGE_NUMBER) {
                Dialogs.showTitledTwoButtonDialog(MomentEditActivity.this, "温馨提示", "当前至少已存在" + MAX_IMAGE_NUMBER + "个图片，不允许再添加!", "", null, "", null);
                isExceedMaxCount = true;
            }
            if (!isExceedMaxCount) {
                // Stored so addPhotos knows which moment receives the picked items when the result
                // comes back.
                pendingMomentIndex = index;
                Intent intent = new Intent();
                intent.setClass(MomentEditActivity.this, SelectPhotoActivity.class);
                intent.putExtra("momentEdit", true);
                intent.putExtra("count", elements.size());
                startActivityForResult(intent, REQUEST_SELECT_PHOTO);
            }
        }

        @Override
        public final boolean isMoveAllowed(int index) {
            // Also clears the activity's dragging flag. Only media cells can move; e.g. with 3
            // items, index 3 is the add tile and is refused.
            dragging = false;

            return index < elements.size();
        }

        @Override
        public final void moveItem(int from, int to) {
            // Applying the move to both lists keeps the moment's model order the same as the grid.
            if (from != to) {
                MediaItem element = elements.remove(from);
                elements.add(to, element);

                MediaItem sElement = sourceElements.remove(from);
                sourceElements.add(to, sElement);

                markModified();
                logEditEvent();
            }
        }

        @Override
        public final int addItemFrom(DraggableGridView.DragAdapter source, int index, boolean animated) {
            MediaItem element = (MediaItem) source.getItem(index);
            int targetIndex = elements.size();
            // Appends at the end only while fewer than MAX_ELEMENT_NUMBER (6) items are held. The
            // new index is returned, or -1 when full, e.g. with 6 items already.
            if (targetIndex < MomentEditActivity.MAX_ELEMENT_NUMBER) {
                elements.add(element);
                if (animated) {
                    animatingIndex = targetIndex;
                } else {
                    animatingIndex = -1;

                    // A commit without animation copies the working list into the model. A size of
                    // 3 or more means getCount exceeds 3, so the row needs the taller grid height.
                    sourceElements.clear();
                    sourceElements.addAll(elements);

                    if (elements.size() >= 3) {
                        MomentEditActivity.this.needsRefresh = true;
                    }

                    markModified();
                }
            } else {
                targetIndex = -1;
            }

            return targetIndex;
        }

        @Override
        public final void removeItem(int index, boolean animated) {
            // Indexes past the last item, such as the add tile, are ignored.
            if (index < elements.size()) {
                elements.remove(index);
                if (!animated) {
                    sourceElements.clear();
                    sourceElements.addAll(elements);

                    // Falling below 3 items brings getCount to 3 or less, so the row needs the
                    // shorter grid height.
                    if (elements.size() < 3) {
                        MomentEditActivity.this.needsRefresh = true;
                    }

                    markModified();
                }
            }

        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            if (!isDoubleTap()) {
                // The add tile has its own click listener and is skipped here.
                if (index < elements.size()) {
                    Intent intent = new Intent();
                    // Videos open the trim screen and photos open the crop screen. The indices are
                    // stored so onActivityResult can update this exact item.
                    intent.setClass(MomentEditActivity.this, elements.get(index).isVideo() ? TrimVideoActivity.class : ImageCropActivity.class);
                    String imagePath = elements.get(index).resolvePath(true);
                    int imageRotate = elements.get(index).getRotate();
                    intent.putExtra("media_element", elements.get(index).toBundle());
                    Log.d("MomentEditActivity", "Moment element image path:" + imagePath);
                    startActivityForResult(intent, REQUEST_EDIT_ELEMENT);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                    selectedMomentIndex = momentIndex;
                    selectedElementIndex = index;
                }
            }
        }

        // Returns true for a second click within 1.5 s of the previous one
        private boolean isDoubleTap() {
            long currentTime = System.currentTimeMillis();
            boolean isDoubleTap = false;
            if (MomentEditActivity.DOUBLE_TAP_TIME_DELTA < currentTime - lastClickTime && currentTime - lastClickTime < MomentEditActivity.DOUBLE_TAP_TIME) {
                // Resetting to 0 makes a third quick click count as a first click; e.g. clicks at
                // 0, 1000 and 1200 ms give a double tap only on the second.
                lastClickTime = 0;
                isDoubleTap = true;
            } else {
                lastClickTime = currentTime;
            }
            return isDoubleTap;
        }



        /**
         * Owner object held for the drag framework; this adapter never reads it itself.
         */
        private Object tag;

        @Override
        public final Object getOwner() {
            return tag;
        }

        @Override
        public final void setOwner(Object tag) {
            this.tag = tag;
        }

        /**
         * Set through attachTo, and used by clearDrag, endDragSession and the delete icon.
         */
        DraggableGridView gridView;

        @Override
        public void clearDrag() {
            // The list has a header view, so the row position is offset by the header count; e.g.
            // moment 2 with one header sits at list position 3. Only an on-screen row's grid is
            // touched.
            int momentPosition = momentIndex + getListView().getHeaderViewsCount();
            if (momentPosition >= getListView().getFirstVisiblePosition() && momentPosition <= getListView().getLastVisiblePosition()) {
                if (gridView != null) {
                    Log.d("MomentEditActivity", "cancelDrag,MomentElementsAdapter id:" + hashCode() + ",gridview:" + gridView.hashCode() + ",moment position:" + momentIndex + ",check position:" + momentPosition);
                    gridView.cancelDrag();
                }
            }
        }

        @Override
        public final void attachTo(DraggableGridView draggableGridView) {
            if (draggableGridView != null) {
                Log.d("MomentEditActivity", "MomentElementsAdapter id:" + hashCode() + ",gridview:" + draggableGridView.hashCode());
            } else {
                Log.d("MomentEditActivity", "MomentElementsAdapter id:" + hashCode() + ",gridview:null");
            }

            this.gridView = draggableGridView;
        }

        @Override
        public void endDragSession() {
            int momentPosition = momentIndex + getListView().getHeaderViewsCount();
            // Same on-screen check as clearDrag; ends the drag on this grid by passing false to
            // finishDrag.
            if (momentPosition >= getListView().getFirstVisiblePosition() && momentPosition <= getListView().getLastVisiblePosition()) {
                if (gridView != null) {
                    Log.d("MomentEditActivity", "acceptDrag,MomentElementsAdapter id:" + hashCode() + ",gridview:" + gridView.hashCode() + ",moment position:" + momentIndex + ",check position:" + momentPosition);
                    gridView.finishDrag(false);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (gridView != null) {
                if (view.getId() == R.id.otto_timeline_moment_element_frame_selected_delete) {
                    // The index comes from the tag set in getView, and the grid animates the
                    // removal.
                    int index = (Integer) view.getTag();
                    gridView.removeItemAnimated(index);
                }
            }
        }

        /**
         * Position of a cell to hide for one bind, or -1 when none.
         */
        private int animatingIndex = -1;


        @Override
        public void notifyDataSetChanged() {
            // A pending height change refreshes the whole moment list instead, which rebinds every
            // grid at its new height, and the flag is consumed here.
            if (needsRefresh) {
                needsRefresh = false;
                momentAdapter.notifyDataSetChanged();
            } else {
                super.notifyDataSetChanged();
            }
        }


    }

    public MomentEditActivity() {
    }

    private final String TAG = "MomentEditActivity";

    /**
     * Double-tap window in milliseconds. The gap must be above DOUBLE_TAP_TIME_DELTA and below
     * this value.
     */
    private final static int DOUBLE_TAP_TIME = 1500;
    private final static int DOUBLE_TAP_TIME_DELTA = 0;
    /**
     * Cap on items summed over all moments, checked in openPhotoPicker.
     */
    private final static int MAX_IMAGE_NUMBER = 25;

    private TextView titleView;
    private ExtButton backButton;
    private ExtButton confirmButton;

    /**
     * The request codes tell the two result paths apart in onActivityResult.
     */
    private final int REQUEST_SELECT_PHOTO = 1;
    private final int REQUEST_EDIT_ELEMENT = 2;

    ImageLoader thumbnailLoader;

    ExtButton addButton;

    /**
     * Cap on items per moment, checked in addItemFrom.
     */
    protected final static int MAX_ELEMENT_NUMBER = 6;

    DraggableLayoutAnimation layoutAnimation;

    MomentListAdapter momentAdapter;

    DragSortListView listView;

    /**
     * Set when a grid crosses the 3-item height threshold, and cleared by whichever refresh
     * consumes it.
     */
    boolean needsRefresh = false;

    /**
     * Set in onDragStart and cleared in isMoveAllowed.
     */
    boolean dragging;


    ArrayList<Moment> moments;

    /**
     * Both stay -1 until an item is opened for editing.
     */
    int selectedMomentIndex = -1;
    int selectedElementIndex = -1;
    int pendingMomentIndex;

    private boolean modified;
    /**
     * Only a modified session returns its moments from saveAndExit.
     */
    protected final void markModified() {
        modified = true;
    }

    private long lastLogTime;
    protected final void logEditEvent() {
        long currentTime = SystemClock.uptimeMillis();
        // Logs at most once per 5000 ms of uptime; e.g. after a log at 10000, a call at 14000 is
        // skipped and one at 15500 logs.
        if ((currentTime - lastLogTime) > 5000) {
            MobclickAgent.onEvent(this, "自由编辑-复杂拖动");
            lastLogTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otto_timeline_moment_edit_activity);
        momentAdapter = new MomentListAdapter(this);

        boolean continueWork = true;
        Bundle photoBundle = getIntent().getBundleExtra("photo");
        // A photo bundle without its list closes the screen, and the rest of the setup is skipped.
        if (photoBundle != null) {
            moments = photoBundle.getParcelableArrayList("photoList");
            if (moments == null) {
                finish();
                continueWork = false;
            } else {
                for (Moment moment : moments) {
                    // Each moment is switched to its originals before editing begins.
                    moment.useOriginals();
                }

                momentAdapter.notifyDataSetChanged();
            }
        } else {
            momentAdapter.notifyDataSetChanged();
        }

        if (continueWork) {

            ImageCache.CacheParams ops = new ImageCache.CacheParams(this, "gallery_thumbnails");
            // The thumbnail memory cache gets 10% of the available memory, and thumbnails load at
            // 160 by 120.
            ops.setMemCacheSizePercent(0.1f);

            thumbnailLoader = new ImageLoader(this, 160, 120);
            thumbnailLoader.init();

            thumbnailLoader.addImageCache(this, ops);

            titleView = (TextView) findViewById(R.id.top_bar_title);
            titleView.setText(R.string.activity_label_moment_edit);
            backButton = (ExtButton) findViewById(R.id.top_bar_back);
            backButton.setBackgroundResource(R.drawable.public_title_bar_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(addButton.getWindowToken(), 0);
                    finish();
                }

            });

            confirmButton = (ExtButton) findViewById(R.id.top_bar_right_action);
            confirmButton.setBackgroundResource(R.drawable.public_title_bar_btn_ok);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    saveAndExit();

                }

            });


            listView = (DragSortListView) findViewById(R.id.otto_timeline_moment_edit_list);
            listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

                @Override
                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                    // State 2 is SCROLL_STATE_FLING, so thumbnail loading pauses during a fling
                    // and resumes otherwise.
                    if (scrollState == 2) {
                        thumbnailLoader.setPauseWork(true);
                    } else {
                        thumbnailLoader.setPauseWork(false);
                    }
                }

                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // The header is added before setAdapter, as older platform versions require. It shifts
            // every row position by one, which clearDrag and endDragSession take into account.
            listView.addHeaderView(getLayoutInflater().inflate(R.layout.otto_timeline_moment_edit_bottom_padding, null));
            listView.setAdapter(momentAdapter);

            addButton = (ExtButton) findViewById(R.id.otto_timeline_moment_edit_add_btn);
            if (addButton != null) {

                addButton.clearCompoundDrawables();

                addButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        Moment moment = new Moment();
                        if (moments == null) {
                            moments = new ArrayList<Moment>();
                        }
                        // New moments go to the top, and the layout animation slides the rows in.
                        moments.add(0, moment);

                        momentAdapter.notifyDataSetChanged();
                        listView.setLayoutAnimation(layoutAnimation);
                        recordEvent("自由编辑-添加秀点");
                    }
                });
            }

            AnimationSet animationSet = new AnimationSet(true);
            // Slides each row in from one full height above its place to its resting spot over 500
            // ms.
            Animation animationLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            animationLeft.setDuration(500L);
            animationSet.addAnimation(animationLeft);
            layoutAnimation = new DraggableLayoutAnimation(animationSet);
            layoutAnimation.setOrder(1);
        }
    }


    @Override
    protected void onPause() {
        // Background tasks are stopped and the cache is flushed before the activity pauses.
        thumbnailLoader.setExitTasksEarly(true);
        thumbnailLoader.flushCache();
        super.onPause();
    }

    @Override
    protected void onResume() {
        thumbnailLoader.setExitTasksEarly(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (thumbnailLoader != null) {
            thumbnailLoader.closeCache();
            thumbnailLoader = null;
        }

        super.onDestroy();
    }

    protected final int countElements() {
        int result = 0;
        // Returns 0 when there are no moments yet.
        if (moments != null) {
            for (Moment moment : moments) {
                result += moment.getMediaElements().size();
            }
        }
        return result;
    }

    protected final void saveAndExit() {
        if (moments != null) {
            for (int i = 0; i < moments.size(); i++) {
                if (moments.get(i).getMediaElements().size() == 0) {
                    // Stepping i back keeps the scan on the item that moved into the freed slot;
                    // e.g. [A,empty,empty,B] loses both empties and ends as [A,B].
                    moments.remove(i);
                    i--;
                }
            }

            if (modified) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("momentParcel", moments);
                intent.putExtra("moments", bundle);
                // -1 is RESULT_OK. Without changes no result is set.
                setResult(-1, intent);
            }
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addButton.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK (-1) results are handled; a cancelled pick or edit changes nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUEST_SELECT_PHOTO:
                    // The five lists share one index and are passed together to addPhotos for the
                    // moment at pendingMomentIndex.
                    if (data.getBundleExtra("photePaths") != null) {
                        ArrayList<String> paths = data.getBundleExtra("photePaths").getStringArrayList("paths");
                        ArrayList<Integer> rotates = data.getBundleExtra("photePaths").getIntegerArrayList("rotates");
                        ArrayList<Integer> isVideos = data.getBundleExtra("photePaths").getIntegerArrayList("isVideos");
                        ArrayList<String> WHs = data.getBundleExtra("photePaths").getStringArrayList("WHs");
                        ArrayList<Integer> durations = data.getBundleExtra("photePaths").getIntegerArrayList("durations");

                        Log.d(TAG, "data:");
                        Log.d(TAG, "paths:" + paths);
                        Log.d(TAG, "rotates:" + rotates);
                        Log.d(TAG, "isVideos:" + isVideos);
                        Log.d(TAG, "WHs:" + WHs);

                        if (momentAdapter != null) {
                            momentAdapter.addPhotos(paths, rotates, isVideos, WHs, durations);
                        }
                        modified = true;
                    }
                    break;
                case REQUEST_EDIT_ELEMENT:
                    Bundle element_bundle = data.getBundleExtra("media_element");
                    String crop_image_path = element_bundle != null ? new MediaItem(element_bundle).getCroppedPath() : null;
                    // The stored indices must be set and the returned cropped path non-empty. A
                    // path that cannot be applied still has its file deleted so it is not left
                    // behind.
                    if (selectedMomentIndex >= 0 && selectedElementIndex >= 0 && !TextUtils.isEmpty(crop_image_path)) {
                        MediaItem element = (MediaItem) moments.get(selectedMomentIndex).getMediaElements().get(selectedElementIndex);


                        if (element.isVideo()) {
                            // For videos the trim bounds are taken from the intent and default to
                            // 0 when absent.
                            int trimStart = data.getIntExtra("trimed_video_start", 0);
                            int trimEnd = data.getIntExtra("trimed_video_end", 0);
                            element.setSelectedMin(trimStart);
                            element.setSelectedMax(trimEnd);
                        }
                        element.setCroppedPath(crop_image_path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {

                                momentAdapter.notifyDataSetChanged();
                            }

                        });

                        modified = true;
                    }else if(!TextUtils.isEmpty(crop_image_path)){
                        AppHelper.deleteFile(crop_image_path);
                    }

                    break;
            }
        }
    }

    protected final DragSortListView getListView() {
        // Looks the list up by id on every call instead of reading the listView field.
        return (DragSortListView) findViewById(R.id.otto_timeline_moment_edit_list);
    }

    protected final void bindElementsGrid(DraggableGridView elementsGrid, Moment moment, int momentIndex) {
        MomentElementsAdapter adapter = new MomentElementsAdapter((List) moment.getMediaElements(), momentIndex);
        elementsGrid.setAdapter(adapter);
        elementsGrid.setOnItemClickListener(adapter);

        ViewGroup.LayoutParams layoutParams = null;
        layoutParams = elementsGrid.getLayoutParams();

        int gridHeight = 0;
        // getCount includes the add tile, so 3 or more items (count above 3) use the 3-row height;
        // e.g. 2 items give count 3 and the 2-row height.
        if (adapter.getCount() > 3) {
            gridHeight = getResources().getDimensionPixelSize(R.dimen.otto_timeline_moment_edit_elements_grid_height_3_rows);
        } else {
            gridHeight = getResources().getDimensionPixelSize(R.dimen.otto_timeline_moment_edit_elements_grid_height_2_rows);
        }

        // A grid without layout params gets new ones at full width and the chosen height.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight);
        } else {
            layoutParams.height = gridHeight;
        }
        elementsGrid.setLayoutParams(layoutParams);
    }

    @Override
    public final String getPageName() {
        return "自由编辑页";
    }



}
