/*
 * Declares a search results presenter that runs a query, reacts to filter changes and item clicks,
 * and loads results page by page.
 */
package cn.dradaria.thememanager.presenter;

import android.view.View;
import android.widget.AdapterView;

import java.util.Set;

public interface SearchResultPresenter extends Presenter {

	void onSearch(String query);
	
	void onFilterChanged(Set<Object> filter);
	
	void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
	
	void showLoading();
	
	void hideLoading();

	void loadFirstPage();
	void loadNextPage();

}
