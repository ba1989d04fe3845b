/*
 * Used as one list in place of its sources: the first getCount or getMediaAt builds the merged
 * list by reading every item of each source in turn, and keeps it until close. Dropping repeats by
 * path happens before sorting, so the source listed first decides which copy stays. The bucket
 * methods merge the sources' maps in source order and never touch the merged list.
 */
package com.rd.gallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Several media sources read as one list ordered by date taken (sort 1 oldest first, otherwise
 * newest first; equal dates keep the order of the sources). The order is worked out on first
 * use; close() closes every source.
 */
public class MergedMediaSource implements MediaSource {
    private final MediaSource[] sources;
    private final int sort;
    private final boolean removeDuplicates;
    /**
     * Null until first needed and again after close.
     */
    private ArrayList<Media> merged;

    /**
     * @param removeDuplicates whether media with the same file met in several sources are
     *                         listed once
     */
    public MergedMediaSource(MediaSource[] sources, int sort, boolean removeDuplicates) {
        // A null array becomes an empty one, so every loop below runs zero times and the list is
        // empty.
        this.sources = sources == null ? new MediaSource[0] : sources;
        this.sort = sort;
        this.removeDuplicates = removeDuplicates;
    }

    private synchronized ArrayList<Media> merged() {
        if (merged == null) {
            ArrayList<Media> all = new ArrayList<Media>();
            // add returns false for a path already seen, so the copy met first is kept; items with
            // a null path are never dropped as repeats.
            HashSet<String> paths = new HashSet<String>();
            for (MediaSource source : sources) {
                // Reading every index makes each source run its query and build all of its items
                // before the first merged item is returned.
                int count = source.getCount();
                for (int i = 0; i < count; i++) {
                    Media media = source.getMediaAt(i);
                    if (media == null) {
                        continue;
                    }
                    if (removeDuplicates && media.getPath() != null && !paths.add(media.getPath())) {
                        continue;
                    }
                    all.add(media);
                }
            }
            // Any sort other than 1 gives newest first.
            final boolean ascending = sort == MediaQuery.SORT_ASCENDING;
            Collections.sort(all, new Comparator<Media>() {
                @Override
                public int compare(Media a, Media b) {
                    long da = a.getDateTaken();
                    long db = b.getDateTaken();
                    // Compares with < and == rather than subtracting, since the difference of two
                    // ms times can exceed the int range.
                    int c = da < db ? -1 : (da == db ? 0 : 1);
                    // Example: dates 5 and 3 give c = 1; ascending puts 3 first, otherwise 5 comes
                    // first.
                    return ascending ? c : -c;
                }
            });
            merged = all;
        }
        return merged;
    }

    @Override
    public int getCount() {
        return merged().size();
    }

    @Override
    public boolean isEmpty() {
        // Asks the sources directly, so it works without building the merged list.
        for (MediaSource source : sources) {
            if (!source.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Media getMediaAt(int index) {
        ArrayList<Media> list = merged();
        // An index out of range returns null rather than throwing.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    public synchronized void close() {
        for (MediaSource source : sources) {
            source.close();
        }
        // The sources clear their own items; dropping the list makes the next read rebuild it from
        // the reopened sources.
        merged = null;
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        for (MediaSource source : sources) {
            // A bucket id found in several sources keeps the place it got from the first source
            // but takes the name from the last, since LinkedHashMap keeps insertion order when a
            // key is put again.
            result.putAll(source.getBucketIds());
        }
        return result;
    }

    @Override
    public HashMap<String, String> getAllBuckets() {
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        for (MediaSource source : sources) {
            result.putAll(source.getAllBuckets());
        }
        return result;
    }

    @Override
    public HashMap<String, String> getBucketsWithMedia() {
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        for (MediaSource source : sources) {
            result.putAll(source.getBucketsWithMedia());
        }
        return result;
    }
}
