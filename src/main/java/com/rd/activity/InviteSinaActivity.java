/*
 * Loads the signed-in user's Sina Weibo friends page by page and sorts them into people who
 * already have an account here and people who can be invited. The first load starts 300 ms after
 * creation. It runs at once when the stored Weibo token is valid, or after a fresh authorisation
 * through showUser when it is not. Later pages start when the user drags the list while it is
 * already scrolled to its end. Every page result goes through platformListener, which parses the
 * users on TaskExecutor, posts their ids to the server, rebuilds two pinned sections from all
 * pages so far and hands them to the adapter on the UI thread. The requesting flag stops
 * scroll-triggered pages from overlapping, and refreshFooter ends each attempt by hiding the
 * footer or showing a failure text, depending on token validity.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.hb.views.PinnedSectionListView;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.dialog.TaskExecutor;
import com.rd.friends.FriendListAdapter;
import com.rd.friends.FriendListAdapter.SectionItem;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.model.AddFriendInfo;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteSinaActivity extends Activity implements View.OnClickListener {

    private PinnedSectionListView listView;
    EditText searchInput;// 搜索框
    /**
     * Zero-based page index passed to listFriend. It advances only after a page that contained at
     * least one unseen id.
     */
    int page = 0;// 页码
    Platform platform;//平台对象
    /**
     * Cleared whenever a page brings no unseen id. After that, a drag at the bottom shows the
     * finished message instead of requesting another page.
     */
    boolean hasMore=true;//是否还有更多
    boolean loading = true;//是否显示加载框
    /**
     * Set by the scroll listener on the UI thread and cleared from SDK callbacks or the background
     * task, hence volatile. While it is true, drags at the bottom are ignored.
     */
    volatile boolean requesting = false;//是否有分页请求未处理完
    TextView footerView;//脚布局
    ImageLoader2 imageLoader;//图片加载类
    FriendListAdapter adapter;//适配器
    /**
     * Comma-joined ids of the current page's new friends, for example "11,22,". The trailing comma
     * is cut before posting, and the buffer is emptied at the start of every page.
     */
    StringBuffer idBuffer=new StringBuffer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 0;
        platform= ShareSDK.getPlatform(SinaWeibo.NAME);
        hasMore=true;
        // The cache name and the 0.1 scale configure the 108x108 avatar loader, which is
        // initialised only after its default head image has been set.
        ImageOptions.Builder builder = new ImageOptions.Builder(this,"http_idol_thumbnail");
        builder.setScale(0.1f);
        imageLoader = new ImageLoader2(this, 108, 108);
        imageLoader.prepare();
        imageLoader.setDefaultImage(R.drawable.my_video_user_head_def);
        imageLoader.init(this, builder);
        setContentView(R.layout.activity_invite_friend);
        findViewById(R.id.back).setOnClickListener(this);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("新浪微博");
        listView = (PinnedSectionListView)findViewById(R.id.friend_list);
        searchInput = (EditText)findViewById(R.id.search);
        // The search box is hidden, so the user cannot type a query that would block paging
        // through the empty-text check in the scroll listener.
        searchInput.setVisibility(android.view.View.GONE);
        footerView = new TextView(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerView.setText("正在加载中...");
        // The footer shows loading or failure text. It is added before setAdapter, which older
        // ListView versions require for footers.
        listView.addFooterView(footerView);
        adapter=new FriendListAdapter(this,imageLoader);
        adapter.setInviteMode();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept up to date by onScroll and read when a drag starts.
            boolean atBottom=false;
            @Override
            public void onScrollStateChanged(AbsListView v, int s) {
                // A fling pauses image work through setScrolling, and every other scroll state
                // resumes it.
                if (s == SCROLL_STATE_FLING) {
                    imageLoader.setScrolling(true);
                }else{
                    imageLoader.setScrolling(false);
                }
                // A new page is requested only when the user starts dragging while the list
                // already sits at its end, not when a fling merely reaches the end.
                if (s == SCROLL_STATE_TOUCH_SCROLL) {
                    if (atBottom && TextUtils.isEmpty(searchInput.getText())) {
                        if (hasMore) {
                            // Drops the drag while a page is still being fetched. Every callback
                            // of platformListener clears the flag again.
                            if (requesting) {
                                return;
                            }
                            requesting = true;
                            loading = false;
                            if (loading) {
                                Dialogs.showLoading(InviteSinaActivity.this, "加载中");
                            }
                            footerView.setText("正在加载中...");
                            footerView.setVisibility(View.VISIBLE);
                            // The listener is reassigned before each request because the
                            // reauthorisation path installs a different listener on the same
                            // platform object.
                            platform.setPlatformActionListener(platformListener);
                            // Requests up to 100 friends for the current page. The result arrives
                            // asynchronously in platformListener.
                            platform.listFriend(100, page, null);
                        }else{
                            AppUtils.showMessage(InviteSinaActivity.this,"微博好友加载完毕");
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView v, int f, int c, int l) {
                // When the first visible position plus the visible count reaches the total item
                // count (for example 40 + 10 >= 50), the last row, which is the footer, is on
                // screen.
                if ((f + c) >= l) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        });
        UserPrefs.getInstance();
        if(UserPrefs.isLoggedIn()) {//如果已经登录
            // The first load runs 300 ms later on this thread's Handler and fetches the platform
            // again, so it reads the token state at that moment.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                // 有token值，有效授权
                    if(platform.isValid()) {
                        hasMore=true;
                        loading = true;
                        if (loading) {
                            Dialogs.showLoading(InviteSinaActivity.this, "加载中");
                        }
                        footerView.setText("正在加载中...");
                        footerView.setVisibility(View.VISIBLE);
                        platform.setPlatformActionListener(platformListener);
                        platform.listFriend(100, page, null);
                    }else{
                        // 无token值，重新授权
                        platform.removeAccount();
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onError(Platform arg0, int arg1, Throwable arg2) {
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if(ShareSDK.getPlatform(SinaWeibo.NAME).isValid()){
                                            hasMore=true;
                                            loading = true;
                                            if (loading) {
                                                Dialogs.showLoading(InviteSinaActivity.this, "加载中");
                                            }
                                            footerView.setText("正在加载中...");
                                            footerView.setVisibility(View.VISIBLE);
                                            platform.setPlatformActionListener(platformListener);
                                            platform.listFriend(100, page, null);
                                        }else{
                                            refreshFooter();
                                        }
                                    }
                                });
                            }
                            
                            @Override
                            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading=true;
                                        if (loading) {
                                            Dialogs.showLoading(InviteSinaActivity.this, "加载中");
                                        }
                                        footerView.setText("正在加载中...");
                                        footerView.setVisibility(View.VISIBLE);
                                        platform.setPlatformActionListener(platformListener);
                                        platform.listFriend(100, page, null);
                                    }
                                });
                            }
                            
                            @Override
                            public void onCancel(Platform arg0, int arg1) {
                                AppUtils.showMessage(InviteSinaActivity.this,"取消授权微博");
                                loading=true;
                                refreshFooter();
                            }
                        });
                        platform.showUser(null);
                    }
                }
            }, 300);
        }else{
            // Without a login here no Weibo request is made, and the footer reflects the current
            // token state.
            AppUtils.showMessage(this, "请登录");
            refreshFooter();
        }
    }
    /**
     * Receives every page result. onComplete does the work, while onError and onCancel only
     * release the request flag and refresh the footer, leaving page and hasMore unchanged.
     */
    PlatformActionListener platformListener=new PlatformActionListener(){//连接微博获取好友监听器
        @Override
        public void onComplete(Platform p, int action, final HashMap<String, Object> res) {
            loading=false;
                // Parsing and the blocking HTTP post run on TaskExecutor. The adapter items and
                // the dialog are updated back on the UI thread.
                TaskExecutor.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        // friendList and idBuffer hold only this page, while friendMap keeps every
                        // id seen so far. A friend that shows up again on a later page is
                        // therefore skipped.
                        idBuffer.setLength(0);
                        friendList.clear();
                        boolean hasNew=false;
                        if(res!=null&&res.size()>0){
                            // The SDK result holds a "users" list of maps. Each map's id, name and
                            // avatar_hd become one AddFriendInfo marked with idol 2.
                            ArrayList<HashMap<?,?>> list=(ArrayList<HashMap<?, ?>>) res.get("users");
                            if(list!=null){
                                for(HashMap<?,?> map :list){
                                    AddFriendInfo fi=new AddFriendInfo();
                                    fi.setId(String.valueOf(map.get("id")));
                                    if (!friendMap.containsKey(fi.getId())) {
                                        idBuffer.append(fi.getId()+",");
                                        fi.setNickname(String.valueOf(map.get("name")));
                                        fi.setHeader(String.valueOf(map.get("avatar_hd")));
                                        fi.setIdol(2);
                                        friendMap.put(fi.getId(), fi);
                                        friendList.add(fi);
                                        hasNew=true;
                                    }
                                }
                            }
                            // Set only when the result map is non-empty. A page made only of
                            // already-seen ids also ends paging, because the else branch below
                            // clears hasMore too.
                            hasMore=hasNew;
                        }
                        if(hasNew){
                            final ArrayList<SectionItem> items = new ArrayList<FriendListAdapter.SectionItem>();
                            // hasNew guarantees that at least one "id," was appended, so cutting
                            // the last character turns "11,22," into "11,22" and never acts on an
                            // empty string.
                            String ids=idBuffer.toString().trim();
                            Logger2.log("sina re", ids);
                            ids=ids.substring(0, ids.length()-1);
                            UserPrefs.getInstance();
                            // Sends the user's guid, type 2 and the comma-joined ids in one
                            // blocking post. The data array of the reply is read below entry by
                            // entry.
                            String json=HttpUtil.post("http://app.example/openapi/mutual/addfriends", new NameValuePair[]{new BasicNameValuePair("guid", UserPrefs.getGuid()),new BasicNameValuePair("type",Integer.toString(2)),new BasicNameValuePair("value", ids)});
                            Logger2.log("sina", json);
                            if(!TextUtils.isEmpty(json)){
                                try {
                                    SafeJsonObject jo=new SafeJsonObject(json);
                                    final int result=jo.getInt("result");
                                    // Only result 1 is handled. Any other result just dismisses
                                    // the loading dialog and refreshes the footer.
                                    if(result==1){
                                        JSONArray idolList=jo.getJSONArray("data");
                                        if(idolList!=null){
                                            ArrayList<AddFriendInfo> friends=new ArrayList<AddFriendInfo>();
                                            ArrayList<AddFriendInfo> invites=new ArrayList<AddFriendInfo>();
                                            // Each reply entry is paired with the friendList entry
                                            // at the same index i, so the reply must keep the
                                            // order of the ids sent and have no more entries than
                                            // were sent. Idol 0 builds a new entry from the server
                                            // fields and keeps the Weibo name as its local name.
                                            // Idol 2 reuses the Weibo entry as an invite. Any
                                            // other value is dropped.
                                            for (int i=0,idolCount=idolList.length();i<idolCount;i++) {
                                                JSONObject item = idolList.getJSONObject(i);
                                                AddFriendInfo fi = new AddFriendInfo();
                                                int idol=item.getInt("idol");
                                                if (idol ==0) {
                                                    fi.setId(item.getString("uid"));
                                                    fi.setHeader(item.getString("avatar"));
                                                    fi.setGuid(item.getString("guid"));
                                                    fi.setNickname(item.getString("nickname"));
                                                    fi.setLocalname(friendList.get(i).getNickname());
                                                    fi.setIdol(0);
                                                    friends.add(fi);
                                                }else if(idol==2){
                                                    fi.setIdol(2);
                                                    AddFriendInfo fi1=friendList.get(i);
                                                    if(fi1!=null)
                                                    invites.add(fi1);
                                                }
                                            }
                                            // New entries are appended to the adapter's running
                                            // lists, so the sections below are rebuilt from every
                                            // page so far, not just this one.
                                            if(friends.size()>0){
                                                adapter.addFriends(friends);
                                            }
                                            if(invites.size()>0){
                                                adapter.addInvites(invites);
                                            }
                                            int sectionIndex=0;
                                            ArrayList<AddFriendInfo> alreadyAddList=adapter.getFriends();//已是好友的列表
                                            ArrayList<AddFriendInfo> invitesList=adapter.getInvites();//微博好友
                                            int alreadyAddCount=alreadyAddList.size();
                                            int invitesCount=invitesList.size();
                                            boolean hasAlreadyAdd=alreadyAddCount>0;//是否有已是好友的人
                                            boolean hasInvites=invitesCount>0;//是否有邀请的好友
                                            // The count is every row plus one header per non-empty
                                            // section. For example, 3 friends and 5 invites give 3
                                            // + 5 + 2 = 10.
                                            int sectionCount=alreadyAddCount+invitesCount;
                                            if(hasAlreadyAdd){
                                                sectionCount++;
                                            }
                                            if(hasInvites){
                                                sectionCount++;
                                            }
                                            adapter.setSectionCount(sectionCount);
                                            // Positions run continuously across both sections.
                                            // With 3 friends, the friends header is position 0,
                                            // the friends are 1 to 3, the invites header is 4 and
                                            // the invites start at 5.
                                            if(hasAlreadyAdd){
                                                SectionItem header=new SectionItem();//已是好友的头部
                                                // Type 1 marks a pinned header with no friend. Type
                                                // 0 marks a friend row.
                                                header.type=1;
                                                header.friend=null;
                                                header.title=getString(R.string.text_already_friend,alreadyAddCount);
                                                header.sectionIndex=0;
                                                header.position=sectionIndex;
                                                adapter.setSection(header,0);
                                                items.add(header);
                                                sectionIndex++;
                                                for (int i=0;i<alreadyAddCount;i++) {
                                                    SectionItem item=new SectionItem();
                                                    AddFriendInfo fi=alreadyAddList.get(i);
                                                    item.friend=fi;
                                                    item.type=0;
                                                    item.title=fi.getNickname();
                                                    item.sectionIndex=0;
                                                    item.position=sectionIndex;
                                                    adapter.setSection(item,0);
                                                    items.add(item);
                                                    sectionIndex++;
                                                }
                                            }
                                            if (hasInvites) {//邀请中的好友头部
                                    
                                                // The invite section always has index 1, even when
                                                // the friends section is absent and this header is
                                                // at position 0.
                                                SectionItem headerAd=new SectionItem();
                                                headerAd.friend=null;
                                                headerAd.type=1;
                                                headerAd.title=getString(R.string.text_invite_title,invitesCount);
                                                headerAd.sectionIndex=1;
                                                headerAd.position=sectionIndex;
                                                adapter.setSection(headerAd, 1);
                                                items.add(headerAd);
                                                sectionIndex++;
                                                for (int i=0;i<invitesCount;i++) {
                                                    SectionItem item=new SectionItem();
                                                    AddFriendInfo fi=invitesList.get(i);
                                                    item.friend=fi;
                                                    item.title=fi.getNickname();
                                                    item.sectionIndex=1;
                                                    item.position=sectionIndex;
                                                    item.type=0;
                                                    adapter.setSection(item,1);
                                                    items.add(item);
                                                    sectionIndex++;
                                                }
                                            }
                                            // The complete item list is built off the UI thread
                                            // and handed to the adapter in one call on the UI
                                            // thread.
                                            runOnUiThread(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    adapter.setItems(items);
                                                    Dialogs.dismissLoading();
                                                    refreshFooter();
                                                }
                                            });
                                        }else{
                                            refreshFooter();
                                        }
                                    }else{
                                        refreshFooter();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    refreshFooter();
                                }
                            }else{
                                // An empty reply changes no sections and only closes the dialog
                                // and updates the footer.
                                runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    refreshFooter();
                                    Dialogs.dismissLoading();
                                    }
                                });
                            }
                            // The page advances after any page with new ids, whatever the server
                            // replied. Those ids are already in friendMap and would be skipped if
                            // they came again.
                            page++;
                        }else{
                            // No unseen ids on this page, or an empty SDK result, means all
                            // friends have been loaded.
                            hasMore=false;
                            refreshFooter();
                            AppUtils.showMessage(InviteSinaActivity.this,"微博好友加载完毕");
                        }
                        // Released only after the post and the parsing have finished, so the next
                        // drag cannot start a page while this one is still being processed.
                        requesting=false;
                    }
                });
        }
        @Override
        public void onError(Platform p, int action, Throwable t) {
            t.printStackTrace();
            requesting=false;
            refreshFooter();
        }
        @Override
        public void onCancel(Platform p, int action) {
            requesting=false;
            refreshFooter();
        }
    };
    /**
     * New friends of the page being processed, in the same order as the ids sent. The reply
     * entries are matched to it by index.
     */
    private ArrayList<AddFriendInfo> friendList=new ArrayList<AddFriendInfo>();
    /**
     * Every Weibo friend seen so far, keyed by id. It is only ever added to, so a repeated id is
     * not posted twice.
     */
    private HashMap<String, AddFriendInfo> friendMap = new HashMap<String, AddFriendInfo>();

    @Override
    protected void onResume() {
        // Image loading is paused while the activity is in the background and resumed here.
        imageLoader.setPaused(false);
        super.onResume();
    }
    @Override
    protected void onPause() {
        imageLoader.setPaused(true);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // The loader's resources are released before the activity itself is destroyed.
        imageLoader.release();
        super.onDestroy();
    }
    /**
     * Posts its work to the UI thread, so background code can call it directly. A valid token
     * hides the footer, an invalid one shows the failure text, and the loading dialog is dismissed
     * in both cases.
     */
    final void refreshFooter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ShareSDK.getPlatform(SinaWeibo.NAME).isValid()){
                    footerView.setVisibility(View.GONE);
                    Dialogs.dismissLoading();
                }else{
                    footerView.setText("微博好友获取失败!");
                    footerView.setVisibility(View.VISIBLE);
                    Dialogs.dismissLoading();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }
    
}
