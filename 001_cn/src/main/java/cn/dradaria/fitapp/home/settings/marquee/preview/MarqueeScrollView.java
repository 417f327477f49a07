/*
 * SurfaceView that draws a scrolling text marquee from a background thread. setText repeats the
 * text to a minimum length, computes a start point and splits it into lines for vertical mode;
 * setState(false) then submits the endless scroll loop to a single-thread executor. Each loop pass
 * draws one frame through drawText and moves the text left (horizontal) or up (vertical) by speed
 * pixels, wrapping once it has fully left the view. A volatile stop flag ends the loop, and
 * drawText and surfaceDestroyed lock on the view, so no frame starts after the surface is reported
 * destroyed.
 */
package cn.dradaria.fitapp.home.settings.marquee.preview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description 跑马灯视图
 */
public class MarqueeScrollView extends SurfaceView implements SurfaceHolder.Callback {

    private Paint paint = null;
    private SurfaceHolder surfaceHolder;
    /**
     * Written on the UI thread and read on the scroll thread, hence volatile; true ends scroll()
     * and makes drawText skip frames.
     */
    private volatile boolean isTextViewStopped = false;
    /**
     *    true:(文字方向)水平   false:垂直
     */
    private volatile boolean isHorziontal = true;
    //文字移动速度
    private int speed = 1;
    //显示的文字
    private String text = "";
    //字体大小
    private float textSize = 240F;
    //字体颜色
    private int labelColor = Color.BLACK;
    private int viewWidth = 0;
    private int viewHeight = 0;
    //文字宽度
    private float textWidth = 0;
    //文字总长度
    private float textHeight = 0F;
    // 文字x坐标
    private volatile float currentX = 0F;
    // 文字y 坐标
    private volatile float currentY = 0F;
    //第一次开始
    private boolean isFirsr = false;
    /**
     * Cached by measureLineHeight on first use, so later text size changes do not alter the line
     * height it returns.
     */
    private Paint.FontMetrics fontMetrics;

    //垂直显示时按行切分的文字
    private List<String> listShow = new LinkedList<>();

    private Context context;

    /**
     * A single thread means at most one scroll loop runs at a time; it is recreated after
     * surfaceDestroyed shuts it down.
     */
    private ExecutorService singleExecutor;

    /**
     * This constructor prepares paint and surfaceHolder with the default attributes.
     */
    public MarqueeScrollView(Context paramContext) {
        super(paramContext);
        context = paramContext;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        paint = new Paint();
        paint.setColor(labelColor);
        paint.setTextSize(textSize);
    }

    public MarqueeScrollView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        context = paramContext;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        paint = new Paint();

        // Attributes are read by index within the MarqueeScrollView styleable. Orientation is read
        // before setText so the matching spacer is used. setText runs before the color and size
        // are applied, and its start point is recomputed on the first setState(false).
        TypedArray arr = getContext().obtainStyledAttributes(paramAttributeSet, R.styleable.MarqueeScrollView);
        isHorziontal = arr.getBoolean(1, isHorziontal);
        speed = arr.getInteger(4, speed);
        setText(arr.getString(5));
        labelColor = arr.getColor(2, labelColor);
        textSize = arr.getDimension(3, textSize);

        paint.setColor(labelColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.createFromAsset(paramContext.getAssets(), "font/NotoSansHans-Regular.otf"));
        // The surface is placed above the window and made translucent, so the pixels that drawText
        // clears show whatever lies beneath.
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
    }

    private int measureLineHeight(float textSize) {
        if (paint == null) {
            paint = new Paint();
            paint.setTextSize(textSize);
        }
        if (fontMetrics == null) {
            fontMetrics = paint.getFontMetrics();
        }
        // Ascent is negative and descent positive, so this is the full glyph height plus 10, e.g.
        // an ascent of -200 and a descent of 50 give 260.
        return (int) Math.abs(fontMetrics.ascent - fontMetrics.descent) + 10;
    }

    private int calcRepeatCount(int strLength) {
        // For a length n below 201 this returns 201 / n + 1, so the repeated text exceeds 201
        // characters, e.g. 2 gives 101 and 10 gives 21; n of 0, or 201 and above, gives 1.
        int width = 201;
        if (strLength > 0 && width > strLength) {
            return width / strLength + 1;
        } else {
            return 1;
        }
    }


    /**
     * @Description 绘制文字
     * @param coordinateX
     * @param coordinateY 文字坐标
     */
    private void drawText(float coordinateX, float coordinateY) {
        // Shares the lock with surfaceDestroyed, which sets the stop flag inside it, so no frame
        // begins once the surface is reported destroyed.
        synchronized (this) {
            if (!isTextViewStopped) {
                Canvas canvas = surfaceHolder.lockCanvas();
                try {
                    // Clearing with CLEAR erases the previous frame to transparent instead of
                    // painting over it.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (!isHorziontal) {
                        int heightDis = measureLineHeight(textSize);

                        float offsetX;
                        for (int j = 0; j < listShow.size() && !isTextViewStopped; j++) {
                            String arrStr = listShow.get(j);
                            // Each line is centered on its own; a width that leaves no positive
                            // offset keeps the x of the previous line, or the x passed in.
                            offsetX = (viewWidth - paint.measureText(arrStr)) / 2;
                            // 居中位置无效时沿用上一行的横坐标
                            if (offsetX > 0) {
                                coordinateX = offsetX;
                            }
                            float tempX = coordinateY + (j + 1) * heightDis;
                            // Lines that TextLineChecker flags are drawn 50 px higher.
                            if (TextLineChecker.getInstance(context).needsOffset(arrStr)) {
                                tempX = tempX - 50f;
                            }
                            if (heightDis + tempX < 0) {
                                continue;
                            }
                            // Lines run top to bottom, so the first baseline more than one line
                            // below the view ends the frame.
                            if (tempX > viewHeight + heightDis) {
                                break;
                            }
                            canvas.drawText(arrStr, coordinateX, tempX, paint);

                        }
                    } else {
                        canvas.drawText(text, coordinateX, coordinateY, paint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    //   初始化字体位置
    private void initStartPoint() {
        LogUtils.debug("[MarqueeScrollView]", "initStartPoint: mChartArray = " + listShow);
        // A null text leaves the previous position unchanged.
        if(text==null){
            return ;
        }
        currentX = 0;
        currentY = 0;
        if (this.isHorziontal) {
            textWidth =  paint.measureText(text);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            currentX = 0;
            // The baseline centers the line box, e.g. a viewHeight of 1080, a line height of 260
            // and an ascent of -200 give 410 + 200 = 610; text narrower than the view is centered
            // horizontally, wider text starts at x 0.
            currentY = (viewHeight-measureLineHeight(textSize))/2 + Math.abs(fontMetrics.ascent);
            if (textWidth < viewWidth) {
                currentX = (viewWidth - textWidth) / 2;
            }
        } else {
            // The height counts one line per character of the whole repeated text, not per split
            // line, and x centers a column one textSize wide.
            textHeight = measureLineHeight(textSize) * text.length();
            currentX = (viewWidth - textSize) / 2;
            currentY = 0;
            if (textHeight < viewHeight) {
                currentY = (viewHeight - textHeight) / 2;
            }
        }
    }

    private void splitText() {
        try {
             // Replaces the line list; if splitting throws, each character is appended as its own
             // line.
             listShow = TextSplitter.split(text);
        } catch (Exception e) {
            //切分失败时逐字拆分
           for (int i = 0;i < text.length(); i++){
               listShow.add(i,String.valueOf(text.charAt(i)));
           }
        }
    }

    public void scroll(){
        // Runs on the executor thread until the stop flag is set, drawing one frame per pass.
        while (!isTextViewStopped) {
            if (isHorziontal) {
                drawText(currentX, currentY);
                this.currentX -= this.speed;
                // Wraps to the right edge once the text has fully left on the left, e.g. with a
                // textWidth of 5000 it wraps when x drops below -5000.
                if ((currentX < 0) && (Math.abs(currentX) > textWidth)) {
                    currentX = viewWidth;
                }
            } else {
                drawText(currentX, currentY);
                currentY -= this.speed;
                // Same wrap vertically: once the whole text height has passed above the top, it
                // restarts at the bottom edge.
                if ((currentY < 0) && (Math.abs(currentY) > textHeight)) {
                    currentY = viewHeight;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are taken from the measure specs and used by initStartPoint and drawText.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * @Description 设置为横向还是纵向
     * @param isH
     */
    public void setHorizontal(boolean isH) {
        LogUtils.debug("[MarqueeScrollView]", "setHorizontal(): isHorizontal = " + isH);
        // Only the start point is recomputed; the text is neither rebuilt with the other spacer
        // nor split again.
        isHorziontal = isH;
        this.initStartPoint();
    }

    /**
     * 停止滚动
     */
    public void setOnFinishListener(OnFinishListener listener) {
        // The listener is ignored; any call, null included, only sets the stop flag, which ends
        // the loop and stops drawing.
        this.isTextViewStopped = true;
    }

    /**
     * It has no methods; implementing it only lets a caller pass itself to setOnFinishListener.
     */
    public interface OnFinishListener {
    }

    /**
     * @Description 设置是否继续
     * @param isStop
     */
    public void setState(boolean isStop) {
        LogUtils.debug("[MarqueeScrollView]", "setState()");
        this.isTextViewStopped = isStop;
        if (!isTextViewStopped) {
            // The first start recomputes the start point, by which time onMeasure has supplied the
            // view size.
            if (!this.isFirsr) {
                this.isFirsr = true;
                initStartPoint();
            }
            // Starts run scroll one after another on a single-thread executor.
            if (singleExecutor == null || singleExecutor.isShutdown()) {
                singleExecutor = Executors.newSingleThreadExecutor();
            }
            // Starting again without a stop queues another loop behind the running one on the same
            // thread.
            singleExecutor.execute(this::scroll);
        }
    }

    public void setText(String text) {
        // Null or empty text is ignored, and the previous text is kept.
        if (TextUtils.isEmpty(text)) {
            LogUtils.warn("[MarqueeScrollView]", "setText() text is empty");
            return;
        }
        StringBuilder builder = new StringBuilder();
        String space = isHorziontal ? "               " : "        ";
        // For example, "Hi" is repeated 101 times with a spacer between copies and none after the
        // last; the horizontal spacer is longer than the vertical one.
        int point = calcRepeatCount(text.length());
        for (int i = 0; i < point; i++) {
            builder.append(text);
            if (!(i == point - 1)) {
                builder.append(space);
            }
        }
        // The start point and the line split are both redone for the new text.
        this.text = builder.toString();
        this.initStartPoint();
        splitText();
    }

    /**
     * @Description
     * @param color 设置颜色
     */
    public void setTextColor(int color) {
        labelColor = color;
        // The next frame drawn uses the new color.
        paint.setColor(labelColor);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.debug("[MarqueeScrollView]", "surfaceChanged():");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.debug("[MarqueeScrollView]", "surfaceCreated: ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            // The shutdown lets the running task finish, and the flag just set makes it exit; a
            // later setState(false) creates a new executor.
            this.isTextViewStopped = true;
            if (singleExecutor != null) {
                singleExecutor.shutdown();
            }
            LogUtils.debug("[MarqueeScrollView]", "surfaceDestroyed()");
        }
    }
}
