/*
 * Binds a list of ArtistInfo to rows that show the artist's name, a song count and a fixed
 * placeholder icon, and opens the artist's songs when a row's preview frame is tapped. setArtists
 * swaps in the list and refreshes. getView inflates each row once and caches its views in a holder
 * kept as the row's tag. It also keeps one click listener in the preview frame's tag, so recycled
 * rows reuse it. Each bind updates that listener's position, so a tap reads the artist the row
 * currently shows.
 */
package com.landerix.kx.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.image.ImageLoader2;
import com.landerix.kx.ui.ExtTextView;
import com.rd.lib.ui.PreviewFrameLayout;
import com.landerix.kx.ArtistSongFragment;
import com.landerix.kx.R;
import com.landerix.kx.model.ArtistInfo;

import java.util.ArrayList;

public final class ArtistAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before setArtists is called.
     */
    private ArrayList<ArtistInfo> artists = new ArrayList<ArtistInfo>();
    private Context context;
    private Resources resources;
    private ImageLoader2 imageLoader;
    
    public ArtistAdapter(Context context, ImageLoader2 imageLoader) {
        this.context  = context;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
    }
    
    /**
     * The list is stored by reference, so later changes the caller makes to it show on the next
     * refresh. Passing null makes getCount throw NullPointerException.
     */
    public final void setArtists(ArrayList<ArtistInfo> artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return artists.size();
    }

    @Override
    public final Object getItem(int position) {
        return artists.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the row position, so it follows the row and not the artist when the list is
        // reordered.
        return position;
    }

    @Override
    public final 
    View getView(int position, View convertView, ViewGroup parent) {
        ArtistViewHolder holder = null;
        PreviewClickListener clickListener = null;
        
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.artist_item_layout, null);

            final ArtistViewHolder h = new ArtistViewHolder();
            
            h.nameView = (ExtTextView)convertView.findViewById(R.id.artist_item_name);
            h.countView = (TextView)convertView.findViewById(R.id.artist_item_count);
            h.iconView = (ImageView)convertView.findViewById(R.id.artist_item_icon);
            h.previewFrame = (PreviewFrameLayout)convertView.findViewById(R.id.previewframe_artist);
            // A ratio of 1.0 gives the preview frame equal width and height.
            h.previewFrame.setAspectRatio(1.0);
            clickListener = new PreviewClickListener();
            h.previewFrame.setOnClickListener(clickListener);
            // Keeping the listener in the frame's tag lets the recycled branch fetch it back
            // instead of creating a new one on every bind.
            h.previewFrame.setTag(clickListener);
            
            convertView.setTag(h);
            
            holder = h;
        }
        else {
            holder = (ArtistViewHolder)convertView.getTag();
            clickListener = (PreviewClickListener)holder.previewFrame.getTag();
        }

        // The downloaded songs carry no picture of their artist: the placeholder stands for it.
        holder.iconView.setImageResource(R.drawable.loading_img);
        ArtistInfo artist = artists.get(position);
        holder.nameView.setText(artist.getName());
        holder.countView.setText(resources.getString(R.string.artist_item_count, artist.getSongCount()));
        // Without this update a recycled row would still open the artist it showed before.
        clickListener.setPosition(position);
        return convertView;
    }
    
    private final class ArtistViewHolder {
        private ImageView iconView;//icon
        private ExtTextView nameView;
        private TextView countView;
        private PreviewFrameLayout previewFrame;//点击
    }
    
    private final class PreviewClickListener implements View.OnClickListener {

        private int position;
        
        @Override
        public final void onClick(View v) {
            // The artist is looked up in the current list at tap time, using the position from the
            // last bind of this row.
            Intent intent = new Intent(context, ArtistSongFragment.class);
            intent.putExtra(ArtistSongFragment.EXTRA_ARTIST, artists.get(position).getName());
            context.startActivity(intent);
        }
        
        public final void setPosition(int pos) {
            position = pos;
        }
        
    }

}
