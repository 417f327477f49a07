package cn.dradaria.wear.data;

import java.io.Serializable;
import java.util.ArrayList;

public class VersionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<VersionEntry> types = new ArrayList<>();

    private String defaultType;
    private int total;
    private String typeMap;
    private int versionCode;
    private String versionMap;

    public String getDefaultType() {
        return defaultType;
    }

    public ArrayList<VersionEntry> getEntries() {
        return types;
    }

    public ArrayList<VersionEntry> getTypes() {
        return types;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionMap() {
        return versionMap;
    }

    public void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTypeMap(String typeMap) {
        this.typeMap = typeMap;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionMap(String versionMap) {
        this.versionMap = versionMap;
    }

}
