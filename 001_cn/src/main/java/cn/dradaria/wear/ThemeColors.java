package cn.dradaria.wear;

/** Colours of the store's screens that code sets directly. */
public final class ThemeColors {
    /** The status bar over the app detail page's white header when it has no ad background. */
    public static final int STATUS_BAR = 0xFFFFFFFF;

    private ThemeColors() {
    }
}
