/*
 * Shows three short lists for one app (strategy, reviews and news), each a NoScrollListView with
 * its own header row holding a title, a divider and a "more" link. The three lists and the package
 * and apk names arrive in the arguments Bundle built by newInstance and are read back in
 * onCreateView. A header is hidden when its list is null or empty. "More" shows only for lists of
 * more than three items and opens HjDataListActivity with the matching localized type string.
 * applyTheme colors headers and rows for the ad background or the default look, and runs again
 * when applyAdColorStyle is called.
 */
package cn.dradaria.wear.ui.appdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.view.InfoListAdapter;
import cn.dradaria.wear.view.NoScrollListView;

import com.zendalia.data.content.raw.info.HjInfoListItem;

import java.util.ArrayList;
import java.util.List;

public class HotPotFragment extends BaseAppDetailFragment {

	/**
	 * Set in onAttach and used to inflate headers, read strings and start activities, so
	 * onCreateView relies on onAttach having run first.
	 */
	private Context context;

	private NoScrollListView strategyListView;
	private InfoListAdapter strategyAdapter;
	/**
	 * These empty lists are replaced in onCreateView by the argument lists, which are null if a
	 * key is absent.
	 */
	private List<HjInfoListItem> strategyItems = new ArrayList<HjInfoListItem>();

	private NoScrollListView reviewsListView;
	private InfoListAdapter reviewsAdapter;
	private List<HjInfoListItem> reviewsItems = new ArrayList<HjInfoListItem>();

	private NoScrollListView newsListView;
	private InfoListAdapter newsAdapter;
	private List<HjInfoListItem> newsItems = new ArrayList<HjInfoListItem>();

	private String packageName;
	private String apkName;

	private View strategyHeader;
	private TextView strategyMore;
	private TextView strategyTitle;
	private View strategyDivider;

	private View reviewsHeader;
	private TextView reviewsMore;
	private TextView reviewsTitle;
	private View reviewsDivider;

	private View newsHeader;
	private TextView newsMore;
	private TextView newsTitle;
	private View newsDivider;

	/**
	 * Puts everything into the arguments Bundle so the fragment can be rebuilt from it after
	 * recreation; bg is stored under has_ad_bg. The lists go in as parcelable array lists, which
	 * needs HjInfoListItem to be Parcelable.
	 */
	public static HotPotFragment newInstance(ArrayList<HjInfoListItem> strategyItems,
			ArrayList<HjInfoListItem> reviewsItems,
			ArrayList<HjInfoListItem> newsItems, String packageName,
			String apkName, boolean bg) {
		HotPotFragment fragment = new HotPotFragment();

		Bundle args = new Bundle();
		args.putBoolean("has_ad_bg", bg);
		args.putParcelableArrayList("strategyList", strategyItems);
		args.putParcelableArrayList("reviewsList", reviewsItems);
		args.putParcelableArrayList("newsList", newsItems);
		args.putString("packageName", packageName);
		args.putString("apkName", apkName);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Picks one color set from hasAdBackground: the color_ffd200 accent, color_white_14 lines and
	 * white titles on an ad background, or else color_main, line_color and color_black_87. All
	 * three headers get the same colors. Each adapter that exists switches its dark mode and
	 * divider drawable and redraws.
	 */
	private void applyTheme() {
		int colorMain, lineColor, headTextColor;
		if (hasAdBackground) {
			colorMain = getResources().getColor(R.color.color_ffd200);
			lineColor = getResources().getColor(R.color.color_white_14);
			headTextColor = Color.WHITE;
		} else {
			colorMain = getResources().getColor(R.color.color_main);
			lineColor = getResources().getColor(R.color.line_color);
			headTextColor = getResources().getColor(R.color.color_black_87);
		}
		strategyMore.setTextColor(colorMain);
		reviewsMore.setTextColor(colorMain);
		newsMore.setTextColor(colorMain);
		strategyTitle.setTextColor(headTextColor);
		reviewsTitle.setTextColor(headTextColor);
		newsTitle.setTextColor(headTextColor);
		strategyDivider.setBackgroundColor(lineColor);
		reviewsDivider.setBackgroundColor(lineColor);
		newsDivider.setBackgroundColor(lineColor);
		if (reviewsAdapter != null) {
			reviewsAdapter.setDark(hasAdBackground);
			reviewsListView.setDivider(getResources().getDrawable(hasAdBackground ? R.drawable.list_item_divider_white
					: R.drawable.list_item_divider));
			reviewsAdapter.notifyDataSetChanged();
		}
		if (strategyAdapter != null) {
			strategyAdapter.setDark(hasAdBackground);
			strategyListView.setDivider(getResources().getDrawable(hasAdBackground ? R.drawable.list_item_divider_white
					: R.drawable.list_item_divider));
			strategyAdapter.notifyDataSetChanged();
		}
		if (newsAdapter != null) {
			newsAdapter.setDark(hasAdBackground);
			newsListView.setDivider(getResources().getDrawable(hasAdBackground ? R.drawable.list_item_divider_white
					: R.drawable.list_item_divider));
			newsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Passes the flag to the base class, then reruns applyTheme, which reads hasAdBackground.
	 */
	@Override
	public void applyAdColorStyle(boolean hasAdBackground, String adColor) {
		// passes the stored color field, not the argument
		super.applyAdColorStyle(hasAdBackground, this.adColor);
		applyTheme();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before applyTheme at the end of this method, which reads hasAdBackground.
		loadAdBackgroundArgument();
		strategyItems = getArguments().getParcelableArrayList("strategyList");
		reviewsItems = getArguments().getParcelableArrayList("reviewsList");
		newsItems = getArguments().getParcelableArrayList("newsList");
		packageName = getArguments().getString("packageName");
		apkName = getArguments().getString("apkName");
		View rootView = inflater.inflate(R.layout.tab_hot_pot, container, false);

		strategyListView = (NoScrollListView) rootView
				.findViewById(R.id.strategy);
		strategyHeader = LayoutInflater.from(context).inflate(
				R.layout.hot_pot_head, null);
		// Added as a non-selectable header with null data, so the header cannot be clicked as an
		// item, and getItemAtPosition returns null for its position.
		strategyListView.addHeaderView(strategyHeader, null, false);

		strategyTitle = (TextView) strategyHeader
				.findViewById(R.id.left_title);
		strategyTitle.setText(context.getString(R.string.strategy));
		
		strategyDivider = strategyHeader.findViewById(R.id.line_id);

		strategyMore = (TextView) strategyHeader
				.findViewById(R.id.layout_more);
		// Opens the full paged list. The type extra is the localized strategy string that
		// HjDataListActivity matches to choose loadStrategies.
		strategyMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HjDataListActivity.class);
				intent.putExtra("packageName", packageName);
				intent.putExtra("apkName", apkName);
				intent.putExtra("type", context.getString(R.string.strategy));
				context.startActivity(intent);
			}
		});

		strategyAdapter = new InfoListAdapter(context, strategyItems, true);
		strategyListView.setAdapter(strategyAdapter);
		strategyListView.setDividerHeight(1);
		strategyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				HjInfoListItem item = (HjInfoListItem) parent
						.getItemAtPosition(position);
				// Null for the header row, whose data was given as null.
				if (item != null) {
					String itemId = item.id;
					Intent intent = new Intent(context, HjDataDetailActivity.class);
					intent.putExtra("ID", itemId);
					context.startActivity(intent);
				}
			}
		});
		// Only the header is hidden, so an empty section shows neither title nor rows.
		if (strategyItems == null || strategyItems.size() <= 0) {
			strategyHeader.setVisibility(View.GONE);
		}

		// The reviews section is built the same way as the strategy section, using the reviews
		// string for title and type.
		reviewsListView = (NoScrollListView) rootView
				.findViewById(R.id.reviews);
		reviewsHeader = LayoutInflater.from(context).inflate(
				R.layout.hot_pot_head, null);
		reviewsListView.addHeaderView(reviewsHeader, null, false);

		reviewsTitle = (TextView) reviewsHeader
				.findViewById(R.id.left_title);
		reviewsTitle.setText(context.getString(R.string.reviews));

		reviewsMore = (TextView) reviewsHeader
				.findViewById(R.id.layout_more);
		reviewsDivider = reviewsHeader.findViewById(R.id.line_id);
		reviewsMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HjDataListActivity.class);
				intent.putExtra("packageName", packageName);
				intent.putExtra("apkName", apkName);
				intent.putExtra("type", context.getString(R.string.reviews));
				context.startActivity(intent);
			}
		});
		reviewsAdapter = new InfoListAdapter(context, reviewsItems, true);
		reviewsListView.setAdapter(reviewsAdapter);
		reviewsListView.setDividerHeight(1);
		reviewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				HjInfoListItem item = (HjInfoListItem) parent
						.getItemAtPosition(position);
				if (item != null) {
					String itemId = item.id;
					Intent intent = new Intent(context, HjDataDetailActivity.class);
					intent.putExtra("ID", itemId);
					context.startActivity(intent);
				}
			}
		});
		if (reviewsItems == null || reviewsItems.size() <= 0) {
			reviewsHeader.setVisibility(View.GONE);
		}

		// The news section follows the same pattern, using the news string.
		newsListView = (NoScrollListView) rootView.findViewById(R.id.news);
		newsHeader = LayoutInflater.from(context).inflate(R.layout.hot_pot_head, null);
		newsListView.addHeaderView(newsHeader, null, false);

		newsTitle = (TextView) newsHeader
				.findViewById(R.id.left_title);
		newsTitle.setText(context.getString(R.string.news));

		newsMore = (TextView) newsHeader.findViewById(R.id.layout_more);
		newsDivider = newsHeader.findViewById(R.id.line_id);
		newsMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HjDataListActivity.class);
				intent.putExtra("packageName", packageName);
				intent.putExtra("apkName", apkName);
				intent.putExtra("type", context.getString(R.string.news));
				context.startActivity(intent);
			}
		});
		newsAdapter = new InfoListAdapter(context, newsItems, true);
		newsListView.setAdapter(newsAdapter);
		newsListView.setDividerHeight(1);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				HjInfoListItem item = (HjInfoListItem) parent.getItemAtPosition(position);
				if (item != null) {
					String itemId = item.id;
					Intent intent = new Intent(context,
							HjDataDetailActivity.class);
					intent.putExtra("ID", itemId);
					context.startActivity(intent);
				}
			}
		});
		if (newsItems == null || newsItems.size() <= 0) {
			newsHeader.setVisibility(View.GONE);
		}

		// "More" appears only when there are more than three items: 3 strategy items hide it, 4
		// show it. A null list falls to the else branch, although its header is already hidden.
		if (strategyItems != null && strategyItems.size() <= 3) {
			strategyMore.setVisibility(View.GONE);
		} else {
			strategyMore.setVisibility(View.VISIBLE);
		}

		if (reviewsItems != null && reviewsItems.size() <= 3) {
			reviewsMore.setVisibility(View.GONE);
		} else {
			reviewsMore.setVisibility(View.VISIBLE);
		}

		if (newsItems != null && newsItems.size() <= 3) {
			newsMore.setVisibility(View.GONE);
		} else {
			newsMore.setVisibility(View.VISIBLE);
		}
		// Runs last, once every header view and adapter it touches exists.
		applyTheme();
		return rootView;
	}
}
