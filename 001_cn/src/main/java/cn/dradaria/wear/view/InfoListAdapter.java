/*
 * Shows info items as rows inflated from data_item_layout, with the title, the formatted creation
 * time and an optional first thumbnail. The constructor's limited flag caps the row count at
 * three. setDark switches the text between light-on-dark and dark-on-light colours. Rows reuse
 * convertView, and child views are looked up through ViewUtils.findViewCached.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;

import com.zendalia.data.content.raw.info.HjInfoListItem;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {

    /**
     * Callers may swap this list directly, because getCount, getItem and getView read it on every
     * call; a null list gives zero rows.
     */
    public List<HjInfoListItem> items;
    private Context context;
    private boolean limited;
    private boolean dark;

    public InfoListAdapter(Context context, List<HjInfoListItem> items, boolean limited) {
        this.context = context;
        this.items = items;
        this.limited = limited;
    }

    /**
     * Applies only to rows bound after this call; rows already on screen change only when getView
     * runs for them again.
     */
    public void setDark(boolean dark) {
        this.dark = dark;
    }

    @Override
    public int getCount() {
        if (null == items) {
            return 0;
        }
        // Example: limited with 5 items gives 3 rows, limited with 2 items gives 2, and unlimited
        // with 5 gives 5.
        if (limited && items.size() > 3) {
            return 3;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == items) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates with attachToRoot false because the ListView attaches the row itself; otherwise
        // the recycled row is reused as is.
        final View result = null == convertView ? LayoutInflater.from(context).inflate(R.layout.data_item_layout, parent, false) : convertView;

        TextView item_title = (TextView) ViewUtils.findViewCached(result, R.id.item_title);
        TextView item_ctime = (TextView) ViewUtils.findViewCached(result, R.id.item_ctime);
        ImageView item_img = (ImageView) ViewUtils.findViewCached(result, R.id.item_img);

        if (null == items) {
            return null;
        }
        HjInfoListItem infoItem = (HjInfoListItem) getItem(position);

        item_title.setText(infoItem.title);
        item_ctime.setText(CommonUtils.formatDate(infoItem.createTime));

        // The image shows only when thumbs has a first entry that is not "ul". Otherwise it is set to
        // GONE so a recycled row does not keep the previous row's image.
        if (infoItem.thumbs.size() > 0 && !"ul".equals(infoItem.thumbs.get(0))) {
            ImageLoaderManager.getInstance().displayImage(infoItem.thumbs.get(0), item_img);
            item_img.setVisibility(View.VISIBLE);
        } else {
            item_img.setVisibility(View.GONE);
        }

        // Both branches set both text colours, so a reused row never keeps colours from the other
        // mode.
        if(dark){
            item_title.setTextColor(Color.WHITE);
            item_ctime.setTextColor(context.getResources().getColor(R.color.color_white_56));
        }else {
            item_title.setTextColor(context.getResources().getColor(R.color.color_black_100));
            item_ctime.setTextColor(context.getResources().getColor(R.color.color_black_54));
        }

        return result;
    }
}
