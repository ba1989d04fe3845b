package com.landerix.kx.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landerix.kx.R;

/**
 * Downloaded-music rows. The count is fixed at 10 rows, and each inflated row caches its views in
 * a holder kept as the view's tag.
 */
public final class MusicDownloadedAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    
    private Context context;
    
    private Resources resources;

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
    
    @Override
    public final int getCount() {
        return 10;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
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
            // rootView is looked up by id inside the inflated layout, not taken as convertView
            // itself.
            h.rootView = convertView.findViewById(R.id.music_downloaded_item_root);
            
            convertView.setTag(h);
            
            holder = h;
        }
        else {
            // A recycled row already carries its holder, so no view lookups are repeated here.
            holder = (DownloadedViewHolder)convertView.getTag();
        }
        
        // This runs on every bind, so a recycled row always gets its count text set again.
        holder.countView.setText(this.resources.getString(R.string.music_item_downloaded_count, 11000));
        
        return convertView;
    }

}
