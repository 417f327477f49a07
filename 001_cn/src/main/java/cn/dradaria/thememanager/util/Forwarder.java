package cn.dradaria.thememanager.util;

import cn.dradaria.thememanager.model.data.ResWhereBean;

public class Forwarder<T> extends ExposureCache {

  /**
   * A typed entry point that passes the item unchanged to checkCacheAndExposure.
   */
  public void dispatch(T item) {
    checkCacheAndExposure(item);
  }

  /**
   * Reports the exposure of a page position, once until the cache is cleared.
   */
  public void request(ResWhereBean resWhereBean) {
    checkCacheAndExposure(resWhereBean);
  }
}
