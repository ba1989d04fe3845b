/*
 * Shows search history entries in a list, one text row per entry. setItems copies the given
 * entries into the adapter's own list, replaces the old ones and refreshes the list. getView
 * recycles rows and keeps each row's text view in a holder stored as the view's tag.
 */
package com.rd.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.model.HistoryInfo;
import com.landerix.lib.R;

import java.util.ArrayList;

public final class HistoryAdapter extends BaseAdapter {

	ArrayList<HistoryInfo> items = new ArrayList<HistoryInfo>();
	Context context;
	LayoutInflater inflater;

	public HistoryAdapter(Context context) {
		
		items.clear();
		this.context = context;
		inflater = LayoutInflater.from(HistoryAdapter.this.context);
	}

	/**
	 * The entries are copied rather than the caller's list being kept, so later changes to that
	 * list show only after setItems is called again.
	 */
	public void setItems(ArrayList<HistoryInfo> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	public HistoryInfo getHistory(int i) {
		return items.get(i);
	}

	@Override
	public Object getItem(int position) {
		return getHistory(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; a recycled one already carries
		// its holder in its tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.search_history_item, null);
			holder = new HistoryViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.history_text);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		HistoryInfo item = getHistory(position);
		holder.title.setText(item.getContent());
		return convertView;
	}

	final class HistoryViewHolder {
		TextView title;
	}

}
