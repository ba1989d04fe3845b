/*
 * Lets the user type a video topic or pick one from a pull-to-refresh list of popular topics,
 * returning it wrapped in '#' characters. onCreate starts the first fetch through
 * VideoApi.fetchVideoThemes, and each pull-down refetches with the same loadCallback, which moves
 * to the UI thread to fill the adapter or show the error and end the refresh. Both the keyboard
 * Done action and tapping a row set result code 63 with the "返回ideotheme" extra before finishing;
 * an empty entry finishes without setting a result.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.dialog.Dialogs;
import com.rd.dialog.VideoApi;
import com.landerix.kx.ui.ExtTextView;
import com.rd.ui.ExtEditText;
import com.rd.ui.ExtPullListView;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 编辑视频话题
 */
public class EditVideoThemeActvity extends Activity {
	ExtEditText inputEdit;
	/** 热门话题列表 */
	private ExtPullListView listView;
	private ItemAdapter adapter;
	private boolean loading = false;

	/** 加载回调接口 */
	private VideoApi.ThemeCallback loadCallback = new VideoApi.ThemeCallback() {
		@Override
		public void onSuccess(final ArrayList<String> items) {
			// Adapter and list updates are posted to the UI thread, the only thread allowed to
			// touch these views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialogs.dismissLoading();
					// Replaces the whole list; the adapter copies the items into its own list.
					adapter.setItems(items);
					listView.onRefreshComplete();
					loading = false;
				}
			});
		}

		@Override
		public void onFailure(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading = false;
					Dialogs.dismissLoading();
					listView.onRefreshComplete();
					// On failure the previously shown items remain and the message goes to
					// showLoadingMessage.
					listView.showLoadingMessage(message);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_video_theme);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_background));
		// 返回按钮
		TextView btnBack = (TextView) this.findViewById(R.id.tv_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditVideoThemeActvity.this.onBackPressed();
			}
		});
		inputEdit = (ExtEditText) findViewById(R.id.et_theme);
		inputEdit.setHint("请输入话题内容");
		InputFilter[] filters = {

		new InputFilter() {
			// Matches slash, colon, asterisk, question mark, angle brackets, pipe, double quote,
			// newline, tab and '#'; the backslash only escapes the colon, so it is not itself
			// matched. Removing '#' keeps it out of the '#'-wrapped result.
			private final String regex = "[" + "/\\:*?<>|\"\n\t#" + "]";
			private final Pattern pattern = Pattern.compile(regex);

			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {

				// Each inserted chunk is filtered on its own: matches are removed, then the chunk
				// is trimmed. Typing "a", " ", "b" key by key therefore gives "ab", while pasting
				// "a b" keeps the inner space.
				return pattern.matcher(source).replaceAll("").trim();
			}
		} };
		inputEdit.setFilters(filters);
		inputEdit.setFocusableInTouchMode(true);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only Done is handled; other actions return false so default handling runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) inputEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
					// Empty text finishes with no result; otherwise the trimmed text is wrapped,
					// so "cats" is returned as "#cats#".
					if (!TextUtils.isEmpty(inputEdit.getText())) {
						String str = inputEdit.getText().toString().trim();
						Intent in = new Intent();
						in.putExtra("返回ideotheme", "#" + str + "#");
						setResult(63, in);
					}
					finish();
					finish();
					return true;
				}
				return false;
			}
		});

		listView = (ExtPullListView) findViewById(R.id.theme_list);
		adapter = new ItemAdapter();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(adapter);
		listView.setLoadingText("加载中...");
		loading = true;

		VideoApi.fetchVideoThemes(loadCallback);
		// 下拉刷新接口
		listView.setOnRefreshListener(new PullToRefreshBase.com2() {
			@Override
			public void a() {
				// Fetches only while the list is in its refreshing state, reusing loadCallback.
				if (listView.isRefreshing()) {
					VideoApi.fetchVideoThemes(loadCallback);
				}
			}

			@Override
			public void b() {

			}

		});

		// Takes over touches on the input: it clears focus from both views, passes the event to
		// the edit text so it still receives it, and forces the soft keyboard open; returning true
		// ends any further touch handling.
		inputEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listView.clearFocus();
				inputEdit.clearFocus();
				inputEdit.onTouchEvent(event);
				inputEdit.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
				return true;
			}
		});

	}

	/** 推荐列表 */
	private final class ItemAdapter extends BaseAdapter {
		/**
		 * Owned by the adapter; setItems replaces its contents rather than the reference.
		 */
		ArrayList<String> items = new ArrayList<String>();
		LayoutInflater inflater = LayoutInflater
				.from(EditVideoThemeActvity.this);

		public ItemAdapter() {
		}

		public final void setItems(ArrayList<String> itemInfos) {
			items.clear();
			items.addAll(itemInfos);
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		public final String itemAt(int position) {
			return items.get(position);
		}

		@Override
		public final Object getItem(int position) {
			return itemAt(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ItemHolder holder;
			ItemClickListener listener;
			// A new row stores its holder on the row and its click listener on the text view, so a
			// recycled row reuses both and only its text and position change.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.item_video_theme,
						null);

				holder.textView = (ExtTextView) convertView
						.findViewById(R.id.tv_theme);

				listener = new ItemClickListener();
				holder.textView.setOnClickListener(listener);
				holder.textView.setTag(listener);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
				listener = (ItemClickListener) holder.textView.getTag();
			}
			holder.textView.setText(itemAt(position));
			// Refreshed on every bind, since a recycled row would otherwise select the item it
			// showed before.
			listener.setPosition(position);
			return convertView;
		}

		/** 点击选择话题 */
		private final class ItemClickListener implements View.OnClickListener {
			int position;

			public final void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Copies the row's trimmed topic into the input, where setText runs it through the
				// input filters, then returns it the same way as the Done action.
				inputEdit.setText(itemAt(position).trim());
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) inputEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				// 传输数据
				if (!TextUtils.isEmpty(inputEdit.getText())) {
					String str = inputEdit.getText().toString().trim();
					Intent in = new Intent();
					in.putExtra("返回ideotheme", "#" + str + "#");
					setResult(63, in);
				}
				finish();

			}
		}

		private final class ItemHolder {
			ExtTextView textView;
		}
	}

}
