/*
 * Draws three concentric stroked rings that grow and fade in staggered phases around a chosen
 * point, looping every two seconds. One ValueAnimator runs progress from 0 to 2000; each update
 * sets every ring's alpha from its own progress window and invalidates, and onDraw derives the
 * radii from the same progress. Listeners attached in init show the view when the animation starts
 * and hide it when it ends, and startWave must be called to set the centre and start it.
 */
package cn.dradaria.fitapp.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {

    /**
     * Progress range shared by all three ring windows; init replaces this instance before any
     * listener is attached.
     */
    private ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 2000);
    private float mProgress = 0;

    private Paint circlePaint1 = new Paint();
    private Paint circlePaint2 = new Paint();
    private Paint circlePaint3 = new Paint();
    private int mColor = 0xFF298AE2;
    private float mCenterX = 0, mCenterY = 0;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    // First ring fades out over progress 0..1000
    private float computeAlpha1(float input) {

        if (input < 1000) {
            // At progress 250 this gives (1 - 0.25) * 255 = 191.25, which the update listener
            // truncates to alpha 191.
            return (1 - input / 1000) * 255;
        }
        return 0;
    }

    // Second ring fades out over progress 500..1500
    private float computeAlpha2(float input) {

        if (input > 500 && input < 1500) {
            // At progress 1000, halfway through this window, alpha is (1 - 0.5) * 255 = 127.5.
            return (1 - (input - 500) / 1000) * 255;
        }
        return 0;
    }

    // Third ring fades out over progress 1000..2000
    private float computeAlpha3(float input) {

        if (input > 1000 && input < 2000) {
            return (1 - (input - 1000) / 1000) * 255;
        }
        return 0;
    }


    private float computeRadius1(float input) {
        if (input < 1000) {
            // Radius grows linearly from 0.58 * 255 ≈ 148 px at progress 0 to just under 1.9 * 255
            // = 484.5 px at 1000; at 500 it is (0.58 + 0.66) * 255 = 316.2.
            return (float) ((0.58 + input / 1000 * 1.32) * 255);
        }
        return 0;
    }

    private float computeRadius2(float input) {
        if (input > 500 && input < 1500) {
            // Same curve shifted by 500, so this ring starts when the first one is halfway grown;
            // outside its window it draws with radius 0 and alpha 0.
            return (float) ((0.58 + (input - 500) * 1.32 / 1000) * 255);
        }
        return 0;
    }

    private float computeRadius3(float input) {
        if (input > 1000 && input < 2000) {
            return (float) ((0.58 + (input - 1000) * 1.32 / 1000) * 255);
        }
        return 0;
    }

    public void init() {
        // Listeners added here and in startWave must belong to this instance, the one that gets
        // started.
        mAnimator = ValueAnimator.ofFloat(0, 2000);
        circlePaint1.setStyle(Paint.Style.STROKE);
        circlePaint1.setColor(mColor);
        circlePaint1.setAntiAlias(true);
        circlePaint1.setStrokeWidth(4);
        circlePaint1.setFilterBitmap(true);

        circlePaint2 = new Paint();
        circlePaint2.setStyle(Paint.Style.STROKE);
        circlePaint2.setColor(mColor);
        circlePaint2.setStrokeWidth(4);
        circlePaint2.setAntiAlias(true);
        circlePaint2.setFilterBitmap(true);

        circlePaint3 = new Paint();
        circlePaint3.setFilterBitmap(true);
        circlePaint3.setStyle(Paint.Style.STROKE);
        circlePaint3.setColor(mColor);
        circlePaint3.setStrokeWidth(4);
        circlePaint3.setAntiAlias(true);
        circlePaint3.setFilterBitmap(true);

        // Transparent until the start listener calls show().
        setAlpha(0);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // With infinite repeats the animation only ends through cancel(), which hides the
                // view.
                hide();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                show();
            }
        });
    }

    public void startWave(float centerX, float centerY) {
        mAnimator.setDuration(2000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mCenterX = centerX;
        mCenterY = centerY;
        // -1 is ValueAnimator.INFINITE, so the 0..2000 cycle restarts every 2000 ms until
        // cancelled.
        mAnimator.setRepeatCount(-1);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                circlePaint1.setAlpha((int) computeAlpha1(mProgress));
                circlePaint2.setAlpha((int) computeAlpha2(mProgress));
                circlePaint3.setAlpha((int) computeAlpha3(mProgress));
                // Alpha is set here, while radii are computed in onDraw from the same mProgress,
                // so both stay in step per frame.
                refresh();
            }
        });
        mAnimator.start();
    }

    public void hide() {
        setVisibility(GONE);
        setAlpha(0);
    }

    public void show() {
        setVisibility(VISIBLE);
        setAlpha(1f);
    }

    public void refresh() {

        invalidate();

    }

    public void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void pause() {
        if (mAnimator != null) {
            // Unlike cancel(), pausing fires no end callback, so the view stays visible with its
            // last frame.
            mAnimator.pause();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Forces anti-aliasing and bitmap filtering on the canvas for the ring strokes.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawCircle(mCenterX, mCenterY, computeRadius1(mProgress), circlePaint1);
        canvas.drawCircle(mCenterX, mCenterY, computeRadius2(mProgress), circlePaint2);
        canvas.drawCircle(mCenterX, mCenterY, computeRadius3(mProgress), circlePaint3);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
