package cn.dradaria.wear.adapter;

import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.presenter.InstallAction;

/**
 * Receives the chosen install action together with the version it applies to.
 */
public interface VersionClickListener {
    void onClick(InstallAction action, VersionBean bean);
}
