/*
 * Lists local themes in a grid without pull-to-refresh by supplying a ThemeGridAdapter to
 * LocalBaseGridListFragment and forwarding item clicks to a MoreSystemThemePresenter. The
 * presenter is created and registered in onCreate and unregistered in onDestroy, so it already
 * exists when the base view is built. onCreateView then asks it to load, and it answers through
 * setAdapter and the loading callbacks.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.thememanager.presenter.MoreSystemThemePresenter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter.ThemeGridAdapter;
import cn.dradaria.thememanager.ui.viewinterface.DataView;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;

public class MoreSystemThemeFragment extends LocalBaseGridListFragment<MoreSystemThemePresenter> implements DataView {

	@Override
	protected boolean isPullEnabled() {
		return false;
	}

	@Override
	protected boolean isLocalGrid() {
		return false;
	}

	@Override
	protected void onPullRefresh() {

	}

	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
		presenter.onItemClick(parent, view, position, id);
	}

	@Override
	public void setAdapter(cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter dataSource) {
		// The presenter's adapter2 ThemeGridAdapter becomes the data source of the existing
		// gridAdapter instead of replacing it.
		gridAdapter.setDataSource(dataSource);
	}

	@Override
	protected SetBackedAdapter createAdapter() {
		return new ThemeGridAdapter(hostContext);
	}

	@Override
	public void showLoading() {
		emptyView.setState(EmptyErrorView.LOADING);
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void showEmpty() {
		emptyView.setState(4);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new MoreSystemThemePresenter(getActivity(), this);
		presenter.register();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// Loading starts only after super.onCreateView has built the grid and the empty view that
		// the callbacks touch.
		presenter.loadLocalThemes();
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.unregister();
	}

	@Override
	public void onClick(View view) {

	}
}
