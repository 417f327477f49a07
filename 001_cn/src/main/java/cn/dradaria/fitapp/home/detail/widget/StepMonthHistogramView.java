/*
 * Draws a month of daily step counts as a bar chart: a centered average-steps title, dashed
 * guidelines with value labels on the left, one round-capped bar per day, and day-of-month labels
 * along the bottom. setData works out the average, the guideline values and the vertical scale
 * from the entries, then invalidates. onMeasure fixes the size, the bar baseline and the slot
 * width from the month length in dateStr. onDraw paints from those shared fields. setDataId stores
 * dateStr, reloads strings and measurements, replays setData and requests a new layout.
 */
package cn.dradaria.fitapp.home.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.model.StepDetail;
import cn.dradaria.fitapp.home.data.SportMonthData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class StepMonthHistogramView extends View {

    /**
     * One Paint shared by every draw step and by setData for measuring text. Each loadDimensions
     * call replaces it, and a style set in one draw step carries into the next unless that step
     * calls reset.
     */
    private Paint paint;

    private SportMonthData data;

    /**
     * Entries from the last non-null data; drawBars reads the day of month from the last two
     * characters of each key.
     */
    private List<StepDetail> entries;

    private String stepsUnit;
    private String averageLabel;
    private String noDataText;

    private int textColor;
    private int dimTextColor;
    private int axisLabelMarginTop;
    private int axisLabelSize;
    private int barMaxHeight;
    private int barMargin;
    private int activeColorStart;
    private int activeColorEnd;
    private int unitMarginLeft;
    private int marginTop;
    private int averageWidth;
    private int titleTextSize;
    private int valueTextSize;
    private int unitTextSize;
    private int barInnerSpace;
    private int digitHeight;
    private int dateHeight;
    private int unitWidth;
    private int barHorizontalMargin;


    private String firstDateLabel;
    private String middleDateLabel;
    private String lastDateLabel;

    /**
     * Set by setDataId. loadStrings reads the year from its first four characters and the month
     * from the next two, and TimeUtils.getDaysInMonth uses it for the last label and for the slot
     * width. While it is empty, the last label shows day 30.
     */
    private String dateStr = "";

    private int width;
    private int height;
    /**
     * Y of the bars' bottom edge, set in onMeasure; guidelines and bar tops are measured upward
     * from here.
     */
    private float baseY = 0.f;
    /**
     * Width of one day slot, also used as the bar stroke width; it stays 0 until onMeasure
     * computes it.
     */
    private float barWidth = 0.f;

    /**
     * barMaxHeight divided by the top guideline value, so a step value times this gives a height
     * in pixels and the top guideline sits barMaxHeight above baseY.
     */
    private float valuePerPixel = 0.f;
    private boolean hasData = false;// 是否有表面值
    private int axisWidth;  // 轴宽度(刻度宽度)
    private int axisMarginTop = 0;
    private String placeholder; // 数据为空时显示占位值

    private int labelMarginRight;
    /**
     * Width of placeholder at valueTextSize, measured again in setData so the title group stays
     * centered.
     */
    private int valueWidth;

    private Path gridPath = new Path();
    private PathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);

    private int guideline;
    private String guidelineText;
    private int guidelineLabelWidth;
    private int guidelineHeight;
    /**
     * Rebuilt by setData; the last element always equals the scale top, because the top is a
     * multiple of the guideline count in every branch.
     */
    private List<Integer> guidelineValues = new ArrayList<Integer>();

    private int gridColor;

    public StepMonthHistogramView(Context context) {
        super(context);
        initViews();
    }

    public StepMonthHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * loadStrings must run before loadDimensions, which measures stepsUnit, averageLabel and
     * firstDateLabel.
     */
    private void initViews() {
        LogUtils.debug("StepMonthHistogramView", " init");
        Resources resources = getResources();
        loadStrings(resources);
        loadDimensions(resources);
        loadColors(resources);

    }

    private void loadStrings(Resources resources) {
        stepsUnit = resources.getString(R.string.sport_steps);
        averageLabel = resources.getString(R.string.state_step_steps);
        placeholder = getResources().getString(R.string.invalid_data_place_holder_long);
        noDataText = resources.getString(R.string.nubia_detail_not_have_sport_data);

        averageLabel = getResources().getString(R.string.sport_average_step);

        firstDateLabel = String.format(getResources().getString(R.string.nubia_health_date_day), "1");
        middleDateLabel = String.format(getResources().getString(R.string.nubia_health_date_day), "15");

        // With no dateStr yet, the month is assumed to end on day 30.
        if (TextUtils.isEmpty(dateStr))
            lastDateLabel = String.format(getResources().getString(R.string.nubia_health_date_day), "30");
        else {
            // If parsing fails, the method returns and lastDateLabel keeps whatever value it had
            // before.
            try {
                year = Integer.valueOf(dateStr.substring(0, 4));
                month = Integer.valueOf(dateStr.substring(4, 6));
                LogUtils.debug("StepMonthHistogramView", " initStr : " + year + " ; month : " + month + " ; day : " + day);

            } catch (Exception e) {
                return;
            }
            lastDateLabel = String.format(getResources().getString(R.string.nubia_health_date_day),
                    "" + TimeUtils.getDaysInMonth(dateStr));
        }
    }

    /**
     * year and month are only read by the debug log; day holds the day parsed for the most recent
     * bar in drawBars.
     */
    int year = 0;
    int month = 0;
    int day = 0;

    /**
     * Centers the group label, gap, value, gap, unit across the width. Example: width 1000,
     * averageWidth 200, valueWidth 100, unitWidth 60 and unitMarginLeft 20 give a 400-pixel group
     * that starts at x 300.
     */
    private void drawAverageLabel(Canvas canvas) {
        paint.setTextSize(titleTextSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(averageLabel, 0, averageLabel.length(),
                (width - averageWidth - valueWidth - unitWidth - unitMarginLeft - unitMarginLeft) / 2,
                digitHeight, paint);
    }

    /**
     * Recreates paint, so setData, which measures with it, must run after this. Text bounds are
     * measured from strings that loadStrings has already set.
     */
    private void loadDimensions(Resources resources) {
        valueTextSize = resources.getDimensionPixelSize(R.dimen.card_value_text_size);
        unitMarginLeft = resources.getDimensionPixelOffset(R.dimen.card_unit_margin_left);
        barMargin = resources.getDimensionPixelOffset(R.dimen.step_bar_horizontal_margin);

        barInnerSpace = resources.getDimensionPixelOffset(R.dimen.step_bar_inner_space_health_day);

        axisLabelSize = resources.getDimensionPixelSize(R.dimen.step_axis_label_size);
        axisLabelMarginTop = resources.getDimensionPixelOffset(R.dimen.step_axis_label_margin_top);
        marginTop = resources.getDimensionPixelOffset(R.dimen.step_margin_top);
        axisMarginTop = resources.getDimensionPixelOffset(R.dimen.step_axis_margin_top);
        labelMarginRight = resources.getDimensionPixelSize(R.dimen.heart_rate_guideline_label_margin_right);
        guideline = resources.getInteger(R.integer.step_guideline);
        guidelineText = String.valueOf(guideline);

        barHorizontalMargin = resources.getDimensionPixelOffset(R.dimen.sleep_bar_horizontal_margin);

        paint = new Paint();

        titleTextSize = resources.getDimensionPixelOffset(R.dimen.step_title_text_size);
        unitTextSize = resources.getDimensionPixelOffset(R.dimen.step_unit_text_size);

        paint.setTextSize(unitTextSize);
        Rect r = new Rect();
        paint.getTextBounds(stepsUnit, 0, stepsUnit.length(), r);
        unitWidth = r.width(); // 单位宽度

        paint.setTextSize(titleTextSize);
        paint.getTextBounds(averageLabel, 0, averageLabel.length(), r);
        averageWidth = r.width(); // 平均宽度

        // The digit height at value size serves as the title baseline in drawTitle and
        // drawAverageLabel, which puts the title at the top edge.
        paint.setTextSize(valueTextSize);
        paint.getTextBounds("0123456789", 0, "0123456789".length(), r);
        digitHeight = r.height(); // 标题高度

        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(firstDateLabel, 0, firstDateLabel.length(), r);
        dateHeight = r.height();  // date 高度

        barMaxHeight = resources.getDimensionPixelOffset(R.dimen.step_bar_max_height);

        paint.setTextSize(axisLabelSize);
        // The left axis column is sized from the configured guideline integer's text, not from the
        // labels setData produces.
        paint.getTextBounds(guidelineText, 0, guidelineText.length(), r);
        guidelineLabelWidth = r.width();
        guidelineHeight = r.height();

        axisWidth = guidelineLabelWidth + labelMarginRight;
    }

    private void drawGuidelines(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(dashEffect);
        gridPath.reset();
        for (int guidelineValue : guidelineValues) {
            float guideY = baseY - guidelineValue * valuePerPixel;
            gridPath.moveTo(axisWidth, guideY);
            gridPath.lineTo(width, guideY);
        }
        paint.setColor(gridColor);
        canvas.drawPath(gridPath, paint);
    }

    private void loadColors(Resources resources) {
        textColor = resources.getColor(R.color.text_color_primary);
        dimTextColor = resources.getColor(R.color.color_white_50);
        gridColor = resources.getColor(R.color.color_white_30);
        activeColorStart = resources.getColor(R.color.nubia_activated_red);
        activeColorEnd = resources.getColor(R.color.nubia_activated_red);
    }

    /**
     * reset clears the dash effect and stroke style left by the previous frame. Adding half the
     * label height to the baseline centers each number on its guideline.
     */
    private void drawGuidelineLabels(Canvas canvas) {
        paint.reset();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(axisLabelSize);
        paint.setColor(dimTextColor);
        for (int guidelineValue : guidelineValues) {
            float labelY = baseY - guidelineValue * valuePerPixel;
            canvas.drawText(String.valueOf(guidelineValue), 0, labelY + guidelineHeight / 2, paint);
        }
    }

    /**
     * startX follows the group layout from drawAverageLabel. With the same numbers, the value
     * starts at 300 + 200 + 20 = 520, and the unit starts at 520 + 100 + 20 = 640.
     */
    private void drawTitle(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(valueTextSize);
        paint.setColor(textColor);
        int startX = (width - valueWidth - unitWidth - unitMarginLeft - averageWidth
                - unitMarginLeft) / 2 + averageWidth + unitMarginLeft;
        canvas.drawText(placeholder, startX, digitHeight, paint);
        paint.setTextSize(unitTextSize);
        canvas.drawText(stepsUnit, startX + valueWidth + unitMarginLeft, digitHeight, paint);
    }

    /**
     * reset drops the dash effect set by drawGuidelines before the message is drawn.
     */
    private void drawNoData(Canvas canvas) {
        paint.reset();
        paint.setTextSize(titleTextSize);
        paint.setColor(dimTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(noDataText, width / 2, (height - axisLabelMarginTop - dateHeight) / 2 - axisMarginTop * 2,
                paint);
    }

    /**
     * Each bar is a line with a stroke as wide as the slot. The round caps stretch both ends by
     * barWidth / 2, so a bar reaches below baseY by that amount. Entries with a value of 0 or less
     * are skipped, but setData still counts them in the average.
     */
    private void drawBars(Canvas canvas) {
        paint.reset();
        paint.setStrokeWidth(barWidth);
        LogUtils.debug("StepMonthHistogramView", " barWidth : " + barWidth);

        paint.setStrokeCap(Paint.Cap.ROUND);
        for (StepDetail detail : entries) {
            if (detail.getValue() <= 0)
                continue;
            String keyStr = detail.getKey();
            // The key must end with two digits, or Integer.valueOf throws and the draw stops.
            day = Integer.valueOf(keyStr.substring(keyStr.length() - 2, keyStr.length()));
            LogUtils.debug("StepMonthHistogramView", " drawBars day : " + day);

            // Slot left edge is axisWidth + (day − 1)·(barWidth + barInnerSpace). Example:
            // axisWidth 80, barWidth 22, barInnerSpace 10, day 15 gives 80 + 14·32 + 11 = 539.
            float centerX = barWidth / 2 + (day - 1) * barWidth + (day - 1) * barInnerSpace + axisWidth;
            float startY = baseY;
            float endY = baseY - detail.getValue() * valuePerPixel;
            // Both colors come from the same color resource, so the gradient renders as one color.
            paint.setShader(new LinearGradient(centerX, startY, centerX, endY, activeColorStart, activeColorEnd,
                    Shader.TileMode.CLAMP));
            canvas.drawLine(centerX, startY, centerX, endY, paint);
        }
    }

    /**
     * Labels sit at the left of the first slot, centered under slot 15, and at the right edge, all
     * on the baseline height − barHorizontalMargin.
     */
    private void drawFooter(Canvas canvas) {
        paint.reset();
        paint.setColor(dimTextColor);
        paint.setTextSize(axisLabelSize);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(firstDateLabel, axisWidth, height - barHorizontalMargin, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        float centerX = barWidth / 2 + 14 * barWidth + 14 * barInnerSpace + axisWidth;
        canvas.drawText(middleDateLabel, centerX, height - barHorizontalMargin, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(lastDateLabel, width, height - barHorizontalMargin, paint);

        // 底部边线
        paint.setStrokeWidth(1);
        paint.setColor(dimTextColor);
        paint.setXfermode(null);
        // The line sits below baseY by half a bar width, which clears the round caps drawBars
        // extends below baseY, plus axisMarginTop.
        float stopY = baseY + barWidth / 2 + axisMarginTop;
        canvas.drawLine(0, stopY, width, stopY, paint);
    }

    /**
     * Guidelines are drawn before bars so the bars cover them. The message replaces the bars when
     * setData found no entries.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.debug("StepMonthHistogramView", " onDraw");
        drawTitle(canvas);
        drawAverageLabel(canvas);
        drawGuidelineLabels(canvas);
        drawGuidelines(canvas);
        if (hasData) {
            drawBars(canvas);
        } else {
            drawNoData(canvas);
        }
        drawFooter(canvas);
    }

    /**
     * Height wraps the title, bar area, date labels and bottom margin unless the parent's spec
     * overrides it. The layout fields set here must be in place before onDraw.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.debug("StepMonthHistogramView", " onMeasure mDateStr : " + dateStr);
        int fixedHeight = digitHeight + marginTop + barMaxHeight + axisLabelMarginTop + dateHeight + barHorizontalMargin;
        int measuredHeight = resolveSizeAndState(fixedHeight, heightMeasureSpec, 0);
        setMeasuredDimension(widthMeasureSpec, measuredHeight);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // Bars stand on the line above the date labels and their margins.
        baseY = height - dateHeight - axisLabelMarginTop - barHorizontalMargin;
        try {
            LogUtils.debug("StepMonthHistogramView",
                    " TimeUtils.getDaysByYearAndMonth(mDateStr) : " + TimeUtils.getDaysInMonth(dateStr));
            // Integer division splits the remaining width into one slot per day. Example: width
            // 1080, axisWidth 80, barInnerSpace 10 and a 31-day month give 700 / 31 = 22. Any
            // exception leaves barWidth at its previous value.
            barWidth = (width - axisWidth - barInnerSpace * (TimeUtils.getDaysInMonth(dateStr) - 1))
                    / TimeUtils.getDaysInMonth(dateStr);
        } catch (Exception e) {
            LogUtils.debug("StepMonthHistogramView", " onMeasure e : " + e.getMessage());
        }
        LogUtils.debug("StepMonthHistogramView", " onMeasure barWidth : " + barWidth);
    }

    /**
     * API，用于外部传入参数。
     *
     * @param dataParam
     */
    public void setData(SportMonthData dataParam) {
        // A null dataParam or an empty detail list clears hasData. The chart then keeps a single
        // 5000 guideline and shows the placeholder string.
        data = dataParam;
        if (null != data) {
            entries = data.getStepCountDetail();
            if (entries != null && entries.size() != 0) {
            	// 表示有采样点,表示有数据.
                hasData = true;
            } else {
                hasData = false;
            }
        } else {
            hasData = false;
        }

        LogUtils.debug("StepMonthHistogramView", " setData isDataValid : " + hasData);
        // marginVal becomes the scale top, always a multiple of 5000 and never below it, so the
        // division for valuePerPixel is never by zero.
        int marginVal = 5000;
        int averageValue = 0;
        int guidelineValue = 1;
        if (hasData) {// 有数据
            int total = 0;
            int maxValue = 0;
            for (StepDetail detail : entries) {
                total += detail.getValue();
                // After the last pass this equals total / size, rounded down, with entries of 0
                // included in the count.
                averageValue = total / entries.size();// 获取平均值
                maxValue = Math.max(detail.getValue(), maxValue);
            }
            // Examples: a max of 12300 gives 3 guidelines and a top of 15000; a max of 23000 gives
            // 4 guidelines and a top of 25000.
            if (maxValue > marginVal) {// 最大值大于 5000 的情况
                if (maxValue >= marginVal * 4) {  // 大于等于了 20000
                    guidelineValue = 4;
                    marginVal = marginVal
                            * (maxValue % marginVal > 0
                                    ? maxValue / marginVal + 1 : maxValue / marginVal);
                } else {
                    // 比 20000 小的情况
                    guidelineValue = maxValue % marginVal > 0
                            ? maxValue / marginVal + 1 : maxValue / marginVal;
                    marginVal = guidelineValue * marginVal;
                }
            }
        }
        guidelineValues.clear();
        for (int i = 0; i < guidelineValue; i++) {
            // Integer division comes first. A top of 25000 with 4 guidelines gives 6250, 12500,
            // 18750 and 25000.
            guidelineValues.add(marginVal / guidelineValue * (i + 1));
        }

        // The title shows the average when there is data and the placeholder string otherwise; it
        // is measured so drawTitle can center the group.
        placeholder = hasData ? String.valueOf(averageValue)
                : getResources().getString(R.string.invalid_data_place_holder_long);
        Rect r = new Rect();
        paint.setTextSize(valueTextSize);
        paint.getTextBounds(placeholder, 0, placeholder.length(), r);
        valueWidth = r.width();

        valuePerPixel = (float) barMaxHeight / marginVal;

        invalidate();
    }

    /**
     * Stores dateStr and reloads strings so lastDateLabel matches the month's length. This also
     * resets placeholder to its default and recreates the paint, so the data held is set again for
     * the average to show. barWidth is recomputed only in onMeasure, so a new layout is
     * requested.
     */
    public void setDataId(String dataId) {
        LogUtils.debug("StepMonthHistogramView", " setDataId mDateStr : " + dataId);
        dateStr = dataId;
        initViews();
        Resources resources = getResources();
        loadDimensions(resources);
        setData(data);
        requestLayout();
        invalidate();
    }

}
