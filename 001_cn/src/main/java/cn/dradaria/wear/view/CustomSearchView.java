package cn.dradaria.wear.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.SearchListModel;

/**
 * The search bar: a back arrow, the hint (search icon and the suggested keyword) and the input.
 * The back arrow and the keyboard's search action go to the SearchListener; each change of the
 * input goes to the SearchCallback. Searching with an empty input searches the hinted keyword.
 */
public class CustomSearchView extends LinearLayout {

    public interface SearchListener {
        void onBackClick();

        void searchByKeyword(String keyword);
    }

    public interface SearchCallback {
        void onKeywordChanged(String keyword);
    }

    private final EditText input;
    private final TextView searchText;
    private SearchListener searchListener;
    private SearchCallback searchCallback;
    private SearchListModel hint;
    private boolean settingKeyword;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        ImageView backArrow = new ImageView(context);
        backArrow.setId(R.id.iv_back_arrow);
        backArrow.setImageResource(R.drawable.activity_back_arrow);
        addView(backArrow);
        LinearLayout hintLayout = new LinearLayout(context);
        hintLayout.setId(R.id.ll_search_hint);
        ImageView searchIcon = new ImageView(context);
        searchIcon.setId(R.id.img_search);
        hintLayout.addView(searchIcon);
        searchText = new TextView(context);
        searchText.setId(R.id.search_text);
        hintLayout.addView(searchText);
        addView(hintLayout);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        backArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onBackClick();
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText.setVisibility(s.length() == 0 ? VISIBLE : GONE);
                if (!settingKeyword && searchCallback != null) {
                    searchCallback.onKeywordChanged(s.toString());
                }
            }
        });
    }

    private void search() {
        String keyword = input.getText().toString();
        if (TextUtils.isEmpty(keyword) && hint != null) {
            keyword = hint.getKeyword();
        }
        if (searchListener != null) {
            searchListener.searchByKeyword(keyword);
        }
    }

    public void setOnSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setSearchCallback(SearchCallback callback) {
        searchCallback = callback;
    }

    /** Shows the model's title as the hint; its keyword is what an empty search looks for. */
    public void setHint(SearchListModel model) {
        hint = model;
        searchText.setText(model == null ? null : model.getTitle());
    }

    /** Puts keyword in the input, as a search result shows it, without a new real-time search. */
    public void setKeyword(String keyword, boolean ad) {
        settingKeyword = true;
        input.setText(keyword);
        input.setSelection(input.getText().length());
        settingKeyword = false;
    }

    public void showSoftInput() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
