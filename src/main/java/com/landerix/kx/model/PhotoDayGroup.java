/*
 * Holds the media taken on one day, kept sorted oldest first. It provides counts of images and
 * videos and a formatted date. It also provides a place name looked up on demand: setAddressQuery
 * stores a query and marks the location unresolved, and resolveLocation later turns the query into
 * a place name through AppHelper.
 */
package com.landerix.kx.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.rd.gallery.ImageItem;
import com.rd.gallery.Media;
import com.rd.gallery.VideoObject;
import com.landerix.kx.device.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public final class PhotoDayGroup {


    /**
     * The pattern gives year, month and day with Chinese unit characters and no zero padding of
     * month or day.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");

    /**
     * Orders by getDateTaken ascending using explicit comparisons, so large long differences
     * cannot overflow an int result.
     */
    private static Comparator<Media> byDateComparator = new Comparator<Media>() {

        @Override
        public int compare(Media lhs, Media rhs) {
            return lhs.getDateTaken() < rhs.getDateTaken() ? -1
                    : (lhs.getDateTaken() > rhs.getDateTaken() ? 1 : 0);
        }
    };

    private Date date;
    private ArrayList<Media> photos;
    private String location;


    private String addressQuery;
    private boolean locationResolved;
  
    public void setAddressQuery(String s) {
        addressQuery = s;
        locationResolved=false;
    }
    
    public boolean isLocationResolved() {
        return locationResolved;
    }
    
    public ArrayList<Media> getPhotos() {
        return photos;
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered as well; a null list is
     * stored without sorting.
     */
    public void setPhotos(ArrayList<Media> photos) {
        this.photos = photos;
        if (this.photos != null) {
            Collections.sort(this.photos, byDateComparator);
        }
    }

    public String getLocation() {
        return location;
    }

    /**
     * Counts only ImageItem entries, and countVideos counts only VideoObject entries, so media of
     * any other type appears in neither count.
     */
    public int countPhotos() {
        int c = 0;
        for (Media ma : photos) {
            if (ma instanceof ImageItem) {
                c++;
            }
        }
        return c;
    }

    public int countVideos() {
        int c = 0;
        for (Media ma : photos) {
            if (ma instanceof VideoObject) {
                c++;
            }
        }
        return c;
    }

    public void setDate(Date time) {
        date = time;
    }

    public Date getDate() {
        return date;
    }

    public String formatDate() {
        return dateFormat.format(date);
    }

    @Override
    public String toString() {
        return "mDate:" + date + " images:" + photos.size();
    }

    /**
     * Marks the location as resolved even when there is nothing to look up. Returns true only when
     * a non-empty query was passed to reverseGeocode.
     */
    public boolean resolveLocation() {
    	locationResolved = true;
        if (!TextUtils.isEmpty(addressQuery)) {
            location = AppHelper.reverseGeocode(addressQuery);
            return true;
        }

        return false;
    }

}
