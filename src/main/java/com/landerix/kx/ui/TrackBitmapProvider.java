package com.landerix.kx.ui;

import android.graphics.Bitmap;

/**
 * Supplies the picture an ExtRangeSeekBar draws behind its track.
 */
public interface TrackBitmapProvider {

    /** Called when the provider is set on a seek bar. */
    void attachSeekBar(ExtRangeSeekBar seekBar);

    /** A bitmap of the given size for the track, or null for none. */
    Bitmap createTrackBitmap(int width, int height);
}
