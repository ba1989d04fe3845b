/*
 * Describes an audio file to mix in. Setting the path probes the file for its duration through
 * MobileVideoSnapshot.getMediaInfo, and setMixRange can narrow the part that is used.
 */
package com.landerix.kx.modal;

import com.landerix.kx.MobileVideoSnapshot;

public final class AudioClip {
    private String audioFilePath;
    private int startPosition = 0;
    private int endPosition = 0;
    private int audioDuration;

    public final String getAudioFilePath() {
        return audioFilePath;
    }

    public final void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
        this.audioDuration = MobileVideoSnapshot.getMediaInfo(this.audioFilePath, new VideoConfiguration(), new AacConfiguration());
        // A negative probe result is clamped to 0, so the stored duration is never negative.
        this.audioDuration = Math.max(0, audioDuration);
    }

    public final int getAudioDuration() {
        // When no range is set (both ends 0), the full probed length is returned; otherwise the
        // range length is returned, e.g. setMixRange(1000, 4000) gives 3000.
        return (startPosition == 0 && endPosition == 0) ? audioDuration : endPosition - startPosition;
    }

    public final int getStartPosition() {
        return startPosition;
    }

    public final int getEndPostion() {
        return endPosition;
    }

    public final void setMixRange(int start, int end) {
        startPosition = start;
        endPosition = end;
    }
}
