/*
 * Draws a pill-shaped progress fill behind a button label. setProgress clamps the value, sets the
 * label to the percentage and requests a redraw. onDraw then paints the fill from the left as a
 * half-disc cap, a rectangle body and, near the right end, a second cap, using the width and
 * height captured in onMeasure. The field drawnWidth carries the filled right edge from one draw
 * to the next, and the middle stretch grows from there in steps of stepWidth. In green mode the
 * fill always spans the full width and the progress background bitmap is never loaded.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

public class ProgressButton extends Button {
    private float width;
    private float height;
    /**
     * Label centred over the fill; when it is null or empty, onDraw skips the text.
     */
    private String drawText;
    /**
     * Half the measured height in pixels, set in onMeasure; it stays zero until the first measure.
     */
    private int radius = 0;
    private Paint textPaint;
    private Paint progressPaint;
    /**
     * Pixel width of one progress unit, never below 1; width 300 with maxProgress 100 gives 3.
     */
    private int stepWidth;
    private int progress;
    private int maxProgress;
    private int progressWidth;
    /**
     * Right edge of the fill reached by the previous onDraw. It is zero until the middle branch
     * first runs, and the left-cap branch sets it to radius.
     */
    private int drawnWidth;
    private RectF arcRect;
    private boolean backgroundLoaded;
    /**
     * When true, onDraw fills the whole width and updateProgress leaves the background unchanged.
     */
    private boolean greenButton;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads isGreenButton from the layout attributes, defaulting to false; the TypedArray must
        // be recycled after use.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        greenButton = array.getBoolean(R.styleable.ProgressButton_isGreenButton, false);
        array.recycle();

        // Progress is measured out of 100 unless setMaxProgress is given a positive value.
        maxProgress = 100;
        arcRect = new RectF();

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#5fb647"));
        progressPaint.setAntiAlias(true);

        backgroundLoaded = false;

        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        int size = getResources().getDimensionPixelOffset(R.dimen.nt_16_dp);
        textPaint.setTextSize(size);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#E5000000"));
    }

    private void drawProgressText(Canvas canvas, String btnText) {
        ThemeLog.debug("ProgressButton", "drawProgressText text = " + btnText);
        Rect rect = new Rect(0, 0, (int)width, (int)height);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text box vertically; fontMetrics.top is negative. With height 40, top -20
        // and bottom 5, the baseline is (40 - 5 + 20) / 2 = 27.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;

        canvas.drawText(btnText, width / 2, baseline, textPaint);
    }

    private void loadBackground() {
        // The bitmap is decoded and set at most once; later progress updates reuse it.
        if (!backgroundLoaded) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.progress);
            if (bm != null) {
                BitmapDrawable drawable = new BitmapDrawable(bm);
                if (drawable != null) {
                    setBackground(drawable);
                    backgroundLoaded = true;
                }
            }
        }
    }

    private void updateProgress() {
        // Each progress update forces black text, replacing the colour set in initPaint.
        setDrawTextColor(Color.BLACK);

        if (!greenButton) {
            loadBackground();
        }

        // Divides as floats before truncating. Width 300, maxProgress 100 and progress 45 give
        // 135.
        progressWidth = (int) (width / maxProgress * progress);
        drawText = progress + "%";

    }

    public String getDrawText() {
        return drawText;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed here because width can change in onMeasure after setProgress ran.
        progressWidth = (int) (width / maxProgress * progress);
        if(greenButton) {
            progressWidth = (int) width;
        }

        // Fill is still inside the left cap. Each column i gets a vertical line through a circle
        // of radius r centred at (r, r), whose half-height at column i is sqrt(2ri - i²).
        if (progressWidth <= radius) {
            progressPaint.setStrokeWidth(2);
            for (int i = 0; i <= progressWidth; i++) {
                // For r = 20 and i = 4, k = sqrt(160 - 16) = 12, so the line runs from y = 32 to y
                // = 8.
                double k = Math.sqrt(2 * radius * i - i * i);
                float up = (float) (radius + k);
                float down = (float) (radius - k);
                canvas.drawLine(i, up, i, down, progressPaint);
            }

            drawnWidth = radius;
        } else if (progressWidth > width - radius) {
            arcRect.set(0, 0, height, height);
            canvas.drawArc(arcRect, 90, 180, true, progressPaint);
            canvas.drawRect(radius, 0, width - radius, height, progressPaint);

            float x0 = width - radius;
            progressPaint.setStrokeWidth(2);
            // Adds right-cap columns from x0 up to progressWidth, using the half-chord sqrt(r² -
            // dx²) at distance dx from the right centre.
            for (int i = (int) (width - radius); i <= progressWidth; i++) {
                float squaredRadius = radius * radius;
                float dx = i - x0;
                double k = Math.sqrt(squaredRadius - dx * dx);
                canvas.drawLine(i, (float) (radius + k), i, (float) (radius - k), progressPaint);
            }

            // Only a fill of exactly the full width closes with a right half-disc. Its square
            // spans from width - 2r to width.
            if (progressWidth == width) {
                arcRect.set((int) x0 - radius, 0, width, height);
                canvas.drawArc(arcRect, -90, 180, true, progressPaint);
            }
        } else {
            // Middle case: the left cap is drawn as a half-disc, and the body is repainted up to
            // the previous edge before it is extended.
            arcRect.set(0, 0, height, height);
            canvas.drawArc(arcRect, 90, 180, true, progressPaint);

            // After the left-cap branch drawnWidth equals radius, so neither rectangle is drawn
            // and the loop below covers the whole body.
            if (drawnWidth > radius) {
                canvas.drawRect(radius, 0, drawnWidth, height, progressPaint);
            } else if (drawnWidth == 0) {
                canvas.drawRect(radius, 0, progressWidth, height, progressPaint);
                drawnWidth = progressWidth;
            }

            // Extends in stepWidth slices, each clamped to the right-cap start and to
            // progressWidth. With step 3, going from 60 to 67 draws 60–63, 63–66 and 66–67.
            int x = drawnWidth;
            while (x < progressWidth) {
                int x2 = x + stepWidth;

                if (x2 > width - radius) {
                    x2 = (int) (width - radius);
                }

                if (x2 > progressWidth) {
                    x2 = progressWidth;
                }

                canvas.drawRect(x, 0, x2, height, progressPaint);

                x = x2;
            }

            drawnWidth = progressWidth;
        }

        if (!TextUtils.isEmpty(drawText)) {
            drawProgressText(canvas, drawText);
        }
    }

    public void setDrawText(String btnText) {
        this.drawText = btnText;
        invalidate();
    }

    public void setDrawTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setGreenButton(boolean greenButton) {
        this.greenButton = greenButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the spec sizes as given, so width and height are the offered sizes rather than the
        // measured ones.
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);

        // stepWidth uses maxProgress as it stands at measure time.
        stepWidth = Math.max(1, (int) (width / maxProgress));
        radius = (int) (height / 2);
    }

    public void setMaxProgress(int mMaxProgress) {
        // Zero or negative maxima are ignored, so the division in updateProgress and onDraw never
        // uses zero.
        if (mMaxProgress > 0) {
            this.maxProgress = mMaxProgress;
        }
    }

    public void setProgress(int value) {
        int progress = value;
        // Clamps to the range 0 to maxProgress; with a maximum of 100, a value of 150 is stored as
        // 100 and labelled "100%".
        if (progress < 0) {
            progress = 0;
        } else if (progress > maxProgress) {
            progress = maxProgress;
        }

        this.progress = progress;
        updateProgress();

        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setShader(Shader shader) {
        // A null shader is ignored, and any shader already on the paint stays in place.
        if (shader != null) {
            progressPaint.setShader(shader);
        }
    }

}
