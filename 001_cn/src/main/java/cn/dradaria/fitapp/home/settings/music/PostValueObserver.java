/*
 * Forwards each observed value into a MediatorLiveData through postValue, so the mediator can take
 * a Boolean source updated from any thread.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;

final class PostValueObserver implements Observer {
    private final MediatorLiveData liveData;

    private PostValueObserver(MediatorLiveData liveData) {
        this.liveData = liveData;
    }

    static Observer
    create(MediatorLiveData liveData)
    {
      return new PostValueObserver(liveData);
    }

    @Override
    public void onChanged(Object o) {
        // Values must be Boolean or null; anything else fails the cast.
        Boolean data = (Boolean) o;
        liveData.postValue(data);
    }
}
