package cn.dradaria.wear.data;

import java.io.Serializable;

/**
 * One entry of the permission map: a package (or a type's name) and its permission type.
 */
public class VersionEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;

    public VersionEntry() {
    }

    public VersionEntry(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getPackageName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getContent() {
        return type;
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
