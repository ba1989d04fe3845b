/*
 * Shows an MV list web page, downloads the packages the page requests, unpacks them into MV
 * storage and reports progress back through javascript: calls. DowningMv registers a
 * FileDownloader in downloadTasks under the MV id. Its callbacks post messages to the main-thread
 * handler, which calls the page's progress, downend and downfailed functions. While downloadTasks
 * is non-empty, refresh is ignored and back asks before cancelling. Once any download has
 * finished, leaving returns RESULT_OK to the caller.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.dialog.Dialogs;
import com.rd.dialog.DownloadUtil;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.StringUtils;
import com.rd.dialog.WebParams;
import com.rd.lib.ui.ExtButton;
import com.rd.download.DownloadCallback;
import com.rd.download.FileDownloader;
import com.rd.ui.RdWebView;
import com.rd.web.IJSMv;
import com.rd.web.WebUtils;
import com.landerix.lib.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebMvActivity extends Activity {

    private RdWebView webView;
    private TextView titleView;
    /**
     * Set by the handler after a completed download; it makes the exit return RESULT_OK.
     */
    private boolean hasDownloaded = false;
    final private int msgProgress = 2;
    final private int msgDownEnd = 3;
    final private int msgDownFailed = 4;
    /**
     * Running downloads keyed by MV id. Entries are removed in onSuccess or onFailed.
     */
    HashMap<Long, FileDownloader> downloadTasks = new HashMap<Long, FileDownloader>();
    /**
     * Created during field initialisation on the main thread, so it uses the main looper and
     * updates the web view on the UI thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress:
                    // For example, arg1 7 and arg2 55 load javascript:progress('7',55 ).
                    webView.loadPage("javascript:progress('"
                            + String.valueOf(msg.arg1) + "',"
                            + msg.arg2
                            + " )");
                    break;
                case msgDownEnd:
                    webView.loadPage("javascript:downend('"
                            + msg.obj.toString() + "' )");
                    hasDownloaded = true;
                    break;
                case msgDownFailed:
                    webView.loadPage("javascript:downfailed('"
                            + msg.obj.toString() + "' )");
                    break;

            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_mv);
        downloadTasks.clear();
        // The back arrow is hidden, so the right title button, drawn as a confirm button, is the
        // visible exit and goes through onBackPressed with its download check.
        findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.title_text);
        webView = (RdWebView) findViewById(R.id.mv_webview);
        webView.setTitleCallback(new RdWebView.TitleCallback() {
            @Override
            public void onTitleChanged(String title) {
                titleView.setText(title);
            }
        });

        ExtButton btnClose = (ExtButton) findViewById(R.id.title_right);
        btnClose.setBackgroundResource(R.drawable.public_title_sure_n);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }

    @Override
    public void onBackPressed() {
        // While downloads run, back only shows a dialog. Confirm cancels the downloads, clears the
        // map and calls onBackPressed again, which then exits.
        if (downloadTasks.size() > 0)// 有MV正在下载
        {
            Dialogs.buildMessageDialog(WebMvActivity.this, "温馨提示", "有MV正在下载,是否取消",
                    "确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            Iterator<Map.Entry<Long, FileDownloader>> iterator = downloadTasks
                                    .entrySet().iterator();

                            while (iterator.hasNext()) {

                                Map.Entry<Long, FileDownloader> e = iterator
                                        .next();
                                e.getValue();
                                FileDownloader.cancelAll();
                            }
                            downloadTasks.clear();
                            onBackPressed();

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
        } else {
            // Otherwise the result stays RESULT_CANCELED, the default for an activity finished
            // without setResult.
            if (hasDownloaded)
                setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bridge, refresh handler and list load are set on every start, using WebParams for
        // the list parameters.
        webView.addJsInterface(jsCallback);
        // 设置刷新
        webView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (downloadTasks.size() > 0)// 有MV正在下载
                    return;
                webView.loadPage(WebUtils.mvlist(WebParams.getMvListParam()));
            }
        });
        webView.loadPage(WebUtils.mvlist(WebParams.getMvListParam()));
    }

    @Override
    public void onResume() {
        webView.resumeWeb();
        super.onResume();
    }

    @Override
    public void onPause() {
        webView.pauseWeb();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView.destroyWeb();
        super.onDestroy();
    }

    /**
     * True only if child's canonical path lies strictly below baseDir. For example, with base
     * /a/mv, child /a/mv/x passes, while /a/mv itself and /a/mvx fail. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File baseDir, File child) {
        try {
            String base = baseDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as mvx from matching the prefix mv.
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            String path = child.getCanonicalPath();
            return path.startsWith(base) && path.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    private IJSMv jsCallback = new IJSMv() {
        // Selection does nothing on this screen.
        @JavascriptInterface
        @Override
        public void SelectedMv(String midstr, String MvId, String MvSize, String MvName,
                String Author) {

        }

        @JavascriptInterface
        @Override
        public void DowningMv(String MvId, final String url, String MvSize, String MvName,
                final String folderName) {
            Long id = Long.parseLong(MvId);
            final FileDownloader fileDownloader = new FileDownloader(id, url, ".webasset");
            downloadTasks.put(id, fileDownloader);
            fileDownloader.start2(new DownloadCallback() {

                @Override
                public void onProgress(long sessionID, int percent) {
                    handler.sendMessage(handler.obtainMessage(msgProgress, (int) sessionID, percent));
                }

                @Override
                public void onSuccess(long sessionID, String viewPath) {
                    // The archive is found from the original url, not from viewPath. If no file is
                    // there, nothing is unpacked and no downend is sent, but the task is still
                    // dropped.
                    File file = new File(StringUtils.getDownloadPath(url));
                    if (file.exists()) {
                        DownloadUtil.unzip(file.getAbsolutePath(),
                                StorageUtil.getExtractDir() + "/");
                        // folderName comes from the page, so the flag file is written only when it
                        // names an existing directory inside the MV directory.
                        File mvPath = new File(StringUtils.getMvDir() + "/" + folderName);
                        if (mvPath.isDirectory()
                                && isInsideDir(new File(StringUtils.getMvDir() + "/"), mvPath)) {
                            // The flag file holds the session id as text, tying the unpacked
                            // folder to its MV id. A write failure is printed and the download
                            // still counts as finished.
                            File flagFile = DownloadUtil.getFlagFile(mvPath);
                            try {
                                FileWriter writer = new FileWriter(flagFile);
                                writer.write(String.valueOf(sessionID));
                                writer.flush();
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The archive is deleted after unpacking, whether or not the flag was
                        // written.
                        file.delete();
                        handler.sendMessage(handler.obtainMessage(msgDownEnd, String.valueOf(sessionID)));
                    }
                    downloadTasks.remove(sessionID);
                }

                @Override
                public void onFailed(long sessionID) {
                    downloadTasks.remove(sessionID);
                    handler.sendMessage(handler.obtainMessage(msgDownFailed, String.valueOf(sessionID)));
                }
            });
        }
    };

}
