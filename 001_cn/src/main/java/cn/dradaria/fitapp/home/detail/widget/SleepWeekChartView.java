/*
 * Draws a one-week sleep bar chart: a legend dot with the sleep-duration label at the top, dashed
 * horizontal grid lines with hour labels, one rounded bar per day, and Monday/Thursday/Sunday
 * labels under an x-axis line. The constructors run init, which reads colors, strings and pixel
 * sizes from resources. onMeasure then fixes the view size, the bar baseline baseY and the per-day
 * slot width. setData derives the y-axis top and grid values from the longest sleep, sets
 * pixelsPerMs and invalidates so that onDraw renders. All drawing shares one Paint, so each draw
 * step resets or overwrites the settings it needs.
 */
package cn.dradaria.fitapp.home.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.model.SleepDayDetail;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SleepWeekChartView extends View {
    private static final String TAG = "SleepWeekChartView";
    /**
     * Step of the y axis in milliseconds (3 h = 10,800,000 ms); setData always makes the axis top
     * a multiple of it.
     */
    private static final int SLEEP_TIME = 60 * 60 * 1000 * 3; // 3 hours
    /**
     * Number of day slots across the chart; onMeasure divides the free width by it.
     */
    private static final int SLEEP_WEEK_NUMBER = 7;
    private int viewHeight;
    private int viewWidth;
    private int maxBarHeight;
    private int titleTextSize;
    private int white30Color;
    private int titleHeight;
    private int titleWidth;
    private int monthDaySize;
    private float barWidth;
    private int barSpacing;
    private int axisMarginTop = 0;
    private int axisLabelMarginTop;
    private int dateLabelHeight;
    private int monthDayHeight;
    private int whiteColor;
    private int white50Color;
    private String placeholderText;
    private float baseY = 0;
    private String dateStr = "";
    private String sleepDurationLabel;
    private String mondayLabel;
    private String thursdayLabel;
    private String sundayLabel;
    private Paint paint;
    private int chartLeft;// vertical axis
    private int monthDayMarginBottom;
    private float legendIconRadius;
    private int timeMarginBottom;
    private float legendIconRadiusMargin;
    private int deepIconColor;
    private int textColorSecondary;
    private String emptyText;
    /**
     * Set only by setData, to true when the detail list is non-empty; onDraw uses it to choose
     * bars or the empty message, and drawYAxis uses it to decide whether hour labels appear.
     */
    private boolean hasData = false;
    private long sleepMaxTime;
    /**
     * Pixels per millisecond of sleep, equal to maxBarHeight divided by the axis top, so a value
     * equal to the axis top is exactly maxBarHeight tall; it stays 0 until setData finds data.
     */
    private float pixelsPerMs = 0;
    /**
     * Grid-line values in milliseconds, ascending and rebuilt by setData; drawGrid and drawYAxis
     * both map each one to a y position with baseY - value * pixelsPerMs.
     */
    private List<Long> yAxisValues = new ArrayList<>();
    private int labelMarginRight;
    private SleepWeekData sleepData;
    private List<SleepDayDetail> sleepDays;
    private Path path = new Path();
    private PathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);


    public SleepWeekChartView(Context context) {
        super(context);
        init();
    }

    public SleepWeekChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LogUtils.debug(TAG, "enter init");
        Resources res = getResources();
        loadColors(res);
        // loadStrings must run before loadDimensions, because loadDimensions measures
        // sleepDurationLabel for titleHeight and titleWidth; in the reverse order that label would
        // still be null.
        loadStrings(res);
        loadDimensions(res);
    }

    private void loadColors(Resources res) {
        whiteColor = res.getColor(R.color.color_white);
        white50Color = res.getColor(R.color.color_white_50);
        deepIconColor = res.getColor(R.color.sleep_deep_icon_color);
        textColorSecondary = res.getColor(R.color.text_color_secondary);
        white30Color = res.getColor(R.color.color_white_30);
    }

    private void drawTitle(Canvas canvas) {
        // Reset clears the dash effect and stroke style left by drawGrid; the message is centered
        // horizontally, with its baseline about halfway down the area above the date labels and
        // lifted by twice axisMarginTop.
        paint.reset();
        paint.setTextSize(titleTextSize);
        paint.setColor(textColorSecondary);
        paint.setTextAlign(Align.CENTER);
        canvas.drawText(emptyText, viewWidth / 2,
                (viewHeight - axisLabelMarginTop - dateLabelHeight) / 2 - axisMarginTop * 2, paint);
    }

    private void loadDimensions(Resources res) {
        maxBarHeight = res.getDimensionPixelOffset(R.dimen.step_bar_max_height);
        titleTextSize = res.getDimensionPixelOffset(R.dimen.step_title_text_size);
        timeMarginBottom = res.getDimensionPixelOffset(R.dimen.nubia_sleep_time_margin_bottom);
        legendIconRadius = res.getDimension(R.dimen.nubia_sleep_legend_icon_radius);
        monthDayMarginBottom =
                res.getDimensionPixelSize(R.dimen.nubia_sleep_monthday_margin_bottom);
        legendIconRadiusMargin = res.getDimension(R.dimen.nubia_sleep_legend_icon_radius_margin);
        axisMarginTop = res.getDimensionPixelOffset(R.dimen.step_axis_margin_top);
        monthDaySize = res.getDimensionPixelOffset(R.dimen.nubia_sleep_monthday_size);
        axisLabelMarginTop =
                res.getDimensionPixelOffset(R.dimen.step_axis_label_margin_top);
        // y axis
        labelMarginRight =
                res.getDimensionPixelSize(R.dimen.heart_rate_guideline_label_margin_right);
        barSpacing =
                res.getDimensionPixelOffset(R.dimen.step_bar_inner_space_health_week);
        // A fresh Paint is created here, so each init call, including the one from setDataId,
        // starts from default paint state; the text bounds measured with it feed the header and
        // label heights used by onMeasure.
        paint = new Paint();
        paint.setTextSize(titleTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(sleepDurationLabel, 0, sleepDurationLabel.length(), bounds);
        titleHeight = bounds.height();
        titleWidth = bounds.width();
        paint.setTextSize(monthDaySize);
        paint.getTextBounds("00", 0, "00".length(), bounds);
        dateLabelHeight = bounds.height();
        monthDayHeight = bounds.height();
        // Left edge of the grid and of the first bar slot, leaving room for the y labels plus a
        // gap.
        chartLeft = dateLabelHeight + labelMarginRight;
    }

    private void drawLegend(Canvas canvas) {
        // Centers the dot-plus-label group horizontally, using titleWidth measured at
        // titleTextSize in loadDimensions.
        float startX = (viewWidth - (legendIconRadius + legendIconRadiusMargin + titleWidth)) / 2;
        float startY = titleHeight;

        float centerX = startX + legendIconRadius;
        // Raising the center by one radius makes the bottom of the dot rest on the label's text
        // baseline at startY.
        float centerY = startY - legendIconRadius;

        paint.setStrokeCap(Cap.ROUND);
        paint.setColor(deepIconColor);
        // A round-capped point with a stroke width of twice the radius draws a filled circle of
        // radius legendIconRadius.
        paint.setStrokeWidth(legendIconRadius * 2);
        canvas.drawPoint(centerX, centerY, paint);

        paint.setTextAlign(Align.LEFT);
        paint.setStrokeWidth(1);
        paint.setColor(whiteColor);
        paint.setTextSize(titleTextSize);
        float textX =
                startX + legendIconRadius * 2 + legendIconRadiusMargin;
        canvas.drawText(sleepDurationLabel, textX, startY, paint);
    }

    private void loadStrings(Resources res) {
        placeholderText = res.getString(R.string.invalid_data_place_holder_long);
        sleepDurationLabel = res.getString(R.string.sleep_duration);
        emptyText = res.getString(R.string.nubia_detail_not_have_sleep_data);
        mondayLabel = getResources().getString(R.string.nubia_wear_week_time_monday);
        Rect bounds = new Rect();
        Paint p = new Paint();
        p.setTextSize(monthDaySize);
        p.getTextBounds(mondayLabel, 0, mondayLabel.length(), bounds);
        monthDayHeight = bounds.height();

        thursdayLabel = getResources().getString(R.string.nubia_wear_week_time_Thursay);
        sundayLabel = getResources().getString(R.string.nubia_wear_week_time_Sunday);
    }

    private void drawYAxis(Canvas canvas) {
        paint.reset();
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(monthDaySize);
        paint.setColor(white50Color);
        if (hasData) {
            // Each label shows the grid value in whole hours, using integer division by 3,600,000
            // ms; for example, 11,250,000 ms (3.75 h) prints 3. Adding half the label height moves
            // the baseline so the text sits centered on its grid line.
            for (Long yPosition : yAxisValues) {
                LogUtils.debug(TAG, "drawYAxis yPos : " + yPosition);
                float offsetY = yPosition * pixelsPerMs;
                float yPos = baseY - offsetY;
                canvas.drawText(String.valueOf(yPosition / 3600000), monthDayHeight,
                        yPos + dateLabelHeight / 2, paint);
            }
        }
    }

    private void drawGrid(Canvas canvas) {

        // This method does not reset the paint, so it sets every property the dashed lines need;
        // the draw steps after it call reset so the dash effect does not carry into the bars or
        // text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(dashEffect);
        path.reset();
        // All grid lines go into one Path, each running from chartLeft to the right edge, and are
        // drawn in a single call.
        for (Long yPosition : yAxisValues) {
            float offsetY = yPosition * pixelsPerMs;
            float yPos = baseY - offsetY;
            path.moveTo(chartLeft, yPos);
            path.lineTo(viewWidth, yPos);
        }

        paint.setColor(white30Color);
        canvas.drawPath(path, paint);
    }

    private void drawDayLabels(Canvas canvas) { // monday thursday sunday
        paint.reset();
        paint.setColor(white50Color);
        paint.setTextSize(monthDaySize);
        // monday
        paint.setTextAlign(Align.LEFT);
        // All three day labels share the baseline viewHeight - monthDayMarginBottom; Monday starts
        // at the first slot's left edge.
        canvas.drawText(mondayLabel, chartLeft,
                viewHeight - monthDayMarginBottom, paint);
        // thursday
        paint.setTextAlign(Align.CENTER);
        // Center of the fourth slot (index 3), matching the bar centerX formula for a day value of
        // 4; for example, barWidth 117, barSpacing 20 and chartLeft 60 give 58.5 + 351 + 60 + 60 =
        // 529.5.
        float thursdayDrawX = barWidth / 2 + barWidth * 3
                + barSpacing * 3 + chartLeft;
        canvas.drawText(thursdayLabel,
                thursdayDrawX, viewHeight - monthDayMarginBottom, paint);
        // right
        paint.setTextAlign(Align.RIGHT);
        // Right-aligned to the view's right edge, so the label ends under the last slot.
        canvas.drawText(sundayLabel, viewWidth, viewHeight - monthDayMarginBottom, paint);

        // x-axis
        paint.setStrokeWidth(1);
        paint.setColor(white50Color);
        paint.setXfermode(null);
        // The x-axis line sits axisMarginTop below the bar bottoms at baseY.
        canvas.drawLine(monthDayHeight, baseY + axisMarginTop, viewWidth, baseY + axisMarginTop,
                paint);
    }

    private void drawBars(Canvas canvas) {
        LogUtils.debug(TAG, "enter drawBar");
        paint.reset();
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(deepIconColor);
        // sleepDays must be non-null and non-empty here; onDraw only calls this method when
        // setData has set hasData.
        for (int i = 0; i < sleepDays.size(); i++) {
            SleepDayDetail sleepDayDetail = sleepDays.get(i);
            LogUtils.debug(TAG, "sleepDayDetail : " + sleepDayDetail.toString());
            String yearMonthDay = sleepDayDetail.getDate();
            // The slot index is day - 1, so a day value of 1 falls in the leftmost slot under the
            // Monday label; entries with the same day are drawn over each other.
            int day = TimeUtils.getDayOfWeek(TimeUtils.parseDate(yearMonthDay));
            LogUtils.debug(TAG, "drawBar day : " + day);
            float centerX =
                    barWidth / 2 + (barWidth + barSpacing) * (day - 1) + chartLeft;
            // Bar height is the sleep in milliseconds times pixelsPerMs, so sleep equal to the
            // axis top reaches maxBarHeight above baseY.
            float top = baseY - sleepDayDetail.getSleep() * pixelsPerMs;
            // Bars are a fixed 60 px wide around the slot center, with corner radius 6,
            // independent of barWidth.
            float left = centerX - 30;
            float  right = centerX + 30;
            canvas.drawRoundRect(new RectF(left, top, right, baseY), 6, 6, paint);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid is drawn before the bars so the bars cover the dashed lines; the labels and
        // axis line come last.
        drawLegend(canvas);
        drawGrid(canvas);
        if (hasData) {
            drawBars(canvas);
        } else {
            drawTitle(canvas);
        }
        drawDayLabels(canvas);
        drawYAxis(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.debug(TAG, "enter onMeasure");
        // The preferred height stacks the legend, its gap, the bar area, the axis gap and the date
        // label row; resolveSizeAndState then fits it to the parent's height constraint.
        int measuredHeight = titleHeight + timeMarginBottom + maxBarHeight + axisLabelMarginTop
                + dateLabelHeight + monthDayMarginBottom + axisMarginTop;
        int width = widthMeasureSpec;
        int height = resolveSizeAndState(measuredHeight, heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // baseY is the y of the bar bottoms: the measured height minus the space taken by the date
        // label row and its margins.
        baseY = viewHeight - (axisLabelMarginTop + dateLabelHeight + monthDayMarginBottom);
        try {
            int validWidth = viewWidth - chartLeft - barSpacing * 6;
            // validWidth / SLEEP_WEEK_NUMBER is integer division and truncates before being stored
            // as a float; for example, width 1000, chartLeft 60 and barSpacing 20 give 1000 - 60 -
            // 120 = 820, so barWidth is 117 and 1 px is left unused.
            barWidth = validWidth / SLEEP_WEEK_NUMBER;
        } catch (Exception e) {
            LogUtils.debug(TAG, " onMeasure e : " + e.getMessage());
        }
        LogUtils.debug(TAG, " onMeasure barWidth : " + barWidth);
    }

    public void setData(SleepWeekData sleepData) {
        LogUtils.debug(TAG, "enter setData");
        // A null argument, or a null or empty detail list, clears hasData; yAxisValues and
        // pixelsPerMs then keep whatever the last successful call left.
        if (sleepData != null) {
            this.sleepData = sleepData;
            sleepDays = this.sleepData.getDetail();
            if (sleepDays != null && sleepDays.size() != 0) {
                int multiple = 1;
                hasData = true;
                LogUtils.debug(TAG, "setData mDatas size : " + sleepDays.size());

                long axisTimeDuration = SLEEP_TIME;
                if (hasData) {
                    // get max sleep
                    sleepMaxTime = 0;
                    // Finds the longest single-day sleep in milliseconds across all entries.
                    for (int i = 0; i < sleepDays.size(); i++) {
                        sleepMaxTime = Math.max(sleepDays.get(i).getSleep(), sleepMaxTime);
                    }
                    // more than 3 hours
                    LogUtils.debug(TAG, "drawYAxis sleepMaxTime : " + sleepMaxTime);
                    // Up to 3 h, the axis stays at 3 h with multiple 1, giving one grid line.
                    if (sleepMaxTime > SLEEP_TIME) {
                        // less than 12 hours
                        if (sleepMaxTime < 12 * 60 * 60 * 1000) {
                            // Between 3 h and 12 h, the axis rounds up to the next 3 h multiple,
                            // with one grid line per 3 h; for example, 7 h gives multiple 3, an
                            // axis of 9 h and lines at 3, 6 and 9 h.
                            if (sleepMaxTime % SLEEP_TIME <= 0) {
                                multiple = (int) (sleepMaxTime / SLEEP_TIME);
                                axisTimeDuration = multiple * SLEEP_TIME;
                            } else {
                                multiple = (int) (sleepMaxTime / SLEEP_TIME) + 1;
                                axisTimeDuration = multiple * SLEEP_TIME;
                            }
                        } else {
                            // 12 and more than it
                            multiple = 4;
                            // From 12 h on there are four lines and the axis is still rounded up
                            // to 3 h; for example, 13 h gives an axis of 15 h and lines at 3.75,
                            // 7.5, 11.25 and 15 h.
                            if (sleepMaxTime % SLEEP_TIME <= 0) {
                                axisTimeDuration = (int) (sleepMaxTime / SLEEP_TIME) * SLEEP_TIME;
                            } else {
                                axisTimeDuration = (int) (sleepMaxTime / SLEEP_TIME + 1) * SLEEP_TIME;
                            }

                        }
                    }
                }
                LogUtils.debug(TAG, "drawYAxis sleepMaxTime : " + sleepMaxTime);
                LogUtils.debug(TAG, "drawYAxis multiple : " + multiple);
                LogUtils.debug(TAG, "drawYAxis yAxisMax : " + axisTimeDuration);
                yAxisValues.clear();
                for (int i = 0; i < multiple; i++) {
                    // Values are evenly spaced from axis/multiple up to the axis top itself, which
                    // is always the highest grid line.
                    yAxisValues.add(axisTimeDuration / multiple * (i + 1));
                }
                pixelsPerMs = maxBarHeight / (float) axisTimeDuration;
            } else {
                hasData = false;
            }
        } else {
            hasData = false;
        }
        invalidate();
    }

    public void setDataId(String dateStr) {
        LogUtils.debug(TAG, " setDataId mDateStr : " + dateStr);
        // Stores dateStr, reruns init to reload colors, strings and sizes with a fresh Paint, and
        // then requests a redraw.
        this.dateStr = dateStr;
        init();
        invalidate();
    }

}
