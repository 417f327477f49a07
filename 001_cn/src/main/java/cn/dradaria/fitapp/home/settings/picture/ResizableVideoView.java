/*
 * A VideoView whose measured size is the parent's offered width as a square, unless setVideoSize
 * has given positive dimensions, which are then used exactly.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * 可重新设置尺寸的VideoView
 */
public class ResizableVideoView extends VideoView {
    private int videoWidth;
    private int videoHeight;
    final int defaultSize = 200;

    private Context context;

    public ResizableVideoView(Context context) {
        super(context);
        this.context = context;
    }

    public ResizableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ResizableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 设置视频尺寸
     */
    public void setVideoSize(int width, int height) {
        // Nothing here requests a new layout, so the values take effect at the next measure pass.
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * 测量尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures first and setMeasuredDimension then overrides it: with a spec width of
        // 1080 and no size set, the result is 1080×1080; after setVideoSize(640, 360) it is
        // 640×360; with either value at 0 it falls back to the square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = measureWidth;
        if (videoWidth > 0 && videoHeight > 0) {
            measureWidth = videoWidth;
            measureHeight = videoHeight;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }
}
