/*
 * Search input with a rotating hint. It works either as an editable field or as a tap target that
 * opens a search page. In editable mode a text watcher keeps keyword in step with the field,
 * toggles the hint overlay, the delete button and the hint carousel, and forwards changes to the
 * listener. The search button or the keyboard's search action runs doSearch. When the field is
 * blank, doSearch falls back to the carousel or default hint, then records statistics and hands a
 * KeyWordBean to the listener. ScrollHandler advances the carousel every three seconds, and
 * onPause and onResume stop and restart it.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.SearchInfo;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.ui.viewinterface.DownloadView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class SearchBar extends FrameLayout implements View.OnClickListener {

    private ScrollHandler scrollHandler;
    private EditText searchEditText;
    private TextView searchButton;
    private TextView hintText;
    private RelativeLayout deleteLayout;
    /**
     * Current field text, written by SearchTextWatcher and by the fallback in doSearch; this is
     * the term passed to the listener.
     */
    private String keyword;
    private DownloadView searchListener;
    /**
     * When false, the field cannot take focus and any click opens the search page instead.
     */
    private boolean editable = true;
    private List<String> defaultKeywords;
    /**
     * Index of the hint last shown. It starts at 0, so with two or more keywords the first
     * rotation shows index 1.
     */
    private int carouselIndex;
    /**
     * Last carousel keyword shown; getAutoCarouselKeyword prefers it when the field is blank.
     */
    private String carouselKeyword;
    private InputMethodManager inputMethodManager;
    /**
     * setEditText clears this so the next afterTextChanged skips onKeywordChanged; the watcher
     * then sets it back to true.
     */
    private boolean notifyOnTextChange = true;
    private RepeatClickGuard clickGuard;

    public SearchBar(Context context) {
        this(context, null, 0);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads isEditable from the layout attributes, defaulting to true.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchBar, defStyle, 0);
        editable = array.getBoolean(R.styleable.SearchBar_isEditable, true);
        array.recycle();

        initViews();
    }

    private void doSearch(String kw, ResourceType resType) {
        boolean clickSearch = false;

        // A search counts as typed only when kw has non-whitespace text; "  " falls through to the
        // carousel keyword.
        if (!TextUtils.isEmpty(kw) && !TextUtils.isEmpty(kw.trim())) {
            clickSearch = true;
        } else {
            ThemeLog.infoAlways("SearchBar", "doSearch: keyWord is null");
            // The fallback word is written into the field, and setEditText keeps the listener from
            // being told of that change.
            keyword = getAutoCarouselKeyword();
            setEditText(keyword);
        }

        ThemeLog.debug("SearchBar", "doSearch isInput = " + clickSearch);

        // Checks keyword rather than kw. Both callers pass the field itself, and the fallback may
        // return null, which ends the search here.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            ThemeLog.infoAlways("SearchBar", "doSearch: search keyWord is null");
            return;
        }

        // Only typed searches log the "search_input" event; getAutoCarouselKeyword logs its own
        // event for default words.
        if (clickSearch) {
            HashMap<String, String> params = new HashMap<String, String>(2);
            params.put("search_from", "search_input");
            params.put("keyword", keyword.trim());
            StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(), "search", params);
        }

        hideSoftInput();
        ThemeLog.info("SearchBar", "doSearch: keyWord = " + keyword + ", type = " + resType);
        if (searchListener != null) {
            KeyWordBean keyWordBean = new KeyWordBean();
            keyWordBean.setKeyWord(this.keyword);
            keyWordBean.setResType(resType);
            SearchInfo info = new SearchInfo();
            info.setSearchKey(this.keyword);
            info.setSearchSrc(clickSearch ? "keyword_input" : "keyword_carousel");
            // The current millisecond is appended before hashing, so the same word searched at
            // different moments hashes a different string.
            String id = this.keyword + "_" + System.currentTimeMillis();
            info.setSearchId(id.hashCode());
            keyWordBean.setResInfo(info);

            // The report goes out before the listener is called.
            BigDataReporter.reportSearch(BigDataReporter.buildSearchMap(null, info));

            searchListener.onKeyWordSelected(keyWordBean, true);
        }

    }

    private void initViews() {
        inflate(getContext(), R.layout.search_bar, this);

        searchEditText = (EditText)findViewById(R.id.search_edit_text);
        searchButton = (TextView)findViewById(R.id.search_button);
        hintText = (TextView)findViewById(R.id.tv_hint);
        deleteLayout = (RelativeLayout)findViewById(R.id.delete_layout);

        searchButton.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        searchEditText.setOnClickListener(this);

        // Runs after the child views are looked up, because setupViews sets the hint and listeners
        // on them.
        setupViews();

        // init guard
        clickGuard = new RepeatClickGuard();
    }

    private void setupViews() {
        // The hint text depends on whether the user has agreed to the protocol.
        String hintText = ThemeApplication.isAgreedProtocol() ? getResources().getString(
                R.string.home_search_hint1) : getResources().getString(R.string.home_search_hint2);

        setHintText(hintText);
        if (editable) {
            inputMethodManager = (InputMethodManager)getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            searchEditText.addTextChangedListener(new SearchTextWatcher());
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action triggers a search; other actions return
                    // false so default handling applies.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        doSearch(keyword, null);
                        return true;
                    }
                    return false;
                }
            });

            // Showing the keyboard is posted 200 ms later on the calling thread's looper instead
            // of running during construction.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput();
                }
            }, 200L);
        } else {
            // Read-only mode only removes focusability; onClick then routes every click to
            // openSearchPage.
            setEditable(false);
        }
    }

    private String getAutoCarouselKeyword() {
        if (!TextUtils.isEmpty(carouselKeyword)) {
            return carouselKeyword;
        }

        String searchText = hintText.getText().toString();
        String searchText1 = getResources().getString(R.string.home_search_hint1);
        String searchText2 = getResources().getString(R.string.home_search_hint2);
        // The hint counts as a default word only when it differs from both stock hints, meaning
        // the carousel or setHintText has replaced it.
        final boolean useDefaultWord = !TextUtils.isEmpty(searchText)
                && !TextUtils.equals(searchText, searchText1)
                && !TextUtils.equals(searchText, searchText2);
        if (useDefaultWord) {
            ThemeLog.info("SearchBar", "getAutoCarouselKeyword: default search");
            HashMap<String, String> params = new HashMap<String, String>(2);
            params.put("search_from", "search_default_word");
            params.put("keyword", searchText);
            StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(), "search", params);

            return searchText;
        }
        return null;
    }

    private boolean showNextHint() {

        // Stops the carousel and returns false, so ScrollHandler does not queue another message.
        if (hintText == null || defaultKeywords == null || defaultKeywords.isEmpty()) {
            ThemeLog.infoAlways("SearchBar", "showNext: keyWordList is null, stopScroll");
            stopScroll();
            return false;
        }

        // Wraps around the list. With 3 keywords, index 2 goes to 0; with 1 keyword, it stays at
        // 0.
        if (carouselIndex < defaultKeywords.size() - 1) {
            carouselIndex++;
        } else {
            carouselIndex = 0;
        }

        carouselKeyword = defaultKeywords.get(carouselIndex);
        setHintText(carouselKeyword);

        return true;
    }

    private void startScroll() {
        // The hasMessages check keeps repeated calls from stacking timers, so at most one tick is
        // pending.
        if (scrollHandler != null && !scrollHandler.hasMessages(1)) {
            scrollHandler.sendEmptyMessageDelayed(1, 3000L);
        }
    }

    private void stopScroll() {
        if (scrollHandler != null) {
            scrollHandler.removeMessages(1);
        }
    }

    private void setDeleteButtonVisibility(int visibility) {
        deleteLayout.setVisibility(visibility);
    }

    public void showSoftInput() {
        ThemeLog.infoAlways("SearchBar", "showSoftInput");
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void clearInput() {
        setDeleteButtonVisibility(INVISIBLE);
        if (searchEditText != null) {
            setEditText("");
        }
    }

    public void hideSoftInput() {
        ThemeLog.infoAlways("SearchBar", "hideSoftInput");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    public void onPause() {
        ThemeLog.infoAlways("SearchBar", "onPause");
        stopScroll();
    }

    public void onResume() {
        ThemeLog.infoAlways("SearchBar", "onResume");
        startScroll();
    }

    @Override
    public void onClick(View v) {
        if (clickGuard.isFastRepeatClick()) {
            ThemeLog.infoAlways("SearchBar", "onClick: is fast click");
            return;
        }

        // In read-only mode every child click opens the search page with the current keyword,
        // whichever view was tapped.
        if (!editable && searchListener != null) {
            ThemeLog.infoAlways("SearchBar", "onClick: go to search page");
            searchListener.openSearchPage(keyword);
            return;
        }

        switch (v.getId()) {
            // Tapping the field does nothing here; focus and the keyboard follow the normal touch
            // handling.
            case R.id.search_edit_text:
                break;
            case R.id.search_button:
                doSearch(keyword, null);
                break;
            case R.id.delete_layout:
                // The listener is told before the field is emptied. Because clearInput uses
                // setEditText, no onKeywordChanged follows.
                if (searchListener != null) {
                    searchListener.onClearClick();
                }
                clearInput();
                break;
            default:
                break;
        }
    }

    public void setDefaultScrollText(List<String> strList) {
        if (strList == null || strList.isEmpty()) {
            ThemeLog.infoAlways("SearchBar", "setDefaultScrollText: strList is null");
            return;
        }

        // The handler is created lazily. Until a list arrives, startScroll and stopScroll do
        // nothing.
        if (scrollHandler == null) {
            scrollHandler = new ScrollHandler(this);
        }
        // carouselIndex is not reset. If the new list is shorter, showNextHint wraps to 0 once the
        // index is at or past its last entry.
        this.defaultKeywords = strList;
        startScroll();
    }

    public void setEditText(String text) {
        int length = TextUtils.isEmpty(text) ? 0 : text.length();
        if (searchEditText != null) {
            // Only the watcher call triggered by this setText is suppressed; the watcher itself
            // restores the flag.
            notifyOnTextChange = false;
            searchEditText.setText(text);
            // Moves the cursor to the end; null or empty text puts it at 0.
            searchEditText.setSelection(length);
        }
    }

    public void setEditable(boolean editable) {
        searchEditText.setFocusable(editable);
        searchEditText.setFocusableInTouchMode(editable);
    }

    public void setHintText(String text) {
        if (hintText == null || TextUtils.isEmpty(text)) {
            return;
        }
        hintText.setText(text);
    }

    public void setOnSearchListener(DownloadView listener) {
        this.searchListener = listener;
    }

    /**
     * Sets the EditText's own hint, not the overlay TextView that setHintText and the carousel
     * change.
     */
    public void setSearchText(String text) {
        if (searchEditText == null || TextUtils.isEmpty(text)) {
            return;
        }
        searchEditText.setHint(text);
    }

    private static class ScrollHandler extends Handler {
        /**
         * A weak reference means queued carousel messages do not keep a detached bar in memory.
         */
        private WeakReference<SearchBar> barRef;

        public ScrollHandler(SearchBar out) {
            barRef = new WeakReference<SearchBar>(out);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SearchBar out = barRef.get();
            if (out == null) {
                ThemeLog.infoAlways("SearchBar", "handleMessage: out is null");
                return;
            }
            if (msg.what == 1) {
                // Reschedules only after a hint was shown; a false return ends the loop.
                if (out.showNextHint()) {
                    sendEmptyMessageDelayed(1, 3000L);
                }
            }
        }

    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            keyword = editable.toString();
            ThemeLog.info("SearchBar", "afterTextChanged: keyWords = " + keyword);
            // Empty text brings back the overlay hint and the carousel and hides the delete
            // button. Any text hides the hint, pauses the carousel and shows the delete button.
            if (keyword == null || keyword.length() == 0) {
                hintText.setVisibility(VISIBLE);
                startScroll();
                deleteLayout.setVisibility(INVISIBLE);
            } else if (keyword.length() > 0) {
                hintText.setVisibility(GONE);
                stopScroll();
                deleteLayout.setVisibility(VISIBLE);
            }

            // Skipped once after setEditText; typed edits always reach the listener.
            if(notifyOnTextChange && searchListener != null) {
                searchListener.onKeywordChanged(keyword);
            }

            notifyOnTextChange = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }
}
