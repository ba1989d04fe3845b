/*
 * State shared by LiveSeekBars: the elapsed and set times, the bars kept at one progress, and the
 * time-change callback.
 */
package com.lecloud.skin.widget;

import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public abstract class SeekHolder {
    public long startTime = 0;
    public int elapsedTime = 0;
    public int setTime = 0;
    public abstract void onTimeChanged(int setTime);

    public List<SeekBar> seekBars = new ArrayList<SeekBar>();
}
