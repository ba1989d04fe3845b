/*
 * Lets the user rotate or mirror one media image and confirm a crop, then hands the updated item
 * back to the caller. onCreate rebuilds the Moment.MediaItem from the "media_element" bundle
 * extra, resolves its image path and rotation, wires the four transform buttons to onClick and
 * schedules the image load on the crop view. Confirming saves the crop to a temp JPEG and returns
 * the item under the same extra key, while going back finishes with no result. Every exit passes
 * through the finish override, which plays the closing animation.
 */
package com.landerix.kx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rd.dialog.StorageUtil;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.model.Moment;
import com.landerix.kx.ui.CropImageView;

/**
 *
 * 图片裁剪页
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener{
    protected CropImageView cropImageView;
    private Moment.MediaItem mediaElement;
    private String imagePath;
    private int elementIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        Intent data = getIntent();
        Bundle bundle = data.getBundleExtra("media_element");
        mediaElement = new Moment.MediaItem(bundle);
        // The path and rotation are read once here and captured by the deferred load below and by
        // the confirm handler.
        imagePath = mediaElement.resolvePath(true);
        elementIndex = mediaElement.getRotate();

        // The output path is created before the image loads so the confirm listener can capture it
        // as a final local.
        final String croppedPath = StorageUtil.createTempPath("kxp_croped", "jpg");
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.activity_label_image_crop);

        anticlockwiseButton = (Button) findViewById(R.id.btnAnticlockwise);
        anticlockwiseButton.setOnClickListener(this);
        clockwiseButton = (Button) findViewById(R.id.btnClockwise);
        clockwiseButton.setOnClickListener(this);
        leftRightButton = (Button) findViewById(R.id.btnLeftRight);
        leftRightButton.setOnClickListener(this);
        upDownButton = (Button) findViewById(R.id.btnUpDown);
        upDownButton.setOnClickListener(this);

        // With no image path there is nothing to show, so the page closes at once through the
        // animated finish below.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
        } else {
            try {
                cropImageView = (CropImageView) findViewById(R.id.cropImg);

                // View.post queues the load on the UI thread to run after onCreate returns, once
                // the view has been attached.
                cropImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        cropImageView.loadImageAsync(imagePath, elementIndex);
                    }
                });

                ExtButton btnNavPrevious = (ExtButton) findViewById(R.id.btnNavigationPrevious);
                btnNavPrevious.setBackgroundResource(R.drawable.public_title_bar_back);
                btnNavPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                ExtButton btnNavNext = (ExtButton) findViewById(R.id.btnNavigationNext);
                btnNavNext.setBackgroundResource(R.drawable.public_title_bar_btn_ok);
                btnNavNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String finalPath = croppedPath;
                        // If saving the crop fails, the original image path is returned instead,
                        // so the caller always receives a path; the confirm event is recorded only
                        // when the save succeeds.
                        if (!cropImageView.saveCroppedImage(croppedPath)) {
                            finalPath = imagePath;
                        } else {
                            recordEvent("确认图片裁剪");
                        }
                        mediaElement.setCroppedPath(finalPath);
                        Intent data = new Intent();
                        // The result uses the same extra key the item arrived under, so the caller
                        // can read it back the same way it sent it.
                        data.putExtra("media_element", mediaElement.toBundle());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            } finally {
                cropImageView.recycle();
            }
        }
    }

    @Override
    public final String getPageName() {
        return "图片裁剪页";
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_down_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection once the page is torn down, to help release image memory.
        System.gc();
    }

    private Button anticlockwiseButton;
    private Button clockwiseButton;
    private Button leftRightButton;
    private Button upDownButton;

    @Override
    public void onClick(View v) {
        // Each button passes its own code to rotate: 0 anticlockwise, 1 clockwise, 2 left-right
        // mirror, 3 up-down mirror; both rotations share one event label and both mirrors another.
        if (v == anticlockwiseButton) {
            cropImageView.rotate(0);
            com.umeng.aux.aux_2.b(this, "图片裁剪-旋转");
        } else if (v == clockwiseButton) {
            cropImageView.rotate(1);
            com.umeng.aux.aux_2.b(this, "图片裁剪-旋转");
        } else if (v == leftRightButton) {
            cropImageView.rotate(2);
            com.umeng.aux.aux_2.b(this, "图片裁剪-镜像");
        } else if (v == upDownButton) {
            cropImageView.rotate(3);
            com.umeng.aux.aux_2.b(this, "图片裁剪-镜像");
        }
    }
}
