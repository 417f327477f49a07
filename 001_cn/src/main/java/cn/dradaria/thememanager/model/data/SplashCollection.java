/*
 * Holds a page of splash-screen entries, their total and three integer display settings that start
 * at 1, 1 and 3. Each nested SplashItem carries image and brand URLs, a name and id, a resource
 * type, a link type and an untyped payload. Setting either URL also sets the item's local cache
 * file path through ThemeFileCache. As a ResSetInfoHolder, an item fills its resource-set bean
 * with its id, type, the "splash" category and its name, and fills its where bean with a fixed
 * value.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceLinkType;

import java.util.List;

import cn.dradaria.thememanager.util.ThemeFileCache;

/**
 * 闪屏集合
 */
public class SplashCollection {
  private List<SplashItem> items;
  private int total;
  /**
   * These starting values stay in effect for any field the parse step never sets.
   */
  private int pageType = 1;
  private int status = 1;
  private int displayType = 3;

  public static class SplashItem extends ResSetInfoHolder {
    private String brandUrl;
    private String splashName;
    private int splashId;

    public ResourceType getResType() {
      return resType;
    }

    private ResourceType resType;

    public void setSplashId(int splashId) {
      this.splashId = splashId;
    }

    public void setIntentType(ResourceLinkType intentType) {
      this.intentType = intentType;
    }

    private ResourceLinkType intentType;

    public Object getData() {
      return data;
    }

    public void setResType(ResourceType resType) {
      this.resType = resType;
    }

    public void setData(Object data) {
      this.data = data;
    }

    private Object data;

    public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
      // The cache path follows whichever URL was set last: setBrandUrl also overwrites filePath,
      // so calling it after setImageUrl replaces the image's path.
      setFilePath(ThemeFileCache.getCacheFilePath(this.imageUrl));
    }

    public ResourceLinkType getIntentType() {
      return intentType;
    }

    private String imageUrl;
    private String filePath;

    public void setBrandUrl(String brandUrl) {
      this.brandUrl = brandUrl;
      setFilePath(ThemeFileCache.getCacheFilePath(this.brandUrl));
    }

    public void setSplashName(String splashName) {
      this.splashName = splashName;
    }

    public String getImageUrl() {
      return imageUrl;
    }

    public void setFilePath(String filePath) {
      this.filePath = filePath;
    }

    public String getBrandUrl() {
      return brandUrl;
    }

    public String getSplashName() {
      return splashName;
    }

    @Override
    public void initResSetInfoBean() {
      // The bean is created on the first call and reused after that; each call rewrites its four
      // fields in place.
      if (getResSetInfoBean() == null) {
        setResSetInfoBean(new ResSetInfoBean());
      }
      getResSetInfoBean().setResSetId(splashId);
      // resType must be set before this runs, because a null resType throws NullPointerException
      // here.
      getResSetInfoBean().setResSetType(resType.getType());
      getResSetInfoBean().setResSetCategory("splash");
      getResSetInfoBean().setResSetName(splashName);
    }

    @Override
    public void initResWhereInfoBean() {
      if (getResWhereBean() == null) {
        setResWhereBean(new ResWhereBean());
      }
      // Every splash item gets the same fixed where value, "17".
      getResWhereBean().setResWhere("17");
    }

    @Override
    public String toString() {
      // Prints every field, including the derived filePath, for logging.
      return "SplashItem{" +
              "mImageUrl='" + imageUrl + "'"+
              "mBrandUrl='" + brandUrl + '\'' +
              ", mSplashName='" + splashName + '\'' +
              ", mSplashId=" + splashId +
              ", mFilePath='" + filePath + '\'' +
              ", mResType=" + resType +
              ", mIntentType=" + intentType +
              ", mData=" + data +
              '}';
    }
  }

  public int getDisplayType() {
    return displayType;
  }

  public void setDisplayType(int displayType) {
    this.displayType = displayType;
  }

  public void setItems(List<SplashItem> items) {
    this.items = items;
  }

  public int getStatus() {
    return status;
  }

  public void setPageType(int pageType) {
    this.pageType = pageType;
  }

  public List<SplashItem> getItems() {
    return items;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

}
