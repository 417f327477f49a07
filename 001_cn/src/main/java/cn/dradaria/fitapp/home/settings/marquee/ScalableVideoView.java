/*
 * Video view whose measured size can be forced to an explicit width and height, falling back to a
 * square as wide as the offered width.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class ScalableVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;

    public ScalableVideoView(Context context) {
        super(context);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is only stored here; LocalMarqueePreviewActivity calls requestLayout afterwards so
     * onMeasure applies it.
     */
    public void setVideoSize(int width, int height){
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // VideoView measures first, and its result is then overridden.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the size part of the spec is read and its mode is ignored: with no video size set,
        // a width of 1080 gives a 1080x1080 square.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height;

        if (videoWidth > 0 && videoHeight > 0) {
            width = videoWidth;
            height = videoHeight;
        } else {
            // 未设置视频尺寸时按宽度显示为正方形
            height = width;
        }

        setMeasuredDimension(width, height);
    }
}
