/*
 * Shared paging for server user lists. Subclasses supply send and parse. request sends a page with
 * a handler that ignores replies from before the last reset, and onPage reads the reply and drives
 * the listener. page and pageCount hold the last page shown and the server's total, which loadNext
 * uses to ask for the next page or report the end. The loading flag stops loadNext from sending a
 * second request while one is pending.
 */
package com.rd.friend;

import com.rd.model.ItemLoadListener;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of users from the server, a page at a time (replies {result, data[], pagecount}), for
 * AddFriendLoader, FriendListLoader and NearUserManager. The listener is called on the main thread.
 */
public abstract class PagedLoader<T> {

	protected ItemLoadListener<T> listener;
	private int page;
	private int pageCount;
	private boolean loading;
	/**
	 * Incremented by reset; each request remembers the value it was sent under.
	 */
	private int generation;

	public void setListener(ItemLoadListener<T> listener) {
		this.listener = listener;
	}

	/** Asks the server for this page of the list. */
	protected abstract void send(TextResponseHandler handler, int page);

	/** One row of the reply's data array. */
	protected abstract T parse(JSONObject o);

	/** The text shown when a reply can't be read. */
	protected String unreadableText(String response) {
		return "数据加载失败";
	}

	/** Forgets the pages loaded so far. */
	protected final void reset() {
		generation++;
		page = 0;
		pageCount = 0;
	}

	/** Asks for the page after the last one; when there is none, reports the end. */
	public void loadNext() {
		if (loading) {
			return;
		}
		// Before any page arrives both are 0, so loadNext only reports the end.
		if (page >= pageCount) {
			if (listener != null) {
				listener.onFinish();
			}
			return;
		}
		request(page + 1);
	}

	protected final void request(final int wanted) {
		loading = true;
		// Captured so that a reply arriving after reset() leaves loading and the listener
		// untouched.
		final int sent = generation;
		send(new TextResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (sent != generation) {
					return;
				}
				loading = false;
				onPage(wanted, response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (sent != generation) {
					return;
				}
				loading = false;
				if (listener != null) {
					listener.onException("网络繁忙,稍后再试");
				}
			}
		}, wanted);
	}

	private void onPage(int wanted, String response) {
		if (listener == null) {
			return;
		}
		try {
			SafeJsonObject json = new SafeJsonObject(response);
			// Any result other than 1 shows the data field as the error text and leaves page
			// unchanged, so the next loadNext asks for the same page again.
			if (json.getInt("result") != 1) {
				listener.onException(json.optString("data"));
				return;
			}
			JSONArray data = json.optJSONArray("data");
			ArrayList<T> items = new ArrayList<T>();
			for (int i = 0; data != null && i < data.length(); i++) {
				items.add(parse(data.getJSONObject(i)));
			}
			page = wanted;
			// Without pagecount, the page just loaded counts as the last. Page 2 of pagecount 3
			// leaves more to load; page 3 triggers onFinish.
			pageCount = json.optInt("pagecount", wanted);
			listener.getSize(items.size());
			listener.onRefreshItems(items);
			listener.onPageFinish();
			if (page >= pageCount) {
				listener.onFinish();
			}
		} catch (JSONException e) {
			// Any JSONException while reading, including a row that is not an object, turns the
			// whole page into an error, and page is not advanced.
			listener.onException(unreadableText(response));
		}
	}
}
