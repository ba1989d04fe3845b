/*
 * Holds an enabled flag, which starts true, and a path, which starts null, and carries them across
 * Android Parcel boundaries. writeToParcel writes the flag and then the path, and CREATOR reads
 * them back in that same order, so the two must change together.
 */
package com.landerix.kx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageThumbnailIMediaInfo implements Parcelable {

    private boolean enabled = true;
    private String path = null;

    public final boolean getEnabled() {
		return enabled;
	}
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	public final String getPath() {
		return path;
	}
	public final void setPath(final String path) {
		this.path = path;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The flag goes out as the int 1 or 0; createFromParcel treats only exactly 1 as true.
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(path);
    }

    public static final Creator<ImageThumbnailIMediaInfo> CREATOR = new Creator<ImageThumbnailIMediaInfo>() {
        @Override
        public ImageThumbnailIMediaInfo createFromParcel(final Parcel source) {
        	final ImageThumbnailIMediaInfo mi = new ImageThumbnailIMediaInfo();
            mi.setEnabled(source.readInt() == 1);
            mi.setPath(source.readString());
            return mi;
        }

        @Override
        public ImageThumbnailIMediaInfo[] newArray(final int size) {
            return new ImageThumbnailIMediaInfo[size];
        }
    };
}
