/*
 * Fallback SeekHolder that LiveSeekBar installs when given none; it ignores every time change.
 */
package com.lecloud.skin.widget;

class DefaultSeekHolder extends SeekHolder {
    final LiveSeekBar liveSeekBar;

    DefaultSeekHolder(LiveSeekBar liveseekbar) {
        super();
        this.liveSeekBar = liveseekbar;
    }

    @Override
    public void onTimeChanged(int i) {
    }
}
