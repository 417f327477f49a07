/*
 * An ImageView that can cut any of its four corners to a quarter ellipse. draw renders the normal
 * image into a cached off-screen bitmap, erases the selected corner regions from it, and then
 * copies the bitmap onto the real canvas. Corner sizes and which corners are cut come from XML
 * attributes or the setters. onSizeChanged drops the cache so that the next draw allocates one at
 * the new size.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dradaria.wear.R;

public class RoundAngleImageView extends ImageView {
    /**
     * Corner radii are in pixels. Without attributes, init multiplies the default 5 by screen
     * density, so density 2.0 gives 10 px. When attributes are given but a radius is missing, the
     * fallback is 5 raw pixels.
     */
    private int mRoundWidth = 5;
    private int mRoundHeight = 5;
    /**
     * Sets which corners are cut. All are false unless set by attribute or setter, so by default
     * no corner is rounded.
     */
    private boolean mDrawTopLeft;
    private boolean mDrawTopRight;
    private boolean mDrawBottomLeft;
    private boolean mDrawBottomRight;
    private Paint mRoundPaint;
    private Paint mBitmapPaint;
    private Bitmap cacheBitmap;

    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            mRoundWidth = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_ivRoundWidth, mRoundWidth);
            mRoundHeight = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_ivRoundHeight, mRoundHeight);
            mDrawTopLeft = typedArray.getBoolean(R.styleable.RoundAngleImageView_roundTopLeft, false);
            mDrawTopRight = typedArray.getBoolean(R.styleable.RoundAngleImageView_roundTopRight, false);
            mDrawBottomLeft = typedArray.getBoolean(R.styleable.RoundAngleImageView_roundBottomLeft, false);
            mDrawBottomRight = typedArray.getBoolean(R.styleable.RoundAngleImageView_roundBottomRight, false);
            typedArray.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            mRoundWidth = (int) (mRoundWidth * density);
            mRoundHeight = (int) (mRoundHeight * density);
        }
        mRoundPaint = new Paint();
        mRoundPaint.setColor(Color.WHITE);
        mRoundPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever this paint draws, so each corner path
        // becomes transparent in the cache; only the paint's full alpha matters, not its white
        // color.
        mRoundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mBitmapPaint = new Paint();
        // 画bitmap本身不使用配置，使用圆形区域即可
        mBitmapPaint.setXfermode(null);

    }

    /**
     * Fills the region between the top-left corner and a quarter ellipse with radii mRoundWidth by
     * mRoundHeight. The edges run down the left and along the top, then the arc sweeps
     * counter-clockwise from (mRoundWidth, 0) back to (0, mRoundHeight).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, mRoundHeight);
        path.lineTo(0, 0);
        path.lineTo(mRoundWidth, 0);
        path.arcTo(new RectF(0, 0, mRoundWidth * 2, mRoundHeight * 2), -90, -90);
        path.close();
        canvas.drawPath(path, mRoundPaint);
    }

    /**
     * Mirrors the top-left shape. The arc runs clockwise from angle 0 at (width, height -
     * mRoundHeight) to angle 90 at (width - mRoundWidth, height).
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - mRoundWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - mRoundHeight);
        path.arcTo(new RectF(getWidth() - mRoundWidth * 2, getHeight() - mRoundHeight * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, mRoundPaint);
    }

    /**
     * The arc goes from 90 to 180 degrees, from the point on the bottom edge back to the point on
     * the left edge.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - mRoundHeight);
        path.lineTo(0, getHeight());
        path.lineTo(mRoundWidth, getHeight());
        path.arcTo(new RectF(0, getHeight() - mRoundHeight * 2, mRoundWidth * 2 + 0, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, mRoundPaint);
    }

    /**
     * The arc goes from -90 to 0 degrees, from the point on the top edge to the point on the right
     * edge.
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), mRoundHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - mRoundWidth, 0);
        path.arcTo(new RectF(getWidth() - mRoundWidth * 2, 0, getWidth(), mRoundHeight * 2 + 0), -90, 90);
        path.close();
        canvas.drawPath(path, mRoundPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cacheBitmap = null;
    }

    @Override
    public void draw(Canvas canvas) {

        // The bitmap is built at the view's current size. Bitmap.createBitmap needs a width and
        // height above zero, so draw expects a laid-out view.
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas cacheCanvas = new Canvas(cacheBitmap);
        // The cached bitmap is reused between frames, so it is cleared to fully transparent first;
        // otherwise the previous frame's pixels would mix with the new one.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The ImageView draws itself into the cache instead of onto the real canvas, so the corner
        // cuts affect only this view's pixels.
        super.draw(cacheCanvas);
        // 画四个圆角

        if (mDrawTopLeft)
            drawTopLeftCorner(cacheCanvas);
        if (mDrawTopRight)
            drawTopRightCorner(cacheCanvas);
        if (mDrawBottomLeft)
            drawBottomLeftCorner(cacheCanvas);
        if (mDrawBottomRight)
            drawBottomRightCorner(cacheCanvas);

        canvas.drawBitmap(cacheBitmap, 0, 0, mBitmapPaint);
    }

    /**
     * The setters change fields only. The change shows on the next draw, and nothing here requests
     * one.
     */
    public void setmDrawBottomLeft(boolean mDrawBottomLeft) {
        this.mDrawBottomLeft = mDrawBottomLeft;
    }

    public void setmDrawBottomRight(boolean mDrawBottomRight) {
        this.mDrawBottomRight = mDrawBottomRight;
    }

    public void setmDrawTopLeft(boolean mDrawTopLeft) {
        this.mDrawTopLeft = mDrawTopLeft;
    }

    public void setmDrawTopRight(boolean mDrawTopRight) {
        this.mDrawTopRight = mDrawTopRight;
    }

    public void setmRoundHeight(int mRoundHeight) {
        this.mRoundHeight = mRoundHeight;
    }

    public void setmRoundWidth(int mRoundWidth) {
        this.mRoundWidth = mRoundWidth;
    }

}
