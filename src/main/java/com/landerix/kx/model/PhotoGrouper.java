/*
 * Builds day groups of gallery media. It reads bucket ids from the default storage location, opens
 * one list per bucket, merges the non-empty lists and walks the merged list in order. Consecutive
 * items taken on the same calendar day as the first item of a run form one group. Runs that keep
 * at least four items become PhotoDayGroup entries, which are appended to the caller's list; that
 * list is then sorted newest first.
 */
package com.landerix.kx.model;

import android.content.Context;

import com.rd.dialog.StoragePaths;
import com.rd.gallery.ImageManager;
import com.rd.gallery.Media;
import com.rd.gallery.MediaSource;
import com.rd.gallery.MergedMediaSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class PhotoGrouper {
  


    /**
     * max caps the items kept per group, and a negative value means no cap; because a group needs
     * four items, a max from 0 to 3 produces no groups.
     */
    public static void groupPhotosByDay(Context con, ArrayList<PhotoDayGroup> mGroups, int max) {

        ImageManager.ImageListParam param = ImageManager.createParam(StoragePaths.getDefaultLocation());
        MediaSource source = ImageManager.createImageList(con.getContentResolver(), param);
        HashMap<String, String> hs = source.getBucketIds();
        // The first list serves only to collect bucket ids and is closed at once; each per-bucket
        // list reuses the same param object with bucketId changed.
        source.close();
        ArrayList<MediaSource> sources = new ArrayList<MediaSource>();
        param.isEmptyList = false;
        for (Map.Entry<String, String> enry : hs.entrySet()) {
            param.bucketId = enry.getKey();
            param.inclusion = 1;
            MediaSource sour = ImageManager.createImageList(con.getContentResolver(), param);
            if (!sour.isEmpty()) {
                sources.add(sour);

            }
        }
        hs.clear();
        MediaSource src = new MergedMediaSource(sources.toArray(new MediaSource[sources.size()]),
                1, false);
        try {
            int i = 0;
            int start = 0;
            boolean flag = false;
            try {
                Calendar calSrc = Calendar.getInstance();
                Calendar calDest = Calendar.getInstance();
                do {
                    flag = true;
                    String addr = "";
                    ArrayList<Media> images = new ArrayList<Media>();
                    // Each pass of the do loop handles one run that begins at start. The inner
                    // loop stops after the first item from another day by setting flag to false,
                    // and that item's index becomes the next start. Example with days A,A,A,A,B,B
                    // and max -1: the first pass adds a group of four A items at index 4. The
                    // second pass keeps two B items and drops them at the last index.
                    for (i = start; i < src.getCount() && flag; i++) {
                        Media info = src.getMediaAt(i);
                        calSrc.setTimeInMillis(src.getMediaAt(start).getDateTaken());
                        calDest.setTimeInMillis(info.getDateTaken());
                        if (calSrc.get(Calendar.YEAR) == calDest.get(Calendar.YEAR)
                                && calSrc.get(Calendar.MONTH) == calDest.get(Calendar.MONTH)
                                && calSrc.get(Calendar.DATE) == calDest.get(Calendar.DATE)) {
                            flag = true;
                            if (images.size() < max || max < 0) {
                                // Only the first kept item can supply the address, so if it has
                                // zero latitude and longitude the group's query stays empty.
                                if (images.size() == 0 && (info.getLongitude()!=0||info.getLatitude()!=0) ) {
                                    addr = info.getLatitude() + "," + info.getLongitude();
                                }
                                images.add(src.getMediaAt(i));
                            }

                            if (i == src.getCount() - 1 && images.size()>=4) {
                                PhotoDayGroup day = new PhotoDayGroup();
                                day.setAddressQuery(addr);
                                day.setPhotos(images);
                                day.setDate(calSrc.getTime());
                                mGroups.add(day);

                            }
                        } else {
                            flag = false;

                            if (images.size() >= 4) {
                                PhotoDayGroup day = new PhotoDayGroup();
                                day.setAddressQuery(addr);
                                day.setPhotos(images);
                                day.setDate(calSrc.getTime());
                                mGroups.add(day);
                            }
                            start = i;
                        }
                    }
                } while (!flag);
                // Sorts the whole list, including groups the caller added beforehand; an exception
                // earlier skips this sort but keeps the groups already added.
                Collections.sort(mGroups, new Comparator<PhotoDayGroup>() {
                    @Override
                    public int compare(PhotoDayGroup lhs, PhotoDayGroup rhs) {
                        return rhs.getDate().compareTo(lhs.getDate());
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            src.close();
        }

    }
}
