/*
 * Shows the comments for one item id as ListView rows, loading them from a server one page at a
 * time. Each load runs loadTask on TaskExecutor, which posts the id and the current page and hands
 * the reply to a main-looper Handler. In that callback pendingLoads is lowered, and parseComments
 * either replaces the rows (loadingFresh) or appends them. The constructor and resetComments start
 * at page 1, while loadNextPage advances one page only when no load is pending and hasMore holds.
 * After each parse the adapter calls CommentsLoadedListener, then LoadCallback, then
 * notifyDataSetChanged, and row taps go through a reply dialog to CommentActionListener.
 */
package com.rd.friends;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.discuss.CacheManager;
import com.rd.dialog.Dialogs;
import com.rd.dialog.TaskExecutor;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.model.Comment;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.CircleImageView;
import com.rd.ui.CmtListViewScroll;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentListAdapter extends BaseAdapter {

	public static interface CommentTag {
	}

	/**
	 * Rows in display order. parseComments runs inside the Handler post and replaces this list on
	 * a fresh load or appends to it on a page load.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	/**
	 * Set to true on construction and reset, and cleared once the page just parsed equals the
	 * server's pagecount; loadNextPage starts nothing while it is false.
	 */
	public boolean hasMore;
	/**
	 * One-based page number. loadTask reads it when it builds the request on the worker thread, so
	 * it must be set before TaskExecutor.execute is called.
	 */
	private int page = 1;

	Activity activity;
	private LoadCallback loadCallback;

	private CommentsLoadedListener commentsListener;
	
	/**
	 * True for the constructor and resetComments, so parsed rows replace the list; loadNextPage
	 * sets it to false, so they are appended.
	 */
	private boolean loadingFresh;

	/**
	 * Counts loads that have started but not been answered. It is raised before each execute and
	 * lowered in the main-thread callback, whether the load succeeds or fails.
	 */
	private int pendingLoads;

	private CommentActionListener actionListener;

	private CommentTag headerHolder;
	
	/**
	 * Runs off the main thread. An empty reply is reported through LoadCallback.onError and any
	 * other reply is parsed.
	 */
	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			final String response = HttpUtil
					.post("http://api.example/openapi/upfile/discusslist",
							new BasicNameValuePair("fid", fid),
							new BasicNameValuePair("page", Integer
									.toString(page)));
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Lowered before parsing, so a callback fired from parseComments can already
					// start the next page with loadNextPage.
					pendingLoads--;
					if (TextUtils.isEmpty(response)) {
						if (headerHolder != null) {
							CommentTag tag = headerHolder;
						}
						if (loadCallback != null) {
							loadCallback.onError("获取数据失败");
						}
					} else {
						parseComments(response);
					}
				}
			});
		}
	};
	private String fid;
	private ImageLoader2 imageLoader;
	private String uid;

	private Handler handler;
	
	private CmtListViewScroll scrollView;

	/**
	 * The context must be an Activity, because it is cast for the image loader and for layout
	 * inflation. Avatars load through ImageLoader2 at 512 by 288, and the first page request
	 * starts here using the page field's initial value of 1.
	 */
	public CommentListAdapter(Context context, String commentId, String uid,
			CommentActionListener lis) {
		super();
		ImageOptions.Builder builder = new ImageOptions.Builder(context,
				"local_video_thumbnails");
		builder.setScale(0.1f);
		imageLoader = new ImageLoader2(context, 512, 288);
		imageLoader.setDefaultImage(R.drawable.video_cmt_def_head);
		imageLoader.init((Activity) context, builder);

		activity = (Activity) context;
		// Bound to the main looper, so list changes and notifyDataSetChanged happen on the UI
		// thread.
		handler = new Handler(activity.getMainLooper());
		
		comments.clear();

		loadingFresh = true;

		this.fid = commentId;
		this.uid = uid;
		pendingLoads++;
		TaskExecutor.execute(loadTask);

		page = 1;
		hasMore = true;
		
		actionListener = lis;
	}

	/**
	 * 评论加载完毕监听器
	 */
	public void setCommentsListener(CommentsLoadedListener listener) {
		this.commentsListener = listener;
	}

	/**
	 * The header is always shown. The bottom is enabled only when at least 9 rows are loaded at
	 * bind time, so 8 rows disables it, and the check is not repeated when more pages arrive.
	 */
	public void bindScrollView(CmtListViewScroll scill) {
		scrollView = scill;
		if (getCount() >= 9) {
			scrollView.showHeader();
			scrollView.setBottomEnabled(true);
		} else {
			scrollView.showHeader();
			scrollView.setBottomEnabled(false);
		}
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	public Comment getComment(int position) {
		// An out-of-range position throws IndexOutOfBoundsException.
		return comments == null ? null : comments.get(position);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must call it, or the ListView keeps stale
	 * rows.
	 */
	public void removeComment(int position) {
		comments.remove(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CommentViewHolder holder = null;
		// On a row view's first use it is inflated and its child views are kept in a holder tag,
		// so recycled rows skip findViewById.
		if (null == convertView) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.comment_list_item, null);
			holder = new CommentViewHolder();
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.comment_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.comment_nickname);
			holder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.formattime = (TextView) convertView.findViewById(R.id.comment_time);
			holder.replyButton = (Button) convertView
					.findViewById(R.id.comment_reply);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.comment_container);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		final Comment comm = getComment(position);
		// A comment without a guid has no registered author: reply taps do nothing and an avatar
		// tap only shows a toast. The listeners are rebuilt on every bind so they carry this row's
		// position and flag.
		final boolean noGuid = comm.getGuid()==null || comm.getGuid().equals("");
		holder.replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!noGuid) {
					if (UserPrefs.getInstance().isLoggedIn()) {
						showReplyDialog(position);
					}
				}
			}
		});
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!noGuid) {
					actionListener.onAvatarClick(position);
				} else {
					Dialogs.showToast(activity, "", "该用户未注册", 1000);
				}
			}
		});
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!noGuid) {
					if (UserPrefs.getInstance().isLoggedIn()) {
						showReplyDialog(position);
					}
				}
			}			
		});
		String avatarUrl = comm.getAvatar();
		// When there is no URL the default image is set directly, so a recycled row does not keep
		// the previous author's avatar.
		if (!TextUtils.isEmpty(avatarUrl)) {
			imageLoader.display(avatarUrl, holder.avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.video_cmt_def_head);
		}
		holder.nickname.setText(comm.getNickname());
		holder.formattime.setText(comm.getFormattime());
		holder.replyButton.setTag(Integer.valueOf(position));
		holder.avatar.setTag(Integer.valueOf(position));
		// Uses the same condition the tap handlers check, so the button shows only when a reply
		// can be made.
		if (!TextUtils.isEmpty(comm.getGuid()) && UserPrefs.getInstance().isLoggedIn()) {
			holder.replyButton.setVisibility(View.VISIBLE);
		} else {
			holder.replyButton.setVisibility(View.GONE);
		}
		String tonickname = comm.getTonickname();
		String content = comm.getContent();
		// Newlines are flattened to spaces before display.
		content = content.replace("\n", " ");
		if (!TextUtils.isEmpty(tonickname)) {

			// A reply is rendered as HTML: a reply prefix, then the target nickname in the reply
			// colour, then the content. The colour int is written in decimal into the font tag.
			int color = activity.getResources().getColor(R.color.comment_reply_name);
			String con = "回复  <font color='" + color +"'>@" + tonickname
					+ "</font>  " + content;
			holder.content.setText(Html.fromHtml(con));
		} else {
			holder.content.setText(content);
		}
		return convertView;
	}

	/**
	 * 重置评论列表
	 */
	public void resetComments() {
		// Starts a fresh page-1 load without checking pendingLoads. The old rows stay on screen
		// until the reply replaces them.
		loadingFresh = true;
		page = 1;
		hasMore = true;
		pendingLoads++;
		TaskExecutor.execute(loadTask);
		
		if (headerHolder != null) {
			CommentTag tag = headerHolder;
		}
	}

	/**
	 * 翻到下一页
	 * @return true:加载下一页，false:未加载
	 */
	public boolean loadNextPage() {
		// The page is advanced only while hasMore is true and no load is in flight. Otherwise
		// nothing loads and false is returned.
		if (pendingLoads > 0) {
			return false;
		}
		// Cleared so that the next parse appends rather than replaces.
		loadingFresh = false;
		if (hasMore) {
			// Raised before execute so loadTask requests the following page, for example page 2
			// after page 1.
			page++;
			pendingLoads++;
			TaskExecutor.execute(loadTask);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Expects a JSON object whose code is 0 and whose data holds discusslist and pagecount. On a
	 * fresh load the rows are gathered in newList and swapped in at the end; on a page load each
	 * row is appended as soon as it is read.
	 */
	protected void parseComments(String response) {
		try {
			SafeJsonObject jsonObject = new SafeJsonObject(response);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray array = data.getJSONArray("discusslist");
				int size = array.length();
				if (size == 0 && loadCallback != null) {
					loadCallback.onError("无");
				} else {
					List<Comment> newList = new ArrayList<Comment>();
					for (int i = 0; i < size; i++) {
						JSONObject item = array.getJSONObject(i);
						Comment comment = new Comment();
						// getString throws JSONException when a field is missing. A page load then
						// keeps the rows appended so far, while a fresh load keeps the old list.
						comment.setId(item.getString("id"));
						comment.setGuid(item.getString("guid"));
						comment.setNickname(item.getString("nickname"));
						comment.setContent(item.getString("content"));
						comment.setFormattime(item.getString("formattime"));
						// These fields are optional: a missing tonickname or avatar becomes an
						// empty string.
						comment.setTonickname(item.optString("tonickname"));
						comment.setAvatar(item.optString("avatar", ""));
						if (loadingFresh) {
							newList.add(comment);
						} else {
							comments.add(comment);
						}
					}
					// The old rows are replaced only when at least one comment was parsed.
					if (newList.size() > 0 && loadingFresh) {
						comments.clear();
						comments.addAll(newList);
					}

					if (headerHolder != null) {
						CommentTag tag = headerHolder;
					}
					// Paging ends when the requested page matches pagecount, for example page 3 of
					// a pagecount of 3.
					if (page == data.getInt("pagecount")) {
						hasMore = false;
					}
					if (!hasMore) {
						if (comments.size() < size && loadCallback != null) {
							loadCallback.onError("加载数据失败");
						}
					}
				}
			} else {
				if (loadCallback != null) {
					loadCallback.onError("无");
				}
				if (headerHolder != null) {
					CommentTag tag = headerHolder;
				}
			}
		} catch (JSONException e) {
			// With a LoadCallback set, the error is reported and the method returns before the
			// listeners and notifyDataSetChanged run; without one it falls through to them.
			Log.e("CommentListAdapter",
					"getCommentsInfo Exception:" + e.getMessage());

			if (loadCallback != null) {
				if (comments == null || comments.size() == 0) {
					loadCallback.onError("无");
				} else {
					loadCallback.onError("加载数据失败");
				}
				return;
			}
		}
		// Reached after success, after a non-zero code and after an empty page. LoadCallback can
		// therefore get onSuccess or onError here on top of an earlier onError.
		if (commentsListener != null) {
			commentsListener.onCommentsLoaded(this);
		}
		if (loadCallback != null) {
			if (getCount() > 0) {
				loadCallback.onSuccess();
			} else {
				loadCallback.onError("无");
			}
		}
		// Called last so the ListView redraws from the final list.
		notifyDataSetChanged();
	}

	public static interface CommentsLoadedListener {
		void onCommentsLoaded(CommentListAdapter commentAdapter);
	}

	private final class CommentViewHolder {
		private CircleImageView avatar;
		private TextView nickname;
		private TextView formattime;
		private TextView content;
		private Button replyButton;
		private RelativeLayout container;
	}
	
	/**
	 * Offers a one-item choice dialog. Choosing the item dismisses the dialog and passes the
	 * comment at position, read at click time, to onReply; cancelling calls actionListener.cancel.
	 */
	public void showReplyDialog(final int position) {
		Dialogs.showCancelableChoiceDialog(activity, "", new String[] { "回复" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						actionListener.onReply(getComment(position));
					}
				}, new Dialogs.Cancelable() {
					@Override
					public void cancel() {
						actionListener.cancel();
					}
				});
	}

	public void setLoadCallback(LoadCallback callback) {
		this.loadCallback = callback;
	}

	public interface CommentActionListener {
		void onAvatarClick(int position);
		void onReply(Comment item);
		void cancel();
	}

	public static interface LoadCallback {
		void onSuccess();
		void onError(String msg);
	}

	/**
	 * When the server answers with result 1, runs an automatic login and then clears the
	 * CacheManager cache for the activity. Empty or unparsable replies only print a stack trace.
	 */
	TextResponseHandler deleteListener = new TextResponseHandler() {

		@Override
		public void onSuccess(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					SafeJsonObject json = new SafeJsonObject(response);
					if (1 == json.getInt("result")) {
						UserSession.autoLoginThen(activity,
								new UserSession.DoneCallback() {

									@Override
									public void onDone() {
										CacheManager.get(activity).clear();
									}
								});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
