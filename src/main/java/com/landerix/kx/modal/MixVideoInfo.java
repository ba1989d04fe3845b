/*
 * Describes a video overlaid on a background video: a blend type, the overlay file path, and a
 * MediaObject that carries its timeline range and canvas rectangle to the native engine. An
 * instance can point to another MixVideoInfo as its source, and that chain is written and read
 * recursively through Parcelable. The MediaObject is created without autoFlush, so the timeline
 * and area setters here change only its array until flush() is called on getMixVideoMediaObject().
 */
package com.landerix.kx.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public final class MixVideoInfo implements Parcelable {
    private int blendType = 0;
    private String mixVideoFilePath;
    private MediaObject mixVideoMediaObject;
    private MixVideoInfo srcVideoInfo;

    public MixVideoInfo() {
        mixVideoMediaObject = new MediaObject();
    }

    private MixVideoInfo(int[] dataArray) {
        // Used only when unparcelling, to rebuild the MediaObject from its saved int array.
        mixVideoMediaObject = new MediaObject(dataArray);
    }

    public MixVideoInfo(String mixVideoFilePath) {
        this(mixVideoFilePath, 0);
    }

    public MixVideoInfo(String mixVideoFilePath, int type) {
        // this() must run first so that mixVideoMediaObject exists before setMixVideoFilePath
        // passes the path to it.
        this();
        setMixVideoFilePath(mixVideoFilePath);
        blendType = type;
    }

    public final int getBlendType() {
        return blendType;
    }

    public final MixVideoInfo getSrcVideoInfo() {
        return srcVideoInfo;
    }

    public final void setSrcVideoInfo(MixVideoInfo srcInfo) {
        srcVideoInfo = srcInfo;
    }

    public final void setBlendType(int bt) {
        blendType = bt;
    }

    public final String getMixVideoFilePath() {
        return mixVideoFilePath;
    }

    public final void setMixVideoFilePath(String filePath) {
        mixVideoFilePath = filePath;
        // Also sends the path to the native object right away through
        // MediaObject.setMediaFilePath.
        mixVideoMediaObject.setMediaFilePath(mixVideoFilePath);
    }

    public final MediaObject getMixVideoMediaObject() {
        return mixVideoMediaObject;
    }
    /**
     * 与背景视频的混合时间位置 对应 MediaObject时间线单位
     *
     * @param timelineStart (abs time in timeline)
     * @param timelineEnd   (abs time in timeline)
     */
    public final void setMixVideoTimeline(int timelineStart, int timelineEnd) {
        mixVideoMediaObject.setTimeLineRange(timelineStart, timelineEnd);
    }

    public final int getTimelineStart() {
        return mixVideoMediaObject.getTimelineFrom();
    }

    public final int getTimelineEnd() {
        return mixVideoMediaObject.getTimelineTo();
    }

    /**
     * 素材在画布上的Rect对应 MediaObject（Rect）
     *
     * @param rc 画布显示区域。如果传null，使用 Rect(0, 0, 0, 0)
     */
    public final void setMixVideoShowArea(Rect rc) {
        if (rc == null) {
            rc = new Rect(0, 0, 0, 0);
        }
        mixVideoMediaObject.setMediaObjectRectange(rc);
    }

    public final Rect getMixVideoShowArea() {
        return mixVideoMediaObject.getMediaObjectRectange();
    }

    public static final Parcelable.Creator<MixVideoInfo> CREATOR
            = new Parcelable.Creator<MixVideoInfo>() {

        @Override
        public final MixVideoInfo createFromParcel(Parcel in) {
            // Reads the fields in exactly the order writeToParcel writes them: blend type, path,
            // value array, presence byte, then the nested source info. Changing only one side
            // breaks decoding.
            int bt = in.readInt();
            String mp = in.readString();
            MixVideoInfo mi = new MixVideoInfo(in.createIntArray());
            mi.setBlendType(bt);
            // The path is set after the array-based constructor because the array does not carry
            // it; setting it also registers the path with the newly created native object.
            mi.setMixVideoFilePath(mp);
            byte hasSubMi = in.readByte();
            if(1 == hasSubMi) {
                mi.setSrcVideoInfo((MixVideoInfo) in.readParcelable(MixVideoInfo.class.getClassLoader()));
            }
            return mi;
        }

        @Override
        public final MixVideoInfo[] newArray(int size) {
            return new MixVideoInfo[size];
        }

    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(blendType);
        dest.writeString(mixVideoFilePath);
        dest.writeIntArray(mixVideoMediaObject.getArrayData());
        // A presence byte precedes the nested object so the reader knows whether to read it; this
        // recurses once for each link in the source chain.
        if(null != srcVideoInfo) {
            dest.writeByte((byte)1);
            dest.writeParcelable(srcVideoInfo, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
