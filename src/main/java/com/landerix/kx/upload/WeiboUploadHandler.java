/*
 * Drives a video upload and its follow-up sharing through one process-wide instance that is also
 * the uploader's listener. upload stores the item and share tag. For SIMI it uploads at once;
 * otherwise it first asks the server which platform to use, and for RD it checks the stored file
 * status by fid before uploading. doUpload normalises the title, fills the parameter map and
 * starts a platform-specific VideoUploader. When the uploader reports back through finishUpload,
 * the new id is written to the video list store, extra info may be posted to the server, and the
 * video is shared to weibo. videoItem is shared state read by every callback, so a later upload
 * call replaces the item the pending callbacks see, and failures clear it.
 */
package com.landerix.kx.upload;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.rd.http.AuthCallback;
import com.rd.dialog.AppConfig;
import com.rd.dialog.ErrorLogger;
import com.rd.dialog.Logger2;
import com.rd.model.IVideoItemInfo;
import com.rd.model.VideoPlatform;
import com.rd.net2.SafeJsonObject;
import com.rd.upload.VideoUploader;
import com.rd.upload.WeiboAuthHelper;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.landerix.kx.R;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.videolist.VideoListHandler;
import com.landerix.kx.model.VideoItem;
import com.upload.api.UploadApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微播上传处理器
 */
public final class WeiboUploadHandler implements VideoUploader.UploadListener {
    
    /** 用于处理当前上传VideoItem的成员变量 */
    private VideoItem videoItem;
    
    /** 分享标签 */
    private String shareTag;
    
    /** 用于上传VideoItem的Context */
    private Context appContext;
    
    //腾讯和新浪的操作平台
    private Platform tencentPlatform;
    /**
     * Filled together with tencentPlatform by init from ShareSDK's platform list; both stay null
     * until init finds a matching name.
     */
    private Platform sinaPlatform;
    
    //上传实例
    private static WeiboUploadHandler instance;
    /**
     * Lazily creates the shared instance on first call; init must be called before upload so that
     * appContext and the platforms are set.
     */
    public static WeiboUploadHandler getInstance() {
        if (instance==null) {
            instance = new WeiboUploadHandler();
        }
        return instance;
    }
    
    private WeiboUploadHandler() {
        // Sets the uploader's action name once, when the instance is built.
        VideoUploader.setActionName("uploading");
    }
    
    public WeiboUploadHandler init(Context context) {
        // Keeps the application context, so the long-lived instance holds no shorter-lived
        // context.
        this.appContext = context.getApplicationContext();
        // 腾讯和新浪的操作链接
        try {
            Platform[] arrayOfPlatform = ShareSDK.getPlatformList(appContext);
            for (Platform temp : arrayOfPlatform) {
                String tempName = temp.getName();
                // Platforms are matched by exact name; any others in the list are ignored.
                if (tempName.equals("SinaWeibo")) {
                    sinaPlatform = temp;
                } else if (tempName.equals("TencentWeibo")) {
                    tencentPlatform = temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
    
    /**
     * 执行上传
     * @param info 待上传的IVideoItemInfo实例
     * @return true-待上传状态设置成功，
     *         false-待上传状态设置失败
     *         ! 上传是异步的，需要返回结果请通过接口回调
     */
    public boolean upload(IVideoItemInfo info, String shareTag) {
        // The cast requires a VideoItem. The item and tag are held in fields because the
        // asynchronous callbacks, doUpload and finishUpload all read them later.
        this.videoItem = (VideoItem) info;
        this.shareTag = shareTag;
        boolean ret = false;
        // SIMI uploads start at once and ret is doUpload's result. For other platforms ret is
        // whatever fetchPlatform returns, and the upload itself happens in the callback.
        if(this.videoItem.getPlatform()==VideoPlatform.SIMI){
            //本地上传
            VideoPlatform platform = this.videoItem.getPlatform();
            ret = doUpload();
            if(!ret){
                StringBuilder str = new StringBuilder();
                str.append(getClass().getName() + "doUploadVideoWhileForcePlatform()：re=");
                str.append(ret);
                str.append(platform);
                String result = str.toString();
                Logger2.log("weibohandler.", result);
                ErrorLogger.log(result);
                //上传中，标记为false
                AppConfig.getInstance().setUploading(false);
            }
         }else{
            // 先从服务端获取上传平台
            ret = UploadApi.fetchPlatform(new AuthCallback() {
                @Override
                public void onSuccess(String temp) {
                    StringBuilder str;
                    if (!TextUtils.isEmpty(temp)) {
                        // A non-empty server answer overrides the item's platform; an empty one
                        // keeps the current platform.
                        videoItem.setPlatform(VideoPlatform.valueBy(temp));
                    }
                    // RD items go through a status check by fid first; all other platforms upload
                    // directly.
                    if (videoItem.getPlatform()==VideoPlatform.RD) {
                        // 依据fileid获取上传状态
                    	uploadByFid();                        
                    } else {
                        VideoPlatform platform = videoItem.getPlatform();
                        boolean ret = doUpload();
                        if(!ret){
                            str = new StringBuilder();
                            str.append(getClass().getName()
                                    + "doUploadVideoWhileForcePlatform()：re=");
                            str.append(ret);
                            str.append(platform);
                            String result1 = str.toString();
                            Logger2.log("weibohandler.", result1);
                            ErrorLogger.log(result1);
                            // 上传中，标记为false
                            AppConfig.getInstance().setUploading(false);
                        }
                    }
                }
                
                @Override
                public void onFailure(Throwable t, String strMsg) {
                    // On failure the item is marked in the list store with its current status, its
                    // previews are cleaned up and the shared reference is dropped.
                    super.onFailure(t, strMsg);
                    //设置当前文件已经上传
                    VideoListHandler.getInstance().markUploaded(
                            videoItem.getId() + "", videoItem.getUploadStatus());
                    //去除视频的预览图
                    videoItem.cleanUp();
                    videoItem = null;
                }
            });

        }
        return ret;
    }
    
    /**
     * Asks the server for the status of the item's fid and uploads in the callback; the returned
     * flag only reflects whether the request was issued.
     */
    protected final boolean uploadByFid() {// 依据FID
        boolean ret = UploadApi.getLocalStatus(videoItem.getFid(),
                new AuthCallback() {
                    @Override
                    public void onSuccess(String temp) {
                        StringBuilder sb;
                        // A status of -1 clears the stored upload status, so doUpload then sends
                        // an empty upload_info; parseInt throws on non-numeric text.
                        if (Integer.parseInt(temp)==-1) {
                            videoItem.setUploadStatus("");
                        }
                        VideoPlatform platform = videoItem.getPlatform();
                        boolean ret = doUpload();
                        if(!ret){
                            sb = new StringBuilder();
                            sb.append(getClass().getName()
                                    + "doUploadVideoWhileForcePlatform()：re=");
                            sb.append(ret);
                            sb.append(platform);
                            String result1 = sb.toString();
                            Logger2.log("weibohandler.", result1);
                            ErrorLogger.log(result1);
                            // 上传中，标记为false
                            AppConfig.getInstance().setUploading(false);
                        }
                    }
                    
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        //设置当前文件已经上传
                        VideoListHandler.getInstance().markUploaded(
                                videoItem.getId() + "", videoItem.getUploadStatus());
                        //去除视频的预览图
                        videoItem.cleanUp();
                        videoItem = null;
                    }
                });
        return ret;
    }

    protected final boolean doUpload() {        
        String title = videoItem.getTitle();
        // Null, empty or whitespace-only titles become the default title; for example, "  " trims
        // to length 0.
        if (TextUtils.isEmpty(title)) {
            title = "无标题";
        }else{
            title = title.trim();
            if(title.length()==0){
                title = "无标题";
            }
        }
        videoItem.setTitle(title);
        videoItem.setGuid(UserPrefs.getInstance().loadUserInfo().getGuid()); // 设置用户的guid
        
        // 根据平台创建上传器
        VideoUploader uploader = VideoUploader.create(appContext, videoItem.getPlatform());
        // Without an uploader for the platform, the shared item and tag are cleared and false is
        // returned; the callers then log the failure and reset the uploading flag.
        if (uploader != null) {
            uploader.setListener(this);
        } else {
            videoItem.cleanUp();
            videoItem = null;
            shareTag = null;
            return false;
        }
        // 生成新的头像路径
        String touxiang = "";
        try {
            // If building the avatar path throws, an empty path is sent as touxiang_parh.
            touxiang = AppHelper.buildJpgPath("rd-tx");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 生成随机视频截图
        videoItem.createVideoShots();
        // 复制缩略图
        if (!TextUtils.isEmpty(videoItem.getThumbnail())) {
            // The thumbnail is copied to a freshly built jpg path only when one is set.
            String sltnail = AppHelper.buildFilePath("rd-sl1", "jpg");
            
            VideoItem.copyFile(videoItem.getThumbnail(), sltnail);
        }
        
        // 上传视频文件：需要处理相关参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("guid", videoItem.getGuid()); // 用户标识
        params.put("touxiang_url", videoItem.getHead()); // 用户头像url
        params.put("touxiang_parh", touxiang); // 用户头像path
        params.put("upload_info", videoItem.getUploadStatus()); // sharesdk 上传的fileId 信息 
        params.put("fileid", videoItem.getFid()); //fid
        // Truncating division, so a duration of 65432 is sent as "65".
        params.put("vtime", Long.toString(videoItem.getDuration()/1000)); //时长
        // 调用VideoUploader.upload上传视频文件
        if (!uploader.upload(params, videoItem.getVideoUrl(), videoItem.getId(),
                appContext.getString(R.string.app_name),
                TextUtils.isEmpty(videoItem.getTitle()) ? appContext.getString(R.string.app_name) : videoItem.getTitle(),
                        shareTag)) {
            // A true result only means the upload started; the outcome arrives later through
            // finishUpload, and the video path is recorded as the one being uploaded.
            return false;
        }else{
            //配置文件中记录最新的正在上传视频的路径
            AppConfig.getInstance().setUploadingFilePath(videoItem.getVideoUrl());            
        }
        return true;
    }
    
    /**
     * 分享到第三方
     * @param type 用于区分第三方
     * @param fid 视频上传到服务器的fid
     */
    private void postVideo(VideoPlatform type, String fid) {
        // Reads the token from the stored weibo info map; a missing key gives a null token.
        String token = (String) WeiboAuthHelper.fetchWeiboInfo(appContext).get("token");

        UploadApi.sendWeibo(type, fid, videoItem.getTitle(), token);
    }

    private String addExtraInfo(VideoItem videoItem) {
        String ret = null;
        
        // 0、初始化 ShareSDK
        ShareSDK.initSDK(appContext);
        
        // 1、获取微博授权信息
        WeiboAuthHelper.fetchWeiboInfo(appContext);
        
        // 2、生成头像路径
        try {
            AppHelper.buildJpgPath(this.videoItem.getFid() + "-tx");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The current user's id is sent along with the video details below.
        int uid = UserPrefs.getInstance().getUserId(); // 当前用户的UID
        
        // 3、上传数据到服务器
        VideoPlatform type = videoItem.getPlatform();
        String namePlatform = videoItem.getVid();
        String fidServer = videoItem.getFid(); // 到服务器的fid

        String title = videoItem.getTitle(""); // 标题
        String vTime = "" + videoItem.getLDuration(); // 时长
                
        // Sends the platform-side video id, fid, title, duration, shot list and thumbnail; the raw
        // server response string is returned for finishUpload to parse.
        ret = UploadApi.uploadVideoInfo(appContext, uid, type,
                namePlatform, fidServer, title,
                vTime, videoItem.getVideoShots(), videoItem.getThumbnail()
                );        

        return ret;
    }

    // 获取用户头像
    public String getUserIcon2() {
        // Prefers the app account's avatar, then Sina, then Tencent, whose icon URL gets "/50"
        // appended; if none applies, the empty string is returned.
        String iconURL = "";
        if (!"".equals(UserPrefs.getInstance().getUid())) {
            iconURL = UserPrefs.getInstance().getAvstar();
        } else if (sinaPlatform.isValid()) {
            iconURL = sinaPlatform.getDb().getUserIcon();
        } else if (tencentPlatform.isValid()) {
            String temp = tencentPlatform.getDb().getUserIcon();
            // 50*50的格式;
            iconURL = temp + "/50";
        }
        return iconURL;
    }
    
    public String getUserName2(String userName) {
        String ret = "";
        // Prefers the logged-in app name, then Sina, then Tencent; the argument is returned
        // unchanged when no source yields a non-empty name.
        if (UserPrefs.getInstance().isLoggedIn()) {
            ret = UserPrefs.getInstance().getUserName(); // USERNAME
        } else if (sinaPlatform.isValid()) {
            ret = sinaPlatform.getDb().getUserName();
        } else if (tencentPlatform.isValid()) {
            ret = tencentPlatform.getDb().getUserName();
        }
        if (!TextUtils.isEmpty(ret)) {
            userName = ret;
        }
        return userName;
    }
    
    /**
     * 结束当前上传操作
     * @param res         上传操作的结果
     * @param videoinfoId 上传操作的视频标识
     * @return true 表示完成操作
     */
    @Override
    public boolean finishUpload(boolean res, String videoinfoId) {
        boolean ret = true; //true:完成操作
        //上传成功
        if(res && !TextUtils.isEmpty(videoinfoId)){
            
            // A result ending in ".rd" carries the server fid before the first dot; for example,
            // "abc123.rd" gives "abc123", and vid and fid both take it.
            if (videoinfoId.endsWith(".rd")) {
                videoinfoId = videoinfoId.substring(0, videoinfoId.indexOf("."));
                // 上传到服务器：得到的videoinfoId就是服务器返回的fid
                videoItem.setVid(videoinfoId);
                videoItem.setFid(videoinfoId); // fid
                JSONObject o = new JSONObject();
                try {
                    o.put("uploadFileid", videoItem.getFid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The upload status becomes JSON such as {"uploadFileid":"abc123"}.
                videoItem.setUploadStatus(o.toString());
                //更新数据库vid-添加platform
                try {
                    // The store updates share one handler, so a failure skips the remaining
                    // updates but not the location update and the share below.
                    VideoListHandler.getInstance().updateVid(videoItem.getId(), videoItem.getVid(),
                            videoItem.getPlatform());
                    // 更新数据库author headurl
                    VideoListHandler.getInstance().updateAuthor(videoItem.getId(),
                            videoItem.getAuthor(), videoItem.getHead());
                    // 更新数据库location(用于记录用户当前位置)
                    VideoListHandler.getInstance().updateLocation(videoItem.getId(),
                            videoItem.getLocation(""));
                    // 更新数据库上传状态
                    VideoListHandler.getInstance().updateUploadStatus(videoItem.getId(),
                            videoItem.getUploadStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                UserSession.updateLocation(appContext, videoItem.getFid());
                
                postVideo(videoItem.getPlatform(), videoItem.getFid());
                // Returns true directly and skips the cleanup at the end.
                return ret;
            }
            // Any other id is kept as the platform's video id; the server then assigns the fid
            // through addExtraInfo.
            videoItem.setVid(videoinfoId);
            // 上传视频附加信息到服务器
            String result = addExtraInfo(videoItem);
            try {
                Logger2.log("WeiboHandler", "onUploadAndSharePost addExtraInfoTo56Show result:" + result);
                if (TextUtils.isEmpty(result)) {
                    ErrorLogger.log("WeiboHandler addExtraInfoTo56Show result:empty");
                    // An empty response is turned into a JSONException so that it falls to the
                    // common failure path.
                    throw new JSONException("empty string!");
                }
                SafeJsonObject json = new SafeJsonObject(result);
                int code = json.getInt("code");
                ErrorLogger.log("WeiboHandler addExtraInfoTo56Show result:" + code);
                // Only code 0 counts as success; any other code falls through to cleanup and
                // false.
                if (code == 0) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        videoItem.setFid(data.getString("fid"));
                        JSONObject o = new JSONObject();
                        try {
                            o.put("uploadFileid", videoItem.getFid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoItem.setUploadStatus(o.toString());
                        VideoListHandler.getInstance().updateVid(videoItem.getId(), videoItem.getVid(),
                                videoItem.getPlatform());
                        VideoListHandler.getInstance().updateAuthor(videoItem.getId(),
                                videoItem.getAuthor(), videoItem.getHead());
                        VideoListHandler.getInstance().updateLocation(videoItem.getId(),
                                videoItem.getLocation(""));
                        VideoListHandler.getInstance().updateUploadStatus(videoItem.getId(),
                                videoItem.getUploadStatus());
                        // SIMI items are also marked with check state 2 in the item and the store.
                        if (videoItem.getPlatform() == VideoPlatform.SIMI) {
                            videoItem.setCheck(2);
                            VideoListHandler.getInstance().updateCheckState(videoItem.getPlatform(),
                                    videoItem.getVid());
                        }
                        postVideo(videoItem.getPlatform(), videoItem.getFid());
                        return ret;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After code 0, even an exception in the updates returns true without
                        // cleanup.
                        return ret;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        //要重新初始化数据
        if(videoItem!=null){
            videoItem.cleanUp();
            videoItem = null;
        }
        return false;
    }
    
    /**
     * Stores the uploader's finished flag directly as the app's uploading state.
     */
    @Override
    public void setFinished(boolean res) {
        // 上传是否完成
        AppConfig.getInstance().setUploading(res);
    }
    
    /**
     * Error reports are recorded in the list store under the video URL, with the message as the
     * status.
     */
    @Override
    public void logError(String vUrl, String message) {
        VideoListHandler.getInstance().markUploaded(vUrl, message);
    }
    
    /**
     * Uploader messages go straight to the error log.
     */
    @Override
    public void log(String message) {
        ErrorLogger.log(message);
    }
}
