/*
 * Plays an animated GIF as an android.graphics.Movie, scaled to fit the measured bounds and
 * centred. While unpaused, each `onDraw` computes the frame time from uptime, draws that frame and
 * posts the next invalidation. The view therefore drives its own frame loop for as long as the
 * visible flag holds, and the visibility callbacks and `onLayout` keep that flag current.
 * `onMeasure` sets the scale and scaled size that `onLayout` uses to centre the frame. `start`
 * resets the clock, `setPaused` rebases it on resume, and a wrap of the frame time marks a
 * play-through as finished.
 */
package cn.dradaria.wear.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

/**
 * Gif View
 */
public class GifView extends View {

    /**
     * attribute "gifImg".
     */
    private Movie movie;

    /**
     * total time
     */
    private long duration;

    /**
     * the start time
     */
    private long startTime;

    /**
     * current time
     */
    private int currentTime;

    /**
     * last time
     */
    private int lastTime;

    /**
     * Movie size after scaling, set in `onMeasure` and used by `onLayout` for centring.
     */
    private int movieWidth;

    private int movieHeight;

    /**
     * Offset of the scaled frame inside the view, in view pixels.
     */
    private float movieLeft;

    private float movieTop;

    /**
     * Reciprocal of the larger fitting factor from `onMeasure`; `drawMovieFrame` scales the canvas
     * by it.
     */
    private float scale;

    /**
     * Overwritten in the constructor by the application's display density; 3.0 only applies until
     * then.
     */
    private float density = 3.0F;
    /**
     * whether animation paused or not
     */
    private volatile boolean paused;

    /**
     * play animation only once
     */
    private boolean playOnce;

    /**
     * Set on the first wrap of the frame time; only `start` clears it.
     */
    private boolean finished;

    /**
     * When false, `onDraw` still draws but posts no next frame, so the loop stops until a
     * visibility callback sets it back and reposts.
     */
    private boolean visible = true;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs, defStyle);
        density = AppContext.getApplication().getResources().getDisplayMetrics().density;
    }

    /**
     * load gif resources
     *
     * @param resourceId resources id
     */
    private void loadMovieResource(int resourceId) {
        if (resourceId != -1) {
            // Decoded through `MovieCache`; an id of -1, meaning no gifImg attribute, leaves
            // `movie` and `duration` as they were.
            movie = MovieCache.decodeMovie(this.getResources(), resourceId);
            duration = movie.duration();

        }
    }

    @SuppressLint("NewApi")
    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Renders this view through a software layer, so the Movie is drawn on a software
            // canvas.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, 0);
        int gifImg = typedArray.getResourceId(R.styleable.GifView_gifImg, -1);
        paused = typedArray.getBoolean(R.styleable.GifView_gifPaused, false);
        typedArray.recycle();
        loadMovieResource(gifImg);
    }

    /**
     * draw animation frame
     *
     * @param canvas canvas
     */
    private void drawMovieFrame(Canvas canvas) {
        // A frame time smaller than the previous one means the clock wrapped past `duration`, e.g.
        // with `duration` 1000, `lastTime` 980 and now 20. With `playOnce` the view then pauses
        // and hides, though this frame is still drawn.
        if (playOnce && currentTime < lastTime) {
            setPaused(true);
            setVisibility(GONE);
        }
        if (currentTime < lastTime) {
            finished = true;
        }
        movie.setTime(currentTime);
        lastTime = currentTime;
        // The canvas is scaled by `scale`, so the offsets are divided by it to land on view
        // pixels: offset 25 with scale 0.5 is drawn at 50, which maps back to 25.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, movieLeft / scale, movieTop / scale);
        canvas.restore();
    }

    /**
     * set movie
     *
     * @param movie movie
     */
    private void setMovieInternal(Movie movie) {
        if (movie != null) {
            this.movie = movie;
            duration = this.movie.duration();
        }
    }

    /**
     * repaint view
     */
    @SuppressLint("NewApi")
    private void postInvalidateIfVisible() {
        if (visible) {
            // `postInvalidateOnAnimation` schedules the redraw for the next display frame on API
            // 16 and later; older versions invalidate directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * set current time
     */
    private void updateCurrentTime() {
        long time = SystemClock.uptimeMillis();
        // Zero means the clock is unset (fresh or after `start`), so this draw becomes frame time
        // 0.
        if (startTime == 0) {
            startTime = time;
        }
        if (duration == 0) {
            // A zero duration would make the long modulo below throw `ArithmeticException`; 1000
            // ms is used instead.
            duration = 1000;
        }
        // Elapsed time wrapped into [0, duration): 2300 ms after start with `duration` 1000 gives
        // 300.
        currentTime = (int) ((time - startTime) % duration);
    }

    /**
     * pause animation
     */
    public void pause() {
        setPaused(true);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * get movie
     *
     * @return movie
     */
    public Movie getMovie() {
        return movie;
    }

    @Override protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateCurrentTime();
                drawMovieFrame(canvas);
                postInvalidateIfVisible();
            } else {
                // Paused: redraws the stored `currentTime` without scheduling another frame, which
                // is how `setMovieTime` shows a chosen frame.
                drawMovieFrame(canvas);
            }
        }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled movie: a view 200 wide and `movieWidth` 150 give `movieLeft` 25.
        movieLeft = (getWidth() - movieWidth) / 2f;
        movieTop = (getHeight() - movieHeight) / 2f;
        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pWidth = 0;
        int pHeight = 0;
        if (movie == null) {
            pWidth = getSuggestedMinimumWidth();
            pHeight = getSuggestedMinimumHeight();
        } else {
            int movieW = movie.width();
            int movieH = movie.height();
            // Factor used when the movie fits: 3 / density, so with density 3 it is 1 and the
            // movie is unscaled, while with density 2 it is 1.5 and `scale` becomes about 0.67.
            float scaleW = (float) 3 / density;
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            if (wMode != MeasureSpec.UNSPECIFIED) {
                int maxW = MeasureSpec.getSize(widthMeasureSpec);
                if (movieW > maxW) {
                    // A movie wider than the limit gets a shrinking factor instead: 300 wide in
                    // 150 gives 2.
                    scaleW = (float) movieW / maxW;
                }
            }
            float scaleH = (float) 3 / density;
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            if (hMode != MeasureSpec.UNSPECIFIED) {
                int maxH = MeasureSpec.getSize(heightMeasureSpec);
                if (movieH > maxH) {
                    scaleH = (float) movieH / maxH;
                }
            }
            // The larger factor wins, so both dimensions fit and the aspect ratio is kept.
            float s = Math.max(scaleW, scaleH);
            scale = 1f / s;
            movieWidth = (int) (movieW * scale);
            movieHeight = (int) (movieH * scale);
            pWidth = movieWidth;
            pHeight = movieHeight;
        }
        setMeasuredDimension(pWidth, pHeight);
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off stops the frame loop; screen on restarts it by posting a redraw.
        visible = screenState == SCREEN_STATE_ON;
        postInvalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        postInvalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        postInvalidateIfVisible();
    }

    /**
     * set movie
     *
     * @param movie movie
     */
    public void setMovie(final Movie movie) {
        setMovieInternal(movie);
        requestLayout();
    }

    public void setMovieResource(final int resId) {
        loadMovieResource(resId);
        requestLayout();
    }

    public void setMovieTime(int time) {
        // Only visible while paused; unpaused, the next `onDraw` recomputes `currentTime` from the
        // clock and overwrites it.
        currentTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Rebases the clock so playback resumes from `currentTime`: paused at 400 ms and
            // resumed at uptime 10000 gives `startTime` 9600.
            startTime = SystemClock.uptimeMillis() - currentTime;
        }
        invalidate();
    }

    public void setPlayOnce(boolean once) {
        playOnce = once;
    }

    public void start() {
        finished = false;
        // Zero makes `updateCurrentTime` take the next draw's uptime as the new start.
        startTime = 0;
        currentTime = 0;
        lastTime = 0;
        setPaused(false);
    }
}
