/*
 * Keeps the app's persisted settings as static fields backed by several SharedPreferences files:
 * "default_preferences", "training_preferences", "push_preferences" and "Page_preferences". init
 * must run first. It stores the Context that every setter uses and loads each value into memory.
 * When the stored version code differs from the installed one, it also resets selected flags and
 * deletes cached thumbnails. Getters return only the in-memory copy. Most setters update the field
 * and write the key back with a synchronous commit, so memory and storage stay in step.
 */
package com.landerix.kx.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rd.dialog.AppConfig;
import com.rd.image.ImageOptions;
import com.rd.model.VideoPlatform;

import java.io.File;

public final class AppSettings {

    /**
     * Set by init and used by every setter to open the preference files, so any setter called
     * before init has no Context to work with.
     */
    private static Context appContext;
	private static boolean showWelcomePage;
    private static int recommendApk;
    /**
     * init overwrites this with the stored "code" value, or with -1 when none is stored, so the
     * initial 2 is seen only before init runs.
     */
    private static int appVersionCode=2;
	private static boolean trainingMainEntryList;
	private static boolean trainingMainEntryNoVideo;
	private static boolean uploadBy2g3g;
	private static boolean uploadByLowQuality;
	private static String defaultAuthor;
	private static boolean firstRun;
	private static boolean shortcutCreated;
	private static int gifFps;
	private static VideoPlatform videoPlatform; 
	private static int updateCount;
	private static boolean noTipForGif;
	private static boolean showHelp; 
	private static boolean readOldVideoList;
    private static boolean newLocalVideo;
    private static String deletedVideoVid;
    private static boolean pushServe;
    private static boolean pushKey;
    private static boolean trainingMomentEdit;
	
    
    /**
     * Keys whose stored setting init resets on a version change; each entry selects one branch of
     * the loop in init.
     */
    private static final String[] legacyFlagKeys={"m_bShowHelpRedIcon","m_iUpdateCount"};
	
	 /**
	  * setActive stores it and isActive returns it; it is never written to a preference file, so
	  * it starts as false after every process start.
	  */
	 private static	boolean active;

	public static void setActive(boolean visible) {
		active = visible;
	}

	public static boolean isActive() {
		return active;
	}
    
    /**
     * Loads all settings; call it once with a Context before any getter or setter. The version
     * check runs after both preference files are read, so its resets overwrite the values just
     * loaded. The training flags read after it see whatever the resets wrote, because they use the
     * same preferences object.
     */
    public static void init(Context context) {
        appContext = context;
        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                "default_preferences", Context.MODE_APPEND);
        uploadBy2g3g = mySharedPreferences.getBoolean("UploadBy2g3g",false);
        uploadByLowQuality=mySharedPreferences.getBoolean("UploadByLowQuality", false);
        defaultAuthor=mySharedPreferences.getString("defaultAuthor", "");
        deletedVideoVid=mySharedPreferences.getString("deletedVideoVid", "");
        shortcutCreated=mySharedPreferences.getBoolean("shortcutCreated", false);
        gifFps=mySharedPreferences.getInt("GIFFps", 3);
        updateCount=mySharedPreferences.getInt("updateCount", 0);
        noTipForGif=mySharedPreferences.getBoolean("noTipForGif", false);
        showHelp=mySharedPreferences.getBoolean("showHelp", true);
        appVersionCode=mySharedPreferences.getInt("code",-1);
        newLocalVideo=mySharedPreferences.getBoolean("newLocalVideo", false);

        // The platform is stored as an ordinal and turned back into a value by
        // VideoPlatform.valueOf(int). WOLE is replaced by ALIOSS, and any exception while reading
        // or converting also falls back to ALIOSS. In both cases the fallback is written back
        // through setVideoPlatform.
        try {
			videoPlatform = VideoPlatform.valueOf(mySharedPreferences.getInt("VideoPlatform", VideoPlatform.ALIOSS.ordinal()));
			if(videoPlatform == VideoPlatform.WOLE) {
				setVideoPlatform(VideoPlatform.ALIOSS);
			}
		} catch (Exception e) {
			setVideoPlatform(VideoPlatform.ALIOSS);
		}

        SharedPreferences preferences = appContext.getSharedPreferences(
                "training_preferences", Context.MODE_APPEND);
        showWelcomePage = preferences.getBoolean("ShowWelcomePage", true);
        recommendApk = preferences.getInt("RcommendApk", 0);
        firstRun = preferences.getBoolean("first", true);
        readOldVideoList = preferences.getBoolean("ReadOldVideoList", false);
        trainingMainEntryList = preferences.getBoolean("TrainingMainEntryList",true);
        trainingMainEntryNoVideo = preferences.getBoolean("TrainingMainEntryNoVideo", true);
        trainingCaptureVideo = preferences.getBoolean("TrainingCaptureVideo", true);
        trainingVideoJoin = preferences.getBoolean("TrainingVideoJoin", true);

        // True on first run, when no "code" is stored, and after a version change in either
        // direction, e.g. stored 5 with installed 6, or stored 6 with installed 5. The block then
        // runs once and ends by storing the installed code, so the next init skips it.
        if(appVersionCode==-1 || appVersionCode!=getAppVersionCode())
        {
        
            // Each key in legacyFlagKeys picks the branch that resets one setting in memory and in
            // its preference file; with the two current entries, showHelp becomes true and
            // updateCount becomes 0.
            for(int i=0;i<AppSettings.legacyFlagKeys.length;i++)
            {
                if(legacyFlagKeys[i].equals("m_bShowWelcomePage"))
                    setShowWelcomePage(true);
                else if(legacyFlagKeys[i].equals("m_bShowHelpRedIcon"))
                {
                    showHelp=true;
                    SharedPreferences mySharedPreferences0 = context.getSharedPreferences(
                            "default_preferences", Context.MODE_APPEND);
                    
                    SharedPreferences.Editor editor = mySharedPreferences0.edit();
                    editor.putBoolean("showHelp", true);
                    editor.commit();
                }
                else if(legacyFlagKeys[i].equals("m_sNoTip"))
                {
                    noTipForGif=false;
                    SharedPreferences mySharedPreferences0 = context.getSharedPreferences(
                            "default_preferences", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = mySharedPreferences0.edit();
                    editor.putBoolean("noTipForGif", false);
                    editor.commit();
                }
                else if(legacyFlagKeys[i].equals("m_iUpdateCount"))
                {
                    updateCount=0;
                    SharedPreferences mySharedPreferences0 = context.getSharedPreferences(
                            "default_preferences", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = mySharedPreferences0.edit();
                    editor.putInt("updateCount", 0);
                    editor.commit();
                }
                else if(legacyFlagKeys[i].equals("m_bTrainingMainEntryNoVideo"))
                {
                    trainingMainEntryNoVideo=true;
                    SharedPreferences preferences0 = context.getSharedPreferences(
                            "training_preferences", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = preferences0.edit();
                    editor.putBoolean("TrainingMainEntryNoVideo", true);
                    editor.commit();
                }
                else if(legacyFlagKeys[i].equals("m_bTrainingMomentEdit"))
                {
                    setTrainingMomentEdit(true);
                }
                else if(legacyFlagKeys[i].equals("m_bTrainingMainHelp"))
                {
                    trainingMainHelp=true;
                    SharedPreferences preferences0 = context.getSharedPreferences(
                            "training_preferences", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = preferences0.edit();
                    editor.putBoolean("TrainingMainHelp", true);
                    editor.commit();
                }
                else if(legacyFlagKeys[i].equals("RcommendApk"))
                {
                    setRecommendApk(0);
                }
            }
            
            // 清除缓存图片
            File imgPatch = ImageOptions.getCacheDir(context, "local_video_thumbnails");
            // Deletes only the entries directly inside the thumbnail cache directory; File.delete
            // does not remove non-empty subdirectories, and a failed delete is ignored.
            if (imgPatch.exists() && imgPatch.isDirectory())
            {
            	File[] files = imgPatch.listFiles();
            	if (files != null && files.length > 0)
            	{
            		for (File f : files)
            		{
            			f.delete();
            		}
            	}
            }
            
            // The installed code is saved last, so if the app stops during the resets, the next
            // init still sees the old code and repeats them.
            int appCode = getAppVersionCode();
            appVersionCode=appCode;
            SharedPreferences mprefs = context.getSharedPreferences(
                    "default_preferences", Context.MODE_APPEND);
            
            SharedPreferences.Editor editor = mprefs.edit();
            editor.putInt("code", appCode);
            editor.commit();
        }
        // pushServe defaults to true when the key is absent, and isKey defaults to false.
        pushServe=appContext.getSharedPreferences("push_preferences", Context.MODE_APPEND).getBoolean("pushServe",true);
        pushKey=appContext.getSharedPreferences("push_preferences", Context.MODE_APPEND).getBoolean("isKey",false);
        trainingMomentEdit=preferences.getBoolean("TrainingMomentEdit", true);
        trainingMainHelp=preferences.getBoolean("TrainingMainHelp", true);
        // Defaults to null when no page name has ever been stored.
        pageName=appContext.getSharedPreferences("Page_preferences", Context.MODE_PRIVATE).getString("PageName",null);
		AppConfig.getInstance().init(context);
    }

    public static boolean isShowWelcomePage() {
        return showWelcomePage;
    }

    public static int getRecommendApk() {
        return recommendApk;
    }

	/**
	 * Updates the field and commits ShowWelcomePage to "training_preferences"; commit writes
	 * synchronously before returning.
	 */
	public static void setShowWelcomePage(boolean showWelcomePage) {
		AppSettings.showWelcomePage = showWelcomePage;
        SharedPreferences preferences = appContext.getSharedPreferences(
                "training_preferences", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ShowWelcomePage", showWelcomePage);
        editor.commit();
	}

    /**
     * The stored key is spelled "RcommendApk" and init reads the same spelling, so both must
     * change together.
     */
    public static void setRecommendApk(int recommendApk) {
        AppSettings.recommendApk = recommendApk;
        SharedPreferences preferences = appContext.getSharedPreferences(
                "training_preferences", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("RcommendApk", recommendApk);
        editor.commit();
    }

	public static VideoPlatform getVideoPlatform() {
		return videoPlatform;
	}

	/**
	 * Persists the enum's ordinal, so reordering the VideoPlatform constants changes what
	 * previously stored numbers map to on the next init.
	 */
	public static void setVideoPlatform(VideoPlatform videoPlatform) {
		AppSettings.videoPlatform = videoPlatform;
        SharedPreferences mySharedPreferences = appContext.getSharedPreferences(
                        "default_preferences", Context.MODE_APPEND);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("VideoPlatform", videoPlatform.ordinal());
        editor.commit();
	}

    /**
     * Holds a single deleted video id; each call replaces the previous one in memory and in
     * storage.
     */
    public static void setDeletedVideoVid(String vid) {
        AppSettings.deletedVideoVid = vid;
        SharedPreferences mySharedPreferences = appContext.getSharedPreferences(
                        "default_preferences", Context.MODE_APPEND);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("deletedVideoVid", vid);
        editor.commit();
    }

    /**
     * Writes the flag before updating the field, unlike the other setters; the result is the same
     * once commit returns.
     */
    public static void setNewLocalVideo(boolean f) {
        SharedPreferences mySharedPreferences = appContext.getSharedPreferences(
                        "default_preferences", Context.MODE_APPEND);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("newLocalVideo", f);
        editor.commit();
        newLocalVideo = f;
    }
	
	/**
	 * Reads the versionCode of this app's own package from PackageManager; init compares it with
	 * the stored "code" to detect an install or upgrade.
	 */
	private static int getAppVersionCode(){
		PackageManager manager= appContext.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionCode;
	}
	
	
	/**
	 * Turns push off both in "push_preferences" and in memory. Once false is stored, later init
	 * calls read false, and no method in this class sets it back to true.
	 */
	public static void clearPushServe(){
		 SharedPreferences preferences=appContext.getSharedPreferences("push_preferences", Context.MODE_APPEND);
	       SharedPreferences.Editor editor=preferences.edit();
	       editor.putBoolean("pushServe",false);
	       editor.commit();
	       pushServe=false;
	}
	
	public static boolean isPushServe(){
	    return pushServe;
	}
	/**
	 * Loaded from "Page_preferences" in init and written by setPageName; this class defines no
	 * getter for it.
	 */
	private static String pageName;

	public static void setPageName(String pageName) {
		AppSettings.pageName = pageName;
		SharedPreferences prefs = appContext.getSharedPreferences("Page_preferences", Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PageName", pageName);
        editor.commit();
	}

	/**
	 * Changes only the in-memory value; nothing is written, so the next init reloads isKey from
	 * "push_preferences".
	 */
	public static void setPushKey(boolean isKey){
		pushKey=isKey;
	}

	public static boolean isPushKey(){
	    return pushKey;
	}
	
	public static boolean isTrainingMomentEdit(){
		return trainingMomentEdit;
	}

	/**
	 * Updates the field and commits TrainingMomentEdit, which init reads back after the
	 * version-change block.
	 */
	public static void setTrainingMomentEdit(boolean badge) {
		trainingMomentEdit = badge;
		SharedPreferences preferences = appContext.getSharedPreferences(
                "training_preferences", Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("TrainingMomentEdit", badge);
        editor.commit();
		
	}
	/**
	 * Loaded by init from "training_preferences"; this class defines no accessors for these three.
	 */
	private static boolean trainingCaptureVideo;
	private static boolean trainingVideoJoin;
	private static boolean trainingMainHelp;

}
