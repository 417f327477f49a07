/*
 * An image button that shows a download icon and, once progress is above zero, strokes a
 * round-capped arc over it, clockwise from the top.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dradaria.wear.R;

/**
 * Ring button for download
 */
public class DownloadRingButton extends ImageView {
    private int strokeWidth;
    private Paint ringPaint;
    private RectF arcBounds;
    /**
     * Fraction of a full turn: 0.25 sweeps 90 degrees, and 0 or below draws no arc.
     */
    private float progress;

    public DownloadRingButton(Context context) {
        this(context, null);
    }

    public DownloadRingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_ring_download);
        // The stroke width also sets the inset of the arc box, so the stroke stays inside the
        // view.
        strokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.nt_2_px);

        arcBounds = new RectF();

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(getContext().getResources().getColor(R.color.ring_download_progress_color));
        ringPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (progress > 0) {
            int measuredWidth = getWidth();
            int measuredHeight = getHeight();
            int offset = strokeWidth;
            // The arc box is a square with side equal to the view width minus two stroke widths,
            // centred vertically; for example, 48x60 with stroke 2 gives left 2, top 8, right 46,
            // bottom 52.
            arcBounds.left = measuredWidth / 2 - measuredWidth / 2 + offset;
            arcBounds.top = measuredHeight / 2 - measuredWidth / 2 + offset;
            arcBounds.right = measuredWidth / 2 + measuredWidth / 2 - offset;
            arcBounds.bottom = measuredHeight / 2 + measuredWidth / 2 - offset;

            // Starts at -90 degrees (twelve o'clock) and sweeps clockwise by the progress fraction
            // of 360.
            canvas.drawArc(arcBounds, -90, progress * 360, false, ringPaint);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
