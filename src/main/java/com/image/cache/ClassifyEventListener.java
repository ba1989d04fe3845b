package com.image.cache;

import android.content.Context;

import com.rd.image.ImageLoader2;

/**
 * The image loader that list fragments are handed to share (the preloader of the classify
 * pages, the controllers of the nearby page): paused, resumed and flushed by whichever fragment
 * holds it. Its static calculateInSampleSize is the loader's sampling rule.
 */
public class ClassifyEventListener extends ImageLoader2 {

    public ClassifyEventListener(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }
}
