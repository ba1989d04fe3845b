/*
 * Starts the gallery or camera for a result and extracts a file path or bitmap from the intents
 * that come back. Gallery results are resolved to a file path, either straight from a file URI or
 * through the media store's DATA column. Crop results come back as a bitmap, from the "data" extra
 * or else from a file URI. Every getter returns null instead of throwing when it finds nothing
 * usable.
 */
package com.rd.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Picture sources for avatars and covers: the gallery (request code 2) and the camera
 * (request code 6), and reading their results. The crop step (request code 3) is FileHelper's.
 */
public final class ImagePicker {
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CAMERA = 6;

    public static void openGallery(Activity activity) {
        // ACTION_PICK on the external images collection limits the choice to pictures in the media
        // store, and the result arrives with request code 2.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** The camera writes the photo to output. */
    public static void openCamera(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the full-size photo goes to output, so the caller reads it from
        // there instead of from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * File path of the picture chosen in the gallery, or null when the result names none or the
     * media store does not know its file.
     */
    public static String getImagePath(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For a content URI, the DATA column of the media store row gives the file path. The query
        // may return null when no provider answers.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null, and so does a row whose DATA value is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static String getPathFromIntent(Context context, Intent data) {
        return getImagePath(context, data);
    }

    public static String pickPath(Context context, Intent data) {
        return getImagePath(context, data);
    }

    /**
     * The picture a crop returned: the bitmap in the "data" extra, else the file the result
     * names. Null when there is neither.
     */
    public static Bitmap getCroppedBitmap(Intent data) {
        if (data == null) {
            return null;
        }
        Bundle extras = data.getExtras();
        // The value is tested with instanceof, so a missing extra or one that is not a bitmap
        // falls through to the URI.
        Object bitmap = extras == null ? null : extras.get("data");
        if (bitmap instanceof Bitmap) {
            return (Bitmap) bitmap;
        }
        Uri uri = data.getData();
        // Only file URIs are decoded here, so a content URI yields null. decodeFile itself returns
        // null for a file it cannot decode.
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        return null;
    }

    public static Bitmap getBitmapFromIntent(Intent data) {
        return getCroppedBitmap(data);
    }

    public static Bitmap pickBitmap(Intent data) {
        return getCroppedBitmap(data);
    }
}
