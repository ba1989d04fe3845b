/*
 * Lists MusicInfo songs, each with its name, a download-count text and a play/stop button, and
 * tracks the one local path being previewed. A button click goes through the row's listener to
 * onDownloadClick. That method toggles the preview through DownloadedMusic, records the playing
 * path and refreshes all rows. getView then labels the button stop only on rows whose local path
 * equals the recorded path.
 */
package com.landerix.kx.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.model.MusicInfo;
import com.landerix.kx.R;
import com.landerix.kx.model.DownloadedMusic;

import java.util.ArrayList;

/**
 * Song rows with a state button that plays or stops the song. The button's tag carries the row's
 * click listener, so recycled rows reuse it.
 */
public final class ArtistSongAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    
    private Context context;
    
    private Resources resources;
    
    /**
     * Starts empty so getCount returns 0 before setSongs is called.
     */
    private ArrayList<MusicInfo> songs = new ArrayList<MusicInfo>(); 
    
    private final class SongViewHolder {
        
        private TextView nameView;
        
        private TextView countView;//下载次数
        
        private ExtButton stateButton;//下载状态

    }
    
    private final class DownloadClickListener implements View.OnClickListener {

        /**
         * Last position bound to this row's button. It is set again on each getView, so a recycled
         * button acts on the song it now shows.
         */
        private int position;
        
        public final void setPosition(int position) {
            this.position = position;
        }
        
        @Override
        public final void onClick(View v) {
            // Clicks on every row go to the same handler, with the row's position.
            onDownloadClick(position);
        }
        
    }
    
    public ArtistSongAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
    }

    public final void setSongs(ArrayList<MusicInfo> songs) {
        // The list is stored by reference, not copied. Passing null makes getCount throw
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
        // Uses the song's own id, so ids follow the data rather than the row position.
        return songs.get(position).getId();
    }

    @Override
    public final 
    View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder = null;
        DownloadClickListener clickListener = null;
        
        if(convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.artist_item_song_item, null);
            
            SongViewHolder h = new SongViewHolder();
            
            h.nameView = (TextView)convertView.findViewById(R.id.artist_item_musicname);
            h.countView = (TextView)convertView.findViewById(R.id.artist_item_count);
            h.stateButton = (ExtButton)convertView.findViewById(R.id.artist_item_state);
            
            clickListener = new DownloadClickListener();
            h.stateButton.setOnClickListener(clickListener);
            h.stateButton.setTag(clickListener);
            
            convertView.setTag(h);
            
            holder = h;
        }
        else {
            holder = (SongViewHolder)convertView.getTag();
            clickListener = (DownloadClickListener)holder.stateButton.getTag();
        }
        
        // The texts are set again on every bind, for new and recycled rows alike.
        MusicInfo song = songs.get(position);
        holder.nameView.setText(song.getName());
        holder.countView.setText(this.resources.getString(R.string.music_item_downloaded_count, song.getDownloadCount()));
        // A song without a local path never matches. When nothing is playing, playingPath is null
        // and equals returns false for every row, so every button reads play.
        holder.stateButton.setText(song.getLocalPath() != null && song.getLocalPath().equals(playingPath)
                ? R.string.music_state_stop : R.string.music_state_play);
        clickListener.setPosition(position);
        
        return convertView;
    }

    /**
     * Local path of the song being previewed, or null when none. It is shared by all rows and read
     * on each bind.
     */
    private String playingPath;

    private void onDownloadClick(int position) {
        String path = songs.get(position).getLocalPath();
        // togglePreview's result decides the new state: true records this path as playing, false
        // clears it to null. Example: tapping a row with path p stores p when the call returns
        // true, and that row's button turns to stop on the refresh.
        playingPath = DownloadedMusic.togglePreview(path) ? path : null;
        // Every row is refreshed because the row that was playing before also has to switch its
        // label back to play.
        notifyDataSetChanged();
    }
}
