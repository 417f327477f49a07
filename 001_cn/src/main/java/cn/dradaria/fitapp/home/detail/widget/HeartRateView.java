/*
 * Draws a one-day heart-rate card with four parts. At the top is a centered title row holding the
 * range label, a min–max value and the unit. Below it are a solid bottom axis with three time
 * labels, two dashed guide lines with Y labels, and one vertical min-to-max bar for each of 24
 * hourly columns. initResources runs from both constructors and caches resources and text
 * measurements, and onMeasure turns them into guide line positions and the bar width. setData
 * fills the hourly array, formats the value text, sets the vertical scale and invalidates, after
 * which onDraw calls drawTitle, drawAxes and, only when data exists, drawBars, all sharing one
 * Paint.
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
import cn.dradaria.fitapp.home.data.DailyHeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;

import java.util.List;

/**
 * 心率日视图：按小时绘制心率范围柱状图
 */
public class HeartRateView extends View {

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
     * Together with digitHeight, this sets how far the bottom axis line and bottomLineY sit above
     * the view's bottom edge, leaving a band for the time labels.
     */
    private int topMargin;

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
    private String unitText;
    private String startTimeLabel;
    private String noonTimeLabel;
    private String endTimeLabel;
    private String placeholderText;
    private String rangeLabel;
    private String emptyText;
    private String valueText;
    // 左侧Y轴的心率刻度文字
    private String maxRateText;
    private String midRateText;
    private int viewWidth;

    // view高度
    private int viewHeight;
    // 心率最高值和中间值
    private int maxHeartRate;
    private int midHeartRate;
    // 线宽度
    private float barWidth;

    /**
     * Pixel height that maxHeartRate maps to; setData divides it by maxHeartRate to get
     * pixelsPerBpm.
     */
    private int yAxisMaxHeight;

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
     * * 时间标签文字高度
     */
    private int timeLabelHeight;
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
    /**
     * X where bars and guide lines start: the max-rate label width plus its right margin, set once
     * in initResources.
     */
    private int chartLeft;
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
    /**
     * One row per hour 0 to 23 holding {min, max} in bpm; rows left at {0, 0} mean no reading and
     * are skipped when drawing.
     */
    private int[][] barValues;
    private DailyHeartRateData heartRateData;
    private boolean hasData = false;
    private final String digits = "0123456789";

    int selectedBar = 0;
    int selectedValue = 0;
    /**
     * Vertical scale in pixels per bpm, set by setData from yAxisMaxHeight and maxHeartRate.
     */
    private float pixelsPerBpm = 0.0f;

    public HeartRateView(Context context) {
        super(context);
        initResources();
    }

    public HeartRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * onMeasure and drawTitle rely on digitHeight, titleY, chartLeft and the label widths measured
     * here, so running this from both constructors has them ready before the first measure pass.
     */
    private void initResources() {
        Resources res = this.getResources();
        this.yAxisMaxHeight = res.getDimensionPixelOffset(R.dimen.step_yaxis_max_height);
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
        this.barInnerSpace = res.getDimensionPixelSize(R.dimen.heart_rate_bar_inner_space);
        this.cardUnitMarginLeft = res.getDimensionPixelSize(R.dimen.card_unit_margin_left);
        this.primaryTextColor = res.getColor(R.color.text_color_primary);
        this.secondaryTextColor = res.getColor(R.color.text_color_primary);
        this.gridColor = res.getColor(R.color.color_white_50);
        this.axisColor = res.getColor(R.color.color_white_30);
        this.barStartColor = res.getColor(R.color.heart_rate_bar);
        this.barEndColor = res.getColor(R.color.heart_rate_bar);
        this.emptyText = res.getString(R.string.nubia_detail_not_have_rate_data);
        this.rangeLabel = res.getString(R.string.heart_rate_range);
        this.unitText = res.getString(R.string.heart_rate_unit);
        this.topMargin = res.getDimensionPixelOffset(R.dimen.nubia_sleep_monthday_margin_top);
        this.startTimeLabel = res.getString(R.string.am_00_00);
        this.noonTimeLabel = res.getString(R.string.am_12_00);
        this.endTimeLabel = res.getString(R.string.pm_23_59);
        Rect textBounds = new Rect();
        Paint rectPaint = new Paint();
        rectPaint.setTextSize(axisLabelSize);
        rectPaint.getTextBounds(this.startTimeLabel, 0, this.startTimeLabel.length(), textBounds);
        timeLabelHeight = textBounds.height();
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
        // The bounds of all ten digits cover the tallest digit, so digitHeight fits any Y label
        // and sizes the bottom label band.
        paint.getTextBounds(digits, 0, digits.length(), bounds);
        this.digitHeight = bounds.height();
        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(maxRateText, 0, maxRateText.length(), bounds);
        this.maxRateTextHeight = bounds.height();
        this.maxRateWidth = bounds.width();
        paint.setTextSize(unitSize);
        paint.getTextBounds(this.unitText, 0, this.unitText.length(), bounds);
        this.unitWidth = bounds.width();
        // titleY is the unit text height, so the title row's baseline sits one unit-text height
        // below the top edge.
        this.titleY = bounds.height();
        this.chartLeft = maxRateWidth + guidelineLabelMarginRight;

        valueText = res.getString(R.string.invalid_data_place_holder_long);
    }

    /**
     * 画柱状图
     */
    private void drawBars(Canvas canvas) {
        // The three draw helpers share one Paint; without this reset, the dashed path effect and
        // stroke style left by drawAxes would apply to the bars.
        paint.reset();

        paint.setStrokeWidth(barWidth);
        // Round caps give bars rounded ends and make drawPoint below render a dot of diameter
        // barWidth.
        paint.setStrokeCap(Cap.ROUND);

        for (int i = 0; i < barValues.length; i++) {
            int min = barValues[i][0];
            int max = barValues[i][1];

            // Hours never filled by loadBarData stay {0, 0} and get no bar.
            if (min == 0 && max == 0) {
                continue;
            }

            // Only one point available, draw a single point stands for the
            // unique data
            float xDraw = chartLeft + barWidth / 2f + (barWidth + barInnerSpace) * i;
            // Values rise from the bottom axis: with pixelsPerBpm 1.5, a 60 bpm minimum sits 90 px
            // above bottomLineY.
            float startY = bottomLineY - min * pixelsPerBpm;
            if (min != max) {
                float endY = bottomLineY - max * pixelsPerBpm;
                Shader mShader = new LinearGradient(xDraw, startY, xDraw, endY, barStartColor,
                        barEndColor, Shader.TileMode.REPEAT);
                paint.setShader(mShader);
                canvas.drawLine(xDraw, startY, xDraw, endY, paint);
            } else {
                // Equal min and max give a single dot at that value instead of a zero-length line.
                paint.setColor(barStartColor);
                canvas.drawPoint(xDraw, startY, paint);
            }
        }
    }

    /**
     * drawTitle spaces the title row with placeholderWidth, so this must run after every valueText
     * change; setData calls it.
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
        // This y equals bottomLineY from onMeasure, so bars start on the axis line.
        canvas.drawLine(0, viewHeight - topMargin - digitHeight, viewWidth, viewHeight - topMargin
                - digitHeight, paint);

        paint.setColor(gridColor);

        // 底部开始时间
        paint.setTextAlign(Align.LEFT);
        // Time labels use the view's bottom edge as their baseline, inside the band below the axis
        // line.
        canvas.drawText(startTimeLabel, chartLeft, viewHeight, paint);

        // 底部中心
        paint.setTextAlign(Align.CENTER);
        // Same formula as the bar x in drawBars, so this label is centered under column 11.
        float noonPositionX = (chartLeft + barWidth / 2.0f) + (barWidth + barInnerSpace)
                * 11;
        canvas.drawText(noonTimeLabel, noonPositionX, viewHeight, paint);

        // 绘制底部最尾端的文字
        paint.setTextAlign(Align.RIGHT);
        canvas.drawText(endTimeLabel, viewWidth, viewHeight, paint);

        // 左侧Y坐标文字
        paint.setTextAlign(Align.LEFT);
        // Adding half the digit height to the baseline centers each number vertically on its guide
        // line.
        canvas.drawText(maxRateText, 0, topLineY + digitHeight / 2, paint);
        canvas.drawText(midRateText, 0, midLineY + digitHeight / 2, paint);

        // 画中间参考线
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setPathEffect(dashEffect);

        // Without the reset the path would keep every earlier frame's segments and grow on each
        // draw.
        linePath.reset();
        linePath.moveTo(chartLeft, topLineY);
        linePath.lineTo(viewWidth, topLineY);
        linePath.moveTo(chartLeft, midLineY);
        linePath.lineTo(viewWidth, midLineY);

        paint.setColor(axisColor);
        canvas.drawPath(linePath, paint);
    }

    /**
     * A fresh array on each call keeps hours absent from the new data from showing old values.
     */
    private void loadBarData() {
        barValues = new int[24][2];

        List<HeartRateHourData> li = heartRateData.getHourlyData();

        // 按日期末两位（小时）填充每小时的最小和最大心率
        for (int i = 0; i < li.size(); i++) {
            HeartRateHourData hour = li.get(i);
            String date = "" + hour.getDate();
            // The last two characters of the date's string form give the row; for example, a value
            // ending in 07 fills row 7. It must end in 00 to 23 or the code throws, and a later
            // entry for the same hour replaces an earlier one.
            int x = Integer.valueOf(date.substring(date.length() - 2, date.length()));

            barValues[x][0] = hour.getMin();
            barValues[x][1] = hour.getMax();
        }
    }

    /**
     * Draws the no-data message when needed, then the range label, value text and unit left to
     * right on the titleY baseline.
     */
    private void drawTitle(Canvas canvas) {
        paint.reset();

        if (!hasData) {
            paint.setTextSize(labelSize);
            paint.setColor(this.gridColor);
            paint.setTextAlign(Align.CENTER);
            canvas.drawText(emptyText, viewWidth / 2,
                    (viewHeight - digitHeight + topMargin) / 2, paint);
        }

        paint.setTextSize(labelSize);
        paint.setColor(this.secondaryTextColor);
        paint.setTextAlign(Align.LEFT);
        // Centers the row using measured widths: with viewWidth 1000, cardUnitMarginLeft 8, label
        // 120, value 150 and unit 60, x = (1000 - 8 - 120 - 150 - 60) / 2 = 331, the value starts
        // at 459 and the unit at 617.
        int x = (viewWidth - cardUnitMarginLeft - rangeLabelWidth - placeholderWidth - unitWidth) / 2;
        canvas.drawText(rangeLabel, x, titleY, paint);

        paint.setTextSize(this.titleSize);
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

        // Title and axes are drawn even without data, so the empty card still shows its frame and
        // placeholder.
        drawTitle(canvas);
        drawAxes(canvas);

        if (!hasData) {
            return;
        }
        drawBars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The needed height is the title, the gap to the top guide line, two guide spacings and
        // the bottom label band.
        int desiredHeight = titleY + this.bottomMargin + this.guideSpacing * 2 + digitHeight
                + topMargin;
        int viewHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);
        setMeasuredDimension(widthMeasureSpec, viewHeight);

        // Geometry is cached from the measured size here, so drawing relies on a measure pass
        // having run first.
        this.viewHeight = this.getMeasuredHeight();
        this.viewWidth = this.getMeasuredWidth();

        // Top and bottom line y-value
        this.bottomLineY = this.viewHeight - (digitHeight + topMargin);
        this.topLineY = titleY + this.bottomMargin;
        this.midLineY = this.topLineY + this.guideSpacing;

        // Width of bar is scaled for the whole canvas
        this.barWidth = (float) (viewWidth - chartLeft - barInnerSpace * 23) / 24.0f;
    }

    public void setData(DailyHeartRateData hrData) {
        this.heartRateData = hrData;
        // Data counts only when the object and its hourly list are non-null and the list is
        // non-empty.
        this.hasData = this.heartRateData != null && this.heartRateData.getHourlyData() != null
                && this.heartRateData.getHourlyData().size() != 0;
        // Without data, valueText keeps its current text, which is the placeholder until data has
        // been set.
        this.valueText = hasData ? this.getResources().getString(
                R.string.heart_rate_range_format, this.heartRateData.getMin(),
                this.heartRateData.getMax()) : this.valueText;
        if (hasData) {
            this.loadBarData();
        }
        // For example, a yAxisMaxHeight of 300 px and a maxHeartRate of 200 give 1.5 px per bpm.
        this.pixelsPerBpm = (float) this.yAxisMaxHeight / (float) maxHeartRate;
        this.measureValueWidth();
        invalidate();
    }

}
