/*
 * Shows nearby users in a list, one row each with nickname, summary and distance. Rows are
 * appended by addItems and removed all at once by clear.
 */
package com.rd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landerix.kx.R;
import com.rd.model.DistanceUser;

import java.util.ArrayList;

/**
 * The people near the user, one row each: nickname, summary and distance.
 */
public class NearUserAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Filled only through addItems and clear, each of which redraws the list.
	 */
	private final ArrayList<DistanceUser> users = new ArrayList<DistanceUser>();

	public NearUserAdapter(Context context) {
		this.context = context;
	}

	public void addItems(ArrayList<DistanceUser> items) {
		users.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		users.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only filled again; a new one is inflated only when there is
		// none.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.near_friends_item, parent, false);
		}
		DistanceUser user = users.get(position);
		((TextView) convertView.findViewById(R.id.tvNearNickname)).setText(user.getNickname());
		((TextView) convertView.findViewById(R.id.tvNearSummary)).setText(user.getSummary());
		((TextView) convertView.findViewById(R.id.tvNearDistance)).setText(user.getDistance());
		return convertView;
	}
}
