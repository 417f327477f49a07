/*
 * Callback that receives a list of selected ids together with a list of string results.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import java.util.ArrayList;

public interface ResultListener {
    public void onResult(ArrayList<Object> selectedIds, ArrayList<String> result);
}
