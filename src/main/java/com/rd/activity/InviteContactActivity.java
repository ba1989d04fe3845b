/*
 * Shows the signed-in user's phone contacts split into two pinned sections, built from a server
 * reply about those contacts. onCreate sets up the list and image loader, then scans contacts and
 * posts them on a TaskExecutor worker thread. A null scan or an empty scan shows a dialog whose
 * button leaves the screen. handleInviteResponse runs on that same worker, sorts the parsed
 * entries into the activity's two list fields and builds the rows. It then hands them to the
 * adapter on the UI thread, and every path that reaches a UI change goes through runOnUiThread.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.dialog.AppUtils;
import com.rd.dialog.ContactScanner;
import com.rd.dialog.Dialogs;
import com.rd.dialog.TaskExecutor;
import com.rd.friends.FriendListAdapter;
import com.rd.friends.FriendListAdapter.SectionItem;
import com.rd.model.AddFriendInfo;
import com.rd.model.LoadScanInfo;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles only the back button as a click; the right-hand title button is hidden in onCreate.
 */
public class InviteContactActivity extends Activity implements View.OnClickListener {
		
	/**
	 * Decodes contact avatars at 108x108 with a loading placeholder, and follows the activity
	 * lifecycle through setPaused and release.
	 */
	private ImageLoader2 imageLoader;
	/**
	 * Package-visible so the static handleInviteResponse can give it section counts, section rows
	 * and the final row list.
	 */
	FriendListAdapter contactAdapter;
	private PinnedSectionListView contactListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_contact);
		
		// The options use a 0.1 scale with the "http_idol_thumbnail" key and are passed to the
		// loader in init, after setup and the placeholder are set.
		ImageOptions.Builder builder = new ImageOptions.Builder(this, "http_idol_thumbnail");
		builder.setScale(0.1f);
		imageLoader = new ImageLoader2(this, 108, 108);
		imageLoader.setup();
		imageLoader.setLoadingImage(R.drawable.my_video_user_head_def);
		imageLoader.init(this, builder);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("通讯录");
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		
		contactListView = (PinnedSectionListView) findViewById(R.id.contact_list);
		contactAdapter = new FriendListAdapter(this, imageLoader);
		contactListView.setAdapter(contactAdapter);
		
		// Contacts are scanned and sent only for a signed-in user, since the request carries the
		// user's guid; otherwise only a message is shown and the list stays empty.
		if(UserPrefs.getInstance().isLoggedIn()){
			Dialogs.showLoading(this, "加载中");
			//查找通讯录,并且发送请求
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread; a null result is treated as no contact access and
					// an empty one as no contacts.
					LoadScanInfo loadScanInfo = ContactScanner.scanContacts(InviteContactActivity.this);
					if(loadScanInfo == null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Dialogs.dismissLoading();
								Dialogs.buildMessageDialog(InviteContactActivity.this, "温馨提示","通讯录无访问权限! \n马上去 设置-应用程序-快秀", "我知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Dialogs.dismissLoading();
										onBackPressed();
									}
								}, null, null, false).show();
							}
						});
						return;
					}
					// The value check also guarantees at least one character, so the substring
					// below cannot get a negative end index.
					if(loadScanInfo.list.size() == 0 || TextUtils.isEmpty(loadScanInfo.value)){ 
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Dialogs.dismissLoading();
								Dialogs.buildMessageDialog(InviteContactActivity.this, "温馨提示", "您当前没有通讯录", "我知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
										Dialogs.dismissLoading();
										onBackPressed();
									}
								}, null, null, false).show();;
							}
						});
						return;
					}else{
						// Drops the final character of the scanned value before sending; for "abc"
						// the value sent is "ab".
						String value = loadScanInfo.value.substring(0, loadScanInfo.value.length() - 1);
						List<NameValuePair> params = new ArrayList<NameValuePair>(3);
						params.add(new BasicNameValuePair("guid", UserPrefs.getInstance().getGuid()));
						params.add(new BasicNameValuePair("type", Integer.toString(1)));
						params.add(new BasicNameValuePair("value", value));
						String addFreindUrl = "http://api.example/kuaixiu/openapi/mutual/addfriends";
						// Blocking network call, allowed here only because this runs off the UI
						// thread; an empty reply is reported as a busy network.
						String executePost = HttpUtil.post(addFreindUrl, params.toArray(new NameValuePair[]{}));
						if(!TextUtils.isEmpty(executePost)){
							handleInviteResponse(InviteContactActivity.this, loadScanInfo.list, executePost);
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AppUtils.showMessage(InviteContactActivity.this, "网络繁忙,稍后再试");
									Dialogs.dismissLoading();
								}
							});
						}
					}
				}
			});
		}else{
			AppUtils.showMessage(this, "请登录");
		}
	}

	  /**
	   * Filled by handleInviteResponse on the worker thread and never cleared, so each call adds
	   * to what an earlier call left.
	   */
	  ArrayList<AddFriendInfo> nonIdolContacts = new ArrayList<AddFriendInfo>();
	  ArrayList<AddFriendInfo> idolContacts = new ArrayList<AddFriendInfo>();
	
	/**
	 * Pairs the i-th entry of the reply's data array with contactList.get(i), so the reply must
	 * list contacts in the order they were scanned and be no longer than that list. A
	 * JSONException from parsing shows the busy message and closes the loading dialog.
	 */
	static void handleInviteResponse( final InviteContactActivity inviteContactActivity,ArrayList<AddFriendInfo> contactList, String executePost) {
		try {
			SafeJsonObject jsonObject = new SafeJsonObject(executePost);
			int resultCode = jsonObject.getInt("result");
			if(resultCode == 1){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if(jsonArray != null){
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject info = jsonArray.getJSONObject(i);
						AddFriendInfo addFreindInfo = new AddFriendInfo();
						addFreindInfo.setGuid(info.getString("guid"));
						int idol = info.getInt("idol");
						// idol 0 keeps the server's uid, avatar and nickname and adds the scanned
						// name as the local name.
						if(idol == 0){//通讯录好友
							addFreindInfo.setId(info.getString("uid"));
							addFreindInfo.setHeader(info.getString("avatar"));
							addFreindInfo.setNickname(info.getString("nickname"));
							addFreindInfo.setLocalname(contactList.get(i).getNickname());
							addFreindInfo.setIdol(0);
							inviteContactActivity.nonIdolContacts.add(addFreindInfo);
						}else if(idol == 2){
							addFreindInfo.setIdol(2);
							inviteContactActivity.idolContacts.add(contactList.get(i));
						}
					}
					  
					 final ArrayList<SectionItem> rows = new ArrayList<SectionItem>();
					 boolean hasHeader1 = inviteContactActivity.nonIdolContacts.size() > 0;
					 boolean hasHeader2 = inviteContactActivity.idolContacts.size() > 0;
					 // The row count is every contact plus one header per non-empty group; with 2
					 // contacts in the first group and 3 in the second, count is 2 + 3 + 2 = 7.
					 int count = inviteContactActivity.nonIdolContacts.size() + inviteContactActivity.idolContacts.size();
					 if (hasHeader1) {
						 count++;
					 }
					 if (hasHeader2) {
						 count++;
					 }
					 // The section count is given to the adapter before any setSection call.
					 inviteContactActivity.contactAdapter.setSectionCount(count);
					 int position = 0;
					 // Rows take consecutive positions starting at 0: the header at 0 and its
					 // contacts at 1..n.
					 if(hasHeader1){
						SectionItem section = new SectionItem();
	                    section.type = 1;
	                    section.friend = null;
	                    int count2 = inviteContactActivity.nonIdolContacts.size();
	                    section.title = inviteContactActivity.getString(R.string.contact_friend_count, Integer.valueOf(count2));
	                    section.sectionIndex = 0;
	                    section.position = 0;
	                    inviteContactActivity.contactAdapter.setSection(section, 0);
	                    rows.add(section);
	                    for (int j = 0; j < inviteContactActivity.nonIdolContacts.size(); j++) {
	                    	position++;
	                    	SectionItem item = new SectionItem();
	                    	item.friend = inviteContactActivity.nonIdolContacts.get(j);
	                    	item.type = 0;
	                    	item.title = inviteContactActivity.nonIdolContacts.get(j).getNickname();
	                    	item.sectionIndex = 0;
	                    	item.position = position;
	                    	inviteContactActivity.contactAdapter.setSection(item, 0);
	                    	rows.add(item);
	                    }
	                    // Moves past the last contact row so the second header takes the next free
	                    // position; in the 2 + 3 example it lands at 3 and its contacts at 4, 5
	                    // and 6.
	                    position++;
					 }
					 // Section index 1 is used even when the first section is absent, so the
					 // second header then sits at position 0 under index 1.
					 if(hasHeader2){
						 SectionItem section = new SectionItem();
						 section.friend = null;
						 section.type = 1;
						 section.title = inviteContactActivity.getString(R.string.contact_invite_count, Integer.valueOf(inviteContactActivity.idolContacts.size()));
						 section.sectionIndex = 1;
						 section.position = position;
						 inviteContactActivity.contactAdapter.setSection(section, 1);
						 rows.add(section);
	                     for (int j = 0; j < inviteContactActivity.idolContacts.size(); j++) {
	                    	 position++;
	                    	 SectionItem item = new SectionItem();
	                    	 item.friend = inviteContactActivity.idolContacts.get(j);
	                    	 item.title = inviteContactActivity.idolContacts.get(j).getNickname();
	                    	 item.sectionIndex = 1;
	                    	 item.position = position;
	                    	 item.type = 0;
	                    	 inviteContactActivity.contactAdapter.setSection(item, 1);
	                    	 rows.add(item);
	                     }
					 }
                     // The row list is built off the UI thread and only passed to the adapter on
                     // it, where the loading dialog is also closed.
                     inviteContactActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							inviteContactActivity.contactAdapter.setItems(rows);
							Dialogs.dismissLoading();
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			inviteContactActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtils.showMessage(inviteContactActivity, "网络繁忙,稍后再试");
					Dialogs.dismissLoading();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	@Override
	protected void onResume() {
        // Lets image loading resume before the activity becomes visible again.
        imageLoader.setPaused(false);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Pauses image loading while the activity is not in the foreground.
		imageLoader.setPaused(true);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Frees the loader's resources; the activity does not use it after this.
		imageLoader.release();
		super.onDestroy();
	}
}
