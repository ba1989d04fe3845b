/*
 * Supplies the values the stats reporter asks for by reading one PlayController's fields on each
 * call, so every getter reflects the controller's current state. Live playback, marked by a
 * non-empty liveId, switches the position to wall-clock seconds and the user identity to
 * liveUserUnique. Several values are fixed constants or null, and lc_key is persisted through the
 * controller's settings.
 */
package com.braroto.sdk.play.control;

import android.text.TextUtils;

import com.braroto.sdk.bi.ReportDataSource;

final class PlayerReportData implements ReportDataSource {
    final PlayController controller;

    PlayerReportData(PlayController playController) {
        this.controller = playController;
    }

    @Override
    public final long getPosition() {
        // Without a player the position is 0; for on-demand playback it is the player position,
        // and for live it is the current time in epoch seconds (for example, 5500 ms becomes 5).
        if (this.controller.player != null) {
            if (TextUtils.isEmpty(this.controller.liveId)) {
                return (long) this.controller.player.playerGetCurrentPosition();
            }
            return System.currentTimeMillis() / 1000;
        }
        return 0;
    }

    @Override
    public final String getApFlag() {
        // Gives "1" or "0" from playParams.isAp(), or null when no playParams is set.
        return this.controller.playParams != null ? this.controller.playParams.isAp() ? "1" : "0" : null;
    }

    @Override
    public final String getStreamType() {
        String str = null;
        // Only playType 0 or 1 maps to a string; -1 and any other value give null.
        if (this.controller.playType != -1) {
            if (this.controller.playType == 0) {
                str = "0";
            } else if (this.controller.playType == 1) {
                str = "1";
            }
        }
        return str;
    }

    @Override
    public final String getPlayMode() {
        return "0";
    }

    @Override
    public final String getPercent() {
        return "100";
    }

    @Override
    public final String getReserved() {
        return null;
    }

    @Override
    public final String getExtra() {
        return null;
    }

    @Override
    public final String getSequence() {
        return String.valueOf(this.controller.sequence);
    }

    @Override
    public final String getSequenceIndex() {
        return String.valueOf(this.controller.sequenceIndex);
    }

    @Override
    public final String getUserKey() {
        return this.controller.userKey;
    }

    @Override
    public final String getSource() {
        // A sourceType of -1 marks an unset source and yields null.
        return this.controller.sourceType != -1 ? String.valueOf(this.controller.sourceType) : null;
    }

    @Override
    public final String getUserUnique() {
        // Live sessions report liveUserUnique even when it is null; otherwise the value comes from
        // playParams, or null without them.
        return (TextUtils.isEmpty(this.controller.liveId) ? 0 : 1) != 0 ? this.controller.liveUserUnique
                : this.controller.playParams != null ? this.controller.playParams.getUserUnique() : null;
    }

    @Override
    public final String getActivityId() {
        return this.controller.mAcitvityId;
    }

    @Override
    public final String getStreamId() {
        return this.controller.getCurrentStreamId();
    }

    @Override
    public final String getStreamOwner() {
        return this.controller.streamOwner;
    }

    @Override
    public final String getAlternateId() {
        return !TextUtils.isEmpty(this.controller.liveUserUnique) ? this.controller.liveUserUnique : null;
    }

    /**
     * 当前视频播放的总时长
     * 
     */
    @Override
    public final String getTotalDuration() {
        if (this.controller.player != null) {
            long total = this.controller.player.playerGetTotalDuration();
            // Durations above 6000 are capped, so 7200 gives "6000" while 3500 gives "3500";
            // without a player the result is null.
            return total > 6000 ? "6000" : new StringBuilder(String.valueOf(total)).toString();
        }
        return null;
    }

    @Override
    public final String getLcKey() {
        // Both getLcKey and saveLcKey use the same "lc_key" entry, so a saved key is what later
        // reads return.
        return this.controller.settings.getString("lc_key");
    }

    @Override
    public final void saveLcKey(String key) {
        this.controller.settings.putString("lc_key", key);
    }

}
