/*
 * A lazily created singleton that rejects null videos and otherwise passes like lookups and like
 * records to the ZanListStore singleton.
 */
package com.landerix.kx.manager;

import com.rd.model.IVideoItemInfo;
import com.landerix.kx.videolist.ZanListStore;

/**
 * The videos this device has liked, kept in the zan_list table by {@link ZanListStore}.
 */
public final class LikeManager {
    private static LikeManager instance;

    private LikeManager() {
    }

    public static synchronized LikeManager getInstance() {
        if (instance == null) {
            instance = new LikeManager();
        }
        return instance;
    }

    public boolean isLiked(IVideoItemInfo video) {
        // A null video is never liked and never reaches the store; addLike behaves the same way.
        return video != null && ZanListStore.getInstance().isLiked(video);
    }

    /** Records a like; false when it was already recorded or could not be stored. */
    public boolean addLike(IVideoItemInfo video) {
        return video != null && ZanListStore.getInstance().addLike(video);
    }
}
