package cn.dradaria.wear.data;

import java.io.Serializable;

public class ActivityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int isNeedReport;
    private String name;
    private int status;
    private int type;
    private String webUrl;

    public void setId(int id) {
        this.id = id;
    }

    public void setIsNeedReport(int isNeedReport) {
        this.isNeedReport = isNeedReport;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int isNeedReport() {
        return isNeedReport;
    }

}
