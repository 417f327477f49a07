/*
 * Custom view that draws a title bar directly on a canvas: a back-arrow bitmap, an optional title
 * and right-hand text, and a divider line. Each of these is placed at fixed pixel coordinates for
 * a 1080 by 144 area. Nothing is drawn until setText supplies a title. The view handles its own
 * touches: a press and a release both in the left zone call the left listener, and both in the
 * right zone call the right listener.
 */
package cn.dradaria.fitapp.home.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.dradaria.fitapp.R;

public class TitleBarView extends View {
    private Context context;
    private Paint paint;
    private String title;
    private String rightText;
    private float titleTextSize;
    private float rightTextSize;
    private OnRightTitleClickListener rightClickListener;
    private OnClickListener leftClickListener;
    private Bitmap backArrow;

    public TitleBarView(Context context) {
        super(context);
        // Without attributes, the text sizes are 51 and 45 pixels, the same defaults the XML
        // constructor uses.
        titleTextSize = 51;
        rightTextSize = 45;
        init(context);

    }

    /**
     * True until setText is called; while it is true, onDraw draws nothing.
     */
    private boolean empty;

    public TitleBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TitleBarView);
        // getDimension returns pixels, read from the first two attributes of the styleable.
        titleTextSize = a.getDimension(0, 51);
        rightTextSize = a.getDimension(1, 45);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        empty = true;
        backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.activity_back_arrow);
    }

    /**
     * Rounds to the nearest pixel: 16 dp at density 2.625 gives 42.0 + 0.5, cast to 42; at density
     * 3 it gives 48.
     */
    public int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (empty) {
            return;
        }
        // draw the back arrow on the left of the title bar
        Bitmap bitmap = backArrow;
        // The arrow sits 16 px from the left and is centred vertically in the 144 px bar; a bitmap
        // 48 px tall gets top (144 - 48) / 2 = 48.
        canvas.drawBitmap(bitmap, 16, (144 - bitmap.getHeight()) / 2, paint);
        if (!TextUtils.isEmpty(title)) {
            // Typeface and colour are set on every draw because the shared paint is changed again
            // for the divider below.
            Typeface typeface = Typeface.create("nubiafont-medium", Typeface.NORMAL);
            paint.setTypeface(typeface);
            paint.setTextSize(titleTextSize);
            paint.setColor(ContextCompat.getColor(context, R.color.text_color));
            // The title starts right after the arrow, with its baseline at y 92.
            canvas.drawText(title, 16 + bitmap.getWidth(), 92, paint);
        }
        if (!TextUtils.isEmpty(rightText)) {
            paint.setTextSize(rightTextSize);
            int rightPadding = dpToPx(16);
            float textWidth = paint.measureText(rightText);
            // The right text is right-aligned against 1080 px minus 16 dp; for example, with
            // padding 48 and text 100 wide it starts at x 932.
            float startX = 1080 - (rightPadding + textWidth);
            canvas.drawText(rightText, startX, dpToPx(30), paint);
        }
        // Semi-transparent grey line, 2 px wide, across the full 1080 px at the bar's bottom edge,
        // y 144.
        paint.setColor(Color.parseColor("#7faaaaaa"));
        paint.setStrokeWidth(2);
        canvas.drawLine(0, 144, 1080, 144, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int DEFAULT_WIDTH = 1080;
        final int DEFAULT_HEIGHT = 144;
        // An AT_MOST side, as from wrap_content, takes the default of 1080 or 144; any other mode
        // uses the size given by the parent.
        if (specModeWidth == MeasureSpec.AT_MOST && specModeHeight == MeasureSpec.AT_MOST) {
            setMeasuredDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        } else if (specModeWidth == MeasureSpec.AT_MOST) {
            setMeasuredDimension(DEFAULT_WIDTH, specSizeHeight);
        } else if (specModeHeight == MeasureSpec.AT_MOST) {
            setMeasuredDimension(specSizeWidth, DEFAULT_HEIGHT);
        } else {
            setMeasuredDimension(specSizeWidth, specSizeHeight);
        }
    }

    /**
     * Screen x of the last ACTION_DOWN; on release it is compared along with the view-local x.
     */
    int touchDownX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int rawX = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = rawX;
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts as left only if both the down point and the release are within 150
                // dp of the left edge; at density 3 that means under 450 px.
                if (touchDownX < dpToPx(150) && x < dpToPx(150)) {
                    if (leftClickListener != null) {
                        leftClickListener.onClick(this);
                    }
                }
                // A right tap needs both points beyond 220 dp, so touches that land between 150
                // and 220 dp call neither listener.
                if (touchDownX > dpToPx(220) && x > dpToPx(220)) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick();
                    }
                }
                break;
        }
        // Every event is consumed; otherwise ACTION_UP would not be delivered after ACTION_DOWN.
        return true;
    }

    public void setLeftTextOnClickListener(OnClickListener l) {
        this.leftClickListener = l;
    }

    public void setOnRightTitleClickListener(OnRightTitleClickListener l) {
        this.rightClickListener = l;
    }

    public interface OnRightTitleClickListener {
        void onClick();
    }

    /**
     * Both setText variants set the title, clear the empty flag and invalidate, so the next draw
     * shows the whole bar.
     */
    public void setText(int res) {
        String text = this.context.getString(res);
        this.title = text;
        this.empty = false;
        invalidate();
    }

    public void setText(String text) {
        this.title = text;
        this.empty = false;
        invalidate();
    }

}
