/*
 * Shows the messages tab: badge rows for attention, comments and likes, a private-chat entry, and
 * a list of recent chat conversations, or a login prompt when no user is logged in. Each online
 * onResume rebuilds the list: it reads local conversations from EMChatManager newest first, asks
 * KXContactHandler for the contact list, collects matching users in onDataItemLoaded, then in
 * onDataLoadFinish removes and deletes conversations whose user is not among them and binds the
 * rest to a ConversationAdapter. Badge counts come from PushCounter; refreshBadges runs on resume
 * and on each MessageChangeReceiver broadcast, registered in onResume and unregistered in onPause.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.rd.activity.Message_chat;
import com.rd.dialog.ClassRegistry;
import com.rd.chat.ChatInfoHelper;
import com.rd.chat.ChatOpener;
import com.rd.chat.ConversationAdapter;
import com.rd.chat.User;
import com.rd.chat.UserManager;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.login.UserLogin;
import com.rd.model.ContactEntity;
import com.rd.model.IContactInfo;
import com.rd.model.IDataLoadInterface;
import com.rd.model.KXContactHandler;
import com.rd.model.MainMessageRecentlyContactJsonDataAnalysis;
import com.rd.ui.CircleProgressBar;
import com.rd.ui.RingView;
import com.rd.user.PushCounter;
import com.rd.user.UserPrefs;
import com.landerix.kx.device.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

@SuppressLint("NewApi")
public class KXNewMessageFragment extends Fragment {
	
	private View rootView;
	private LinearLayout contentLayout;
	private View notLoginView;
	private Button loginButton;

	private TextView attentionText;
	private TextView commentText;
	private TextView likeText;
	private TextView chatText;
	
	ListView listView;
	CircleProgressBar progressBar;
	ConversationAdapter conversationAdapter;
	private TextView noDataText;
	
	/**
	 * Comma-joined user names of the loaded conversations, rebuilt on every online onResume and
	 * sent with the contact-list request.
	 */
	private StringBuilder contactNames = null;
	/**
	 * Conversations shown in the list; this same list object is passed to ConversationAdapter, so
	 * onHiddenChanged and onDestroy change it in place rather than replacing it.
	 */
	List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * Users added by onDataItemLoaded; onDataLoadFinish saves them and keeps only conversations
	 * whose user name matches one of them.
	 */
	List<User> contacts = new ArrayList<User>();
	
	/**
	 * Set in onAttach, which runs before onCreate, so the image loader setup and the click
	 * handlers can use it.
	 */
	Context context;	
	private ImageLoader2 thumbnailLoader;
	
	private String userId;
	
	private RelativeLayout attentionLayout;
	private RelativeLayout commentLayout;
	private RelativeLayout likeLayout;
	
	private RingView likeRing;
	private RingView idolRing;
	private RingView commentRing;
	
	ImageView likeImage;
	ImageView idolImage;
	ImageView commentImage;
	
	/**
	 * Contact-list request in flight; the finish and failure callbacks set it back to null.
	 */
	KXContactHandler contactHandler;
	
	MessageChangeReceiver messageReceiver;
	
	
	/**
	 * Reruns refreshBadges on any broadcast it receives; it is registered for the push-count
	 * action only between onResume and onPause.
	 */
	class MessageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshBadges();
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Registers ContactEntity with ClassRegistry in onCreate, before onResume starts any
		// contact load.
		ClassRegistry.register(ContactEntity.class);

		// Thumbnail loader sized 512 by 288, with its image cache configured under the key given
		// to the builder and a memory-cache fraction of 0.1.
		ImageOptions.Builder builderThumb = new ImageOptions.Builder(context,
		"http_video_thumbnail");
		builderThumb.setMemCacheSizePercent(0.1f);
		thumbnailLoader = new ImageLoader2(context,
				512, 288);
		thumbnailLoader.setLoadingImage(R.drawable.loading_video);
		thumbnailLoader.addImageCache(context, builderThumb);
		
		
		// Created once per fragment; onResume registers it and onPause unregisters it each time.
		messageReceiver = new MessageChangeReceiver();

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_main_message_layout, container, false);
		attentionText = (TextView)rootView.findViewById(R.id.tv_main_message_attention_text);
		commentText = (TextView)rootView.findViewById(R.id.tv_main_message_comment_text);
		likeText = (TextView)rootView.findViewById(R.id.tv_main_message_like_text);
		chatText = (TextView)rootView.findViewById(R.id.tv_main_message_chat_text);
		rootView.findViewById(R.id.main_message_chat).setOnClickListener(clickListener);
		
		likeRing = (RingView) rootView.findViewById(R.id.right_like_msg);
		commentRing = (RingView) rootView.findViewById(R.id.right_cmt_msg);
		idolRing = (RingView) rootView.findViewById(R.id.right_idol_msg);
		likeImage = (ImageView) rootView.findViewById(R.id.right_like_nomarl);
		commentImage = (ImageView) rootView.findViewById(R.id.right_cmt_nomarl);
		idolImage = (ImageView) rootView.findViewById(R.id.right_idol_nomarl);
		
		attentionLayout = (RelativeLayout) rootView.findViewById(R.id.main_message_attention);
		attentionLayout.setOnClickListener(clickListener);
		
		commentLayout = (RelativeLayout) rootView.findViewById(R.id.main_message_comment);
		commentLayout.setOnClickListener(clickListener);
		
		likeLayout = (RelativeLayout) rootView.findViewById(R.id.main_message_like);
		likeLayout.setOnClickListener(clickListener);
		
		
		progressBar = (CircleProgressBar) rootView.findViewById(R.id.pb_main_message_data_loading);
		listView = (ListView) rootView.findViewById(R.id.lv_main_message_recently_contact_listview);

		//选项点击监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Looks up the tapped conversation through the adapter and opens a chat with its
				// user name.
				EMConversation conversation = (EMConversation) conversationAdapter.getItem(position);
				ChatOpener.openChat(getActivity(), conversation.getUserName());
			}
		});
		
		//没有登录
		notLoginView = rootView.findViewById(R.id.not_login_view_layout);
		loginButton = (Button) rootView.findViewById(R.id.not_login_layout_btn);
		loginButton.setOnClickListener(clickListener);
		
		//已经登录
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_message_layout);
		
		noDataText = (TextView)rootView.findViewById(R.id.tv_message_no_data);
		
		// Only caches the user id here; onResume checks login again and switches between the
		// prompt and the content, so a login made later still shows the list.
		if(UserPrefs.getInstance().isLoggedIn()){
			
			userId = UserPrefs.getInstance().getGuid();
		} else {
		
			notLoginView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}	
		
		return rootView;
	}
	
	/**
	 * Hides the spinner and shows the status text: 0 selects the no-conversation message, 1 the
	 * network-unavailable message, and any other value keeps the previous text but still shows it.
	 */
	final void showStatus(int status){
		
		progressBar.setVisibility(View.GONE);
		
		switch(status){
		case 0:
			noDataText.setText("没有会话信息");
			break;
		case 1:
			noDataText.setText("网络连接不可用");
			break;
		
		}
		
		noDataText.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Created with the fragment, so it runs on the thread whose Looper was current at
	 * construction; the load callbacks post what-code 0 here, which becomes the showStatus
	 * argument.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			showStatus(msg.what);			
		};
	};
	

	
	
	/**
	 * Each badge row clears its PushCounter count, broadcasts the clear action, opens its screen,
	 * and switches its badge to the plain icon at once instead of waiting for refreshBadges.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View view) {
			Intent intent;
			switch(view.getId()){
			case R.id.main_message_chat://私信
				intent = new Intent(context, Message_chat.class);
				context.startActivity(intent);
				break;
			case R.id.main_message_attention:
				PushCounter counter = PushCounter.getInstance();
				counter.clearFansCount();
				sendClearBadgeBroadcast();
				
				intent = new Intent(context, KxMessageChildActivity.class);
				// Passes the char 'a' under this key; the like row passes 'x' to the same
				// activity.
				intent.putExtra("请求分类a关注_p评论_x喜欢", 'a');
				context.startActivity(intent);
				idolImage.setVisibility(View.VISIBLE);
				idolRing.setVisibility(View.GONE);
				break;
			case R.id.main_message_comment:
				counter = PushCounter.getInstance();
				counter.clearDiscussCount();	
				sendClearBadgeBroadcast();
				
				// The comment row opens messages through AppHelper instead of
				// KxMessageChildActivity.
				AppHelper.openMessages(context);
				commentImage.setVisibility(View.VISIBLE);
				commentRing.setVisibility(View.GONE);
				break;
			case R.id.main_message_like:
				counter = PushCounter.getInstance();
				counter.clearLikeCount();
				sendClearBadgeBroadcast();
				
				intent = new Intent(context, KxMessageChildActivity.class);
				intent.putExtra("请求分类a关注_p评论_x喜欢", 'x');
				context.startActivity(intent);
				likeImage.setVisibility(View.VISIBLE);
				likeRing.setVisibility(View.GONE);
				break;
				//没有登录
			case R.id.not_login_layout_btn:
				 intent = new Intent(context, UserLogin.class);
				context.startActivity(intent);
				
				break;
			}
		}
	};
	
	/**
	 * Broadcasts the clear-count action through the host activity after a counter has been
	 * cleared.
	 */
	final void sendClearBadgeBroadcast() {
		Intent intent = new Intent("点击msg中选项,清除对应的count");
		getActivity().sendBroadcast(intent);
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// Re-evaluated on every resume, so logging in or out elsewhere switches between the prompt
		// and the content.
		if(UserPrefs.getInstance().isLoggedIn()){
			
			notLoginView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			
			//网络不可用
			int type = AppHelper.getNetworkType(context);
			// With network type 0 it shows the unavailable text and returns at once, so this
			// resume skips the contact load, refreshBadges and receiver registration; the try
			// block in onPause covers unregistering a receiver that was not registered.
			if(type == 0){
				
				showStatus(1);
				return;
				
			} else {
				
				// Drops the old adapter and contacts so the list is rebuilt from scratch; the list
				// view keeps its previous adapter until onDataLoadFinish sets a new one.
				if(conversationAdapter != null){
					conversationAdapter.clear();
					conversationAdapter = null;
				}
				
				if(contacts != null){
					contacts.clear();
				}
				
				// Fills userId when the user logged in after onCreateView ran.
				if(userId==null)
					userId = UserPrefs.getInstance().getGuid();
				
				conversations.clear();			
				conversations.addAll(loadConversations());
				progressBar.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);
				
				if(conversations != null){
					contactNames = new StringBuilder();
					// Joins user names with commas and no trailing comma, for example users a, b
					// and c give a,b,c.
					for(int i = 0; i < conversations.size(); i ++){
						if(i == conversations.size() - 1){
							
							contactNames.append(conversations.get(i).getUserName());
							
						} else {
							contactNames.append(conversations.get(i).getUserName());
							contactNames.append(",");
						}
					}
				}	
				
			// Request for the user's contact list, built from userId and the joined conversation
			// names; the callbacks below handle each contact, the finish and the failure.
			contactHandler = new KXContactHandler(new MainMessageRecentlyContactJsonDataAnalysis(
			"http://contacts.example/openapi/mutual/getcontactlist", userId, contactNames.toString()));
				contactHandler.onLoadJsonData(new IDataLoadInterface() {
					
					@Override
					public void onDataLoadFinish() {
				
						// Stores the gathered users only when at least one was found.
						if(contacts != null && contacts.size() != 0){
							UserManager.saveUsers(contacts);
						}

						// 删除不在联系人列表中的会话
						ListIterator<EMConversation> listIter = conversations.listIterator();
						while(listIter.hasNext()){
							EMConversation conversation = listIter.next();
							int count = 0;
							for(int i = 0; i < contacts.size(); i ++){
								User user = contacts.get(i);
								if(conversation.getUserName().equals(user.getUsername())){
									break;
								} else
									count ++;
							}
							if(count == contacts.size()){
								listIter.remove();
								EMChatManager.getInstance().deleteConversation(
										conversation.getUserName());
							}
												
						}
							
						
						if(conversations != null){
							// Builds the adapter over the filtered list, hides the spinner and
							// shows the list.
							conversationAdapter = new ConversationAdapter(context, conversations);
							listView.setAdapter(conversationAdapter);					
							progressBar.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							
						} else {
							
							handler.sendEmptyMessage(0);
						}
						
						if(contactHandler != null){
							contactHandler = null;
						}
					}
					
					@Override
					public void onDataLoadFailed(String result) {
						Log.d("--KXNewMessageFragment-->", result);
						if(("无数据").endsWith(result)){
							
							handler.sendEmptyMessage(0);
						}
						if(contactHandler != null)
							contactHandler = null;
					}
					
					@Override
					public void onDataItemLoaded(IContactInfo contactInfo) {							
						// Network type 0 shows the network-unavailable text, yet
						// the item is still processed.
						if(AppHelper.getNetworkType(context) == 0){
							showStatus(1);
						}	
						if(contactInfo == null)
							return;
						// Casts to ContactEntity, so the handler must deliver that type; only
						// entries whose getContactObserver() is 1 become users, built with chat
						// info looked up by getHXUserID().
						ContactEntity info = (ContactEntity) contactInfo;
						if(info.getContactObserver() == 1){
							User user = info.toEMChatUser(ChatInfoHelper.getUserInfo(info.getHXUserID()));
							if(user != null){
								contacts.add(user);
								Log.d("--KXNewMessageFragment-->", "成功添加一个联系人选项");
							}
						}
					}
				});						
			}
		} else {
			notLoginView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
		
		// Runs for both logged-in and logged-out states; the offline branch returned before
		// reaching it.
		refreshBadges();
		
		if(messageReceiver != null){
			// Registered on every resume and paired with the unregister in onPause.
			getActivity().registerReceiver(messageReceiver, new IntentFilter("tuisongcountreceiver"));
		}
		
	}

	/**
	 * For each of the fans, comment and like counts, a positive value shows the number in its ring
	 * and hides the plain icon, while zero or less shows the icon; a like count of 3 shows a ring
	 * reading 3. When logged out all three show the icon.
	 */
	final void refreshBadges(){
		if(UserPrefs.getInstance().isLoggedIn()){		
			int fansCount = PushCounter.getInstance().getFansCount();
			if(fansCount > 0){
				idolRing.setText(String.valueOf(fansCount));
				idolRing.setVisibility(View.VISIBLE);
				idolImage.setVisibility(View.GONE);
			} else {
				idolRing.setVisibility(View.GONE);
				idolImage.setVisibility(View.VISIBLE);
			}
			
			int comment = PushCounter.getInstance().getDiscussCount();
			if(comment > 0 ){
				commentRing.setText(String.valueOf(comment));
				commentRing.setVisibility(View.VISIBLE);
				commentImage.setVisibility(View.GONE);
			} else {
				commentRing.setVisibility(View.GONE);
				commentImage.setVisibility(View.VISIBLE);
			}
			
			int likeCount = PushCounter.getInstance().getLikeCount();
			if(likeCount > 0){
				likeRing.setText(String.valueOf(likeCount));
				likeRing.setVisibility(View.VISIBLE);
				likeImage.setVisibility(View.GONE);
			} else {
				likeRing.setVisibility(View.GONE);
				likeImage.setVisibility(View.VISIBLE);
			}
		} else {
			likeRing.setVisibility(View.GONE);
			likeImage.setVisibility(View.VISIBLE);
			commentRing.setVisibility(View.GONE);
			commentImage.setVisibility(View.VISIBLE);
			idolRing.setVisibility(View.GONE);
			idolImage.setVisibility(View.VISIBLE);		
		}	
	}


	@Override
	public void onPause() {
		// Unregistering throws IllegalArgumentException when the receiver is not registered, as
		// after an offline resume, so any exception is ignored.
		try {
			getActivity().unregisterReceiver(messageReceiver);
		} catch (Exception e) {
		}

		super.onPause();
		
	}
	
	
	@Override
	public void onDestroy() {
		
		// Clears the adapter and the shared conversation list when the fragment is destroyed.
		if(conversationAdapter != null){
			conversationAdapter.clear();
			conversationAdapter = null;
		}
		
		if(conversations != null){
			conversations.clear();
		}
		
		super.onDestroy();
	}


	/**
	 * Reads every local conversation, keeps those with at least one message paired with its last
	 * message time, sorts newest first and returns the conversations alone; a failing sort is
	 * printed and the list keeps the order it had.
	 */
	private List<EMConversation> loadConversations() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation，并记下最后一条消息的时间
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// Locks the Hashtable while iterating its values, so other code holding the same lock
		// cannot change it mid-loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0
						) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}
	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		// Descending order by time: for times 100 and 200, comparing (100, 200) returns 1, so the
		// 200 entry comes first; equal times return 0 and keep their order, as Collections.sort is
		// stable.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	// On becoming visible the shared list is reloaded in place; the existing adapter, built over
	// this same list, is notified, while before the first load has set an adapter only the list is
	// refreshed.
	if(!hidden){
			
			conversations.clear();			
			conversations.addAll(loadConversations());
			
			if(conversationAdapter != null){
				
				conversationAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				noDataText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			
			
		}
		
	}

}
