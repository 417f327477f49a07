/*
 * Fills a summary area made of two views, either from an app record or from raw values. The text
 * view gets HTML-rendered text when there is some, otherwise plain text, and a badge image is
 * loaded from a URL or hidden when there is none.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.data.AppInfoBean;

/**
 * 应用描述信息帮助类
 */
public class AppSummaryUi {
    /**
     * 关联简介区域
     */
    public static void bindSummary(Context c,ImageView extenedIcon, TextView extraInfo, AppInfoBean ai) {
        // 数据验证
        if (ai == null) {
            // With no record, the views are left untouched and keep whatever they showed before.
            return;
        }

        bindSummaryUi(c, extenedIcon, ai.getExtendedIconUrl(), extraInfo, ai.getExtendedText(), ai.getExtendedHtmlText());
    }

    public static void bindSummaryUi(Context c, ImageView extenedIcon, String extendedIconUrl, TextView extraInfo, String extenedText, String extenedHtmlText) {
        NeoStoreLog.debugWithTag("AppSummaryUiHelper", "assembleSummaryUI %s, %s", extenedText, extenedHtmlText);

        // 数据验证
        if (c == null || extenedIcon == null || extraInfo == null) {
            NeoStoreLog.errorWithTag("AppSummaryUiHelper", "null params");
            return;
        }

        // 关联简介
        extraInfo.setText(!TextUtils.isEmpty(extenedHtmlText) ? Html.fromHtml(extenedHtmlText) : extenedText);

        // 角标
        if (TextUtils.isEmpty(extendedIconUrl)) {
            extenedIcon.setVisibility(View.GONE);
        } else {
            extenedIcon.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().displayImage(extendedIconUrl,
                    extenedIcon, CommonUtils.getDefaultImageOptions(c));
        }
    }
}
