/*
 * Draws a month of daily heart-rate ranges as a custom view. It shows a centered title row with
 * the month's min to max value, date labels and two dashed guide lines labelled with the high and
 * middle rates, and one vertical bar per day from that day's minimum to its maximum. setDataId
 * fixes the month and reloads resources, and setData supplies the records and value text.
 * onMeasure derives the layout positions and bar width, and onDraw paints the title, the grid,
 * then the bars. Bar geometry depends on all of these: barLeft comes from initResources, barWidth
 * from the measured width, and valueScale is set only in setData.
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
import cn.dradaria.fitapp.cloud.model.DayHeartRateRange;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.List;

public class HeartRateMonthView extends View {

    /**
     * Measuring all ten digits gives a height that fits any numeric label, used to place the
     * bottom axis and to center the guideline labels.
     */
    private final String digitChars = "0123456789";
    private String placeholderText;
    private String valueText;
    private String noDataText;
    private String rangeText;
    private String unitText;
    private String startDateText;
    private String midDateText;
    private String endDateText;

    private String highRateText;
    private String middleRateText;

    private int rangeTextWidth;
    private int axisTextHeight;
    private int highRateTextWidth;
    private int valueTextWidth;
    private int unitTextWidth;

    private List<DayHeartRateRange> records;

    /**
     * Left edge of the bar area, leaving room for the high-rate label width plus labelMarginRight.
     */
    private int barLeft;
    private int barMarginLeft;
    private int barMarginRight;

    private int viewHeight;
    private int viewWidth;

    /**
     * Y of the zero line; a heart-rate value v is drawn at chartBottomY - v * valueScale.
     */
    private int chartBottomY;

    private int axisMaxHeight;
    private int titleSize;
    private int titleTextSize;
    private int unitTextSize;
    private int axisLabelSize;
    private int unitTextHeight;
    private int unitMarginLeft;

    private int primaryColor;
    private int titleColor;
    private int secondaryColor;
    private int gridColor;
    private int barStartColor;
    private int barEndColor;
    private int highRate;
    private int middleRate;

    private int labelMarginRight;
    private int highLineY;
    private int middleLineY;
    private int lineThickness;
    private int marginBottom;

    private int labelMarginTop;
    private int barSpacing;

    /**
     * Pixels per beat per minute, axisMaxHeight / highRate; with axisMaxHeight 200 and highRate
     * 160 it is 1.25, so a minimum of 60 starts 75 px above chartBottomY.
     */
    private float valueScale;
    private float barWidth;

    private HeartRateMonthData heartRateData;

    private Paint paint = new Paint();
    /**
     * Dashes of 10 px separated by 10 px gaps, used for the guide lines.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);
    private Path gridPath = new Path();
    private int highRateTextHeight;
    private int dayLabelHeight;
    private int dayLabelMarginBottom;
    private boolean hasData = false;
    /**
     * Month identifier: its first four characters are read as the year and the next two as the
     * month, and it decides the number of days, hence the bar width and the end date label.
     */
    private String dateStr = "";
    int year = 0;
    int month = 0;

    public HeartRateMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public HeartRateMonthView(Context context) {
        super(context);
        initResources();
    }

    private void initResources() {
        Resources rs = getResources();
        axisMaxHeight = rs.getDimensionPixelOffset(R.dimen.step_yaxis_max_height);

        titleSize = rs.getDimensionPixelSize(R.dimen.nubia_heart_rate_title_size);
        unitTextSize = rs.getDimensionPixelSize(R.dimen.step_unit_text_size);
        titleTextSize = rs.getDimensionPixelSize(R.dimen.step_title_text_size);
        axisLabelSize = rs.getDimensionPixelSize(R.dimen.step_axis_label_size);
        lineThickness = rs.getDimensionPixelSize(R.dimen.nubia_heart_rate_line_path);
        marginBottom = rs.getDimensionPixelSize(R.dimen.nubia_heart_rate_margin_bottom);

        labelMarginRight = rs.getDimensionPixelSize(R.dimen.heart_rate_guideline_label_margin_right);
        barMarginLeft = rs.getDimensionPixelSize(R.dimen.heart_rate_bar_margin_left);
        barMarginRight = rs.getDimensionPixelSize(R.dimen.heart_rate_bar_margin_right);
        barSpacing = rs.getDimensionPixelSize(R.dimen.heart_rate_bar_inner_month_space);
        unitMarginLeft = rs.getDimensionPixelSize(R.dimen.card_unit_margin_left);

        dayLabelMarginBottom = rs.getDimensionPixelSize(R.dimen.nubia_sleep_monthday_margin_bottom);

        primaryColor = rs.getColor(R.color.text_color_primary);
        titleColor = rs.getColor(R.color.text_color_primary);
        secondaryColor = rs.getColor(R.color.color_white_50);
        gridColor = rs.getColor(R.color.color_white_30);
        barStartColor = rs.getColor(R.color.heart_rate_bar);
        barEndColor = rs.getColor(R.color.heart_rate_bar);

        noDataText = rs.getString(R.string.nubia_detail_not_have_rate_data);

        rangeText = rs.getString(R.string.heart_rate_range);
        unitText = rs.getString(R.string.heart_rate_unit);

        labelMarginTop = rs.getDimensionPixelOffset(R.dimen.nubia_sleep_monthday_margin_top);
        // Day labels are fixed at day 1 and day 15; only the end label depends on the month.
        startDateText = String.format(getResources().getString(R.string.nubia_health_date_day), "1");
        Rect rect = new Rect();
        Paint labelPaint = new Paint();
        labelPaint.setTextSize(axisLabelSize);
        labelPaint.getTextBounds(startDateText, 0, startDateText.length(), rect);
        dayLabelHeight = rect.height();

        midDateText = String.format(getResources().getString(R.string.nubia_health_date_day), "15");
        // With no month set yet, the end label defaults to day 30.
        if (TextUtils.isEmpty(dateStr)) { //default
            endDateText = String.format(getResources().getString(R.string.nubia_health_date_day),
                    "" + 30);
        } else {
            // A dateStr shorter than six characters or holding non-digits throws here; the
            // exception is only logged and the end label is still built from dateStr.
            try {
                year = Integer.valueOf(dateStr.substring(0, 4));
                month = Integer.valueOf(dateStr.substring(4, 6));
                LogUtils.debug("HeartRateMonthView", "initStr : " + year + " ; month : " + month);
            } catch (Exception e) {
                LogUtils.debug("HeartRateMonthView", "Exception  init : " + e.getMessage());
            }
            endDateText = String.format(getResources().getString(R.string.nubia_health_date_day),
                    "" + TimeUtils.getDaysInMonth(dateStr));
        }

        placeholderText = rs.getString(R.string.invalid_data_place_holder_long);

        highRate = rs.getInteger(R.integer.heart_rate_high);
        middleRate = rs.getInteger(R.integer.heart_rate_middle);

        middleRateText = String.valueOf(middleRate);
        highRateText = String.valueOf(highRate);

        Rect tempBounds = new Rect();

        paint.setTextSize(titleTextSize);
        paint.getTextBounds(rangeText, 0, rangeText.length(), tempBounds);
        rangeTextWidth = tempBounds.width();

        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(digitChars, 0, digitChars.length(), tempBounds);
        axisTextHeight = tempBounds.height();

        paint.setTextSize(axisLabelSize);
        paint.getTextBounds(highRateText, 0, highRateText.length(), tempBounds);
        highRateTextHeight = tempBounds.height();
        highRateTextWidth = tempBounds.width();

        paint.setTextSize(unitTextSize);
        paint.getTextBounds(unitText, 0, unitText.length(), tempBounds);
        unitTextWidth = tempBounds.width();
        unitTextHeight = tempBounds.height();

        barLeft = highRateTextWidth + labelMarginRight;
        // Until setData runs the value shows the placeholder, and valueTextWidth stays 0 because
        // only measureValueText sets it.
        valueText = rs.getString(R.string.invalid_data_place_holder_long);
    }

    private void drawHeartRateBars(Canvas canvas) {

        paint.reset();
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (int i = 0; i < records.size(); i++) {
            DayHeartRateRange dayHeartRateRange = records.get(i);
            int min = dayHeartRateRange.getMin();
            int max = dayHeartRateRange.getMax();
            String key = dayHeartRateRange.getKey();
            // The day number is the last two characters of the record key, so records may come in
            // any order and missing days leave empty columns; a key ending in 09 lands in column
            // 8, counting from 0.
            int day = Integer.valueOf(key.substring(key.length() - 2, key.length()));
            // A day whose minimum and maximum are both 0 counts as having no reading and gets no
            // bar.
            if (min != 0 || max != 0) {
                float cx;
                float startY;
                float stopY;
                float barX = barLeft + barWidth / 2;
                cx = barX + (barWidth + barSpacing) * (day - 1);
                startY = chartBottomY - min * valueScale;
                // With the round cap a line extends half a bar width past each end, and for days
                // where min equals max the single point is drawn as a dot barWidth across.
                if (min != max) {
                    stopY = chartBottomY - max * valueScale;
                    paint.setShader(new LinearGradient(cx, startY, cx, stopY, barStartColor, barEndColor, Shader.TileMode.REPEAT));
                    canvas.drawLine(cx, startY, cx, stopY, paint);
                } else {
                    paint.setColor(barStartColor);
                    canvas.drawPoint(cx, startY, paint);
                }
            }
        }
    }

    private void measureValueText() {
        // Uses titleSize, the same size drawTitle uses for the value, so the centering of the
        // title row matches the drawn text.
        paint.setTextSize(titleSize);
        Rect rect = new Rect();
        paint.getTextBounds(valueText, 0, valueText.length(), rect);
        valueTextWidth = rect.width();
    }

    private void drawGrid(Canvas canvas) {
        paint.reset();
        paint.setTextSize(axisLabelSize);
        // The zero line sits at the same height as chartBottomY from onMeasure, just above the
        // date labels, and spans the full width.
        paint.setColor(gridColor);

        //draw zero line
        canvas.drawLine(0, viewHeight - dayLabelMarginBottom - labelMarginTop - axisTextHeight, viewWidth,
                viewHeight - dayLabelMarginBottom - labelMarginTop - axisTextHeight, paint);

        paint.setColor(secondaryColor);
        //draw start date
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(startDateText, barLeft, viewHeight - dayLabelMarginBottom, paint);

        //draw mid date
        paint.setTextAlign(Paint.Align.CENTER);
        // The mid label is centered on column 14, the same center the bars use for day 15.
        float start = barLeft + barWidth / 2;
        float cx = start + (barWidth + barSpacing) * 14;
        canvas.drawText(midDateText, cx, viewHeight - dayLabelMarginBottom, paint);

        //draw end date
        paint.setTextAlign(Paint.Align.RIGHT);
        // The end label is right-aligned to the view's right edge rather than to a bar center.
        canvas.drawText(endDateText, viewWidth, viewHeight - dayLabelMarginBottom, paint);

        //draw guideline label
        paint.setTextAlign(Paint.Align.LEFT);
        // Adding half the digit height moves the baseline down so the number sits centered on its
        // guide line.
        canvas.drawText(highRateText, 0, highLineY + axisTextHeight / 2, paint);
        canvas.drawText(middleRateText, 0, middleLineY + axisTextHeight / 2, paint);

        //draw dash line
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setPathEffect(dashEffect);

        gridPath.reset();
        // Guide lines start at barLeft so they do not cross their labels; their heights come from
        // layout dimensions in onMeasure, not from valueScale.
        gridPath.moveTo(barLeft, highLineY);
        gridPath.lineTo(viewWidth, highLineY);
        gridPath.moveTo(barLeft, middleLineY);
        gridPath.lineTo(viewWidth, middleLineY);

        paint.setColor(gridColor);
        canvas.drawPath(gridPath, paint);
    }

    private void drawTitle(Canvas canvas) {
        LogUtils.debug("HeartRateMonthView", "drawTitle numTx : " + valueText);
        paint.reset();

        // The no-data message is centered in the area above the date labels; the title row is
        // still drawn as well, showing the placeholder value.
        if (!hasData) {
            paint.setTextSize(titleTextSize);
            paint.setColor(secondaryColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, viewWidth / 2, (viewHeight - axisTextHeight - dayLabelMarginBottom - labelMarginTop) / 2, paint);
        }

        paint.setTextSize(titleTextSize);
        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.LEFT);

        int unitWeight = viewWidth;
        // The range text, value and unit are centered as one group; e.g. width 1000, text widths
        // 200, 300 and 100 and margin 20 give left 190, then 410 for the value and 730 for the
        // unit.
        int left = (unitWeight - unitMarginLeft - rangeTextWidth - valueTextWidth - unitTextWidth) / 2;
        // All three texts share the baseline unitTextHeight, which places the row at the top of
        // the view.
        canvas.drawText(rangeText, left, unitTextHeight, paint);

        paint.setTextSize(titleSize);
        paint.setColor(primaryColor);
        paint.setTextAlign(Paint.Align.LEFT);

        left += rangeTextWidth + unitMarginLeft;
        canvas.drawText(valueText, left, unitTextHeight, paint);

        paint.setTextSize(unitTextSize);
        left += valueTextWidth + unitMarginLeft;
        canvas.drawText(unitText, left, unitTextHeight, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitle(canvas);
        drawGrid(canvas);
        // Bars are skipped without data, so records left from an earlier setData are never drawn.
        if (!hasData) {
            return;
        }
        drawHeartRateBars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        // The height adds the title row, the gap to the high guide line, two guide-line gaps and
        // the date label band; resolveSizeAndState then fits it to the parent's height constraint.
        int height = unitTextHeight //margin title
                + marginBottom
                + lineThickness * 2
                + axisTextHeight
                + labelMarginTop
                + dayLabelMarginBottom;

        setMeasuredDimension(width, resolveSizeAndState(height, heightMeasureSpec, 0));

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        chartBottomY = viewHeight - (axisTextHeight + labelMarginTop + dayLabelMarginBottom);

        highLineY = unitTextHeight + marginBottom;
        // The middle guide line sits lineThickness below the high one.
        middleLineY = highLineY + lineThickness;
        // Bar width shares what remains right of barLeft among the month's days after the spacings
        // between them; e.g. width 1000, barLeft 40, spacing 10 and 30 days leave 670 px, about 22
        // px per bar.
        barWidth = (viewWidth - barLeft - barSpacing * (TimeUtils.getDaysInMonth(dateStr) - 1)) / TimeUtils.getDaysInMonth(dateStr);
    }

    public void setData(HeartRateMonthData data) {
        heartRateData = data;
        // A null data object, a null detail or an empty detail all count as no data, and records
        // keeps its previous value in that case.
        if (heartRateData == null || heartRateData.getDetail() == null || heartRateData.getDetail().size() == 0) {
            hasData = false;
        } else {
            hasData = true;
            records = heartRateData.getDetail();
        }

        if (hasData) {
            int max = heartRateData.getMax();
            int min = heartRateData.getMin();

            LogUtils.debug("HeartRateMonthView", "max : " + max + " ; min : " + min);

            valueText = getResources().getString(R.string.heart_rate_range_format,
                    min,
                    max);
        } else {
            valueText = getResources().getString(R.string.invalid_data_place_holder_long);
        }

        // The scale is recomputed on each call from resource values alone, independent of the
        // data.
        valueScale = axisMaxHeight / (float) highRate;
        measureValueText();
        invalidate();
    }

    public void setDataId(String dataId) {
        LogUtils.debug("HeartRateMonthView", " setDataId mDateStr : " + dataId);
        dateStr = dataId;
        // initResources is rerun so the end date label matches the new month's length.
        initResources();
        // barWidth is recomputed for the new day count using the last measured width; before the
        // first measure viewWidth is still 0.
        barWidth = (viewWidth - barLeft - barSpacing * (TimeUtils.getDaysInMonth(dateStr) - 1)) / TimeUtils.getDaysInMonth(dateStr);
        invalidate();
    }
}
