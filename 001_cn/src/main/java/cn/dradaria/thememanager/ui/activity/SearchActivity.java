/*
 * Hosts the search page: a search bar above one content area that swaps between hot words, live
 * suggestions and results. The keyword callbacks onKeywordChanged, onKeyWordSelected and
 * onClearClick all go through setViewVisibleByType, which ignores a repeat of the current type and
 * otherwise swaps the fragment via switchFragment. SearchActivityPresenter is registered in
 * onCreate before the views are built, saves chosen keywords, supplies the default words and is
 * unregistered in onDestroy.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.presenter.SearchActivityPresenter;
import cn.dradaria.thememanager.ui.fragment.SearchHotWordFragment;
import cn.dradaria.thememanager.ui.fragment.SearchLinkFragment;
import cn.dradaria.thememanager.ui.fragment.SearchResultFragment;
import cn.dradaria.thememanager.ui.view.SearchBar;
import cn.dradaria.thememanager.ui.viewinterface.DownloadView;
import cn.dradaria.thememanager.ui.viewinterface.TagView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.List;

public class SearchActivity extends BaseFragmentActivity<SearchActivityPresenter>
        implements View.OnClickListener, TagView, DownloadView {
    private static final String TAG = "SearchActivity";

    private SearchBar searchBar;
    private SearchLinkFragment linkFragment;
    /**
     * Type currently shown; null until the first switch, and compared on each switch to drop
     * repeats.
     */
    private SearchType searchType;

    /**
     * The first hot-word fragment is created with argument 2, every later one with 1.
     */
    private boolean isFirstHotWord = true;

    private void setViewVisibleByType(SearchType type, KeyWordBean keywordBean) {
        if (type == null) {
            ThemeLog.infoAlways(TAG, "setViewVisibleByType: type is null");
            return;
        }

        // Same-type calls return early, so further typing while LINK is shown keeps the existing
        // linkFragment and only loadLinks refreshes it.
        if (this.searchType != null && this.searchType.equals(type)) {
            ThemeLog.infoAlways(TAG, "setViewVisibleByType: same type");
            return;
        }
        ThemeLog.infoAlways(TAG, "setViewVisibleByType: type = " + type);
        this.searchType = type;

        BaseFragment fragment = null;
        switch (type) {
            case HOT:
                // HOT switches and returns at once, and the first-time flag is cleared only after
                // that first use.
                switchFragment(SearchHotWordFragment.newInstance(isFirstHotWord? 2 : 1));
                isFirstHotWord = false;
                return;
            case LINK:
                // LINK and RESULT read keywordBean, so only HOT callers pass null.
                linkFragment = SearchLinkFragment.newInstance(keywordBean.getKeyWord());
                fragment = linkFragment;
                break;
            case RESULT:
                fragment = SearchResultFragment.newInstance(keywordBean);
                break;
            default:
                return;
        }

        switchFragment(fragment);
    }

    /**
     * Removes whatever sits in content_view, then replaces it; commitAllowingStateLoss lets a
     * switch after the state is saved go through without throwing.
     */
    private void switchFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment oldFm = fm.findFragmentById(R.id.content_view);
        if (oldFm != null) {
            ft.remove(oldFm);
        }

        ft.replace(R.id.content_view, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after super.onBackPressed has started finishing the page.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void initViews() {
        this.findViewById(R.id.back_tv).setOnClickListener(this);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        
        // Prefills the bar from the keyWord extra before the hot words are shown.
        searchBar.setSearchText(getIntent().getStringExtra("keyWord"));
        initHotWords();
    }

    private void initHotWords() {
        setViewVisibleByType(SearchType.HOT, null);
        ThemeLog.info(TAG, "initHotWordFragment");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_tv) {
            searchBar.hideSoftInput();
            onBackPressed();
        }
    }

    @Override
    public void onKeyWordSelected(KeyWordBean keywordBean, boolean needUpdate) {
        if (keywordBean != null) {
            ThemeLog.info(TAG, "onSearch: keyWord = " + keywordBean.toString());
            presenter.saveHistory(keywordBean);
            // needUpdate copies the chosen keyword into the edit text and hides the keyboard
            // before the results show.
            if (needUpdate) {
                searchBar.setEditText(keywordBean.getKeyWord());
                searchBar.hideSoftInput();
            }
            setViewVisibleByType(SearchType.RESULT, keywordBean);
        }
    }

    @Override
    public void onKeywordChanged(String keyWord) {
        ThemeLog.info(TAG, "onLink: keyWord = " + keyWord);
        // Empty text returns to hot words; whitespace-only text leaves the current view as it is.
        if (TextUtils.isEmpty(keyWord)) {
            setViewVisibleByType(SearchType.HOT, null);
        } else {
            if (!TextUtils.isEmpty(keyWord.trim())) {
                ThemeLog.info(TAG, "onLink: trim not empty");
                KeyWordBean bean = new KeyWordBean();
                bean.setKeyWord(keyWord);
                setViewVisibleByType(SearchType.LINK, bean);

                // linkFragment is either the one just created by the LINK switch or the one kept
                // from an earlier LINK switch.
                linkFragment.loadLinks(keyWord);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Created before initViews, because the search bar can call onKeyWordSelected, which uses
        // presenter.
        presenter = new SearchActivityPresenter(this);
        presenter.register();
        presenter.requestDefaultWords();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Pairs with register in onCreate.
            presenter.unregister();
        }
    }

    @Override
    public void onClearClick() {
        setViewVisibleByType(SearchType.HOT, null);
    }

    @Override
    public void showDefaultWords(List<String> defaultWords) {
        searchBar.setDefaultScrollText(defaultWords);
    }

    @Override
    public void openSearchPage(String text) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchBar.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        searchBar.onPause();
    }

    public enum SearchType {
        HOT, LINK, RESULT
    }

}
