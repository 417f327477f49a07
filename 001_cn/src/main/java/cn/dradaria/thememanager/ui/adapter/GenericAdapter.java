/*
 * Typed layer over CallbackAdapter. The Forwarder given must also be an ExposureCache, or the cast
 * in setTypedListener throws ClassCastException.
 */
package cn.dradaria.thememanager.ui.adapter;

import cn.dradaria.thememanager.util.ExposureCache;
import cn.dradaria.thememanager.util.Forwarder;

public abstract class GenericAdapter<T> extends CallbackAdapter {
  public void setTypedListener(Forwarder<T> listener) {
    setDataTracker((ExposureCache) listener);
  }

  public void dispatchValue(T value) {
    dispatchEvent(value);
  }
}
