package cn.dradaria.upgrade.api;

/**
 * How a download or an install runs: in the foreground with a notification, or silently.
 */
public abstract class RunMode {
    final int iconId;
    final String appName;

    RunMode(int iconId, String appName) {
        this.iconId = iconId;
        this.appName = appName;
    }

    abstract boolean isSilent();

    public static class ForegroundRunMode extends RunMode {
        public ForegroundRunMode(int iconId, String appName) {
            super(iconId, appName);
        }

        @Override
        boolean isSilent() {
            return false;
        }
    }
}
