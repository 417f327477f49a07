package cn.dradaria.wear.data;

import java.io.Serializable;

public class AppointDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appIcon;
    /** The number of people who pre-registered ("ApptPerson"; updated by appointment replies). */
    private int count;
    private String detailSite;
    private int id;
    private String[] imgList;
    private String predictOnlineTime;
    private int status;
    private String title;
    private String webUrl;
    private int type;
    private String url;

    public int getAppointNum() {
        return count;
    }

    public int getCount() {
        return count;
    }

    public String getDetailSite() {
        return detailSite;
    }

    /** The detail page's address: its DetailSite. */
    public String getDetailUrl() {
        return detailSite;
    }

    public String getIconUrl() {
        return appIcon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return title;
    }

    public String getPredictTime() {
        return predictOnlineTime;
    }

    /** The screenshot urls, from the appointment's "ImgList". */
    public String[] getScreenshots() {
        return imgList;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setApptPerson(int apptPerson) {
        this.count = apptPerson;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDetailSite(String detailSite) {
        this.detailSite = detailSite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgList(String[] imgList) {
        this.imgList = imgList;
    }

    public void setPredictOnlineTime(String predictOnlineTime) {
        this.predictOnlineTime = predictOnlineTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

}
