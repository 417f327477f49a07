package cn.dradaria.fitapp.utils;

import android.graphics.PointF;

/**
 * Holds the cell size that the picture grids load their thumbnails at.
 */
public class DisplayConfig {
    private static final DisplayConfig instance = new DisplayConfig();
    private PointF size;

    public static DisplayConfig getInstance() {
        return instance;
    }

    public void setSize(PointF size) {
        this.size = size;
    }

    public PointF getSize() {
        return size;
    }
}
