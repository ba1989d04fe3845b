/*
 * Adds nothing to ImageLoader except a public constructor. The width and height given here go
 * straight to the base, which decodes at that size.
 */
package com.rd.image;

import android.content.Context;

/**
 * The loader the screens create for avatars and remote thumbnails: an ImageLoader that decodes
 * every source the base knows (paths, URIs, http URLs kept in the cache's download folder, video
 * frames) at the size given here.
 */
public class ImageLoader2 extends ImageLoader {

    public ImageLoader2(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }
}
