/*
 * Declares the callbacks a detail screen's presenter answers: tab, page and visible range changes,
 * edit mode, and turning a launching Intent into theme or font detail data.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Intent;

import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;

public interface DetailPresenter extends Presenter {

	void onTabChanged(int tabIndex);

	void onPageChanged(int pageIndex);

	void onRangeChanged(int start, int end);
	
	void setEditable(boolean editable);
	
	ThemeDetailIntentData createResource(Intent intent, int resourceType);

	FontDetailIntentData parseIntent(Intent intent);

	void handleIntent(Intent intent);
	
}
