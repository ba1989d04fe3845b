/*
 * Groups photo and video files into captioned Moment objects, each holding a caption, a layout
 * name, a timeline start and an ordered list of MediaItem entries. A MediaItem tracks an original
 * file plus optional cropped, snapshot and final files, probing the disk to size itself and to
 * pick which path is in effect. Items travel as Bundles: toBundle and the Bundle constructor form
 * the round trip that parcelling, item copy and the Moment copy constructor all rely on.
 * groupByTimeOfDay sorts media into hour buckets, builds one Moment per non-empty bucket in a
 * fixed order and hands each to splitAndAppend, which cuts large ones into randomly sized chunks
 * and places narration captions on the first moments of the result.
 */
package com.landerix.kx.model;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.landerix.kx.MobileVideoSnapshot;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.modal.AacConfiguration;
import com.landerix.kx.modal.MediaElement;
import com.landerix.kx.modal.Moment2;
import com.landerix.kx.modal.MomentData;
import com.landerix.kx.modal.VideoConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Elements are expected to be MediaItem instances, because the copy constructor, writeToParcel,
 * splitAndAppend and countElements all cast to MediaItem and would throw ClassCastException on any
 * other MediaElement.
 */
public class Moment implements Parcelable, Moment2, MomentData {
    private String caption;
    private List<MediaElement> elements = new ArrayList<MediaElement>();
    /**
     * Copied by the copy constructor, but writeToParcel does not write it, so a Moment read back
     * from a Parcel has 0 here.
     */
    private int timelineStart;
    private String layoutName;

    /**
     * Shared by every MediaItem: each MobileVideoSnapshot.getMediaInfo call fills these two
     * objects, so width and height are read from videoInfo right after the call that filled them.
     */
    static final VideoConfiguration videoInfo = new VideoConfiguration();
    static final AacConfiguration videoSnapshot = new AacConfiguration();

    /**
     * Each item keeps an original path and optional cropped, snapshot and final paths; resolvePath
     * and getMediaFilePath decide which one is in effect, checking the disk where needed.
     */
    public static final class MediaItem implements MediaElement {
        /**
         * Keys must match toBundle exactly, including "use_orginal" as spelled; missing string
         * keys give null, numbers default to 0 and the mix factor to 0.5, the same as the field
         * initializer.
         */
        public MediaItem(final Bundle b) {
            originalPath = b.getString("opath");
            croppedPath = b.getString("cpath");
            finalPath = b.getString("fpath");
            snapshotPath = b.getString("spath");
            width = b.getInt("width", 0);
            height = b.getInt("height", 0);
            rotate = b.getInt("rotate", 0);
            isVideo = b.getBoolean("isVideo", false);
            duration = b.getInt("duration", 0);
            useOriginal = b.getBoolean("use_orginal", false);
            videoTimeStart = b.getInt("time_start", 0);
            videoTimeEnd = b.getInt("time_end", 0);
            videoMixFactor = b.getFloat("mix_factor", 0.5f);
            selectedMin = b.getLong("selected_minValue", 0);
            selectedMax = b.getLong("selected_maxValue", 0);
            snapshotMin = b.getLong("snapshot_minValue", 0);
            scrollX = b.getInt("scrollX", 0);
        }

        /**
         * Empty or null paths are left out, so after a round trip through the Bundle constructor
         * an empty path comes back as null.
         */
        public final Bundle toBundle() {
            final Bundle b = new Bundle();
            if (!TextUtils.isEmpty(originalPath)) {
                b.putString("opath", originalPath);
            }
            if (!TextUtils.isEmpty(croppedPath)) {
                b.putString("cpath", croppedPath);
            }
            if (!TextUtils.isEmpty(finalPath)) {
                b.putString("fpath", finalPath);
            }
            if (!TextUtils.isEmpty(snapshotPath)) {
                b.putString("spath", snapshotPath);
            }
            b.putInt("width", width);
            b.putInt("height", height);
            b.putInt("rotate", rotate);
            b.putInt("duration", duration);
            b.putBoolean("use_orginal", useOriginal);
            b.putBoolean("isVideo", isVideo);
            b.putInt("time_start", videoTimeStart);
            b.putInt("time_end", videoTimeEnd);
            b.putFloat("mix_factor", videoMixFactor);
            b.putLong("selected_minValue", selectedMin != 0 ? selectedMin : 0);
            b.putLong("selected_maxValue", selectedMax != 0 ? selectedMax : 0);
            b.putLong("snapshot_minValue", snapshotMin != 0 ? snapshotMin : 0);
            b.putInt("scrollX", scrollX != 0 ? scrollX : 0);
            return b;
        }

        private String originalPath;
        private String croppedPath;
        private String finalPath;
        private String snapshotPath;
        private int width;
        private int height;
        private int rotate;
        private boolean isVideo;
        private int duration;
        private boolean useOriginal;
        private int videoTimeStart;
        private int videoTimeEnd;
        private float videoMixFactor = 0.5f;
        private long selectedMin;
        
		private long selectedMax;
        private long snapshotMin;
		private int scrollX;
        
        
        public final long getSelectedMin() {
			return selectedMin;
		}
		public final void setSelectedMin(long selectedMin) {
			this.selectedMin = selectedMin;
		}
		public final long getSelectedMax() {
			return selectedMax;
		}
		public final void setSelectedMax(long selectedMax) {
			this.selectedMax = selectedMax;
		}
		public final int getScrollX() {
			return scrollX;
		}
		public final void setScrollX(int scrollX) {
			this.scrollX = scrollX;
		}
		public final long getSnapshotMin() {
			return snapshotMin;
		}
		/**
		 * Takes a boxed Long that is unboxed on assignment, so passing null throws
		 * NullPointerException.
		 */
		public final void setSnapshotMin(Long min) {
			snapshotMin = min;
		}
        
		/**
		 * Builds an item from a raw file and sizes it from the file itself; isVideo must be
		 * exactly "1" for a video, and a null string throws NullPointerException.
		 */
		public MediaItem(final String path, final int rotate, final String isVideo) {
            this.rotate = rotate;
            this.isVideo = isVideo.equals("1");
            // finalPath is still null here, so this only sets useOriginal to true.
            setUseOriginal(true);
            this.originalPath = path;
            if (isVideo()) {
                // The returned value is stored as the duration; when it is not positive, width and
                // height stay 0 and isValid reports the item as invalid.
                final int duration = MobileVideoSnapshot.getMediaInfo(
                        originalPath, videoInfo, videoSnapshot);
                if (duration > 0) {
                    width = videoInfo.getVideoWidth();
                    height = videoInfo.getVideoHeight();
                    this.duration = duration;
                }
            } else {
                // Images have no snapshot after construction, so snapshotPath is cleared and
                // resolvePath falls through to the original file.
                AppHelper.deleteFile(snapshotPath);
                this.snapshotPath = null;
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // Reads only the header dimensions, without decoding pixels; when the file can't
                // be decoded BitmapFactory leaves outWidth and outHeight at -1.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(originalPath, opts);
                width = opts.outWidth;
                height = opts.outHeight;
            }
        }
        /**
         * Swaps in a new snapshot path and records its size; when w or h is 0 the size is read
         * from croppedPath instead of from the new snapshot.
         */
        public final void setSnapshot(final String path, final int w, final int h) {
            // The old snapshot file is removed from disk only when its path starts with
            // "kxp_scaled" and differs from the original, so the original file is never removed by
            // this check.
            if (!TextUtils.isEmpty(snapshotPath)
                    && snapshotPath.startsWith("kxp_scaled")
                    && !snapshotPath.equals(originalPath)) {
                final File file = new File(snapshotPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            AppHelper.deleteFile(snapshotPath);
            snapshotPath = path;

            if (w == 0 || h == 0) {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(croppedPath, opts);
                width = opts.outWidth;
                height = opts.outHeight;
            } else {
                width = w;
                height = h;
            }
        }
        /**
         * Replaces the crop, removes the old crop file under the same prefix and original-path
         * rules as setSnapshot, and resizes the item from the new file.
         */
        public final void setCroppedPath(final String path) {
            if (!TextUtils.isEmpty(croppedPath)
                    && croppedPath.startsWith("kxp_croped")
                    && !croppedPath.equals(originalPath)) {
                final File file = new File(croppedPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            croppedPath = path;
            // resolvePath prefers a snapshot over a crop, so a leftover snapshot would hide the
            // new crop; clearing it lets getPlayablePath return the new cropped file.
            AppHelper.deleteFile(snapshotPath);
            snapshotPath = null;

            if (isVideo()) {
                final int duration = MobileVideoSnapshot.getMediaInfo(
                        croppedPath, videoInfo, videoSnapshot);
                if (duration > 0) {
                    width = videoInfo.getVideoWidth();
                    height = videoInfo.getVideoHeight();
                    this.duration = duration;
                }
            } else {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(croppedPath, opts);
                width = opts.outWidth;
                height = opts.outHeight;
            }
        }
        public final int getRotate() {
            return rotate;
        }
        /**
         * Images report 0 even if a duration was restored from a Bundle.
         */
        public final int getPlaybackDuration() {
            return isVideo() ? duration : 0;
        }
        /**
         * Returns the previous final path so the caller can deal with that file. Width and height
         * are replaced before setUseOriginal(false) checks the file, so they keep the new values
         * even when that check switches the item back to original mode.
         */
        public final String replaceFinalPath(final String path, final int w,
                final int h) {
            final String previous = finalPath;
            width = w;
            height = h;
            this.finalPath = path;
            setUseOriginal(false);
            return previous;
        }
        /**
         * Switching to the final file only sticks when that file exists: if finalPath is set,
         * differs from originalPath and is missing on disk, a request for false clears finalPath
         * and forces useOriginal back to true.
         */
        public final void setUseOriginal(boolean use) {
            if (!TextUtils.isEmpty(finalPath)
                    && !finalPath.equals(originalPath)) {
                final File file = new File(finalPath);
                if (!use && !file.exists()) {
                    finalPath = null;
                    use = true;
                }
            }
            useOriginal = use;
        }


        /**
         * Both checks go to the disk each call, so a path that is set but whose file was deleted
         * counts as absent.
         */
        public final boolean hasCropped() {
            if (!TextUtils.isEmpty(croppedPath)) {
                final File file = new File(croppedPath);
                return file.exists();
            } else {
                return false;
            }
        }
        public final boolean hasSnapshot() {
            if (!TextUtils.isEmpty(snapshotPath)) {
                final File file = new File(snapshotPath);
                return file.exists();
            } else {
                return false;
            }
        }
        /**
         * Order of preference when original is false: snapshot, then cropped, then original, each
         * one used only if its file exists; when original is true the original path is returned
         * directly.
         */
        public final String resolvePath(final boolean original) {
            if (!original) {
                if (hasSnapshot()) {
                    return snapshotPath;
                } else if (hasCropped()) {
                    return croppedPath;
                }
            }
            return originalPath;
        }
        public final String getPlayablePath() {
            return resolvePath(false);
        }
        public final String getCroppedPath() {
            return croppedPath;
        }

        // MediaElement Implementation
        @Override
        public final String getMediaFilePath() {
            // In original mode this still returns a snapshot or crop when one exists on disk; in
            // final mode it returns finalPath as is, which can be null if no final path was ever
            // set.
            return useOriginal ? resolvePath(false) : finalPath;
        }
        @Override
        public final int getWidth() {
            return width;
        }
        @Override
        public final int getHeight() {
            return height;
        }
        @Override
        public final int getVideoDuration() {
            return duration;
        }
        @Override
        public final int getVideoTimeStart() {
            return videoTimeStart;
        }
        @Override
        public final void setVideoTimeStart(final int startms) {
            videoTimeStart = startms;
        }
        @Override
        public final int getVideoTimeEnd() {
            return videoTimeEnd;
        }
        @Override
        public final void setVideoTimeEnd(final int endms) {
            videoTimeEnd = endms;
        }
        @Override
        public final float getVideoMixFactor() {
            return videoMixFactor;
        }
        @Override
        public final void setVideoMixFactor(final float mf) {
            videoMixFactor = mf;
        }
        @Override
        public final boolean isVideo() {
            return isVideo;
        }
		@Override
		public final MediaElement copy() {
            // Copies through a Bundle, so empty path strings in the source become null in the
            // copy.
            return new MediaItem(toBundle());
		}
		@Override
		public final boolean isValid() {
	        // Rejects any item without a size, and any item whose short side is under a tenth of
	        // its long side.
	        if (width == 0 || height == 0) {
	        	return false;
	        }
	        // Integer division decides the edge: 1000x99 fails because 99 < 1000/10 = 100,
	        // 1000x100 passes, and portrait 50x600 fails because 50 < 600/10 = 60.
	        if (width > height ? (height < width / 10) : (width < height / 10)) {
	        	return false;
	        }
	        return true;
		}
		@Override
		public final String toString() {
			// Same value as getMediaFilePath, so it can be null in final mode without a final
			// path.
			return getMediaFilePath();
		}
    }

    public Moment() {
    }

    /**
     * Deep copy: each element is rebuilt from its own Bundle, so editing a copied item leaves the
     * source untouched.
     */
    public Moment(final Moment src) {
        if (src.caption != null) {
            this.caption = new String(src.caption);
        }
        this.timelineStart = src.timelineStart;
        for (final MediaElement element : src.elements) {
            this.elements.add(new MediaItem(
                    ((MediaItem) element).toBundle()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Order is caption, layout name, element count, then one Bundle per element;
        // createFromParcel reads in exactly this order, so both must change together.
        dest.writeString(this.caption);
        dest.writeString(this.layoutName);
        dest.writeInt(elements.size());
        for (final MediaElement element : elements) {
            dest.writeBundle(((MediaItem) element).toBundle());
        }
    }

    public static final Creator<Moment> CREATOR = new Creator<Moment>() {
        @Override
        public Moment createFromParcel(final Parcel source) {
        	final Moment moment = new Moment();
            moment.setCaption(source.readString());
            moment.setMomentLayoutName(source.readString());
            int size = source.readInt();
            moment.elements.clear();
            // Reads exactly the count written; each Bundle becomes a new MediaItem through the
            // Bundle constructor.
            while (size-- > 0) {
            	final MediaItem item = new MediaItem(source.readBundle());
                moment.elements.add(item);
            }
            return moment;
        }
        @Override
        public Moment[] newArray(final int size) {
            return new Moment[size];
        }
    };

    // Moment2 Implementation
    @Override
    public Moment2 newInstance() {
        return new Moment();
    }
    @Override
    public Moment2 copy() {
        // Returns a deep copy built by the copy constructor.
        return new Moment(this);
    }
    public final void setCaption(final String caption) {
        this.caption = caption;
    }
    @Override
    public String getCaption() {
        return caption;
    }
    @Override
    public List<MediaElement> getMediaElements() {
        // Returns the live list rather than a copy, so callers that add or remove entries change
        // this Moment directly.
        return elements;
    }
    @Override
    public void setMomentTimelineStart(final int timeStart) {
        this.timelineStart = timeStart;
    }
    @Override
    public int getMomentTimelineStart() {
        return timelineStart;
    }
    @Override
    public void setMomentLayoutName(final String layoutName) {
        this.layoutName = layoutName;
    }
    @Override
    public String getMomentLayoutName() {
        return layoutName;
    }
    /**
     * Replaces all elements, building each MediaItem from its file, so every entry triggers a disk
     * or video probe. Only "path", "rotate" and "isVideo" are read; a missing or non-numeric
     * "rotate" throws NumberFormatException.
     */
    private void loadElements(final List<HashMap<String, String>> mediaInfo) {
        elements.clear();
        for (int i = 0; i < mediaInfo.size(); i++) {
            final HashMap<String, String> mi = mediaInfo.get(i);
            elements.add(new MediaItem(mi.get("path"),
                    Integer.parseInt(mi.get("rotate")), mi.get("isVideo")));
        }
    }
    /**
     * All lists are indexed in parallel and must be at least as long as photoVideoPathList.
     * dateTakenList holds millisecond timestamps as text, and the hour is taken in the device's
     * default time zone. Moments come out in clock order of their buckets.
     */
    public static ArrayList<Moment> groupByTimeOfDay(
            final List<String> photoVideoPathList,
            final List<String> dateTakenList,
            final List<Integer> rotateList,
            final List<Integer> isVideoList, final List<String> orientationList,
            final List<Integer> durationList, final boolean hasNarration,
            final String narrationIntro, final String narrationMain) {

        final ArrayList<Moment> moments = new ArrayList<Moment>();
        final ArrayList<HashMap<String, String>> lowHourPhotoVideoList = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> dawnPhotoVideoList = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> duskPhotoVideoList = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> midDayPhotoVideoList = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> afternoonPhotoVideoList = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> eveningPhotoVideoList = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> nightPhotoVideoList = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> morningPhotoVideoList = new ArrayList<HashMap<String, String>>();

        // One Calendar is reused for every item; a dateTakenList entry that is not a number makes
        // Long.parseLong throw NumberFormatException.
        final Calendar cal = Calendar.getInstance();
        for (int i = 0; i < photoVideoPathList.size(); i++) {
            cal.setTimeInMillis(Long.parseLong(dateTakenList.get(i)));
            final int hour = cal.get(Calendar.HOUR_OF_DAY);
            // Bucket bounds in hours: [0,6) [6,8) [8,11) [11,13) [13,17) [17,19) [19,22), with 22
            // and 23 falling to the else branch.
            if (6 > hour && hour >= 0) {
                // "wh" and "duration" are stored in every bucket map, but loadElements reads only
                // path, rotate and isVideo, so file probing decides size and duration.
                final HashMap<String, String> value = new HashMap<String, String>();
                value.put("path", photoVideoPathList.get(i));
                value.put("rotate", String.valueOf(rotateList.get(i)));
                // String.valueOf on the Integer gives "1" only for the value 1, which is the only
                // value MediaItem treats as a video.
                value.put("isVideo", String.valueOf(isVideoList.get(i)));
                value.put("wh", orientationList.get(i));
                value.put("duration", String.valueOf(durationList.get(i)));
                lowHourPhotoVideoList.add(value);
            } else if (8 > hour && hour >= 6) {
                final HashMap<String, String> value = new HashMap<String, String>();
                value.put("path", photoVideoPathList.get(i));
                value.put("rotate", String.valueOf(rotateList.get(i)));
                value.put("isVideo", String.valueOf(isVideoList.get(i)));
                value.put("wh", orientationList.get(i));
                value.put("duration", String.valueOf(durationList.get(i)));
                dawnPhotoVideoList.add(value);
            } else if (11 > hour && hour >= 8) {
                final HashMap<String, String> value = new HashMap<String, String>();
                value.put("path", photoVideoPathList.get(i));
                value.put("rotate", String.valueOf(rotateList.get(i)));
                value.put("isVideo", String.valueOf(isVideoList.get(i)));
                value.put("wh", orientationList.get(i));
                value.put("duration", String.valueOf(durationList.get(i)));
                morningPhotoVideoList.add(value);
            } else if (13 > hour && hour >= 11) {
                final HashMap<String, String> value = new HashMap<String, String>();
                value.put("path", photoVideoPathList.get(i));
                value.put("rotate", String.valueOf(rotateList.get(i)));
                value.put("isVideo", String.valueOf(isVideoList.get(i)));
                value.put("wh", orientationList.get(i));
                value.put("duration", String.valueOf(durationList.get(i)));
                midDayPhotoVideoList.add(value);
            } else if (17 > hour && hour >= 13) {
                final HashMap<String, String> value = new HashMap<String, String>();
                value.put("path", photoVideoPathList.get(i));
                value.put("rotate", String.valueOf(rotateList.get(i)));
                value.put("isVideo", String.valueOf(isVideoList.get(i)));
                value.put("wh", orientationList.get(i));
                value.put("duration", String.valueOf(durationList.get(i)));
                afternoonPhotoVideoList.add(value);
            } else if (19 > hour && hour >= 17) {
                final HashMap<String, String> value = new HashMap<String, String>();
                value.put("path", photoVideoPathList.get(i));
                value.put("rotate", String.valueOf(rotateList.get(i)));
                value.put("isVideo", String.valueOf(isVideoList.get(i)));
                value.put("wh", orientationList.get(i));
                value.put("duration", String.valueOf(durationList.get(i)));
                duskPhotoVideoList.add(value);
            } else if (22 > hour && hour >= 19) {
                final HashMap<String, String> value = new HashMap<String, String>();
                value.put("path", photoVideoPathList.get(i));
                value.put("rotate", String.valueOf(rotateList.get(i)));
                value.put("isVideo", String.valueOf(isVideoList.get(i)));
                value.put("wh", orientationList.get(i));
                value.put("duration", String.valueOf(durationList.get(i)));
                eveningPhotoVideoList.add(value);
            } else {
                final HashMap<String, String> value = new HashMap<String, String>();
                value.put("path", photoVideoPathList.get(i));
                value.put("rotate", String.valueOf(rotateList.get(i)));
                value.put("isVideo", String.valueOf(isVideoList.get(i)));
                value.put("wh", orientationList.get(i));
                value.put("duration", String.valueOf(durationList.get(i)));
                nightPhotoVideoList.add(value);
            }
        }

        // Buckets are processed in this fixed order, which sets the order of moments in the
        // result; the bucket caption is applied only when narration is on and is otherwise empty.
        if (lowHourPhotoVideoList.size() > 0) {
            final Moment moment = new Moment();
            moment.loadElements(lowHourPhotoVideoList);
            moment.caption = hasNarration ? "凌晨" : "";
            // The first non-empty bucket reaches splitAndAppend while the result list is still
            // empty, so only that bucket gets the narration captions.
            splitAndAppend(moments, moment, narrationIntro, hasNarration, narrationMain);
        }
        if (dawnPhotoVideoList.size() > 0) {
            final Moment moment = new Moment();
            moment.loadElements(dawnPhotoVideoList);
            moment.caption = hasNarration ? "清晨" : "";
            splitAndAppend(moments, moment, narrationIntro, hasNarration, narrationMain);
        }
        if (morningPhotoVideoList.size() > 0) {
            final Moment moment = new Moment();
            moment.loadElements(morningPhotoVideoList);
            moment.caption = hasNarration ? "上午" : "";
            splitAndAppend(moments, moment, narrationIntro, hasNarration, narrationMain);
        }
        if (midDayPhotoVideoList.size() > 0) {
            final Moment moment = new Moment();
            moment.loadElements(midDayPhotoVideoList);
            moment.caption = hasNarration ? "中午" : "";
            splitAndAppend(moments, moment, narrationIntro, hasNarration, narrationMain);
        }
        if (afternoonPhotoVideoList.size() > 0) {
            final Moment moment = new Moment();
            moment.loadElements(afternoonPhotoVideoList);
            moment.caption = hasNarration ? "下午" : "";
            splitAndAppend(moments, moment, narrationIntro, hasNarration, narrationMain);
        }
        if (duskPhotoVideoList.size() > 0) {
            final Moment moment = new Moment();
            moment.loadElements(duskPhotoVideoList);
            moment.caption = hasNarration ? "傍晚" : "";
            splitAndAppend(moments, moment, narrationIntro, hasNarration, narrationMain);
        }
        if (eveningPhotoVideoList.size() > 0) {
            final Moment moment = new Moment();
            moment.loadElements(eveningPhotoVideoList);
            moment.caption = hasNarration ? "晚上" : "";
            splitAndAppend(moments, moment, narrationIntro, hasNarration, narrationMain);
        }
        if (nightPhotoVideoList.size() > 0) {
            final Moment moment = new Moment();
            moment.loadElements(nightPhotoVideoList);
            moment.caption = hasNarration ? "午夜" : "";
            splitAndAppend(moments, moment, narrationIntro, hasNarration, narrationMain);
        }
        // Drops any moment left with no elements before returning, so callers only ever see
        // moments that hold at least one item.
        final Iterator<Moment> it = moments.iterator();
        while (it.hasNext()) {
            final Moment moment = it.next();
            if (moment.getMediaElements().size() == 0) {
                it.remove();
            }
        }

        return moments;
    }
    /**
     * Appends moment to finalList either whole or cut into consecutive chunks, then, on the first
     * call only, overwrites the leading captions with narration text. The narrationResume
     * parameter receives narrationMain from groupByTimeOfDay.
     */
    private static void splitAndAppend(final ArrayList<Moment> finalList,
            final Moment moment, final String narrationIntro,
            final boolean hasNarration, final String narrationResume) {
        final ArrayList<Moment> sepList = new ArrayList<Moment>();
        // Moments of six items or fewer are appended as the same object, with their items and
        // caption intact.
        if (moment.getMediaElements().size() <= 6) {
            sepList.add(moment);
        } else {
            int listItemCount;
            for (int i = 0; i < moment.getMediaElements().size(); i = i
                    + listItemCount) {
                final Moment newMoment = new Moment();
                // This branch runs only with more than six elements, so the argument passed to
                // randomPositive is always 6.
                listItemCount = AppHelper
                        .randomPositive(moment.getMediaElements().size() <= 6 ? 2
                                : 6);

                final List<HashMap<String, String>> elements = new ArrayList<HashMap<String, String>>();

                // The end index is capped at the list size, so the last chunk can be shorter; with
                // 10 items and draws of 4 then 6, the chunks are items 0 to 3 and 4 to 9.
                for (int j = i; j < (i + listItemCount > moment
                        .getMediaElements().size() ? moment.getMediaElements()
                        .size() : i + listItemCount); j++) {
                    final HashMap<String, String> value = new HashMap<String, String>();
                    final MediaItem item = (MediaItem) moment
                            .getMediaElements().get(j);
                    // Each chunk item is rebuilt from the old item's effective path, so the new
                    // item's original path is whatever getMediaFilePath returned, and its cropped,
                    // snapshot and final paths start empty.
                    value.put("path", item.getMediaFilePath());
                    value.put("rotate", String.valueOf(item.getRotate()));
                    value.put("isVideo", String.valueOf(item.isVideo() ? "1" : "0"));
                    value.put("wh", item.getWidth() + "-" + item.getHeight());
                    value.put("duration", String.valueOf(item.getPlaybackDuration()));
                    elements.add(value);
                }
                // Rebuilding through loadElements probes every file again and keeps rotate and the
                // video flag from the old item.
                newMoment.loadElements(elements);
                // Only the first chunk inherits the bucket caption; later chunks get an empty one.
                if (i == 0) {
                    newMoment.caption = moment.getCaption();
                } else {
                    newMoment.caption = "";
                }

                sepList.add(newMoment);
            }
        }

        // Runs only when finalList is still empty, that is for the first bucket of
        // groupByTimeOfDay. The bucket caption is saved, the first moment gets the intro, and when
        // the resume text is non-empty and a second moment exists that one gets it; the saved
        // caption moves to the next moment if there is one. Three chunks with a resume come out as
        // intro, resume, bucket caption; two chunks with a resume lose the bucket caption.
        if (hasNarration && sepList.size() > 0) {
            if (finalList.size() == 0) {
                String curCap = sepList.get(0).getCaption();
                sepList.get(0).caption = narrationIntro;
                int pos = 1;
                if (!TextUtils.isEmpty(narrationResume)
                        && sepList.size() > pos) {
                    sepList.get(1).caption = narrationResume;
                    pos++;
                }
                if (sepList.size() > pos) {
                    sepList.get(pos).caption = curCap;
                }
            }
        }
        for (final Moment mm : sepList) {
            finalList.add(mm);
        }
    }
	public final int countVideos() {
		return countElements(true);
	}
	public final int countPhotos() {
		return countElements(false);
	}
	/**
	 * Counts matching items; every element is cast to MediaItem, so any other MediaElement type
	 * throws ClassCastException.
	 */
	private final int countElements(boolean isVideo) {
		int count = 0;
        for (int i = 0; i < elements.size(); i++) {
        	final MediaItem item = (MediaItem) elements.get(i);
        	if (isVideo && item.isVideo() ||
        			!isVideo && !item.isVideo()) {
        		count++;
        	}
        }
        return count;
	}
	/**
	 * setUseOriginal(true) always leaves useOriginal true and keeps finalPath, so an item can
	 * later switch back to its final file with setUseOriginal(false) if that file still exists.
	 */
	public final void useOriginals() {
        for (final MediaElement element : elements) {
            ((MediaItem) element).setUseOriginal(true);
        }	
	}
}
