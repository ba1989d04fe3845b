// Stand-in for the play SDK's play controller: holds the playback state its report data and callbacks read and
// set, and logs what it is asked; no stream service behind it.
package com.braroto.sdk.play.control;

import android.util.Log;

import com.android.levolley.prn;
import com.letv.player.PlayerBase;

import java.util.HashMap;
import java.util.Map;

public class PlayController {

	/** The parameters a playback was started with. */
	public static class PlayParams {
		private final boolean ap;
		private final String userUnique;

		public PlayParams(boolean ap, String userUnique) {
			this.ap = ap;
			this.userUnique = userUnique;
		}

		public boolean isAp() {
			return ap;
		}

		public String getUserUnique() {
			return userUnique;
		}
	}

	/** Key-value settings kept for the controller's lifetime. */
	public static class Settings {
		private final Map<String, String> values = new HashMap<String, String>();

		public String getString(String key) {
			return values.get(key);
		}

		public void putString(String key, String value) {
			values.put(key, value);
		}
	}

	PlayerBase player;
	String liveId;
	PlayParams playParams;
	int playType = -1;
	int sequence;
	int sequenceIndex;
	String userKey;
	int sourceType = -1;
	String liveUserUnique;
	String mAcitvityId;
	String streamOwner;
	final Settings settings = new Settings();
	private String streamId;
	private String customerId;
	private int videoId;
	private boolean configChanged;

	public String getCurrentStreamId() {
		return streamId;
	}

	public void buildLog(String msg) {
		Log.i("PlayController", msg);
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public void seCongigChanged(boolean changed) {
		this.configChanged = changed;
	}

	public void requestError(prn error, boolean retry) {
		Log.e("PlayController", "request failed, retry=" + retry, error);
	}
}
