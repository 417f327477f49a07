package cn.dradaria.wear.data;

import java.io.Serializable;

public class AppAdItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lastInterFaceName;
    private String packageName;
    private int versionCode;

    public String getLastInterFaceName() {
        return lastInterFaceName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

}
