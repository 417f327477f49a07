/*
 * Declares a presenter for a filterable list screen: tab and item selection, applying a filter
 * set, loading indicators and page-by-page loading.
 */
package cn.dradaria.thememanager.presenter;

import android.view.View;
import android.widget.AdapterView;

import java.util.Set;

public interface FilterPresenter extends Presenter {

	void onTabSelected(int tabIndex);
	
	void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
	
	void onFilterApplied(boolean filter, Set<Object> items);
	
	void showLoading();
	
	void hideLoading();

	void loadFirstPage();
	void loadNextPage();

}
