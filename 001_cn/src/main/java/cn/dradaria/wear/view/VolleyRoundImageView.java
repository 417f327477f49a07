package cn.dradaria.wear.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that draws its bitmap clipped to a circle. `onDraw` scales the whole source
 * bitmap into a view-sized RGB_565 buffer. `makeRoundBitmap` paints a centred black circle into an
 * ARGB_8888 buffer and draws the scaled image over it with SRC_IN, keeping only the pixels inside
 * the circle. The result is drawn at the view's origin. Buffers, canvas and paints are created on
 * the first rounded draw and reused afterwards; `roundEnabled` switches between this path and the
 * stock drawing.
 */
public class VolleyRoundImageView extends NetworkImageView {
    /**
     * Reused output of `makeRoundBitmap`, sized by the first call and cleared before each use.
     */
    private Bitmap roundBitmap;
    /**
     * View-sized copy of the loaded image, allocated at the view's size on the first rounded draw.
     */
    private Bitmap sourceBitmap;
    private Bitmap outputBitmap = null;
    private boolean roundEnabled = true;
    private Canvas sourceCanvas = null;
    private Paint sourcePaint = null;
    private Paint maskPaint = null;
    private Rect srcRect = null;
    private Rect dstRect = null;

    public VolleyRoundImageView(Context context) {
        this(context, null);
    }

    public VolleyRoundImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VolleyRoundImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The circle's diameter is the smaller side. Example: a 120x80 view gives radius 40 at (60,
     * 40). SRC_IN keeps the source only where the circle was painted, leaving the corners
     * transparent.
     */
    private Bitmap makeRoundBitmap(Bitmap bitmap, int width, int height) {
        if (roundBitmap == null) {
            roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(roundBitmap);
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

        final Paint paint = new Paint();
        final RectF rectF = new RectF(0f, 0f, width, height);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(Color.BLACK);
        canvas.drawCircle(rectF.centerX(), rectF.centerY(),
                Math.min(rectF.width() / 2f, rectF.height() / 2f), paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Source and destination rectangles are equal, so the buffer is copied 1:1 and already
        // matches the view size.
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
        return roundBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With rounding off, NetworkImageView draws normally, including when the bitmap was set to
        // null.
        if (!roundEnabled) {
            super.onDraw(canvas);
            return;

        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // Assumes the drawable is a BitmapDrawable; any other type makes this cast throw
        // ClassCastException.
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();

        if (source == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if (sourceBitmap == null) {
            sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

        if (sourceCanvas == null) {
            sourceCanvas = new Canvas(sourceBitmap);
        }

        if (sourcePaint == null) {
            sourcePaint = new Paint();
        }

        sourceCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        sourcePaint.setColor(Color.BLACK);
        sourceCanvas.drawARGB(0, 0, 0, 0);

        if (srcRect == null) {
            srcRect = new Rect(0, 0, source.getWidth(), source.getHeight());
        }

        if (dstRect == null) {
            dstRect = new Rect(0, 0, width, height);
        }

        // Both rectangles are reset on every draw because a newly loaded image can have a
        // different size from the previous one.
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = source.getWidth();
        srcRect.bottom = source.getHeight();
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = width;
        dstRect.bottom = height;

        // The image is stretched to the view size without keeping its aspect ratio.
        sourceCanvas.drawBitmap(source, srcRect, dstRect, sourcePaint);
        if (roundEnabled) {
            outputBitmap = makeRoundBitmap(sourceBitmap, width, height);
        } else {
            outputBitmap = sourceBitmap;
        }

        if (maskPaint == null) {
            maskPaint = new Paint();
        }
        maskPaint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(outputBitmap, 0, 0, maskPaint);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap turns rounding off so the stock drawing handles it. A non-null bitmap
        // turns it back on, overriding an earlier `setRoundEffect(false)`.
        roundEnabled = bm != null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Unlike `setImageBitmap`, this leaves the rounding flag as it was.
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    /**
     * Only changes the flag; no redraw is requested here.
     */
    public void setRoundEffect(boolean round) {
        roundEnabled = round;
    }
}
