/*
 * Renders one ad creative inside a transparent FrameLayout and paints ad overlays such as a logo,
 * a countdown ring and text labels. renderAdView stores the Ad, loads its logo bitmap and fetches
 * the creative bytes: a remote image, a default image from assets, or icon data for the mixed
 * image-and-text layout. showView must come after it, because it reads the stored Ad and inserts a
 * GifView or the nested MixView into this view's parent, behind this view. onDraw passes the
 * canvas to the registered listener, and the drawing methods here paint onto whichever canvas they
 * are given, all using one shared Paint. recycleView releases bitmaps and child views every time;
 * onDetachedFromWindow does so only for non-carousel ads.
 */
package com.zendalia.ssp.base.core.view;

import static com.zendalia.ssp.base.core.view.gif.GifView.GifImageType.COVER;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.utils.DrawableUtils;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class AdInnerView extends FrameLayout implements IAdInnerView {

    /**
     * logo is the unscaled logo loaded in renderAdView. matrixLogo is the scaled copy last drawn
     * by drawAdLogo, kept so the next draw can recycle it.
     */
    private Bitmap logo, matrixLogo;
    private GifView imageView;
    private MixView mixView;
    /**
     * One Paint is shared by every drawing method, so each method has to set or reset the state it
     * depends on.
     */
    private Paint mPaint;
    private AdInnerViewOnDrawListener onDrawListener;
    private Context mContext;
    private Ad ad;
    /**
     * Arc bounds are reused across drawAdProccess calls. Any side that a gravity branch does not
     * assign keeps its value from the previous call.
     */
    RectF mArcRectF = new RectF();

    /**
     * w and h are the size given to the constructor. getSize works from w, and the GIF display
     * size is taken from w and h rather than from the measured size.
     */
    private int w, h;
    /**
     * Read once when the class loads and compared as a String in drawAdLogo.
     */
    private static String BASE_SDK_VR = Utils.getSDKVer();

    public AdInnerView(Context context, int width, int height) {
        super(context);
        w = width;
        h = height;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mContext = context;
        // An alpha of 00 makes the background fully transparent, so the creative child added
        // behind this view in the parent shows through.
        setBackgroundColor(Color.parseColor("#00ff0000"));
    }

    /**
     * Converts a scale factor into pixels relative to the constructor width. For example, with w =
     * 1080 and scale 0.35: 0.14 * 1080 * 0.35 = 52.92, which the cast truncates to 52.
     */
    private int getSize(double scale) {
        return (int) (0.14 * w * scale);
    }

    @Override
    public void drawAdLogo(Canvas canvas, float scale) {
        // With no logo loaded, the method returns early when no ad is set or the lg_swh preference
        // is false. When neither holds and logo is still null, the later block skips drawing.
        if (logo == null) {
            if (ad == null) {
                LogUtils.w("ad == null");
                return;
            } else if (!Utils.getSp().getBoolean("lg_swh", true)) {
                LogUtils.w("logo switch  ==  false");
                return;
            }
        }
        if (logo != null) {
            Matrix matrix = new Matrix();
            // String.compareTo is lexicographic, not numeric. "1.4.0" sorts after "1.3.3" and
            // takes the dpi-based branch. In that branch, if Config.getDpi() returns 3.0 and scale
            // is 1, both axes are scaled by 3.0 / 1.5 = 2.
            if (BASE_SDK_VR.compareTo("1.3.3") > 0)
                matrix.postScale(scale * Config.getDpi() / 1.5f, scale * Config.getDpi() / 1.5f);
            else
                matrix.postScale(scale, scale);
            try {
                Bitmap img;
                img = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
                // The scaled copy is drawn so that its bottom-right corner touches this view's
                // bottom-right corner.
                canvas.drawBitmap(img, getWidth() - (img.getWidth()), getHeight() - (img.getHeight()), null);
                // Bitmap.createBitmap can return the source bitmap itself, so the check matrixLogo
                // != logo stops the source logo from being recycled. Only the previous scaled copy
                // is freed before the new one replaces it.
                if (matrixLogo != null && matrixLogo != logo && !matrixLogo.isRecycled()) {
                    matrixLogo.recycle();
                }
                matrixLogo = img;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.w("展示Logo失败");
            }
        }
    }

    /**
     * Draws a dark disc with centered text and a red progress ring, placed in a corner chosen by
     * gravity. It returns the area that DrawableUtils.getArea computes from the ring bounds and
     * getSize(0.35).
     */
    @Override
    public RectF drawAdProccess(Canvas canvas, String text, int textSize, int margin, int strokeWidth, int gravity,
                                int progress) {
        int size = Utils.dp2px(15);
        int stroke = Utils.dp2px(2);
        float x = 0, y = 0;
        mPaint.setTextSize(textSize);
        // The low nibble carries the horizontal gravity and the next nibble the vertical gravity.
        // For any other horizontal value, x stays 0 and the left and right sides of the ring keep
        // their old values. For any vertical value other than TOP or BOTTOM, y stays 0.
        switch (gravity & 0xf) {
            case Gravity.LEFT:
                x = margin + size;
                mArcRectF.left = x - size - stroke;
                mArcRectF.right = x + size + stroke;
                break;
            case Gravity.RIGHT:
                x = getMeasuredWidth() - margin - size;
                mArcRectF.right = x + size + stroke / 2;
                mArcRectF.left = x - size - stroke / 2;
                break;
            default:
                break;
        }
        switch (gravity & 0xf0) {
            case Gravity.TOP:
                y = margin + size;
                mArcRectF.top = y - size - stroke / 2;
                mArcRectF.bottom = y + size + stroke / 2;
                break;
            case Gravity.BOTTOM:
                y = getHeight() - margin - size;
                mArcRectF.bottom = y + size + stroke;
                mArcRectF.top = y - size - stroke;
                break;
        }

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#99000000"));
        canvas.drawCircle(x, y, size + 1, mPaint);
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Align.CENTER);
        // Moving the baseline down by half of (descent + ascent) centers the glyphs vertically on
        // y. strokeWidth then nudges the text further down.
        canvas.drawText(text, x, y - (mPaint.descent() + mPaint.ascent()) / 2 + strokeWidth, mPaint);

        //画圆环
        mPaint.setColor(Color.parseColor("#f25252"));
        mPaint.setStyle(Style.STROKE); // 设置绘制的圆为空心
        mPaint.setAntiAlias(true); // 抗锯齿
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(stroke);
        // Integer arithmetic starting at 12 o'clock (-90°). For example, progress 25 gives 25 *
        // -360 / 100 = -90, a quarter ring swept counter-clockwise. Progress 0 draws no arc.
        canvas.drawArc(mArcRectF, -90, progress * -360 / 100, false, mPaint);

        return DrawableUtils.getArea(this, mArcRectF, getSize(0.35));
    }

    /**
     * Same as the full overload, with the background-box style turned off.
     */
    @Override
    public RectF drawText(Canvas canvas, String text, int textSize, int margin, int strokeWidth, int gravity,
                          boolean small) {
        return drawText(canvas, text, textSize, margin, strokeWidth, gravity, small, false);
    }

    /**
     * Measures the text, derives a padded box from gravity and margin, then draws it in one of
     * three styles. It returns the area that DrawableUtils.getArea computes from the box.
     */
    @Override
    public RectF drawText(Canvas canvas, String text, int textSize, int margin, int strokeWidth, int gravity,
                          boolean small, boolean bg) {
        // The reset is needed because drawAdProccess leaves the Paint in STROKE style, centered
        // alignment and a ring stroke width.
        mPaint.reset();
        RectF area = new RectF();
        Rect rect = new Rect();

        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        mPaint.getTextBounds(text, 0, text.length(), rect);

        // The box is the text bounds plus strokeWidth of padding on each side. For example, bounds
        // of 40x12, strokeWidth 4, margin 10 and LEFT|TOP give left 10, right 58, top 10, bottom
        // 30. For any other gravity, those sides stay 0.
        switch (gravity & 0xf) {
            case Gravity.LEFT:
                area.left = margin;
                area.right = area.left + rect.width() + strokeWidth * 2;
                break;
            case Gravity.RIGHT:
                area.right = getMeasuredWidth() - margin;
                area.left = area.right - rect.width() - strokeWidth * 2;
                break;
            default:
                break;
        }

        switch (gravity & 0xf0) {
            case Gravity.TOP:
                area.top = margin;
                area.bottom = area.top + rect.height() + strokeWidth * 2;
                break;
            case Gravity.BOTTOM:
                area.bottom = getHeight() - margin;
                area.top = area.bottom - rect.height() - strokeWidth * 2;
                break;
        }
        // Small labels get a translucent rounded pill behind the text. The "×" text is excluded
        // from this style and falls through to the next branches.
        if (small && !"×".equals(text)) {
            mPaint.setColor(Color.parseColor("#66000000"));
            canvas.drawRoundRect(area, textSize * (float) 0.5, textSize * (float) 0.5, mPaint);
            mPaint.setColor(Color.parseColor("#aaffffff"));
            mPaint.setStrokeWidth(3);
            mPaint.setStyle(Style.FILL);
            canvas.drawText(text, area.left + strokeWidth, area.bottom - strokeWidth - 2, mPaint);
        } else if (bg) {
            mPaint.setColor(Color.parseColor("#33000000"));
            area.left = margin;
            area.right = area.left + Utils.dp2px(27);
            area.top = margin;
            area.bottom = area.top + Utils.dp2px(14);
            canvas.drawRoundRect(area, textSize * (float) 0.1, textSize * (float) 0.1, mPaint);
            mPaint.setColor(Color.parseColor("#ffffff"));
            mPaint.setTextAlign(Align.CENTER);
            float y = area.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(text, area.centerX(), y, mPaint);
        } else {
            // Default style: a gray-shadowed dark stroked pass, then a light fill pass over the
            // same glyphs, which gives outlined text.
            mPaint.setShadowLayer(25, 0, 0, Color.GRAY);
            mPaint.setColor(Color.parseColor("#66000000"));
            mPaint.setStrokeWidth(4);
            mPaint.setStyle(Style.STROKE);
            canvas.drawText(text, area.left + strokeWidth, area.bottom - strokeWidth - 2, mPaint);
            mPaint.setColor(Color.parseColor("#aaffffff"));
            mPaint.setStrokeWidth(3);
            mPaint.setStyle(Style.FILL);
            canvas.drawText(text, area.left + strokeWidth, area.bottom - strokeWidth - 2, mPaint);
        }
        return DrawableUtils.getArea(this, area, getSize(0.35));
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Resources are released only when an ad is set and it is not a carousel ad. Otherwise they
     * stay held until recycleView is called.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (logo != null && !logo.isRecycled() && ad != null && !ad.isCarousel) {
            logo.recycle();
            logo = null;
        }
        if (matrixLogo != null && !matrixLogo.isRecycled() && ad != null && !ad.isCarousel) {
            matrixLogo.recycle();
            matrixLogo = null;
        }
        if (imageView != null && ad != null && !ad.isCarousel) {
            imageView.free();
            imageView = null;
        }
        if (mixView != null && ad != null && !ad.isCarousel) {
            mixView.recycle();
            mixView = null;
        }
    }

    /**
     * The listener receives the canvas after the FrameLayout's own drawing, so anything it paints
     * lands on top of this view's content.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (onDrawListener != null) {
            onDrawListener.onAdDraw(canvas);
        }
    }

    /**
     * Releases every bitmap and child view whatever the ad type, setting each field to null so a
     * repeated call does nothing.
     */
    @Override
    public void recycleView() {
        if (logo != null && !logo.isRecycled()) {
            logo.recycle();
            logo = null;
        }
        if (matrixLogo != null && !matrixLogo.isRecycled()) {
            matrixLogo.recycle();
            matrixLogo = null;
        }
        if (imageView != null) {
            imageView.free();
            imageView = null;
        }
        if (mixView != null) {
            mixView.recycle();
            mixView = null;
        }
    }

    /**
     * Stores the ad and prepares its data. It returns true only when the creative is usable:
     * non-empty image bytes for the image and default types, or non-empty icon bytes plus a
     * non-empty title for the mixed type. Any other creative type returns false.
     */
    @Override
    public boolean renderAdView(Ad adBean) {
        if (adBean == null) {
            return false;
        }
        ad = adBean;
        // A logo is loaded only when the lg_swh switch is on, the ad sets lg to 1 and gives a
        // non-empty lgsrc. A logo that is still live is reused rather than loaded again.
        if (Utils.getSp().getBoolean("lg_swh", true)) {
            if (ad.lg == 1) {
                if (!TextUtils.isEmpty(ad.lgsrc)) {
                    if (logo == null || logo.isRecycled()) {
                        logo = ImageLoader.getBitmap(ad.lgsrc);
                    }
                }
            }
        }

        boolean res;
        switch (adBean.creative_type) {
            case Ad.CRE_TYPE_IMAGE:
                long start = System.currentTimeMillis();
                LogUtils.i("start call ImageLoader.getByteArray() ");
                ad.img = ImageLoader.getByteArray(ad.imgurl);
                LogUtils.i("end call ImageLoader.getByteArray() cast " + (System.currentTimeMillis() - start));
                res = ad.img != null && ad.img.length > 0;
                break;
            case Ad.CRE_TYPE_DEFAULT:
                start = System.currentTimeMillis();
                LogUtils.i("start call default getByteArray() ");
                // 从 assets 读取默认图片
                byte[] bys = null;
                try {
                    // adBean.imgurl is used here as an asset path. The buffer is sized by
                    // available() and filled with a single read call. An IOException leaves bys
                    // null, so res becomes false.
                    InputStream localStream = mContext.getAssets().open(adBean.imgurl);
                    bys = new byte[localStream.available()];
                    localStream.read(bys);
                    localStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ad.img = bys;
                LogUtils.i("end call default getByteArray() cast " + (System.currentTimeMillis() - start));
                res = ad.img != null && ad.img.length > 0;
                break;
            case Ad.CRE_TYPE_MIX:
                // 准备图文数据
                Ad.Mix mix = ad.mix;
                InputStream inputStream = null;
                try {
                    mix.icon = ImageLoader.getByteArray(mix.imgurl);
                    if (!TextUtils.isEmpty(mix.acimgurl)) {
                        mix.acicon = ImageLoader.getByteArray(mix.acimgurl);
                    } else {
                        // With no action-icon URL, an icon is read from a bundled asset named by
                        // interaction_type. Values 3 and above map to 1, so type 2 reads ac_2.png
                        // and type 5 reads ac_1.png.
                        inputStream = getContext().getAssets().open(
                                String.format("nubia_ad/ac_%s.png",
                                        adBean.interaction_type >= 3 ? 1 : adBean.interaction_type));
                        if (inputStream != null) {
                            mix.acicon = FileUtils.getByteFromStream(inputStream);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.close(inputStream);
                }
                // acicon is not checked here. A missing action icon does not make the render fail;
                // showMix simply skips it.
                res = mix.icon != null && mix.icon.length > 0 && !TextUtils.isEmpty(mix.title);
                break;
            default:
                res = false;
                break;
        }
        return res;
    }

    @Override
    public void setOnDrawListener(AdInnerViewOnDrawListener adInnerViewOnDrawListener) {
        onDrawListener = adInnerViewOnDrawListener;
    }

    /**
     * Requires an earlier successful renderAdView and a parent that is a ViewGroup. Children are
     * added to the parent at index 0, which places them first in drawing order and therefore
     * behind this view's overlays.
     */
    @Override
    public boolean showView() {
        ViewGroup parent = (ViewGroup) getParent();
        boolean res = false;
        switch (ad.creative_type) {
            case Ad.CRE_TYPE_IMAGE:
            case Ad.CRE_TYPE_DEFAULT:
                if (imageView == null) {
                    LogUtils.i("imageView is null");
                    imageView = new GifView(getContext());
                    imageView.setScaleType(ScaleType.FIT_XY);
                    parent.addView(imageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }

                byte[] bys = ad.img;
                // A null Bitmap from ImageLoader.adapterData is taken to mean the bytes are a GIF.
                // In that case they are played through the GifView at the constructor size.
                Bitmap bitmap = ImageLoader.adapterData(imageView, bys);
                if (bitmap == null) {
                    imageView.setGifImageType(COVER);
                    imageView.setShowDimension(w, h);
                    imageView.setGifImage(bys);
                    LogUtils.i("Gif图片");
                } else {
                    LogUtils.i("常规图片");
                    imageView.setImageBitmap(bitmap);
                }
                // The ad's reference to the bytes is cleared once they have been handed to the
                // view. A second showView for the same ad would then find null, and only the image
                // path would report false.
                ad.img = null;
                if (bys != null) {
                    res = true;
                }

                break;
            case Ad.CRE_TYPE_MIX:
                if (mixView == null) {
                    mixView = new MixView(getContext());
                    parent.addView(mixView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                res = mixView.showMix(ad.mix);
                break;
            default:
                return false;
        }

        // Only the child that matches the current creative type is visible. This matters when the
        // view is reused for an ad of a different type.
        if (imageView != null) {
            imageView.setVisibility(
                    ad.creative_type == Ad.CRE_TYPE_IMAGE || ad.creative_type == Ad.CRE_TYPE_DEFAULT
                            ? View.VISIBLE : View.INVISIBLE);
        }
        if (mixView != null) {
            mixView.setVisibility(ad.creative_type == Ad.CRE_TYPE_MIX ? View.VISIBLE : View.INVISIBLE);
        }
        parent.setVisibility(View.VISIBLE);
        return res;
    }

    /**
     * Mixed layout: icon on the left, action icon on the right, and title above subtitle between
     * them. Every size comes from getSize and so scales with the outer view's width.
     */
    public class MixView extends RelativeLayout {
        private TextView title, subtitle;
        private GifView icon, ac_icon;

        public MixView(Context context) {
            super(context);
            init();
        }

        /**
         * The order of these calls matters. title and subtitle set rules that use the ids of icon
         * and ac_icon, and subtitle is placed BELOW title, so the icons must exist first and title
         * must exist before subtitle.
         */
        private void init() {
            setBackgroundColor(Color.parseColor("#333333"));
            initIcon();
            initAcIcon();
            initTitle();
            initSubTitle();
        }

        private void initAcIcon() {
            ac_icon = new GifView(getContext());
            ac_icon.setId(ac_icon.hashCode());
            ac_icon.setScaleType(ScaleType.FIT_XY);
            // With w = 1080, the action icon is (int)(151.2 * 0.54) = 81 px wide by (int)(151.2 *
            // 0.44) = 66 px high, and it sits 81 px from the right edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSize(0.54), getSize(0.44));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = getSize(0.54);
            ac_icon.setLayoutParams(params);
            addView(ac_icon, params);
        }

        private void initIcon() {
            icon = new GifView(getContext());
            icon.setId(icon.hashCode());
            icon.setScaleType(ScaleType.FIT_XY);
            // With w = 1080, the icon is a square of (int)(151.2 * 0.74) = 111 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSize(0.74), getSize(0.74));
            params.leftMargin = getSize(0.2);
            params.addRule(CENTER_VERTICAL);
            icon.setLayoutParams(params);
            addView(icon, params);
        }

        private void initSubTitle() {
            subtitle = new TextView(getContext());
            subtitle.setId(subtitle.hashCode());
            subtitle.setIncludeFontPadding(false);
            subtitle.setGravity(Gravity.CENTER_VERTICAL);
            subtitle.setMaxLines(2);
            subtitle.setText("副标题");
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(0.16));
            subtitle.setTextColor(Color.parseColor("#80FFFFFF"));
            subtitle.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    getSize(0.4));
            params.addRule(RIGHT_OF, icon.getId());
            params.addRule(LEFT_OF, ac_icon.getId());
            params.addRule(BELOW, title.getId());
            params.topMargin = getSize(0.1);
            params.leftMargin = getSize(0.18);
            params.rightMargin = getSize(0.4);
            subtitle.setLayoutParams(params);
            addView(subtitle, params);
        }

        private void initTitle() {
            title = new TextView(getContext());
            title.setId(title.hashCode());
            title.setIncludeFontPadding(false);
            title.setSingleLine();
            title.setTextColor(Color.parseColor("#ffffff"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(0.24));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    getSize(0.28));
            params.addRule(RIGHT_OF, icon.getId());
            params.addRule(ALIGN_TOP, icon.getId());
            params.addRule(LEFT_OF, ac_icon.getId());
            params.leftMargin = getSize(0.18);
            params.rightMargin = getSize(0.4);
            title.setLayoutParams(params);
            addView(title, params);
        }

        /**
         * Invalidates both text views on each redraw of this layout.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            title.invalidate();
            subtitle.invalidate();
        }

        /**
         * Frees only the two GifViews. The TextViews stay attached.
         */
        public void recycle() {
            if (icon != null) {
                icon.free();
                icon = null;
            }
            if (ac_icon != null) {
                ac_icon.free();
                ac_icon = null;
            }
        }

        /**
         * Fills the layout from the Mix data. It returns false only when an exception escapes the
         * outer try.
         */
        public boolean showMix(Ad.Mix mix) {
            try {

                title.setText(mix.title);
                subtitle.setText(mix.sub_title);

                // 颜色设置
                try {
                    title.setTextColor(Color.parseColor("#" + mix.text_color));
                    subtitle.setTextColor(Color.parseColor("#80" + mix.text_color));
                    setBackgroundColor(Color.parseColor("#" + mix.bg_color));
                } catch (Exception e) {
                    LogUtils.w("服务器给的图文中，颜色字段格式不对");
                }

                // 设置图标
                if (mix.icon != null && mix.icon.length != 0) {
                    Bitmap bitmap = ImageLoader.adapterData(icon, mix.icon);
                    if (bitmap != null) {
                        bitmap = DrawableUtils.getRoundedCornerBitmap(bitmap, getSize(0.08));
                        icon.setImageBitmap(bitmap);
                    } else {
                        icon.setGifImageType(COVER);
                        icon.setShowDimension(getSize(0.74), getSize(0.74));
                        icon.showCover();
                        icon.setGifImage(mix.icon);
                        icon.showAnimation();
                    }
                    mix.icon = null;
                }

                // 通用交互
                if (mix.acicon != null && mix.acicon.length != 0) {
                    Bitmap bitmap = ImageLoader.adapterData(ac_icon, mix.acicon);
                    if (bitmap != null) {
                        bitmap = DrawableUtils.getRoundedCornerBitmap(bitmap, getSize(0.04));
                        ac_icon.setImageBitmap(bitmap);
                    } else {
                        ac_icon.setGifImageType(COVER);
                        ac_icon.setShowDimension(getSize(0.54), getSize(0.44));
                        ac_icon.setGifImage(mix.acicon);
                    }
                    mix.acicon = null;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    }
}
