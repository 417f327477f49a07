/*
 * Returns the fixed label "release" on every call.
 */
package cn.dradaria.thememanager;

public class BuildType {
    public static String getType() {
        return "release";
    }
}
