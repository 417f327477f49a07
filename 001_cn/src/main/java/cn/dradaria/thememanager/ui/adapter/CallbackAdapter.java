/*
 * Base adapter holding an optional ExposureCache. dispatchEvent passes each object to its
 * checkCacheAndExposure, and does nothing while no cache is set.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.widget.BaseAdapter;

import cn.dradaria.thememanager.util.ExposureCache;

public abstract class CallbackAdapter extends BaseAdapter {
  public ExposureCache listener;

  public void setDataTracker(ExposureCache listener) {
    this.listener = listener;
  }

  public void dispatchEvent(Object obj) {
    if (listener != null) {
      listener.checkCacheAndExposure(obj);
    }
  }
}
