/*
 * Draws one month of nightly sleep durations as vertical bars with round caps, one per day, over
 * dashed grid lines. Hour labels run down the left side and day-of-month labels sit under an axis
 * line. setDataId stores the month string, reruns init and requests layout so onMeasure recomputes
 * barWidth from that month's day count. setData picks a y-axis top in whole 3-hour steps and
 * builds the grid values and the vertical scale. onDraw paints the legend, grid, bars or empty
 * text, then the x and y labels, with one shared Paint.
 */
package cn.dradaria.fitapp.home.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.model.SleepDayDetail;
import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 睡眠月图表展示View
 *
 */
public class SleepMonthChartView extends View {
    private static final String TAG = "SleepMonthhChartView";
    private Paint paint;
    private int deepIconColor;


    /**
     * Bounds of sleepDurationText at titleTextSize; they are used to center the legend and to size
     * the view.
     */
    private int textWidth;
    private int textHeight;
    private int timeMarginBottom;
    private int labelMarginRight;

    private int whiteColor;

    // 柱状图宽度
    private float barWidth;

    // 所占区域的底部的Y坐标
    private float baselineY;
    private Path path = new Path();
    /**
     * Dashes of 10 px with 10 px gaps, starting at phase 0.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{10.0F, 10.0F}, 0.0F);// 虚线

    private String sleepDurationText;
    private String emptyText;
    private String placeholderText;
    private SleepMonthData monthData;

    private boolean hasData = false;
    private int viewWidth;
    private int viewHeight;
    private int axisLabelColor;
    // 当前的日期
    private String dateStr = "";

    // 最长睡眠时间
    private long maxSleepTime;
    // 每毫秒睡眠对应的像素高度
    private float pixelsPerMs = 0;

    private List<SleepDayDetail> dayDetails;
    private String firstDayLabel;// 一号
    private String midDayLabel;// 十五号
    private String lastDayLabel;
    /**
     * Grid values in milliseconds, ascending and evenly spaced, ending at the axis top. They are
     * cleared and rebuilt only when setData receives non-empty data.
     */
    private List<Long> yAxisValues = new ArrayList<Long>();
    private int axisOffset;
    private int barSpacing;// 图上柱状图间距
    private int dateTextSize;
    private int titleTextSize;
    /**
     * Set in loadStrings, then overwritten in loadDimensions with the "00" height. It also serves
     * as the x position of the y labels and of the axis line start.
     */
    private int dateLabelHeight;

    private int digitHeight;
    // 区域的左侧
    private int plotLeft;
    private int dateMarginBottom;

    private int dateMarginTop;

    private float legendIconRadius;// 图例中圆点的半径

    private float legendIconMargin;

    private int maxBarHeight;

    private int gridColor;

    private int secondaryTextColor;

    /**
     * 构造函数
     *
     * @param context
     */
    public SleepMonthChartView(Context context) {
        super(context);
        init();
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public SleepMonthChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * init
     */
    private void init() {
        LogUtils.debug(TAG, "enter init");
        Resources res = getResources();
        // Strings load before dimensions because loadDimensions measures sleepDurationText.
        loadColors(res);
        loadStrings(res);
        loadDimensions(res);
    }

    private void loadColors(Resources res) {
        whiteColor = res.getColor(R.color.color_white);
        axisLabelColor = res.getColor(R.color.color_white_50);
        deepIconColor = res.getColor(R.color.sleep_deep_icon_color);
        secondaryTextColor = res.getColor(R.color.text_color_secondary);
        gridColor = res.getColor(R.color.color_white_30);
    }

    /**
     * loadDimensions
     *
     * @param res
     */
    private void loadDimensions(Resources res) {
        maxBarHeight = res.getDimensionPixelOffset(R.dimen.step_bar_max_height);
        titleTextSize = res.getDimensionPixelOffset(R.dimen.step_title_text_size);
        timeMarginBottom = res.getDimensionPixelOffset(R.dimen.nubia_sleep_time_margin_bottom);
        legendIconRadius = res.getDimension(R.dimen.nubia_sleep_legend_icon_radius);
        dateMarginBottom = res.getDimensionPixelSize(R.dimen.nubia_sleep_monthday_margin_bottom);
        legendIconMargin = res.getDimension(R.dimen.nubia_sleep_legend_icon_radius_margin);
        axisOffset = res.getDimensionPixelOffset(R.dimen.step_axis_margin_top);
        dateTextSize = res.getDimensionPixelOffset(R.dimen.nubia_sleep_monthday_size);
        dateMarginTop = res.getDimensionPixelOffset(R.dimen.nubia_sleep_monthday_margin_top);
        labelMarginRight = res.getDimensionPixelSize(R.dimen.heart_rate_guideline_label_margin_right);
        barSpacing = res.getDimensionPixelOffset(R.dimen.step_bar_inner_space_health_day);

        // shared paint, first used to measure the label texts
        paint = new Paint();
        paint.setTextSize(titleTextSize);

        final Rect textBounds = new Rect();
        paint.getTextBounds(sleepDurationText, 0, sleepDurationText.length(), textBounds);
        textHeight = textBounds.height();
        textWidth = textBounds.width();

        paint.setTextSize(dateTextSize);
        // Two digits are measured as the height of the date row; the same value also forms part of
        // plotLeft's horizontal inset.
        final String digitCandidates = "00";
        paint.getTextBounds(digitCandidates, 0, digitCandidates.length(), textBounds);
        digitHeight = textBounds.height();
        // 获取日期显示的高度
        dateLabelHeight = textBounds.height();
        // 左侧空白计算
        plotLeft = digitHeight + labelMarginRight;

    }

    private void drawLegend(Canvas canvas) {
        // Centers a single entry whose width is the radius, the icon margin and the text width. A
        // text baseline at textHeight puts the text's top near the view's top.
        final float legendLeft = (viewWidth - (legendIconRadius + legendIconMargin + textWidth)) / 2;
        final float cy = textHeight;
        float cx = legendLeft + legendIconRadius;

        paint.setStrokeCap(Cap.ROUND);
        paint.setColor(deepIconColor);
        paint.setStrokeWidth(legendIconRadius * 2);
        // A round-capped point with a stroke width of the diameter draws a filled dot, raised so
        // its bottom meets the text baseline.
        canvas.drawPoint(cx, cy - legendIconRadius, paint);

        cx += legendIconRadius;

        cx += legendIconMargin;

        paint.setTextAlign(Align.LEFT);
        paint.setStrokeWidth(1f);
        paint.setColor(whiteColor);
        paint.setTextSize(titleTextSize);
        canvas.drawText(sleepDurationText, cx, cy, paint);
    }

    /**
     * populate first set of string properties from resources
     *
     * @param res
     */
    private void loadStrings(Resources res) {
        placeholderText = res.getString(R.string.invalid_data_place_holder_long);
        sleepDurationText = res.getString(R.string.sleep_duration);
        emptyText = res.getString(R.string.nubia_detail_not_have_sleep_data);
        // Day labels come from one format template; the first and middle days are fixed at "1" and
        // "15".
        firstDayLabel =
                String.format(getResources().getString(R.string.nubia_health_date_day), "1");

        final Rect textBounds = new Rect();
        // A separate Paint is used because the shared paint is only created later, in
        // loadDimensions.
        final Paint paiit1 = new Paint();
        paiit1.setTextSize(dateTextSize);
        final String digitCandidates = firstDayLabel;
        paiit1.getTextBounds(digitCandidates, 0, digitCandidates.length(), textBounds);
        dateLabelHeight = textBounds.height();

        midDayLabel = String.format(getResources().getString(R.string.nubia_health_date_day), "15");

        // With no dateStr the last label uses 30; otherwise it uses the month length that
        // TimeUtils.getDaysInMonth gives for dateStr.
        lastDayLabel =
                TextUtils.isEmpty(dateStr) ? String.format(
                        getResources().getString(R.string.nubia_health_date_day), "30") : String
                        .format(getResources().getString(R.string.nubia_health_date_day), ""
                                + TimeUtils.getDaysInMonth(dateStr));
    }

    /**
     * drawYAxis : 绘制Y轴
     *
     * @param canvas
     */
    private void drawYAxisLabels(Canvas canvas) {
        paint.reset();
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(dateTextSize);
        paint.setColor(axisLabelColor);

        if (hasData) {
            for (final Long sleepTime : yAxisValues) {
                LogUtils.debug(TAG, "drawYAxis yPos : " + sleepTime);
                // Milliseconds become whole hours by integer division; for example 21,600,000 ms
                // shows "6". Adding half the digit height to the baseline roughly centers the
                // digits on their grid line.
                final float yPos = baselineY - sleepTime * pixelsPerMs;
                canvas.drawText(String.valueOf(sleepTime / (1000 * 60 * 60)), dateLabelHeight, yPos
                        + (digitHeight / 2), paint);
            }
        }
    }

    /**
     * drawGridLines : 绘制虚线区域（所占区域）
     *
     * @param canvas
     */
    private void drawGridLines(Canvas canvas) {
        // No reset here, so the paint carries drawLegend's state; style, width and dash effect are
        // set explicitly.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setPathEffect(dashEffect);

        // The path is rebuilt on every draw, and this runs even when hasData is false, using
        // whatever yAxisValues holds.
        path.reset();
        for (final Long sleepTime : yAxisValues) {
            final float yPos = baselineY - sleepTime * pixelsPerMs;
            // Grid lines start at plotLeft so they do not cross the y labels.
            path.moveTo(plotLeft, yPos);
            path.lineTo(viewWidth, yPos);
        }

        paint.setColor(gridColor);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制X轴日期及坐标轴
     *
     * @param canvas
     */
    private void drawXAxisLabels(Canvas canvas) {
        paint.reset();
        paint.setColor(axisLabelColor);
        paint.setTextSize(dateTextSize);
        paint.setTextAlign(Align.LEFT);
        canvas.drawText(firstDayLabel, plotLeft, viewHeight - dateMarginBottom, paint);

        paint.setTextAlign(Align.CENTER);
        // Centers the middle label under the 15th bar (index 14). Example: plotLeft 40, barWidth
        // 20, spacing 10 give 10 + 280 + 140 + 40 = 470.
        final float xPos1 = barWidth / 2 + 14 * barWidth + 14 * barSpacing + plotLeft;
        canvas.drawText(midDayLabel, xPos1, viewHeight - dateMarginBottom, paint);

        paint.setTextAlign(Align.RIGHT);
        // The last label is right-aligned to the view edge.
        canvas.drawText(lastDayLabel, viewWidth, viewHeight - dateMarginBottom, paint);

        paint.setStrokeWidth(1f);
        paint.setColor(axisLabelColor);
        paint.setXfermode(null);

        // A round cap extends a bar half its width below baselineY, so the axis is drawn barWidth
        // / 2 + axisOffset lower to stay clear of the caps.
        canvas.drawLine(dateLabelHeight, baselineY + barWidth / 2 + axisOffset, viewWidth,
                baselineY + barWidth / 2 + axisOffset, paint);
    }

    /**
     * drawBar : 绘制柱状图
     *
     * @param canvas
     */
    private void drawBars(Canvas canvas) {
        LogUtils.debug(TAG, "enter drawBar");
        paint.reset();
        // Each bar is one thick line, barWidth wide, whose round caps add half a barWidth at each
        // end.
        paint.setStrokeWidth(barWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Cap.ROUND);

        for (int i = 0; i < dayDetails.size(); i++) {
            final SleepDayDetail sleepDayDetail = dayDetails.get(i);
            LogUtils.debug(TAG, "sleepDayDetail : " + sleepDayDetail.toString());
            // The day of month is read from the two characters at indexes 6 and 7 of getDate(). A
            // shorter string or non-digits there throws.
            final int day = Integer.valueOf(sleepDayDetail.getDate().substring(6, 8));

            LogUtils.debug(TAG, "drawBar day : " + day);

            // Bars sit at barWidth + barSpacing per day from plotLeft, each centered in its slot;
            // day 1 is at plotLeft + barWidth / 2.
            final float xPos = plotLeft + (barWidth / 2 + barWidth * (day - 1) + barSpacing * (day - 1));
            final float yPos = baselineY - sleepDayDetail.getSleep() * pixelsPerMs;

            // A gradient with the same start and end color paints each bar in solid deepIconColor.
            paint.setShader(new LinearGradient(xPos, baselineY, xPos, yPos, deepIconColor, deepIconColor,
                    Shader.TileMode.CLAMP));
            canvas.drawLine(xPos, baselineY, xPos, yPos, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLegend(canvas);
        // The grid is drawn before the bars so the bars cover the dashed lines.
        drawGridLines(canvas);
        // If there is data to work with
        if (hasData) {
            drawBars(canvas);
        } else {
            drawEmptyText(canvas);
        }

        // Both label methods reset the paint, clearing the dash effect and shader left by earlier
        // steps.
        drawXAxisLabels(canvas);
        drawYAxisLabels(canvas);
    }

    @Override
    protected void onMeasure(int width, int height) {
        LogUtils.debug(TAG, "enter onMeasure");
        // The height adds the legend row, its margin, the tallest bar, the date row with its
        // margins, half a barWidth for the lower round cap, and axisOffset.
        setMeasuredDimension(
                width,
                resolveSizeAndState(textHeight + timeMarginBottom + maxBarHeight +
                        dateMarginTop + digitHeight + dateMarginBottom + (int)(barWidth / 2) +
                        axisOffset, height, 0));
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        firstDayLabel =
                String.format(getResources().getString(R.string.nubia_health_date_day), "1");

        midDayLabel = String.format(getResources().getString(R.string.nubia_health_date_day), "15");

        lastDayLabel =
                TextUtils.isEmpty(dateStr) ? String.format(
                        getResources().getString(R.string.nubia_health_date_day), "30") : String
                        .format(getResources().getString(R.string.nubia_health_date_day), ""
                                + TimeUtils.getDaysInMonth(dateStr));
        // The baseline sits above the date row, its margins, half a bar cap and axisOffset.
        baselineY = viewHeight - (dateMarginTop + digitHeight + dateMarginBottom + (int)(barWidth / 2) + axisOffset);
        try {
            LogUtils.debug(TAG,
                    " TimeUtils.getDaysByYearAndMonth(mDateStr) : " + TimeUtils.getDaysInMonth(dateStr));
            // The width after plotLeft, minus one spacing between each pair of days, is shared
            // equally among the days. Example: width 960, plotLeft 40, spacing 10 and 31 days give
            // (960 − 40 − 300) / 31 = 20.
            barWidth =
                    (viewWidth - plotLeft - barSpacing *
                            (TimeUtils.getDaysInMonth(dateStr) - 1)) /
                            TimeUtils.getDaysInMonth(dateStr);
        } catch (Exception e) {
            // Any exception from the month-length lookup is only logged, so barWidth keeps its
            // previous value.
            LogUtils.debug(TAG, " onMeasure e : " + e.getMessage());
        }

        LogUtils.debug(TAG, " onMeasure barWidth : " + barWidth);
    }

    public void setData(SleepMonthData monthData) {
        LogUtils.debug(TAG, "enter setData");
        // A null argument only clears hasData; the earlier monthData and dayDetails stay in their
        // fields.
        if (monthData != null) {
            this.monthData = monthData;
            dayDetails = this.monthData.getDetail();

            if (dayDetails == null || dayDetails.size() == 0) {
                hasData = false;
            } else {
                hasData = true;
                LogUtils.debug(TAG, "setData mDatas size : " + dayDetails.size());
                // 获取睡眠时长的最大值
                int multiple = 1;
                // Default top of 3 h with one grid line, used when the longest night is 3 h or
                // less.
                long yAxisMax = 1000 * 60 * 60 * 3;
                if (hasData) {
                    maxSleepTime = 0;
                    for (int i = 0; i < dayDetails.size(); i++) {
                        final SleepDayDetail sleepDayDetail = dayDetails.get(i);
                        maxSleepTime = Math.max(sleepDayDetail.getSleep(), maxSleepTime);
                    }
                    LogUtils.debug(TAG, "drawYAxis sleepMaxTime : " + maxSleepTime);

                    // Between 3 h and 12 h the top rounds up to a multiple of 3 h with one grid
                    // line per 3 h step. At 12 h and above there are always 4 lines. Example: 7.5
                    // h gives lines at 3, 6 and 9 h; 13 h gives a 15 h top with lines at 3.75,
                    // 7.5, 11.25 and 15 h, labelled 3, 7, 11 and 15.
                    if (maxSleepTime > 1000 * 60 * 60 * 3) {
                        if (maxSleepTime >= 1000 * 60 * 60 * 12) {
                            multiple = 4;
                            if (maxSleepTime % (1000 * 60 * 60 * 3) <= 0) {
                                yAxisMax = (int)(maxSleepTime / (1000 * 60 * 60 * 3)) * 1000 * 60 * 60 * 3;
                            } else {
                                yAxisMax =
                                        ((int)(maxSleepTime / (1000 * 60 * 60 * 3)) + 1) * 1000 * 60 * 60 * 3;
                            }
                        } else {
                            if (maxSleepTime % (1000 * 60 * 60 * 3) <= 0) {
                                multiple = (int)(maxSleepTime / (1000 * 60 * 60 * 3));
                                yAxisMax = (int)(maxSleepTime / (1000 * 60 * 60 * 3)) * 1000 * 60 * 60 * 3;
                            } else {
                                multiple = (int)(maxSleepTime / (1000 * 60 * 60 * 3)) + 1;
                                yAxisMax =
                                        ((int)(maxSleepTime / (1000 * 60 * 60 * 3)) + 1) * 1000 * 60 * 60 * 3;
                            }
                        }
                    }
                }
                LogUtils.debug(TAG, "drawYAxis sleepMaxTime : " + maxSleepTime);
                LogUtils.debug(TAG, "drawYAxis multiple : " + multiple);
                LogUtils.debug(TAG, "drawYAxis yAxisMax : " + yAxisMax);
                yAxisValues.clear();
                for (int i = 0; i < multiple; i++) {
                    // Values run from one step up to yAxisMax, each being yAxisMax / multiple
                    // times (i + 1).
                    yAxisValues.add(yAxisMax / multiple * (i + 1));
                }
                pixelsPerMs = (float)maxBarHeight / yAxisMax;
            }
        } else {
            hasData = false;
        }

        invalidate();
    }

    public void setDataId(String dateStr) {
        LogUtils.debug(TAG, " setDataId mDateStr : " + dateStr);
        // init() runs again so that lastDayLabel picks up the month length from the new dateStr,
        // and a new layout is requested so that onMeasure recomputes barWidth for it.
        this.dateStr = dateStr;
        init();
        requestLayout();
        invalidate();
    }

    /**
     * drawEmptyText : 绘制无数据时的提示文字
     *
     * @param canvas
     */
    private void drawEmptyText(Canvas canvas) {
        paint.reset();
        paint.setTextSize(titleTextSize);
        paint.setColor(secondaryTextColor);
        paint.setTextAlign(Align.CENTER);
        // Centered horizontally. Vertically it sits halfway down the area above the date row, then
        // raised by twice axisOffset.
        canvas.drawText(emptyText, viewWidth / 2,
                (viewHeight - dateMarginTop - digitHeight) / 2 - (axisOffset * 2), paint);
    }
}
