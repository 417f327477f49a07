/*
 * A TextView that draws its own text to justify lines. Each wrapped line that doesn't end a
 * paragraph is stretched to the view width by spreading the spare width evenly between characters.
 * `setText` copies the text's ForegroundColorSpan and UnderlineSpan ranges into lists. `onDraw`
 * walks the Layout's lines and paints character by character, so `applySpanStyle` can restyle each
 * index from those lists. Lines ending in a newline are drawn at natural spacing, and the last
 * line is drawn as one plain string.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.List;

public class SuperTextView extends TextView {
    /**
     * Refreshed from the measured width on every draw, and used by `drawParagraph` as the width
     * each justified line must fill.
     */
    private int viewWidth;
    /**
     * The y of the line being drawn. Reset in `onDraw` and advanced one line height per line.
     */
    private int baseline;

    private List<ColorRange> colorSpans = new ArrayList<ColorRange>();
    private List<UnderlineRange> underlineSpans = new ArrayList<UnderlineRange>();

    public SuperTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Applies the first colour range and the first underline range that contain the absolute
     * character index. The caller must reset the paint before each character, or a previous
     * character's style carries over.
     */
    private void applySpanStyle(int index) {
        for (ColorRange range : colorSpans) {
            if (index >= range.start && index < range.end) {
                // found span
                getPaint().setColor(range.color);
                break;
            }
        }

        for (UnderlineRange range: underlineSpans) {
            if (index >= range.start && index < range.end) {
                // found span
                getPaint().setUnderlineText(true);
                break;
            }
        }
    }

    /**
     * `start` is the line's offset in the whole text, so span lookups use absolute indices.
     * Example: a 270 px line of 11 characters in a 300 px view gives 30/10 = 3 px added after each
     * character.
     */
    private void drawParagraph(Canvas canvas, int start, String text, float textLength) {
        float x = 0;
        String previousChar;
        // A line opening with two ASCII spaces is treated as an indented paragraph start. The
        // spaces are drawn unstretched, and `start` moves with the stripped text so span indices
        // still line up.
        if (isFirstLineOfParagraph(start, text)) {
            previousChar = "  ";
            canvas.drawText(previousChar, x, baseline, getPaint());
            x += StaticLayout.getDesiredWidth(previousChar, getPaint());
            text = text.substring(2);
            start += 2;
        }

        int charIndex = 0;
        int spaceCount = text.length() - 1;
        // `textLength` is the width of the whole line, including any leading spaces already drawn,
        // so the added spacing fills the view exactly.
        float extraSpace = viewWidth - textLength;
        float spacing = extraSpace / spaceCount;

        // Two leading ideographic spaces (U+3000) are also drawn together without extra spacing,
        // keeping the indent at its natural width.
        if (text.length() > 2 && text.charAt(0) == '\u3000' && text.charAt(1) == '\u3000') {
            previousChar = text.substring(0, 2);
            float textWidth = StaticLayout.getDesiredWidth(previousChar, getPaint());
            canvas.drawText(previousChar, x, baseline, getPaint());
            x += textWidth;
            charIndex = 2;
        }

        while (charIndex < text.length()) {
            getPaint().setColor(getCurrentTextColor());
            getPaint().setUnderlineText(false);

            previousChar = String.valueOf(text.charAt(charIndex));
            textLength = StaticLayout.getDesiredWidth(previousChar, getPaint());
            applySpanStyle(start + charIndex);
            canvas.drawText(previousChar, x, baseline, getPaint());
            x += (textLength + spacing);
            charIndex++;
        }
    }

    /**
     * `lineStartIndex` is only logged. The result depends on the text alone: longer than 3
     * characters and starting with two ASCII spaces.
     */
    private boolean isFirstLineOfParagraph(int lineStartIndex, String text) {
        // 段落的第一行
        NeoStoreLog.debug("isFirstLineOfParagraph:" + lineStartIndex);
        return text.length() > 3 && text.charAt(0) == ' ' && text.charAt(1) == ' ';
    }

    /**
     * Null and empty strings count as ending with a newline, so they are not justified.
     */
    private boolean endsWithoutNewline(String text) {
        if (text != null) {
            if (0 == text.length()) {
                return false;
            }

            return text.charAt(text.length() - 1) != '\n';
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        viewWidth = getMeasuredWidth();
        String text = getText().toString();

        // The first baseline sits one text size below the top of the view. Padding is not added.
        baseline = 0;
        baseline += getTextSize();

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        int lineCount = layout.getLineCount();
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);

        // The line step follows the layout's spacing settings. Example: ascent-to-descent 28.3
        // rounds up to 29, and with multiplier 1.2 and add 4 gives 38.8, truncated to 38.
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        for (int i = 0; i < lineCount; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String line = text.substring(lineStart, lineEnd);

            // Only lines before the last are justified, and only when they wrap rather than end in
            // a newline. A newline-terminated line is drawn per character at natural widths so
            // spans still apply.
            if (i < lineCount - 1) {
                if (endsWithoutNewline(line)) {
                    drawParagraph(canvas, lineStart, line, lineWidth);
                } else {
                    if (line != null) {
                        float x = 0;
                        for (int idx = 0, size = line.length(); idx < size; idx++) {
                            paint.setColor(getCurrentTextColor());
                            paint.setUnderlineText(false);
                            applySpanStyle(lineStart + idx);
                            String singleLetter = String.valueOf(line.charAt(idx));
                            float letterWidth = StaticLayout.getDesiredWidth(singleLetter, paint);
                            canvas.drawText(singleLetter, x, baseline, getPaint());
                                x += letterWidth;
                        }
                    }

                }
            } else {
                // The last line is drawn as a single string, so the span lists are not consulted
                // for it.
                canvas.drawText(line, 0, baseline, paint);
            }

            baseline += textHeight;
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * A colour span copied out of the text. `start` is inclusive and `end` exclusive, as tested in
     * `applySpanStyle`.
     */
    private static class ColorRange {
        public int start;
        public int end;
        public int color;
    }

    private static class UnderlineRange {
        public int start;
        public int end;
    }

    /**
     * The span lists are rebuilt only here. Spans found here are what `onDraw` applies; a
     * non-Spannable text leaves both lists empty.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // The lists are still null while the TextView constructor sets the initial text.
        if (colorSpans != null) {
            colorSpans.clear();
            underlineSpans.clear();
        }

        if (text instanceof Spannable) {
            Spannable span = (Spannable) text;
            ForegroundColorSpan[] spans = span.getSpans(0, span.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan s : spans) {
                ColorRange r = new ColorRange();
                r.start = span.getSpanStart(s);
                r.end = span.getSpanEnd(s);
                r.color = s.getForegroundColor();
                colorSpans.add(r);
            }

            UnderlineSpan[] uSpans = span.getSpans(0, span.length(), UnderlineSpan.class);
            for (UnderlineSpan s: uSpans) {
                UnderlineRange r = new UnderlineRange();
                r.start = span.getSpanStart(s);
                r.end = span.getSpanEnd(s);
                underlineSpans.add(r);
            }
        }
    }
}
