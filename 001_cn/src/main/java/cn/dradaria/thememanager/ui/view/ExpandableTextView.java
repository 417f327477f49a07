/*
 * A TextView that shows trimmedText, with its tail replaced by "...", and paints the expand_all
 * string in a highlight color at its bottom right. The full and trimmed texts are only stored by
 * their setters; the displayed text is rebuilt when setText runs, and setText keeps only the
 * buffer type.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradaria.wear.R;

public class ExpandableTextView extends TextView {
    private ExpandableMoreArrowListener moreArrowInterface;

    private CharSequence fullText;
    private CharSequence trimmedText;
    private String expandText;
    private BufferType bufferType;
    private boolean isTrimmed = true;

    private float textSize;
    private float arrowMargin;

    private Paint paint = new Paint();

    public interface ExpandableMoreArrowListener {
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getPaint().getStrokeWidth());
        paint.setColor(getResources().getColor(R.color.color_text_highlight));
        // Highlight color at about 57% opacity: (int) (0.57 × 255) = 145 alpha.
        paint.setAlpha((int)(0.57*255));

        expandText = context.getResources().getString(R.string.expand_all);
        arrowMargin = context.getResources().getDimensionPixelOffset(R.dimen.nt_4_dp);
        textSize = context.getResources().getDimensionPixelOffset(R.dimen.theme_12sp);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    private void refreshText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        if (isTrimmed) {
            // Frees room for the painted label: with a 30-character trimmedText and a 4-character
            // expandText, 24 characters plus "..." are shown. trimmedText must be set and at least
            // expandText.length() + 2 long.
            return trimmedText.subSequence(0, trimmedText.length()-expandText.length()-2).toString().concat("...");
        }
        return fullText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (isTrimmed) {
            // The right edge of the label sits arrowMargin in from the right edge, and its
            // baseline is half the label's text size above the bottom.
            canvas.drawText(expandText, canvas.getWidth() - paint.measureText(expandText) - arrowMargin, canvas.getHeight() - textSize/2, paint);
        }
        canvas.restore();
    }

    public void setFullText(CharSequence fullText) {
        this.fullText = fullText;
    }

    public void setMoreArrowInterface(ExpandableMoreArrowListener moreArrowInterface) {
        this.moreArrowInterface = moreArrowInterface;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.bufferType = type;
        refreshText();
    }

    public void setTrimmedText(CharSequence text) {
        this.trimmedText = text;
    }
}
