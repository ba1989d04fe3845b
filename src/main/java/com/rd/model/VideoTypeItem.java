/*
 * Holds a category made from its fixed id and name, whose flag and video list can change later. It
 * writes them to a Parcel in the order id, name, flag, count, videos, and CREATOR reads them back
 * in that same order.
 */
package com.rd.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A video category: its id and name, whether it has new videos, and the videos shown for it on
 * the home page. Parcelled with the videos that are themselves Parcelable.
 */
public class VideoTypeItem implements Parcelable {
    private final String id;
    private final String name;
    private boolean m_bHasUpdated;
    /**
     * Never null: it starts empty and setVideoItems replaces null with an empty list.
     * getVideoItems returns this list itself, so changes made by a caller show here.
     */
    private ArrayList<IVideoItemInfo> videoItems = new ArrayList<IVideoItemInfo>();

    public VideoTypeItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setM_bHasUpdated(boolean hasUpdated) {
        m_bHasUpdated = hasUpdated;
    }

    public ArrayList<IVideoItemInfo> getVideoItems() {
        return videoItems;
    }

    public void setVideoItems(ArrayList<IVideoItemInfo> items) {
        videoItems = items != null ? items : new ArrayList<IVideoItemInfo>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(m_bHasUpdated ? 1 : 0);
        // Items that are not Parcelable are dropped, and the count is written after filtering, so
        // the reader reads exactly that many.
        ArrayList<Parcelable> parcelables = new ArrayList<Parcelable>();
        for (IVideoItemInfo item : videoItems) {
            if (item instanceof Parcelable) {
                parcelables.add((Parcelable) item);
            }
        }
        dest.writeInt(parcelables.size());
        for (Parcelable p : parcelables) {
            dest.writeParcelable(p, flags);
        }
    }

    public static final Creator<VideoTypeItem> CREATOR = new Creator<VideoTypeItem>() {
        @Override
        public VideoTypeItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the first string read is the id and
            // the second the name, matching the write order.
            VideoTypeItem item = new VideoTypeItem(in.readString(), in.readString());
            item.m_bHasUpdated = in.readInt() != 0;
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // Item classes are loaded with this class's loader. Items that come back as
                // something other than IVideoItemInfo are skipped, so the list can end up shorter
                // than the count.
                Parcelable p = in.readParcelable(VideoTypeItem.class.getClassLoader());
                if (p instanceof IVideoItemInfo) {
                    item.videoItems.add((IVideoItemInfo) p);
                }
            }
            return item;
        }

        @Override
        public VideoTypeItem[] newArray(int size) {
            return new VideoTypeItem[size];
        }
    };
}
