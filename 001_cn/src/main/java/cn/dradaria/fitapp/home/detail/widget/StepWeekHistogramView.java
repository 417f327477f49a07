/*
 * Draws a week of daily step counts as a bar chart with seven slots: an average-steps title,
 * dashed guidelines with labels, a rounded rectangle per day, and labels under the first, fourth
 * and last slots. setData works out the average, the guideline values and the vertical scale, then
 * invalidates. onMeasure sets the baseline and slot width. onDraw paints from those fields with
 * one shared Paint, in a fixed order. loadStrings must run before loadDimensions, which measures
 * the unit, average and Monday label strings.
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
import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class StepWeekHistogramView extends View {

    /**
     * Shared by every draw step and by setData for measuring. loadDimensions replaces it, and
     * styles carry from one draw step into the next unless that step calls reset.
     */
    private Paint paint;

    private SportWeekData data;

    /**
     * Entries from the last non-null data; each key goes through TimeUtils.parseDate and
     * getDayOfWeek in drawBars.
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
    private int activeColor;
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


    private String mondayLabel;
    private String thursdayLabel;
    private String sundayLabel;
    private int width;
    private int height;
    private float baseY = 0.f;
    /**
     * Width of one of the seven slots, computed in onMeasure; it places the bars and the Thursday
     * label but does not set bar width.
     */
    private float barWidth = 0.f;

    /**
     * barMaxHeight divided by the scale top, so a step value times this gives a bar height in
     * pixels.
     */
    private float valuePerPixel = 0.f;
    private boolean hasData = false;// 是否有表面值
    private int axisWidth;  // 轴宽度(刻度宽度)
    private int axisMarginTop = 0;
    /**
     * Holds the average as text once setData finds entries.
     */
    private String placeholder; // 数据为空时显示占位值

    private int labelMarginRight;
    private int valueWidth;

    /**
     * These three are created in initViews, so each call to it starts with an empty path and an
     * empty guideline list.
     */
    private Path gridPath;
    private PathEffect dashEffect;

    private int guideline;
    private String guidelineText;
    private int guidelineWidth;
    private int guidelineHeight;
    private List<Integer> guidelineValues;

    private int gridColor;

    public StepWeekHistogramView(Context context) {
        super(context);
        initViews();
    }

    public StepWeekHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
		gridPath = new Path();
		dashEffect = new DashPathEffect(new float[] { 10, 10 }, 0);
		guidelineValues = new ArrayList<Integer>();
        LogUtils.debug("StepWeekHistogramView", " init");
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

        mondayLabel = getResources().getString(R.string.nubia_wear_week_time_monday);
        thursdayLabel = getResources().getString(R.string.nubia_wear_week_time_Thursay);
        sundayLabel = getResources().getString(R.string.nubia_wear_week_time_Sunday);

    }

    /**
     * Slot number of the bar being drawn, set for each entry in drawBars.
     */
    int dayIndex = 0;

    /**
     * Centers the group label, gap, value, gap, unit. Example: width 800, averageWidth 160,
     * valueWidth 90, unitWidth 50, unitMarginLeft 16 give a 332-pixel group starting at x 234.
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
     * Creates a new Paint, so setData must run after this. Text sizes measured here fix the title
     * baseline, the date-label height and the left axis width.
     */
    private void loadDimensions(Resources resources) {
        valueTextSize = resources.getDimensionPixelSize(R.dimen.card_value_text_size);
        unitMarginLeft = resources.getDimensionPixelOffset(R.dimen.card_unit_margin_left);
        barMargin = resources.getDimensionPixelOffset(R.dimen.step_bar_horizontal_margin);

        barInnerSpace = resources.getDimensionPixelOffset(R.dimen.step_bar_inner_space_health_week);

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

        paint.setTextSize(valueTextSize);
        paint.getTextBounds("0123456789", 0, "0123456789".length(), r);
        digitHeight = r.height(); // 标题高度

        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(mondayLabel, 0, mondayLabel.length(), r);
        dateHeight = r.height();  // date 高度

        barMaxHeight = resources.getDimensionPixelOffset(R.dimen.step_bar_max_height);

        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(guidelineText, 0, guidelineText.length(), r);
        guidelineWidth = r.width();
        guidelineHeight = r.height();

        // The axis column is sized from the configured guideline integer's text, not from the
        // values setData produces.
        axisWidth = guidelineWidth + labelMarginRight;
    }

    /**
     * Uses the text settings drawGuidelineLabels leaves behind, adding only stroke and dash. Each
     * guideline's y is baseY minus its value times valuePerPixel.
     */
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
        activeColor = resources.getColor(R.color.nubia_activated_red);
        activeColorEnd = resources.getColor(R.color.nubia_activated_red);
    }

    /**
     * reset clears the dash effect left by the previous frame. Adding half the text height to the
     * baseline centers each label on its line.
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
     * The value starts after the average label and one gap. With the numbers from
     * drawAverageLabel, it starts at 234 + 160 + 16 = 410, and the unit at 410 + 90 + 16 = 516.
     */
    private void drawTitle(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(valueTextSize);
        paint.setColor(textColor);
        int startX = (width - averageWidth - valueWidth - unitWidth - unitMarginLeft
                - unitMarginLeft) / 2 + averageWidth + unitMarginLeft;
        canvas.drawText(placeholder, startX, digitHeight, paint);
        paint.setTextSize(unitTextSize);
        canvas.drawText(stepsUnit, startX + valueWidth + unitMarginLeft, digitHeight, paint);
    }

    private void drawNoData(Canvas canvas) {
        paint.reset();
        paint.setTextSize(titleTextSize);
        paint.setColor(dimTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(noDataText, width / 2, (height - axisLabelMarginTop - dateHeight) / 2 - axisMarginTop * 2,
                paint);
    }

    /**
     * reset clears the dashed stroke from drawGuidelines before the bars are filled. Entries with
     * a value of 0 or less are skipped, though setData counts them in the average.
     */
    private void drawBars(Canvas canvas) {
        paint.reset();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(activeColor);
        LogUtils.debug("StepWeekHistogramView", " barWidth : " + barWidth);
		for (StepDetail detail : entries) {
			if (detail.getValue() <= 0)
				continue;
			dayIndex = TimeUtils.getDayOfWeek(TimeUtils.parseDate(detail.getKey()));
			LogUtils.debug("StepWeekHistogramView", " drawBars day : " + dayIndex);
			// A dayIndex of 1 lands in the first slot. Example: axisWidth 60, barWidth 90,
			// barInnerSpace 12, dayIndex 3 gives 45 + 180 + 24 + 60 = 309.
			float centerX = barWidth / 2 + (dayIndex - 1) * barWidth + (dayIndex - 1) * barInnerSpace + axisWidth;
			float startY = baseY;
			float endY = baseY - detail.getValue() * valuePerPixel;
			// Each bar is a fixed 60 pixels wide, 30 on each side of the slot center, with corners
			// of radius 6, whatever barWidth is.
			int barW = 30, radius = 6;
			RectF r = new RectF(centerX - barW, endY, centerX + barW, startY);
			canvas.drawRoundRect(r, radius, radius, paint);
		}
    }

    /**
     * Labels sit at the left of slot one, centered under slot four (index 3), and at the right
     * edge. The bottom line is axisMarginTop below baseY, where the rectangles end.
     */
    private void drawFooter(Canvas canvas) {
        paint.reset();
        paint.setColor(dimTextColor);
        paint.setTextSize(axisLabelSize);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(mondayLabel, axisWidth, height - barHorizontalMargin, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        float centerX = barWidth / 2 + 3 * barWidth + 3 * barInnerSpace + axisWidth;
        canvas.drawText(thursdayLabel, centerX, height - barHorizontalMargin, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(sundayLabel, width, height - barHorizontalMargin, paint);

        // 底部边线
        paint.setStrokeWidth(1);
        paint.setColor(dimTextColor);
        paint.setXfermode(null);
        float stopY = baseY + axisMarginTop;
        canvas.drawLine(0, stopY, width, stopY, paint);
    }

    /**
     * Guidelines go down first so bars cover them; without data a message is drawn in the bar
     * area.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.debug("StepWeekHistogramView", " onDraw");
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps the title, bar area, date labels and bottom margin unless the parent's spec
        // decides otherwise.
        int fixedHeight = digitHeight + marginTop + barMaxHeight + axisLabelMarginTop + dateHeight + barHorizontalMargin;
        int measuredHeight = resolveSizeAndState(fixedHeight, heightMeasureSpec, 0);
        setMeasuredDimension(widthMeasureSpec, measuredHeight);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // Bars stand on the line above the date labels and their margins.
        baseY = height - dateHeight - axisLabelMarginTop - barHorizontalMargin;
        try {
            // Six gaps and seven slots share the width after the axis column. Integer division:
            // width 720, axisWidth 60, barInnerSpace 12 gives (720 − 60 − 72) / 7 = 84.
            barWidth = (width - axisWidth - barInnerSpace * 6) / 7;
        } catch (Exception e) {
            LogUtils.debug("StepWeekHistogramView", " onMeasure e : " + e.getMessage());
        }
        LogUtils.debug("StepWeekHistogramView", " onMeasure barWidth : " + barWidth);
    }

    /**
     * API，用于外部传入参数。
     *
     * @param dataParam
     */
    public void setData(SportWeekData dataParam) {
        // A null dataParam or an empty list clears hasData, which leaves one 1500 guideline and
        // the placeholder text.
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

        LogUtils.debug("StepWeekHistogramView", " setData isDataValid : " + hasData);
        int averageValue = 0;
        // The scale top stays a multiple of 1500 and never below it, so valuePerPixel never
        // divides by zero.
        int marginVal = 1500;
        int guidelineValue = 1;
        if (hasData) {// 有数据
            int total = 0;
            int maxValue = 0;
            for (StepDetail detail : entries) {
                total += detail.getValue();
                // Its final value is total / size, rounded down, with entries of 0 included in the
                // count.
                averageValue = total / entries.size();
                maxValue = Math.max(detail.getValue(), maxValue);
            }

            // Examples: a max of 4000 gives 3 guidelines and a top of 4500; a max of 7000 gives 4
            // guidelines and a top of 7500.
            if (maxValue > marginVal) {// 最大值大于 1500 的情况
                if (maxValue >= marginVal * 4) {  // 大于等于了 6000
                    guidelineValue = 4;
                    marginVal = marginVal
                            * (maxValue % marginVal > 0
                                    ? maxValue / marginVal + 1 : maxValue / marginVal);
                } else {
                    // 比 6000 小的情况
                    guidelineValue = maxValue % marginVal > 0
                            ? maxValue / marginVal + 1 : maxValue / marginVal;
                    marginVal = guidelineValue * marginVal;
                }
            }
        }
        guidelineValues.clear();
        for (int i = 0; i < guidelineValue; i++) {
            // Divides before multiplying. A top of 7500 with 4 guidelines gives 1875, 3750, 5625
            // and 7500, so the last always equals the top.
            guidelineValues.add(marginVal / guidelineValue * (i + 1));
        }

        // The text is measured here so drawTitle and drawAverageLabel center the group on its
        // current width.
        placeholder = hasData ? String.valueOf(averageValue)
                : getResources().getString(R.string.invalid_data_place_holder_long);
        Rect r = new Rect();
        paint.setTextSize(valueTextSize);
        paint.getTextBounds(placeholder, 0, placeholder.length(), r);
        valueWidth = r.width();

        valuePerPixel = (float) barMaxHeight / marginVal;

        invalidate();
    }


}
