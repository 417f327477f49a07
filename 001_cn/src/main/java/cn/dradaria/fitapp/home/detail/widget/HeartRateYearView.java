/*
 * Draws a year-long heart rate chart: a centered title row with the range label, the min–max range
 * text and the unit; a solid baseline with month labels 1, 6 and 12; two dashed guidelines
 * labelled with the high and middle heart rates; and one vertical bar per month, from that month's
 * minimum to its maximum. loadResources reads the sizes, colors and strings and measures the text.
 * onMeasure turns those sizes into the Y positions of the lines and the width of the twelve bar
 * slots. setData stores the readings, builds the range text and the value-to-pixel scale, and
 * triggers a redraw. Every draw step shares the single paint and resets it first.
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
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.model.DayHeartRateRange;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.List;

public class HeartRateYearView extends View {


    private static final String digitChars = "0123456789";

    /**
     * Pixel height above the baseline that a reading equal to highHeartRate reaches; setData
     * divides it by highHeartRate to get valueScale.
     */
    private int yAxisMaxHeight;
    private int titleTextSize;                 //顶部标题文字大小
    private int unitTextSize;
    private int labelTextSize;
    private int axisLabelTextSize;             //轴上数字文字大小
    private int linePathHeight;                //高低时虚线距离
    private int marginBottom;                  //柱状图与标题的间距
    private int guidelineLabelMarginRight;   //虚线上高低时距离左侧间距
    private int barMarginLeft;
    private int barMarginRight;
    private int labelBottomMargin;            //底部标签文字距离底部距离
    private int barInnerSpace; //柱子间距
    private int unitMarginLeft;

    private int valueColor;                    //header
    private int labelColor;
    private int axisTextColor;
    private int gridColor;                     //虚线颜色
    private int barStartColor;
    private int barEndColor;

    private int labelWidth;
    private int axisLabelHeight;              //轴上文字高度
    private int valueWidth;
    private int highLabelHeight;               //轴上高心率文字高度
    private int highLabelWidth;
    private int unitWidth;
    private int titleHeight;                  //标题文字高度

    private int highHeartRate;                 //高心率
    private int middleHeartRate;               //中心
    private int highLineY;                     //高心率虚线的Y坐标
    private int middleLineY;                   //中心虚线的Y坐标
    private int viewHeight;
    private int viewWidth;
    private int baselineY;                  //基准线的Y坐标

    private float barStrokeWidth;          //柱状图宽度
    /**
     * Left edge of the first bar slot: the width of the high heart rate label plus
     * guidelineLabelMarginRight, so bars start right of the Y-axis numbers.
     */
    private int barStartX;

    private int monthLabelHeight;
    private int marginTop;

    private List<DayHeartRateRange>barDataList;
    private HeartRateYearData heartRateData;

    private String noDataText;
    private String rangeLabel;   //心率范围

    private String startMonthLabel;   //月份数字
    private String midMonthLabel;
    private String endMonthLabel;

    private String placeholderText;  //没有数据情况下的默认数字
    private String highHeartRateText;
    private String middleHeartRateText;

    private String unitText; //单位

    private boolean hasData;

    private Paint paint;
    private PathEffect dashEffect;
    private Path gridPath;

    private String rangeText;
    private String dateString;

    int spareA;
    int spareB;
    /**
     * Pixels per heart rate unit, set in setData; it stays 0 until setData runs.
     */
    private float valueScale;

    public HeartRateYearView(Context context) {
        super(context);
        paint = new Paint();
        dashEffect = new DashPathEffect(new float[]{10, 10}, 0);
        gridPath = new Path();
        hasData = false;
        dateString = "";
        spareA = 0;
        spareB = 0;
        valueScale = 0;
        loadResources();

    }

    public HeartRateYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        dashEffect = new DashPathEffect(new float[]{10, 10}, 0);
        gridPath = new Path();
        hasData = false;
        dateString = "";
        spareA = 0;
        spareB = 0;
        valueScale = 0;
        loadResources();
    }

    /**
     * Reads all sizes, colors and strings and measures the text the layout depends on, so it must
     * run before onMeasure uses titleHeight, axisLabelHeight and barStartX. It also sets rangeText
     * back to the placeholder.
     */
    private void loadResources() {
        Resources resources = getResources();
        yAxisMaxHeight = resources.getDimensionPixelOffset(R.dimen.step_yaxis_max_height);
        titleTextSize = resources.getDimensionPixelSize(R.dimen.nubia_heart_rate_title_size);
        unitTextSize = resources.getDimensionPixelSize(R.dimen.step_unit_text_size);
        labelTextSize = resources.getDimensionPixelSize(R.dimen.step_title_text_size);
        axisLabelTextSize = resources.getDimensionPixelSize(R.dimen.step_axis_label_size);

        linePathHeight = resources.getDimensionPixelSize(R.dimen.nubia_heart_rate_line_path);
        marginBottom = resources.getDimensionPixelSize(R.dimen.nubia_heart_rate_margin_bottom);
        guidelineLabelMarginRight = resources.getDimensionPixelSize(R.dimen.heart_rate_guideline_label_margin_right);
        barMarginLeft = resources.getDimensionPixelSize(R.dimen.heart_rate_bar_margin_left);
        barMarginRight = resources.getDimensionPixelSize(R.dimen.heart_rate_bar_margin_right);
        labelBottomMargin = resources.getDimensionPixelSize(R.dimen.nubia_sleep_monthday_margin_bottom);
        barInnerSpace = resources.getDimensionPixelSize(R.dimen.heart_rate_year_bar_inner_space);
        unitMarginLeft = resources.getDimensionPixelSize(R.dimen.card_unit_margin_left);

        valueColor = resources.getColor(R.color.text_color_primary);


        labelColor = resources.getColor(R.color.text_color_primary);
        axisTextColor = resources.getColor(R.color.color_white_50);
        gridColor = resources.getColor(R.color.color_white_30);

        barStartColor = resources.getColor(R.color.heart_rate_bar);
        barEndColor = resources.getColor(R.color.heart_rate_bar);

        noDataText = resources.getString(R.string.nubia_detail_not_have_rate_data);
        rangeLabel = resources.getString(R.string.heart_rate_range);
        unitText = resources.getString(R.string.heart_rate_unit);
        marginTop = resources.getDimensionPixelOffset(R.dimen.nubia_sleep_monthday_margin_top);

        // All three month labels come from one month pattern, filled with 1, 6 and 12; only the
        // first is measured, for monthLabelHeight.
        startMonthLabel = String.format(getResources().getString(R.string.nubia_health_date_month), "1");

        Rect aRect = new Rect();
        paint.setTextSize(axisLabelTextSize);
        paint.getTextBounds(startMonthLabel, 0, startMonthLabel.length(), aRect);
        monthLabelHeight = aRect.height();
        midMonthLabel = String.format(getResources().getString(R.string.nubia_health_date_month), "6");
        endMonthLabel = String.format(getResources().getString(R.string.nubia_health_date_month), "12");
        placeholderText = resources.getString(R.string.invalid_data_place_holder_long);

        highHeartRate = resources.getInteger(R.integer.heart_rate_high);
        middleHeartRate = resources.getInteger(R.integer.heart_rate_middle);

        middleHeartRateText = String.valueOf(middleHeartRate);
        highHeartRateText = String.valueOf(highHeartRate);


        //测量心率范围标签宽度
        Rect bounds = new Rect();

        paint.setTextSize(labelTextSize);
        paint.getTextBounds(rangeLabel, 0, rangeLabel.length(), bounds);
        labelWidth = bounds.width();

        //保留字符的高度
        paint.setTextSize(axisLabelTextSize);
        // Measuring all ten digits gives a height that doesn't change with the numbers shown.
        paint.getTextBounds(digitChars, 0, digitChars.length(), bounds);
        axisLabelHeight = bounds.height();

        //高心率字符高度
        paint.setTextSize(axisLabelTextSize);
        paint.getTextBounds(highHeartRateText, 0, highHeartRateText.length(), bounds);
        // These bounds come from the high heart rate number at axis size, and barStartX depends on
        // that width.
        highLabelHeight = bounds.height();
        highLabelWidth = bounds.width();


        //单位的宽度
        paint.setTextSize(unitTextSize);
        // titleHeight is taken from the unit text at unitTextSize, and drawTitle uses it as the
        // baseline of the whole title row.
        paint.getTextBounds(unitText, 0, unitText.length(), bounds);
        unitWidth = bounds.width();
        titleHeight = bounds.height();


        barStartX = highLabelWidth + guidelineLabelMarginRight;
        rangeText=resources.getString(R.string.invalid_data_place_holder_long);
    }

    /**
     * Places each entry of barDataList by the month in its key and draws it upward from baselineY
     * by value times valueScale. Entries with both min and max at 0 are skipped; entries whose min
     * equals max are drawn as a dot.
     */
    private void drawBars(Canvas canvas) {
        paint.reset();

        paint.setStrokeWidth(barStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);


        for (int rIndex = 0; rIndex < barDataList.size(); rIndex++) {

            DayHeartRateRange aHeartRateData = barDataList.get(rIndex);
            int minValue = aHeartRateData.getMin();
            int maxValue = aHeartRateData.getMax();
            String keyString=aHeartRateData.getKey();

            // The last two characters of the key are parsed as the month, 1 to 12; a key shorter
            // than two characters, or one whose last two characters aren't an integer, throws.
            int count=Integer.valueOf(keyString.substring(keyString.length()-2,keyString.length()));
            LogUtils.debug("HeartRateYearView","drawBar year : "+count);

            if (minValue == 0 && maxValue == 0) {
                continue;
            }

            // Centre of slot month-1: with barStartX 40, barStrokeWidth 70 and barInnerSpace 10,
            // month 3 gives 40 + 35 + 80 * 2 = 235.
            float offsetX = barStartX + barStrokeWidth / 2 + (barStrokeWidth + barInnerSpace) * (count - 1f);
            // Y grows downward, so larger readings sit higher: with valueScale 200/150 ≈ 1.33, a
            // minimum of 60 lands 80 px above baselineY.
            float offsetYMin = baselineY - minValue * valueScale;

            if (minValue != maxValue) {

                float offsetYMax = baselineY - maxValue * valueScale;
                paint.setShader(new LinearGradient(offsetX, offsetYMin, offsetX, offsetYMax, barStartColor, barEndColor, Shader.TileMode.REPEAT));
                canvas.drawLine(offsetX, offsetYMin, offsetX, offsetYMax, paint);

            } else {

                // With the round cap and barStrokeWidth, drawPoint draws a dot as wide as a bar.
                paint.setColor(barStartColor);
                canvas.drawPoint(offsetX, offsetYMin, paint);

            }


        }
    }

    /**
     * drawTitle needs this width of rangeText at title size to center the title row, so it must be
     * called again whenever rangeText changes.
     */
    private void measureValueWidth(){
        paint.setTextSize(titleTextSize);
        Rect readingTextBounds = new Rect();
        paint.getTextBounds(rangeText, 0, rangeText.length(), readingTextBounds);
        valueWidth = readingTextBounds.width();
    }


    private void drawAxes(Canvas canvas) {

        // Set the paint colour and size for the axes
        paint.reset();
        paint.setTextSize(axisLabelTextSize);
        paint.setColor(gridColor);
        // This Y equals baselineY from onMeasure, so the bars stand on this line.
        canvas.drawLine(0, viewHeight - marginTop - axisLabelHeight - labelBottomMargin,
                viewWidth, viewHeight - marginTop - labelBottomMargin - axisLabelHeight, paint);

        //月份横坐标
        paint.setColor(axisTextColor);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(startMonthLabel, barStartX, viewHeight - labelBottomMargin, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centre of slot index 5, the sixth month, using the same slot formula as drawBars.
        float midX = barStartX + barStrokeWidth / 2 + (barStrokeWidth + barInnerSpace) * 5;
        canvas.drawText(midMonthLabel, midX, viewHeight - labelBottomMargin, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endMonthLabel, viewWidth, viewHeight - labelBottomMargin, paint);

        //次数纵坐标
        paint.setTextAlign(Paint.Align.LEFT);
        // Shifting the baseline down by half a digit height centers each number vertically on its
        // guideline.
        canvas.drawText(highHeartRateText, 0, highLineY + axisLabelHeight / 2, paint);
        canvas.drawText(middleHeartRateText, 0, middleLineY + axisLabelHeight / 2, paint);


        // Add the horizontal grid lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(dashEffect);
        // The path is a shared field, so it is cleared first; otherwise the guideline segments
        // would pile up over redraws.
        gridPath.reset();
        gridPath.moveTo(barStartX, highLineY);
        gridPath.lineTo(viewWidth, highLineY);
        gridPath.moveTo(barStartX, middleLineY);
        gridPath.lineTo(viewWidth, middleLineY);

        paint.setColor(gridColor);
        canvas.drawPath(gridPath,paint);
    }

    /**
     * Without data, the no-data message is centered horizontally and placed halfway between the
     * top and baselineY. The title row is always drawn: label, value and unit from left to right,
     * spaced by unitMarginLeft, all on the baseline titleHeight.
     */
    private void drawTitle(Canvas canvas) {

        LogUtils.debug("HeartRateYearView","drawTitle");

        //没有数据的话画文字
        paint.reset();
        if (!hasData) {
            paint.setTextSize(labelTextSize);
            paint.setColor(axisTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, viewWidth / 2, (viewHeight - axisLabelHeight - labelBottomMargin - marginTop) / 2, paint);

        }
        paint.setTextSize(labelTextSize);
        paint.setColor(labelColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // Half the width left after the three text widths and one unitMarginLeft, e.g. view 1000,
        // gap 10, label 200, value 150, unit 60 give (1000 - 10 - 200 - 150 - 60) / 2 = 290.
        int offsetX = (viewWidth - unitMarginLeft - labelWidth - valueWidth - unitWidth) / 2;
        canvas.drawText(rangeLabel, offsetX, titleHeight, paint);

        paint.setTextSize(titleTextSize);
        paint.setColor(valueColor);
        paint.setTextAlign(Paint.Align.LEFT);
        offsetX = offsetX+ labelWidth + unitMarginLeft;
        canvas.drawText(rangeText, offsetX  , titleHeight, paint);

        paint.setTextSize(unitTextSize);
        offsetX = offsetX + valueWidth + unitMarginLeft;
        canvas.drawText(unitText, offsetX, titleHeight, paint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitle(canvas);


        drawAxes(canvas);

        // Bars are drawn only with data; without it barDataList may never have been set.
        if (!hasData) {
            return;
        }
        drawBars(canvas);
    }


    /**
     * The desired height stacks the title, its bottom margin, two guideline gaps, the month label
     * and its margins. The width comes straight from widthMeasureSpec, and all line positions and
     * the bar width are derived from the measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredHeight = titleHeight + marginBottom + linePathHeight * 2 + axisLabelHeight + marginTop + labelBottomMargin;
        int measuredHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);
        setMeasuredDimension( widthMeasureSpec, measuredHeight);


        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // The baseline sits above the month labels and their top and bottom margins.
        baselineY = viewHeight - (axisLabelHeight + marginTop + labelBottomMargin);
        highLineY = titleHeight + marginBottom;
        middleLineY = highLineY + linePathHeight ;
        // Twelve slots and eleven gaps share the width right of barStartX. The division is on
        // ints, so (1000 - 40 - 110) / 12 gives 70, not 70.83, and the leftover pixels stay empty
        // at the right.
        barStrokeWidth = (viewWidth - barStartX -  barInnerSpace*11) / 12;

    }

    /**
     * A null object, or a null or empty detail list, counts as no data; barDataList then keeps its
     * old value, which onDraw won't draw. With data, the range text is formatted from the overall
     * min and max. valueScale is then recomputed, valueWidth is remeasured for the new text, and
     * the view redraws.
     */
    public void setData(HeartRateYearData data) {

        //没有原始数据的情况下画空
        heartRateData = data;

        if (heartRateData == null || heartRateData.getDetail()==null ||heartRateData.getDetail().size()==0) {
            hasData = false;
        } else {
            hasData = true;
            barDataList = data.getDetail();
        }

        //生成心率范围文字
        String aRageText;
        if (hasData) {

            int max=heartRateData.getMax();
            int min=heartRateData.getMin();

            LogUtils.debug("HeartRateYearView","max : "+max+" ; min : "+min);

            // The format receives min first, then max.
            aRageText = getResources().getString(R.string.heart_rate_range_format,  min, max);
        } else {
            aRageText = getResources().getString(R.string.invalid_data_place_holder_long);
        }

        rangeText = aRageText;


        valueScale = (float) yAxisMaxHeight / highHeartRate;

        measureValueWidth();

        LogUtils.debug("HeartRateYearView","setData invalidate ");
        invalidate();
    }

    /**
     * Stores the date string, reloads resources (which puts the placeholder back into rangeText)
     * and redraws.
     */
    public void setDataId(String dateStr){
        LogUtils.debug("HeartRateYearView"," setDataId mDateStr : "+dateStr);
        dateString=dateStr;
        loadResources();
        invalidate();
    }
}
