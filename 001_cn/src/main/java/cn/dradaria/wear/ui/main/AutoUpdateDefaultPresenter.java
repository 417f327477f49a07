/*
 * Concrete auto-update presenter whose per-item hook does nothing, so only the base class's
 * enqueuing and bookkeeping run.
 */
package cn.dradaria.wear.ui.main;

import cn.dradaria.wear.model.UpdateItem;

public class AutoUpdateDefaultPresenter extends AutoUpdatePresenter {
    @Override
    protected void startItemUpdate(UpdateItem item) {
        // No-op by default
    }

}
