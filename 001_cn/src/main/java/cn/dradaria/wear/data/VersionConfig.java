package cn.dradaria.wear.data;

import java.util.List;
import java.util.ArrayList;
import java.io.Serializable;

public class VersionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String defaultType;
    private int total;
    private String typeMap;
    private int versionCode;
    private String versionMap;
    private String entries;
    private List<VersionEntry> types = new ArrayList<>();

    public String getDefaultType() {
        return defaultType;
    }

    public String getEntries() {
        return entries;
    }

    public List<VersionEntry> getTypes() {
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
