/*
 * Adapts hot issues to an expandable list: each issue is one group showing its title, with exactly
 * one child showing its content. Rows are inflated once and reused through holder tags, and a
 * group row switches its arrow icon and title line limits on its expanded state.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.HotIssue;
import cn.dradaria.wear.R;

import java.util.List;

public class HotIssuesAdapter extends BaseExpandableListAdapter {

	/**
	 * Held as passed; group positions index straight into this list.
	 */
	private List<HotIssue> items;
	private Context context;

	public HotIssuesAdapter(List<HotIssue> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getContent();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child gets id 1; with one child per group, child ids repeat across groups.
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ContentHolder holder;
		if (null == convertView) {
			// Inflated without a parent and tagged with its holder so reuse skips findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_issues_content, null);
			holder = new ContentHolder();
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_hot_issue_content);
			convertView.setTag(holder);
		} else {
			holder = (ContentHolder) convertView.getTag();
		}
		String content = items.get(groupPosition).getContent();
		holder.contentText.setText(content);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each issue has exactly one child, its content.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition).getTitle();
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_issues_title, null);
			holder = new GroupHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_hot_issue_title);
			holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_hot_issue_expand);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		String title = items.get(groupPosition).getTitle();
		holder.titleText.setText(title);
		// Expanded titles drop the ellipsis and allow 29 lines; collapsed ones end in an ellipsis
		// after 2. Both branches set every property, so a recycled row keeps nothing from the
		// other state.
		if (isExpanded) {
			holder.expandIcon.setImageResource(R.drawable.ic_hot_issues_expanded);
			holder.titleText.setEllipsize(null);
			holder.titleText.setMaxLines(29);
		} else {
			holder.expandIcon.setImageResource(R.drawable.ic_hot_issues_unexpanded);
			holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
			holder.titleText.setMaxLines(2);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Content rows can't be selected.
		return false;
	}

	class ContentHolder {
		TextView contentText;
	}

	/**
	 * Caches a group row's title text and expand arrow.
	 */
	class GroupHolder {
		TextView titleText;
		ImageView expandIcon;
	}
}
