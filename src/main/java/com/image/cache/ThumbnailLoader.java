package com.image.cache;

import android.content.Context;

/**
 * Loader of video thumbnails and avatars for the home, nearby, message and player screens.
 */
public class ThumbnailLoader extends ClassifyEventListener {

    public ThumbnailLoader(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }
}
