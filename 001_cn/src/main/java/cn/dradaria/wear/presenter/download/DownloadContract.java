/*
 * A marker contract for the download presenter that adds nothing to LifecycleObserver.
 */
package cn.dradaria.wear.presenter.download;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface DownloadContract extends LifecycleObserver {
}
