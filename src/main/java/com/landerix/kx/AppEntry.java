/*
 * Sets up process-wide state when the application starts. A few helpers are initialized in every
 * process. ShareSDK, user preferences and session, the list and upload handlers, native libraries,
 * push registration and the Youku player configuration are set up only when AppUtils.isMainProcess
 * reports the main process. The isphone string resource sets AppFlags.enabled and sets
 * FeatureToggle to the opposite state. exitApp stops ShareSDK, then either ends the process or
 * only requests a garbage collection.
 */
package com.landerix.kx;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.baseproject.utils.Logger;
import com.rd.dialog.AppConfig;
import com.rd.dialog.AppLifecycle;
import com.rd.dialog.AppUtils;
import com.rd.dialog.ClassRegistry;
import com.rd.dialog.Logger2;
import com.rd.location.AppFlags;
import com.rd.user.PushCounter;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.rd.user.UserSettings;
import com.landerix.kx.device.AppHelper;
import com.rd.discuss.CacheManager;
import com.landerix.kx.device.FeatureToggle;
import com.landerix.kx.model.AppSettings;
import com.landerix.kx.model.VideoItem;
import com.rd.model.ContactEntity;
import com.landerix.kx.upload.WeiboUploadHandler;
import com.landerix.kx.videolist.VideoListHandler;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.youku.player.YoukuPlayerBaseConfiguration;
import com.youku.sdk.YoukuSdkClient;

public class AppEntry extends Application
{
/**
 * Assigned only in the main process, so it stays null in any other process of the app.
 */
public static YoukuPlayerBaseConfiguration playerConfig;
	@Override
	public void onCreate()
    {
		super.onCreate();
		// These three calls run in every process, before the main-process check.
		AppUtils.init(getApplicationContext());
		AppHelper.flushEvents();
		AppHelper.initialize(getApplicationContext());
		// 只在主进程中初始化
		if (AppUtils.isMainProcess())
		{
			
			ShareSDK.initSDK(this);
			AppLifecycle.register(this);
			Logger.setDebugMode(AppHelper.isFeatureEnabled());
			PushCounter.init(this);
			ClassRegistry.register(VideoItem.class);
			ClassRegistry.register(ContactEntity.class);
			// The singleton is obtained before the next line gives it the context; UserSettings
			// follows the same order.
			UserPrefs.getInstance();
			UserPrefs.init(this);
			UserSettings.getInstance();
			UserSettings.setContext(this);
			UserSession.fetchUserConfig();
			UserSession.updateLocationDefault(this);
			AppSettings.init(getApplicationContext());
			VideoListHandler.getInstance().init(getApplicationContext());
			CacheManager.getInstance().init(getApplicationContext());
			WeiboUploadHandler.getInstance().init(getApplicationContext());
			YoukuSdkClient.getInstatnce().initilizeSdk(getApplicationContext());
			com.umeng.aux.aux_2.a(AppHelper.isFeatureEnabled());
	        com.umeng.aux.aux_2.a();
	        com.umeng.aux.aux_2.c(getApplicationContext());
	        MobileSlideEditorJni.loadNativeLibraries();
	        // Only the exact text "true" counts. Any other value, such as "True", makes isphone
	        // false, which sets AppFlags.enabled to false and enables FeatureToggle.
	        boolean isphone = getString(R.string.isphone).equals("true");
	        AppFlags.enabled = isphone;
	        AppConfig.getInstance().init(getApplicationContext());
	        FeatureToggle.setEnabled(!isphone);
			UserSession.autoLogin(this);
		    com.landerix.kx.device.UserSession.getInstance().init(this);
		    XGPushConfig.enableDebug(this, AppHelper.isFeatureEnabled());
		    XGPushManager.registerPush(this);//注册
		    
		    UserSession.unregisterDevice(getApplicationContext());//取消绑定
		    // The push tag is the app's version name.
		    XGPushManager.setTag(this , AppHelper.getVersionName(this)); 
			Logger2.log("AppEntry", "Main process initlized!");
			
			// All three overrides return null, so the configuration names no download path and no
			// cached or caching activity.
			playerConfig = new YoukuPlayerBaseConfiguration(this) {
				@Override
				public String configDownloadPath() {
					return null;
				}

				@Override
				public Class<? extends Activity> getCachedActivityClass() {
					return null;
				}

				@Override
				public Class<? extends Activity> getCachingActivityClass() {
					return null;
				}

			};
		}
	    
		// Runs in every process, so each process logs its own event: "onCreate," followed by that
		// process's name.
		AppHelper.reportEvent("AppEntry", "onCreate,"+AppUtils.getProcessName());
		
		
    }
	
	/**
	 * 第二个参数为true时退出进程并重启程序，否则只回收内存
	 * @param context
	 * @param reset
	 */
	public static void exitApp(Context context,boolean reset)
	{
		// Any exception here is caught and ignored, so exitApp returns normally even if stopping
		// the SDK or the restart fails.
		try
		{
			//sdk 停止
			ShareSDK.stopSDK(context);
			
			// With reset, the crash flag is set, the lifecycle is released and the restart is asked
			// for before System.exit ends the process. Otherwise only a GC is requested.
			if(reset)
			{
				ActivityManager actMag = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				AppConfig.getInstance().setCrashHappened(true);
				AppLifecycle.release();
				com.umeng.aux.aux_2.d(context);
				actMag.restartPackage(context.getPackageName());
				System.exit(0);
				
			}
			else
			{
				System.gc();
			}
			
						
		}
		catch(Exception e)
		{
			
		}
		
		
	}
	
	
}
