/*
 * Gives a ViewPager a gallery look: the centered page is drawn at full size, while neighbours
 * shrink toward minScale and slide inward so side pages show through the pager's padding. The
 * padding ratio and page width are measured lazily on the first transform call and cached, because
 * the pager has to be laid out before those sizes are meaningful.
 */
package cn.dradaria.thememanager.ui.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 实现画廊效果.
 */
public class CoverModeTransformer implements ViewPager.PageTransformer {
    private ViewPager viewPager; //ViewPager
    private float paddingRatio = 0; //左右padding的比例
    private float translationOffset = 0;
    private float pageWidth = 0; //当前页宽度
    private float maxScale = 1; //最大缩放大小
    private float minScale = 0.891f; //最小缩放大小
    private int pageGap = 0; //两侧item显示大小

    public CoverModeTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View view, float offsetPosition) {
        if (paddingRatio == 0) {
            float paddingLeft = viewPager.getPaddingLeft();
            float paddingRight = viewPager.getPaddingRight();
            float widthPager = viewPager.getMeasuredWidth() - paddingLeft - paddingRight;
            // Left padding as a fraction of the page area; subtracting it from offsetPosition
            // makes the page centered between the paddings read as 0.
            paddingRatio = paddingLeft / widthPager; //左右padding的比例
        }
        offsetPosition = offsetPosition - paddingRatio;
        if (pageWidth == 0) {
            pageWidth = view.getWidth();
            // Half of the width lost to scaling: for a 1000px page, 1000 * (2 - 1 - 0.891) / 2 =
            // 54.5px.
            translationOffset = pageWidth * (2 - maxScale - minScale) / 2;
        }

        if (offsetPosition <= -1) {
            view.setTranslationX(translationOffset + pageGap);
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        } else if (offsetPosition <= 1) { //(-1,1]
            // Scale grows linearly toward the center: offset 0 gives 0.891 + 0.109 = 1.0, and
            // offset ±0.5 gives about 0.945.
            float deltaScale = (maxScale - minScale) * Math.abs(1 - Math.abs(offsetPosition));
            // Pulls a page toward the center in proportion to its offset; pages at or beyond ±1
            // keep the full translationOffset shift.
            float translationX = -offsetPosition * translationOffset;

            if (offsetPosition <= -0.5) {
                translationX += (pageGap * Math.abs(Math.abs(offsetPosition) - 0.5f) / 0.5f);
            } else if (offsetPosition >= 0.5) {
                translationX -= (pageGap * Math.abs(Math.abs(offsetPosition) - 0.5f) / 0.5f);
            }
            view.setTranslationX(translationX);
            view.setScaleX(minScale + deltaScale);
            view.setScaleY(minScale + deltaScale);

        } else {
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setTranslationX(-translationOffset - pageGap);
        }
    }
}
