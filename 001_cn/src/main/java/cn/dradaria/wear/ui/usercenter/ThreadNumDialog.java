/*
 * Lets the user pick one of four download thread modes, numbered 0 to 3, in a dialog. show()
 * inflates the layout, binds the four label and check views, builds the dialog and marks the
 * stored mode. highlightMode and applyThreadNum use those views, so show() must run first. A click
 * on a mode row applies that mode, then dismisses the dialog. Applying saves the mode in
 * ModelDelegate. DownloadService is told the new thread count only when the new mode maps to a
 * different count.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.PagerView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

public class ThreadNumDialog {
    private static final String TAG = "b";

    /**
     * Used for resources, inflation and starting DownloadService, and for page selection when it
     * is a PagerView.
     */
    private Context context;
    /**
     * Label and check views for the four modes; bound again on each show() and null before the
     * first call.
     */
    private ImageView threadNum0Check;
    private ImageView threadNum1Check;
    private ImageView threadNum2Check;
    private ImageView threadNum3Check;
    private TextView threadNum0Text;
    private TextView threadNum1Text;
    private TextView threadNum2Text;
    private TextView threadNum3Text;

    public ThreadNumDialog(Context context) {
        this.context = context;
    }

    /**
     * Resets all four rows to black text with hidden checks, then marks the row for mode in the
     * main color. A mode outside 0 to 3 leaves no row marked, yet it is still passed to
     * selectPageIndex when the context is a PagerView.
     */
    private void highlightMode(int mode) {
        threadNum0Text.setTextColor(context.getResources().getColor(R.color.color_black_100));
        threadNum1Text.setTextColor(context.getResources().getColor(R.color.color_black_100));
        threadNum2Text.setTextColor(context.getResources().getColor(R.color.color_black_100));
        threadNum3Text.setTextColor(context.getResources().getColor(R.color.color_black_100));
        threadNum0Check.setVisibility(View.INVISIBLE);
        threadNum1Check.setVisibility(View.INVISIBLE);
        threadNum2Check.setVisibility(View.INVISIBLE);
        threadNum3Check.setVisibility(View.INVISIBLE);


        switch (mode) {
            case 0:
                threadNum0Text.setTextColor(context.getResources().getColor(R.color.color_main));
                threadNum0Check.setVisibility(View.VISIBLE);
                break;
            case 1:
                threadNum1Text.setTextColor(context.getResources().getColor(R.color.color_main));
                threadNum1Check.setVisibility(View.VISIBLE);
                break;
            case 2:
                threadNum2Text.setTextColor(context.getResources().getColor(R.color.color_main));
                threadNum2Check.setVisibility(View.VISIBLE);
                break;
            case 3:
                threadNum3Text.setTextColor(context.getResources().getColor(R.color.color_main));
                threadNum3Check.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if(context instanceof PagerView) {
            ((PagerView) context).selectPageIndex(mode);
        }
    }

    /**
     * ModelDelegate derives the thread count from the mode, so the count is read before and after
     * saving it. A new mode that yields the same count still updates the highlight and the stored
     * mode, but it neither restarts DownloadService nor reports.
     */
    private void applyThreadNum(int mode) {
        NeoStoreLog.debugWithTag(TAG, "adjustDownloadThreadMode:" + mode);
        // Returns early when mode equals getDownloadThreadMode(), the value highlighted on open, so
        // re-selecting changes nothing.
        if (ModelDelegate.getInstance().getDownloadThreadMode() == mode) {
            return;
        }
        highlightMode(mode);
        int oldThreadNum = ModelDelegate.getInstance().getDownloadThreadNumber();
        ModelDelegate.getInstance().setDownloadThreadMode(mode);
        int curThreadNum = ModelDelegate.getInstance().getDownloadThreadNumber();
        //相同的线程数，不需要调用DownloadService
        if(oldThreadNum == curThreadNum) {
            return;
        }
        // The new count goes to DownloadService as download_thread_num with the
        // action_adjust_download_thread_num action; the settings report is sent only on this path.
        Bundle bundle = new Bundle();
        bundle.putInt("download_thread_num", curThreadNum);
        DownloadService.startActionWithExtras(context,
                "action_adjust_download_thread_num", bundle);
        BigDataReporter.reportSettingsDownloadThreads(mode);
    }

    public void show() {
        // The default bottom-margin dimension is used as the dialog margin on all four sides.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ns_default_bottom_margin);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.download_thread_num_dialog, null);
        threadNum0Text = (TextView) dialogView.findViewById(R.id.thread_num_m0);
        threadNum1Text = (TextView) dialogView.findViewById(R.id.thread_num_m1);
        threadNum2Text = (TextView) dialogView.findViewById(R.id.thread_num_m2);
        threadNum3Text = (TextView) dialogView.findViewById(R.id.thread_num_m3);
        threadNum0Check = (ImageView) dialogView.findViewById(R.id.iv_thread_num_checked_m0);
        threadNum1Check = (ImageView) dialogView.findViewById(R.id.iv_thread_num_checked_m1);
        threadNum2Check = (ImageView) dialogView.findViewById(R.id.iv_thread_num_checked_m2);
        threadNum3Check = (ImageView) dialogView.findViewById(R.id.iv_thread_num_checked_m3);
        // Cancelable, with a transparent content background.
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(dialogView))
                .setMargin(padding, padding, padding, padding)
                .setCancelable(true)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View v) {
                        // A double click is ignored, including the dismiss. A click on any other
                        // view id still dismisses without changing the mode.
                        if(CommonUtil.isDoubleClick()) return;
                        if (v.getId() == R.id.item_mode_0) {
                            applyThreadNum(0);
                        } else if (v.getId() == R.id.item_mode_1) {
                            applyThreadNum(1);
                        } else if (v.getId() == R.id.item_mode_2) {
                            applyThreadNum(2);
                        } else if (v.getId() == R.id.item_mode_3) {
                            applyThreadNum(3);
                        }
                        dialog.dismiss();
                    }
                }).create();
        // Runs after the views are bound and before the dialog appears, so it opens with the
        // stored mode marked.
        highlightMode(ModelDelegate.getInstance().getDownloadThreadMode());
        dialog.show();
    }
}
