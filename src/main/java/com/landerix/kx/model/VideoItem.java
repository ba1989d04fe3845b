/*
 * Holds one video or photo post's metadata behind the IVideoItemInfo interface and carries it
 * between Android components as a Parcelable. Getters and setters store fields, and several of
 * them normalise blanks: vid falls back to "0", fid and uploadStatus to "", guid to "" on read. A
 * second group builds local screenshot JPEGs. Video frames or photo files are clipped and scaled
 * to 640x360, saved through saveShotBitmap, and recorded in videoShots. fixPhotoShotsPath and
 * cleanUp later copy or delete those files. toString returns videoUrl, and that value is also used
 * as the local source path for frame grabs.
 */
package com.landerix.kx.model;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.dialog.Logger2;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.BitmapHelper;
import com.rd.dialog.TimeUtil;
import com.rd.model.IVideoItemInfo;
import com.rd.model.VideoPlatform;
import com.landerix.kx.device.ScaledBitmapLoader;
import com.landerix.kx.device.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Parcel order in writeToParcel and CREATOR must match field for field. Fields that are not
 * written, such as cai, favorited, idol, distance and photos, come back at their defaults after
 * unparceling.
 */
public class VideoItem implements Parcelable, IVideoItemInfo {
    private String            time;
    private String            pubTime;
    private String            author;
    private String            head;
    private String            videoUrl;
    private String            videoShareUrl;
    private String            title;
    private String            description;
    private String            location;
    private String            thumbnail;
    private String            lon;
    private String            lat;
    /**
     * Raw duration; getLDuration divides it by 1000 when lDuration is unset.
     */
    private long              duration;
    /**
     * Defaults to "0", and setVid restores "0" for empty input.
     */
    private String            vid         = "0";
    /**
     * Used instead of vid by isValidVid, the share URL, and the file names built in
     * fixPhotoShotsPath and cleanUp.
     */
    private String            fid         = "";
    private String            uploadStatus;
    private int               check;
    private int               zan;
    private int               cai;
    private int               cmtCount;
    private long              id;
    /**
     * Frame positions that createVideoShots reads index by index; slot i of videoShots gets the
     * frame taken at videoshotTimes[i].
     */
    private long[]            videoshotTimes;
    /**
     * Each slot holds a local JPEG path, a URL starting with "http", or null when no frame or
     * image was produced.
     */
    private String[]          videoShots;
    private VideoPlatform     platform    = VideoPlatform.RD;
    private String            videoTypes;
    private String            videoTypeIds;
    private long              updateTime;
    private int               lDuration;
    private boolean           uploading;
    private String            guid;
    private boolean           favorited;
    public boolean            extraFlag;
    public String			  extraText;
    private int               width;
    private int               height;
    private int               deleted=0;
    private int               idol=0;
    private int               like=0;
    private String            formattime;
    private String            distance;//距离
    String					  formatcount;
    //统计数----------------------------
    private String viewCount;// 阅读量
    private String videolabel;
    private boolean           alreadyZan; //当前用户是否已赞
    
    @Override
    public String getVideolabel() {
		return TextUtils.isEmpty(videolabel)?"":videolabel;
	}

	@Override
	public void setVideolabel(String videolabel) {
		this.videolabel = videolabel;
	}

	private String[]          photos;
    private Runnable pendingTask;
    private String            favoriteTime;
    public final void setPhotos(String[] photos) {
		this.photos = photos;
	}
	public final String[] getPhotos() {
		return photos;
	}
	
	/**
	 * Stores the task only when none is pending and reports whether it was stored. A second caller
	 * gets false until clearPendingTask runs.
	 */
	public final boolean setPendingTaskIfAbsent(Runnable pendingTask) {
        if (this.pendingTask == null) {
            this.pendingTask = pendingTask;
            return true;
        } else {
            return false;
        }
    }
	/** 获取待执行的任务 */
    public final Runnable getPendingTask() {
        return pendingTask;
    }
    /** 清除待执行的任务 */
    public final void clearPendingTask() {
        if (pendingTask != null) {
            pendingTask = null;
        }
    }
	@Override
	public String getViewCount() {
		return viewCount;
	}
	@Override
	public String getFormattedViewCount() {
	  if(!TextUtils.isEmpty(viewCount)){
		  // Integer.parseInt throws NumberFormatException for a non-numeric count, and that
		  // exception is not caught here.
		  int nViewCount = Integer.parseInt(viewCount);
	      // Counts of a million or more use the ten-thousand unit with one truncated decimal. For
	      // example, 1234567 gives 1234567 / 10000 = 123 and (1234567 % 10000) / 1000 = 4, so the
	      // result is "123.4 万次". Smaller counts are grouped by thousands, so 5000 becomes "5,000
	      // 次".
	      if(nViewCount >= 1000000 ){
	          return nViewCount / 10000 + "." + (nViewCount % 10000) / 1000 + " 万次";
	      }else{
	        return new DecimalFormat("##,###,###").format(nViewCount)+" 次";
	      }
	  }else {
		return "0 次";
	  } 
	}
	@Override
	public String getExistVideoShots(){
		// Returns the first non-empty screenshot entry, or null when the array is null, empty or
		// all blank.
		if (videoShots!=null&&videoShots.length>0){
			for (int i=0;i<getVideoShots().length;i++){
				if (!TextUtils.isEmpty(getVideoShots()[i])){
					return getVideoShots()[i];
				}
			}
		}
		return null;
	}
	@Override
	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}
	@Override
	public String getPubTime() {
		return pubTime;
	}

	@Override
	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	@Override
	public boolean isUploading() {
		return uploading;
	}

	@Override
	public void setIsUploading(boolean uploading) {
		this.uploading = uploading;
	}

	@Override
	public String getHead() {
		return TextUtils.isEmpty(head) ? "" : head;
	}

	@Override
	public void setHead(String head) {
		this.head = head;
	}

	@Override
	public long getLDuration() {
		// A stored lDuration of 0 falls back to the raw duration. For example, duration 65000 with
		// lDuration 0 gives 65.
		if (lDuration == 0 && duration > 0) {
			return duration / 1000;
		}
		return lDuration;
	}

	@Override
	public void setLDuration(int lDuration) {
		this.lDuration = lDuration;
	}

	@Override
	public VideoPlatform getPlatform() {
		return platform;
	}

	@Override
	public void setPlatform(VideoPlatform platform) {
		this.platform = platform;
	}

	@Override
	public int getZan() {
		return zan;
	}

	@Override
	public void setZan(int zan) {
		this.zan = zan;
	}
	@Override
	public int getCai() {
		return cai;
	}
	@Override
	public void setCai(int cai) {
		this.cai = cai;
	}
	@Override
	public int getCmtCount() {
		return cmtCount;
	}
	@Override
	public void setCmtCount(int cmtCount) {
		this.cmtCount = cmtCount;
	}

	@Override
	public String getVid() {
		return vid;
	}

	@Override
	public void setVid(String vid) {
		if (TextUtils.isEmpty(vid)) {
			this.vid = "0";
		} else {
			this.vid = vid;
		}
	}

	@Override
	public String getFid() {
		return fid;
	}

	@Override
	public void setFid(String fid) {
		if (TextUtils.isEmpty(fid)) {
			this.fid = "";
		} else {
			this.fid = fid;
		}
	}
	
	@Override
	public String getUploadStatus() {
        return uploadStatus;
    }
	
	@Override
	public void setUploadStatus(String uploadStatus) {
	    if (TextUtils.isEmpty(uploadStatus)) {
            this.uploadStatus = "";
        } else {
            this.uploadStatus = uploadStatus;
        }
    }

	@Override
	public boolean isValidVid() {
		return !TextUtils.isEmpty(fid) && !fid.equals("0");
	}

	@Override
	public String getShareUrlByVid() {
		if (isValidVid()) {
			// Only the SIMI platform builds its link from fid; the others return the stored
			// videoShareUrl, which may be null.
			if (getPlatform() == VideoPlatform.SIMI) {
				return "http://share.example?i=" + getFid();
			} else {
				return videoShareUrl;
			}
		} else {
			return "";
		}
	}

	@Override
	public int getCheck() {
		return check;
	}

	@Override
	public void setCheck(int check) {
		this.check = check;
	}
   @Override
   public void setAuthor(String author) {
       this.author = author;
    }
	@Override
	public String getAuthor() {
	    // Falls back to a fixed default name when author is null or empty.
	    return getAuthor("秀友");
    }
	
	@Override
	public String getAuthor(String defaultValue){
	    return !TextUtils.isEmpty(author) ? author : defaultValue;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public void setVideoShots(String[] shots) {
		videoShots = shots;
	}

	@Override
	public String[] getVideoShots() {
		return videoShots;
	}

	@Override
	public void setVideoshotTimes(long[] times) {
		videoshotTimes = times;
	}

	@Override
	public void setVideoshotTimes(String times) {
		// Parses a comma-separated list, so "1000,5000,9000" becomes {1000, 5000, 9000}. If any
		// element is not a number, the whole array is set to null. Null or empty input leaves the
		// previous array unchanged.
		if (!TextUtils.isEmpty(times)) {
			try {
				String[] ss = times.split(",");
				videoshotTimes = new long[ss.length];
				int i = 0;
				for (String s : ss) {
					videoshotTimes[i++] = Long.parseLong(s);
				}
			} catch (Exception e) {
				videoshotTimes = null;
			}
		}
	}

	@Override
	public long[] getVideoshotTimes() {
		return videoshotTimes;
	}

	@Override
	public String getVideoshotTimesString() {
		// Inverse of the String setter: {1000, 5000} gives "1000,5000" once the trailing comma is
		// removed; null or empty arrays give "".
		String result = "";
		if (videoshotTimes != null && videoshotTimes.length > 0) {
			for (long l : videoshotTimes) {
				result += String.format("%d,", l);
			}
			return result.endsWith(",") ? result.substring(0, result.length() - 1) : result;
		} else {
			return result;
		}
	}

	@Override
	@TargetApi(10)
	public void createVideoShots() {
		// videoshotTimes must be non-null. The source is toString(), which is the video URL used
		// as a file path, and each time point is narrowed to int before the frame is grabbed.
		videoShots = new String[videoshotTimes.length];
		for (int i = 0; i < videoShots.length; i++) {
			createVideoShot(toString(), i, (int) videoshotTimes[i]);
		}
	    Logger2.log("createVideoShots", toString() + ".....shijiandian.." + Arrays.toString(videoshotTimes) + Arrays.toString(videoShots));
	}
	
	@Override
	public void createVideoShots2(String mp4, int index) {
	    // Always grabs the frame at 3000, and videoShots must already have a slot at index.
	    createVideoShot(mp4, index, 3000);
	}

	/**
	 * 获取帧,存放文件
	 */
	private void createVideoShot(String mp4, int index, int timeMs) {
		// Frame is taken at timeMs, then clipped and scaled to 640x360. If no
		// frame comes back, the slot is left untouched, so videoShots must already be sized to
		// include index.
		Bitmap bitmap = ScaledBitmapLoader.getVideoFrame(mp4, timeMs);
		if (bitmap != null) {
			Bitmap bitmapScale = BitmapHelper.scaleBitmap(BitmapHelper.clipBitmap(bitmap, 640, 360), 640, 360);
			videoShots[index] = saveShotBitmap(bitmapScale, index);
		}
	}

    public static String makeShotFile(String mp4, int timeMs) {
        Bitmap bitmap = ScaledBitmapLoader.getVideoFrame(mp4, timeMs);
        if (bitmap != null) {
            Bitmap bitmapClip = BitmapHelper.clipBitmap(bitmap, 640, 360);
            Bitmap bitmapScale = BitmapHelper.scaleBitmap(bitmapClip, 640, 360);
            // Unlike createVideoShot, this writes to a fresh file path built by StorageUtil and
            // leaves videoShots untouched. It returns null when no frame could be read.
            return BitmapHelper.saveBitmap(bitmapScale, StorageUtil.buildFilePath("KX_Temp-diy", "jpg"));
        } else {
            return null;
        }
    }
	
	@Override
    public void createPhotoShots(String[] photoShots) {
        // Each entry has the form "type,path". Type "1" means a video whose frame at 3000 is
        // grabbed; any other type means an image file. Null or empty entries leave their slot
        // null, and a non-empty entry without a comma throws when paths[1] is read.
        int count = photoShots.length;
        videoShots = new String[count];
        for(int i=0;i<count;i++){
            String srcPath=photoShots[i];
            if(srcPath==null || "".equals(srcPath)){
                continue;
            }
            String[] paths=srcPath.split(",");
            if(paths[0].equals("1")){
                this.createVideoShots2(paths[1], i);
            }else{
                Bitmap bitmap=null;
                String path=paths[1];
                int[] widths = new int[2]; 
                BitmapFactory.Options options2 = new BitmapFactory.Options(); 
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
                // returns no bitmap.
                options2.inJustDecodeBounds = true; 
                BitmapFactory.decodeFile(path, options2); 
                widths[0] = options2.outWidth; 
                widths[1] = options2.outHeight; 
                // Only images larger than 640x360 in both dimensions are subsampled; the rest are
                // decoded at full size.
                if(widths[0]>640 && widths[1]>360){
                    
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds=true;//只读边,不读内容
                    BitmapFactory.decodeFile(path, newOpts);
                    double w = newOpts.outWidth;
                    double h = newOpts.outHeight;
                    float width = 640;
                    float height = 360;
                    int be = 1;
                    if (w > width && h > height) {
                        be = (int) (w / width);
                        // Ends up choosing the smaller of the two integer ratios. A 2560x1080
                        // image gives 4 and 3, so the sample size is 3. A 1280x1440 image gives 2
                        // and 4, so it is 2. Either way the decoded bitmap stays at least 640 wide
                        // or 360 high.
                        be = (int) (h / height) > be ? (int) (w / width) : (int) (h / height);
                    }
                    
                    // Must be reset so the second decode returns pixels instead of only bounds.
                    newOpts.inJustDecodeBounds=false;
                    newOpts.inSampleSize=be;//设置采样率
                    
                    bitmap=BitmapFactory.decodeFile(path, newOpts);
                }else{
                    bitmap = BitmapFactory.decodeFile(paths[1]);
                }
                Bitmap bitmapClip = BitmapHelper.clipBitmap(bitmap, 640, 360);
                Bitmap bitmapScale = BitmapHelper.scaleBitmap(bitmapClip, 640, 360);
                videoShots[i] = saveShotBitmap(bitmapScale, i);
            }
        }
    }
	
	public final void loadShotsFromCache() {
	    // toString() is the video URL, which here is treated as a local mp4 path. Three slots are
	    // allocated, but only slot 0 is filled, and only when that file exists.
	    String path = this.toString();
	    if (new File(path).exists()) {// 判断mp4存在
	        videoShots = new String[3];
	        createVideoShots2(path, 0);
	    }
    }
	
	@Override
	public void fixPhotoShotsPath() {
        if(videoShots!=null){
            String path;
            for (int i = 0; i < videoShots.length; i++) {
                path = videoShots[i];
                if (!TextUtils.isEmpty(path)) {
                    // Copies each non-empty shot to a name built from fid and the 1-based slot
                    // number, then points the slot at the copy. The source file is kept, and if
                    // the copy fails the slot still points at the new path.
                    String res = AppHelper.buildFilePath(fid + "-sl" + (i + 1), "jpg");
                    copyFile(path, res);
                    videoShots[i] = res;
                }
            }
        }
    }
	
	public static void copyFile(String filepath, String newpath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(filepath);
            // A missing source file is skipped silently. Any IO error is caught and printed, so
            // callers cannot tell whether the copy happened.
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(filepath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newpath);
                // Streams in 1444-byte chunks and prints the running byte total after each write.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }
	
	private static String saveShotBitmap(Bitmap bitmap, int index) {
        // File names depend only on the slot index, so every call for the same index writes to the
        // same two paths. The returned path is the temp file; the rd-named copy is not recorded.
        String shotFilePath = BitmapHelper.saveBitmap(bitmap, AppHelper.buildFilePath("KX_Temp-sl" + (index + 1), "jpg"));
        copyFile(shotFilePath, AppHelper.buildFilePath("rd-sl" + (index + 1), "jpg"));
        return shotFilePath;

	}
	
	@Override
	public String getTime() {
		return time;
	}

	@Override
	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public String getVideoShareUrl() {
		return videoShareUrl;
	}

	@Override
	public void setVideoShareUrl(String videoShareUrl) {
		this.videoShareUrl = videoShareUrl;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public String getDurationFormated() {
		// Formatting of the raw duration is left to TimeUtil.
		return TimeUtil.formatDuration(duration);
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public String getLon() {
		return lon;
	}

	@Override
	public void setLon(String lon) {
		this.lon = lon;
	}

	@Override
	public String getLat() {
		return lat;
	}

	@Override
	public void setLat(String lat) {
		this.lat = lat;
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public String getTitle(String def) {
		return !TextUtils.isEmpty(title) ? title : def;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getLocation(String def) {
	     return !TextUtils.isEmpty(location) ? location : def;
	}

	@Override
	public void setLocation(String location) {
		// Trims surrounding whitespace and keeps null as null.
		this.location = location == null ? location : location.trim();
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getVideoTypes() {
		return videoTypes;
	}

	@Override
	public void setVideoTypes(String videoTypes) {
		// Removes every "null" substring, so "nullfunny" becomes "funny". A null argument throws
		// NullPointerException from indexOf.
		if (videoTypes.indexOf("null") >= 0) {
			this.videoTypes = videoTypes.replace("null", "");
		} else {
			this.videoTypes = videoTypes;
		}
	}

	@Override
	public String getVideoTypeIds() {
		return videoTypeIds;
	}

	@Override
	public void setVideoTypeIds(String videoTypeIds) {
		this.videoTypeIds = videoTypeIds;
	}

	@Override
	public long getUpdateTime() {
		return this.updateTime;
	}

	@Override
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(time);
		parcel.writeString(pubTime);
		parcel.writeString(head);
		parcel.writeString(author);
		parcel.writeString(videoUrl);
		parcel.writeString(videoShareUrl);
		parcel.writeLong(duration);
		parcel.writeString(lon);
		parcel.writeString(lat);
		parcel.writeString(location);
		parcel.writeString(title);
		parcel.writeString(thumbnail);
		parcel.writeString(description);
		parcel.writeString(vid);
		parcel.writeInt(check);
		parcel.writeInt(zan);
		parcel.writeInt(like);
		parcel.writeInt(cmtCount);
		parcel.writeLong(id);
		parcel.writeLongArray(videoshotTimes);
		// The platform is written by ordinal and read back through VideoPlatform.valueOf(int), so
		// reordering the enum constants changes how stored parcels decode.
		parcel.writeInt(platform.ordinal());
		parcel.writeStringArray(videoShots);
		parcel.writeString(viewCount);
		parcel.writeString(videoTypes);
		// Reads through the getter, which returns the field unchanged.
		parcel.writeLong(getUpdateTime());
		parcel.writeString(videoTypeIds);
		parcel.writeInt(lDuration);
		parcel.writeString(guid);
		parcel.writeString(fid);
		parcel.writeString(uploadStatus);
		parcel.writeInt(width);
		parcel.writeInt(height);
		parcel.writeString(formattime);
	}

	public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
		@Override
		public VideoItem createFromParcel(Parcel parcel) {
			VideoItem videoItem = new VideoItem();
			videoItem.setTime(parcel.readString());
			videoItem.setPubTime(parcel.readString());
			videoItem.setHead(parcel.readString());
			videoItem.setAuthor(parcel.readString());
			videoItem.setVideoUrl(parcel.readString());
			videoItem.setVideoShareUrl(parcel.readString());
			videoItem.setDuration(parcel.readLong());
			videoItem.setLon(parcel.readString());
			videoItem.setLat(parcel.readString());
			videoItem.setLocation(parcel.readString());
			videoItem.setTitle(parcel.readString());
			videoItem.setThumbnail(parcel.readString());
			videoItem.setDescription(parcel.readString());
			videoItem.setVid(parcel.readString());
			videoItem.setCheck(parcel.readInt());
			videoItem.setZan(parcel.readInt());
			// The value written for like is restored here through setlike, in the same position.
			videoItem.setlike(parcel.readInt());
			videoItem.setCmtCount(parcel.readInt());
			videoItem.setId(parcel.readLong());
			videoItem.setVideoshotTimes(parcel.createLongArray());
			videoItem.setPlatform(VideoPlatform.valueOf(parcel.readInt()));
			videoItem.setVideoShots(parcel.createStringArray());
			videoItem.setViewCount(parcel.readString());
			// Assigned directly rather than through setVideoTypes, so a null string read from the
			// parcel stays null instead of reaching the indexOf call.
			videoItem.videoTypes = parcel.readString();
			videoItem.setUpdateTime(parcel.readLong());
			videoItem.setVideoTypeIds(parcel.readString());
			videoItem.setLDuration(parcel.readInt());
			videoItem.setGuid(parcel.readString());
			videoItem.setFid(parcel.readString());
			videoItem.setUploadStatus(parcel.readString());
			videoItem.setWidth(parcel.readInt());
			videoItem.setHeight(parcel.readInt());
			videoItem.setFormattime(parcel.readString());
			return videoItem;
		}

		@Override
		public VideoItem[] newArray(int size) {
			return new VideoItem[size];
		}
	};

	@Override
	public String toString() {
		// Falls back to Object.toString when videoUrl is null, and frame-grabbing methods then
		// receive that string as their source path.
		return (videoUrl != null) ? videoUrl : super.toString();
	}

	@Override
	public String getValidThumbnailUrl() {
		// Prefers the first screenshot that starts with "http" over the thumbnail field, and
		// returns the thumbnail when no shot is remote.
		String result = getThumbnail();
		String[] shots = getVideoShots();
		if (shots != null) {
			for (int i = 0; i < shots.length; i++) {
				if (!TextUtils.isEmpty(shots[i]) && shots[i].startsWith("http")) {
					result = videoShots[i];
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	public void cleanUp() {
	    // Nothing is deleted when AppHelper.isFeatureEnabled() returns true.
	    if(AppHelper.isFeatureEnabled()) return;
	    
		// Deletes the thumbnail file named after fid, then every shot path that exists locally;
		// remote URLs in videoShots fail the exists check and are left alone.
		File thumbFile = new File(AppHelper.buildFilePath(fid + "-tx", "jpg"));
		if (thumbFile.exists()) {
			thumbFile.delete();
			Logger2.log("VideoItem ", "clean up:" + thumbFile.getPath());
		}
		if (videoShots != null) {
			for (String shot : videoShots) {
			    if(shot!=null && !"".equals(shot)){
	                File file = new File(shot);
	                if (file.exists()) {
	                    file.delete();
	                    Logger2.log("VideoItem ", "clean up:" + shot);
	                }
			    }
			}
		}
	}
	
	@Override
	public void setFavoriteTime(String time) {
	    favoriteTime = time;
	}

	@Override
	public String getFavoriteTime() {
	    return favoriteTime;
	}
	@Override
    public String getGuid() {
        // Replaces a null guid with "" on first read, so later reads never return null.
        if (guid == null)  
            guid = "";
        
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public void setFavorited(boolean flag) {
        this.favorited = flag;
    }

    @Override
    public boolean isFavorited() {
        return favorited;
    }
    @Override
    public boolean mp4IsEnable(){
    	// Besides null and empty, the literal string "(null)" also counts as no video.
    	return getVideoUrl()!=null&&!"".equals(getVideoUrl())&&!"(null)".equals(getVideoUrl())?true:false;
    }
    
	@Override
	public boolean getisAlreadyZan() {
		return alreadyZan;
	}

	@Override
	public void setisAlreadyZan(boolean alreadyZan) {
		this.alreadyZan = alreadyZan;
	}

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }
    @Override
    public int getdeleted() {
        return deleted;
    }

    @Override
    public void setdeleted(int delete) {
        this.deleted = delete;
    }
    @Override
    public void setFormattime(String formattime) {
        this.formattime = formattime;
    }
    @Override
    public String getFormattime() {
        return formattime;
    }
    @Override
    public void setFormatcount(String formatcount) {
        this.formatcount =  formatcount;
    }
    
    @Override
    public String getFormatcount() {
        return formatcount;
    }
    @Override
    public int getlike() {
        return like;
    }
    @Override
    public void setlike(int like) {
        this.like=like;
    }
    @Override
    public int getidol() {
        return idol;
    }
    @Override
    public void setidol(int idol) {
        this.idol=idol;
    }
    @Override
    public void setdistance(String distance) {
        this.distance=distance;
    }
    @Override
    public String getdistance() {
        return distance;
    }
    
}
