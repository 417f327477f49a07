/*
 * An expandable question row. Tapping the title shows or hides its content text and swaps the
 * title's arrow; when setViews has supplied the list of sibling rows, the tap first collapses the
 * other rows. Rows are told apart by their title text, so titles in one group must differ for the
 * collapsing to work.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import java.util.ArrayList;

public class ItemViewFeedBackInput extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private TextView titleView;
    private TextView contentView;
    private Drawable arrowLessDrawable;
    private Drawable arrowMoreDrawable;
    /**
     * Shared list of the rows in one group, set through setViews; while it is null, the row
     * toggles alone.
     */
    private ArrayList<ItemViewFeedBackInput> itemViews;

    public ItemViewFeedBackInput(Context context) {
        this(context,null);
    }

    public ItemViewFeedBackInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_view_feedback_input, this);
        view.setBackground(AppContext.getResources().getDrawable(R.drawable.ns_selector_item_feedback_bg));
        titleView = (TextView)view.findViewById(R.id.title);
        contentView = (TextView)view.findViewById(R.id.content);
        // Content starts collapsed.
        contentView.setVisibility(GONE);
        titleView.setOnClickListener(this);

        arrowLessDrawable = getResources().getDrawable(R.drawable.ns_arrow_less);
        arrowMoreDrawable = getResources().getDrawable(R.drawable.ns_arrow_more);
        // Both arrows are given the less arrow's minimum size as bounds, which
        // setCompoundDrawables needs because it draws each drawable with its own bounds.
        arrowLessDrawable.setBounds(0, 0, arrowLessDrawable.getMinimumWidth(), arrowLessDrawable.getMinimumHeight());
        arrowMoreDrawable.setBounds(0, 0, arrowLessDrawable.getMinimumWidth(), arrowLessDrawable.getMinimumHeight());
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setContent(String content){
        contentView.setText(content);
    }

    public void setViews(ArrayList<ItemViewFeedBackInput> views){
        itemViews = views;
    }

    @Override
    public void onClick(View view) {
        if(itemViews != null){
            for(ItemViewFeedBackInput itemViewFeedBackInput:itemViews){
                // A row whose title equals this one's, this row included, is skipped here and
                // handled by the toggle below; every other row is collapsed and given the more
                // arrow.
                if(!TextUtils.equals(itemViewFeedBackInput.titleView.getText(),titleView.getText())){
                    itemViewFeedBackInput.contentView.setVisibility(GONE);
                    itemViewFeedBackInput.titleView.setCompoundDrawables(null, null, arrowMoreDrawable, null);
                }
            }
        }
        // Toggles the visibility, then picks the arrow from the new state: visible content gets
        // the less arrow, and hidden content gets the more arrow.
        contentView.setVisibility(contentView.getVisibility() == GONE ? VISIBLE:GONE);
        Drawable drawable = contentView.getVisibility() != GONE ? arrowLessDrawable : arrowMoreDrawable;
        titleView.setCompoundDrawables(null, null, drawable, null);
    }
}
