/*
 * Shows a full-screen empty view in state 5 with only a back arrow, which finishes the activity;
 * the search button and title are hidden.
 */
package cn.dradaria.wear.ui.appdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.view.EmptyViewLayout;

public class NoAppActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private EmptyViewLayout emptyView;
	private RelativeLayout searchButtonLayout;
	private TextView titleView;
	private ImageView backArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_app);
		initViews();
	}

	private void initViews() {
		emptyView = (EmptyViewLayout) findViewById(R.id.empty_view);
		searchButtonLayout = (RelativeLayout) findViewById(R.id.search_button_layout);
		titleView = (TextView) findViewById(R.id.title);
		backArrow = (ImageView) findViewById(R.id.back_arrow);

		// INVISIBLE, unlike GONE, keeps the hidden views' space in the layout, so the other views
		// do not shift.
		searchButtonLayout.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		backArrow.setVisibility(View.VISIBLE);
		emptyView.setState(5);
		backArrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener.
		switch (v.getId()) {
		case R.id.back_arrow:
			finish();
			break;

		default:
			break;
		}

	}
}
