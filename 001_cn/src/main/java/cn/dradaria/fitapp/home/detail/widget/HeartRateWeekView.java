/*
 * Draws a one-week heart-rate card with four parts. At the top is a centered title row with range
 * label, min–max value and unit. Below it are a bottom axis with three day labels, two dashed
 * guide lines with Y labels, and one min-to-max bar per day in seven columns. initResources caches
 * resources and text sizes, and onMeasure derives the guide line positions, chartRight and the bar
 * width from the measured size. setData stores the day list, formats the value text, sets the
 * vertical scale and invalidates; onDraw then draws the title and axes every time and the bars
 * only when hasData is true, reusing one Paint across all helpers.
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
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.model.DayHeartRateRange;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.List;

/**
 * 心率周视图：按天绘制心率范围柱状图
 */
public class HeartRateWeekView extends View {

    // 柱状图画笔

    private Paint paint = new Paint();

    private int titleSize;
    private int unitSize;
    /**
     * * 文字大小
     */
    private int labelSize;

    // Y轴坐标大小
    private int axisLabelSize;
    /**
     * Gap between the bottom axis line and the day labels; with digitHeight and bottomPadding it
     * makes up the band reserved under the chart.
     */
    private int axisTopMargin;

    // 主文字颜色和次级文字颜色
    private int primaryTextColor;
    private int secondaryTextColor;

    // 柱形图左右边距
    private int barMarginLeft;
    private int barMarginRight;
    private int barInnerSpace; // 每个柱形之间的空间
    // Y轴和X轴的间距和颜色，横竖方格颜色
    private int gridColor;
    private int axisColor;
    // 柱形图，x，y轴框区域高度
    private int chartMaxHeight;
    private String unitText;
    private String dateText = "";
    private String mondayLabel;
    private String thursdayLabel;
    private String sundayLabel;
    private String placeholderText;
    private String rangeLabel;
    private String noDataText;
    private String valueText;
    // 左侧Y轴
    private String maxRateText;
    private String midRateText;
    // 心率最高值和中间值
    private int maxHeartRate;
    private int midHeartRate;
    // 线宽度
    private float barWidth;

    // view高度
    private int viewHeight;

    /**
     * Day entries from the last setData that had data; read only by drawBars, which runs only
     * while hasData is true.
     */
    private List<DayHeartRateRange> dayEntries;
    /**
     * * 最高距离顶部线 坐标
     */
    private int topLineY;
    /**
     * * 底部线坐标
     */
    private int bottomLineY;
    /**
     * * 中间线Y坐标
     */
    private int midLineY;
    /**
     * * Y轴数字间距
     */
    private int guideSpacing;

    private PathEffect dashEffect = new DashPathEffect(new float[] {
            10, 10
    }, 0);

    /**
     * * 标题到最高参考线的距离
     */
    private int bottomMargin;

    /**
     * * 底部天日期的边距
     */
    private int bottomPadding;
    /**
     * * 心率范围标题文字宽度
     */
    private int rangeLabelWidth;
    /**
     * * 参考线路径
     */
    private Path linePath = new Path();
    /**
     * 数字高度
     */
    private int digitHeight;
    /**
     * * 数值文字宽度
     */
    private int placeholderWidth;
    private int barStartColor;
    private int barEndColor;
    private int guidelineLabelMarginRight;
    private int chartLeft;
    /**
     * Right end of the axis, guide lines and title area, equal to the measured width.
     */
    private int chartRight;

    /**
     * * 绘制左侧文字内容的高度
     */
    private int maxRateTextHeight;
    /**
     * * 标题到顶部的距离
     */
    private int titleY;
    private int cardUnitMarginLeft;
    private int maxRateWidth;
    private int unitWidth;
    private int dayLabelHeight;
    private HeartRateWeekData weekData;
    private boolean hasData = false;
    private final String digits = "0123456789";

    private float pixelsPerBpm = 0.0f;

    public HeartRateWeekView(Context context) {
        super(context);
        initResources();
    }

    public HeartRateWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * Runs from both constructors and again from setDataId; it resets valueText to the
     * placeholder, so a later setData is needed to show a range again.
     */
    private void initResources() {
        Resources res = this.getResources();
        this.chartMaxHeight = res.getDimensionPixelOffset(R.dimen.step_yaxis_max_height);
        this.titleSize = res.getDimensionPixelSize(R.dimen.nubia_heart_rate_title_size);
        this.unitSize = res.getDimensionPixelSize(R.dimen.step_unit_text_size);
        this.labelSize = res.getDimensionPixelSize(R.dimen.step_title_text_size);
        this.axisLabelSize = res.getDimensionPixelSize(R.dimen.step_axis_label_size);
        this.guideSpacing = res.getDimensionPixelSize(R.dimen.nubia_heart_rate_line_path);
        this.bottomMargin = res.getDimensionPixelSize(R.dimen.nubia_heart_rate_margin_bottom);
        this.guidelineLabelMarginRight = res
                .getDimensionPixelSize(R.dimen.heart_rate_guideline_label_margin_right);
        this.barMarginLeft = res.getDimensionPixelSize(R.dimen.heart_rate_bar_margin_left);
        this.barMarginRight = res.getDimensionPixelSize(R.dimen.heart_rate_bar_margin_right);
        this.barInnerSpace = res.getDimensionPixelSize(R.dimen.heart_rate_bar_inner_week_space);
        this.cardUnitMarginLeft = res.getDimensionPixelSize(R.dimen.card_unit_margin_left);
        this.bottomPadding = res.getDimensionPixelSize(R.dimen.nubia_sleep_monthday_margin_bottom);
        this.primaryTextColor = res.getColor(R.color.text_color_primary);
        this.secondaryTextColor = res.getColor(R.color.text_color_primary);
        this.gridColor = res.getColor(R.color.color_white_50);
        this.axisColor = res.getColor(R.color.color_white_30);
        this.barStartColor = res.getColor(R.color.heart_rate_bar);
        this.barEndColor = res.getColor(R.color.heart_rate_bar);
        this.noDataText = res.getString(R.string.nubia_detail_not_have_rate_data);
        this.rangeLabel = res.getString(R.string.heart_rate_range);
        this.unitText = res.getString(R.string.heart_rate_unit);
        this.axisTopMargin = res.getDimensionPixelOffset(R.dimen.step_axis_label_margin_top);

        this.mondayLabel = getResources().getString(R.string.nubia_wear_week_time_monday);
        Rect textBounds = new Rect();
        Paint rectPaint = new Paint();
        rectPaint.setTextSize(axisLabelSize);
        rectPaint.getTextBounds(this.mondayLabel, 0, this.mondayLabel.length(), textBounds);
        dayLabelHeight = textBounds.height();
        this.thursdayLabel = getResources().getString(R.string.nubia_wear_week_time_Thursay);
        this.sundayLabel = getResources().getString(R.string.nubia_wear_week_time_Sunday);

        this.placeholderText = res.getString(R.string.invalid_data_place_holder_long);
        maxHeartRate = res.getInteger(R.integer.heart_rate_high);
        midHeartRate = res.getInteger(R.integer.heart_rate_middle);
        midRateText = String.valueOf(midHeartRate);
        maxRateText = String.valueOf(maxHeartRate);
        Rect bounds = new Rect();
        paint.setTextSize(labelSize);
        paint.getTextBounds(this.rangeLabel, 0, this.rangeLabel.length(), bounds);
        this.rangeLabelWidth = bounds.width();
        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(digits, 0, digits.length(), bounds);
        // Bounds of all ten digits cover the tallest one, so digitHeight fits every Y label and
        // sizes the label band under the axis.
        this.digitHeight = bounds.height();
        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(maxRateText, 0, maxRateText.length(), bounds);
        this.maxRateTextHeight = bounds.height();
        this.maxRateWidth = bounds.width();
        paint.setTextSize(unitSize);
        paint.getTextBounds(this.unitText, 0, this.unitText.length(), bounds);
        this.unitWidth = bounds.width();
        // The title baseline sits one unit-text height below the top edge.
        this.titleY = bounds.height();
        // Bars and guide lines start right of the max-rate label plus its margin.
        this.chartLeft = maxRateWidth + guidelineLabelMarginRight;
        valueText = res.getString(R.string.invalid_data_place_holder_long);
    }

    /**
     * 画柱状图
     */
    private void drawBars(Canvas canvas) {
        paint.reset();

        // Clears the dashed effect and stroke style that drawAxes left on the shared Paint before
        // the bars are drawn.
        paint.reset();
        paint.setStrokeWidth(barWidth);
        // Round caps round the bar ends and turn drawPoint into a dot of diameter barWidth.
        paint.setStrokeCap(Cap.ROUND);
        int max = 0;
        for (int i = 0; i < dayEntries.size(); i++) {
            DayHeartRateRange day = dayEntries.get(i);
            int min = day.getMin();
            max = day.getMax();
            // The column comes from the day key rather than the list position, so entries may
            // arrive in any order or with gaps; entries with the same day value draw in the same
            // column.
            int week = TimeUtils.getDayOfWeek(TimeUtils.parseDate(day.getKey()));
            LogUtils.debug(TAG, " drawBars day : " + week);
            // A day with both values at 0 gets no bar.
            if (min == 0 && max == 0) {
                continue;
            }
            // Only one point available, draw a single point stands for the
            // unique data
            float xDraw = chartLeft + barWidth / 2 + (barWidth + barInnerSpace) * (week - 1);
            // Values rise from bottomLineY: at 1.5 px per bpm, 80 bpm sits 120 px up.
            float startY = bottomLineY - min * pixelsPerBpm;
            if (min != max) {
                float endY = bottomLineY - max * pixelsPerBpm;
                Shader mShader = new LinearGradient(xDraw, startY, xDraw, endY, barStartColor,
                        barEndColor, Shader.TileMode.REPEAT);
                paint.setShader(mShader);
                canvas.drawLine(xDraw, startY, xDraw, endY, paint);
            } else {
                paint.setColor(barStartColor);
                canvas.drawPoint(xDraw, startY, paint);
            }
        }
    }

    /**
     * drawTitle needs this width to center and space the title row, so it runs after valueText
     * changes in setData.
     */
    private void measureValueWidth() {
        paint.setTextSize(titleSize);
        Rect bounds = new Rect();
        paint.getTextBounds(valueText, 0, valueText.length(), bounds);
        placeholderWidth = bounds.width();
    }

    private void drawAxes(Canvas canvas) {
        paint.reset();

        paint.setTextSize(axisLabelSize);

        // 底部线
        paint.setColor(axisColor);
        // This y equals bottomLineY from onMeasure, so bars rise from the axis line.
        canvas.drawLine(0, viewHeight - bottomPadding - axisTopMargin - digitHeight, chartRight,
                viewHeight - bottomPadding - axisTopMargin - digitHeight, paint);

        paint.setColor(gridColor);

        // 底部开始时间
        paint.setTextAlign(Align.LEFT);
        // Day labels share the baseline viewHeight - bottomPadding, leaving bottomPadding below
        // them.
        canvas.drawText(mondayLabel, chartLeft, viewHeight - bottomPadding, paint);

        // 底部中心
        paint.setTextAlign(Align.CENTER);
        // Bar center formula for column index 3, so the middle label sits under the fourth column.
        float thursdayY = (chartLeft + barWidth / 2.0f) + (barWidth + barInnerSpace) * 3;
        canvas.drawText(thursdayLabel, thursdayY, viewHeight - bottomPadding, paint);

        // 绘制底部最尾端的文字
        paint.setTextAlign(Align.RIGHT);
        // Right-aligned at chartRight, so the last label ends at the view's right edge.
        canvas.drawText(sundayLabel, chartRight, viewHeight - bottomPadding, paint);

        // 左侧Y坐标文字
        paint.setTextAlign(Align.LEFT);
        // Half the digit height added to the baseline centers each number on its guide line.
        canvas.drawText(maxRateText, 0, topLineY + digitHeight / 2, paint);
        canvas.drawText(midRateText, 0, midLineY + digitHeight / 2, paint);

        // 画中间参考线
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setPathEffect(dashEffect);

        // The reset drops the last frame's segments, so the path does not grow on every draw.
        linePath.reset();
        linePath.moveTo(chartLeft, topLineY);
        linePath.lineTo(chartRight, topLineY);
        linePath.moveTo(chartLeft, midLineY);
        linePath.lineTo(chartRight, midLineY);

        paint.setColor(axisColor);
        canvas.drawPath(linePath, paint);
    }

    private static final String TAG = "HeartRateWeekView";

    private void drawTitle(Canvas canvas) {
        LogUtils.debug(TAG, "drawTitle numTx : " + valueText);
        paint.reset();

        if (!hasData) {
            paint.setTextSize(labelSize);
            paint.setColor(gridColor);
            paint.setTextAlign(Align.CENTER);
            // With no data, the message is centered horizontally and placed at bottomLineY / 2,
            // halfway between the top edge and the axis line.
            canvas.drawText(noDataText, chartRight / 2,
                    (viewHeight - digitHeight - bottomPadding - axisTopMargin) / 2, paint);
        }

        paint.setTextSize(this.labelSize);
        paint.setColor(this.secondaryTextColor);
        paint.setTextAlign(Align.LEFT);
        // Centers label, value and unit across chartRight: with width 1000, margin 8, label 120,
        // value 150 and unit 60, x = 331, the value starts at 459 and the unit at 617.
        int x = (chartRight - cardUnitMarginLeft - rangeLabelWidth - placeholderWidth - unitWidth) / 2;
        canvas.drawText(rangeLabel, x, titleY, paint);

        paint.setTextSize(titleSize);
        paint.setColor(this.primaryTextColor);
        paint.setTextAlign(Align.LEFT);
        x += rangeLabelWidth + cardUnitMarginLeft;

        canvas.drawText(valueText, x, titleY, paint);

        paint.setTextSize(this.unitSize);
        x += placeholderWidth + cardUnitMarginLeft;
        canvas.drawText(unitText, x, titleY, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Title and axes are drawn even with no data, so the empty card keeps its frame.
        drawTitle(canvas);
        drawAxes(canvas);

        if (!hasData) {
            return;
        }
        drawBars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height needed for the title, the gap to the top guide line, two guide spacings, the
        // digit height, the axis-to-label gap and the bottom padding.
        int desiredHeight = titleY + this.bottomMargin + this.guideSpacing * 2 + digitHeight
                + axisTopMargin + bottomPadding;
        int viewHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        setMeasuredDimension(widthMeasureSpec, viewHeight);

        // Cached here for the draw helpers, so drawing relies on a measure pass having run.
        this.viewHeight = this.getMeasuredHeight();
        this.chartRight = this.getMeasuredWidth();

        // Top and bottom line y-value
        this.bottomLineY = this.viewHeight - (digitHeight + axisTopMargin + bottomPadding);
        this.topLineY = titleY + this.bottomMargin;
        this.midLineY = this.topLineY + this.guideSpacing;
        // Width of bar is scaled for the whole canvas
        this.barWidth = (chartRight - chartLeft - barInnerSpace * 6) / 7;
    }

    public void setData(HeartRateWeekData hrData) {

        this.weekData = hrData;
        String rangeStr;
        // There is no data when the object or its detail list is null or the list is empty;
        // dayEntries then keeps its previous list, which drawBars will not read.
        if (this.weekData == null || this.weekData.getDetail() == null
                || this.weekData.getDetail().size() == 0) {
            hasData = false;
        } else {
            hasData = true;
            this.dayEntries = this.weekData.getDetail();
        }
        if (hasData) {
            int max = this.weekData.getMax();
            int min = this.weekData.getMin();
            LogUtils.debug(TAG, "max : " + max + " ; min : " + min);
            // Formats the week's overall min and max with the range format resource; without data
            // the placeholder is shown.
            rangeStr = this.getResources().getString(R.string.heart_rate_range_format, min, max);
        } else {
            rangeStr = this.getResources().getString(R.string.invalid_data_place_holder_long);
        }
        this.valueText = rangeStr;
        // For example, a chartMaxHeight of 300 px and a maxHeartRate of 200 give 1.5 px per bpm;
        // the scale is set even when there is no data.
        this.pixelsPerBpm = (float) this.chartMaxHeight / (float) maxHeartRate;
        this.measureValueWidth();
        invalidate();
    }

    /**
     * Stores dateStr, then re-reads every resource; this resets valueText to the placeholder,
     * while placeholderWidth keeps its last measured value until the next setData.
     */
    public void setDataId(String dateStr) {
        LogUtils.debug(TAG, " setDataId mDateStr : " + dateStr);
        this.dateText = dateStr;
        initResources();
        invalidate();
    }
}
