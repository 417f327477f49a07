/*
 * Draws one open V-shaped stroke (a chevron) whose tip points inward from one of four screen
 * edges, chosen by direction. The geometry is worked out once at construction from the full
 * display size. onDraw rebuilds the path on every frame and applies the current color or gradient
 * and alpha. The color, brightness and stroke-width setters update the shared Paint and request a
 * redraw, while setDirection only stores the value for the next draw.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.dradaria.fitapp.home.settings.marquee.shape.config.EffectConfig;

public class StereoscopicView extends View {


    private int[] colors;

    /**
     * Shared by onDraw and every setter, and created in init, so the setters rely on the
     * constructor having run first.
     */
    private Paint paint;

    private int direction;
    private LinearGradient gradient;
    private Path path;

    private int screenHeight;
    private int screenWidth;

    private float strokeWidth;
    private int size;
    private int halfSize;
    private int quarterSize;
    private int length;
    private Context context;


    private int alpha;
    private int brightness;
    /**
     * Overwritten with the real display density in loadScreenMetrics.
     */
    private float density = 3;

    public StereoscopicView(Context context) {
        super(context);
        path = new Path();
        alpha = 255;
        direction = 1;
        colors = new int[]{Color.GREEN};
        init(context);

    }

    /**
     * 获取屏幕参数
     */
    private void loadScreenMetrics() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }


    private void init(Context context) {
        this.context = context;
        computeSizes();
        // Replaces the green default set in the constructor, so that value never reaches the
        // paint.
        colors = EffectConfig.getEffectColors(this.context, 0);

        paint = new Paint();
        paint.setColor(colors[0]);
        // strokeWidth is still 0 at this point, which Paint treats as a one-pixel hairline until
        // setStrokeWidth is called.
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

    }

    private void computeSizes() {
        loadScreenMetrics();
        size = screenWidth;
        halfSize = screenWidth / 2;
        // On a 1080-pixel-wide screen, size and length are 1080, while halfSize and quarterSize
        // are both 540 because each divides the width by two.
        quarterSize = size / 2;
        length = screenWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();

        // A gradient needs at least two colors; with one color the solid color set earlier is
        // drawn. The gradient spans the left half of the view, and MIRROR reflects it across the
        // rest.
        if (colors != null && colors.length >= 2) {
            gradient = new LinearGradient(0, 0,
                    getWidth() / 2, 0, colors, null, Shader.TileMode.MIRROR);
            paint.setShader(gradient);

        }


        // Coordinates come from the display size rather than getWidth and getHeight, so the
        // chevron lines up with the view only when the view fills the screen.
        switch (direction) {
            // chevron opening at the left edge
            case 1:

                // On a 1080x2340 screen the points are (0,630), (540,1170) and (0,1710), so the
                // tip sits at the vertical center, half the width in.
                path.moveTo(0, screenHeight / 2 - size / 2);
                path.lineTo(halfSize, screenHeight / 2);
                path.lineTo(0, screenHeight / 2 + size / 2);
                break;
            // chevron opening at the right edge
            case 2:
                path.moveTo(screenWidth, screenHeight / 2 - size / 2);
                path.lineTo(screenWidth - halfSize, screenHeight / 2);
                path.lineTo(screenWidth, screenHeight / 2 + size / 2);
                break;
            // chevron opening at the top edge
            case 3:
                path.moveTo(0, 0);
                path.lineTo(length / 2, quarterSize);
                path.lineTo(length, 0);
                break;
            // chevron opening at the bottom edge
            case 4:
                path.moveTo(0, screenHeight);
                path.lineTo(length / 2, screenHeight - quarterSize);
                path.lineTo(length, screenHeight);
                break;
            default:
                break;
        }

        // Applied last on each draw because setting a color on the paint also resets its alpha.
        paint.setAlpha(alpha);
        canvas.drawPath(path, paint);
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        // Maps 0–100 onto 0–255 with truncation, so 50 gives 127. The value is used as given,
        // without clamping.
        alpha = (int) ((this.brightness * 255) / 100f);

        paint.setAlpha(alpha);
        invalidate();
    }

    public void setColor(int[] colors) {
        this.colors = colors;
        if (this.colors != null) {
            // Any length other than one builds a gradient. A single color clears the shader so the
            // solid color shows.
            if (this.colors.length != 1) {
                gradient = new LinearGradient(0, 0,
                        getWidth() / 2, 0, this.colors, null, Shader.TileMode.MIRROR);
                this.paint.setShader(gradient);
            } else {
                this.paint.setShader(null);
                this.paint.setColor(this.colors[0]);
            }

        } else {
            // With null colors, falls back to the first entry of EffectConfig.COLOR_RES_IDS.
            this.paint.setColor(context.getResources().getColor(EffectConfig.COLOR_RES_IDS[0][0]));
        }
        invalidate();
    }

    public void setDirection(int dir) {
        // Does not invalidate, so the new chevron appears at the next redraw.
        direction = dir;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

}
