/*
 * A clickable row that inflates layout_item_view_feedback, can fill its icon, title and id from
 * XML attributes, and on click logs the id and starts the feedback activity. Constructors that
 * take a parentContext keep it apart from the view's own context, and that stored context is used
 * both to inflate the row and to launch the activity.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.thememanager.ui.activity.ThemeUserFeedbackActivity;
import cn.dradaria.wear.utils.NeoStoreLog;

/**
 * Feedback entry row. Tapping it opens ThemeUserFeedbackActivity with this row's id as "intent_id".
 */
public class ItemViewFeedBack extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Stays -1 until a constructor or the id attribute sets it, and the click sends this value.
     */
    private int mId = -1;

    public ItemViewFeedBack(Context context) {
        // Delegates with null attributes, so no icon, title or id is read and mId stays -1.
        this(context,null);
    }

    public ItemViewFeedBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    public ItemViewFeedBack(Context context,Context parentContext,int id) {
        // The view is created on context, but inflation, attribute lookup and the click's
        // startActivity all use parentContext.
        super(context);
        mContext = parentContext;
        mId = id;
        initView(null);
    }
    public ItemViewFeedBack(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,Context parentContext,int id) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = parentContext;
        mId = id;
        initView(attrs);
    }

    public ItemViewFeedBack(Context context, AttributeSet attrs,Context parentContext,int id) {
        super(context, attrs);
        mContext = parentContext;
        mId = id;
        initView(attrs);
    }

    public ItemViewFeedBack(Context context, AttributeSet attrs, int defStyleAttr,Context parentContext,int id) {
        super(context, attrs, defStyleAttr);
        mContext = parentContext;
        mId = id;
        initView(attrs);
    }


    private void initView(AttributeSet attrs){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_view_feedback, this);
        view.setBackground(AppContext.getResources().getDrawable(R.drawable.ns_selector_item_feedback_bg));
        ImageView imageView = (ImageView)view.findViewById(R.id.icon);
        TextView textView = (TextView)view.findViewById(R.id.title);
        // When attributes are present, mId is always taken from the id attribute (-1 if it is
        // absent), replacing any id passed to the constructor.
        if(attrs != null){
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ItemViewFeedBack);
            int resId = ta.getResourceId(R.styleable.ItemViewFeedBack_res,-1);
            String str = ta.getString(R.styleable.ItemViewFeedBack_text_str);
            mId = ta.getInteger(R.styleable.ItemViewFeedBack_id,-1);
            ta.recycle();
            imageView.setImageResource(resId);
            textView.setText(str);
        }
        // The listener goes on the inflated root, which is this row, because inflate attached the
        // layout to it.
        view.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        NeoStoreLog.debugWithTag("ItemViewFeedBack", "onClick-mId:" + mId);
        Intent intent = new Intent();
        intent.setClass(mContext, ThemeUserFeedbackActivity.class);
        intent.putExtra("intent_id", mId);
        mContext.startActivity(intent);
    }
}
