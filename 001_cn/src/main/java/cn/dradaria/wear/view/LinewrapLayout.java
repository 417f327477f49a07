package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, starting a new row when the next child does not fit. At most
 * maxNum children show (0: all); with alignRight each row is pushed to the right edge.
 */
public class LinewrapLayout extends ViewGroup {
    private int horizontalMargin;
    private int verticalMargin;
    private int maxNum;
    private boolean alignRight;

    public LinewrapLayout(Context context) {
        super(context);
    }

    public LinewrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalMargin(int margin) {
        horizontalMargin = margin;
        requestLayout();
    }

    public void setVerticalMargin(int margin) {
        verticalMargin = margin;
        requestLayout();
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        requestLayout();
    }

    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
        requestLayout();
    }

    private boolean shown(int index) {
        return (maxNum <= 0 || index < maxNum) && getChildAt(index).getVisibility() != GONE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!shown(i)) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                height += rowHeight + verticalMargin;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + horizontalMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int start = 0;
        while (start < getChildCount()) {
            int x = 0;
            int rowHeight = 0;
            int end = start;
            for (; end < getChildCount(); end++) {
                if (!shown(end)) {
                    continue;
                }
                View child = getChildAt(end);
                if (x > 0 && x + child.getMeasuredWidth() > width) {
                    break;
                }
                x += child.getMeasuredWidth() + horizontalMargin;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            int left = getPaddingLeft() + (alignRight ? Math.max(0, width - (x - horizontalMargin)) : 0);
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (!shown(i)) {
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + horizontalMargin;
            }
            y += rowHeight + verticalMargin;
            start = end;
        }
    }
}
