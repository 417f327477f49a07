package cn.dradaria.wear.data;

import java.io.Serializable;

public class FancyiconMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private long beginTime;
    private String content;
    private long endTime;
    private String message;
    private int resourceId;
    private int resourceType;
    private boolean showInLauncher;
    private String title;
    private long expireTime;
    private int id;
    private long startTime;
    private int type;

    public long getBeginTime() {
        return beginTime;
    }

    public String getContent() {
        return content;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isShowInLauncher() {
        return showInLauncher;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setShowInLauncher(boolean showInLauncher) {
        this.showInLauncher = showInLauncher;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
