/*
 * Wraps a list of VideoInfo entries for one session and action.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class MultipleVideoInfo extends Pack implements Serializable {
	private static final long serialVersionUID = 2398877726168828801L;
	private ArrayList<VideoInfo> videoInfoList;
	
	/**
	 * Stores the given list reference without copying it; getVideoInfoList returns that same list.
	 */
	public MultipleVideoInfo(long sessionId, Action action, String[] fileSuffix, int maxNumOfPixels, ArrayList<VideoInfo> videoInfoList) {
		super(sessionId, action);
		this.videoInfoList = videoInfoList;
	}

	public ArrayList<VideoInfo> getVideoInfoList() {
		return videoInfoList;
	}

	public void setVideoInfoList(ArrayList<VideoInfo> videoInfoList) {
		this.videoInfoList = videoInfoList;
	}
}
