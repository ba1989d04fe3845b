/*
 * Static helpers shared across the app. init caches the display metrics, density and debuggable
 * flag, and it sets up storage and error logging, so it must run before getDensity,
 * getDisplayMetrics or isDebuggable return real values. Other helpers ask the package manager and
 * system services for device identity, version, channel, network type and memory, and they launch
 * or install packages and open share targets. The version and channel strings are cached in static
 * fields after the first successful read. Personal-page navigation and the share dialog both
 * branch on the session state held by UserPrefs.
 */
package com.rd.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.rd.activity.AddFriendActivity;
import com.rd.user.UserPrefs;
import com.landerix.lib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class AppUtils {
    /**
     * Stays 1 until init copies in the real display density.
     */
    private static float density = 1;
    private static String versionName = "";
    private static String channelName = "";
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until init runs; getDisplayMetrics hands out this same instance.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Set by init from the FLAG_DEBUGGABLE bit of the application flags; false before init.
     */
    private static boolean debuggable;

    public static float getDensity() {
        return density;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Builds a JSON object that holds the Wi-Fi MAC and a device_id. The device_id is the
     * telephony device id, else the MAC, else ANDROID_ID. The method hashes the JSON text with MD5
     * and returns 32 lowercase hex characters. Any exception outside the telephony block yields
     * null.
     */
    public static String getDeviceId2(Context context) {
        String macAddress = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            String deviceId = null;
            // A telephony failure, such as a SecurityException, is only logged and leaves deviceId
            // null, so the MAC and ANDROID_ID fallbacks still apply.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Wi-Fi lookups have no guard of their own: a failure here falls to the outer catch,
            // and the whole method returns null.
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();

            macAddress = wifiInfo.getMacAddress();

            // The mac entry always records the Wi-Fi address, even when device_id later comes from
            // the telephony id, because it is stored before macAddress is overwritten.
            jsonObject.put("mac", macAddress);
            // From here macAddress holds the device_id candidate: a non-empty telephony id
            // replaces the MAC.
            if (!TextUtils.isEmpty(deviceId)) {
                macAddress = deviceId;
            }
            // 设备号和MAC都取不到时使用ANDROID_ID
            jsonObject.put("device_id", TextUtils.isEmpty(macAddress)
                    ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    : macAddress);
            // The digest covers the whole JSON text, so a change in either the MAC or the chosen
            // id changes the returned hash.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(jsonObject.toString().getBytes());
            String result = bytesToHex(digest.digest());
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Turns each byte into two lowercase hex digits. Masking with 0xFF maps negative bytes to
     * 0..255, and single-digit values get a leading zero, e.g. byte -1 gives "ff" and byte 10
     * gives "0a".
     */
    private static String bytesToHex(byte[] in) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < in.length; i++) {
            int number = in[i] & 0xFF;
            String hex = Integer.toHexString(number);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    // 取版本号
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays 0 if the lookup of this app's own package throws NameNotFoundException.
        int versionCode = 0;
        try {
            versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Copies every installed package name into a list and then tests membership, so the work grows
     * with the number of installed packages. A null list from the package manager counts as
     * nothing installed.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        List<String> allPackageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                allPackageNames.add(packageInfos.get(i).packageName);
            }
        }
        // 判断系统中是否存在某个应用的包名
        return allPackageNames.contains(pkgName);
    }

    /**
     * Starts the package's launcher activity, returning false if the package has no launch intent
     * (the null intent throws on setFlags) or if starting it fails; exceptions are swallowed
     * silently.
     */
    public static boolean launchApp(Context context, String pkgName) {
        boolean success = false;
        try {
            Intent mainIntent = new Intent();
            mainIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            // NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP and
            // RESET_TASK_IF_NEEDED bring an existing task back to its root instead of stacking a
            // new copy.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Hands a file URI for the local APK to the system viewer with the package-archive MIME type.
     * The true result only means startActivity returned; it does not mean the install finished.
     */
    public static boolean installApk(Context context, String localFile) {
        boolean success = false;
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setAction(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.fromFile(new File(localFile)),
                    "application/vnd.android.package-archive");
            context.startActivity(installIntent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 获取当前网络类型
     *
     * @param context
     * @return 0：没有网络 1：移动网络 2：WIFI网络 3：其他网络
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            netType = 0;
        } else {
            // A missing mobile or Wi-Fi NetworkInfo, for a device without that radio, is treated
            // as UNKNOWN, so the equals checks below never see null.
            NetworkInfo.State unknown = NetworkInfo.State.UNKNOWN;
            NetworkInfo mobile = null;
            mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State state = mobile != null ? mobile.getState() : unknown;
            NetworkInfo wifi = null;
            wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = wifi != null ? wifi.getState() : unknown;
            // Wi-Fi takes priority: if both Wi-Fi and mobile report CONNECTED, 2 is returned. An
            // available active network with neither one connected gives 3.
            if (wifiState.equals(NetworkInfo.State.CONNECTED)) {
                netType = 2; // WIFI
            } else if (state.equals(NetworkInfo.State.CONNECTED)) {
                netType = 1;// 3G/2G
            } else {
                netType = 3; // NET
            }
        }
        return netType;
    }

    /**
     * Must run before the density, metrics and debuggable getters are read. Calling it again
     * re-measures the display but leaves storage alone once a root path exists.
     */
    public static void init(Context context) {
        displayMetrics = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
        debuggable = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

        // Storage is set up before the error logger because ErrorLogger.init takes its path from
        // StorageUtil.getLogPath.
        if (StorageUtil.getRootPath() == null) {
            StorageUtil.init(context, 1);
        }

        ErrorLogger.init(StorageUtil.getLogPath());
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * 发送登录/注销广播
     */
    public static void notifyLoginChanged(Context context) {
        UserPrefs.getInstance();
        // The broadcast action is a fixed prefix plus the current session state number, so a
        // receiver must register for the action that matches that state, e.g. state 2 gives the
        // prefix followed by "2".
        String action = "登录。注销action" + UserPrefs.getSessionState();
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    public static void removeSinaWeiboAccount(Context context) {
        // Removes the account that ShareSDK holds for the SinaWeibo platform.
        Platform sinaWeibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        sinaWeibo.removeAccount();
    }

    public static void notifyLogoutChanged(Context context) {
        UserPrefs.getInstance();
        // Builds exactly the same action string as notifyLoginChanged, so both broadcasts reach
        // the same receivers.
        String action = "登录。注销action" + UserPrefs.getSessionState();
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    public static String getVersionName(Context context) {
        // Only a non-empty name stays cached; a null or empty result from readVersionName is read
        // again on the next call.
        if (TextUtils.isEmpty(versionName)) {
            versionName = readVersionName(context);
        }
        return versionName;
    }

    public static View getContentView(Activity activity) {
        // Returns the first child of the window's content frame, which is the root of the layout
        // given to setContentView, or null when nothing has been set.
        return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String readVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String version = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the cached channel if there is one; otherwise it reads the channel key from the
     * application meta-data. A found value is cached. A missing one falls back to a fixed default
     * label, which is returned but not cached, so the lookup repeats on every call until a value
     * appears.
     */
    public static String getChannel(Context context) {
        String ch;
        if (TextUtils.isEmpty(channelName)) {
            ch = readMetaData(context, "UMENG_CHANNEL");
            if (!TextUtils.isEmpty(ch))
                channelName = ch;
            else
                ch = "官网";
        } else {
            ch = channelName;
        }
        return ch;
    }

    /**
     * Returns null when the package manager, application info or meta-data bundle is missing, or
     * when the package lookup fails; Bundle.getString also gives null for a key stored with a
     * non-string value.
     */
    private static String readMetaData(Context context, String key) {
        String value = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = null;
            if (pm != null)
                appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return value;
    }

    /**
     * Streams the asset to dst in 1 KB chunks. It returns false for a null AssetManager, a
     * destination that cannot be opened, or any I/O error while reading or writing.
     */
    public static boolean copyAsset(AssetManager mgr, String src, String dst) {
        boolean success = true;
        InputStream is = null;
        OutputStream os = null;
        try {
            os = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            if (!(mgr == null)) {
                is = mgr.open(src);
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
                os.close();
                is.close();
            } else {
                success = false;
            }
        } catch (FileNotFoundException e) {
            success = false;
            e.printStackTrace();
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } finally {
            // Closes the output on the error paths; after a normal copy it is already closed, and
            // closing a FileOutputStream a second time has no effect.
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return success;
    }

    /**
     * Returns -1 for a null manager; otherwise it uses available() on a freshly opened stream as
     * the size. A missing asset throws IOException to the caller.
     */
    public static long getAssetSize(AssetManager mgr, String src) throws IOException {
        long size = -1;
        if (!(mgr == null)) {
            InputStream is = mgr.open(src);
            size = is.available();
            is.close();
        }
        return size;
    }

    /**
     * Queries every activity that accepts a video ACTION_SEND and keeps only three specific
     * activity classes from two specific packages. All other targets are dropped, so the list may
     * be empty, and every candidate is logged at debug level.
     */
    public static List<ResolveInfo> getVideoShareTargets(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> mApps = pm.queryIntentActivities(intent, 0);
        List<ResolveInfo> mAllApps = new ArrayList<ResolveInfo>();
        for (int i = 0; i < mApps.size(); i++) {
            ResolveInfo resolveInfo = mApps.get(i);
            String packageName = resolveInfo.activityInfo.packageName;
            // The package must match first, then the exact activity class; matching the package
            // alone adds nothing.
            if (packageName.equals("com.tencent.mm") || packageName.equals("com.tencent.mobileqq")) {
                if (resolveInfo.activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity"))
                    mAllApps.add(resolveInfo);
                else if (resolveInfo.activityInfo.name.equals("com.tencent.mobileqq.activity.qfileJumpActivity"))
                    mAllApps.add(resolveInfo);
                else if (resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI"))
                    mAllApps.add(resolveInfo);
            }
            Log.d("inx..." + i, resolveInfo.activityInfo.name + "..........." + resolveInfo.activityInfo.packageName);
        }
        return mAllApps;
    }

    /**
     * Sends the local video straight to one named activity, skipping the chooser, with the title
     * as both text and subject; the reply comes back to the activity's onActivityResult with
     * request code 30.
     */
    public static void shareVideoToTarget(Activity activity, String title, String localPath, String className,
            String packageName) {
        Log.d("path", "path:" + localPath);
        Uri uri = Uri.fromFile(new File(localPath));
        Log.d("uri.shareVideoItem2..", uri.toString());

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivityForResult(intent, 30);
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // availMem is in bytes, so the result is in kilobytes, e.g. 2,097,152,000 bytes gives
        // 2,048,000.
        return memoryInfo.availMem / 1024;
    }

    public static void showMessage(Context context, String message) {
        // Goes through Dialogs.showToast with an empty second argument and the short duration,
        // whereas showToast below uses a plain platform Toast.
        Dialogs.showToast(context, "", message, Toast.LENGTH_SHORT);
    }

    public static void showMessageRes(Context context, int resid) {
        showMessage(context, context.getString(resid));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resid) {
        showToast(context, context.getString(resid));
    }

    /**
     * Works only when logged in; otherwise it shows a message and opens nothing. Session state 1
     * tries one personal-page class and falls back to a second when the first is not on the
     * classpath; any other state uses a third class. The guid travels as an extra under a fixed
     * descriptive key.
     */
    public static void openPersonalPage(Context context, String guid) {
        UserPrefs.getInstance();
        if (UserPrefs.isLoggedIn())

        {
            Intent intent = new Intent();
            try {

                UserPrefs.getInstance();
                if (UserPrefs.getSessionState() == 1) {
                    try {
                        intent.setClass(context, Class.forName("com.landerix.kx.KxPersonalActivity"));
                    } catch (ClassNotFoundException e) {
                        intent.setClass(context, Class.forName("com.rd.sc.PersonalActivity"));
                    }
                } else
                    intent.setClass(context, Class.forName("com.rd.kx.KxspPersonalActivity"));
                intent.putExtra("点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用", guid);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(context, "请登录");
        }
    }

    /**
     * Chooses the target class the same way as openPersonalPage. The result index and guid extras
     * and the start with request code 0x0f sit in the finally block, so they run whichever class
     * branch was taken.
     */
    public static void openPersonalPageForResult(Activity activity, String guid, int result) {
        UserPrefs.getInstance();
        if (UserPrefs.isLoggedIn())

        {
            Intent intent = new Intent();
            try {
                try {
                    UserPrefs.getInstance();
                    if (UserPrefs.getSessionState() == 1) {
                        try {
                            intent.setClass(activity, Class.forName("com.landerix.kx.KxPersonalActivity"));
                        } catch (ClassNotFoundException e) {
                            intent.setClass(activity, Class.forName("com.rd.sc.PersonalActivity"));
                        }
                    } else
                        intent.setClass(activity, Class.forName("com.rd.kx.KxspPersonalActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } finally {
                intent.putExtra("修改粉丝，关注，好友的下表", result);
                intent.putExtra("点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用", guid);
                activity.startActivityForResult(intent, 0x0f);
            }

        } else {
            showMessage(activity, "请登录");
        }
    }

    /**
     * Opens AddFriendActivity with a boolean extra set to true under a fixed key, using the same
     * request code, 0x0f, as openPersonalPageForResult.
     */
    public static void openAddFriend(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AddFriendActivity.class);
        intent.putExtra("从设置邀请好友", true);
        activity.startActivityForResult(intent, 0x0f);
    }

    public static boolean isMainProcess() {
        String process = getProcessName();
        // A name containing a colon marks a secondary process, e.g. "app:remote" gives false and
        // "app" gives true; a null or empty name counts as the main process.
        if (TextUtils.isEmpty(process) || process.indexOf(":") == -1) {
            return true;
        }
        return false;
    }

    /**
     * Reads /proc/<pid>/cmdline, whose entries are NUL-separated, and stops at the first zero byte
     * or at end of stream, so only the process name is kept. ISO-8859-1 maps each byte to exactly
     * one char. Any read failure leaves the result null.
     */
    public static String getProcessName() {
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder builder = new StringBuilder();
            while ((c = reader.read()) > 0) {
                builder.append((char) c);
            }
            processName = builder.toString();

        } catch (UnsupportedEncodingException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }

    /**
     * 显示分享对话框
     */
    public static void showShareDialog(Context context, String videoUrl, String title) {
        final OnekeyShare sharer = new OnekeyShare();
        sharer.setNotification(R.drawable.logo, context.getResources().getString(com.landerix.lib.R.string.app_name));

        sharer.setIsSecret(false);
        sharer.setTitleUrl(videoUrl);
        sharer.setTitle(title);

        String comment = title;
        // The share text wraps the title in # marks and appends the URL, e.g. title "Cat" and URL
        // U give "#Cat#  >>>U".
        sharer.setText("#" + comment + "#" + "  >>>" + videoUrl);
        UserPrefs.getInstance();
        int session = UserPrefs.getSessionState();
        // Session state 1 or 2 picks a site label; any other state leaves the site unset.
        if (session == 1) {
            sharer.setSite("快秀");
        } else if (session == 2) {
            sharer.setSite("快秀视频");
        }
        sharer.setUrl(videoUrl);
        sharer.setSiteUrl(videoUrl);
        sharer.setSilent(false);
        sharer.show(context);
    }

}
