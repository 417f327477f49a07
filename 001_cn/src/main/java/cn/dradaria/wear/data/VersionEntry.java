package cn.dradaria.wear.data;

import java.io.Serializable;

public class VersionEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String content;
    private String packageName;
    private String title;

    public String getContent() {
        return content;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

}
