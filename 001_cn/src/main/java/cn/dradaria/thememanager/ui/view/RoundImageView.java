/*
 * Shows its image clipped to a circle. onDraw scales the current bitmap to the view's size. On the
 * first draw after an image is set, it masks that bitmap into a circular one, stores it in
 * cachedBitmap and draws it on later frames. Setting a new drawable or resource recycles and
 * clears the cache, so the next draw rebuilds it.
 */
package cn.dradaria.thememanager.ui.view;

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
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    /**
     * Circular image built at the view size of the draw that created it. A size change does not
     * rebuild it; only setting a new image does.
     */
    private Bitmap cachedBitmap;
    private Paint paint;

    public RoundImageView(Context context) {
        // Chains to the three-argument constructor, which already ran initPaint; this call
        // replaces that paint with a new one.
        this(context, null);
        initPaint();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cachedBitmap = null;
        paint = null;
        initPaint();
    }

    private Bitmap scaleBitmap(int newWidth, int newHeight, Bitmap originalBitmap) {
        if (originalBitmap != null) {
            return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        }
        return null;
    }

    private Bitmap createRoundBitmap(Bitmap srcBitmap, int dstWidth, int dstHeight) {
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final RectF rectf = new RectF(0, 0, dstWidth, dstHeight);

        paint.setAntiAlias(true);

        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        paint.setColor(Color.BLACK);
        // Radius is half the shorter side. A 120×80 view gets a circle of radius 40 centred at
        // (60, 40).
        canvas.drawCircle(rectf.centerX(), rectf.centerY(),
                Math.min((rectf.width() / 2), (rectf.height() / 2)), paint);

        // SRC_IN keeps the bitmap's pixels only where the black circle left alpha, which cuts the
        // image to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects match because the caller has already scaled srcBitmap to
        // dstWidth×dstHeight.
        canvas.drawBitmap(srcBitmap, new Rect(0, 0, dstWidth, dstHeight), new Rect(0, 0, dstWidth,
                dstHeight), paint);
        return output;
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // The drawable must be a BitmapDrawable for this cast to succeed.
        Bitmap btp = ((BitmapDrawable)drawable).getBitmap();
        if (btp == null) {
            return;
        }

        int width = this.getWidth();
        int height = this.getHeight();
        Bitmap b = scaleBitmap(width, height, btp);
        if (cachedBitmap == null) {
            cachedBitmap = createRoundBitmap(b, width, height);
        }

        paint.setAntiAlias(true);
        canvas.drawBitmap(cachedBitmap, 0, 0, paint);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Recycles the old circular bitmap so the next onDraw builds one from the new image.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }
}
