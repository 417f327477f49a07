/*
 * Custom View that paints a row of five dots on each draw, one of them highlighted. onDraw passes
 * currentPosition to drawDots, which turns it into the index of the highlighted dot, and the
 * hidden field decides whether that highlight is drawn.
 */
package cn.dradaria.fitapp.guide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

public class IndicatotView extends View {

    private final String tag = "IndicatorView";
    private Paint activePaint;
    private Paint inactivePaint;
    /**
     * X centres of the five dots, filled in by initPaints 31 canvas units apart.
     */
    private float[] dotPositions = new float[5];
    private float dotY = 222;
    private float dotRadius = 5;
    private int activeColor = 0xFF29D07A;
    private int inactiveColor = 0x4DFFFFFF;
    private PathInterpolator interpolator = new PathInterpolator(0.2f, 0.08f, 0.49f, 1f);
    ValueAnimator animator = ValueAnimator.ofInt(204, 0);
    private boolean hidden = false;
    /**
     * Step value fed to drawDots; each dot spans two steps, so 1 selects the first dot.
     */
    private int currentPosition = 1;
    private float offset = 0;

    public IndicatotView(Context context) {
        super(context);

        initPaints();
    }

    public IndicatotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public IndicatotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public void initPaints() {

        inactivePaint = new Paint();
        inactivePaint.setColor(inactiveColor);
        inactivePaint.setStyle(Paint.Style.FILL);

        activePaint = new Paint();
        activePaint.setColor(activeColor);
        activePaint.setStyle(Paint.Style.FILL);

        dotPositions[0] = 5;
        dotPositions[1] = 36;
        dotPositions[2] = 67;
        dotPositions[3] = 98;
        dotPositions[4] = 129;
    }

    /**
     * For non-negative count, (count / 2) % 6 gives the dot index: count 1 gives 0, count 4 gives
     * 2 and count 10 gives 5. Each dot is painted inactive, then the selected one again in the
     * active colour.
     */
    public void drawDots(int count, Canvas canvas, boolean isHidden) {
        int pos = (count / 2) % 6;
        for (int i = 0; i < 5; i++) {
            canvas.drawCircle(dotPositions[i], dotY, dotRadius, inactivePaint);

            // Index 5 is the blank step of the six-step cycle and leaves all dots inactive.
            if (pos != 5) {
                // hidden: show or hide the active dot
                if (!hidden) {
                    canvas.drawCircle(dotPositions[pos], dotY, dotRadius, activePaint);
                }
            }
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDots(currentPosition, canvas, hidden);
    }
}
