// Stand-in for the play SDK's report data source: the values a playback statistics report is filled with.
package com.braroto.sdk.bi;

public interface ReportDataSource {
	long getPosition();

	String getApFlag();

	String getStreamType();

	String getPlayMode();

	String getPercent();

	String getReserved();

	String getExtra();

	String getSequence();

	String getSequenceIndex();

	String getUserKey();

	String getSource();

	String getUserUnique();

	String getActivityId();

	String getStreamId();

	String getStreamOwner();

	String getAlternateId();

	String getTotalDuration();

	String getLcKey();

	void saveLcKey(String key);
}
