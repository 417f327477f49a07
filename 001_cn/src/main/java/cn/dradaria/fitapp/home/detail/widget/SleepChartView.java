/*
 * Draws one night's sleep as a horizontal timeline: a centered three-entry legend at the top, one
 * colored bar per sleep stage, and start and end time labels with a baseline at the bottom. init
 * loads colors, strings and dimensions and measures the legend texts. onMeasure turns those
 * measurements into the view height and baselineY. setData stores a SleepData, decides whether
 * there is anything to plot, formats the two time labels and invalidates. onDraw then paints the
 * legend, the bars or the empty message, and the axis labels, all with one shared Paint.
 */
package cn.dradaria.fitapp.home.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SleepData;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 *  
 * 睡眠图表展示View
 * 
 */
public class SleepChartView extends View {
    /**
     * Shared by every draw method. Only drawAxisLabels calls reset, so attributes such as fill
     * style, round cap, text size and alignment carry from one draw method into the next in
     * onDraw's order.
     */
    private Paint paint;
    private int deepColor;
    private int lightColor;
    private int awakeColor;
    private int primaryTextColor;
    private int secondaryTextColor;
    private int labelColor;

    private int deepBarHeight;
    private int lightBarHeight;
    private int maxBarHeight;
    /**
     * Tallest bounds height among the three legend labels at titleTextSize. It sets the legend's y
     * position and is part of the measured height.
     */
    private int textHeight;
    private int timeMarginBottom;
    private int legendMarginRight;
    /**
     * Full width of the legend row, used to center it horizontally in drawLegends.
     */
    private int legendWidth;
    private int deepTextWidth;
    private int lightTextWidth;
    private int awakeTextWidth;
    private float legendIconRadius;// 图例中圆点的半径
    private int legendIconMargin;// 图例中圆点与文字之间的距离
    private int barHorizontalMargin;// 第一个Bar和最后一个Bar距离边界的距离
    /**
     * Y of the bars' bottom edge and of the axis line. onMeasure sets it high enough to leave
     * digitHeight plus monthDayMarginTop below it for the time labels.
     */
    private int baselineY;
    /**
     * Recomputed on every drawSleepBars from the current width and the data's time span.
     */
    private float pixelsPerMs = 0;
    private SleepData sleepData;// 数据

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * True only when setData got non-null data with at least one stage. onDraw checks it before
     * drawSleepBars, so a null sleepData is never read.
     */
    private boolean hasData = false;
    private int viewWidth;
    private int viewHeight;
    private String deepDurationText;
    private String lightDurationText;
    private String awakeDurationText;
    private String emptyText;
    private String placeholderText;
    private int legendTextSize;
    private String startTimeText;
    private String endTimeText;
    private int titleTextSize;
    private int dateTextSize;
    /**
     * Height of the digit string at dateTextOffset size; this space is reserved below the baseline
     * for the time labels.
     */
    private int digitHeight;
    private int timeLabelMargin;
    private int dateTextOffset;
    private int monthDayMarginTop;

    /**
     * 构造函数
     * 
     * @param context
     */
    public SleepChartView(Context context) {
        super(context);
        init();
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public SleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * init
     */
    private void init() {
        Resources res = getResources();
        // Strings are loaded before dimensions because loadDimensions measures the three duration
        // labels.
        loadColors(res);
        loadStrings(res);
        loadDimensions(res);
    }

    private void loadColors(Resources res) {
        deepColor = res.getColor(R.color.sleep_deep_color);
        lightColor = res.getColor(R.color.sleep_light_color);
        awakeColor = res.getColor(R.color.sleep_awake_color);
        primaryTextColor = res.getColor(R.color.text_color_primary);
        secondaryTextColor = res.getColor(R.color.text_color_secondary);
        labelColor = res.getColor(R.color.text_color_secondary);
    }

    /**
     * populate first set of string properties from resources
     * 
     * @param res
     */
    private void loadStrings(Resources res) {
        deepDurationText = res.getString(R.string.sleep_deep_duration);
        lightDurationText = res.getString(R.string.sleep_light_duration);
        awakeDurationText = res.getString(R.string.sleep_waking_duration);
        emptyText = res.getString(R.string.nubia_detail_not_have_sleep_data);
        placeholderText = res.getString(R.string.invalid_data_place_holder_long);
        // Default axis labels, shown until setData supplies real times; setData falls back to the
        // same values when there is no data.
        startTimeText = "21:00";
        endTimeText = "09:00";
    }

    /**
     * 绘制睡眠的开始时间、结束时间和底部基线
     * 
     * @param canvas
     */
    private void drawAxisLabels(Canvas canvas) {
        // Clears the state left by earlier draw methods, such as fill style, round cap and the
        // legend's stroke width, so the labels and line start from defaults.
        paint.reset();
        paint.setColor(secondaryTextColor);
        paint.setTextSize(dateTextSize);

        paint.setTextAlign(Align.LEFT);
        // Text baselines sit on the view's bottom edge: start time left-aligned at x 0, end time
        // right-aligned at the right edge.
        canvas.drawText(startTimeText, 0, viewHeight, paint);

        paint.setTextAlign(Align.RIGHT);
        canvas.drawText(endTimeText, viewWidth, viewHeight, paint);

        paint.setStrokeWidth(1f);
        paint.setXfermode(null);

        // The baseline spans the full width, while the bars are inset by barHorizontalMargin on
        // each side.
        canvas.drawLine(0, baselineY, viewWidth, baselineY, paint);
    }

    /**
     * loadDimensions
     * 
     * @param res
     */
    private void loadDimensions(Resources res) {
        deepBarHeight = res.getDimensionPixelSize(R.dimen.sleep_bar_deep_height);
        lightBarHeight = res.getDimensionPixelSize(R.dimen.sleep_bar_light_height);
        maxBarHeight = res.getDimensionPixelSize(R.dimen.step_bar_max_height);

        titleTextSize = res.getDimensionPixelSize(R.dimen.step_title_text_size);
        dateTextSize = res.getDimensionPixelSize(R.dimen.nubia_sleep_monthday_size);
        legendTextSize = res.getDimensionPixelSize(R.dimen.step_title_text_size);

        barHorizontalMargin = res.getDimensionPixelSize(R.dimen.sleep_bar_horizontal_margin);
        timeLabelMargin = res.getDimensionPixelSize(R.dimen.nubia_sleep_time_margin_bottom);
        legendMarginRight = res.getDimensionPixelSize(R.dimen.sleep_legend_margin_right);
        legendIconMargin = res.getDimensionPixelSize(R.dimen.sleep_legend_icon_margin);
        legendIconRadius = res.getDimension(R.dimen.nubia_sleep_legend_icon_radius);
        monthDayMarginTop = res.getDimensionPixelSize(R.dimen.nubia_sleep_monthday_margin_top);
        // Reads the same dimension as dateTextSize, but as a truncated pixel offset rather than a
        // rounded size; it is only used as the text size for measuring digits.
        dateTextOffset = res.getDimensionPixelOffset(R.dimen.nubia_sleep_monthday_size);
        timeMarginBottom = res.getDimensionPixelSize(R.dimen.nubia_sleep_time_margin_bottom);
        // shared paint, first used to measure the label texts
        paint = new Paint();
        paint.setTextSize(titleTextSize);

        final Rect textBounds = new Rect();
        // The one Rect is overwritten by each getTextBounds call, so each width is saved right
        // after its own measurement.
        paint.getTextBounds(deepDurationText, 0, deepDurationText.length(), textBounds);
        textHeight = textBounds.height();
        deepTextWidth = textBounds.width();

        paint.getTextBounds(lightDurationText, 0, lightDurationText.length(), textBounds);
        textHeight = Math.max(textHeight, textBounds.height());

        lightTextWidth = textBounds.width();

        paint.getTextBounds(awakeDurationText, 0, awakeDurationText.length(), textBounds);
        textHeight = Math.max(textBounds.height(), textHeight);

        awakeTextWidth = textBounds.width();

        paint.setTextSize(dateTextOffset);
        // All ten digits are measured together so the height covers the tallest digit glyph.
        final String digitCandidates = "0123456789";
        paint.getTextBounds(digitCandidates, 0, digitCandidates.length(), textBounds);
        digitHeight = textBounds.height();

        // Three text widths, plus three icon diameters with their icon margins, plus two
        // legendMarginRight gaps between entries. Example: texts 60, 60 and 50, radius 4, icon
        // margin 6, right margin 20 give 170 + 42 + 40 = 252.
        legendWidth = deepTextWidth + lightTextWidth + awakeTextWidth +
                (int)(((legendIconRadius * 2) + legendIconMargin) * 3) + (legendMarginRight * 2);
    }

    /**
     * Maps each stage's time range linearly onto the span from barHorizontalMargin to viewWidth
     * minus barHorizontalMargin. Example: width 1000, margin 50 and an 8 h span (28800 s) give 900
     * / 28800 = 0.03125 px/s, so a stage starting 2 h in gets left = 50 + 225 = 275.
     */
    private void drawSleepBars(Canvas canvas) {
        // Scale: pixels per second of the sleep span
        pixelsPerMs =
                (viewWidth - (barHorizontalMargin * 2)) /
                ((sleepData.getEndTime() - sleepData.getStartTime()) / 1000.0f);

        final Rect barRect = new Rect();
        // Every bar shares the baseline as its bottom edge; only left, right and top change per
        // stage.
        barRect.bottom = baselineY;

        for (final SleepData.SleepStage sleepStage : sleepData.getDetail()) {
            barRect.left = barHorizontalMargin +
                    (int)((sleepStage.getStartTime() - sleepData.getStartTime()) / 1000.0f *
                    pixelsPerMs);
            barRect.right = barHorizontalMargin +
                    (int)((sleepStage.getEndTime() - sleepData.getStartTime()) / 1000.0f *
                    pixelsPerMs);

            final String stage = sleepStage.getStage();
            // Stage names are compared ignoring case. "awake" gives the tallest bar
            // (maxBarHeight), "light" gives lightBarHeight, and any other value, deep included,
            // gives deepBarHeight.
            barRect.top =
                    barRect.bottom -
                    (stage.equalsIgnoreCase("awake") ? maxBarHeight : stage.equalsIgnoreCase(
                            "light") ? lightBarHeight : deepBarHeight);

            // Color follows the same mapping as the height, with unrecognized stages drawn in
            // deepColor.
            paint.setColor(stage.equalsIgnoreCase("awake") ? awakeColor : stage.equalsIgnoreCase(
                    "light") ? lightColor : deepColor);
            paint.setStyle(Style.FILL);
            canvas.drawRect(barRect, paint);
        }
    }

    private void drawLegends(Canvas canvas) {
        // Integer division centers the row. Example: width 1000 and legendWidth 252 give 374.
        final float widthStart = (viewWidth - legendWidth) / 2;

        drawLegend(canvas, deepDurationText, deepColor, widthStart, textHeight + timeMarginBottom);
        // Each next entry starts after the previous icon diameter, icon margin, text width and
        // legendMarginRight, the same terms summed in legendWidth. All three share y = textHeight
        // + timeMarginBottom as their text baseline.
        drawLegend(canvas, lightDurationText, lightColor,
                widthStart + (legendIconRadius * 2) + legendIconMargin + deepTextWidth +
                        legendMarginRight, textHeight + timeMarginBottom);
        drawLegend(canvas, awakeDurationText, awakeColor,
                widthStart + (legendIconRadius * 2) + legendIconMargin + deepTextWidth +
                        legendMarginRight + (legendIconRadius * 2) + legendIconMargin +
                        lightTextWidth + legendMarginRight, textHeight + timeMarginBottom);
    }

    private void drawEmptyText(Canvas canvas) {
        paint.setTextSize(legendTextSize);
        paint.setColor(labelColor);
        paint.setTextAlign(Align.CENTER);
        // Centered on the view's midpoint. It relies on the shared paint for everything it does
        // not set here.
        canvas.drawText(emptyText, viewWidth / 2, viewHeight / 2, paint);
    }

    private void drawLegend(Canvas canvas, String label, int color, float x, float y) {
        // x arrives as the entry's left edge; shifting by the radius moves it to the dot's center.
        x += legendIconRadius;

        paint.setStrokeCap(Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(legendIconRadius * 2);
        // A point drawn with a round cap and a stroke width equal to the diameter renders a filled
        // dot. Raising its center by the radius puts the dot's bottom on the text baseline.
        canvas.drawPoint(x, y - legendIconRadius, paint);

        x += legendIconRadius;

        x += legendIconMargin;

        paint.setTextAlign(Align.LEFT);
        // Stroke width is reset so later line drawing is not left at the dot's diameter.
        paint.setStrokeWidth(1f);
        paint.setColor(primaryTextColor);
        paint.setTextSize(titleTextSize);
        canvas.drawText(label, x, y, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: legend first, then bars or the empty message, and axis labels last so the
        // baseline is drawn over the bars' bottom edges.
        drawLegends(canvas);

        // If there is data to work with
        if (hasData) {
            drawSleepBars(canvas);
        } else {
            drawEmptyText(canvas);
        }

        drawAxisLabels(canvas);
    }

    @Override
    protected void onMeasure(int width, int height) {
        // The incoming width spec is passed through unchanged. The height is resolved from the
        // legend row, its margins, the tallest bar and the time-label row.
        setMeasuredDimension(
                width,
                resolveSizeAndState(timeMarginBottom + textHeight + timeLabelMargin +
                        maxBarHeight + monthDayMarginTop + digitHeight, height, 0));
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        baselineY = viewHeight - digitHeight - monthDayMarginTop;
    }

    public void setData(SleepData data) {
        this.sleepData = data;
        // False for null data, a null detail list or an empty one.
        hasData =
                data != null && data.getDetail() != null &&
                        data.getDetail().size() > 0 ? true : false;

        // Calculate the start and end time strings
        startTimeText = hasData ? timeFormat.format(new Date(data.getStartTime())) : "21:00";
        endTimeText = hasData ? timeFormat.format(new Date(data.getEndTime())) : "09:00";

        this.invalidate();
    }
}
