/*
 * Base pager adapter holding one Forwarder so subclasses can push a data item to it through
 * notifyListener.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.support.v4.view.PagerAdapter;

import cn.dradaria.thememanager.util.Forwarder;

public abstract class PagerAdapterBigData<T> extends PagerAdapter {
  public Forwarder<T> listener;

  public void setListener(Forwarder<T> listener) {
    this.listener = listener;
  }

  /**
   * Does nothing while no listener is set.
   */
  public void notifyListener(T data) {
    if (listener != null) {
      listener.dispatch(data);
    }
  }
}
