/*
 * Serializable pair of a module name and an integer module type, filled by setters and read back
 * by getters with no checks.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class ThemeModuleInfo implements Serializable {

    private String mModuleName;
    private int mModuleType;

    public String getModuleName() {
        return mModuleName;
    }

    public int getModuleType() {
        return mModuleType;
    }

    public void setModuleName(String moduleName) {
        this.mModuleName = moduleName;
    }

    public void setModuleType(int moduleType) {
        this.mModuleType = moduleType;
    }

}
