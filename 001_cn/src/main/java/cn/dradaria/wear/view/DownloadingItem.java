package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.utils.CommonUtils;

/**
 * Row of a task still downloading in the download manager: progress bar, "done / total" text and a
 * state text (percent, waiting, installing or paused); a tap on the row pauses or resumes through the bound install presenter.
 */
public class DownloadingItem extends BaseInstallButton {

    public DownloadingItem(Context context) {
        super(context);
    }

    public DownloadingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installPresenter != null) {
                    installPresenter.onClick(hook);
                }
            }
        });
    }

    @Override
    public void showInstallPresenter(AppListView item, InstallAction action, AppDownloadTask task,
                                     boolean isAwardGrid, boolean isUpdate) {
        // Updates of a presenter no longer bound to this row are dropped.
        if (!item.equals(installPresenter)) {
            return;
        }
        ProgressBar progress = (ProgressBar) findViewById(R.id.pb_download);
        TextView size = (TextView) findViewById(R.id.tv_download_size);
        TextView state = (TextView) findViewById(R.id.tv_download_state);
        progress.setProgress(Math.max(0, Math.min(100, task.getProgress())));
        size.setText(CommonUtils.formatSize(task.getCurrentSize()) + " / "
                + CommonUtils.formatSize(task.getTotalSize()));
        switch (action) {
            case DOWNLOADING:
            case DOWNLOAD_CONNECT:
                state.setText(task.getProgress() + "%");
                break;
            case DOWNLOAD_WAIT:
                state.setText(R.string.app_waiting);
                break;
            case INSTALLING:
                state.setText(R.string.app_installing);
                break;
            default:
                state.setText(R.string.app_pause);
                break;
        }
    }
}
