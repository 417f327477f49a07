/*
 * Holds the process-wide build type, a mutable static defaulting to FORMAL.
 */
package cn.dradaria.wear.config;

/**
 * App配置常量类
 */

public final class AppConfig {

    public static BuildType buildType = BuildType.FORMAL;

    public enum BuildType {
        DEV,
        TEST,
        FORMAL,
        PREFORMAL
    }

}
