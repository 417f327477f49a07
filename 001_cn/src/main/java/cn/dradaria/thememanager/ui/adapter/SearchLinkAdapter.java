/*
 * Lists search suggestions. Each row shows a keyword bean's text, with the typed keyword picked
 * out in colour, and a tag whose label and background follow the bean's resource type. setData
 * stores the suggestions and the typed keyword together and refreshes. getView reuses rows through
 * a tag holder and passes each one to bindLinkItem to fill.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.List;

public class SearchLinkAdapter extends BaseAdapter {

    private Context context;
    private String keyword;
    private List<KeyWordBean> links;

    public SearchLinkAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every occurrence of the typed keyword is wrapped in a font tag and the result is parsed with
     * Html.fromHtml. With no match the title is set as plain text. Example: title "dark theme"
     * with keyword "dark" shows a coloured "dark" followed by a plain " theme".
     */
    private void bindLinkItem(LinkHolder holder, KeyWordBean keyWord) {
        if (holder == null || keyWord == null) {
            ThemeLog.error("SearchLinkAdapter", "setItemData: holder is null or keyWord is null");
            return;
        }
        String linkTitle = keyWord.getKeyWord();
        if (linkTitle.contains(keyword)) {
            // 按原文替换，关键词不作为正则表达式
            String newStr = linkTitle.replace(keyword,
                    "<font color=\"#19C1B5\">" + keyword + "</font>");
            holder.linkText.setText(Html.fromHtml(newStr));
        } else {
            holder.linkText.setText(linkTitle);
        }
        // Theme, wallpaper, font and ringtone each get their own label string and tag background.
        // Any other type, or a missing one, gets an empty label.
        ResourceType resType = keyWord.getResType();
        if (resType != null) {
            switch (resType) {
                case THEME:
                    holder.typeTag.setText(R.string.local_list_title_theme);
                    holder.typeTag.setBackground(ThemeApplication.getAppResources().getDrawable(
                            R.drawable.nt_search_link_tag_theme));
                    break;
                case WALLPAPER:
                    holder.typeTag.setText(R.string.wallpaper);
                    holder.typeTag.setBackground(ThemeApplication.getAppResources().getDrawable(
                            R.drawable.nt_search_link_tag_paper));
                    break;
                case FONT:
                    holder.typeTag.setText(R.string.local_list_title_font);
                    holder.typeTag.setBackground(ThemeApplication.getAppResources().getDrawable(
                            R.drawable.nt_search_link_tag_font));
                    break;
                case RINGTONE:
                    holder.typeTag.setText(R.string.title_ring);
                    holder.typeTag.setBackground(ThemeApplication.getAppResources().getDrawable(
                            R.drawable.nt_search_link_tag_ring));
                    break;
                default:
                    holder.typeTag.setText("");
                    break;

            }
        } else {
            ThemeLog.error("SearchLinkAdapter", "setItemData: resType is null");
            holder.typeTag.setText("");
        }
    }

    /**
     * The keyword and the list are set together because bindLinkItem needs both to draw a row.
     */
    public void setData(List<KeyWordBean> list, String keyword) {
        this.links = list;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (links == null) {
            return 0;
        }
        return links.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        LinkHolder holder = null;
        if (itemView == null) {
            holder = new LinkHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.search_link_item_view, parent, false);
            holder.linkText = itemView.findViewById(R.id.search_link_text);
            holder.typeTag = itemView.findViewById(R.id.type_icon_tv);
            itemView.setTag(holder);
        } else {
            holder = (LinkHolder) itemView.getTag();
        }
        // Each row is bound from links by its position.
        bindLinkItem(holder, links.get(position));
        return itemView;
    }

    private static class LinkHolder {
        TextView linkText;
        TextView typeTag;
    }

}
