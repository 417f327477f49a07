/*
 * A GridView that records whether a measure pass is under way and, when enabled, jumps to the last
 * item whenever the item count has changed since the last layout.
 */
package cn.dradaria.fitapp.photoalbumdial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PhotoDialGridView extends GridView {
	private int lastCount = 0;
	public boolean measuring = false;
	private boolean singleReverseOpen;

	public PhotoDialGridView(Context context) {
		super(context);
	}

	public PhotoDialGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoDialGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// measuring is true from onMeasure until the next layout pass begins.
		measuring = false;
		int currCount = getCount();
		// lastCount only updates while the option is on. For example, with a count of 3 rising to
		// 5, setSelection(4) is called once, and later layouts at 5 do nothing.
		if (singleReverseOpen && currCount != lastCount ) {
			lastCount = currCount;
			setSelection(getCount() - 1);
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuring = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setSingleReverseOpen(boolean bool) {
		singleReverseOpen = bool;
	}
}
