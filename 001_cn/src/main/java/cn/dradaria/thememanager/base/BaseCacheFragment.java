/*
 * Keeps the first view built by createContentView and hands the same instance back on every later
 * onCreateView. It first detaches that view from its previous parent, because a view cannot be
 * added to a second parent.
 */
package cn.dradaria.thememanager.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCacheFragment extends Fragment {
    private View mView = null;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView != null) {
            if (mView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mView.getParent();
                parent.removeView(mView);
            }
        } else {
            // If this returns null nothing is cached, and it is called again on the next
            // onCreateView.
            mView = createContentView(inflater, container, savedInstanceState);
        }
        return mView;
    }
}
