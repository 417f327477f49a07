/*
 * Hosts the search flow: a CustomSearchView bar on top and one content fragment below, swapped as
 * the user moves between the idle page, live suggestions and full results. A SearchStatPresenter
 * drives the swaps through the ShareView callbacks. showShareLoading shows the hot-word and
 * history page, showShareError shows real-time suggestions for a keyword, and showShareLink opens
 * the result list. When the mFrom extra is "HomeFragment", the bar and content animate in, the
 * first fragment appears only after the animation ends, and finish suppresses the exit transition.
 * Subclasses supply the hooks and callbacks for cleanup and tracking.
 */
package cn.dradaria.wear.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.search.SearchStatPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ReportHelper;
import cn.dradaria.wear.utils.stat.SearchStatUtils;
import cn.dradaria.wear.utils.stat.SearchType;
import cn.dradaria.wear.view.CustomSearchView;
import cn.dradaria.wear.viewinterface.ShareView;

public abstract class NeoSearchActivity extends BaseFragmentActivity<SearchStatPresenter> implements CustomSearchView.SearchListener, CustomSearchView.SearchCallback, ShareView {
    private String fromSource;
    private CustomSearchView searchView;
    private ImageView backArrow;
    private LinearLayout contentView;
    private LinearLayout searchHintLayout;
    private ImageView searchIcon;
    private TextView searchText;
    private int enterOffsetY;

    /**
     * The exit transition is disabled only for launches from home, matching the custom entry
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (isFromHome()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Calls onCleanup only when ReportHelper still holds a non-empty keyword with searchType -1.
     * It then resets ReportHelper's static state and clears the static current search type, so a
     * later search screen starts fresh.
     */
    @Override
    protected void onDestroy() {
        if (ReportHelper.searchType == -1 && !TextUtils.isEmpty(ReportHelper.keyword)) {
            onCleanup();
        }
        ReportHelper.resetSearchState();
        super.onDestroy();
        SearchStatUtils.currentSearchType = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views are built, so the default word load triggered in initViews sees
        // this type.
        SearchStatUtils.currentSearchType = SearchType.SEARCH_DEFAULT_WORD;
        setContentView(R.layout.search_activity);
        initViews();

        // initViews runs first, so the presenter exists before a deep link triggers
        // searchByKeyword below.
        ActivityStackManager.getInstance().trimActivities(this);
        Intent intent = getIntent();
        // Only a VIEW intent whose "feature" extra is "search" starts a result search for its
        // "keyword" extra. A missing or blank keyword is dropped by searchByKeyword.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            String feature = intent.getStringExtra("feature");
            if ("search".equals(feature)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String keyword = bundle.getString("keyword");
                    searchByKeyword(keyword);
                }
                NeoStoreLog.debugWithTag("neodeeplink", feature + ":" + bundle);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        searchView.hideSoftInput();
    }

    /**
     * Removes whatever sits in content_view and then replaces it, so only one content fragment
     * remains. commitAllowingStateLoss lets the swap run even after state is saved, as can happen
     * from the animation end or a late presenter callback, at the cost that the swap may be lost
     * if the activity is later restored.
     */
    private void switchFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment old = manager.findFragmentById(R.id.content_view);
        if (old != null) {
            transaction.remove(old);
        }
        transaction.replace(R.id.content_view, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reads keyword, display keyword and source from the intent; missing extras reach
     * SearchListModel as null. loadDefaultWord is requested before the entry path is chosen.
     */
    private void initViews() {
        contentView = (LinearLayout) findViewById(R.id.content_view);
        searchView = (CustomSearchView) findViewById(R.id.search_layout);
        backArrow = (ImageView) searchView.findViewById(R.id.iv_back_arrow);
        searchHintLayout = (LinearLayout) searchView.findViewById(R.id.ll_search_hint);
        searchIcon = (ImageView) searchView.findViewById(R.id.img_search);
        searchText = (TextView) searchView.findViewById(R.id.search_text);
        searchView.setOnSearchListener(this);
        searchView.setSearchCallback(this);
        String keyword = "";
        String displayKeyword = "";
        Intent intent = getIntent();
        if (intent != null) {
            keyword = intent.getStringExtra("keyword");
            displayKeyword = intent.getStringExtra("displaykeyword");
            fromSource = getIntent().getStringExtra("mFrom");
        }

        // The content's starting downward offset in pixels, which the entry animation brings back
        // to 0.
        enterOffsetY = getResources().getDimensionPixelSize(R.dimen.ns_36_dp);
        presenter = new SearchStatPresenter(this, new SearchListModel(displayKeyword, keyword));
        presenter.onAttach();
        presenter.loadDefaultWord();

        // From home, the first fragment waits for the entry animation to end. Otherwise it is
        // shown at once, with the keyboard requested visible.
        if (isFromHome()) {
            prepareEnterAnimation();
            // Posted so searchIcon.getWidth() is read after the first layout pass instead of
            // returning 0.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    playEnterAnimation();
                }
            });
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            showShareLoading();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    /**
     * Sets the start values that playEnterAnimation tweens back. The back arrow and text start
     * shifted 100 px right and fully transparent; the content starts pushed down by enterOffsetY
     * and transparent.
     */
    private void prepareEnterAnimation() {
        backArrow.setTranslationX(1 * 100f);
        backArrow.setAlpha(0f);
        searchText.setTranslationX(1 * 100f);
        searchText.setAlpha(0f);
        contentView.setTranslationY(enterOffsetY);
        contentView.setAlpha(0f);
        searchIcon.setVisibility(View.VISIBLE);
    }

    /**
     * All seven animators run together for 250 ms. The hint layout slides left by the icon width
     * plus 8 px; with a 40 px icon, for example, it ends at -48.
     */
    private void playEnterAnimation() {
        Animator backTranslationX = ObjectAnimator.ofFloat(backArrow, "translationX", 0f);
        Animator backAlpha = ObjectAnimator.ofFloat(backArrow, "alpha", 1f);
        Animator textTranslationX = ObjectAnimator.ofFloat(searchText, "translationX", 0f);
        Animator textAlpha = ObjectAnimator.ofFloat(searchText, "alpha", 1f);
        Animator layoutTranslationX = ObjectAnimator.ofFloat(searchHintLayout, "translationX", -searchIcon.getWidth() - 8);
        Animator contentViewTranslationY = ObjectAnimator.ofFloat(contentView, "translationY", 0f);
        Animator alpha = ObjectAnimator.ofFloat(contentView, "alpha", 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(backTranslationX, backAlpha, textTranslationX, textAlpha, layoutTranslationX, contentViewTranslationY, alpha);
        // Returns early if the activity is destroyed (checkable only from API 17) or finishing, so
        // no fragment is committed and no keyboard is requested for a screen that is going away.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                if (isFinishing()) {
                    return;
                }
                showShareLoading();
                searchView.showSoftInput();
            }
        });

        animatorSet.setDuration(250);
        animatorSet.start();
    }

    /**
     * Launches from home finish with RESULT_OK for the caller. Other launches hide the keyboard
     * first and finish without setting a result.
     */
    private void handleBackPress() {
        if (isFromHome()) {
            finishWithResult();
        } else {
            searchView.hideSoftInput();
            finish();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only the exact string "HomeFragment" counts; a null source gives false.
     */
    private boolean isFromHome() {
        return "HomeFragment".equals(fromSource);
    }

    @Override
    public void onBackClick() {
        handleBackPress();
    }

    @Override
    public void showShareInfo(SearchListModel model) {
        searchView.setHint(model);
    }

    @Override
    public void showShareLoading() {
        NeoStoreLog.infoWithTag("SearchActivity", "showHotWordAndHistoryFragment ");
        switchFragment(HotWordAndHistoryFragment.newInstance());
    }

    /**
     * Builds the result fragment's arguments: list type 5, "keyword" set to the first parameter,
     * "key_source" set to the second, and the subclass hook built from both. The keyboard is
     * hidden after the swap, and onResultOpened receives the same pair.
     */
    @Override
    public void showShareLink(String link, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putInt("app_list_type", 5);
        bundle.putString("keyword", link);
        bundle.putString("key_source", keyword);
        bundle.putParcelable("hook", createResultHook(link, keyword));
        Fragment resultFragment = SearchResultFragment.newInstance(bundle);
        switchFragment(resultFragment);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        onResultOpened(link, keyword);
    }

    @Override
    public void showShareResult(String keyword, boolean ad) {
        searchView.setKeyword(keyword, ad);
    }

    /**
     * Swaps in the suggestions fragment with p1 as its "keyword" argument and its own search hook,
     * keeps the keyboard visible, then notifies onRealTimeSearch.
     */
    @Override
    public void showShareError(String p1) {
        NeoStoreLog.infoWithTag("SearchActivity", "showRealTimeSearchFragment ");
        Fragment fragment = RealTimeSearchFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", p1);
        bundle.putParcelable("hook", createSearchHook(p1));
        fragment.setArguments(bundle);
        switchFragment(fragment);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        onRealTimeSearch(p1);
    }

    @Override
    public void showShareEmpty() {
        searchView.hideSoftInput();
    }

    /**
     * Text changes go straight to the presenter's searchByKeyword, while submitted searches go
     * through this activity's searchByKeyword, which filters out blanks first.
     */
    @Override
    public void onKeywordChanged(String keyword) {
        presenter.searchByKeyword(keyword);
    }

    /**
     * Ignores null, empty and whitespace-only input. For example, "  " passes the first check but
     * trims to empty and returns. Otherwise the untrimmed text is what reaches the presenter.
     */
    @Override
    public void searchByKeyword(String p1) {
        if (!TextUtils.isEmpty(p1)) {
            if (TextUtils.isEmpty(p1.trim())) {
                return;
            }
            presenter.searchResultByKeyWord(p1);
        }
    }

    /**
     * Hook for the result list, built from the result keyword and its source keyword as passed to
     * showShareLink.
     */
    protected abstract Hook createResultHook(String s, String s1);

    protected abstract Hook createSearchHook(String s);

    /**
     * Called from onDestroy only under the ReportHelper condition checked there.
     */
    protected abstract void onCleanup();

    /**
     * Called right after the suggestions fragment has been swapped in.
     */
    protected abstract void onRealTimeSearch(String s);

    /**
     * Called right after the result fragment is shown and the keyboard hidden.
     */
    protected abstract void onResultOpened(String keyword, String source);
}
