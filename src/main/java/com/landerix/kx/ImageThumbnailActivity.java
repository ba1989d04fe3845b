/*
 * Lets the user pick a cover image from a list of local images passed in by the caller. onCreate
 * reads that list from an intent extra; a background task then builds one thumbnail per item into
 * bitmaps and, unless cancelled, installs ThumbnailAdapter on the horizontal list. Tapping a
 * thumbnail sets selectedBitmap and shows it in the square preview. The done button scales, crops
 * and saves that bitmap off the UI thread and then goes back, and onBackPressed returns the saved
 * path. The loader thread and onDestroy share bitmaps and cancelled, and coordinate through the
 * activity's monitor.
 */
package com.landerix.kx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.dialog.AppUtils;
import com.rd.dialog.BitmapHelper;
import com.rd.dialog.Dialogs;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.TaskExecutor;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.landerix.kx.ui.RotateImageView;
import com.rd.thumbnail.TwoWayView;
import com.landerix.kx.device.ScaledBitmapLoader;
import com.landerix.kx.model.ImageThumbnailIMediaInfo;

import java.util.ArrayList;

/** 本地图片，设置封面时选择缩略图 */
public class ImageThumbnailActivity extends BaseActivity{
    /**
     * Filled on a background thread in list order. Every item adds an entry, which is null if
     * decoding, loading or scaling fails, so positions in bitmaps match those in mediaInfos.
     */
    private ArrayList<ImageThumbnailIMediaInfo> mediaInfos;
    /**
     * Guarded by the activity's monitor: the loader adds to it under the lock, and onDestroy
     * recycles every entry and sets the field to null under the same lock.
     */
    private ArrayList<Bitmap> bitmaps;

    private ThumbnailAdapter adapter;
    /**
     * These defaults are replaced in onCreate by the thumbnail dimension resources before the
     * loader starts.
     */
    private int thumbWidth = 320, thumbHeight = 180;
    /**
     * Set by onBackPressed and onDestroy; the loader checks it before each item, again under the
     * lock before adding, and before installing the adapter.
     */
    private boolean cancelled = false;

    private PreviewFrameLayout previewFrame;
    private ImageView previewImage;

    /**
     * Written by the save task on a worker thread and read by onBackPressed; it stays null until a
     * save succeeds.
     */
    String savedPath = null;

    @Override
    protected final String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_thumbnail);
        cancelled = false;
        bitmaps = new ArrayList<Bitmap>();
        Intent data = getIntent();
        mediaInfos = data.getParcelableArrayListExtra("设置封面xiudian.本地路径");

        previewFrame = (PreviewFrameLayout) findViewById(R.id.rlVideoImportFramePreview);
        // A ratio of 1.0 makes the preview frame square.
        previewFrame.setAspectRatio(1.0);

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("设置封面");

        ExtButton mBtnImport = (ExtButton) findViewById(R.id.right);
        mBtnImport.setTextColor(getResources().getColor(R.color.blue_status));
        mBtnImport.setText("完成");
        mBtnImport.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F);
        mBtnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is dismissed on every branch below, always on the UI thread.
                Dialogs.showLoading(ImageThumbnailActivity.this, "生成...");
                TaskExecutor.execute(new Runnable() {
                    public void run() {
                        if (selectedBitmap != null) {
                            // The chosen bitmap is first scaled and then cropped toward 640x360
                            // before saving, and selectedBitmap is replaced by the result, while
                            // the original thumbnail stays in bitmaps.
                            selectedBitmap = BitmapHelper.scaleBitmap(selectedBitmap, 640, 360);
                            selectedBitmap = BitmapHelper.cropBitmap(selectedBitmap, 640, 360);
                            savedPath = BitmapHelper.saveBitmap(selectedBitmap, StorageUtil.createOutputPath("KX_Temp-diy", "jpg"));
                            if (TextUtils.isEmpty(savedPath)) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Dialogs.dismissLoading();
                                        AppUtils.showMessage(ImageThumbnailActivity.this, "截取缩略图失败");
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Dialogs.dismissLoading();
                                        // On success, going back is what delivers savedPath to the
                                        // caller, through onBackPressed.
                                        onBackPressed();
                                    }
                                });
                            }
                        } else {
                            // With nothing selected the same failure message is shown as for a
                            // failed save.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Dialogs.dismissLoading();
                                    AppUtils.showMessage(ImageThumbnailActivity.this, "截取缩略图失败");
                                }
                            });
                        }
                    }
                });
            }
        });

        previewImage = (ImageView) findViewById(R.id.vvMain_thumbnail);
        thumbnailList = (TwoWayView) findViewById(R.id.m_superRangeSeekBar);

        thumbWidth = getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.thumbnail_height);

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                int count = mediaInfos.size();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of each side, so a 4000x3000 file comes
                // out at 1000x750.
                opts.inSampleSize = 4;
                opts.outWidth = thumbWidth;
                opts.outHeight = thumbHeight;
                for (int i = 0; i < count; i++) {
                    if (cancelled) break;
                    ImageThumbnailIMediaInfo info = mediaInfos.get(i);
                    // Enabled items are decoded directly with the sampled options; the others go
                    // through ScaledBitmapLoader with 1500 and are then scaled to the thumbnail
                    // size.
                    if (info.getEnabled()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(info.getPath(), opts);
                        synchronized (ImageThumbnailActivity.this) {
                            // The flag is checked again inside the lock because onDestroy may have
                            // recycled and cleared the list since the check at the top of the
                            // loop; in that case the fresh bitmap is recycled rather than added.
                            if (cancelled) {
                                if (bitmap != null) bitmap.recycle();
                                break;
                            }
                            bitmaps.add(bitmap);
                        }
                    } else {
                        Bitmap bitmap = ScaledBitmapLoader.loadScaled(
                                info.getPath(),
                                1500);

                        if (bitmap != null) {
                            Bitmap scaledBitmap = BitmapHelper.scaleBitmap(bitmap, thumbWidth, thumbHeight);
                            // The larger source is recycled as soon as the scaled copy exists, so
                            // only thumbnail-sized bitmaps are kept.
                            bitmap.recycle();
                            bitmap = scaledBitmap;
                        }
                        synchronized (ImageThumbnailActivity.this) {
                            // This branch checks that the list still exists rather than checking
                            // the cancel flag before adding.
                            if (bitmaps != null)
                                bitmaps.add(bitmap);
                        }
                    }
                }

                // The adapter is created only after the whole loop has run, so it is never
                // installed for a cancelled load.
                if (!cancelled)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new ThumbnailAdapter();
                        thumbnailList.a(adapter);
                    }
                });
            }
        });
    }

    Bitmap selectedBitmap;
    @Override
    protected void onResume() {
        super.onResume();
    }

    private TwoWayView thumbnailList;

    private final class ViewHolder {
        private RotateImageView thumbnailView;
        private ImageView selectedFrameView;
    }

    private final class ThumbnailAdapter extends BaseAdapter {
        LayoutInflater inflater = null;

        public ThumbnailAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The count follows the input list, which can be longer than bitmaps if loading
            // stopped early; getBitmap covers the missing positions.
            return mediaInfos.size();
        }

        private Bitmap getBitmap(int position) {
            // items whose thumbnail could not be loaded have no bitmap
            return position < bitmaps.size() ? bitmaps.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getBitmap(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One listener is created per row view and rebound each time the row is reused; onClick
         * keeps a single selection by hiding the previously selected frame before showing the new
         * one.
         */
        private final class ThumbnailClickListener implements View.OnClickListener {
            private Bitmap bitmap;
            private ImageView frame;

            public void bind(Bitmap bitmap, ImageView frame) {
                this.bitmap = bitmap;
                this.frame = frame;
            }

            @Override
            public void onClick(View v) {
                selectedBitmap = bitmap;
                Log.e("itemm...clicke./..",selectedBitmap.getWidth()+"...*."+selectedBitmap.getHeight());

                previewImage.setImageBitmap(selectedBitmap);
                if (selectedFrame != null) {
                    selectedFrame.setVisibility(View.INVISIBLE);
                }
                selectedFrame = frame;
                frame.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Makes the first row drawn with a bitmap select itself, so the preview shows an image
         * before any tap.
         */
        boolean firstItem = true;

        private ImageView selectedFrame;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ThumbnailClickListener clickListener = null;
            // A new row view stores its holder as its own tag and its click listener as the
            // thumbnail view's tag, so a recycled row reuses both without another lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.image_thumbnail_item, null);
                holder = new ViewHolder();
                holder.thumbnailView = (RotateImageView) convertView.findViewById(R.id.image_item);
                holder.selectedFrameView = (ImageView) convertView.findViewById(R.id.ivSelectedFrame);
                clickListener = new ThumbnailClickListener();
                holder.thumbnailView.setOnClickListener(clickListener);
                holder.thumbnailView.setTag(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                clickListener = (ThumbnailClickListener) holder.thumbnailView.getTag();
            }

            Bitmap bmp = getBitmap(position);
            // Rows without a bitmap are not bound and are not counted as the first item.
            if (bmp != null) {
                holder.thumbnailView.setImageBitmap(bmp);
                clickListener.bind(bmp, holder.selectedFrameView);
                if (firstItem) {
                    firstItem = false;
                    clickListener.onClick(holder.thumbnailView);
                }
            }
            return convertView;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The flag is raised before taking the lock so that the loader stops at its next check.
        cancelled = true;
        super.onDestroy();
        synchronized (this) {
            // Recycles every non-null thumbnail, including the one shown in the preview, then
            // nulls both lists so that later loader iterations see the teardown.
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmaps.get(i) != null) bitmaps.get(i).recycle();
            }
            mediaInfos.clear();
            mediaInfos = null;
            bitmaps.clear();
            bitmaps = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling here stops a running loader; a result with code 56 and the path under "data"
        // is set only after a successful save, otherwise the caller gets no result data.
        cancelled = true;
        if (!TextUtils.isEmpty(savedPath)) {
            Intent data = new Intent();
            data.putExtra("data", savedPath);
            setResult(56, data);
        }
        super.onBackPressed();
    }
}
