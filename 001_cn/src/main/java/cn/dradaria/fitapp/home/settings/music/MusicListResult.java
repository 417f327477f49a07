/*
 * Pairs a music list with where it came from, the watch or the local store; the list fragment
 * branches on source.
 */
package cn.dradaria.fitapp.home.settings.music;

import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.ArrayList;

public class MusicListResult {
    public enum Source {
        SOURCE_WATCH,
        SOURCE_LOCAL;
    }

    private Source source;
    private ArrayList<MusicInfo> musicList;

    /**
     * Stores the given list itself, not a copy, so later changes to it show through.
     */
    public MusicListResult(Source source, ArrayList<MusicInfo> musicList) {
        this.source = source;
        this.musicList = musicList;
    }

    public Source getSource() {
        return source;
    }

    public ArrayList<MusicInfo> getMusicList() {
        return musicList;
    }
}
