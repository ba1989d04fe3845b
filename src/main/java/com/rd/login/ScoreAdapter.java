/*
 * Feeds a list of score entries to an Android list view, inflating one score_item row per entry
 * and reusing rows through a holder kept in each view's tag. Entries are appended with add and
 * emptied with clear, and getView reads the entry at each position to fill the time, score and
 * name fields.
 */
package com.rd.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.location.AppFlags;
import com.rd.model.ScoreInfo;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

public  final class ScoreAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<ScoreInfo> items=new ArrayList<ScoreInfo>();
	
	public ScoreAdapter(Context context)
	{
		inflater=LayoutInflater.from(context);		
	}
	
	 final class ViewHolder
	 {
		 TextView timeView;
		 TextView scoreView;
		 TextView nameView;
	 }
	
	
	@Override
	public final int getCount() {
		return items==null?0:items.size();
	}

	/**
	 * Does not call notifyDataSetChanged, so after adding entries the caller must notify for the
	 * list to redraw.
	 */
	public final void add(ScoreInfo scoreInfo)
	{
		items.add(scoreInfo);
	}
	
	/**
	 * Notifies immediately, so an attached list shows no rows after this call.
	 */
	public final void clear(){
		items.clear();
		this.notifyDataSetChanged();
	}
	
	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}
     
    
	private ScoreInfo getItemAt(int position) {		
		return items==null?null:items.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view=convertView;
		ViewHolder viewHolder;
		
		// A null convertView means there is no row to recycle, so one is inflated and its three
		// text views are cached in the tag; otherwise the cached holder is reused.
		if(view==null){
			view=inflater.inflate(R.layout.score_item, null);
			viewHolder=new ViewHolder();
			viewHolder.timeView=(TextView) view.findViewById(R.id.score_time);
			viewHolder.scoreView=(TextView) view.findViewById(R.id.score_value);
			viewHolder.nameView=(TextView) view.findViewById(R.id.score_name);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}	
		
		ScoreInfo info=getItemAt(position);
		viewHolder.timeView.setText(info.getCreatetime());
		viewHolder.scoreView.setText(info.getScore());		
		String name=info.getName();		
		// With AppFlags.enabled set, names longer than 10 characters show their first 7 plus
		// "...", so "abcdefghijkl" (12 characters) becomes "abcdefg...".
		viewHolder.nameView.setText( name.length()>10 && AppFlags.enabled?name.substring(0, 7)+"...":name);
		return view;
	}
	
}
