/*
 * Static helpers shared across the app: startup wiring of the CPU, dialog and slide utilities,
 * posting work to the main thread, device and network queries, media and file helpers, a device
 * hash, sharing a video item, and launching the app's own screens with the intent extras they
 * expect. The only shared state is a set of static fields prepared when the class loads, chiefly a
 * Handler on the main looper. Most helpers catch failures and return a fallback such as 0, an
 * empty string or null. The profile and fans launchers check login first and show a message
 * resource instead of starting the screen.
 */
package com.landerix.kx.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rd.dialog.AppUtils;
import com.rd.dialog.Logger2;
import com.rd.dialog.StorageUtil;
import com.rd.model.VideoPlatform;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;
import com.landerix.kx.KxFanActivity;
import com.landerix.kx.KxMessageChildActivity;
import com.landerix.kx.KxPersonalActivity;
import com.landerix.kx.MainActivity;
import com.landerix.kx.R;
import com.landerix.kx.VideoDetailActivity;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.slide.SlideUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
public final class AppHelper {

    /**
     * Bound to the main looper in the static block, so runOnMainThread can be called from any
     * thread and the posted Runnable runs on the UI thread.
     */
    private static Handler mainHandler;
    private static boolean debugFlag = false;
    private static boolean ready;
    private static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
    
    private static final String[] blacklistedModels = {"MI-ONE Plus"};

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        ready = false;
    }
    
    /**
     * Runs CpuInfo, AppUtils and SlideUtils setup in that order; the PathProvider handed to
     * SlideUtils forwards both path lookups to StorageUtil, the same storage directory
     * buildFilePath uses.
     */
    public static void initialize(Context context) {
    	CpuInfo.init();
        AppUtils.init(context);
        SlideUtils.setup(context, new SlideUtils.PathProvider() {
			@Override
			public String resolvePath(String path, String engineType) {
				return StorageUtil.resolvePath(path, engineType);
			}
			@Override
			public String getDirectory() {
				return StorageUtil.getDirectory();
			}
		});
    }
    
    /**
     * Reports whatever SlideUtils.isDebuggable returns; nothing else is checked.
     */
    public static boolean isFeatureEnabled() {
        return SlideUtils.isDebuggable();  
    }
    
    public static void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }
    
    public static void openMedia(Context context, String filePath) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        if (filePath.startsWith("http") || filePath.startsWith("rtsp")) {
            intent.setData(Uri.parse(filePath));
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
        }

        // Needed because context may not be an Activity; a failure to start, such as no app
        // handling the intent, is printed and ignored.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    public static boolean isReady() {
        return ready;
    }
    
    /**
     * Determines if the running device is Android 3.0 (Honeycomb) or later.
     * 
     * 判断手机系统版本是否在Android 3(蜂蜜巢)及更高版本
     * 
     * @return True if Honeycomb or later, false otherwise.
     */
    public static boolean isHoneycombOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }
    
    public static boolean isSupported() {
        return SlideUtils.isApi14OrLater();  
    }

    public static boolean isJellyBeanOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }
    
    /**
     * Null or empty paths and missing files are ignored, and the result of delete is not checked.
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            final File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    /**
     * 得到当前网络模式
     * 0: 无可用网络, 1: 移动网络, 2: WiFi, 3: 其他
     */
    public static int getNetworkType(Context context) {
        final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        
        int networkMode = 0;
        // When WiFi and mobile both report CONNECTED, WiFi wins and 2 is returned; a usable active
        // network with neither type connected gives 3.
        if (networkInfo != null && networkInfo.isAvailable()) {
            State mobileState = State.UNKNOWN;
            State wifiState = State.UNKNOWN;
            networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                mobileState = networkInfo.getState();
            }
            networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                wifiState = networkInfo.getState();
            }
            if (wifiState.equals(State.CONNECTED)) {
                networkMode = 2;
            } else if (mobileState.equals(State.CONNECTED)) {
                networkMode = 1;
            } else {
                networkMode = 3;
            }
        }
        return networkMode;
    }
    
    public static View findContentView(Activity activity) {
        return AppUtils.getContentView(activity);
    }

    /**
     * Bitmaps carrying nine-patch chunk data become a stretchable NinePatchDrawable, plain bitmaps
     * a BitmapDrawable, and a null bitmap gives null.
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        Drawable drawable = null;
        if (bitmap != null) {
            if (bitmap.getNinePatchChunk() != null) {
                final NinePatch np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
                drawable = new NinePatchDrawable(context.getResources(), np);
            } else {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return drawable;
    }

    /**
     * nextInt(max) yields 0 to max-1 and adding 1 shifts it to 1 to max, e.g. max 6 gives a value
     * from 1 to 6; max must be at least 1 or nextInt throws IllegalArgumentException.
     */
    public static int randomPositive(int max) {
        return new Random().nextInt(max - 1 + 1) + 1;
    }

    /**
     * Prepares the media synchronously on the calling thread to read its length in milliseconds;
     * the listed failures leave the result at 0, and the player is released before returning.
     */
    public static int getMediaDuration(String path) {
        final MediaPlayer player = new MediaPlayer();
        int duration = 0;
        try {
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.release();
        return duration;
    }

    /**
     * latlon is inserted unchanged into the location query parameter; a null response or any JSON
     * error, such as a missing result object, yields an empty string.
     */
    public static String reverseGeocode(String latlon) {
        String title = "";
        final String url = String.format("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_MAP_AK&location=%s&output=json&pois=0", latlon);
        final String s = HttpUtil.get(url);
        if (s != null) {
            try {
                final SafeJsonObject json = new SafeJsonObject(s);
                final JSONObject result = json.getJSONObject("result");
                title = result.getString("formatted_address");
            } catch (Exception e) { }
        }
        return title;
    }
    
    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, padding single
     * digits, e.g. 0x0A becomes 0a and -1 becomes ff, so a 16-byte MD5 digest gives 32 characters.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String temp;
        for (int n = 0; n < bytes.length; n++) {
            temp = Integer.toHexString(bytes[n] & 0xFF);
            if (temp.length() == 1) {
                sb.append('0');
            }
            sb.append(temp);
        }
        return sb.toString();
    }
    
    /**
     * 返回设备的唯一标识码
     * 由Mac地址和设备硬件码组成
     */
    public static String getDeviceHash(Context context) {
        // Stays null if any step below throws, such as a missing MD5 provider or WiFi service, so
        // callers must handle a null hash.
        String deviceKey = null;
        try {
            final JSONObject json = new JSONObject();
            String deviceId = null;
            try {
                final TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = manager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            String macAddress = wifi.getConnectionInfo().getMacAddress();
            // The raw MAC is stored before macAddress is reused, so the JSON holds the MAC under
            // mac and the chosen identifier under device_id.
            json.put("mac", macAddress);
            // device_id prefers the telephony id, falls back to the MAC, and only when both are
            // empty uses ANDROID_ID.
            if (!TextUtils.isEmpty(deviceId)) {
                macAddress = deviceId;
            }
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", macAddress);
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(json.toString().getBytes());
            deviceKey = toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceKey;
    }

    public static void reportError(String tag) {
    	Log.e(tag, "error reported");
    }
    
    /**
     * Only starts the SlideUtils timer.
     */
    public static void flushEvents() {
        SlideUtils.startTimer();
    }

    /**
     * Passes name and data straight to SlideUtils.logElapsed.
     */
    public static void reportEvent(String eventName, String eventData) {
        SlideUtils.logElapsed(eventName, eventData);
    }
    
    /**
     * Returns false and logs when the item has no share URL; otherwise configures the one-key
     * share dialog and returns true once it is shown, which says nothing about whether the user
     * completes a share.
     */
    public static boolean shareVideoItem(Context context, VideoItem videoItem, String iconPath) {
        boolean shared = false;
        //若地址没有值，就啥也不干
        String url =  videoItem.getShareUrlByVid();
        if (TextUtils.isEmpty(url)) {
            Log.e("shareVideoItem", "分享地址为空..." + (url == null ? true : false)
                    + "vid:" + videoItem.getVid() +"....isValidVid" + videoItem.isValidVid()
                    );
        } else {
            ShareSDK.initSDK(context);
            OnekeyShare oks = new OnekeyShare();
            oks.setIVideoInfo(context.getResources(), videoItem);
            oks.setNotification(R.drawable.ic_launcher, "快秀");
            boolean isSecret = videoItem.getPlatform() == VideoPlatform.SIMI;
            oks.setIsSecret(isSecret);
            oks.setTitleUrl(url);// 链接位置
            String title = TextUtils.isEmpty(videoItem.getTitle()) ? "" : videoItem.getTitle();
            oks.setTitle(title);

            oks.setText("#快秀# "+ videoItem.getTitle()+" >>> " + url);
            
            String shots = videoItem.getExistVideoShots();
            String thumb = videoItem.getThumbnail();
            // Image choice: an existing local file at iconPath wins; else a remote image URL,
            // preferring the video shots over the thumbnail; if all are empty no image is set.
            if (!TextUtils.isEmpty(iconPath) && new File(iconPath).exists()) {
                //本地图片存在就直接用
                oks.setImagePath(iconPath);
            } else if( !TextUtils.isEmpty(thumb) || !TextUtils.isEmpty(shots)){
                if (TextUtils.isEmpty(shots)) {
                    shots = thumb;
                }
                if (!TextUtils.isEmpty(shots)) {
                    oks.setImageUrl(shots);
                }
            }

            oks.setUrl(url);

            oks.setSite("快秀");

            oks.setSiteUrl(url);

            oks.setSilent(false);
            Logger2.log("shareVideoItem", videoItem.getTitle() + "///" + url + "\n正在分享...." + videoItem.toString() + "vid:"+videoItem.getVid());
            oks.show(context);
            shared = true;
        }
        return shared;
    }
    
    public static String buildJpgPath(String baseName) throws Exception {
        return buildFilePath(baseName, "jpg");
    }
    
    
    public static String buildFilePath(String baseName, String suffix) {
        // For example, ("abc", "jpg") gives "<storage dir>/abc.jpg".
        return new File(StorageUtil.getDirectory(), String.format("%s.%s", baseName, suffix)).toString();
    }
    
    
    /**
     * Does nothing when either argument is null; the item travels under the
     * intent_extra_key_video_item key, which the detail screen must read with the same key.
     */
    public static void openVideoDetail(Context context, VideoItem videoItem) {
        if (videoItem != null && context != null) {
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("intent_extra_key_video_item", videoItem);
            context.startActivity(intent);
        }
    }
    
    /**
     * Sends the char 'p' under the literal key below; the receiving screen must use the identical
     * key string and a char getter.
     */
    public static void openMessages(Context context) {
        Intent intent = new Intent(context, KxMessageChildActivity.class);
        char type = 'p';
        intent.putExtra("请求分类a关注_p评论_x喜欢", (char)type);
        context.startActivity(intent);
    }
    
    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context,MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, finishing activities above it
        // and delivering this intent to that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("点击通知栏。进入主界面", 1);
        context.startActivity(intent);
    }
    
    /**
     * path must not be null, since new File(null) throws NullPointerException.
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }
    /**
     * Login is checked before the guid, so a logged-out user sees the sign-in message even for an
     * empty guid.
     */
    public static void openPersonalPage(Context context,String guid){
        if (UserPrefs.getInstance().isLoggedIn()) {
            if (TextUtils.isEmpty(guid))
            {
                AppUtils.showMessageRes(context, R.string.user_no_rigister);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, KxPersonalActivity.class);
            //传递用户的guid
            intent.putExtra("点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用", guid);

            context.startActivity(intent);
            
        }else {
            AppUtils.showMessageRes(context, R.string.please_sign_in);
        }
    }
    
    /**
     * Same checks as openPersonalPage, but started for a result with request code 15; a
     * currentItem of -1 leaves out the selected-item extra so the screen uses its default.
     */
    public static void openPersonalPageForResult(Activity activity,String guid,int currentItem) {
        if (UserPrefs.getInstance().isLoggedIn()) {
            if (TextUtils.isEmpty(guid))
            {
                AppUtils.showMessageRes(activity, R.string.user_no_rigister);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(activity, KxPersonalActivity.class);
            intent.putExtra("修改粉丝，关注，好友的下表", 0);
            if (currentItem != -1) {
                intent.putExtra("点击头像。进入网页默认选中项", currentItem);

            }
            //传递用户的guid
            intent.putExtra("点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用", guid);

            activity.startActivityForResult(intent, 15);
        }else {
            AppUtils.showMessageRes(activity, R.string.please_sign_in);
        }
        
    }
    
    /**
     * Uses request code 15 like openPersonalPageForResult, so onActivityResult cannot tell the two
     * screens apart by code alone.
     */
    public static void openFansPage(Activity activity,String guid) {
        if (UserPrefs.getInstance().isLoggedIn()) {
            if (TextUtils.isEmpty(guid))
            {
                AppUtils.showMessageRes(activity, R.string.user_no_rigister);
                return;
            }
            Intent intent = new Intent(activity,KxFanActivity.class);
            intent.putExtra("fans_url_fguid", guid);
            activity.startActivityForResult(intent,15);
        }else {
            AppUtils.showMessageRes(activity, R.string.please_sign_in);
        }
    }
    
    
    /**
     * Names of the ten transition effect files with the kxfx extension.
     */
    public static final String[] effectFiles = {
        "clock1.kxfx", 
        "clock2.kxfx", 
        "cutter1.kxfx", 
        "cutter2.kxfx", 
        "fade1.kxfx", 
        "fade2.kxfx", 
        "fade3.kxfx", 
        "flip.kxfx", 
        "mosaic.kxfx", 
        "rhomboid.kxfx", 
    };

}
