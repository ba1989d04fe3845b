/*
 * Adapter over the ShareSDK platforms named in NAMES, each shown with the label at the same index
 * of LABELS. Each row reads the login state from isAuthValid when it is drawn. The "@" item
 * appears only on logged-in rows and passes that platform to the PlatformSelectListener. As
 * PlatformActionListener, every login outcome (complete, error or cancel) only redraws the list,
 * as resume() does.
 */
package com.rd.friends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * The Weibo-type platforms a video can also be posted to: each row shows the platform and whether
 * it is logged in; "@" on a logged-in row opens its follow list. Login results come back here.
 */
public class PlatformListAdapter extends BaseAdapter implements PlatformActionListener {

	public interface PlatformSelectListener {
		void onPlatformSelected(Platform platform);
	}

	/**
	 * NAMES and LABELS are parallel arrays: index i of one matches index i of the other, and
	 * indexOf depends on this.
	 */
	private static final String[] NAMES = { "SinaWeibo", "TencentWeibo" };
	private static final String[] LABELS = { "新浪微博", "腾讯微博" };

	private final Context context;
	private final PlatformSelectListener listener;
	private final List<Platform> platforms = new ArrayList<Platform>();

	public PlatformListAdapter(Context context, PlatformSelectListener listener) {
		this.context = context;
		this.listener = listener;
		for (String name : NAMES) {
			// Platforms ShareSDK does not return are left out, so list positions can differ from
			// NAMES indexes; this is why getView looks labels up by name.
			Platform platform = ShareSDK.getPlatform(context, name);
			if (platform != null) {
				platforms.add(platform);
			}
		}
	}

	/** null when the position is outside the list. */
	public Platform getPlatform(int position) {
		// An out-of-range position gives null instead of throwing.
		return position >= 0 && position < platforms.size() ? platforms.get(position) : null;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/** Back on screen: a login made elsewhere may have changed the rows. */
	public void resume() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return platforms.size();
	}

	@Override
	public Object getItem(int position) {
		return getPlatform(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built fresh on every call and convertView is ignored, so each row shows the
		// current login state.
		LinearLayout row = new LinearLayout(context);
		final Platform platform = platforms.get(position);
		boolean logged = platform.isAuthValid();
		CheckedTextView name = new CheckedTextView(context);
		int index = indexOf(platform.getName());
		String label = index >= 0 ? LABELS[index] : platform.getName();
		String user = platform.getDb().getUserName();
		// A logged-in row shows "label (user)", or just the label when there is no user name; a
		// logged-out row shows the label plus a login prompt.
		name.setText(logged ? label + (user != null ? " (" + user + ")" : "") : label + " (点击登录)");
		name.setChecked(logged);
		name.setPadding(20, 20, 20, 20);
		// Width 0 with weight 1 gives the name the remaining space, which leaves the "@" at the
		// end of the row.
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (logged) {
			TextView at = new TextView(context);
			at.setText("@");
			at.setPadding(20, 20, 20, 20);
			at.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPlatformSelected(platform);
					}
				}
			});
			row.addView(at);
		}
		return row;
	}

	private static int indexOf(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Whatever the login outcome, the rows are redrawn to show the new state.
		refresh();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		refresh();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		refresh();
	}
}
