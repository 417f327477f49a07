/*
 * Draws a pill-shaped button that also serves as a download progress bar with a centred label.
 * Styled attributes read once in the constructor supply colours, corner radius and text size, and
 * onMeasure later replaces the corner radius with half the measured height. Each onDraw picks the
 * progress track while progress is 0 to 99, and otherwise the background drawable or a plain
 * rounded background. It then draws the label. During progress the label is drawn twice, the
 * second pass clipped to the filled width in the progress text colour. Callers drive it through
 * setProgress, setProgressText and setText, and all of them end by invalidating the view.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.wear.R;

public class DownloadButton extends View {
    private int maxProgress;
    private int progressBackgroundColor;
    private int progressColor;
    private int progressTextColor;
    private int progressBackgroundTextColor;
    /**
     * Current progress on the 0..maxProgress scale; the attribute default -1 makes the button draw
     * as idle, with its background instead of a track.
     */
    private int progress;
    /**
     * Starts from the attribute, but onMeasure overwrites it with half the measured height, so the
     * drawn ends become semicircles.
     */
    private int cornerRadius;
    private int textSize;
    private int backgroundColor;
    private Drawable backgroundDrawable;
    private int textColor;
    private CharSequence text;
    /**
     * Rebuilt on every draw of a SpannableString label and not used for plain text.
     */
    private StaticLayout textLayout;

    private Paint progressPaint;
    private Paint backgroundPaint;
    private TextPaint textPaint;
    /**
     * Scratch rect reused across draws; drawText fills it through getTextBounds.
     */
    private Rect textBounds;


    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors funnel here; attributes must be read before initPaints because the
     * paints take backgroundColor and textSize from them.
     */
    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Fills the whole measured area with a rounded rectangle in backgroundColor, used when the
     * button is idle and has no background drawable.
     */
    private void drawBackground(Canvas canvas){
        RectF rect = new RectF(
                0,
                0,
                getMeasuredWidth(),
                getMeasuredHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
    }

    /**
     * Resolves each styled attribute with a resource fallback; the default corner radius is half
     * the standard button height, which gives pill-shaped ends.
     */
    private void readAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.DownloadButton, defStyleAttr, defStyleRes);

        maxProgress = array.getInt(R.styleable.DownloadButton_maxProgress, 100);
        progress = array.getInt(R.styleable.DownloadButton_progress, -1);
        progressColor = array.getColor(R.styleable.DownloadButton_progressColor,
                getResources().getColor(R.color.button_bg_color_normal_gradient_end));
        progressBackgroundColor = array.getColor(R.styleable.DownloadButton_progressBackgroundColor,
                getResources().getColor(R.color.button_bg_color_normal_2));
        progressTextColor = array.getColor(R.styleable.DownloadButton_progressTextColor2,
                getResources().getColor(R.color.button_text_color));
        progressBackgroundTextColor = array.getColor(R.styleable.DownloadButton_progressBackgroundTextColor,
                getResources().getColor(R.color.button_text_color_2));
        cornerRadius = array.getDimensionPixelSize(R.styleable.DownloadButton_cornerRadius,
                getResources().getDimensionPixelSize(R.dimen.common_button_height) /2);
        textSize = array.getDimensionPixelSize(R.styleable.DownloadButton_textSize,
                getResources().getDimensionPixelSize(R.dimen.common_button_text_size));
        backgroundColor = array.getColor(R.styleable.DownloadButton_backgroundColor,
                getResources().getColor(R.color.button_bg_color_normal_gradient_end));
        // Null when the attribute is absent, which sends the idle branch of onDraw to
        // drawBackground.
        backgroundDrawable = array.getDrawable(R.styleable.DownloadButton_backgroundDrawable);
        textColor = array.getColor(R.styleable.DownloadButton_downloadButtonTextColor,
                getResources().getColor(R.color.button_text_color));

        // The TypedArray is returned to the pool here, so every value has to be read before this
        // line.
        array.recycle();
    }

    /**
     * progressPaint gets no colour here because drawProgress sets one before each shape, switching
     * between track and fill colours.
     */
    private void initPaints(){
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        textBounds = new Rect();
    }

    /**
     * Paints the full track in progressBackgroundColor, then paints the filled part from the left
     * in up to three pieces: a left-cap arc, a middle rectangle and, near the end, a right-cap arc
     * whose unfilled slice is painted back in the track colour.
     */
    private void drawProgress(Canvas canvas){
        progressPaint.setColor(progressBackgroundColor);
        RectF rect = new RectF(
                0,
                0,
                getMeasuredWidth(),
                getMeasuredHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, progressPaint);

        progressPaint.setColor(progressColor);
        // All operands are ints, so the width is truncated to whole pixels before it becomes a
        // float; for example, width 300, progress 33 and max 100 give 9900 / 100 = 99.
        float progressWidth = getMeasuredWidth() * progress / maxProgress;

        // Fill still inside the left cap: a filled chord segment (useCenter false) centred on 180
        // degrees whose half-angle grows linearly with the fill; for example, radius 20 and fill
        // 10 give angle 45, a sweep from 135 to 225 degrees.
        if (progressWidth < cornerRadius){
            int angle = (int) (90 * progressWidth / cornerRadius);
            canvas.drawArc(new RectF(0, 0, cornerRadius * 2, getMeasuredHeight()),
                    180 - angle, angle * 2, false, progressPaint);
        } else {
            // Past the left cap, the whole left half-circle from 90 to 270 degrees is filled.
            canvas.drawArc(new RectF(0, 0, cornerRadius * 2, getMeasuredHeight()),
                    90, 180, false, progressPaint);
            // Fill ends on the straight section: a rectangle from the cap's centre line to the
            // fill edge.
            if (progressWidth < getMeasuredWidth() - cornerRadius) {
                canvas.drawRect(new RectF(cornerRadius, 0, progressWidth, getMeasuredHeight()), progressPaint);
            } else {
                // Fill reaches the right cap: the whole middle and the full right half-circle are
                // filled, then the unfilled part is cut back.
                canvas.drawRect(new RectF(cornerRadius, 0, getMeasuredWidth() - cornerRadius, getMeasuredHeight()), progressPaint);
                canvas.drawArc(new RectF(getMeasuredWidth() - cornerRadius * 2, 0, getMeasuredWidth(), getMeasuredHeight()),
                        270, 180, false, progressPaint);
                // The unfilled depth from the right edge maps to a half-angle around 360 degrees;
                // for example, width 300, radius 20 and fill 290 give angle 45, so the track
                // colour repaints the segment from 315 to 405 degrees.
                int angle = (int) (90 * (getMeasuredWidth() - progressWidth) / cornerRadius);
                progressPaint.setColor(progressBackgroundColor);
                canvas.drawArc(new RectF(getMeasuredWidth() - cornerRadius * 2, 0, getMeasuredWidth(), getMeasuredHeight()),
                        270 + 90 - angle, angle * 2, false, progressPaint);
            }
        }
    }

    /**
     * Centres the label in both directions; during progress the whole label is first drawn in
     * progressBackgroundTextColor, then the part under the fill is drawn again in
     * progressTextColor.
     */
    private void drawText(Canvas canvas){
        textPaint.setColor(isInProgress() ? progressBackgroundTextColor : textColor);
        textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
        // Integer division, so an odd leftover width rounds down by a pixel, and a label wider
        // than the view gives a negative start.
        float textStart = (getMeasuredWidth()-textBounds.width())/2;

        Rect bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Baseline that centres the font's top-to-bottom extent vertically; with height 40, top
        // -30 and bottom 8 it gives (40 + 0 - 8 + 30) / 2 = 31.
        float baseline = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2;
        // Spanned labels are laid out with a StaticLayout so their spans render; plain text is
        // drawn directly at the computed baseline.
        if (text instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) text;
            textLayout = new StaticLayout(spannableString, textPaint, getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
            canvas.save();
            canvas.translate(textStart, (bounds.top - fontMetrics.top) / 2);
            textLayout.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawText(text, 0, text.length(), textStart, baseline, textPaint);
        }

        // Second pass in the progress text colour, limited to the filled region.
        if (isInProgress()) {
            textPaint.setColor(progressTextColor);
            float progressWidth = getMeasuredWidth() * progress / maxProgress;
            // Only when the fill has reached the label's left edge is there anything to overdraw.
            if (progressWidth > textStart) {
                // redraw the covered part of the text in the progress text color; 1.1f leaves some slack on the measured width
                canvas.clipRect(textStart, 0, Math.min(progressWidth, textStart+textBounds.width()*1.1f), getMeasuredHeight());
                // The clip stays on the canvas after this, but drawText is the last step of
                // onDraw, so no later drawing is affected.
                canvas.drawText(text, 0, text.length(), textStart, baseline, textPaint);
            }
        }
    }

    /**
     * A null text falls back to the downloading_format string filled with the raw progress value;
     * a non-null text becomes the label as given.
     */
    public void setProgressText(int progress, String text) {
        this.progress = progress;
        if (text != null) {
            this.text = text;
        } else {
            this.text = String.format(getResources().getString(R.string.downloading_format),
                    progress);
        }
        invalidate();
    }

    /**
     * Counts 0 through 99 as downloading, whatever maxProgress is; -1, or 100 and above, make the
     * button draw as idle.
     */
    public boolean isInProgress() {
        return progress >= 0 && progress < 100;
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While idle, a drawable is installed as the view background for the framework to draw,
        // and without one the rounded background is painted here.
        if (isInProgress()) {
            drawProgress(canvas);
        } else {
            if (backgroundDrawable != null) {
                // apply background
                setBackground(backgroundDrawable);
            } else {
                drawBackground(canvas);
            }
        }
        // text starts null and is not read from attributes, so no label appears until setText or
        // setProgressText supplies one.
        if (text != null) {
            drawText(canvas);
        }
    }

    /**
     * Width always takes the spec size; height becomes the standard button height under AT_MOST
     * and the spec size otherwise, and the corner radius follows as half that height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;

        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                height = getResources().getDimensionPixelSize(R.dimen.common_button_height);
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }

        cornerRadius = height / 2;

        setMeasuredDimension(widthSize, height);
    }

    @Override
    public void setBackground(Drawable background) {
        backgroundDrawable = background;
        super.setBackground(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Goes through setBackground so the drawable is recorded as well.
        setBackground(getResources().getDrawable(resid));
    }

    /**
     * Shows the default downloading label for this progress value.
     */
    public void setProgress(int progress) {
        setProgressText(progress, null);
    }

    public void setText(CharSequence text){
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }
}
