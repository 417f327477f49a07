/*
 * Shows related search words as a horizontal row of green text views. Tapping one records the
 * search type and posts the word on EventBus with the tag request_search_app_related_word. The
 * two-argument constructor inflates the row layout and finds the container that drawRelatedWords
 * fills. The view is made visible only when a non-empty list is drawn.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.RatedItem;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.SearchStatUtils;
import cn.dradaria.wear.utils.stat.SearchType;

import java.util.List;

import org.simple.eventbus.EventBus;

public class HorizontalSearchView extends LinearLayout {

    private LinearLayout relateWordLayout;

    public HorizontalSearchView(Context context) {
        super(context);
    }

    public HorizontalSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.footer_view_relate_word, this);
        relateWordLayout = (LinearLayout) findViewById(R.id.relate_word_content_layout);
    }

    /**
     * Adds one text view per item to the container. A null or empty list only logs and leaves
     * visibility as it was.
     */
    public void drawRelatedWords(List<RatedItem> data) {
        if (data != null && data.size() > 0) {
            NeoStoreLog.debug("xyz,drawRelatedWordLayout with list size:" + data.size());
            Context mContext = getContext();
            int size = data.size();
            for (int i = 0; i < size; i++) {
                RatedItem item = data.get(i);
                TextView textView = new TextView(getContext());
                textView.setText(item.getName());
                textView.setTextColor(mContext.getResources().getColor(
                        R.color.color_green));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
                        .getResources().getDimension(R.dimen.ns_14_sp));
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int left_margin = mContext.getResources().getDimensionPixelSize(
                        R.dimen.ns_10_dp);
                int right_margin = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.ns_10_dp);
                // Gaps go only between words. With three words, the first has only a right margin,
                // the last only a left one and the middle both, so each gap is two ns_10_dp
                // margins wide. A single word takes the first branch and gets only a right margin.
                if (i == 0) {
                    ll.setMargins(0, 0, right_margin, 0);
                } else if (size - 1 == i) {
                    ll.setMargins(left_margin, 0, 0, 0);
                } else {
                    ll.setMargins(left_margin, 0, right_margin, 0);
                }
                relateWordLayout.addView(textView, ll);
                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the word from the tapped view's text, so the posted value is
                        // exactly what is shown.
                        String word  = ((TextView) v).getText().toString();
                        // The search type is set before posting, so it is in place before any
                        // subscriber runs.
                        SearchStatUtils.setSearchType(getContext(), SearchType.SEARCH_RELATED_WORD);
                        EventBus.getDefault().post(word,
                                "request_search_app_related_word");
                    }
                });
            }
            setVisibility(View.VISIBLE);
        } else {
            NeoStoreLog.debug("xyz,drawRelatedWordLayout with no list");
        }
    }
}
