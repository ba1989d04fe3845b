/*
 * Every 200 ms this timer shows the owner's labels and redraws it, and each redraw advances the
 * animation; when time runs out it calls onAnimationEnd.
 */
package com.rd.ui;

import android.os.CountDownTimer;

final class AnimTimer extends CountDownTimer {
    final RangeSeekBarBaidu owner;

    AnimTimer(RangeSeekBarBaidu owner, long time) {
        super(time, 200);
        this.owner = owner;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        owner.labelsVisible = true;
        owner.invalidate();
    }

    @Override
    public final void onFinish() {
        owner.onAnimationEnd();
    }
}
