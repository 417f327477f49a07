/*
 * Draws a one-day step histogram: a header line with a title, the total step count and a unit
 * label; dashed grid lines with step values on the left; one rounded bar per hour that has steps;
 * and 00:00/12:00/23:59 labels under an x-axis line. init reads strings, sizes and colors, and
 * onMeasure fixes the size, the bar baseline baseY and the width of 24 hour slots. setData sums
 * and scales the hourly counts into grid values, pixelsPerStep and the header text, then
 * invalidates; setDataId can swap the title text when the id falls on today. A single Paint is
 * shared by all draw steps, some of which reset it first while others build on its current state.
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
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class StepHistogramView extends View {
    private Paint paint;
    private int viewHeight;
    private int viewWidth;
    private int maxBarHeight;
    private int titleTextSize;
    private int primaryTextColor;
    private int valueTextSize;
    private String valueText;
    /**
     * Width of each of the 24 hour slots, also used as the bar stroke width; it is 0 until
     * onMeasure runs.
     */
    private float barWidth = 0;
    private int barHorizontalMargin;
    private int barInnerSpace;
    private int axisLabelHeight;
    private int axisLabelMarginTop;
    private int axisLabelSize;
    /**
     * Steps-to-pixels scale, equal to maxBarHeight over the top grid value and set in setData; it
     * is 0 before that.
     */
    private float pixelsPerStep = 0;
    private String stepsUnitText;
    private int valueTextHeight;
    private int valueTextWidth;
    private int titleWidth;
    private HealthData data;
    private int marginTop;
    private float baseY = 0;
    private int axisMarginTop = 0;
    private int white50Color;
    private boolean hasData = false;
    private String stepsLabel;
    private int unitWidth;
    private int unitMarginLeft;
    private int unitTextSize;
    private String emptyText;
    private int guidelineLabelWidth;
    private int labelMarginRight;
    private int gridLeft;
    private int guideline;
    private String guidelineText;
    private int guidelineLabelHeight;
    private int activeStartColor;
    private int activeEndColor;
    private int white30Color;
    private Path gridPath = new Path();
    private PathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);
    /**
     * Grid values in steps, ascending and never empty after setData; the last value is the y-axis
     * top.
     */
    private List<Integer> gridValues = new ArrayList<>();

    public StepHistogramView(Context context) {
        super(context);
        init();
    }

    public StepHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Resources res = getResources();
        loadStrings(res);
        // loadStrings runs first because loadDimensions measures stepsLabel and stepsUnitText.
        loadDimensions(res);
        loadColors(res);
    }

    private void loadStrings(Resources res) {
        stepsLabel = res.getString(R.string.sport_steps);
        stepsUnitText = res.getString(R.string.state_step_steps);
        valueText = getResources().getString(R.string.invalid_data_place_holder_long);
        emptyText = res.getString(R.string.nubia_detail_not_have_sport_data);
    }

    private void drawStepsUnit(Canvas canvas) {
        paint.setTextSize(titleTextSize);
        paint.setColor(primaryTextColor);
        paint.setTextAlign(Align.LEFT);
        // Left edge of the whole centered header group (title, gap, value, gap, unit label);
        // valueTextWidth comes from setData, so before that call the group is laid out as if the
        // value had zero width.
        float textX = (viewWidth - titleWidth - valueTextWidth - unitWidth - unitMarginLeft
                - unitMarginLeft) / 2;
        canvas.drawText(stepsUnitText, 0, stepsUnitText.length(), textX, valueTextHeight, paint);
    }

    private void loadDimensions(Resources res) {
        valueTextSize = res.getDimensionPixelSize(R.dimen.card_value_text_size);
        unitMarginLeft = res.getDimensionPixelOffset(R.dimen.card_unit_margin_left);
        barHorizontalMargin = res.getDimensionPixelOffset(R.dimen.step_bar_horizontal_margin);
        barInnerSpace = res.getDimensionPixelOffset(R.dimen.step_bar_inner_space);
        axisLabelSize = res.getDimensionPixelSize(R.dimen.step_axis_label_size);
        axisLabelMarginTop = res.getDimensionPixelOffset(R.dimen.step_axis_label_margin_top);
        marginTop = res.getDimensionPixelOffset(R.dimen.step_margin_top);
        axisMarginTop = res.getDimensionPixelOffset(R.dimen.step_axis_margin_top);
        labelMarginRight =
                res.getDimensionPixelSize(R.dimen.heart_rate_guideline_label_margin_right);
        // The guideline text is used here only to size the left label column, which gives gridLeft
        // as its width plus labelMarginRight.
        guideline = res.getInteger(R.integer.step_guideline);
        guidelineText = String.valueOf(guideline);
        paint = new Paint();
        titleTextSize = res.getDimensionPixelOffset(R.dimen.step_title_text_size);
        unitTextSize = res.getDimensionPixelOffset(R.dimen.step_unit_text_size);
        paint.setTextSize(unitTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(stepsLabel, 0, stepsLabel.length(), bounds);
        unitWidth = bounds.width();
        paint.setTextSize(titleTextSize);
        paint.getTextBounds(stepsUnitText, 0, stepsUnitText.length(), bounds);
        titleWidth = bounds.width();
        paint.setTextSize(valueTextSize);
        // A string of all ten digits gives a height that fits any numeric value text.
        paint.getTextBounds("0123456789", 0, "0123456789".length(), bounds);
        valueTextHeight = bounds.height();
        paint.setTextSize(axisLabelSize);
        paint.getTextBounds("00:00", 0, "00:00".length(), bounds);
        axisLabelHeight = bounds.height();
        maxBarHeight = res.getDimensionPixelOffset(R.dimen.step_bar_max_height);
        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(guidelineText, 0, guidelineText.length(), bounds);
        guidelineLabelWidth = bounds.width();
        guidelineLabelHeight = bounds.height();
        gridLeft = guidelineLabelWidth + labelMarginRight;
    }

    private void drawGrid(Canvas canvas) {
        // No reset here, so every property the dashed lines need is set explicitly; drawBars or
        // drawEmptyText resets the paint afterwards, so the dash does not leak.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(dashEffect);
        gridPath.reset();
        for (Integer value : gridValues) {
            float offsetY = value * pixelsPerStep;
            float yPos = baseY - offsetY;
            gridPath.moveTo(gridLeft, yPos);
            gridPath.lineTo(viewWidth, yPos);
        }

        paint.setColor(white30Color);
        canvas.drawPath(gridPath, paint);
    }

    private void loadColors(Resources res) {
        primaryTextColor = res.getColor(R.color.text_color_primary);
        white50Color = res.getColor(R.color.color_white_50);
        white30Color = res.getColor(R.color.color_white_30);
        activeStartColor = res.getColor(R.color.nubia_activated_red);
        activeEndColor = res.getColor(R.color.nubia_activated_red);
    }

    private void drawYAxis(Canvas canvas) {
        paint.reset();
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(axisLabelSize);
        paint.setColor(white50Color);
        for (Integer value : gridValues) {
            float offsetY = value * pixelsPerStep;
            float yPos = baseY - offsetY;
            // Labels are left-aligned at x = 0 in the column left of gridLeft, with the baseline
            // moved down half a label height so the text centers on its line.
            canvas.drawText(String.valueOf(value), 0, yPos + guidelineLabelHeight / 2, paint);
        }
    }

    private void drawValueText(Canvas canvas) {
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(valueTextSize);
        paint.setColor(primaryTextColor);
        // Uses the same centered group start as drawStepsUnit, moved past the title and one gap;
        // the unit label follows after the value and a second gap.
        float left = (viewWidth - valueTextWidth - unitWidth - unitMarginLeft - titleWidth
                - unitMarginLeft) / 2 + titleWidth
                + unitMarginLeft;
        float bottom = valueTextHeight;
        canvas.drawText(valueText, left, bottom, paint);
        paint.setTextSize(unitTextSize);
        canvas.drawText(stepsLabel, left + valueTextWidth + unitMarginLeft, bottom, paint);
    }

    private void drawEmptyText(Canvas canvas) {
        paint.reset();
        paint.setTextSize(titleTextSize);
        paint.setColor(white50Color);
        paint.setTextAlign(Align.CENTER);
        // The empty message is centered horizontally and placed halfway down the area above the
        // time labels.
        canvas.drawText(emptyText, viewWidth / 2,
                (viewHeight - axisLabelMarginTop - axisLabelHeight) / 2, paint);
    }

    private void drawBars(Canvas canvas) {
        paint.reset();
        // Each bar is a line with stroke width barWidth and round caps, so both ends extend half a
        // bar width past baseY and top; drawXAxis offsets its line to match.
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Cap.ROUND);

        for (HealthData.HourlyData hourlyData : data.getHourDataList()) {
            // Hours with zero steps get no bar, since a zero-length round-capped line would still
            // show a dot.
            if (hourlyData.getStepCount() > 0) {
                int hour = hourlyData.getHourOfDay();
                // The slot for hour h starts at gridLeft + h * (barWidth + barInnerSpace); for
                // example, barWidth 28.75, barInnerSpace 10 and gridLeft 80 put the center for
                // hour 12 at 80 + 14.375 + 465 = 559.375.
                float centerX = barWidth / 2 + barWidth * hour + barInnerSpace * hour;
                centerX = gridLeft + centerX;
                float top = baseY - hourlyData.getStepCount() * pixelsPerStep;
                // A new gradient is built for each bar because it spans that bar's own range from
                // baseY to top.
                paint.setShader(new LinearGradient(centerX, baseY, centerX, top, activeStartColor,
                        activeEndColor, Shader.TileMode.CLAMP));
                canvas.drawLine(centerX, baseY, centerX, top, paint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        paint.reset();
        paint.setColor(white50Color);
        paint.setTextSize(axisLabelSize);
        paint.setTextAlign(Align.LEFT);
        // The time labels sit on the view's bottom edge; 12:00 is centered over the middle of the
        // bar area to the right of gridLeft.
        canvas.drawText("00:00", gridLeft, viewHeight, paint);
        paint.setTextAlign(Align.CENTER);
        canvas.drawText("12:00", gridLeft + (viewWidth - gridLeft) / 2, viewHeight, paint);
        paint.setTextAlign(Align.RIGHT);
        canvas.drawText("23:59", viewWidth, viewHeight, paint);

        paint.setStrokeWidth(1);
        paint.setColor(white50Color);
        paint.setXfermode(null);
        // The line is moved down by half a bar width to clear the round bottom caps, plus
        // axisMarginTop.
        canvas.drawLine(0, baseY + barWidth / 2 + axisMarginTop, viewWidth,
                baseY + barWidth / 2 + axisMarginTop, paint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The header is drawn first, then the y labels and grid beneath the bars, and the x-axis
        // last.
        drawValueText(canvas);
        drawStepsUnit(canvas);
        drawYAxis(canvas);
        drawGrid(canvas);
        if (hasData) {
            drawBars(canvas);
        } else {
            drawEmptyText(canvas);
        }
        drawXAxis(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height stacks the header text, its margin, the bar area and the time label
        // row; resolveSizeAndState then fits it to the parent's constraint.
        int measuredHeight =
                valueTextHeight + marginTop + maxBarHeight + axisLabelMarginTop + axisLabelHeight;
        int width = widthMeasureSpec;
        int height = resolveSizeAndState(measuredHeight, heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        baseY = viewHeight - axisLabelHeight - axisLabelMarginTop;
        // The width holds 24 hour slots with 23 gaps; for example, width 1000, gridLeft 80 and
        // barInnerSpace 10 give (1000 - 80 - 230) / 24 = 28.75.
        barWidth = (viewWidth - gridLeft - barInnerSpace * 23) / 24f;
    }

    public void setData(HealthData data) {
        this.data = data;
        // An empty hour list still counts as data: the total is 0, the grid is [500] and no bars
        // are drawn.
        hasData = data != null && data.getHourDataList() != null;
        if (hasData) {
            int totalSteps = 0;
            int maxSteps = 0;
            for (HealthData.HourlyData hourlyData : data.getHourDataList()) {
                totalSteps += hourlyData.getStepCount();
                maxSteps = Math.max(hourlyData.getStepCount(), maxSteps);
            }

            // grid interval is 500 * m steps, giving at most four grid lines
            int m = 1;
            // This loop finds m = ceil(maxSteps / 2000) with a minimum of 1: 1500 steps give m =
            // 1, 2500 give m = 2, and 0 steps skip the loop and leave m = 1.
            for (int i = 0; i < maxSteps; i++) {
                if (i >= maxSteps / 2000.0f) {
                    m = i;
                    break;
                }
            }
            int maxValue = 500 * m;
            int yAxisMax = maxValue;
            if (maxSteps >= maxValue) {
                // Rounds maxSteps up to a multiple of the interval; for example, 2500 steps with
                // an interval of 1000 give 2 * 1000 + 1000 = 3000. Below one interval, the top
                // stays at the interval.
                yAxisMax = maxSteps / maxValue * maxValue + (maxSteps % maxValue > 0 ? maxValue : 0);
            }

            int multiple = yAxisMax / (500 * m); // 倍数
            gridValues.clear();
            // For example, a top of 3000 with an interval of 1000 gives grid values 1000, 2000 and
            // 3000.
            for (int i = 0; i < multiple; i++) {
                gridValues.add(500 * m * (i + 1));
            }
            // The header shows the day's total steps, not the peak hour.
            valueText = String.valueOf(totalSteps);
        } else {
            // Without data there are fixed lines at 500 and 1000, and valueText shows the
            // placeholder.
            valueText = getResources().getString(R.string.invalid_data_place_holder_long);
            int maxValue = 500; // 间隔
            int yAxisMax = maxValue * 2; // 最大值

            int multiple = yAxisMax / maxValue; // 倍数
            gridValues.clear();
            for (int i = 0; i < multiple; i++) {
                gridValues.add(maxValue * (i + 1));
            }
        }
        Rect bounds = new Rect();
        paint.setTextSize(valueTextSize);
        // The value width is remeasured at valueTextSize because the header centering in both
        // header draw methods depends on it.
        paint.getTextBounds(valueText, 0, valueText.length(), bounds);
        valueTextWidth = bounds.width();
        // The top grid value maps to maxBarHeight; both branches fill gridValues, so the last
        // index always exists.
        pixelsPerStep = maxBarHeight / (float) gridValues.get(gridValues.size() - 1);
        invalidate();
    }

    public void setDataId(long dataId) {
        // set text
        if (TimeUtils.isTodayMillis(dataId)) {
            stepsUnitText = getResources().getString(R.string.state_step_current_steps);
            Resources res = getResources();
            loadDimensions(res);
            invalidate();
        }
    }



}
