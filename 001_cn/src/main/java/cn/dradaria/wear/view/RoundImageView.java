/*
 * An ImageView that draws its bitmap cropped to a circle when roundEffect is on. onDraw stretches
 * the drawable's bitmap into an off-screen buffer the size of the view. makeCircleBitmap masks
 * that buffer to the largest centered circle, and the masked bitmap is drawn onto the canvas. The
 * buffer, its canvas and the circle bitmap are kept between draws and dropped by onSizeChanged so
 * they are rebuilt at the new size.
 */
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
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dradaria.wear.utils.NeoStoreLog;

public class RoundImageView extends ImageView {
    private Bitmap resultBitmap = null;
    private boolean roundEffect = true;// 默认开启圆角效果.true 开启圆角效果. false 不开启圆角效果

    private Bitmap drawBuffer; // 离屏缓冲
    private Canvas bufferCanvas = null; // 使用离屏buff必备的canvas
    private Paint maskPaint = null; // 遮罩层绘制画笔

    private Paint bitmapPaint = null; // bitmap绘制画笔

    private Rect srcRect = null; // 绘制源图矩形区域
    private Rect dstRect = null; // 绘制的目标矩形区域

    private Bitmap circleBitmap; // 目标圆形位图

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 圆形图，将图片裁成圆形
     */
    private Bitmap makeCircleBitmap(Bitmap bitmap, int width, int height) {
        // 创建输出圆角位图
        if (circleBitmap == null) {
            // Bitmap只创建一次，尺寸变化后重建
            circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Bitmap output = circleBitmap;

        Canvas canvas = new Canvas(output);

        // 清除内容
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

        final Paint pen = new Paint();
        final RectF rectF = new RectF(0, 0, width, height);

        pen.setAntiAlias(true);

        // 用透明去填充
        canvas.drawARGB(0, 0, 0, 0);

        // 填充圆形
        pen.setColor(Color.BLACK);
        // The radius is half the shorter side, so a 120x80 view gets a circle of radius 40
        // centered at (60, 40); everything outside it stays transparent.
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), Math.min(rectF.width() / 2f, rectF.height() / 2f), pen);

        // SRC_IN keeps source pixels only where the circle is already drawn, so the bitmap shows
        // inside the circle and nowhere else.
        pen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects both span the full width and height, so the bitmap passed
        // in must be at least that size; onDraw passes drawBuffer, which is exactly the view size.
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), pen);

        // Returns the cached field, so the next call overwrites its content.
        return circleBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All three are sized from the view, so they are nulled here and rebuilt on the next
        // onDraw.
        drawBuffer = null;
        bufferCanvas = null;
        circleBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 若没开启圆角效果，就执行默认效果
        if (!roundEffect) {
            super.onDraw(canvas);
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = null;
        // Only a BitmapDrawable supplies a bitmap. A NinePatchDrawable is logged and, like any
        // other drawable type, nothing is drawn.
        if (drawable instanceof BitmapDrawable) {

            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            NeoStoreLog.error("NinePatchDrawable");
        }

        if (bitmap == null) {

            return;
        }

        final int mWidth = getWidth();
        final int mHeight = getHeight();

        if (drawBuffer == null) {
            // RGB_565 has no alpha channel, so transparency in the source is lost in this buffer;
            // the output's transparent area comes only from the circle mask.
            drawBuffer = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        }

        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(drawBuffer); // 离屏buff，canvas
        }

        if (maskPaint == null) {
            maskPaint = new Paint();
        }

        bufferCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR); // 清除Buff位图上的任何残余图形

        maskPaint.setColor(Color.BLACK);

        bufferCanvas.drawARGB(0, 0, 0, 0); // Canvas绘制透明区域

        // 开始参数计算
        if (srcRect == null) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        if (dstRect == null) {
            dstRect = new Rect(0, 0, mWidth, mHeight);
        }

        {
            // The rects are reset on every draw because the drawable's bitmap and the view size
            // can change while they are reused. The whole bitmap is stretched to the whole view,
            // so its aspect ratio follows the view's.
            srcRect.left = 0;

            srcRect.top = 0;

            srcRect.right = bitmap.getWidth();

            srcRect.bottom = bitmap.getHeight();
        }

        {
            dstRect.left = 0;

            dstRect.top = 0;

            dstRect.right = mWidth;

            dstRect.bottom = mHeight;
        }

        // 绘制目标bitmap到离屏buff中
        bufferCanvas.drawBitmap(bitmap, srcRect, dstRect, maskPaint);

        resultBitmap = roundEffect ? makeCircleBitmap(drawBuffer, mWidth, mHeight) : drawBuffer;

        // 生成bitmap画笔
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }

        bitmapPaint.setAntiAlias(true);

        // Canvas绘制透明区域
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawBitmap(resultBitmap, 0, 0, bitmapPaint);

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    // 代码中调用相关API设置圆角效果
    public void setRoundEffect(boolean roundEffect) {
        // Takes effect on the next onDraw; nothing here calls invalidate.
        this.roundEffect = roundEffect;
    }
}
