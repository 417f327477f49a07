package cn.dradaria.thememanager.util;

public class Forwarder<T> extends ExposureCache {

  /**
   * A typed entry point that passes the item unchanged to checkCacheAndExposure.
   */
  public void dispatch(T item) {
    checkCacheAndExposure(item);
  }
}
