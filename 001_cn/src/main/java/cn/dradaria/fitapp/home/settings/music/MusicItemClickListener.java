/*
 * Callback for a tap on a music item, with its view and track.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.view.View;

import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

public interface MusicItemClickListener {
    void onItemClick(View view, MusicInfo musicInfo);
}
