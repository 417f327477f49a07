/*
 * Shows the font results of a search in a grid and marks the fonts already stored on the device.
 * Results reach the fragment either as TypedData search hits or as FontModel ranking entries. Each
 * path keeps only font entries, attaches searchParams to them and passes them to the same
 * FontGridAdapter. The adapter is created the first time getAdapter is called, with source type 2;
 * the ranking path switches it to 6. newInstance packs the keyword, search source and search id
 * into the arguments.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;

import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.TypedData;
import cn.dradaria.thememanager.ui.adapter.FontGridAdapter;
import cn.dradaria.thememanager.ui.adapter.GenericAdapter;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Font tab of search results. The adapter is created lazily in getAdapter, and the callbacks
 * below assume that has already happened.
 */
public class SearchFontResultFragment extends BaseSearchResultItemFragment<FontInfo> {

	private FontGridAdapter adapter;


	/**
	 * Returns null for null or empty input. Otherwise it returns a possibly empty list holding
	 * only FONT entries whose data is a FontInfo, each given the current search parameters and
	 * resWhereBean.
	 */
	private ArrayList<FontModel> toFontResults(List<TypedData> typedDatas) {
		ArrayList<FontModel> list = null;
		if (typedDatas != null && !typedDatas.isEmpty()) {
			list = new ArrayList<FontModel>();
			for (TypedData sd : typedDatas) {
				if (ResourceType.FONT == sd.getType()
						&& sd.getData() instanceof FontInfo) {
					FontInfo fontInfo = (FontInfo) sd.getData();
					fontInfo.initResInfoBean();
					fontInfo.getResInfoBean().setSearchInfoBean(searchParams);
					fontInfo.setResWhereBean(resWhereBean);
					FontModel model = new FontModel(fontInfo);
					list.add(model);
				}
			}
		}
		return list;
	}

	@Override
	protected void appendResults(List<TypedData> typedDatas) {
		adapter.setData(toFontResults(typedDatas));
	}

	/**
	 * Keeps only FontModel items and gives each FontInfo the current search parameters. Like
	 * toFontResults, it returns null when data is null or empty.
	 */
	private ArrayList<FontModel> toSearchResults(List<Object> data) {
		ArrayList<FontModel> results = null;

		if (data != null && !data.isEmpty()) {
			results = new ArrayList<>();

			for (Object object : data) {
				if (object instanceof FontModel) {
					FontModel model = (FontModel) object;
					FontInfo fontInfo = model.getFontInfo();
					fontInfo.initResInfoBean();
					fontInfo.getResInfoBean().setSearchInfoBean(searchParams);
					model.setFontInfo(fontInfo);
					results.add(model);
				}
			}
		}
		return results;
	}

	@Override
	protected void showRankResults(List<Object> data) {
		super.attachSearchInfo(data);

		// The exposure report is sent before the adapter is switched to source type 6 and filled
		// with the ranked models.
		BigDataReporter.reportResSetExposure(
				BigDataReporter.buildResSetSearchMap(null, createRecommendSetInfo(ResourceType.FONT), searchParams));

		adapter.setSourceType(6);
		adapter.setData(toSearchResults(data));
	}

	@Override
	public void onPageEmpty(int selectedId) {
		adapter.setSelectedId(selectedId);
	}

	@Override
	protected ResourceType getSearchType() {
		return ResourceType.FONT;
	}

	@Override
	protected GenericAdapter<FontInfo> getAdapter() {
		if (adapter == null) {
			adapter = new FontGridAdapter(getActivity());
			adapter.setSourceType(2);
			adapter.setKeyword(keyWord);
		}
		return adapter;
	}

	/**
	 * keyWordBean and its getResInfo() must be non-null. All three values go into the argument
	 * Bundle, which the framework restores when it recreates the fragment.
	 */
	public static SearchFontResultFragment newInstance(KeyWordBean keyWordBean) {
		SearchFontResultFragment f = new SearchFontResultFragment();

		Bundle args = new Bundle();

		args.putString("keyWord", keyWordBean.getKeyWord());
		args.putString("search_src", keyWordBean.getResInfo().getSearchSrc());
		args.putInt("search_id", keyWordBean.getResInfo().getSearchId());
		f.setArguments(args);
		return f;
	}

	@Override
	public void onGetLocalRes(Object collection) {
		ThemeLog.infoAlways("SearchFontResultFragment", "onGetLocalRes: collection = " + collection);
		// Any object that is not a LocalFontCollection is ignored.
		if (!(collection instanceof LocalFontCollection)) {
			return;
		}
		List<LocalFont> localFontInfoList = ((LocalFontCollection) collection).getDataCollection();
		if (localFontInfoList != null) {
			// Only the ids of local fonts are handed to the adapter. A null list leaves the
			// adapter's current ids unchanged.
			ArrayList<Integer> ids = new ArrayList<>();
			for (LocalFont f : localFontInfoList) {
				ids.add(f.getFontId());
			}
			adapter.setFontIds(ids);
		}
	}
}
