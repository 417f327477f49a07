/*
 * Holds one item of a topic: its id, title, subtitle, cover URL and banner URL, which are set here
 * but not read back. Both bean hooks from ResSetInfoHolder are empty, so an item fills no
 * resource-set or where information.
 */
package cn.dradaria.thememanager.model.data;

/**
 * 专题数据对象
 */
public class SubjectItem extends ResSetInfoHolder {

  private int id;
  private String title;
  private String subtitle;
  private String coverUrl;
  private String bannerUrl;

  public void setId(int id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setSubtitle(String title) {
    this.subtitle = title;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public void setBannerUrl(String bannerUrl) {
    this.bannerUrl = bannerUrl;
  }

  @Override
  public void initResSetInfoBean() {

  }

  @Override
  public void initResWhereInfoBean() {

  }
}
