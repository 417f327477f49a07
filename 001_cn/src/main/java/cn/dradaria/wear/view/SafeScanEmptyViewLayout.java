/*
 * A LinearLayout that shows the result of a safe scan: an icon, a headline, a sub-line and a
 * scan-again button. setState switches the texts, headline color and button visibility for two
 * result codes. The button's listener is the hosting Context when it implements OnClickListener.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;

public class SafeScanEmptyViewLayout extends LinearLayout {
    private View mRootView;
    private ImageView mScanIcon;
    private TextView mSuggest1;
    private TextView mSubSuggest2;
    private RelativeLayout mLayoutFail;
    private Button mBtnScanAgain;
    private OnClickListener mClickListener;

    public SafeScanEmptyViewLayout(Context context) {
        this(context, null);
    }

    public SafeScanEmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no views are inflated, so every field stays null and setState must
        // not be called there.
        if (isInEditMode()) {
            return;
        }
        initView(context);
    }

    private void initView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.safe_scan_empty_view, this, true);
        mScanIcon = (ImageView) mRootView.findViewById(R.id.safe_scan_img);
        mSuggest1 = (TextView) mRootView.findViewById(R.id.suggest1);
        mSubSuggest2 = (TextView) mRootView.findViewById(R.id.sub_suggest2);

        mLayoutFail = (RelativeLayout) mRootView.findViewById(R.id.layout_fail);
        mBtnScanAgain = (Button) mRootView.findViewById(R.id.btn_scan_again);
        // The screen that holds this view handles btn_scan_again, so its taps go there.
        if (context instanceof OnClickListener) {
            mClickListener = (OnClickListener) context;
        }

    }

    /**
     * State 1 shows the completed result with the button hidden. State 2 shows the error result
     * with the button visible and wired to mClickListener, which is null when the Context is not a
     * listener. Any other value leaves the views as they are.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
                mLayoutFail.setVisibility(View.VISIBLE);
                mScanIcon.setImageResource(R.drawable.ns_error_update);
                mBtnScanAgain.setVisibility(View.GONE);
                mSuggest1.setText(R.string.scan_complete);
                mSuggest1.setTextColor(getResources().getColor(R.color.color_scan_complete));
                mSubSuggest2.setText(R.string.scan_complete_tips);
                break;

            case 2:
                mLayoutFail.setVisibility(View.VISIBLE);
                mScanIcon.setImageResource(R.drawable.ns_error_update);
                mBtnScanAgain.setVisibility(View.VISIBLE);
                mSuggest1.setText(R.string.scan_error);
                mSuggest1.setTextColor(getResources().getColor(R.color.color_scan_error));
                mSubSuggest2.setText(R.string.scan_error_tips);
                // The listener is attached only in the error state, each time that state is set.
                mBtnScanAgain.setOnClickListener(mClickListener);
                break;

            default:
                break;
        }
    }
}
