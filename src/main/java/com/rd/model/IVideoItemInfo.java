/*
 * The contract for a video entry. It covers identity (guid, vid, id, fid), author and title, media
 * and thumbnail URLs, counts such as views, comments, zan, likes and cai, location and
 * coordinates, upload state, share URLs, and video shot times and paths. getAuthor, getTitle and
 * getLocation each have an overload that takes a default string. Duration has two accessor pairs
 * of different widths.
 */
package com.rd.model;

import android.annotation.TargetApi;
import android.os.Build;

public interface IVideoItemInfo {
    public String getGuid();

    public void setGuid(String guid);

    public String getHead();// 头像

    public void setHead(String head);

    public void setHeight(int height);

    public int getHeight();

    public int getWidth();

    public void setWidth(int width);

    public String getVid();

    public void setVid(String vid);

    public String getThumbnail();

    public void setThumbnail(String thumbnail);

    String getValidThumbnailUrl();

    public String getAuthor(String defaultAuthor);

    public String getAuthor();

    public void setAuthor(String author);

    String getTitle(String defaultTitle);

    public String getTitle();

    String getLocation(String defaultTitle);

    public String getPubTime();

    public void setPubTime(String pubTime);

    /**
     * A long duration pair, separate from the getLDuration and setLDuration pair.
     */
    long getDuration();

    void setDuration(long duration);

    public String getVideoTypeIds();// 所属视频类型 代表 id

    public String getVideoTypes();// 所属视频类型 代表 name

    public long getId();

    public void setId(long id);

    public String getViewCount();

    public String getFormattedViewCount();

    public void setViewCount(String viewCount);

    public void setDescription(String des);

    public String getDescription();

    public String getTime();

    public void setTime(String time);

    public String getFormattime();

    public void setFormattime(String time);

    public void setLocation(String location);

    public VideoPlatform getPlatform();

    public void setPlatform(VideoPlatform platform);

    public String getVideoUrl();

    public void setVideoUrl(String videoUrl);

    public void setTitle(String title);

    public void setdeleted(int deleted);

    public void setCmtCount(int count);

    public void setdistance(String dis);

    public int getdeleted();

    public String getdistance();

    public int getCmtCount();

    public void setisAlreadyZan(boolean iszan);// 当前用户是否已点赞

    public boolean getisAlreadyZan();// 当前用户是否已点赞

    public void setZan(int zan);

    public int getZan();

    public long getUpdateTime();

    public void setUpdateTime(long updateTime);

    public void setVideoTypeIds(String typeIds);

    public void setVideoTypes(String types);

    // get formated duration description
    String getDurationFormated();

    long getLDuration();

    /**
     * The setter takes an int while getLDuration returns a long, so any value set this way fits in
     * int range.
     */
    void setLDuration(int duration);

    // clean item up
    void cleanUp();

    public void setIsUploading(boolean state);

    public boolean isUploading();

    public void setUploadStatus(String state);

    public String getUploadStatus();

    public boolean isValidVid();

    public boolean mp4IsEnable();

    public String getShareUrlByVid();

    public String getVideoShareUrl();

    public void setVideoShareUrl(String vid);

    /**
     * Shot times can be set and read either as a long array or as a single string.
     */
    public long[] getVideoshotTimes();

    public String getVideoshotTimesString();

    public void setVideoshotTimes(long[] times);

    public void setVideoshotTimes(String times);

    void createPhotoShots(String[] times);

    /**
     * The TargetApi annotation tells lint that implementations may use API level 10 calls here
     * without a version check.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    void createVideoShots();

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    void createVideoShots2(String videoPath, int index);

    void fixPhotoShotsPath();

    String[] getVideoShots();

    String getExistVideoShots();

    void setVideoShots(String[] shots);

    public String getFid();

    public void setFid(String fid);

    /**
     * Latitude and longitude are kept as strings, not numbers.
     */
    public String getLat();

    public void setLat(String lat);

    public String getLon();

    public void setLon(String lon);

    public void setCheck(int check);

    public int getCheck();

    public void setFavoriteTime(String time);

    public String getFavoriteTime();

    public void setFormatcount(String str);

    public String getFormatcount();

    public String getVideolabel();

    public void setVideolabel(String label);

    public int getCai();

    public void setCai(int cai);

    public int getlike();

    public void setlike(int like);

    public boolean isFavorited();

    public void setFavorited(boolean favorited);

    public int getidol();

    public void setidol(int i);

    /**
     * Object already supplies toString, so this declaration does not force implementations to
     * override it.
     */
    @Override
    String toString();
}
