package cn.dradaria.fitapp.utils;

import android.arch.lifecycle.MutableLiveData;

/**
 * LiveData that the music, picture and transfer screens set and post values on.
 */
public class MusicLiveData<T> extends MutableLiveData<T> {
}
