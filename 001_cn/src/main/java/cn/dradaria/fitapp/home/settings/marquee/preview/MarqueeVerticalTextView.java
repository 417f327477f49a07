/*
 * View that draws a list of text lines stacked top to bottom, each centered horizontally, and can
 * center the whole block vertically. layoutText derives the starting offsets from the view size
 * and the line count whenever onMeasure or setText runs. onDraw places each line from those
 * offsets, skipping lines above the top and stopping at a fixed baseline limit. Nothing here moves
 * the text over time.
 */
package cn.dradaria.fitapp.home.settings.marquee.preview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;

import java.util.LinkedList;
import java.util.List;

public class MarqueeVerticalTextView extends View {

    private Paint paint = new Paint();
    private float textSize = 36F;
    private int labelColor = Color.WHITE;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private boolean verticalCenter;
    private volatile float currentX = 0F;
    private volatile float currentY = 0F;
    /**
     * Cached by measureLineHeight on first use, so line height keeps the text size that was in
     * effect then.
     */
    private Paint.FontMetrics fontMetrics;
    private List<String> listShow = new LinkedList<>();
    private Context context;

    public MarqueeVerticalTextView(Context paramContext) {
        this(paramContext, null);
    }

    public MarqueeVerticalTextView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public MarqueeVerticalTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.context = paramContext;
        // Attributes are read by index within the styleable as color, size and centering flag;
        // missing ones keep the field defaults, and centering defaults to off.
        TypedArray arr = getContext().obtainStyledAttributes(paramAttributeSet, R.styleable.MarqueeVerticalTextView);
        this.labelColor = arr.getColor(0, labelColor);
        this.textSize = arr.getDimension(1, textSize);
        this.verticalCenter = arr.getBoolean(2, false);
        this.paint.setColor(labelColor);
        this.paint.setTextSize(textSize);
        this.paint.setTypeface(Typeface.createFromAsset(paramContext.getAssets(), "font/NotoSansHans-Regular.otf"));
    }

    private int measureLineHeight(float textSize) {
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setTextSize(textSize);
        }
        if (this.fontMetrics == null) {
            this.fontMetrics = paint.getFontMetrics();
        }
        // This gives the full glyph height plus 4, e.g. an ascent of -30 and a descent of 8 give
        // 42.
        return (int) Math.abs(fontMetrics.ascent - fontMetrics.descent) + 4;
    }

    private void layoutText() {
        // A null or empty list leaves the earlier offsets unchanged.
        if (listShow == null) {
            return;
        }
        if (listShow.size() == 0) {
            return;
        }
        this.currentX = 0;
        this.currentY = 0;

        this.currentY = 0;
        // x centers a column one textSize wide; y stays 0 unless centering is on and the block
        // fits, e.g. 5 lines of 50 px in a 400 px view give (400 - 250) / 2 = 75.
        this.currentX = (viewWidth - textSize) / 2;
        currentY = 0;
        if (verticalCenter) {
            float textHeight = measureLineHeight(this.textSize) * listShow.size();
            if (textHeight < this.viewHeight) {
                this.currentY = (this.viewHeight - textHeight) / 2;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears to transparent before the lines are drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int heightDis = measureLineHeight(this.textSize);
        for (int j = 0; j < listShow.size(); j++) {
            String textItem = listShow.get(j);
            // A line too wide to center falls back to currentX; because currentX is then
            // overwritten, the fallback is the x of the previous line, kept even across draws.
            float x = (viewWidth - this.paint.measureText(textItem)) / 2;
            // 居中位置无效时沿用上一行的横坐标
            if (x <= 0) {
                x = this.currentX;
            }
            this.currentX = x;
            float y = this.currentY + (j + 1) * heightDis;
            // Lines whose whole box lies above the top are skipped.
            if (heightDis + y < 0) {
                continue;
            }
            // The limit is a fixed 285 px plus one line, not the view height: with a line height
            // of 50 and currentY 0, baselines 50 to 300 are drawn (six lines), and the seventh, at
            // 350, ends the draw.
            if (y > heightDis + 285) {
                return;
            }
            canvas.drawText(textItem, currentX, y, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Offsets are recomputed on every measure pass, so they follow the current size.
        layoutText();
    }

    public void setText(List<String> textList) {
        // Keeps the caller's list itself, so later changes to it show on the next draw pass.
        listShow = textList;
        layoutText();
    }

    public void setTextColor(int color) {
        this.labelColor = color;
        this.paint.setColor(labelColor);
    }

    public void setTextSize(int size) {
        // Updates the paint, but measureLineHeight keeps the metrics cached from its first call.
        this.textSize = size;
        this.paint.setTextSize(this.textSize);
    }

    public void setVerticalCenter(boolean verticalCenter) {
        // Takes effect at the next layoutText, run by the next onMeasure or setText.
        this.verticalCenter = verticalCenter;
    }
}
