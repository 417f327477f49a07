/*
 * Applies one fixed look to two custom views. applyEmptyViewStyle sets a transparent loading
 * background, a loading animation, a refresh button background, a failure text color and a
 * no-network drawable on an EmptyViewLayout. applyInstallButtonStyle sets the idle and downloading
 * backgrounds of a HorizontalProgressInstallButton. The Context is used only to resolve colors
 * through ContextCompat.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import cn.dradaria.wear.R;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;

public class ViewStyleUtils {

  public static void applyEmptyViewStyle(EmptyViewLayout layout,
      Context context) {
    layout.setLoadingBackground(ContextCompat.getColor(context,
        R.color.transparent));
    layout.setLoadingAnimationDrawable(R.drawable.gp_loading_anim_list);
    layout.getBtnRefresh().setBackgroundResource(
        R.drawable.ns_button_main_selector_gp);
    layout.getTvFailed().setTextColor(
        ContextCompat.getColor(context, R.color.color_gp_topic_title));
    layout.setDrawableResNoNet(R.drawable.errp_no_net_gp);
  }

  public static void applyInstallButtonStyle(
      HorizontalProgressInstallButton textView, Context context) {
    textView
        .setRootBgResource(R.drawable.ns_button_horizontal_progress_install_main_bg_gp_selector);
    textView.setRootDownloadingBgResource(R.drawable.gary_process);
    textView
        .setButtonDownloadingBgResource(R.drawable.ns_button_horizontal_progress_install_main_progress_downloading_gp);

    textView.setIsGamePlace(true);
  }
}
