/*
 * Hosts a feedback chat screen built on the Umeng feedback conversation object. onCreate wires up
 * the list, adapter and input box. send adds the typed text to the conversation, starts a sync
 * and, on a background task, uploads today's log file with device details. syncReplies keeps at
 * most one reply listener outstanding: both of its callbacks clear it, and the no-argument one
 * refreshes FeedbackAdapter, which re-reads the conversation's items on every getCount. Scrolling
 * to the last row while idle also starts a sync.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.dialog.Logger2;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.TaskExecutor;
import com.landerix.kx.ui.ExtTextView;
import com.rd.net2.FileUploader;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.AppSettings;
import com.umeng.fb.AUx.com5;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class UmengActivity extends Activity {

	private com.umeng.fb.aux_2 fb;
	private com.umeng.fb.AUx.com2 conversation;
	com.umeng.fb.AUx.com2.nul replyListener;
	private ListView listView;
	private FeedbackAdapter adapter;
	private EditText inputEdit;
	/**
	 * Appending toString gives each activity instance its own tag.
	 */
	final String logTag = "umeng" + this.toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_layout);
		findViewById(R.id.left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((ExtTextView) findViewById(R.id.title)).setText("意见反馈");
		
		inputEdit = (EditText) findViewById(R.id.edit);
		listView = (ListView) findViewById(R.id.listview);
		fb = new com.umeng.fb.aux_2(this);
		conversation = fb.a();
		// Any exception while creating the conversation, the adapter or the first sync is printed
		// and the activity finishes.
		try {
			fb = new com.umeng.fb.aux_2(this);
			conversation = fb.a();

			adapter = new FeedbackAdapter(this);
			listView.setAdapter(adapter);
			syncReplies();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Syncs only when scrolling has stopped with the last row visible, that is, when
				// the user has reached the bottom.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& listView.getLastVisiblePosition() == view.getCount() - 1) {
				
					syncReplies();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		fb.b();
		AppSettings.setActive(false);
		// 获取InputMethodManager，并显示软键盘
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, so the keyboard is requested only when the manager
		// exists; focusing first lets showSoftInput target the edit box.
		if (imm != null) {
			inputEdit.requestFocus();
			imm.showSoftInput(inputEdit, 0);
		}
	}

	public void send(View v) {
		// Text of only spaces counts as empty and is not sent.
		if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
			return;
		}
		
		// Clears the box before handing the trimmed text to the conversation, so a second tap
		// finds it empty and returns early.
		final String content = inputEdit.getEditableText().toString().trim();
		inputEdit.getEditableText().clear();
		conversation.a(content);
		syncReplies();
		inputEdit.requestFocus();
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// listFiles returns null when the directory is missing or unreadable, and the null
				// check then skips any upload.
				File[] logFiles = new File(StorageUtil.getLogDir()).listFiles(logFileFilter); //列举目录下的日志文件
				if (logFiles != null) {
					String dateStr;
					Date nowDate = new Date();
					// A file is uploaded only if its name, minus the last extension, equals
					// today's date in yyyy-MM-dd form; a name without a dot is compared whole.
					dateStr = new SimpleDateFormat("yyyy-MM-dd").format(nowDate);
					for (int i = 0; i < logFiles.length; i++) {
					
					
						String filename = logFiles[i].getName();
						if (filename.lastIndexOf(".") != -1)
							filename = filename.substring(0,
									filename.lastIndexOf("."));

						if (logFiles[i].exists() && filename.equals(dateStr)) {
						
							uploadLogFile(logFiles[i].getAbsolutePath());
						}
						
					}//end of for
				}
			}
		});
	}
	
	/** 日志文件过滤器 */
	FileFilter logFileFilter = new FileFilter() {

		@Override
		public boolean accept(File file) {
			// Accepts only visible regular files ending in .log, so directories and hidden files
			// are never uploaded.
			return !file.isHidden() && file.isFile()
					&& file.getAbsolutePath().endsWith(".log");
		}
	};

	
	final void syncReplies() {
		// A non-null listener means a sync is still pending, so repeated calls do nothing until a
		// callback resets the field.
		if (replyListener == null) {
			replyListener = new com.umeng.fb.AUx.com2.nul() { //新建一个回调

				@Override
				public void a(List<com.umeng.fb.AUx.com4> replyList) {
					replyListener = null;
				}

				@Override
				public void a() {
					// Only this callback refreshes the list; the callback that receives a reply
					// list just clears the listener.
					adapter.refresh();
					replyListener = null;
				}
			};
			conversation.a(replyListener);
		}
	}
	
	/**
	 * 上传日志文件到服务器
	 */
	final boolean uploadLogFile(String logFilePath) {

		// Becomes true only when the server's result field equals 1; an empty response, any other
		// result value or a JSON error leaves it false.
		boolean resultFail = false;
			//1.上传文件
			//2.返回结果
			String brand = Build.BRAND;
			String model = Build.MODEL;
			List<NameValuePair> fileNameValuePairs = new ArrayList<NameValuePair>();
			// The log file's path is passed to FileUploader under the field name photo; the other
			// parameters travel separately in paras.
			fileNameValuePairs.add(new BasicNameValuePair("photo",
					logFilePath));
			UserPrefs userPrefs = UserPrefs.getInstance();
			String guid = userPrefs.getGuid();

			String apiUrl = "http://api.example/openapi/user/feedback";

			NameValuePair[] paras = { new BasicNameValuePair("guid", guid),
					new BasicNameValuePair("mobilebrand", brand),
					new BasicNameValuePair("mobilenumber", model),
					new BasicNameValuePair("product", String.valueOf(1)),
					new BasicNameValuePair("version", AppHelper.getVersionName(this)) };

			String responseStr = FileUploader.upload(apiUrl,
					fileNameValuePairs, (NameValuePair[]) paras);

			if (TextUtils.isEmpty(responseStr)) {
				return resultFail;
			}

			try {
				SafeJsonObject responseJsonObject = new SafeJsonObject(
						responseStr);
				if (responseJsonObject.getInt("result") != 1) {
					Logger2.info(logTag, "uploadLogFile failure！");
				} else {
					resultFail = true;
					Logger2.info(logTag, "uploadLogFile success！");
				}

			} catch (JSONException ex) {
			
				Log.w(logTag, "uploadLogFile exception:" + ex.getMessage());
			}
			
		return resultFail;
	}

	final class FeedbackAdapter extends BaseAdapter {
		/**
		 * Filled by getCount and read by getView, so getView depends on getCount having run for
		 * the current data.
		 */
		List<com5> items;
		Context context;
		LayoutInflater inflater;

		public FeedbackAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Re-reading the conversation on each count keeps the rows in step with new replies
			// after notifyDataSetChanged.
			items = conversation.a();
			if (items == null)
				return 0;
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.a().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Each row is inflated once and its TextViews are cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.umeng_fb_list_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView
						.findViewById(R.id.umeng_fb_reply_date);
				holder.content = (TextView) convertView
						.findViewById(R.id.umeng_fb_reply_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			com5 item = items.get(position);
			if (item != null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// com4 items sit on the left with one balloon background and all others on the
				// right with the other; new layout params are built per row so a recycled view
				// drops its old alignment rule.
				if (item instanceof com.umeng.fb.AUx.com4) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					holder.content.setLayoutParams(layoutParams);
					holder.content.setBackgroundResource(R.drawable.ballon_22x);
				} else {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					holder.content.setLayoutParams(layoutParams);
					holder.content.setBackgroundResource(R.drawable.ballon_12x);
				}
				holder.date.setText(SimpleDateFormat.getDateTimeInstance().format(
						item.c()));
				holder.content.setText(item.b());
			}
			return convertView;
		}

		final class ViewHolder {
			TextView date;
			TextView content;
		}
	}
}
