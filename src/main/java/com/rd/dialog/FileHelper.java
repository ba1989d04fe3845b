/*
 * Starts the system crop activity for avatars and covers, and supplies fixed or unique work file
 * paths in the temp folder for photos and cropped pictures. Avatars are always cropped to 200x200,
 * and covers to the size the caller gives. The camera and avatar paths are fixed names that each
 * use replaces, while cover paths are new on every call.
 */
package com.rd.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * The crop step for avatars and covers (request code 3, the picture comes back in the "data"
 * extra, see ImagePicker) and the work files of pictures taken or cut.
 */
public final class FileHelper {
    private static final int REQUEST_CROP = 3;
    /** Side of a cropped avatar, in pixels. */
    private static final int AVATAR_SIZE = 200;

    /** Square crop of the picture at path, for avatars. */
    public static void startCrop(Activity activity, String path) {
        crop(activity, path, AVATAR_SIZE, AVATAR_SIZE);
    }

    /** Crop of the picture at path to a width x height cover. */
    public static void saveThumbnail(Activity activity, int width, int height, String path) {
        crop(activity, path, width, height);
    }

    private static void crop(Activity activity, String path, int width, int height) {
        // This is an implicit action, so which app performs the crop depends on the device.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio equals the output size, e.g. 200 by 200 gives a square, so the picture
        // is not stretched when it is scaled to that size.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // "return-data" asks for the cropped bitmap in the result's "data" extra, which
        // ImagePicker.getCroppedBitmap reads first.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Where the camera puts a photo; each shot replaces the last. */
    public static String getCameraFilePath() {
        // The fixed name gives temp/kxp_camera.jpg on every call, and the temp folder is emptied
        // on exit.
        return StorageUtil.buildFilePath("kxp_camera", "jpg");
    }

    public static String createCameraFilePath() {
        return getCameraFilePath();
    }

    public static String createPhotoPath() {
        return getCameraFilePath();
    }

    /** Where a new avatar is written before it is uploaded. */
    public static String getAvatarFilePath() {
        return StorageUtil.buildFilePath("kxp_avatar", "jpg");
    }

    /**
     * This returns the fixed avatar path, not a new file for each call.
     */
    public static String createTempFilePath() {
        return getAvatarFilePath();
    }

    /** A new file for a cover picture. */
    public static String createThumbnailPath() {
        // createFilePath adds a time and a counter to the name, so every cover gets its own file.
        return StorageUtil.createFilePath("kxp_thumbnail", "jpg");
    }
}
