package cn.dradaria.wear.data;

import cn.dradaria.wear.model.AppDownloadTask;

import java.io.Serializable;

public class DownloadGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    private AppDownloadTask task;
    private String title;
    private int type;
    private int groupType;

    public int getCount() {
        return count;
    }

    public int getGroupType() {
        return groupType;
    }

    public AppDownloadTask getTask() {
        return task;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTask(AppDownloadTask task) {
        this.task = task;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
        this.groupType = type;
    }

}
