/*
 * Hosts two stacked web views in a fragment: a singer list and a per-singer music list. It bridges
 * their JavaScript calls to native downloads and broadcasts. The singer page calls PersonalMusic
 * to swap in the music list, and the music page calls DowningMusic to start an MP3 download. The
 * download callbacks post messages to the main-thread handler, which pushes progress, completion
 * and failure back into the page by loading javascript: URLs. downloadTasks is shared by the
 * bridges, the handler, back handling and refresh, and its size decides whether refresh is allowed
 * and whether the host hears 下载中 or 完成.
 */
package com.rd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;

import com.rd.music.database.WebMusicStore;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.model.WebMusicInfo;
import com.rd.download.DownloadCallback;
import com.rd.download.FileDownloader;
import com.rd.ui.RdWebView;
import com.rd.user.UserPrefs;
import com.rd.web.IJSSinger;
import com.rd.web.IJSWebMusic;
import com.rd.web.WebUtils;
import com.landerix.lib.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebMusicFragment extends Fragment {

    private View rootView;
    private RdWebView singerWebView;// 艺人列表
    RdWebView musicWebView;// 音乐列表
    Handler handler;
    /**
     * Running downloads keyed by music id. Entries are added in DowningMusic and removed on
     * success (handler case 3) or in onFailed. A non-empty map blocks refresh and makes back ask
     * before cancelling.
     */
    HashMap<Long, FileDownloader> downloadTasks;
    /**
     * Last title reported by the singer page. Back from the music list restores it to the title
     * bar; titles from the music page are broadcast but never stored here.
     */
    private String title = "音乐人";// 保存标题

    /**
     * Class name resolved by reflection in openFansActivity. It must be set through
     * setFansActivityClassName before the page asks for a fans list.
     */
    private String fansActivityClassName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        downloadTasks = new HashMap<Long, FileDownloader>();

        // Rebuilt on every onCreateView and bound to the main looper, so download callbacks touch
        // the web views only on the UI thread. Message codes: 2 is progress (arg1 id, arg2
        // percent), 3 is success (obj is a WebMusicInfo), 4 is failure (obj is the id string), and
        // 6 runs recover() in the page.
        handler = new Handler(getActivity().getMainLooper()) {

            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                WebMusicInfo item;
                switch (msg.what) {
                    case 2:
                        // Calls the page's progress(id, percent); for example, arg1 12 and arg2 40
                        // load javascript:progress('12',40 ).
                        musicWebView.loadPage("javascript:progress('"
                                + String.valueOf(msg.arg1) + "',"
                                + msg.arg2
                                + " )");
                        break;
                    case 3:
                        item = (WebMusicInfo) msg.obj;
                        // Removed before the size check below, so the last finished download
                        // leaves the map empty and turns refresh back on.
                        WebMusicFragment.this.downloadTasks.remove(item
                                .getId());

                        Activity mainActivity = WebMusicFragment.this.getActivity();
                        // If the fragment is detached by now, the page update and broadcasts are
                        // skipped, though the task has already left the map.
                        if (mainActivity != null) {
                            musicWebView.loadPage("javascript:downend('"
                                    + String.valueOf(item.getId())
                                    + "' )");
                            try {

                                mainActivity
                                        .sendBroadcast(new Intent("下载音乐完成通知ui"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent intent = new Intent("完成按钮");
                            // Same status rule as in the bridges. Any remaining task keeps refresh
                            // off and reports 下载中; none left queues message 6 and reports 完成.
                            if (WebMusicFragment.this.downloadTasks.size() > 0) {
                                intent.putExtra("内容", "下载中");
                                musicWebView.setRefreshEnabled(false);

                            } else {
                                handler.sendEmptyMessage(6);
                                intent.putExtra("内容", "完成");
                                musicWebView.setRefreshEnabled(true);

                            }
                            if (getActivity() != null)
                                getActivity().sendBroadcast(intent);

                            Intent broadcastIntent = new Intent("webmusicinfo");
                            // Track info travels as one comma-joined string of path, name and the
                            // duration set in onSuccess.
                            String info = item.getLocalPath() + ","
                                    + item.getMusicName() + ","
                                    + item.getDuration();
                            broadcastIntent.putExtra("内容", info);
                            getActivity().sendBroadcast(broadcastIntent);

                        }

                        break;
                    case 4:
                        musicWebView.loadPage("javascript:downfailed('"
                                + msg.obj.toString() + "' )");
                        break;
                    case 6:
                        musicWebView.loadPage("javascript:recover()");
                        break;
                }
            }

        };
        // The view tree is built once and kept in rootView, so a later onCreateView returns the
        // same views; only the handler is replaced each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web_music,
                    container, false);
            singerWebView = (RdWebView) rootView.findViewById(R.id.singer_webview);
            singerWebView.setTitleCallback(new RdWebView.TitleCallback() {
                @Override
                public void onTitleChanged(String title) {
                    // Only the singer page's title is remembered, so back from the music list can
                    // restore it.
                    WebMusicFragment.this.title = title;
                    sendTitleBroadcast(title);
                }
            });
            musicWebView = (RdWebView) rootView.findViewById(R.id.music_webview);
            musicWebView.setTitleCallback(new RdWebView.TitleCallback() {
                @Override
                public void onTitleChanged(String title) {
                    sendTitleBroadcast(title);
                }
            });
            // The music view gets the IJSSinger bridge (download, details, fans, select), while
            // the singer view gets the IJSWebMusic bridge in onStart.
            musicWebView.addJsInterface(singerCallback);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered and reloaded on every start, so returning to the fragment reloads the singer
        // list.
        singerWebView.addJsInterface(webMusicCallback);
        singerWebView.loadPage(WebUtils.singerlist());
    }

    @Override
    public void onResume() {
        musicWebView.resumeWeb();
        singerWebView.resumeWeb();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (musicWebView != null)
            musicWebView.pauseWeb();
        if (singerWebView != null)
            singerWebView.pauseWeb();
        closeMusicPage();
        super.onPause();
    }

    /**
     * Runs the page's closemusic() script only while the music list is showing. It is called from
     * onPause.
     */
    public final void closeMusicPage() {
        if (musicWebView != null && musicWebView.getVisibility() == View.VISIBLE)
            musicWebView.loadPage("javascript:closemusic()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final void setFansActivityClassName(String className) {
        this.fansActivityClassName = className;
    }

    /**
     * Starts the activity named by fansActivityClassName, passing the guid as fans_url_fguid. If
     * the name does not resolve, the ClassNotFoundException is printed and nothing opens.
     */
    public final void openFansActivity(String fguid) {
        try {
            Intent intent = new Intent(getActivity(), Class.forName(fansActivityClassName));
            intent.putExtra("fans_url_fguid", fguid);
            this.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        singerWebView.destroyWeb();
        musicWebView.destroyWeb();
        super.onDestroy();
    }

    // 隐藏/显示控制按钮
    private void setControlButtonsVisible(Boolean visible) {
        // Tells the host to show or hide its control buttons; the flag is in the 是否显示 extra.
        Intent intent = new Intent("隐藏控制按钮");
        intent.putExtra("是否显示", visible);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 处理back键
     */
    public final boolean handleBackPressed() {
        // Returns true only when the singer list is showing, so the caller handles back itself.
        // With the music list open, the fragment consumes back: it either asks to cancel downloads
        // or closes the list.
        boolean doSuperBack = false;
        if (musicWebView.getVisibility() == View.VISIBLE) {
            if (WebMusicFragment.this.downloadTasks.size() > 0)// 有歌曲正在下载
            {
                Dialogs.buildMessageDialog(getActivity(), "温馨提示", "有音乐正在下载,是否取消",
                        "确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                Iterator<Map.Entry<Long, FileDownloader>> iterator = WebMusicFragment.this.downloadTasks
                                        .entrySet().iterator();

                                while (iterator.hasNext()) {

                                    Map.Entry<Long, FileDownloader> e = iterator
                                            .next();
                                    e.getValue();
                                    FileDownloader.cancelAll();
                                }
                                WebMusicFragment.this.downloadTasks.clear();
                                // Second pass with an empty map, so this takes the close-list
                                // branch. Its return value is discarded because the original back
                                // event already returned false.
                                handleBackPressed();

                            }
                        },
                        "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        },
                        false).show();
                return doSuperBack;
            } else {
                musicWebView.loadPage("javascript:closemusic()");

                // Reverses PersonalMusic: the music list slides out and is hidden, then the singer
                // list, its saved title and the host's control buttons come back.
                musicWebView.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.music_list_out));
                musicWebView.setVisibility(View.GONE);
                musicWebView.resetPage();

                singerWebView.setVisibility(View.VISIBLE);
                sendTitleBroadcast(title);
                setControlButtonsVisible(true);
                return doSuperBack;
            }
        } else {
            doSuperBack = true;
        }
        return doSuperBack;
    }

    /**
     * Uses getActivity() without a null check, so it must only be called while the fragment is
     * attached.
     */
    private void sendTitleBroadcast(String text) {
        Intent i = new Intent("标题栏");
        i.putExtra("内容", text);
        getActivity().sendBroadcast(i);
    }

    /**
     * 音乐人回调方法
     */
    private IJSWebMusic webMusicCallback = new IJSWebMusic() {

        // Called from page JavaScript off the UI thread, so all view work is posted to the UI
        // thread. It hides the singer list, shows the music list and hides the host's controls.
        @JavascriptInterface
        @Override
        public final void PersonalMusic(final String url) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    currentUrl = url;
                    singerWebView.setVisibility(View.GONE);
                    musicWebView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), R.anim.music_list_in));
                    musicWebView.setVisibility(View.VISIBLE);
                    setControlButtonsVisible(false);

                    // The ids from WebMusicStore are appended with &, so url must already carry a
                    // query string.
                    musicWebView.loadPage(currentUrl
                            + "&midstr="
                            + WebMusicStore.getInstance().getWebMusicIds());

                    // 设置音乐列表的刷新
                    musicWebView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                            // 下载音乐中,不让刷新
                            if (WebMusicFragment.this.downloadTasks.size() > 0)
                                return;

                            musicWebView
                                    .loadPage(currentUrl
                                            + "&midstr="
                                            + WebMusicStore.getInstance()
                                                    .getWebMusicIds());

                        }
                    });

                }
            });
        }

    };
    /**
     * URL of the open singer's music list, set in PersonalMusic and reused on refresh.
     */
    String currentUrl;

    private IJSSinger singerCallback = new IJSSinger() {
        // Runs off the UI thread. MusicId must be a decimal long, or parseLong throws before
        // anything is recorded. midstr serves as the download URL, and MusicSize is never used.
        @JavascriptInterface
        @Override
        public final void DowningMusic(String midstr, String MusicId,
                long MusicSize, String MusicName, String Author) {
            final long id = Long.parseLong(MusicId);
            final WebMusicInfo item = new WebMusicInfo();
            item.setArtName(Author);
            item.setMusicName(MusicName);
            item.setId(id);
            item.setMusicUrl(midstr);

            // The music id doubles as the session id, so callback ids match downloadTasks keys. A
            // repeat request with the same id replaces the earlier map entry.
            FileDownloader fileDownloader = new FileDownloader(item.getId(),
                    item.getMusicUrl(), ".mp3");

            WebMusicFragment.this.downloadTasks.put(item.getId(),
                    fileDownloader);

            fileDownloader.start2(new DownloadCallback() {

                @Override
                public void onProgress(long sessionID, int percent) {
                    // The session id is cast to int to fit Message.arg1.
                    handler.sendMessage(handler.obtainMessage(
                            2,
                            (int) sessionID, percent));
                }

                @Override
                @SuppressLint("NewApi")
                public void onSuccess(long sessionID, String url) {
                    // The path passed to onSuccess becomes the track's local path.
                    item.setLocalPath(url);

                    // Reads the duration in milliseconds from the file's metadata. If it is
                    // missing or unparsable, the exception is printed, duration is left as it was,
                    // and the track is still saved and reported.
                    try {
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        retr.setDataSource(item.getLocalPath());
                        String durationStr = retr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long du = Long.parseLong(durationStr);
                        item.setDuration(du);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saved before the handler is notified, so the page's next midstr list
                    // includes this id.
                    WebMusicStore.getInstance().saveWebMusic(item.getId(),
                            item.getMusicUrl(), item.getLocalPath(),
                            item.getArtName(),
                            item.getMusicName());

                    handler.sendMessage(handler.obtainMessage(
                            3,
                            item));
                }

                @Override
                public void onFailed(long sessionID) {
                    // Removed here rather than in the handler, so the size check below already
                    // excludes this failed download.
                    if (downloadTasks != null)
                        downloadTasks.remove(sessionID);
                    handler.sendMessage(handler.obtainMessage(
                            4,
                            String.valueOf(sessionID)));
                    Intent intent = new Intent("完成按钮");
                    if (WebMusicFragment.this.downloadTasks.size() > 0) {
                        intent.putExtra("内容", "下载中");
                        musicWebView.setRefreshEnabled(false);

                    } else {
                        handler.sendEmptyMessage(6);
                        intent.putExtra("内容", "完成");
                        musicWebView.setRefreshEnabled(true);

                    }
                    if (getActivity() != null)
                        getActivity().sendBroadcast(intent);

                }

            });
            // The new task is already in the map, so this reports 下载中 and disables refresh, unless
            // the download has already failed and removed itself.
            Intent intent = new Intent("完成按钮");
            if (WebMusicFragment.this.downloadTasks.size() > 0) {
                intent.putExtra("内容", "下载中");
                musicWebView.setRefreshEnabled(false);

            } else {
                handler.sendEmptyMessage(6);
                intent.putExtra("内容", "完成");
                musicWebView.setRefreshEnabled(true);

            }
            if (getActivity() != null)
                getActivity().sendBroadcast(intent);

        }

        @JavascriptInterface
        @Override
        public final void DetailsInfo(final String VideoInfo) {
            // Opens the user center with the page's VideoInfo string only when the user is logged
            // in; otherwise it shows a login-required toast.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UserPrefs.getInstance();
                    if (UserPrefs.isLoggedIn()) {
                        // intent to user center
                        Intent intent = new Intent(getActivity(),
                                UserCenterActivity.class);
                        intent.putExtra(
                                "点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用",
                                VideoInfo);
                        startActivity(intent);
                    } else {// need login to continue
                        AppUtils.showToastRes(getActivity(), R.string.login_required);
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public final void FansListJump(final String fguid) {
            // openFansActivity starts an activity, so the call is posted to the UI thread.
            WebMusicFragment.this.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    openFansActivity(fguid);
                }
            });
        }

        @JavascriptInterface
        @Override
        public final void SelectedMusic(String url, String uid) {
            // url is the lookup key into WebMusicStore. If a track is found, it is broadcast in
            // the same path,name,duration form as a finished download; uid is unused.
            WebMusicInfo info = WebMusicStore.getInstance().getWebMusic(url);

            if (info != null) {
                Intent broadcastIntent = new Intent("webmusicinfo");
                String infoStr = info.getLocalPath() + ","
                        + info.getMusicName() + ","
                        + info.getDuration();
                broadcastIntent.putExtra("内容", infoStr);
                getActivity().sendBroadcast(broadcastIntent);
            }

            Intent intent = new Intent("完成按钮");
            if (WebMusicFragment.this.downloadTasks.size() > 0) {
                intent.putExtra("内容", "下载中");
                musicWebView.setRefreshEnabled(false);

            } else {
                handler.sendEmptyMessage(6);
                intent.putExtra("内容", "完成");
                musicWebView.setRefreshEnabled(true);

            }
            if (getActivity() != null)
                getActivity().sendBroadcast(intent);

        }

    };
}
