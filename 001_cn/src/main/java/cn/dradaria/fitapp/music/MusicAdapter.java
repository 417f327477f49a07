/*
 * Binds a list of MusicInfo entries to a ListView. It inflates one row per entry from the layout
 * id given at construction and reuses rows through a ViewHolder stored as the row tag. The
 * ListView is kept so getView can read its checked positions: a CheckBox operate view mirrors that
 * state, and any other operate view deletes the entry when clicked. Callers replace the data with
 * setItems and then call notifyDataSetChanged.
 */
package cn.dradaria.fitapp.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {
    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups; it is built
     * once per inflated row and kept with setTag.
     */
    class ViewHolder {
        ImageView icon;

        TextView title;

        TextView summary;

        View operate;
    }

    // 待绑定到adapter的音乐列表
    private List<MusicInfo> items = new ArrayList<MusicInfo>();

    // 上下文
    private Context context;

    // the list view to bind adapter
    // 用有的listview
    private ListView listView;

    // layout res id
    // 条目布局的id
    private int layoutId;

    /**
     * 创建一个新的实例 MusicAdapter.
     * @param context
     *            上下文
     * @param listView
     *            音乐内容listview
     * @param layoutId
     *            音乐itemlayout的id
     */

    public MusicAdapter(Context context, ListView listView, int layoutId) {
        this.context = context;
        this.listView = listView;
        this.layoutId = layoutId;
    }

    /**
     * 绑定音乐数据到Adapter
     * 
     * @param newitems
     *            音乐数据列表
     */
    public void setItems(List<MusicInfo> newitems) {
        // A null list empties the current list in place instead of storing null, so getCount and
        // getView keep working.
        if (newitems == null) {
            this.items.clear();
            return;
        }
        // The caller's list object itself is kept, so removals made by the delete click change
        // that same list.
        this.items = newitems;
    }

    // 获取音乐条目个数
    @Override
    public int getCount() {
        return items.size();
    }

    // 获取index的条目内容
    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取音乐条目的view
     * 
     * @param position
     *            条目的位置
     * @param convertView
     *            条目的view
     * @param parent
     *            条目的父目录
     * @return 返回条目view
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemView = null;
        ViewHolder holder = null;

        // With no recycled row, a new one is inflated with attachToRoot false and the ListView
        // attaches it itself.
        if (convertView == null) {
            holder = new ViewHolder();
            // 把layout布局成view
            itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // 把这个view上的控件都连接起来
            holder.icon = (ImageView) itemView.findViewById(R.id.music_item_icon);
            holder.title = (TextView) itemView.findViewById(R.id.music_item_title);
            holder.summary = (TextView) itemView.findViewById(R.id.music_item_summary);
            holder.operate = itemView.findViewById(R.id.music_item_operate);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        MusicInfo musicItem = items.get(position);

        // Checked state comes from the ListView, not from MusicInfo, so a recycled CheckBox is
        // reset in both branches to avoid showing the previous row's tick.
        if (listView.isItemChecked(position)) {
            // 选中的条目
            CheckBox cb = (CheckBox) holder.operate;
            cb.setChecked(true);
        } else if (holder.operate instanceof CheckBox) {
            // 未选中的条目
            CheckBox cb = (CheckBox) holder.operate;
            cb.setChecked(false);
        } else {
            // 没有勾选框时，点击删除这个条目
            holder.operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        // set icon for music
        holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_launcher));
        // For example, title "title111" and author "author" display as "title111-author".
        holder.title.setText(musicItem.getTitle() + "-" + musicItem.getAuthor());
        holder.summary.setText(musicItem.getSize());

        return itemView;
    }
}
