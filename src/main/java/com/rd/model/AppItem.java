/*
 * Parcelable description of an app offered for download: icon resource, name, description,
 * download URL and package name. loadAllApps appends one of three fixed entries built by the
 * static factories, chosen from the UserPrefs session state, and items travel between components
 * through writeToParcel and CREATOR.
 */
package com.rd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.user.UserPrefs;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

public class AppItem implements Parcelable {
	private int appIcon;
	private String name;
	private String description;
	private String downloadUrl;
	private String packageName;

	/**
	 * Adds getkxvideo for session state 1, getkx for 2 and getsc for 3, and nothing for any other
	 * state; a non-null list passed in is changed in place and its existing items are kept.
	 */
	public static void loadAllApps(List<AppItem> appItems) {
		if (null == appItems) {
			appItems = new ArrayList<AppItem>();
		}

		if (UserPrefs.getInstance().getSessionState() == 1) {
			appItems.add(getkxvideo());
		} else if (UserPrefs.getInstance().getSessionState() == 2) {
			appItems.add(getkx());
		} else if (UserPrefs.getInstance().getSessionState() == 3) {
			appItems.add(getsc());
		}
	}

	/**
	 * Each factory fills every field with fixed values; all three use the same icon resource.
	 */
	public static AppItem getkxvideo() {
		// 快秀视频
		AppItem kxvideo = new AppItem();
		kxvideo.setAppIcon(R.drawable.apps_icon_kxvideo);
		kxvideo.setDescription("轻松拍摄，随手编辑，快乐分享，人人可作生活微电影导演。");
		kxvideo.setName("快秀视频");
		kxvideo.setPackageName("com.rd.kx");
		kxvideo.setDownloadUrl("http://download.example/app/index.php/openapi/plain/appdown/o/1/p/2");
		return kxvideo;

	}

	public static AppItem getkx() {
		// 快秀
		AppItem kx = new AppItem();
		kx.setAppIcon(R.drawable.apps_icon_kxvideo);
		kx.setDescription("图片变视频，最好的分享工具，人人可作生活微电影导演。");
		kx.setName("快秀");
		kx.setPackageName("com.landerix.kx");
		kx.setDownloadUrl("http://download.example/app/index.php/openapi/plain/appdown/o/1/p/1");
		return kx;

	}

	public static AppItem getsc() {
		// 手游录屏大师
		AppItem sc = new AppItem();
		sc.setAppIcon(R.drawable.apps_icon_kxvideo);
		sc.setDescription("激情解说，最好的录屏工具，人人可作游戏解说大神。");
		sc.setName("手游录屏大师");
		sc.setPackageName("com.rd.sc");
		sc.setDownloadUrl("http://download.example/app/index.php/openapi/plain/appdown/o/1/p/3");
		return sc;

	}

	public AppItem() {
	}

	public int getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the reads in createFromParcel, since Parcel values are
		// read back by position, not by name.
		dest.writeInt(this.appIcon);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.downloadUrl);
		dest.writeString(this.packageName);
	}

	public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
		// Rebuilds an item by reading the int icon and then four strings, in the order
		// writeToParcel wrote them.
		public final AppItem createFromParcel(Parcel source) {
			AppItem object = new AppItem();
			object.setAppIcon(source.readInt());
			object.setName(source.readString());
			object.setDescription(source.readString());
			object.setDownloadUrl(source.readString());
			object.setPackageName(source.readString());
			return object;
		}

		// Required by the Parcelable contract to create typed arrays; the elements start as null.
		public final AppItem[] newArray(int size) {
			return new AppItem[size];
		};
	};

}
