/*
 * Adapts ActionMode.Callback to an ActionModeHandler by forwarding each of its four calls and
 * returning the handler's result. onActionItemClicked maps to onItemClicked, and
 * onPrepareActionMode maps to onPrepare.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class ActionModeCallback implements ActionMode.Callback {

    private ActionModeHandler handler;

    /**
     * The handler must be non-null, since every callback calls it directly.
     */
    public ActionModeCallback(ActionModeHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return handler.onItemClicked(actionMode, menuItem);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return handler.onCreateActionMode(actionMode, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        handler.onDestroyActionMode(actionMode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // A true result tells the ActionMode that the menu or mode was updated.
        return handler.onPrepare(actionMode, menu);
    }


    public interface ActionModeHandler {

        boolean onItemClicked(ActionMode actionMode, MenuItem menuItem);

        boolean onCreateActionMode(ActionMode actionMode, Menu menu);

        void onDestroyActionMode(ActionMode actionMode);

        boolean onPrepare(ActionMode actionMode, Menu menu);
    }
}
