/*
 * Adapts a list of MusicInfo into rows that show each song's name, artist and formatted download
 * count. setSongs replaces the list and triggers a redraw. getView either inflates a new row and
 * caches its text views in a holder, or takes the holder from a recycled row. It then fills the
 * texts from the song at that position.
 */
package com.landerix.kx.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landerix.kx.R;
import com.rd.model.MusicInfo;

import java.util.ArrayList;

/**
 * Downloaded-music rows, one per song given to setSongs. Each inflated row caches its views in a
 * holder kept as the view's tag.
 */
public final class MusicDownloadedAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    
    private Context context;
    
    private Resources resources;

    /**
     * Starts empty so getCount returns 0 before setSongs is called.
     */
    private ArrayList<MusicInfo> songs = new ArrayList<MusicInfo>();

    private final class DownloadedViewHolder {
        
        private View rootView;
        
        private TextView nameView;
        
        private TextView artistView;//艺人名称
        
        private TextView countView;//下载次数

    }
    
    public MusicDownloadedAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
    }
    
    public final void setSongs(ArrayList<MusicInfo> songs) {
        // The given list is stored by reference. Passing null makes getCount throw
        // NullPointerException.
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return songs.size();
    }

    @Override
    public final Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the song, so they stay tied to the item and not to its row position.
        return songs.get(position).getId();
    }

    @Override
    public final 
    View getView(int position, View convertView, ViewGroup parent) {
        DownloadedViewHolder holder = null;
        
        if(convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.music_downloaded_item, null);
            
            DownloadedViewHolder h = new DownloadedViewHolder();
            h.nameView = (TextView)convertView.findViewById(R.id.music_downloaded_item_musicname);
            h.countView = (TextView)convertView.findViewById(R.id.music_downloaded_item_count);
            h.artistView = (TextView)convertView.findViewById(R.id.music_downloaded_item_artist);
            h.rootView = convertView.findViewById(R.id.music_downloaded_item_root);
            
            convertView.setTag(h);
            
            holder = h;
        }
        else {
            // A recycled row carries the holder that was stored as its tag when it was inflated,
            // so no view lookups are repeated.
            holder = (DownloadedViewHolder)convertView.getTag();
        }
        
        // This runs on every bind, so a recycled row always gets its texts set again.
        MusicInfo song = songs.get(position);
        holder.nameView.setText(song.getName());
        holder.artistView.setText(song.getArtist());
        // The download count is passed as the format argument of the music_item_downloaded_count
        // string resource.
        holder.countView.setText(this.resources.getString(R.string.music_item_downloaded_count, song.getDownloadCount()));
        
        return convertView;
    }

}
