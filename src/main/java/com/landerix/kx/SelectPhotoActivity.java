/*
 * Lets the user browse device albums and pick photos and videos, then passes the chosen media on.
 * onCreate sets up a two-page ViewFlipper: page 0 is an album list that loadBuckets fills from a
 * background thread, and page 1 is a grid that loadPhotos fills for one album after showBucket
 * switches to it. Grid taps go through toggleSelection, which keeps selectedItems within maxCount
 * and refreshes the picture/video counter. The next button calls submitSelection, which either
 * returns the sorted selection as a result or starts PreviewVideoActivity. Background loads only
 * post adapter changes to the UI thread, and loadingPhotos, stopLoading and the activity's monitor
 * let a new album load stop the previous one and wait for it.
 */
package com.landerix.kx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rd.image.ImageOptions;
import com.rd.dialog.Dialogs;
import com.rd.dialog.StoragePaths;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.TimeUtil;
import com.rd.gallery.ImageManager;
import com.rd.gallery.Media;
import com.rd.gallery.MediaSource;
import com.rd.gallery.ThumbnailProvider;
import com.rd.gallery.VideoObject;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.landerix.kx.ui.RotateImageView;
import com.landerix.kx.device.DeviceCheck;
import com.landerix.kx.device.UserSession;
import com.landerix.kx.gallery.GalleryImageFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelectPhotoActivity extends BaseActivity {
    /**
     * One album row: the id and display name from the media query, the album's first media item as
     * cover, its item count, and a weight set to 1 when the id came from the buckets-with-media
     * map.
     */
    private final class Bucket {
        public String bucketId;
        public String bucketName;
        public Media coverMedia;
        public int mediaCount;
        public int weight = 0;

        public Bucket(String bucketId) {
            this.bucketId = bucketId;
        }

        @Override
        public final String toString() {
            return "bucketId:" + this.bucketId + ",bucketName:" + this.bucketName + ",weight:" + this.weight;
        }
    }

    /**
     * Backs the album ListView; rows are appended only by loadBuckets' UI-thread posts, so list
     * order follows the order in which those posts run.
     */
    private final class BucketAdapter extends BaseAdapter {
        private ArrayList<Bucket> buckets;
        private LayoutInflater inflater;

        public BucketAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.buckets = new ArrayList();
        }

        public final void addBucket(Bucket bucket) {
            this.buckets.add(bucket);
        }

        @Override
        public final int getCount() {
            return this.buckets.size();
        }

        @Override
        public final Object getItem(int position) {
            return getBucketAt(position);
        }

        public final Bucket getBucketAt(int position) {
            return (Bucket) this.buckets.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Bucket cover = getBucketAt(position);
            // Reuses a recycled row when the ListView passes one, otherwise inflates a new album
            // row.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.album_list_item, null);
            }
            ((TextView) convertView.findViewById(R.id.tvAlbumListName)).setText(cover.bucketName);
            ((TextView) convertView.findViewById(R.id.tvAlbumItemCount)).setText("(" + cover.mediaCount + ")");
            ImageView image = (ImageView) convertView.findViewById(R.id.ivAlbumListTempPhoto);
            // coverMedia is non-null here because loadBuckets only adds buckets whose mediaCount
            // is above zero; invalid media falls back to a failure icon, the video one when the
            // media is a ThumbnailProvider.
            if (cover.coverMedia.isValid()) {
                SelectPhotoActivity.this.thumbnailLoader.loadImage(cover.coverMedia, image);
            } else if (cover.coverMedia instanceof ThumbnailProvider) {
                image.setImageResource(R.drawable.gallery_video_failed);
            } else {
                image.setImageResource(R.drawable.gallery_image_failed);
            }
            return convertView;
        }
    }

    /**
     * Backs the photo grid with PhotoItem wrappers, so each cell carries its own selected flag
     * next to its Media.
     */
    private final class GridAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PhotoItem> items;

        public GridAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList();
        }

        public final void addItem(PhotoItem photoItem) {
            this.items.add(photoItem);
        }

        /**
         * Shows or hides the check mark (0 is View.VISIBLE, 8 is View.GONE) to match
         * item.selected, touching visibility only when it differs; a null cell is ignored.
         */
        protected void updateSelectedState(View cell, PhotoItem item) {
            ImageView selectedFlag;
            if (cell != null) {
                selectedFlag = (ImageView) cell.findViewById(R.id.ivPhotoListSelected);
                int visibility = item.selected ? 0 : 8;
                if (visibility != selectedFlag.getVisibility()) {
                    selectedFlag.setVisibility(visibility);
                }
            }
        }

        /**
         * Discards the current items and starts a new empty list, so getCount and getItemAt work
         * right after; callers call notifyDataSetChanged themselves, as loadPhotos does.
         */
        public final void clearItems() {
            if (this.items != null) {
                this.items.clear();
                this.items = null;
            }
            this.items = new ArrayList();
        }

        @Override
        public final int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        public final PhotoItem getItemAt(int position) {
            return this.items != null ? (PhotoItem) this.items.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            // Every cell reports id 0; the grid click listener works from the position, not this
            // id.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New cells are inflated as PreviewFrameLayout with aspect ratio 1.1, so all grid
                // cells share one shape.
                convertView = (PreviewFrameLayout) LayoutInflater.from(this.context).inflate(R.layout.select_photo_list_item, null);
                ((PreviewFrameLayout) convertView).setAspectRatio(1.1d);
            }
            RotateImageView ivPhotoThumbnail = (RotateImageView) convertView.findViewById(R.id.ivPhotoListThumbnail);
            PhotoItem item = (PhotoItem) this.items.get(position);
            if (item.media.isValid()) {
                SelectPhotoActivity.this.thumbnailLoader.loadImage(item.media, ivPhotoThumbnail);
            } else if (item.media instanceof ThumbnailProvider) {
                ivPhotoThumbnail.setImageResource(R.drawable.gallery_video_failed);
            } else {
                ivPhotoThumbnail.setImageResource(R.drawable.gallery_image_failed);
            }
            TextView tvIcon = (TextView) convertView.findViewById(R.id.ivVideoDur);
            // Only VideoObject media show the duration label; otherwise it is hidden and cleared,
            // so a recycled cell does not keep an earlier video's time.
            if (item.media instanceof VideoObject) {
                tvIcon.setVisibility(0);
                tvIcon.setText(TimeUtil.formatDuration((int) ((VideoObject) item.media).getDuration()) + "");
            } else {
                tvIcon.setVisibility(8);
                tvIcon.setText(null);
            }
            // Reapplies the check mark, because a recycled cell may still show the state of the
            // item it held before.
            updateSelectedState(convertView, item);
            return convertView;
        }
    }

    /**
     * Grid entry pairing a Media with its selected flag; loadPhotos sets the flag from
     * selectedItems when it creates the item, and toggleSelection flips it.
     */
    private final class PhotoItem {
        public Media media;
        public boolean selected;

        public PhotoItem(Media media) {
            this.media = media;
        }
    }

    /**
     * Orders media by date taken, oldest first; equal dates compare as 0, and since
     * Collections.sort is stable, those items keep their current relative order.
     */
    static Comparator<Media> dateComparator = new Comparator<Media>() {
        @Override
        public final int compare(Media lhs, Media rhs) {
            return lhs.getDateTaken() < rhs.getDateTaken() ? -1 : (lhs.getDateTaken() > rhs.getDateTaken() ? 1 : 0);
        }
    };
    BucketAdapter bucketAdapter;
    ListView bucketList;
    private ExtButton backButton;
    /**
     * True while loadPhotos runs its query loop; showBucket and onBackPressed read it to decide
     * whether to request a stop.
     */
    private boolean loadingPhotos;
    /**
     * When true, the selection goes back to the caller through setResult instead of opening the
     * preview.
     */
    boolean momentEdit;
    private ExtButton nextButton;
    GridAdapter photoAdapter;
    private GridView photoGrid;
    ViewFlipper photoFlipper;
    /**
     * Asks a running loadPhotos loop to break after its current item; loadPhotos resets it to
     * false when it starts.
     */
    private boolean stopLoading;
    /**
     * Shared by both adapters to load thumbnails; it is created in onCreate and closed in
     * onDestroy.
     */
    protected GalleryImageFetcher thumbnailLoader;
    private TextView titleView;
    /**
     * Upper bound on selectedItems; a negative value means no limit in both toggleSelection and
     * submitSelection. In moment edit it is 6 minus the count extra, so count 2 gives 4.
     */
    int maxCount;
    /**
     * Topic text from the incoming intent; it is passed on unchanged to PreviewVideoActivity when
     * not empty.
     */
    String topic;
    /**
     * Media chosen so far across all albums; it survives album switches, so loadPhotos marks grid
     * items already in it as selected.
     */
    ArrayList<Media> selectedItems = new ArrayList<>();

    /**
     * Sorts the selection by date taken and either returns it to the caller
     * (moment editing) or opens the preview with it.
     */
    static void submitSelection(SelectPhotoActivity whichActivity) {
        // Submits only when at least one item is chosen and the count is within maxCount, or
        // maxCount is negative; with maxCount 4, three items submit and five fall through to the
        // too-many dialog.
        if (whichActivity.selectedItems.size() > 0 && (whichActivity.selectedItems.size() <= whichActivity.maxCount || whichActivity.maxCount < 0)) {
            Intent intent;
            Bundle data;
            // Sorting happens in place, so selectedItems itself stays in date order afterwards.
            Collections.sort(whichActivity.selectedItems, dateComparator);
            if (whichActivity.momentEdit) {
                // The five lists are parallel: index i in each describes the i-th media item in
                // sorted order.
                ArrayList<String> paths = new ArrayList();
                ArrayList<Integer> rotates = new ArrayList();
                ArrayList<Integer> mediaType = new ArrayList();
                ArrayList<String> resoluation = new ArrayList();
                ArrayList<Integer> duration = new ArrayList();
                for (Media media : whichActivity.selectedItems) {
                    paths.add(media.getPath());
                    rotates.add(Integer.valueOf(media.getRotation()));
                    // Media implementing ThumbnailProvider count as videos and are marked 1; all
                    // others get 0 and a duration of 0.
                    mediaType.add(Integer.valueOf(media instanceof ThumbnailProvider ? 1 : 0));
                    // Size is sent as width-dash-height text, so 1920 by 1080 becomes "1920-1080".
                    resoluation.add(media.getWidth() + "-" + media.getHeight());
                    ThumbnailProvider provider = null;
                    if (media instanceof ThumbnailProvider) {
                        provider = (ThumbnailProvider) media;
                    }
                    duration.add(Integer.valueOf(media instanceof ThumbnailProvider ? (int) provider.getDuration() : 0));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("paths", paths);
                bundle.putIntegerArrayList("rotates", rotates);
                bundle.putIntegerArrayList("isVideos", mediaType);
                bundle.putStringArrayList("WHs", resoluation);
                bundle.putIntegerArrayList("durations", duration);
                intent = new Intent();
                intent.putExtra("photePaths", bundle);
                // -1 is Activity.RESULT_OK; the caller receives the bundle under the photePaths
                // extra.
                whichActivity.setResult(-1, intent);
                whichActivity.finish();
            } else {
                ArrayList<String> paths2 = new ArrayList();
                // Unlike the moment-edit result, this bundle also carries each date taken, as
                // text.
                ArrayList<String> dates = new ArrayList();
                ArrayList<Integer> rotates2 = new ArrayList();
                ArrayList<Integer> mediaType2 = new ArrayList();
                ArrayList<String> resoluation2 = new ArrayList();
                ArrayList<Integer> duration2 = new ArrayList();
                for (Media media2 : whichActivity.selectedItems) {
                    paths2.add(media2.getPath());
                    dates.add(media2.getDateTaken() + "");
                    rotates2.add(Integer.valueOf(media2.getRotation()));
                    mediaType2.add(Integer.valueOf(media2 instanceof ThumbnailProvider ? 1 : 0));
                    resoluation2.add(media2.getWidth() + "-" + media2.getHeight());
                    duration2.add(Integer.valueOf(media2 instanceof ThumbnailProvider ? (int) ((ThumbnailProvider) media2).getDuration() : 0));
                }
                intent = new Intent();
                intent.setClass(whichActivity, PreviewVideoActivity.class);
                data = new Bundle();
                data.putStringArrayList("paths", paths2);
                data.putStringArrayList("dataTakens", dates);
                data.putIntegerArrayList("rotates", rotates2);
                data.putIntegerArrayList("isVideos", mediaType2);
                data.putStringArrayList("WHs", resoluation2);
                data.putIntegerArrayList("durations", duration2);
                intent.putExtra("photes", data);
                intent.putExtra("auto", false);
                // need_goto_main is true unless this activity was started with the select-media
                // action.
                intent.putExtra("need_goto_main", !"com.rd.kx.action.SELECT_MEDIA".equals(whichActivity.getIntent().getAction()));
                if (!TextUtils.isEmpty(whichActivity.topic)) {
                    intent.putExtra("参与话题..", whichActivity.topic);
                }
                // The activity finishes after starting the preview, so leaving the preview does
                // not return to this screen.
                whichActivity.startActivity(intent);
                whichActivity.finish();
            }
        } else if (whichActivity.selectedItems.size() == 0) {
            Dialogs.showTitledTwoButtonDialog(whichActivity, "温馨提示", "您未选中任何图片或视频！", "", null, "", null);
        } else if (whichActivity.selectedItems.size() > whichActivity.maxCount) {
            Dialogs.showTitledTwoButtonDialog(whichActivity, "温馨提示", "您选中了过多的图片或视频！", "", null, "", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For the select-media action, DeviceCheck.verify runs first; any exception from it shows
        // a toast and closes the activity before a layout is set or the fetcher is created.
        try {
            if ("com.rd.kx.action.SELECT_MEDIA".equals(getIntent().getAction())) {
                DeviceCheck.verify();
            }
        } catch (Exception e) {
            Dialogs.showToast(this, getString(R.string.app_name), getString(R.string.can_not_select_medias), 2000);
            finish();
            return;
        }
        this.topic = getIntent().getStringExtra("参与话题..");
        setContentView(R.layout.activity_select_photo);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.titleView.setText(R.string.activity_label_select_photo);
        this.backButton = (ExtButton) findViewById(R.id.btnNavigationPrevious);
        this.backButton.setBackgroundResource(R.drawable.public_title_bar_back);
        this.backButton.clearCompoundDrawables();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SelectPhotoActivity.this.onBackPressed();
            }
        });
        this.nextButton = (ExtButton) findViewById(R.id.btnNavigationNext);
        this.nextButton.clearCompoundDrawables();
        this.nextButton.setBackgroundResource(R.drawable.public_title_bar_btn_ok);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SelectPhotoActivity.submitSelection(SelectPhotoActivity.this);
            }
        });
        // The next button stays hidden on the album page; showBucket shows it and onBackPressed
        // hides it again.
        this.nextButton.setVisibility(View.INVISIBLE);
        // One listener is shared by the grid and the album list, so both pause thumbnail work the
        // same way.
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 2 is SCROLL_STATE_FLING: thumbnail loading pauses during a fling and
                // resumes when scrolling settles or the user touches the list.
                if (scrollState == 2) {
                    SelectPhotoActivity.this.thumbnailLoader.setPauseWork(true);
                } else {
                    SelectPhotoActivity.this.thumbnailLoader.setPauseWork(false);
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        this.photoGrid = (GridView) findViewById(R.id.gvLocalPhotoList);
        this.photoAdapter = new GridAdapter(this);
        this.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectPhotoActivity.this.toggleSelection(view, position);
            }
        });
        this.photoGrid.setOnScrollListener(scrollListener);
        this.photoGrid.setAdapter(this.photoAdapter);
        this.photoFlipper = (ViewFlipper) findViewById(R.id.vfContainer);
        this.bucketList = (ListView) findViewById(R.id.lvBuckets);
        this.bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectPhotoActivity.this.showBucket(position);
            }
        });
        this.bucketList.setOnScrollListener(scrollListener);
        this.bucketAdapter = new BucketAdapter(this);
        this.bucketList.setAdapter(this.bucketAdapter);
        ((TextView) findViewById(R.id.tvSelectedPhotoCount)).setText(String.format(Locale.getDefault(), "已选择：%d 图片 %d 视频", new Object[]{Integer.valueOf(0), Integer.valueOf(0)}));
        // The thumbnail cache is named gallery_thumbnails and uses a 0.1 memory ratio; the fetcher
        // is set up here before the background album load starts, because both adapters call
        // loadImage on it.
        ImageOptions.Builder options = new ImageOptions.Builder(this, "gallery_thumbnails");
        options.setMemoryCacheRatio(0.1f);
        this.thumbnailLoader = new GalleryImageFetcher(this, 160, (int) 120);
        this.thumbnailLoader.init();
        this.thumbnailLoader.addImageCache(this, options);
        Intent it = getIntent();
        this.momentEdit = it.getBooleanExtra("momentEdit", false);
        if (this.momentEdit) {
            this.maxCount = 6 - it.getIntExtra("count", 0);
            final TextView tVMaxSelectedCount = (TextView) findViewById(R.id.tvMaxSelectedCount);
            // The limit label is filled 300 ms later and reads maxCount at that moment.
            tVMaxSelectedCount.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (SelectPhotoActivity.this.maxCount != 0) {
                        tVMaxSelectedCount.setText("最多支持" + SelectPhotoActivity.this.maxCount + "张");
                    } else {
                        tVMaxSelectedCount.setText("最多支持" + SelectPhotoActivity.this.maxCount + "张");
                    }
                }
            }, 300L);
        } else {
            // Outside moment edit, the limit comes from the current user session.
            this.maxCount = UserSession.getInstance().getMaxSelectCount();
        }
        // Album discovery runs off the UI thread; loadBuckets posts each non-empty album to the
        // adapter as soon as it is counted.
        TaskExecutor.executeBackground(new Runnable() {
            @Override
            public final void run() {
                SelectPhotoActivity.this.loadBuckets();
            }
        });
    }

    @Override
    protected void onPause() {
        // Tells the fetcher to end its tasks early while paused and flushes its cache; onResume
        // clears the flag again.
        this.thumbnailLoader.setExitTasksEarly(true);
        this.thumbnailLoader.flushCache();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.thumbnailLoader.setExitTasksEarly(false);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Child 1 is the photo grid, so back returns to the album list there instead of leaving
        // the activity.
        if (this.photoFlipper.getDisplayedChild() == 1) {
            this.photoFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_in_from_left));
            this.photoFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_out_to_right));
            this.photoFlipper.setDisplayedChild(0);
            this.nextButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
            this.nextButton.setVisibility(8);
            this.titleView.setText(R.string.activity_label_select_photo);
            // Only flags the running load to stop; unlike showBucket, it does not wait for the
            // load to finish.
            if (this.loadingPhotos) {
                this.stopLoading = true;
            }
            this.bucketAdapter.notifyDataSetInvalidated();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate returned early after the device check,
        // before the fetcher existed.
        if (this.thumbnailLoader != null) {
            this.thumbnailLoader.close();
            this.thumbnailLoader = null;
        }
        this.topic = null;
        super.onDestroy();
    }

    /**
     * Runs on a background thread. It reads two id-to-name maps, lists albums with media first
     * (weight 1) and then the remaining ids from the full map, and finally queries each album
     * alone to get its count and its first item as cover.
     */
    protected final void loadBuckets() {
        ImageManager.ImageListParam param = ImageManager.createBucketParam(StoragePaths.getRootPath());
        MediaSource source = ImageManager.queryMedia(getContentResolver(), param);
        HashMap<String, String> allBuckets = source.getAllBuckets();
        HashMap<String, String> bucketsWithMedia = source.getBucketsWithMedia();
        source.close();
        ArrayList<Bucket> buckets = new ArrayList();
        for (Map.Entry<String, String> e : bucketsWithMedia.entrySet()) {
            Bucket bucket;
            String key = (String) e.getKey();
            if (key != null) {
                bucket = new Bucket(key);
                buckets.add(bucket);
                bucket.bucketName = (String) bucketsWithMedia.get(key);
                bucket.weight = 1;
            }
        }
        // Skips ids already added from bucketsWithMedia, so each album id appears only once.
        for (Map.Entry<String, String> e2 : allBuckets.entrySet()) {
            Bucket bucket;
            String key = (String) e2.getKey();
            if (key != null && !bucketsWithMedia.containsKey(key)) {
                bucket = new Bucket(key);
                buckets.add(bucket);
                bucket.bucketName = (String) allBuckets.get(key);
            }
        }
        // The same param object is reused for the per-album queries: the all-buckets query is
        // switched off and results are filtered by each bucketId in turn.
        param.queryAllBuckets = false;
        for (final Bucket bucket2 : buckets) {
            param.bucketId = bucket2.bucketId;
            param.bucketFilterEnabled = true;
            source = ImageManager.queryMedia(getContentResolver(), param);
            bucket2.mediaCount = source.getCount();
            if (bucket2.mediaCount > 0) {
                bucket2.coverMedia = source.getMediaAt(0);
            } else {
                bucket2.coverMedia = null;
            }
            source.close();
            // Empty albums are never posted, which keeps coverMedia non-null for
            // BucketAdapter.getView.
            if (bucket2.mediaCount > 0) {
                // The adapter backs a visible ListView, so additions and change notices are made
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        SelectPhotoActivity.this.bucketAdapter.addBucket(bucket2);
                        SelectPhotoActivity.this.bucketAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        allBuckets.clear();
        bucketsWithMedia.clear();
        buckets.clear();
    }

    /**
     * Runs on a background thread while holding the activity's monitor, so two loads never
     * overlap, and a waiter in showBucket resumes only after the notify at the end. Each Media is
     * posted to the grid on its own; posts run in order, so the clear posted first always comes
     * before the new items.
     */
    protected final void loadPhotos(String bucketId) {
        synchronized (this) {
            ImageManager.ImageListParam param = ImageManager.createMediaParam(StoragePaths.getRootPath());
            param.bucketId = bucketId;
            // Both flags are set before the query starts, so a stop request made while the query
            // runs is seen by the loop.
            this.loadingPhotos = true;
            this.stopLoading = false;
            this.photoGrid.post(new Runnable() {
                @Override
                public final void run() {
                    SelectPhotoActivity.this.photoAdapter.clearItems();
                    SelectPhotoActivity.this.photoAdapter.notifyDataSetChanged();
                }
            });
            MediaSource msource = ImageManager.queryMedia(getContentResolver(), param);
            int count = msource.getCount();
            for (int i = 0; i < count; i++) {
                final Media media = msource.getMediaAt(i);
                this.photoGrid.post(new Runnable() {
                    @Override
                    public final void run() {
                        PhotoItem photoItem = new PhotoItem(media);
                        // contains uses Media equality, so an item chosen earlier, in this album
                        // or another, shows as selected again.
                        photoItem.selected = SelectPhotoActivity.this.selectedItems.contains(media);
                        SelectPhotoActivity.this.photoAdapter.addItem(photoItem);
                        SelectPhotoActivity.this.photoAdapter.notifyDataSetChanged();
                    }
                });
                // The stop check comes after the post, so a stopped load still adds the item it
                // has just read.
                if (this.stopLoading) {
                    break;
                }
            }
            msource.close();
            // loadingPhotos is cleared only after the source is closed, so a waiting showBucket
            // resumes once the query is fully released.
            this.loadingPhotos = false;
            // wakes a caller of showBucket waiting for this load to end
            notify();
        }
    }

    /**
     * Handles a grid tap. Below the limit, or with no limit, it flips the tapped item's flag once
     * the media is confirmed valid. At the limit it only allows removing an item that is already
     * selected: with maxCount 3 and three chosen, tapping a fourth changes nothing, while tapping
     * a chosen one deselects it.
     */
    protected final void toggleSelection(View cell, int position) {
        if (this.photoAdapter.getCount() > 0) {
            if (this.selectedItems.size() < this.maxCount || this.maxCount < 0) {
                PhotoItem pi = this.photoAdapter.getItemAt(position);
                // Invalid media cannot be chosen: a toast says whether it is a video or an image,
                // and the method returns without updating the counter.
                if (pi.media.isValid()) {
                    pi.selected = !pi.selected;
                    photoAdapter.updateSelectedState(cell, pi);
                    if (pi.selected) {
                        if (!this.selectedItems.contains(pi.media)) {
                            this.selectedItems.add(pi.media);
                            Log.d("--SelectPhotoActivity-->", "选中列表添加：" + pi.media.getPath());
                        }
                    } else if (this.selectedItems.contains(pi.media)) {
                        this.selectedItems.remove(pi.media);
                        Log.d("--SelectPhotoActivity-->", "选中列表删除：" + pi.media.getPath());
                    }
                } else {
                    Dialogs.showToast(this, null, String.format("无效%s，不能选择！", new Object[]{pi.media instanceof ThumbnailProvider ? "视频" : "图片"}), 0);
                    return;
                }
            } else if (this.selectedItems.size() == this.maxCount) {
                // At the limit, only items already in selectedItems can be tapped off.
                PhotoItem item = this.photoAdapter.getItemAt(position);
                if (this.selectedItems.contains(item.media)) {
                    this.selectedItems.remove(item.media);
                    item.selected = false;
                    Log.d("--SelectPhotoActivity-->", "选中列表删除：" + item.media.getPath());
                    photoAdapter.updateSelectedState(cell, item);
                }
            }
            // Recounts pictures and videos from selectedItems on each tap, using ThumbnailProvider
            // to tell videos apart.
            int pictureCount = 0;
            int videoCount = 0;
            for (Media media : this.selectedItems) {
                if (media instanceof ThumbnailProvider) {
                    videoCount++;
                } else {
                    pictureCount++;
                }
            }
            ((TextView) findViewById(R.id.tvSelectedPhotoCount)).setText(String.format(Locale.getDefault(), "已选择：%d 图片 %d 视频", new Object[]{Integer.valueOf(pictureCount), Integer.valueOf(videoCount)}));
            // The counter turns red (-65536) once the limit is reached and stays black (-16777216)
            // below it or when there is no limit.
            if (this.maxCount < 0) {
                ((TextView) findViewById(R.id.tvSelectedPhotoCount)).setTextColor(-16777216);
            } else {
                ((TextView) findViewById(R.id.tvSelectedPhotoCount)).setTextColor(this.selectedItems.size() >= this.maxCount ? -65536 : -16777216);
            }
        }
    }

    /**
     * Called on the UI thread from an album tap. It switches to the grid page, then, if a previous
     * album is still loading, requests a stop and blocks on the activity's monitor until
     * loadPhotos clears loadingPhotos and notifies; only then is the new load started in the
     * background.
     */
    protected final void showBucket(int position) {
        final Bucket bucket = this.bucketAdapter.getBucketAt(position);
        this.titleView.setText(bucket.bucketName);
        this.photoFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_in_from_right));
        this.photoFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_out_to_left));
        this.photoFlipper.setDisplayedChild(1);
        this.nextButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
        this.nextButton.setVisibility(0);
        final String bucketId = bucket.bucketId;
        if (this.loadingPhotos) {
            // stop the running load and wait until it has finished
            this.stopLoading = true;
            synchronized (this) {
                try {
                    // The loop re-checks loadingPhotos, so a wakeup that comes before the load has
                    // ended goes back to waiting.
                    while (this.loadingPhotos) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        TaskExecutor.executeBackground(new Runnable() {
            @Override
            public final void run() {
                SelectPhotoActivity.this.loadPhotos(bucketId);
            }
        });
    }

    /**
     * Returns a fixed name for this screen.
     */
    @Override
    public final String getPageName() {
        return "选择媒体页";
    }

}
