/*
 * Shows related videos as rows with a thumbnail, a title and a formatted duration. Videos are
 * added one at a time or cleared through addVideo and clearVideos, which work on a lazily created
 * list. getView reads each video through the IVideoItemInfo interface and hands its thumbnail URL
 * to the image loader.
 */
package com.landerix.kx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.image.ImageLoader2;
import com.rd.model.IVideoItemInfo;
import com.landerix.kx.R;
import com.landerix.kx.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public final class VideoRelatedAdapter extends BaseAdapter
{
    protected ImageLoader2 imageLoader;

    private List<VideoItem> videos = null;
    
    private Context context;
    
    /**
     * Creates the list on first use, so every accessor works on a non-null list even before any
     * video is added.
     */
    private List<VideoItem> getVideos()
    {
        if(this.videos==null) this.videos = new ArrayList<VideoItem>();
        return this.videos;
    }
    
    public final void addVideo(VideoItem video)
    {
        // Neither this method nor clearVideos calls notifyDataSetChanged, so the caller has to
        // call it for a shown list to update.
        this.getVideos().add(video);
    }
    
    public final void clearVideos() { this.getVideos().clear(); }
    
    public VideoRelatedAdapter(Context context, ImageLoader2 imageLoader)
    {
        this.imageLoader = imageLoader;
        this.context = context;
    }
    
    @Override
    public final int getCount() { return this.getVideos().size(); }

    public final IVideoItemInfo getVideoInfo(int position)
    {
        // The cast needs each stored VideoItem to be an IVideoItemInfo, or it throws
        // ClassCastException.
        return (IVideoItemInfo)this.getVideos().get(position);
    }
    
    @Override
    public final long getItemId(int position) { return position; }

    @Override
    public final Object getItem(int position) { return this.getVideoInfo(position); }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused as it is. Its child views are looked up again on every bind
        // because no holder is cached.
        View view = convertView;
        if(view==null)
        {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            view = inflater.inflate(R.layout.video_play_related_list_item, null);
        }
        
        IVideoItemInfo video = (IVideoItemInfo)this.getVideos().get(position);
        
        ImageView videoImage = (ImageView)view.findViewById(R.id.RelationVideoItemImage);
        // Every bind gives the loader the current video's URL for this ImageView, so a reused row
        // is pointed at its new thumbnail.
        this.imageLoader.displayImage(video.getValidThumbnailUrl(), videoImage);
        
        TextView tvVideoTitle = (TextView)view.findViewById(R.id.tvRelatedVideoTitle);
        TextView tvTimer = (TextView)view.findViewById(R.id.tvRelatedVideoPlaterTimer);
        tvVideoTitle.setText(video.getTitle(""));
        tvTimer.setText(video.getDurationFormated());
        return view;
    }

}
