/*
 * Declares a grid screen presenter that reacts to item clicks and filter changes and loads data
 * page by page.
 */
package cn.dradaria.thememanager.presenter;

import android.view.View;
import android.widget.AdapterView;

import java.util.Set;

public interface GridPresenter extends Presenter {

	
	void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
	void onFilterChanged(Set<Object> filter);
	void showLoading();
	
	void hideLoading();
	
	void loadFirstPage();
	void loadNextPage();

}
