/*
 * Hosts the search screen: a SearchBar on top and one child fragment below it for hot words,
 * keyword suggestions or results. Typing, selecting a keyword and clearing the bar all go through
 * switchContentByType, which tracks currentType and swaps the child through replaceContent. The
 * presenter is registered in onCreate and unregistered in onDestroy, and it saves history and
 * supplies default words. If the screen is rebuilt while results were showing, a saved flag makes
 * the next keyword change re-run the search.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.SearchInfo;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.presenter.SearchActivityPresenter;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.view.SearchBar;
import cn.dradaria.thememanager.ui.viewinterface.DownloadView;
import cn.dradaria.thememanager.ui.viewinterface.TagView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.List;

public class SearchFragment extends BaseFragment<SearchActivityPresenter> implements View.OnClickListener,
    TagView, DownloadView {
	/**
	 * true until the hot-word fragment is shown for the first time. That first instance is created
	 * with argument 2, and every later one with 1.
	 */
	private boolean firstHotWords = true;
	private SearchBar searchBar;

	public enum SearchType {
		HOT, LINK, RESULT
	}

	private SearchLinkFragment linkFragment;
	private SearchType currentType;

	/**
	 * Read back in onCreateView from the saved state, and cleared after it has been acted on once.
	 */
	private boolean shouldResumeResult = false;
	private static final String shouldResumeResultStr="shouldResumeResult";
	private static final String TAG="SearchFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeLog.debug(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		presenter = new SearchActivityPresenter(this);
		presenter.register();
		presenter. requestDefaultWords();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ThemeLog.debug(TAG,"onCreateView");

		if (savedInstanceState != null) {
			shouldResumeResult = savedInstanceState.getBoolean(shouldResumeResultStr);
			ThemeLog.debug(TAG,"mShouldResumeResultAfterRecreate = " + shouldResumeResult);
		}

		View v = inflater.inflate(R.layout.activity_search, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		//搜索页面上的退出按钮
		View head_top_layout=v.findViewById(R.id.back_tv);
		head_top_layout.setOnClickListener(this);

		searchBar = (SearchBar) v.findViewById(R.id.search_bar);
		searchBar.setOnSearchListener(this);
		showInitialHotWords();

	}

	/**
	 * Does nothing when type is null or already current. The second rule means a further keyword
	 * while LINK is showing reuses the same linkFragment. It also means a new RESULT while results
	 * are showing keeps the existing result fragment.
	 */
	private void switchContentByType(SearchType type,  KeyWordBean keyWordBean) {
		if (type == null) {
			ThemeLog.infoAlways(TAG, "setViewVisibleByType: type is null");
			return;
		}

		if (currentType != null && currentType.equals(type)) {
			ThemeLog.infoAlways(TAG, "setViewVisibleByType: same type");
			return;
		}

		ThemeLog.infoAlways(TAG, "setViewVisibleByType: type = " + type);

		// currentType is updated before the child is built, so calls to setSoftInputVisible
		// already see the new type.
		currentType = type;

		BaseFragment f = null;

		switch (type) {
			// HOT returns here, after replacing the content itself, so it can flip firstHotWords
			// once the fragment exists.
			case HOT:
				SearchHotWordFragment hotWordFragment=SearchHotWordFragment.newInstance(firstHotWords ? 2 : 1);
				replaceContent(hotWordFragment);
				firstHotWords = false;
				return;
			case RESULT:
				f = SearchResultFragment.newInstance(keyWordBean);
				break;
			case LINK:
				// keyWordBean must be non-null for LINK and RESULT. Only HOT accepts null.
				linkFragment = SearchLinkFragment.newInstance(keyWordBean.getKeyWord());
				f = linkFragment;
				break;
			default:
				return;
		}

		replaceContent(f);

	}

	private void replaceContent(Fragment f) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment oldFragment = fm.findFragmentById(R.id.content_view);

		if (oldFragment != null) {
			ft.remove(oldFragment);
		}

		ft.replace(R.id.content_view, f);

		// commitAllowingStateLoss lets a switch that happens after the state was saved go ahead
		// instead of throwing IllegalStateException.
		ft.commitAllowingStateLoss();
	}

	private void showInitialHotWords() {
		switchContentByType(SearchType.HOT,null);
	}

	/**
	 * A null keyword is ignored. Otherwise history is saved before the content changes, and the
	 * bar text is replaced only when shouldFocus is true.
	 */
	@Override
	public void onKeyWordSelected(KeyWordBean keyWordBean, boolean shouldFocus) {
		if (keyWordBean != null) {
			ThemeLog.info(TAG, "onSearch: keyWord = " + keyWordBean.toString());
			presenter.saveHistory(keyWordBean);

			if (shouldFocus) {
				searchBar.setEditText(keyWordBean.getKeyWord());
				searchBar.hideSoftInput();
			}

			switchContentByType(SearchType.RESULT, keyWordBean);
		}

	}

	@Override
	public void onClearClick() {
		switchContentByType(SearchType.HOT,null);
	}

	@Override
	public void onKeywordChanged(String keyWord) {
		ThemeLog.info(TAG, "onLink: keyWord = " + keyWord);
		ThemeLog.debug(TAG,"mShouldResumeResultAfterRecreate = " + shouldResumeResult);

		// After a rebuild that happened while results were showing, the first keyword change is
		// treated as a fresh search. The flag is then cleared so this happens only once.
		if (shouldResumeResult) {
			KeyWordBean con = new KeyWordBean();
			con.setKeyWord(keyWord);
			con.setResType((ResourceType)null);
			SearchInfo resInfo = new SearchInfo();
			resInfo.setSearchKey(keyWord);
			resInfo.setSearchSrc("keyword_input");
			// The id hashes the keyword, an underscore and the current milliseconds, so typing the
			// same word twice still gives different search ids.
			int searchId = (keyWord + "_" + System.currentTimeMillis()).hashCode();
			resInfo.setSearchId(searchId);
			con.setResInfo(resInfo);
			onKeyWordSelected(con, false);
			shouldResumeResult = false;
			return;
		}

		// An empty string returns to hot words, while text made only of whitespace leaves the
		// current content unchanged. Only text with something left after trimming reaches the
		// suggestion list.
		if (TextUtils.isEmpty(keyWord)) {
			switchContentByType(SearchType.HOT,null);
			return;
		} else {
			if (TextUtils.isEmpty(keyWord.trim())) {
				return;
			} else {
				ThemeLog.info(TAG, "onLink: trim not empty");
			}
		}

		KeyWordBean keyWordBean = new KeyWordBean();
		keyWordBean.setKeyWord(keyWord);
		switchContentByType(SearchType.LINK, keyWordBean );
		// linkFragment is the one just created, or the one kept from an earlier LINK switch, and
		// it is given the new text either way.
		linkFragment.loadLinks(keyWord);
	}

	@Override
	public void showDefaultWords(List<String> list) {
		searchBar.setDefaultScrollText(list);
	}

	public void setSoftInputVisible(boolean visible) {
		ThemeLog.debug(TAG, "showSoftInput isShow = " + visible);

		if (searchBar == null) {
			return;
		}

		// The keyboard is never shown while results are on screen. Any other request hides it.
		if (visible && currentType != SearchType.RESULT) {
			searchBar.showSoftInput();
		} else {
			searchBar.hideSoftInput();
		}
	}

	@Override
	public void onPause() {
		ThemeLog.debug(TAG,"onPause");
		super.onPause();
		if (searchBar != null) {
			searchBar.onPause();
		}
	}

	@Override
	public void onResume() {
		ThemeLog.debug(TAG,"onResume");
		super.onResume();
		if (searchBar != null) {
			searchBar.onResume();
		}
	}

	/**
	 * Does nothing until the view has been created.
	 */
	public void restoreHotWords() {
		if (searchBar != null) {
			onClearClick();
			searchBar.clearInput();
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ThemeLog.debug(TAG,"onSaveInstanceState");
        // The flag is written only when results are showing. Otherwise onCreateView restores
        // false.
        if (currentType == SearchType.RESULT) {
			outState.putBoolean(shouldResumeResultStr, true);
        }
    }

	@Override
	public void onDestroyView() {
		ThemeLog.debug(TAG,"onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		ThemeLog.debug(TAG,"onDestroy");
		super.onDestroy();
		if(presenter != null) {
			presenter.unregister();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_tv) {
			FragmentActivity act = getActivity();
			// The back button only acts inside HomeActivity, where it moves to page 1.
			if (null != act && act instanceof HomeActivity) {
				((HomeActivity) act).setCurrentPage(1);
			}
		}
	}

    @Override
    public void openSearchPage(String sbLocalRecommends) {
    }
}
