/*
 * Shows a text in two overlaid TextViews: a shrink view, cut to a few lines with "...", and an
 * expanded view holding the full text. Only one is seen at a time, because the hidden one is
 * painted transparent. After setText or setTextSize, the next onMeasure posts two runnables that
 * estimate the cut, set the shrink text and record collapsedHeight and expandedHeight from line
 * height times line count. expand() and collapse() then animate the layout height between those
 * two values over 300 ms, swap the colors and report each change to the ExpandStateListener.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.util.ThemeLog;

public class ExpandTextView extends RelativeLayout {
    /**
     * True while the expanded, full-text view is the one drawn; expand() sets it and collapse()
     * clears it.
     */
    private boolean isCollapsed;
    /**
     * Set only when the posted estimate actually cut the text; setText clears it again.
     */
    private boolean isTruncated;
    /**
     * Both heights are lineHeight × lineCount, filled in by the runnables posted from onMeasure,
     * and stay 0 until then.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private ExpandStateListener stateListener;

    private CharSequence fullText;
    private TextView shrinkTextView;
    private TextView expandedTextView;

    /**
     * 70% opaque white: (int) (0.7 × 255) = 178 alpha.
     */
    private int textColor = Color.argb((int) (0.7 * 255), 255, 255, 255);

    private int maxLines = 1;
    /**
     * Makes onMeasure run the truncation pass only once after each setText or setTextSize, not on
     * every measure.
     */
    private boolean needsLayout = true;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        isCollapsed = true;
        // self attributes
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // init shrink text view
        shrinkTextView = new TextView(context, attrs);
        // Only the shrink view gets the XML attributes, so styling from the layout file reaches
        // the cut text but not the full text.
        shrinkTextView.setTextColor(textColor);
        shrinkTextView.setEllipsize(TextUtils.TruncateAt.END);
        shrinkTextView.setMaxLines(maxLines);
        // No relative rules are given, so both children sit at the top left and overlap; which one
        // is seen depends only on the text colors.
        addView(shrinkTextView, params);

        // init expanded text view
        expandedTextView = new TextView(context);
        // The full-text view starts out hidden, and the expand() call at the end of the
        // constructor makes it the visible one.
        expandedTextView.setTextColor(Color.TRANSPARENT);
        addView(expandedTextView, params);

        setPadding(0, 0, 0, 0);

        // default expanded
        expand();
    }

    /**
     * Shows the full text at once and then grows the height from collapsedHeight to
     * expandedHeight; the listener gets (false, false) right away and (false, true) when the
     * animation ends.
     */
    public void expand() {
        isCollapsed = true;
        shrinkTextView.setTextColor(Color.TRANSPARENT);
        expandedTextView.setTextColor(textColor);

        final Animation ani = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // With collapsedHeight 40 and expandedHeight 200, at interpolatedTime 0.5 the
                // height is 40 + (int) (160 × 0.5) = 120.
                params.height = collapsedHeight
                        + (int) ((expandedHeight - collapsedHeight) * interpolatedTime);
                setLayoutParams(params);
            }
        };
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (stateListener != null) {
                    stateListener.onStateChanged(false, true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        ani.setDuration(300);
        startAnimation(ani);

        // Sent as soon as the animation starts, before any frame has run.
        if (stateListener != null) {
            stateListener.onStateChanged(false, false);
        }
    }

    /**
     * Reverses expand(): the height shrinks back to collapsedHeight, and only when it ends does
     * the cut text replace the full text, so the full text is the one drawn while the height
     * shrinks.
     */
    public void collapse() {

        // Clearing the flag below makes later calls return here at once until expand() runs.
        if(!isCollapsed){
            return;
        }
        isCollapsed = false;
        final Animation ani = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = collapsedHeight
                        + (int) ((expandedHeight - collapsedHeight) * (1 - interpolatedTime));
                setLayoutParams(params);
            }
        };
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                shrinkTextView.setTextColor(textColor);
                expandedTextView.setTextColor(Color.TRANSPARENT);
                if (stateListener != null) {
                    stateListener.onStateChanged(true, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        ani.setDuration(300);
        startAnimation(ani);

        if (stateListener != null) {
            stateListener.onStateChanged(false, false);
        }
    }

    public CharSequence getText() {
        // Returns the expanded view's text, so callers get the uncut text even after the shrink
        // view has been set to a cut copy.
        return expandedTextView.getText();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ViewGroup.LayoutParams params = getLayoutParams();
        // params is fetched before the posts, and both runnables write their height into this same
        // object.
        if(needsLayout) {
            needsLayout = false;

            // Posting defers the work until after the current layout pass, so getWidth() and the
            // TextViews' line counts are set when it runs.
            shrinkTextView.post(new Runnable() {
                @Override
                public void run() {
                    // estimate how many characters fit into maxLines and truncate the text manually
                    if (!TextUtils.isEmpty(fullText)) {
                        final int textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                        ThemeLog.verbose("ExpandTextView", "textWidth = " + textWidth);
                        // Treats every character as about one text size wide: a width of 600 with
                        // a text size of 30 gives 20 characters per line.
                        final int singleLineTextLength = (int) (textWidth / shrinkTextView.getTextSize());

                        ThemeLog.verbose("ExpandTextView", "mTvShrink.getTextSize() = " + shrinkTextView.getTextSize());
                        ThemeLog.verbose("ExpandTextView", "singleLineTextLength = " + singleLineTextLength);
                        // A zero width, or a text size larger than the width, would make the
                        // divisions below divide by zero, so the full text is shown uncut.
                        if (singleLineTextLength == 0) {
                            ThemeLog.infoAlways("ExpandTextView", "singleLineTextLength is zero, show all text");
                            shrinkTextView.setText(fullText);
                            return;
                        }

                        int totalLineTextLength = 0;
                        int preLineNum = 0;
                        int preLineTextLength = 0;
                        int moreOmitLength = 0;
                        String fullTextStr = fullText.toString();
                        if (fullTextStr.contains("\n")) {
                            // Each paragraph starts a new line, so lines are counted per
                            // paragraph; String.split drops trailing empty pieces, so a final
                            // newline adds no line.
                            String[] splitStrs = fullTextStr.split("\n");
                            ThemeLog.debug("ExpandTextView", "splitStrsLength = " + splitStrs.length);
                            int lineNum = 0;
                            for(String currentText : splitStrs) {
                                ThemeLog.verbose("ExpandTextView", "currentText = " + currentText);
                                // A 50-character paragraph at 20 per line counts as 50 / 20 + 1 =
                                // 3 lines; a 40-character one also counts as 3.
                                int currentLineNum = (int)(currentText.length() / singleLineTextLength) + 1;
                                ThemeLog.verbose("ExpandTextView", "currentLineNum = " + currentLineNum);
                                lineNum += currentLineNum;
                                ThemeLog.verbose("ExpandTextView", "lineNum = " + lineNum);
                                // Paragraphs that end before the maxLines-th line are kept whole,
                                // and the +1 keeps their newline.
                                if (lineNum < maxLines) {
                                    preLineNum += currentLineNum;
                                    ThemeLog.verbose("ExpandTextView", "preLineNum = " + preLineNum);
                                    preLineTextLength = preLineTextLength + currentText.length() + 1;
                                    ThemeLog.verbose("ExpandTextView", "preLineTextLength = " + preLineTextLength);
                                } else {
                                    // The paragraph that reaches maxLines fills the lines left
                                    // before the last one; with maxLines 2 and one earlier
                                    // paragraph, this is (2 − 1 − 1) × 20 = 0.
                                    int lastMaybeFullTextLength = (maxLines - preLineNum - 1) * singleLineTextLength;
                                    ThemeLog.verbose("ExpandTextView", "lastFullTextLength = " + lastMaybeFullTextLength);
                                    int lastMaybeFullTextLength2 = currentText.length() - lastMaybeFullTextLength;
                                    // If the rest fits in the last line with 4 characters to
                                    // spare, all of it is kept. Otherwise a full line is kept and
                                    // 4 characters are removed to make room for "...". For
                                    // example, "abc" then 50 characters gives 4 + 0 + 20 = 24 with
                                    // a cut at 20.
                                    if (currentText.length() - lastMaybeFullTextLength <= singleLineTextLength - 4) {
                                        moreOmitLength = 0;
                                        lastMaybeFullTextLength2 = currentText.length() - lastMaybeFullTextLength;
                                    } else {
                                        moreOmitLength = 4;
                                        lastMaybeFullTextLength2 = singleLineTextLength;
                                    }
                                    ThemeLog.verbose("ExpandTextView", "lastMaybeFullTextLength = " + lastMaybeFullTextLength2);
                                    totalLineTextLength = preLineTextLength + lastMaybeFullTextLength + lastMaybeFullTextLength2;
                                    ThemeLog.verbose("ExpandTextView", "totalLineTextLength1 = " + totalLineTextLength);
                                    break;
                                }
                            }
                            // No paragraph reached maxLines, so the total is the text's whole
                            // length plus one per split newline; it is never shorter than the
                            // text, and the cut below is skipped.
                            if (totalLineTextLength == 0) {
                                totalLineTextLength = preLineTextLength;
                                ThemeLog.verbose("ExpandTextView", "totalLineTextLength2 = " + totalLineTextLength);
                            }
                        } else {
                            totalLineTextLength = singleLineTextLength * maxLines;
                            ThemeLog.verbose("ExpandTextView", "totalLineTextLength3 = " + totalLineTextLength);
                            if (fullText.length() > totalLineTextLength) {
                                // With 20 per line, maxLines 2 and 50 characters: total 40,
                                // moreOmitLength 4, so the cut falls at 36.
                                moreOmitLength = 4;
                            }
                        }

                        ThemeLog.verbose("ExpandTextView", "totalLineTextLength = " + totalLineTextLength);
                        ThemeLog.verbose("ExpandTextView", "textLength() = " + fullText.length());
                        // The text is cut only if it is longer than the estimate and the estimate
                        // is longer than the 4 characters it removes; otherwise the shrink view
                        // keeps the text setText gave it.
                        if (totalLineTextLength != 0 && fullText.length() > totalLineTextLength && totalLineTextLength > moreOmitLength) {
                            CharSequence shrinkText = fullText.subSequence(0, (totalLineTextLength - moreOmitLength));
                            shrinkTextView.setText(shrinkText + "...");
                            isTruncated = true;
                        }
                    }
                    // Uses the shrink view's current line count, which the maxLines limit caps, as
                    // the height of the collapsed state.
                    collapsedHeight = shrinkTextView.getLineHeight() * shrinkTextView.getLineCount();
                    params.height = collapsedHeight;
                    setLayoutParams(params);
                    if (stateListener != null) {
                        if (isTruncated) {
                            stateListener.onStateChanged(true, false);
                        } else {
                            stateListener.onStateChanged(false, false);
                        }
                    }
                }
            });

            // Posted after the shrink runnable, so it runs second; while the full text is shown,
            // its height is the one that stays.
            expandedTextView.post(new Runnable() {
                @Override
                public void run() {
                    expandedHeight = expandedTextView.getLineHeight()
                            * expandedTextView.getLineCount();
                    if (isCollapsed) {
                        params.height = expandedHeight;
                        setLayoutParams(params);
                    }
                    if (stateListener != null) {
                        if (isTruncated) {
                            stateListener.onStateChanged(true, false);
                        } else {
                            stateListener.onStateChanged(false, false);
                        }
                    }
                }
            });
        }
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        shrinkTextView.setEllipsize(where);
    }

    @Override
    public void setGravity(int gravity) {
        shrinkTextView.setGravity(gravity);
        expandedTextView.setGravity(gravity);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    public void setMoreArrowInterface(ExpandStateListener listener) {
        stateListener = listener;
    }

    public void setText(CharSequence text) {
        // Resets the truncation state and triggers a new measure, so the posted estimate runs
        // again for the new text.
        needsLayout = true;
        isTruncated = false;
        fullText = text;
        shrinkTextView.setText(text);
        expandedTextView.setText(text);

        requestLayout();
    }

    /**
     * Only the shown view changes now. The other view picks up textColor when the state switches.
     */
    public void setTextColor(int color) {
        textColor = color;
        if (isCollapsed) {
            expandedTextView.setTextColor(color);
        } else {
            shrinkTextView.setTextColor(color);
        }
    }

    public void setTextLineSpacingExtra(float x) {
        shrinkTextView.setLineSpacing(x, 1f);
        expandedTextView.setLineSpacing(x, 1f);
    }

    /**
     * Only the shrink view is limited, and needsLayout is not set here, so the cut estimate picks
     * up the new value at the next setText or setTextSize.
     */
    public void setTextMaxLine(int line) {
        maxLines = line;
        shrinkTextView.setMaxLines(line);
    }

    public void setTextSize(int size) {
        needsLayout = true;
        // TextView.setTextSize(float) reads the value in scaled pixels (sp).
        shrinkTextView.setTextSize(size);
        expandedTextView.setTextSize(size);
        requestLayout();
    }

    /**
     * The first argument is true when the text was cut and after collapse() ends; isAnimationEnd
     * is true only in the callback at the end of expand().
     */
    public interface ExpandStateListener {
        void onStateChanged(boolean isCollapsed, boolean isAnimationEnd);
    }

}
