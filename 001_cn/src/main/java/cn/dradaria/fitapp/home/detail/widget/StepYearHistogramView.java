/*
 * Draws a yearly step bar chart, top to bottom: a centered title row with the average label, the
 * value and the unit; dashed guidelines with their values on the left; one rounded bar per month;
 * and month labels under a baseline. The constructor loads strings, then text metrics, then
 * colors. setData computes the average, the axis maximum, the guideline values and the
 * pixels-per-step scale, then asks for a redraw. onMeasure derives the baseline and the bar width
 * from the measured size. onDraw reads all of these shared fields, so values from setData and
 * onMeasure only show once both have run.
 */
package cn.dradaria.fitapp.home.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.model.StepDetail;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StepYearHistogramView extends View {
    //view大小
    private int viewHeight, viewWidth;
    //字体大小，默认大小
    private int valueTextSize, titleTextSize, unitTextSize, axisLabelSize;
    //单位大小
    private float unitScale = 0;
    //是否有数据
    private boolean isDataValid = false;
    //基线位置，条目宽度
    private float baseY = 0, barWidth = 0;
    //数据含义，均值含义
    private String stepsLabel, averageLabel;
    //文字偏移量,并且有字体的大小决定
    private int marginTop, axisMarginTop, barMaxHeight, labelMarginRight, barHorizontalMargin,
            axisBottomMargin, axisLabelMarginTop, barSpacing, unitMarginLeft;
    //轴数据
    private int guidelineCount;

    // 内容数据，零数据，占位符
    private String dataStr = "", placeholderText, emptyText;

    /**
     * Pixel sizes taken from text bounds in loadDimensions and setData; they center the title row
     * and reserve the y-axis label column.
     */
    private int placeholderWidth, averageLabelWidth, stepsLabelWidth, digitHeight, monthLabelHeight, guidelineTextWidth,
            guidelineTextHeight, yAxisWidth;
    private String startMonthLabel, middleMonthLabel, endMonthLabel;
    private SportYearData yearData;
    // Paint
    private Paint paint;

    private int primaryTextColor;

    private int secondaryTextColor;

    private int gridLineColor;

    private int accentColor;


    private Path path;

    private PathEffect dashEffect;

    /**
     * Guideline values filled by setData; each entry gives one dashed line and one left-hand
     * label, and the list stays empty until setData runs.
     */
    private List<Integer> axisValuess;

    public StepYearHistogramView(Context context) {
        super(context);
        initView();
    }

    public StepYearHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * loadStrings must run first, because loadDimensions measures stepsLabel, averageLabel and
     * startMonthLabel, and loadDimensions creates the shared paint.
     */
    private void initView() {
        LogUtils.debug("StepYearHistogramView", " init");
        Resources res = getResources();
        loadStrings(res);
        loadDimensions(res);
        loadColors(res);
        path = new Path();
        dashEffect = new DashPathEffect(new float[] { 10, 10 }, 0);
        axisValuess = new ArrayList<>();
    }

    /**
     * Written by drawBars for each record, so after a draw it holds the month of the last bar
     * drawn.
     */
    int monthIndex = 0;

    /**
     * 绘制具体数据
     *
     * @param canvas
     */
    private void drawBars(Canvas canvas) {
        // The reset drops the dash effect and text settings left by the earlier draw steps.
        paint.reset();

        LogUtils.debug("StepYearHistogramView", " barWidth : " + barWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(activeBarColor);

        for (StepDetail foot : monthRecords) {
            // Records with zero or negative steps get no bar, and their month column stays blank.
            if (foot.getValue() <= 0) {
                continue;
            }
            String key=foot.getKey();

            // key的最后两位为月份
            monthIndex = Integer.valueOf(key.substring(key.length() - 2, key.length()));
            // Center x of the month's column, e.g. barWidth 71, barSpacing 10, yAxisWidth 30,
            // month 3: 35.5 + 142 + 20 + 30 = 227.5.
            float startX = barWidth / 2 + barWidth * (monthIndex - 1) + barSpacing * (monthIndex - 1) + yAxisWidth;
            // Bar height is value times unitScale, so a month equal to the axis maximum reaches
            // barMaxHeight above baseY.
            float barTop = baseY - foot.getValue() * unitScale, endy = baseY;
            // The bar is a fixed 46 px wide around the column center, whatever barWidth is.
            RectF rect = new RectF(startX-23, barTop, startX+23, endy);

            canvas.drawRoundRect(rect, 6, 6, paint);
        }
    }

    /**
     * 绘制所属月份
     *
     * @param canvas
     */
    private void drawMonthLabels(Canvas canvas) {
        paint.reset();

        paint.setColor(secondaryTextColor);
        paint.setTextSize(axisLabelSize);
        paint.setTextAlign(Paint.Align.LEFT);
        // The three labels share one baseline: month 1 is left-aligned at the start of the bar
        // area, month 6 is centered on its column, and month 12 is right-aligned to the view edge.
        canvas.drawText(startMonthLabel, yAxisWidth, viewHeight - axisBottomMargin, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Same column-center formula as drawBars, taken for the sixth column (index 5).
        float centerX = barWidth / 2 + barWidth * 5 + barSpacing * 5 + yAxisWidth;
        canvas.drawText(middleMonthLabel, centerX, viewHeight - axisBottomMargin, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endMonthLabel, viewWidth, viewHeight - axisBottomMargin, paint);

        paint.setStrokeWidth(1);
        paint.setColor(secondaryTextColor);
        paint.setXfermode(null);
        // The baseline sits axisMarginTop below baseY, so the bars end slightly above it.
        canvas.drawLine(0, baseY + axisMarginTop, viewWidth, baseY + axisMarginTop, paint);
    }

    /**
     * 绘制平均步数标题
     *
     * @param canvas
     */
    private void drawAverageLabel(Canvas canvas) {
        // No reset here; onDraw calls this right after drawPlaceholder, and only size, color and
        // alignment are set.
        paint.setTextSize(titleTextSize);
        paint.setColor(primaryTextColor);
        paint.setTextAlign(Paint.Align.LEFT);

        // The row is average label, gap, value, gap, unit, and it starts at half the leftover
        // width; e.g. width 1000, label widths 200 + 300 + 100 and two gaps of 10 give (1000 -
        // 620) / 2 = 190.
        int averageLabelWidthStart = (viewWidth - averageLabelWidth - placeholderWidth - stepsLabelWidth - unitMarginLeft - unitMarginLeft) / 2;
        // The text baseline is digitHeight, so the row's top lines up with the view's top.
        canvas.drawText(averageLabel, 0, averageLabel.length(), averageLabelWidthStart, digitHeight, paint);
    }


    /**
     * 绘制数值文本及单位
     *
     * @param canvas
     */
    private void drawPlaceholder(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(valueTextSize);
        paint.setColor(primaryTextColor);
        // Uses the same leftover as drawAverageLabel, then skips the average label and one gap;
        // with the numbers above this is 190 + 200 + 10 = 400.
        int placeholderWidthStart = (viewWidth - placeholderWidth - stepsLabelWidth - unitMarginLeft - averageLabelWidth - unitMarginLeft)
                / 2 + averageLabelWidth + unitMarginLeft;
        int placeholderHeightStart = digitHeight;
        canvas.drawText(placeholderText, placeholderWidthStart, placeholderHeightStart, paint);

        paint.setTextSize(unitTextSize);
        // The unit follows the value after one more gap, on the same baseline, at its own smaller
        // size.
        canvas.drawText(stepsLabel, placeholderWidthStart + placeholderWidth + unitMarginLeft, placeholderHeightStart,
                paint);
    }

    /**
     * 绘制y轴刻度文字
     * @param canvas
     */
    private void drawAxisLabels(Canvas canvas) {
        paint.reset();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(axisLabelSize);
        paint.setColor(secondaryTextColor);

        for (Integer value : axisValuess) {

            float axisLabelTop=baseY - value * unitScale;
            // Labels sit at x = 0 with the baseline moved down half the measured text height, so
            // each value is roughly centered on its guideline.
            canvas.drawText(String.valueOf(value), 0, axisLabelTop+guidelineTextHeight/2, paint);
        }
    }

    /**
     * 绘制刻度线
     * @param canvas
     */
    private void drawGridLines(Canvas canvas) {
        // The dash effect set here stays on the paint until the next reset.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(dashEffect);
        path.reset();
        // All guidelines are collected into one path and drawn in a single call, running from the
        // y-axis column to the right edge.
        for (Integer value : axisValuess) {
                float gridLineTop=baseY - value * unitScale;

                path.moveTo(yAxisWidth, gridLineTop);
                path.lineTo(viewWidth , gridLineTop);

        }
        paint.setColor(gridLineColor);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制无数据文字提示
     *
     * @param canvas
     */
    private void drawEmptyText(Canvas canvas) {
        paint.reset();

        paint.setTextSize(titleTextSize);
        paint.setColor(secondaryTextColor);
        paint.setTextAlign(Paint.Align.CENTER);

        int textX = viewWidth / 2;
        // The message sits about halfway up the area above the month labels, raised by twice
        // axisMarginTop.
        int textY = (viewHeight - axisLabelMarginTop - monthLabelHeight) / 2 - axisMarginTop * 2;
        canvas.drawText(emptyText, textX, textY, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.debug("StepYearHistogramView", " onDraw");
        // Draw order: title row, guideline labels and lines, then bars or the empty message, then
        // month labels and the baseline.
        drawPlaceholder(canvas);
        drawAverageLabel(canvas);
        drawAxisLabels(canvas);
        drawGridLines(canvas);
        if (isDataValid) {
            drawBars(canvas);
        } else {
            drawEmptyText(canvas);
        }
        drawMonthLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.debug("StepYearHistogramView", " onMeasure mDateStr : " + dataStr);
        // The desired height stacks the title height, top margin, tallest bar, label gap, month
        // label height and bottom margin; the width comes from the spec.
        int desiredHeight = digitHeight + marginTop + barMaxHeight + axisLabelMarginTop + monthLabelHeight
                + axisBottomMargin;
        int height = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);
        setMeasuredDimension(widthMeasureSpec, height);

        viewHeight = getMeasuredHeight();

        viewWidth = getMeasuredWidth();
        // baseY is the y where bars start, just above the month label band.
        baseY = viewHeight - monthLabelHeight - axisLabelMarginTop - axisBottomMargin;
        try{
            // Twelve columns share the width left after the y-axis column and 11 gaps, e.g. (1000
            // - 30 - 110) / 12 = 71 after integer division.
            barWidth = (viewWidth - yAxisWidth - barSpacing*11) / 12;
        }
        catch (Exception e) {
            LogUtils.debug("StepYearHistogramView", " onMeasure e : " + e.getMessage());
        }
        LogUtils.debug("StepYearHistogramView", " onMeasure barWidth : " + barWidth);

    }

    private void loadStrings(Resources res) {
        stepsLabel = res.getString(R.string.sport_steps);
        averageLabel = res.getString(R.string.state_step_steps);
        placeholderText = getResources().getString(R.string.invalid_data_place_holder_long);
        emptyText = res.getString(R.string.nubia_detail_not_have_sport_data);
        averageLabel = getResources().getString(R.string.sport_average_step);



        // All three month labels fill one format string with 1, 6 and 12.
        startMonthLabel = String.format(getResources().getString(R.string.nubia_health_date_month),
                "1");
        middleMonthLabel = String.format(getResources().getString(R.string.nubia_health_date_month),
                "6");
        endMonthLabel = String.format(getResources().getString(R.string.nubia_health_date_month),
                "12");
    }

    private void loadDimensions(Resources res) {
        valueTextSize = res.getDimensionPixelSize(R.dimen.card_value_text_size);
        unitMarginLeft = res.getDimensionPixelOffset(R.dimen.card_unit_margin_left);
        barHorizontalMargin = res.getDimensionPixelOffset(R.dimen.step_bar_horizontal_margin);
        barSpacing = res.getDimensionPixelOffset(R.dimen.step_bar_inner_space_health_month);
        axisLabelSize = res.getDimensionPixelSize(R.dimen.step_axis_label_size);
        axisLabelMarginTop = res.getDimensionPixelOffset(R.dimen.step_axis_label_margin_top);
        marginTop = res.getDimensionPixelOffset(R.dimen.step_margin_top);
        axisMarginTop = res.getDimensionPixelOffset(R.dimen.step_axis_margin_top);
        labelMarginRight = res.getDimensionPixelSize(R.dimen.heart_rate_guideline_label_margin_right);
        guidelineCount = res.getInteger(R.integer.step_guideline);
        // The guideline count is turned into text only to measure it; its width sets how much room
        // the y-axis labels get.
        guidelineText = String.valueOf(guidelineCount);
        axisBottomMargin = res.getDimensionPixelOffset(R.dimen.sleep_bar_horizontal_margin);

        paint = new Paint();

        titleTextSize = res.getDimensionPixelOffset(R.dimen.step_title_text_size);
        unitTextSize = res.getDimensionPixelOffset(R.dimen.step_unit_text_size);
        // 获得步数文字宽度
        paint.setTextSize(unitTextSize);
        Rect rect = new Rect();
        paint.getTextBounds(stepsLabel, 0, stepsLabel.length(), rect);
        stepsLabelWidth = rect.width();

        // 获得均值文字的宽度
        paint.setTextSize(titleTextSize);
        paint.getTextBounds(averageLabel, 0, averageLabel.length(), rect);
        averageLabelWidth = rect.width();

        // 获得大数字的高，宽，其中宽已经在setData方法中获得

        paint.setTextSize(valueTextSize);
        // The height of all ten digits gives the value text height, which is used as the title
        // baseline and in the desired height.
        paint.getTextBounds("0123456789", 0, "0123456789".length(), rect);
        digitHeight = rect.height();
        // 获得月份文字高度
        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(startMonthLabel, 0, startMonthLabel.length(), rect);
        monthLabelHeight = rect.height();
        // 获得柱最大高度
        barMaxHeight = res.getDimensionPixelOffset(R.dimen.step_bar_max_height);
        // 获得y轴文字宽高
        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(guidelineText, 0, guidelineText.length(), rect);
        guidelineTextWidth = rect.width();
        guidelineTextHeight = rect.height();

        // The bar area starts after the label width plus its right margin.
        yAxisWidth = guidelineTextWidth + labelMarginRight;

    }

    private void loadColors(Resources res) {
        primaryTextColor = res.getColor(R.color.text_color_primary);
        secondaryTextColor = res.getColor(R.color.color_white_50);
        gridLineColor = res.getColor(R.color.color_white_30);
        activeBarColor = res.getColor(R.color.nubia_activated_red);
        accentColor = res.getColor(R.color.nubia_activated_red);
    }

    private List<StepDetail> monthRecords;

    private String guidelineText;

    private int activeBarColor;

    public void setData(SportYearData data) {
        yearData = data;
        if (yearData == null) {
            isDataValid = false;
        } else {
            monthRecords = yearData.getStepCountDetail();

            if (monthRecords == null || monthRecords.size() == 0) {
                isDataValid = false;
            } else {
                isDataValid = true;
            }
        }
        LogUtils.debug("StepYearHistogramView", " setData isDataValid : " + isDataValid);
        // Defaults cover missing data: an average of 0, one guideline and an axis maximum of 3000.
        int count = 0, max = 0, unit = 1, yaxis = 3000;
        if (isDataValid) {
            int sum = 0;
            for (StepDetail foot : monthRecords) {
                int footStep = foot.getValue();
                sum += foot.getValue();
                // Recomputed on every pass, so after the loop count is the integer average over
                // all records, zero records included.
                count = sum / monthRecords.size();
                max = Math.max(footStep, max);
            }
            // y轴最大值按3000取整，最多4条刻度线
            if (max > 3000) {
                if (max >= 12000) {
                    yaxis = max % 3000 > 0 ? 3000 * (max / 3000 + 1) : 3000 * (max / 3000);
                    unit = 4;
                } else {
                    unit = max % 3000 > 0 ? 1 + max / 3000 : max / 3000;
                    yaxis = unit * 3000;
                }
            }
        }
        axisValuess.clear();
        for (int ii = 0; ii<unit; ii++){
            axisValuess.add(yaxis/unit*(ii+1));
        }
        LogUtils.debug("StepYearHistogramView", "multiple : " + unit + " ; yAxisMax : " + yaxis + " ; max : " + max);
        // The title value is the average or the placeholder; its width is measured again because
        // the row centering depends on it.
        String text = isDataValid ? String.valueOf(count)
                : getResources().getString(R.string.invalid_data_place_holder_long);
        placeholderText = text;
        Rect rect = new Rect();
        paint.setTextSize(valueTextSize);
        paint.getTextBounds(placeholderText, 0, placeholderText.length(), rect);
        placeholderWidth = rect.width();
        // Pixels per step, so axis values map to heights, e.g. barMaxHeight 300 over 9000 gives
        // 1/30 px per step.
        unitScale = (float) barMaxHeight / yaxis;

        invalidate();
    }

    public void setDataId(String dataStr) {
        LogUtils.debug("StepYearHistogramView", " setDataId mDateStr : " + dataStr);
        this.dataStr = dataStr;
        Resources res = getResources();
        // Reloads the text metrics and creates a new paint; placeholderWidth keeps the value set
        // by setData.
        loadDimensions(res);

        invalidate();
    }

}
