/*
 * Draws a circular progress ring: a full background track, a progress arc starting at the top, and
 * a centered label that shows the percent unless center text was set. All state lives in plain
 * fields that onDraw reads on each pass. Only the two progress setters request a redraw, so the
 * other setters show up on the next draw.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
	private int maxProgress = 100;
	private int progress = 30;
	private Style arcStyle = Style.STROKE;
	private RectF arcBounds = new RectF();
	private Paint paint = new Paint();
	private int backgroundColor = Color.BLACK;
	private int progressColor = Color.GREEN;
	private int textColor = Color.WHITE;
	private String centerText;
	private int progressWidth = 8;
	private int trackWidth = 10;
	private int textSize = 36;
	private Rect textBounds;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerX = (this.getWidth() / 2);
		int centerY = (this.getHeight() / 2);
		// The radius is a quarter of the width, so a 200px-wide view centered at x 100 gets
		// horizontal bounds from 50 to 150.
		int radius = (centerX / 2);
		paint.setAntiAlias(true);
		arcBounds.left = (centerX - radius);
		arcBounds.top = (centerY - radius);
		arcBounds.right = (centerX + radius);
		arcBounds.bottom = (centerY + radius);

		paint.setStrokeWidth(trackWidth);
		paint.setStyle(arcStyle);
		paint.setColor(backgroundColor);
		canvas.drawArc(arcBounds, -90, 360, false, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(progressWidth);
		paint.setColor(progressColor);
		// The sweep is the progress fraction of 360 degrees starting at -90, the top: 30 of 100
		// sweeps 108 degrees clockwise.
		canvas.drawArc(arcBounds, -90, ((float) progress / maxProgress) * 360,
				false, paint);

		paint.setColor(textColor);
		paint.setStrokeWidth(1);
		String text = progress + "%";
		if (centerText != null) {
			text = centerText;
		}
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.LEFT);
		if (textBounds == null) {
			textBounds = new Rect();
		}
		paint.getTextBounds(text, 0, text.length(), textBounds);
		FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Baseline that centers the font's top-to-bottom box vertically: height 100 with top -40
		// and bottom 10 gives (100 - 10 + (-40)) / 2 - (-40) = 65.
		int baseline = (this.getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top)
				/ 2 - fontMetrics.top;

		int textWidth = (int) paint.measureText(text, 0, text.length());
		paint.setStyle(Paint.Style.FILL);
		// The text is left-aligned, so it starts half its measured width left of centerX in order
		// to sit centered.
		canvas.drawText(text, centerX - textWidth / 2, baseline, paint);
	}

	public void setArcStyle(Style style) {
		arcStyle = style;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	public void setMaxProgress(int max) {
		maxProgress = max;
	}

	/**
	 * Calls invalidate, so this must run on the UI thread; setProgressNotInUiThread posts the
	 * redraw instead and can be called from other threads.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

	public void setProgressColor(int color) {
		progressColor = color;
	}

	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate();
	}

	public void setProgressWidth(int width) {
		progressWidth = width;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
