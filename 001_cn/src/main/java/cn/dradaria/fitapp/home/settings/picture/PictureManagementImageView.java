/*
 * ImageView that reports its measured width and height to an optional listener after every measure
 * pass.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PictureManagementImageView extends ImageView {

    private OnMeasureListener measureListener;

    public PictureManagementImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureManagementImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super finishes measuring first, so getMeasuredWidth and getMeasuredHeight hold this
        // pass's values when the listener runs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null) {
            measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Only one listener is kept; passing null stops notifications.
     */
    public void setOnMeasureListener(OnMeasureListener listener) {
        this.measureListener = listener;
    }

    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }
}
