package com.rd.friends;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshareapi.PlatformItem;

/**
 * The apps on the device that take a shared video (private share); a tap hands the target on.
 */
public class PlatformGridAdapter extends BaseAdapter {

	public interface ItemClickListener {
		void onItemClick(PlatformItem item);
	}

	private final Context context;
	private final ItemClickListener listener;
	private final List<PlatformItem> items = new ArrayList<PlatformItem>();

	public PlatformGridAdapter(Context context, ItemClickListener listener) {
		this.context = context;
		this.listener = listener;
		// The query runs only here, so apps installed later appear only in a new adapter.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		PackageManager pm = context.getPackageManager();
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			// Only activity matches are kept, since getView reads activityInfo.name for entries
			// without a label.
			if (info.activityInfo != null) {
				items.add(new PlatformItem(info));
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlatformItem item = items.get(position);
		// A recycled TextView is reused; anything else, including null, gets a new one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		// Padding is given in pixels, not dp.
		view.setPadding(10, 20, 10, 20);
		CharSequence label = item.getRes().loadLabel(context.getPackageManager());
		// Falls back to the activity class name when loadLabel gives null.
		view.setText(label != null ? label : item.getRes().activityInfo.name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(item);
				}
			}
		});
		return view;
	}
}
