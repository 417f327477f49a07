/*
 * Describes a topic: its id, title, subtitle, cover and banner URLs, its items, its resource type
 * and its page URL. initResSetInfoBean copies the id, type and title into the holder's
 * resource-set bean under the "topic" category. The where bean is left untouched.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

import java.util.List;

/**
 * 专题数据对象
 *
 */
public class Subject extends ResSetInfoHolder {

  private int id;
  private String title;
  private String subtitle;
  private String coverUrl;
  private String bannerUrl;
  private List<SubjectItem> items;
  //资源类型
  private ResourceType type;
  //专题URL
  private String url;

  public String getUrl() {
    return url;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setType(ResourceType type) {
    this.type = type;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setItems(List<SubjectItem> items) {
    this.items = items;
  }

  public int getId() {
    return id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public void setBannerUrl(String bannerUrl) {
    this.bannerUrl = bannerUrl;
  }

  public String getBannerUrl() {
    return bannerUrl;
  }

  public ResourceType getType() {
    return type;
  }


  @Override
  public void initResSetInfoBean() {
    // The bean is created once and reused; each call rewrites its four fields.
    if (getResSetInfoBean() == null) {
      setResSetInfoBean(new ResSetInfoBean());
    }
    getResSetInfoBean().setResSetId(id);
    // type must be set first, because a null type throws NullPointerException here.
    getResSetInfoBean().setResSetType(type.getType());
    getResSetInfoBean().setResSetCategory("topic");
    getResSetInfoBean().setResSetName(title);
  }

  @Override
  public void initResWhereInfoBean() {
  }
}
