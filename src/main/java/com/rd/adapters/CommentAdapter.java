/*
 * Puts a video's comments into a list by wrapping a CommentListAdapter. Count, rows and views are
 * passed through to the inner adapter. The inner adapter's row actions go to Listener, and each
 * finished load, good or bad, clears loading and is passed to the OnDataChangedListener.
 * setVideoItem swaps in a new inner adapter for another video and binds it to the list given
 * earlier to bindTo.
 */
package com.rd.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rd.friends.CommentListAdapter;
import com.rd.model.Comment;
import com.rd.model.IVideoItemInfo;
import com.rd.ui.CmtListViewScroll;

/**
 * The comments of a video on the player screen. The pages come from the comment list of the video
 * (CommentListAdapter does the loading and draws the rows); this adapter reports each finished
 * load to its OnDataChangedListener and follows the video that is playing.
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * True from the start of a load until the LoadCallback reports success or error; loadNextPage
	 * sets it to the inner adapter's answer.
	 */
	public boolean loading;

	private Activity activity;
	private Listener listener;
	private OnDataChangedListener dataChangedListener;
	private CmtListViewScroll listView;
	private CommentListAdapter comments;

	public CommentAdapter(Activity activity, IVideoItemInfo item, Listener listener) {
		this.activity = activity;
		// listener must be set before setVideoItem, since the action callbacks created there
		// forward to it.
		this.listener = listener;
		setVideoItem(item);
	}

	public void setVideoItem(IVideoItemInfo item) {
		loading = true;
		comments = new CommentListAdapter(activity, item.getFid(), item.getPlatform().toString(),
				new CommentListAdapter.CommentActionListener() {
					@Override
					public void onAvatarClick(int position) {
						listener.onAuthorClick(position);
					}

					@Override
					public void onReply(Comment item) {
						listener.onReply(item);
					}

					@Override
					public void cancel() {
						listener.cancel();
					}
				});
		comments.setLoadCallback(new CommentListAdapter.LoadCallback() {
			@Override
			public void onSuccess() {
				// Success and error both end the load the same way.
				loaded();
			}

			@Override
			public void onError(String msg) {
				loaded();
			}
		});
		// The remembered list is bound again so that a new video's comments scroll in the same
		// view.
		if (listView != null) {
			comments.bindScrollView(listView);
		}
		notifyDataSetChanged();
	}

	private void loaded() {
		loading = false;
		notifyDataSetChanged();
		if (dataChangedListener != null) {
			dataChangedListener.onDataChanged(this);
		}
	}

	public void refresh() {
		loading = true;
		comments.resetComments();
	}

	public boolean loadNextPage() {
		// False means no new page was started, so loading is off at once.
		loading = comments.loadNextPage();
		return loading;
	}

	public void bindTo(CmtListViewScroll list) {
		listView = list;
		comments.bindScrollView(list);
	}

	public void setDataChangedListener(OnDataChangedListener l) {
		dataChangedListener = l;
	}

	public Comment getComment(int position) {
		// Positions at or past the end give null.
		return position < getCount() ? comments.getComment(position) : null;
	}

	public void removeComment(int position) {
		comments.removeComment(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.getCount();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return comments.getView(position, convertView, parent);
	}

	public interface Listener {
		void cancel();

		void onReply(Comment item);

		void onAuthorClick(int position);
	}

	public interface OnDataChangedListener {
		void onDataChanged(CommentAdapter adapter);
	}
}
