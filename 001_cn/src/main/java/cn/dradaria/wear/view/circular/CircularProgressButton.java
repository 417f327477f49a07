package cn.dradaria.wear.view.circular;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The install button's face. In IDLE it is a rounded button in the idle colour showing its text;
 * in PROGRESS, PAUSE and CONNECTING it fills the indicator colour over the indicator background
 * up to the progress (PROGRESS also shows the percentage); COMPLETE is full. The stroke colour
 * outlines it in every state.
 */
public class CircularProgressButton extends Button {

    public enum State {
        IDLE, PROGRESS, PAUSE, CONNECTING, COMPLETE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private State state = State.IDLE;
    private int progress;
    private boolean update;
    private int idleBackgroundColor = 0xFF1E88E5;
    private int colorIndicator = 0xFF1E88E5;
    private int colorIndicatorBackground = 0xFFE0E0E0;
    private int colorStroke = 0xFF1E88E5;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
    }

    /** Shows progress (0-100, -1 for none) in state; update tells an update from a first install. */
    public void setProgressState(int progress, State state, boolean update) {
        this.progress = progress;
        this.state = state;
        this.update = update;
        if (state == State.PROGRESS && progress >= 0) {
            setText(progress + "%");
        }
        invalidate();
    }

    public State getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setIdleBackgroundColor(int color) {
        idleBackgroundColor = color;
        invalidate();
    }

    public void setColorIndicator(int color) {
        colorIndicator = color;
        invalidate();
    }

    public void setColorIndicatorBackground(int color) {
        colorIndicatorBackground = color;
        invalidate();
    }

    public void setColorStroke(int color) {
        colorStroke = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        if (state == State.IDLE) {
            paint.setColor(idleBackgroundColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            paint.setColor(colorIndicatorBackground);
            canvas.drawRoundRect(rect, radius, radius, paint);
            int done = state == State.COMPLETE ? 100 : Math.max(0, Math.min(100, progress));
            paint.setColor(colorIndicator);
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * done / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(colorStroke);
        rect.inset(1, 1);
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }
}
