/*
 * Wraps a list of MusicInfo entries for a session and action. The list stays null until
 * setMusicInfoList runs, and the getter returns that same list rather than a copy.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class MultipleMusicInfo extends Pack implements Serializable {
	private static final long serialVersionUID = -4047397774969973520L;
	private ArrayList<MusicInfo> musicInfoList;

	public MultipleMusicInfo(long sessionId, Action action) {
		super(sessionId, action);
	}

	public ArrayList<MusicInfo> getMusicInfoList() {
		return musicInfoList;
	}

	public void setMusicInfoList(ArrayList<MusicInfo> musicInfoList) {
		this.musicInfoList = musicInfoList;
	}

}
